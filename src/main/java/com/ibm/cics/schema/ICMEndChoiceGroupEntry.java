package com.ibm.cics.schema;

/**
 * End of an xsd:choice.
 */
public interface ICMEndChoiceGroupEntry extends ICMEndEntry {
}
