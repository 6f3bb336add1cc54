package com.ibm.cics.schema;

/**
 * Content passed through as JSON text.
 */
public interface ICMRawJSONElementEntry extends ICMEntry {

	public ICM.EncodingType getEncodingType();

	/**
	 * Length of the field that holds the JSON text in the language structure.
	 */
	public int getLengthOfTargetField();

	public String getLocalName();
}
