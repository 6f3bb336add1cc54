/*
 * Reads and writes a type 3 ICM record, a repeat whose occurrences are held in a container. One
 * constructor builds the entry from schema settings and registers any container name as a
 * constant. The other parses a record found at an offset in an ICM: it checks the type byte, then
 * reads the content bits, the maximum occurrences and the repeat section, and finally rebuilds the
 * binary form. toString(int) prints these fields and then the inherited repeat section.
 */
package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMVariableRepeatEntry;
import com.ibm.cics.schema.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Type 3 ICM Record: a repeat whose occurrences are held in a container.
 * After the record type and the content bits comes the maximum number of
 * occurrences (4 bytes, -1 when unbounded), then the repeat section.
 */
public class ICMVariableRepeatEntryImpl extends ICMRepeatEntryImpl implements ICMVariableRepeatEntry {

	/**
	 * Written as the first byte of every record that buildByteArray produces.
	 */
	private static final byte[] binaryType = { 3 };

	/**
	 * Fixed layout: byte 0 is the type, byte 1 the content bits, bytes 2 to 5 the maximum. For a
	 * record at offset 100, the content byte is at 101 and the maximum is at 102 to 105.
	 */
	private static final int OFFSET_OF_CONTENT_DESC = 1;
	private static final int LENGTH_OF_CONTENT_DESC = 1;
	private static final int OFFSET_OF_MAX_OCCURS = 2;
	private static final int LENGTH_OF_MAX_OCCURS = 4;

	/** Largest length of the name of a container */
	private static final long ICM_CONTAINER_NAME_MAX_VALUE = 16;

	// Offset of this entry within an enclosing extended structure
	private int offsetWithinExtendedStructure = 0;

	protected ICMVariableRepeatEntryImpl(int max, int min, boolean choice, ICMConstantsSectionHolder csh,
			int totalChoices, int thisChoiceNumber, boolean mixedContent, int mappingLevel,
			String simplifiedXPath, boolean optionalModelGroup, String simpleNamedContainer,
			String structuralNamedContainer, ICM icm, boolean optionalArray, boolean innerArray)
			throws ICMException {
		super(ICM.ICMRecord.VARIABLE_REPEAT_RECORD_TYPE, csh, mappingLevel, simplifiedXPath, false, icm);
		this.maxOccurance = max;
		this.minOccurance = min;
		this.partOfChoiceGroup = choice;
		this.totalChoices = totalChoices;
		this.thisChoiceNumber = thisChoiceNumber;
		this.optionalModelGroup = optionalModelGroup;
		this.optionalArray = optionalArray;
		this.innerArray = innerArray;
		setMixedContent(mixedContent);

		// A simple container name wins if both are given, and it marks the content as not
		// structural; the structural flag stays false in that case.
		if (simpleNamedContainer != null) {
			// simple content held in a named container
			this.namedContainer = csh.createConstant(simpleNamedContainer, ICM_CONTAINER_NAME_MAX_VALUE);
			setStructural(false);
		} else if (structuralNamedContainer != null) {
			this.namedContainer = csh.createConstant(structuralNamedContainer, ICM_CONTAINER_NAME_MAX_VALUE);
			this.structuralNamedContainer = true;
		}
	}

	/**
	 * Builds this entry from its binary representation within an ICM.
	 */
	protected ICMVariableRepeatEntryImpl(byte[] ICMContents, int offset, int length,
			ICMConstantsSectionHolder constants, Charset CodePage, ICMImplFromWSBind icm)
			throws ICMException, IOException {
		// The constants, level and XPath passed here are placeholders; the entry's real values
		// come from the bytes read below.
		super(ICM.ICMRecord.VARIABLE_REPEAT_RECORD_TYPE, null, 0, "", false, icm);

		setType(ICM.ICMRecord.get(ICMContents[offset]));
		if (getTypeEnum() != ICM.ICMRecord.VARIABLE_REPEAT_RECORD_TYPE) {
			throw new ICMException("INTERNAL ERROR: Wrong ICM Entry Type : " + getTypeEnum());
		}

		setContentByte(ICMContents[offset + OFFSET_OF_CONTENT_DESC]);
		// Four signed big-endian bytes, so an unbounded repeat stored as X'FFFFFFFF' reads back as
		// -1.
		maxOccurance = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_MAX_OCCURS);
		readRepeatSection(ICMContents, offset, constants, CodePage);
		// Matches the first constructor: a named container that is not structural holds simple
		// content.
		if (namedContainer != null && !structuralNamedContainer) {
			setStructural(false);
		}

		// Regenerates the record from the parsed fields so the entry holds binary data, as one
		// built by the other constructor does.
		buildByteArray();
	}

	@Override
	protected void buildByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(binaryType);
		// Only the low-order byte of the content bits is kept; the maximum fills 4 bytes, so -1
		// becomes FF FF FF FF.
		baos.write(ByteArray.numToByteArray(getContentByte(), LENGTH_OF_CONTENT_DESC));
		baos.write(ByteArray.numToByteArray(maxOccurance, LENGTH_OF_MAX_OCCURS));
		// The repeat section must follow the 6 fixed bytes, where the reading constructor expects
		// it.
		formatRepeatsection(baos);
		setBinaryData(baos.toByteArray());
	}

	public String toString() {
		return toString(0);
	}

	@Override
	protected String toString(int indent) {
		StringBuilder indentStrB = new StringBuilder();
		for (int i = 0; i < indent; i++) {
			indentStrB.append(" ");
		}
		String indentStr = indentStrB.toString();

		StringBuilder sb = new StringBuilder();
		// The displayed offset adds the position within an extended structure; an ICM offset of 20
		// plus 6 shows as 26 (X'1A').
		sb.append(LINE_SEPARATOR + indentStr + "  Variable Repeat (Offset within ICM = "
				+ ByteArray.formatNumForDisplay(getOffsetIntoICM() + getOffsetWithinExtendedStructure()) + ")"
				+ LINE_SEPARATOR);
		sb.append(indentStr + "    RECORD TYPE = " + getTypeEnum().getCode() + LINE_SEPARATOR);
		sb.append(indentStr + "    CONTENT BITS = " + getContentByte() + LINE_SEPARATOR);
		sb.append(indentStr + "       STRUCTURAL CONTENT = " + isStructural() + LINE_SEPARATOR);
		sb.append(indentStr + "       MIXED CONTENT = " + isMixedContent() + LINE_SEPARATOR);
		sb.append(indentStr + "       CONTAINS_XSI_TYPE = " + containsTypeInfo() + LINE_SEPARATOR);
		// Only entries in a choice or an optional model group have an option number to show.
		if (isPartOfAChoiceGroup() || isPartOfOptionalModelGroup()) {
			sb.append(indentStr + "    OPTION " + getOptionNumber() + " OF " + getTotalNumberOfOptions() + LINE_SEPARATOR);
		}
		// The base class output comes after this header, at the same indent.
		sb.append(super.toString(indent));
		return sb.toString();
	}

	protected int getOffsetWithinExtendedStructure() {
		return offsetWithinExtendedStructure;
	}

	protected void setOffsetWithinExtendedStructure(int offsetWithinExtendedStructure) {
		this.offsetWithinExtendedStructure = offsetWithinExtendedStructure;
	}
}
