package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMInputSimpleDataType;

/**
 * Input information specific to data types (e.g. int, float) for a field as used in ICM Generation.
 */
public class ICMInputSimpleDataTypeImpl extends ICMInputFieldImpl implements ICMInputSimpleDataType {
	
	static final String COPYRIGHT = 
		  "Licensed Materials - Property of Examplesoft 5655-Y04 "
		+ "(c) Copyright Examplesoft 2013 All Rights Reserved. "
		+ "US Government Users Restricted Rights - Use, duplication or "
		+ "disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";
	
    private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";
	
    /**
     * Constructs the type with basic data.
     * 
     * @param _name the name of the input field.
     * @param _type the data type.
     */
	public ICMInputSimpleDataTypeImpl(String _name, ICM.ICMDataType _type) {
		this.name = _name;
		this.type = _type;
		this.mappingStrategy = ICM.VaryingLength.NO_VARYING_STRATEGY;
	}
	
	private String name;
	private ICM.ICMDataType type;
	private int lar;
	private int fractionDigits;
	private String comment;
	private boolean aligned;
	private ICM.VaryingLength mappingStrategy;
	private boolean isSignLeading;
	private boolean isSeparateCharacter;
	private int minLength;
	private String originalFieldName;
	
	/** 
	 * {@inheritDoc}
	 */
	public String getName() {
		return name;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public void setName(String _name) {
		this.name = _name;
	}

	/** 
	 * {@inheritDoc}
	 */
	public ICM.ICMDataType getType() {
		return type;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public void setType(ICM.ICMDataType type) {
		this.type = type;
	}

	/** 
	 * {@inheritDoc}
	 */
	public int getLar() {
		return lar;
	}

	/** 
	 * {@inheritDoc}
	 */
	public void setLar(int lar) {
		this.lar = lar;
	}

	/** 
	 * {@inheritDoc}
	 */
	public int getFractionDigits() {
		return fractionDigits;
	}

	/** 
	 * {@inheritDoc}
	 */
	public void setFractionDigits(int numFractionDigits) {
		this.fractionDigits = numFractionDigits;
	}

	/** 
	 * {@inheritDoc}
	 */
	public void setDigits(int digits, int numFractionDigits) {
		this.lar = digits - numFractionDigits;
		this.fractionDigits = numFractionDigits;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public String getComment() {
		return comment;
	}

	/** 
	 * {@inheritDoc}
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/** 
	 * {@inheritDoc}
	 */
	public boolean isAligned() {
		return aligned;
	}

	/** 
	 * {@inheritDoc}
	 */
	public void setAligned(boolean aligned) {
		this.aligned = aligned;
	}

	/** 
	 * {@inheritDoc}
	 */
	public ICM.VaryingLength getMappingStrategy() {
		return mappingStrategy;
	}

	/** 
	 * {@inheritDoc}
	 */
	public void setMappingStrategy(ICM.VaryingLength variableMappingStrategy) {
		this.mappingStrategy = variableMappingStrategy;
	}

	/** 
	 * {@inheritDoc}
	 */
	public boolean isSignLeading() {
		return isSignLeading;
	}

	/** 
	 * {@inheritDoc}
	 */
	public void setSignLeading(boolean isSignLeading) {
		this.isSignLeading = isSignLeading;
	}

	/** 
	 * {@inheritDoc}
	 */
	public boolean isSeparateCharacter() {
		return isSeparateCharacter;
	}

	/** 
	 * {@inheritDoc}
	 */
	public void setSeparateCharacter(boolean isSeparateCharacter) {
		this.isSeparateCharacter = isSeparateCharacter;
	}

	/** 
	 * {@inheritDoc}
	 */
	public int getMinLength() {
		return minLength;
	}

	/** 
	 * {@inheritDoc}
	 */
	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}
	
	public String toString() {
		String mappingStrategyStr = null;
		//If there is a mappingStrategy set, get the String option
		if (mappingStrategy.equals(ICM.VaryingLength.NO_VARYING_STRATEGY)){
			//If it is not set then state that this field has not generated a mapping strategy. ie it is not a varying length
			mappingStrategyStr = "NOT SET";
		}else{
			//There is a mapping strategy set for this item
			mappingStrategyStr = ICM.VARYING_LENGTH_OPTIONS[mappingStrategy.getCode()];
		}
		String output = "Name: '" + name + "' type: '" + ICM.DATA_TYPES[type.getCode()] + "' lar: '" + lar + "' fractions: '" + fractionDigits + "' aligned: '" + aligned + "' mappingStrategy: '" + mappingStrategyStr + "' + minlength '" + minLength + "' signLeading: '" + isSignLeading + "' separateChar: '" + isSeparateCharacter + "'.";
		if (odoTarget != null){
			output = output + " ODO TARGET: " + odoTarget.getName() + ". ";
		}
		if (isSuppressed()){
			output = output + "THIS FIELD IS BEING SUPPRESSED";
		}
		return output;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public void setOriginalFieldName(String fieldName) {
		originalFieldName = fieldName;
	}

	/** 
	 * {@inheritDoc}
	 */
	public String getOriginalFieldName() {
		return originalFieldName;
	}

}
