package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICMInputArrayStartDataType;

/**
 * Input information for the start of an array (a fixed repeat) as used in ICM Generation.
 */
public class ICMInputArrayStartDataTypeImpl extends ICMInputFieldImpl implements ICMInputArrayStartDataType {

	private String name;
	private int minOccurs;
	private int occurs;
	private boolean structural;

	/**
	 * @param name the name of the array
	 * @param minOccurs the minimum number of occurrences
	 * @param occurs the (maximum) number of occurrences
	 * @param structural true if each occurrence is a structure rather than a single field
	 */
	public ICMInputArrayStartDataTypeImpl(String name, int minOccurs, int occurs, boolean structural) {
		this.name = name;
		this.minOccurs = minOccurs;
		this.occurs = occurs;
		this.structural = structural;
	}

	/** 
	 * {@inheritDoc}
	 */
	public String getName() {
		return name;
	}

	/** 
	 * {@inheritDoc}
	 */
	public int getMinOccurs() {
		return minOccurs;
	}

	/** 
	 * {@inheritDoc}
	 */
	public int getOccurs() {
		return occurs;
	}

	/** 
	 * {@inheritDoc}
	 */
	public boolean isStructural() {
		return structural;
	}

	public String toString() {
		String output = "Array: '" + name + "' minOccurs: '" + minOccurs + "' occurs: '" + occurs + "' structural: '" + structural + "'.";
		if (odoTarget != null) {
			output = output + " ODO TARGET: " + odoTarget.getName() + ". ";
		}
		if (isSuppressed()) {
			output = output + "THIS FIELD IS BEING SUPPRESSED";
		}
		return output;
	}
}
