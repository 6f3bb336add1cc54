package com.ibm.cics.schema;

/**
 * A variable repeat record that can carry attributes.
 */
public interface ICMExtendedVariableRepeatEntry extends ICMVariableRepeatEntry {
}
