package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICMInputField;
import com.ibm.cics.schema.ICMInputSimpleDataType;

/**
 * Input information common to all the fields passed in for ICM generation
 * from a language structure.
 */
public abstract class ICMInputFieldImpl implements ICMInputField {

	/** The field holding the number of occurrences of this field (OCCURS DEPENDING ON) */
	protected ICMInputSimpleDataType odoTarget = null;

	/** true if the field is not to be exposed (a FILLER) */
	private boolean suppressed = false;

	/** true if another field depends on the value of this field */
	private boolean isODOTarget = false;

	/** 
	 * {@inheritDoc}
	 */
	public ICMInputSimpleDataType getODOTarget() {
		return odoTarget;
	}

	/** 
	 * {@inheritDoc}
	 */
	public void setODOTarget(ICMInputSimpleDataType odoTarget) {
		this.odoTarget = odoTarget;
	}

	/**
	 * @return true if the number of occurrences of another field depends on this field
	 */
	public boolean isODOTarget() {
		return isODOTarget;
	}

	/**
	 * @param odoTarget true if the number of occurrences of another field depends on this field
	 */
	public void setODOTarget(boolean odoTarget) {
		this.isODOTarget = odoTarget;
	}

	/** 
	 * {@inheritDoc}
	 */
	public boolean isSuppressed() {
		return suppressed;
	}

	/** 
	 * {@inheritDoc}
	 */
	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}
}
