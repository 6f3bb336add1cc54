package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMInputStructureStartDataType;

/**
 * Input information for the start of a structure as used in ICM Generation.
 */
public class ICMInputStructureStartDataTypeImpl extends ICMInputFieldImpl implements ICMInputStructureStartDataType {

	private String name;
	private ICM.StructureType type;

	/**
	 * @param name the name of the structure
	 * @param type whether it is a plain structure or is held in a container
	 */
	public ICMInputStructureStartDataTypeImpl(String name, ICM.StructureType type) {
		this.name = name;
		this.type = type;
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
	public ICM.StructureType getType() {
		return type;
	}

	public String toString() {
		String output = "Structure: '" + name + "' type: '" + type + "'.";
		if (isSuppressed()) {
			output = output + " THIS FIELD IS BEING SUPPRESSED";
		}
		return output;
	}
}
