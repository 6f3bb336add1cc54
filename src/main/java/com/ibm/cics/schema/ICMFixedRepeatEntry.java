package com.ibm.cics.schema;

/**
 * Repeating content held in-line with a fixed number of occurrences.
 */
public interface ICMFixedRepeatEntry extends ICMRepeatEntry {

	public long getCountOffset();

	public ICMDataElementEntry getODOTarget();

	public int getOccurances();

	public ICMEntry getRawXMLEntry();

	public boolean isRawXMLContent();

	public boolean isVariablyRepeating();
}
