package com.ibm.cics.wsdl.ls2ws;

import com.ibm.cics.gen.api.IMappingData;
import com.ibm.cics.schema.ICM;

/**
 * One field of a language structure as LangStruct hands it to the bottom-up helper.
 */
public class MappingData implements IMappingData {

	private final String fieldName;
	private final ICM.ICMDataType dataType;
	private final boolean filler;
	private boolean suppressed;

	/**
	 * @param fieldName the name of the field as declared
	 * @param dataType the data type of the field, null for a structure or an array
	 * @param filler whether the field is a filler
	 * @param suppressed whether the field starts out suppressed
	 */
	public MappingData(String fieldName, ICM.ICMDataType dataType, boolean filler, boolean suppressed) {
		this.fieldName = fieldName;
		this.dataType = dataType;
		this.filler = filler;
		this.suppressed = suppressed;
	}

	public String getFieldName() {
		return fieldName;
	}

	public boolean isFiller() {
		return filler;
	}

	public boolean isSuppressed() {
		return suppressed;
	}

	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}

	public String toString() {
		return "MappingData: name '" + fieldName + "' type '" + dataType + "' filler '" + filler + "' suppressed '" + suppressed + "'";
	}
}
