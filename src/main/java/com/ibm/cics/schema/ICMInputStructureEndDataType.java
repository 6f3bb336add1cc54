package com.ibm.cics.schema;

/**
 * End of a sub-structure of a language structure.
 */
public interface ICMInputStructureEndDataType extends ICMInputField {
}
