/*
 * Read-only view of one field record of the language structure. It covers the field's type,
 * digits, lengths, names, sign and encoding. Three properties come in two forms, an int code and
 * an enum: the data type, the variable-length mapping strategy and the white-space handling.
 */
package com.ibm.cics.schema;

import java.util.List;

import com.ibm.cics.schema.util.ByteArray;

/**
 * A data element record: one field of the language structure.
 */
public interface ICMDataElementEntry extends ICMEntry {

	public boolean getAligned();

	public List<String> getComments();

	public int getDataType();

	public ICM.ICMDataType getDataTypeEnum();

	public String getDefaultValue();

	public ICM.EncodingType getEncodingType();

	public int getFractionDigits();

	public int getLAR();

	public String getLocalName();

	public int getMinLength();

	public String getNameSpace();

	public ByteArray getNamedContainerName();

	public int getNonFractionDigits();

	/**
	 * The ODO target is returned as another data element entry of the same ICM, not as an input
	 * field.
	 */
	public ICMDataElementEntry getODOTarget();

	public String getSimplifiedXPath();

	public int getTotalDigits();

	public Object[] getTraceParameters();

	public int getVariableLengthMappingStrategy();

	public ICM.VaryingLength getVariableLengthMappingStrategyEnum();

	public int getWhiteSpace();

	public ICM.WhiteSpace getWhiteSpaceEnum();

	public boolean isPureDBCS();

	public boolean isSeparateChar();

	public boolean isSignLeading();
}
