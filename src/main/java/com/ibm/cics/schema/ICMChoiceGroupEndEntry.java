package com.ibm.cics.schema;

/**
 * End of one option of an xsd:choice.
 */
public interface ICMChoiceGroupEndEntry extends ICMEndEntry {
}
