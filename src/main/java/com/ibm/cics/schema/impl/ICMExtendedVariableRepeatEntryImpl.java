/*
 * Represents a type-8 extended variable repeat record in an ICM. The record is a 24-byte prefix
 * holding the attribute count, entry length, next-entry offset, first-attribute offset, end-repeat
 * offset and padding. An ordinary variable repeat entry, handled by the parent class, follows the
 * prefix. One constructor builds the entry from mapping parameters and rejects mapping levels
 * below 1.1. The other parses an existing byte array, reading the prefix here and handing the
 * bytes after it to the parent, and buildByteArray wraps the parent's bytes in the extended
 * header.
 */
package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMEndEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMExtendedVariableRepeatEntry;
import com.ibm.cics.schema.util.ByteArray;
import com.ibm.cics.schema.utils.MappingLevelHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class ICMExtendedVariableRepeatEntryImpl extends ICMVariableRepeatEntryImpl implements
		ICMExtendedVariableRepeatEntry {
	static final String COPYRIGHT = "Licensed Materials - Property of IBM "
			+ "5655-Y04 (c) Copyright IBM Corp. 2005, 2015 All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM "
			+ "Corp.";

	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	private static final int ICM_LENGTH_OF_BUFFER = 0;
	private static final int ICM_LENGTH_OF_EXT_VARIABLE_REPEAT_RECORD = 80;
	/**
	 * Record type byte 8, kept in an array so buildExtendedByteArrayHeader can take it directly
	 * while toString reads element 0.
	 */
	private static final byte binaryType[] = { 8 };
	
	// ICM OFFSETS AND LENGTHS - ALL OFFSETS ARE RELATIVE TO BYTE NO. 0 OF
	// THIS ICM.
	
	// offset and length of standard icm entry prefix fields.
	private static final int LENGTH_OF_NUM_ATTRIBUTES = 1;
	private static final int OFFSET_OF_NUM_ATTRIBUTES = 1;
	private static final int LENGTH_OF_ENTRY_LENGTH = 2;
	private static final int OFFSET_OF_ENTRY_LENGTH = 2;
	private static final int LENGTH_OF_NEXT_ICM_ENTRY = 4;
	private static final int OFFSET_OF_NEXT_ICM_ENTRY = 4;
	private static final int LENGTH_OF_FIRST_ATTRIBUTE_OFFSET = 4;
	/**
	 * Resulting layout: next entry at 4, first attribute at 8, end repeat at 12, padding at 16 to
	 * 23.
	 */
	private static final int OFFSET_OF_FIRST_ATTRIBUTE_OFFSET = OFFSET_OF_NEXT_ICM_ENTRY
			+ LENGTH_OF_NEXT_ICM_ENTRY;

	// offset and length of variably repeating value entry fields.
	private static final int LENGTH_OF_END_REPEAT = 4;
	private static final int OFFSET_OF_END_REPEAT = OFFSET_OF_FIRST_ATTRIBUTE_OFFSET
			+ LENGTH_OF_FIRST_ATTRIBUTE_OFFSET;

	private static final int LENGTH_OF_PADDING = 8;
	private static final int OFFSET_OF_PADDING = OFFSET_OF_END_REPEAT
			+ LENGTH_OF_END_REPEAT;

	// Offsets at which variably-located fields would start.
	private static final int LENGTH_OF_TYPE8_ICMENTRY_PREFIX = OFFSET_OF_PADDING
			+ LENGTH_OF_PADDING;

	protected ICMExtendedVariableRepeatEntryImpl(int max, int min,
			boolean choice, ICMConstantsSectionHolder csh, int totalChoices,
			int thisChoiceNumber, boolean mixedContent, int mappingLevel, 
			String simplifiedXPath, boolean optionalModelGroup, 
			String simpleNamedContainer, String structuralNamedContainer, ICM icm, 
			boolean optionalArray, boolean innerArray)
			throws ICMException {
		super(max, min, choice, csh, totalChoices, thisChoiceNumber, mixedContent, mappingLevel, 
				simplifiedXPath, optionalModelGroup, simpleNamedContainer, 
				structuralNamedContainer, icm, optionalArray, innerArray);
		// Extended types need mapping level 1.1 or later; the parent constructor has already run,
		// so a lower level fails only after the base fields are set.
		if (!MappingLevelHelper.supportsMappingLevel_1_1(mappingLevel)) {
			// Should never happen
			throw new ICMException(
					"INTERNAL ERROR: Extended data types are not supported at mapping level "
							+ ICM.MAPPING_LEVELS[mappingLevel] + ".");
		}
		// Records that the embedded repeat starts 24 bytes into the extended record.
		setOffsetWithinExtendedStructure(LENGTH_OF_TYPE8_ICMENTRY_PREFIX);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		extendedEntryPrefixToString(sb, binaryType[0],
				ICM_LENGTH_OF_EXT_VARIABLE_REPEAT_RECORD, getEndEntry());
		sb.append("    EMBEDDED VARIABLE REPEAT: " + LINE_SEPARATOR);
		// Appends the parent's description of the embedded repeat, called with argument 3, beneath
		// this record's prefix.
		sb.append(super.toString(3));
		sb
				.append("    VARIABLE LENGTH BUFFER SPACE LENGTH = "
						+ ICM_LENGTH_OF_BUFFER + LINE_SEPARATOR);
		return sb.toString();
	}

	@Override
	protected void buildByteArray() throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		buildExtendedByteArrayHeader(baos, binaryType,
				ICM_LENGTH_OF_EXT_VARIABLE_REPEAT_RECORD, getEndEntry());

		// The parent must build first, because it stores the embedded repeat's bytes as this
		// entry's binary data. getBinaryData then reads those bytes, and the final setBinaryData
		// replaces them with header plus those bytes.
		super.buildByteArray();
		baos.write(getBinaryData());
		// Add the variable length buffer space
		baos.write(ByteArray.numToByteArray(0L, ICM_LENGTH_OF_BUFFER));

		this.setBinaryData(baos.toByteArray());
	}

	protected ICMExtendedVariableRepeatEntryImpl(ICMImplFromWSBind icm,
			byte[] ICMContents, int offset, int length,
			ICMConstantsSectionHolder constants, Charset CodePage)
			throws ICMException, IOException {

		// Pass the ICMEntry element contents up the hierarchy, offset to give
		// just the repeat
		super(ICMContents,
				(offset + LENGTH_OF_TYPE8_ICMENTRY_PREFIX),
				length, constants, CodePage, icm);
		// Takes the record type from the first byte of the prefix, not from the parent's parse of
		// the embedded entry.
		setType(ICM.ICMRecord.get(ICMContents[offset]));

		setOffsetWithinExtendedStructure(LENGTH_OF_TYPE8_ICMENTRY_PREFIX);

		// Set the logicalNextOffset if present
		int nextICMEntryOffset = ByteArray.byteArrayToInt(ICMContents, offset
				+ OFFSET_OF_NEXT_ICM_ENTRY);
		// A negative offset means there is no next entry, so the logical next offset is left
		// unchanged.
		if (nextICMEntryOffset >= 0) {
			this.setLogicalNextOffset(nextICMEntryOffset);
		}

		// Process the attributes
		int numAttributes = ICMContents[offset + OFFSET_OF_NUM_ATTRIBUTES];
		if (numAttributes > 0) {
			int firstAttributeOffset = ByteArray.byteArrayToInt(ICMContents,
					offset + OFFSET_OF_FIRST_ATTRIBUTE_OFFSET);
			// Reads the first attribute at the absolute offset stored in the prefix; later
			// attributes are reached by following each one's chain link.
			ICMAttributeEntryImpl attr = new ICMAttributeEntryImpl(icm,
					ICMContents, firstAttributeOffset, length, constants,
					CodePage);
			addAttribute(attr);

			for (int i = 1; i < numAttributes; i++) {
				ICMAttributeEntryImpl attr1 = attr.getNextAttributeInChain();
				// If the chain ends early, each remaining pass asks the same last attribute again
				// and adds nothing, so fewer than numAttributes may be added.
				if (attr1 != null) {
					addAttribute(attr1);
					attr = attr1;
				}
			}

		}

		// END_REPEAT - Get the end repeat offset from the current ICM element
		// (byte[]) and look up the end entry
		int endRepeatOffset = ByteArray.byteArrayToInt(ICMContents, offset
				+ OFFSET_OF_END_REPEAT);
		// Resolves the end entry from the whole ICM array at the stored offset and casts it to
		// ICMEndEntry.
		endEntry = (ICMEndEntry) icm.getICMEntry(ICMContents, endRepeatOffset,
				constants, CodePage);

		// Rebuilds the binary data so it carries the extended header around the parent's bytes.
		this.buildByteArray();
	}
}
