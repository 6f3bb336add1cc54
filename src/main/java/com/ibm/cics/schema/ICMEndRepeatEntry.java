package com.ibm.cics.schema;

/**
 * End of repeating content.
 */
public interface ICMEndRepeatEntry extends ICMEndEntry {
}
