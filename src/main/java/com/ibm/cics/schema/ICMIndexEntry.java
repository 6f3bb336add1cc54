package com.ibm.cics.schema;

/**
 * A record of the index section of an ICM.
 */
public interface ICMIndexEntry {
}
