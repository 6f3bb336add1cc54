package com.ibm.cics.schema;

/**
 * End of an array of a language structure.
 */
public interface ICMInputArrayEndDataType extends ICMInputStructureEndDataType {
}
