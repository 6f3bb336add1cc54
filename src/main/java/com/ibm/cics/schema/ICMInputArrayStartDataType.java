package com.ibm.cics.schema;

/**
 * Start of an array of a language structure.
 */
public interface ICMInputArrayStartDataType extends ICMInputField {

	public int getMinOccurs();

	public String getName();

	public int getOccurs();

	public boolean isStructural();
}
