package com.ibm.cics.gen.api;

/**
 * One field of a language structure, as handed to {@link IBottomUpHelper#processField(IMappingData)}.
 */
public interface IMappingData {

	/**
	 * @return the name of the field as declared in the language structure
	 */
	public String getFieldName();

	/**
	 * @return true if the field is a filler (e.g. COBOL FILLER), which has no name of its own
	 */
	public boolean isFiller();

	/**
	 * @param suppressed true to leave the field out of the generated XML or JSON
	 */
	public void setSuppressed(boolean suppressed);
}
