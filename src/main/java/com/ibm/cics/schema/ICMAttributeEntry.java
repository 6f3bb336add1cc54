package com.ibm.cics.schema;

/**
 * An attribute record, chained from the record of the element it belongs to.
 */
public interface ICMAttributeEntry extends ICMEntry {

	public ICMDataElementEntry getDataElement();

	public String getLocalName();

	public String getNameSpace();

	public boolean isImplied();

	public boolean isNameSpaceRelevant();

	public boolean isNillable();
}
