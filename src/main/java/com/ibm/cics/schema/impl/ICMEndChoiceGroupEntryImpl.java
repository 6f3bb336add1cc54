/*
 * Represents the end-of-choice-group record of an ICM, built either from a constants holder and
 * mapping level or parsed from existing ICM bytes. The parsing constructor checks the type byte,
 * keeps a positive next-entry offset, then calls buildByteArray. buildByteArray writes a 24-byte
 * record through the shared extended header builder of ICMEntryImpl, and toString prints it
 * through the matching extended-prefix formatter.
 */
package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMEndChoiceGroupEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

class ICMEndChoiceGroupEntryImpl extends ICMEntryImpl implements ICMEndChoiceGroupEntry {
    static final String COPYRIGHT =	
   		"Licensed Materials - Property of Examplesoft " +
    	"5655-Y04 " +
   		"(c) Copyright Examplesoft 2008, 2015 " +
   		"All Rights Reserved. " +
   		"US Government Users Restricted Rights - Use, duplication or disclosure " +
   		"restricted by GSA ADP Schedule Contract with Examplesoft.";
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	/**
	 * Total record size in bytes; it equals the sum of the field layout below (1+1+2+4+4+4+8 = 24)
	 * and is passed to both the header builder and the display routine.
	 */
	private static final int ICM_LENGTH_OF_END_CHOICE_GROUP_RECORD = 24;
	/**
	 * Single type byte handed to buildExtendedByteArrayHeader when the record is serialised.
	 */
	private static final byte[] binaryType = new byte[] {0x0C};
	
	/**
	 * Each field offset is chained from the previous one: type at 0, attribute count at 1, entry
	 * length at 2, next-entry offset at 4, next-attribute offset at 8, entry end at 12 and padding
	 * at 16; changing one length shifts every later offset.
	 */
	private static final int LENGTH_OF_ICMENTRY_TYPE                                       = 1;
	private static final int OFFSET_OF_ICMENTRY_TYPE                                       = 0;

	private static final int LENGTH_OF_ATTRIBUTES_NUMBER                                   = 1;
	private static final int OFFSET_OF_ATTRIBUTES_NUMBER                                   = OFFSET_OF_ICMENTRY_TYPE + LENGTH_OF_ICMENTRY_TYPE;

	private static final int LENGTH_OF_ICMENTRY_LENGTH                                     = 2;
	private static final int OFFSET_OF_ICMENTRY_LENGTH                                     = OFFSET_OF_ATTRIBUTES_NUMBER + LENGTH_OF_ATTRIBUTES_NUMBER;

	private static final int LENGTH_OF_NEXT_ICMENTRY_OFFSET                                = 4;
	private static final int OFFSET_OF_NEXT_ICMENTRY_OFFSET                                = OFFSET_OF_ICMENTRY_LENGTH + LENGTH_OF_ICMENTRY_LENGTH;

	private static final int LENGTH_OF_NEXT_ATTRIBUTE_OFFSET                               = 4;
	private static final int OFFSET_OF_NEXT_ATTRIBUTE_OFFSET                               = OFFSET_OF_NEXT_ICMENTRY_OFFSET + LENGTH_OF_NEXT_ICMENTRY_OFFSET;

	private static final int LENGTH_OF_ENTRY_END                                            = 4;
	private static final int OFFSET_OF_ENTRY_END                                            = OFFSET_OF_NEXT_ATTRIBUTE_OFFSET + LENGTH_OF_NEXT_ATTRIBUTE_OFFSET;

	private static final int LENGTH_OF_ENTRY_END_PADDING                                    =8;
	private static final int OFFSET_OF_ENTRY_END_PADDING                                    = OFFSET_OF_ENTRY_END + LENGTH_OF_ENTRY_END;

	/**
	 * Works out to 16 + 8 = 24, the same value as ICM_LENGTH_OF_END_CHOICE_GROUP_RECORD.
	 */
	private static final int LENGTH_OF_TYPE12_ICMENTRY = OFFSET_OF_ENTRY_END_PADDING + LENGTH_OF_ENTRY_END_PADDING;

	/**
	 * Passes the fixed end-choice-group type, null and two false flags to the superclass along
	 * with the given holder, level and ICM.
	 */
	protected ICMEndChoiceGroupEntryImpl(ICMConstantsSectionHolder cse, int mappingLevel, ICM icm) throws ICMException {
		super(ICM.ICMRecord.END_CHOICE_GROUP_ENTRY_TYPE, cse, mappingLevel, null, false, false, icm);
	}
	
	public String toString() {
		return toString(0);
	}
	/**
	 * The level argument does not change the output; the text comes from the shared
	 * extended-prefix formatter, given the entry-end offset 12 and the 24-byte length.
	 */
	protected String toString(int choriceGroupLevel) {
		StringBuilder sb = new StringBuilder();
		extendedEntryPrefixToString(sb, OFFSET_OF_ENTRY_END, ICM_LENGTH_OF_END_CHOICE_GROUP_RECORD, null);
		return sb.toString();
	}

	protected void buildByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// The header is written with the type byte and the 24-byte length, and nothing else is
		// added, so the stream holds only what the header builder writes.
		buildExtendedByteArrayHeader(baos, binaryType, ICM_LENGTH_OF_END_CHOICE_GROUP_RECORD, null);

		setBinaryData(baos.toByteArray());
	}

	/**
	 * Parses an entry starting at offset in ICMContents; length, constants and CodePage are not
	 * read here.
	 */
	protected ICMEndChoiceGroupEntryImpl(ICMImplFromWSBind icm, byte [] ICMContents, int offset, int length, ICMConstantsSectionHolder constants, Charset CodePage) throws ICMException, IOException {
		super(ICM.ICMRecord.END_CHOICE_GROUP_ENTRY_TYPE, null, 0, "", false, false, icm);
		// The type byte at offset+0 must decode to the end-choice-group type, otherwise an
		// ICMException stops parsing.
		setType(ICM.ICMRecord.get(ICMContents[offset + OFFSET_OF_ICMENTRY_TYPE]));
		if (getTypeEnum() != ICM.ICMRecord.END_CHOICE_GROUP_ENTRY_TYPE){
			throw new com.ibm.cics.schema.ICMException("INTERNAL ERROR: Wrong ICM Entry Type : " + getTypeEnum());
		}
		// Reads the four-byte next-entry field at offset+4; only a positive value is stored as the
		// logical next offset, so 0 leaves it unset.
		int nextICMEntryOffset = ByteArray.byteArrayToInt(ICMContents,offset + OFFSET_OF_NEXT_ICMENTRY_OFFSET);
		if (nextICMEntryOffset > 0) {
			setLogicalNextOffset(nextICMEntryOffset);
		}
		// Regenerates the binary form from the layout rather than keeping the input bytes.
		buildByteArray();
	}
}
