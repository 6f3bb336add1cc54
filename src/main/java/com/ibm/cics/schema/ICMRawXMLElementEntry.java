package com.ibm.cics.schema;

/**
 * Content passed through as XML (xsd:any, xsd:anyType, or an embedded schema).
 */
public interface ICMRawXMLElementEntry extends ICMEntry {

	/**
	 * What the raw content stands for; the names are the XML schema names.
	 */
	public enum AnyType {
		any, anyType, schema, JSON_PROPERTY
	}

	public AnyType getAnyType();

	public String getLocalName();
}
