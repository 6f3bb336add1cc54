package com.ibm.cics.schema;

/**
 * Start of an element whose type is abstract, followed by one option record per concrete type.
 */
public interface ICMAbstractTypeStartEntry extends ICMEntry {

	public String getElementName();
}
