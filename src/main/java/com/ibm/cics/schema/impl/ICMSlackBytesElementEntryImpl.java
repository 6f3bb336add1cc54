package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMException;

import java.util.List;

/**
 * A data element that stands for a field of the language structure which is
 * not exposed in the XML (slack bytes). Such a field can be the target of an
 * OCCURS DEPENDING ON clause, in which case it keeps the name of the field so
 * that the arrays depending on it can find it.
 */
class ICMSlackBytesElementEntryImpl extends ICMDataElementEntryImpl {

	/** The name of the field as an ODO target, null if it is not one */
	private String odoFieldName = null;

	protected ICMSlackBytesElementEntryImpl(ICM.ICMDataType dataType, int LAR, ICM.WhiteSpace whiteSpace,
			String localName, String nameSpace, String xmlName, String defaultValue, List<String> comments,
			ICMConstantsSectionHolder cse, int fractionDigits, boolean aligned, ICM.EncodingType encodingType,
			ICM.VaryingLength variableLengthMappingStrategy, int mappingLevel, String simplifiedXPath,
			boolean signIsLeading, boolean separateChar, ICMSlackBytesElementEntryImpl odoTarget,
			boolean odoTargetClone, String odoFieldName, int minLength, ICM icm) throws ICMException {
		super(dataType, LAR, whiteSpace, localName, nameSpace, xmlName, defaultValue, comments, cse,
				fractionDigits, aligned, encodingType, variableLengthMappingStrategy, mappingLevel,
				simplifiedXPath, signIsLeading, separateChar, true, null, odoTarget, odoTargetClone,
				minLength, icm);
		this.odoFieldName = odoFieldName;
	}

	/**
	 * @return the name of the field as the target of an OCCURS DEPENDING ON, or null
	 */
	protected String getODOFieldName() {
		return odoFieldName;
	}

	@Override
	protected String toString(int indent) {
		StringBuilder sb = new StringBuilder(super.toString(indent));
		for (int i = 0; i < indent; i++) {
			sb.append(" ");
		}
		sb.append("    SLACK BYTES (ODO FIELD NAME = " + odoFieldName + ")" + LINE_SEPARATOR);
		return sb.toString();
	}
}
