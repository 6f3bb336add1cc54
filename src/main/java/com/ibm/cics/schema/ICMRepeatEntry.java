/*
 * Read-only view of an array's start record: its occurrence bounds, its names, its matching end
 * entry, and its place as an option of a choice or optional model group.
 */
package com.ibm.cics.schema;

/**
 * Start of repeating content (an array), closed by an ICMEndRepeatEntry.
 */
public interface ICMRepeatEntry extends ICMEntry {

	public ICMEndEntry getEndEntry();

	public Object getJsonKeyword();

	public int getMaxOccurance();

	public int getMinOccurance();

	public int getOptionNumber();

	public String getSimplifiedXPath();

	public String getStructureName();

	public int getTotalNumberOfOptions();

	public boolean isPartOfAChoiceGroup();

	public boolean isPartOfOptionalModelGroup();

	public boolean isStructural();
}
