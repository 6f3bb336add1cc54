/*
 * Represents the end-of-repeat record that closes a repeat in an ICM, created either with a link
 * to its opening ICMRepeatEntryImpl or parsed from existing ICM bytes. The binary form is always a
 * fixed eight-byte record, and toString prints the offset and record type code.
 */
package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMEndRepeatEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.util.ByteArray;

import java.io.IOException;
import java.nio.charset.Charset;

public class ICMEndRepeatEntryImpl extends ICMEntryImpl implements ICMEndRepeatEntry {
    static final String COPYRIGHT =	
   		"Licensed Materials - Property of Examplesoft " +
    	"5655-Y04 " +
   		"(c) Copyright Examplesoft 2004, 2015 " +
   		"All Rights Reserved. " +
   		"US Government Users Restricted Rights - Use, duplication or disclosure " +
   		"restricted by GSA ADP Schedule Contract with Examplesoft.";
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	private static final String LINE_SEPARATOR = System.getProperty("line.separator"); 

	/**
	 * Opening repeat entry this record closes; only the building constructor sets it, so entries
	 * parsed from bytes keep null.
	 */
	private ICMRepeatEntryImpl ire = null;
	
	/**
	 * slackBytes is forwarded to the superclass while the other flag is always false here.
	 */
	protected ICMEndRepeatEntryImpl(ICMConstantsSectionHolder csh, int mappingLevel, boolean slackBytes, ICMRepeatEntryImpl startEntry, ICM icm) throws ICMException {
		super(ICM.ICMRecord.END_REPEAT_RECORD_TYPE, csh, mappingLevel, null, slackBytes, false, icm);
		ire = startEntry;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(LINE_SEPARATOR + "  End Repeat (Offset within ICM = " + ByteArray.formatNumForDisplay(getOffsetIntoICM()) + ")" + LINE_SEPARATOR);
		sb.append("    RECORD TYPE = " + getTypeEnum().getCode() + LINE_SEPARATOR);
		return sb.toString();
	}

	protected void buildByteArray() throws IOException {
		// Fixed eight bytes: first byte 4, remaining seven zero.
		setBinaryData(new byte[] { 4, 0,0,0,0,0,0,0 } );
	}

	/**
	 * Checks only the type byte at offset and throws ICMException on a mismatch; length,
	 * constants, CodePage and the rest of the input are not used.
	 */
	protected ICMEndRepeatEntryImpl(byte [] ICMContents, int offset, int length, ICMConstantsSectionHolder constants, Charset CodePage, ICM icm) throws ICMException, IOException {
		super(ICM.ICMRecord.END_REPEAT_RECORD_TYPE, null, 0, "", false, false, icm);
		setType(ICM.ICMRecord.get(ICMContents[offset]));
		if (getTypeEnum() != ICM.ICMRecord.END_REPEAT_RECORD_TYPE){
			throw new com.ibm.cics.schema.ICMException("INTERNAL ERROR: Wrong ICM Entry Type : " + getTypeEnum());
		}
		buildByteArray();
	}


	/**
	 * Returns null for entries made by the parsing constructor, since only the other constructor
	 * assigns the start entry.
	 */
	protected ICMRepeatEntryImpl getStartEntry() {
		return ire;
	}
}
