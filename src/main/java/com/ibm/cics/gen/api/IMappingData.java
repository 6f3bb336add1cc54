package com.ibm.cics.gen.api;

import com.ibm.cics.schema.ICM;

/**
 * One field of a language structure, as handed to {@link IBottomUpHelper#processField(IMappingData)}.
 */
public interface IMappingData {

	/**
	 * @return the name of the field as declared in the language structure
	 */
	public String getFieldName();

	/**
	 * @return the data type the field's declaration maps to, or null for a structure or an array
	 */
	public ICM.ICMDataType getDataType();

	/**
	 * @return true if the field is a filler (e.g. COBOL FILLER), which has no name of its own
	 */
	public boolean isFiller();

	/**
	 * @return true if the field is left out of the generated XML or JSON
	 */
	public boolean isSuppressed();

	/**
	 * @param suppressed true to leave the field out of the generated XML or JSON
	 */
	public void setSuppressed(boolean suppressed);
}
