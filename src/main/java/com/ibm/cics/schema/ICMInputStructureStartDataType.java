package com.ibm.cics.schema;

/**
 * Start of a sub-structure of a language structure.
 */
public interface ICMInputStructureStartDataType extends ICMInputField {

	public String getName();

	public ICM.StructureType getType();
}
