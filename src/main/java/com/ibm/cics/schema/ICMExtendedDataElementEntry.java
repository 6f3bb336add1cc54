package com.ibm.cics.schema;

/**
 * A data element record that can carry attributes.
 */
public interface ICMExtendedDataElementEntry extends ICMDataElementEntry {
}
