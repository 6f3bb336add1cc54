package com.ibm.cics.schema;

/**
 * A field of a language structure handed to an ICM being built from the structure.
 */
public interface ICMInputField {

	public ICMInputSimpleDataType getODOTarget();

	public boolean isSuppressed();

	public void setODOTarget(ICMInputSimpleDataType odoTarget);

	public void setSuppressed(boolean suppressed);
}
