package com.ibm.cics.schema;

/**
 * End of an element whose type is abstract.
 */
public interface ICMAbstractTypeEndEntry extends ICMEndEntry {

	public String getElementName();
}
