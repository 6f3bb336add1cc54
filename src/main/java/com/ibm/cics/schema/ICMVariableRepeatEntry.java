package com.ibm.cics.schema;

/**
 * Repeating content held in a container with a variable number of occurrences.
 */
public interface ICMVariableRepeatEntry extends ICMRepeatEntry {
}
