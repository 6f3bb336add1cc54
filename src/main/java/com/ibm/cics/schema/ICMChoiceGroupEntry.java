/*
 * Links each choice option back to its start-choice-group entry; the structure name is its only
 * settable property.
 */
package com.ibm.cics.schema;

/**
 * Start of one option of an xsd:choice.
 */
public interface ICMChoiceGroupEntry extends ICMEntry {

	public String getChoiceStructureName();

	public int getChoiceValue();

	public String getMgName();

	public ICMStartChoiceGroupEntry getStartChoiceGroupEntry();

	public boolean isMgWithinChoice();

	public void setChoiceStructureName(String choiceStructureName);
}
