package com.ibm.cics.schema;

/**
 * A record that closes a structure opened by an earlier record.
 */
public interface ICMEndEntry extends ICMEntry {
}
