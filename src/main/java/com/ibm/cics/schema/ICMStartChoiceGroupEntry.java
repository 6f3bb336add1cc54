package com.ibm.cics.schema;

/**
 * Start of an xsd:choice, followed by one ICMChoiceGroupEntry per option.
 */
public interface ICMStartChoiceGroupEntry extends ICMEntry {

	public ICMChoiceGroupEntry getCurrentChoice();

	public ICMEndChoiceGroupEntry getEndEntry();

	public ICMChoiceGroupEntry getFirstEntry();

	public String getStructureName();

	public int getTotalOptions();

	public void setStructureName(String structureName);

	public void setTotalOptions(int totalNumberOfOptions);
}
