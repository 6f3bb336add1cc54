/*
 * Represents the end-of-data-section record of an ICM, created either for a new ICM or by checking
 * the type byte in existing ICM bytes. Its binary form is always the same eight bytes, and
 * toString prints its offset and record type code.
 */
package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMEndDataSectionEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.util.ByteArray;

import java.io.IOException;
import java.nio.charset.Charset;

class ICMEndDataSectionEntryImpl extends ICMEntryImpl implements ICMEndDataSectionEntry {
    static final String COPYRIGHT =	
   		"Licensed Materials - Property of Examplesoft " +
    	"5655-Y04 " +
   		"(c) Copyright Examplesoft 2004, 2015 " +
   		"All Rights Reserved. " +
   		"US Government Users Restricted Rights - Use, duplication or disclosure " +
   		"restricted by GSA ADP Schedule Contract with Examplesoft.";
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	/**
	 * Platform line separator, so the dump text follows the local convention.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator"); 


	protected ICMEndDataSectionEntryImpl(ICMConstantsSectionHolder csh, int mappingLevel, ICM icm) throws ICMException {
		super(ICM.ICMRecord.END_DATA_SECTION_TYPE, csh, mappingLevel, null, false, false, icm);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The offset comes from getOffsetIntoICM and is formatted by
		// ByteArray.formatNumForDisplay.
		sb.append(LINE_SEPARATOR + "  End Data Section (Offset within ICM = " + ByteArray.formatNumForDisplay(getOffsetIntoICM()) + ")" + LINE_SEPARATOR);
		sb.append("    RECORD TYPE = " + getTypeEnum().getCode() + LINE_SEPARATOR);
		return sb.toString();
	}

	protected void buildByteArray() throws IOException {
		// Fixed eight-byte record, first byte 5 and the other seven zero, regardless of any entry
		// state.
		setBinaryData(new byte[] { 5, 0,0,0,0,0,0,0 } );
	}

	/**
	 * Only the byte at offset is examined; length, constants and CodePage go unused and the rest
	 * of the input record is not kept.
	 */
	protected ICMEndDataSectionEntryImpl(byte [] ICMContents, int offset, int length, ICMConstantsSectionHolder constants, Charset CodePage, ICM icm) throws ICMException, IOException {
		super(ICM.ICMRecord.END_DATA_SECTION_TYPE, null, 0, "", false, false, icm);
		setType(ICM.ICMRecord.get(ICMContents[offset]));
		if (getTypeEnum() != ICM.ICMRecord.END_DATA_SECTION_TYPE){
			throw new com.ibm.cics.schema.ICMException("INTERNAL ERROR: Wrong ICM Entry Type : " + getTypeEnum());
		}
		// Rebuilds the fixed bytes instead of copying them from ICMContents.
		buildByteArray();
	}
}
