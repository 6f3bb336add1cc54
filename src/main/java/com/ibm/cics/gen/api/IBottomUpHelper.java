package com.ibm.cics.gen.api;

/**
 * Callback of the bottom-up assistants (language structure to XML or JSON):
 * called once for each field of the language structure.
 */
public interface IBottomUpHelper {

	/**
	 * Decides how the field is mapped, e.g. suppresses it with
	 * {@link IMappingData#setSuppressed(boolean)}.
	 */
	public void processField(IMappingData fieldInfo);
}
