package com.ibm.cics.schema;

/**
 * A fixed repeat record that can carry attributes.
 */
public interface ICMExtendedFixedRepeatEntry extends ICMFixedRepeatEntry {
}
