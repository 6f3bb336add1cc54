package com.ibm.cics.schema;

/**
 * The last record of the data section of an ICM.
 */
public interface ICMEndDataSectionEntry extends ICMEntry {
}
