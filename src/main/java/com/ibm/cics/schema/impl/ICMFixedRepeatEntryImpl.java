/*
 * Models a fixed-repeat record of an ICM, the binary layout that describes a repeating structure.
 * One constructor builds it from schema-derived settings; the other parses an existing 56-byte
 * record, decodes its bit flags, resolves linked names, ODO target and raw XML entries through the
 * owning ICM, then re-encodes itself. buildByteArray writes the leading bytes (type, content bits,
 * occurrence count and minimum occurs), and the superclass method formatRepeatsection appends the
 * rest before setBinaryData stores the result. toString produces an indented diagnostic dump that
 * ends with the superclass's own output.
 */
package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMFixedRepeatEntry;
import com.ibm.cics.schema.ICMRuntimeException;
import com.ibm.cics.schema.util.ByteArray;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

class ICMFixedRepeatEntryImpl extends ICMRepeatEntryImpl implements
		ICMFixedRepeatEntry {
	static final String COPYRIGHT = "Licensed Materials - Property of IBM "
			+ "5655-Y04 (c) Copyright IBM Corp. 2004, 2016 All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM "
			+ "Corp.";

	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	/**
	 * Stays -1 until a constructor sets it; the parsing constructor also copies it into
	 * maxOccurance.
	 */
	private int numberOfOccurances = -1;
	private static final int ICM_NUMBER_OCCURANCES_LENGTH = 2;
	/**
	 * Total record size, matching LENGTH_OF_TYPE2_ICMENTRY, which the chained offsets below work
	 * out as 52 + 4 = 56.
	 */
	static protected final int ICM_LENGTH_OF_FIXED_REPEAT_RECORD = 56;

	// Offset of this entry within an enclosing extended structure
	private int offsetWithinExtendedStructure = 0;

	// ICM OFFSETS AND LENGTHS - ALL OFFSETS ARE RELATIVE TO BYTE NO. 0 OF
	// THIS ICM.

	// Offset/length of various content description fields
	private static final int LENGTH_OF_CONTENT_DESC = 1;
	/**
	 * Byte 0 holds the record type, so the content byte is at 1 and each later offset is the
	 * previous offset plus its length: count at 2, min occurs at 4, name lengths at 6 and 7,
	 * count-field offset at 8, and so on.
	 */
	private static final int OFFSET_OF_CONTENT_DESC = 1;
	private static final int LENGTH_OF_CONTENT_COUNT = 2;
	private static final int OFFSET_OF_CONTENT_COUNT = OFFSET_OF_CONTENT_DESC
			+ LENGTH_OF_CONTENT_DESC;

	private static final int LENGTH_OF_MIN_OCCURS = 2;
	private static final int OFFSET_OF_MIN_OCCURS = OFFSET_OF_CONTENT_COUNT
			+ LENGTH_OF_CONTENT_COUNT;

	private static final int LENGTH_OF_LOCATION_NAME_LENGTH = 1;
	private static final int OFFSET_OF_LOCATION_NAME_LENGTH = OFFSET_OF_MIN_OCCURS
			+ LENGTH_OF_MIN_OCCURS;

	private static final int LENGTH_OF_STRUCT_NAME_LENGTH = 1;
	private static final int OFFSET_OF_STRUCT_NAME_LENGTH = OFFSET_OF_LOCATION_NAME_LENGTH
			+ LENGTH_OF_LOCATION_NAME_LENGTH;

	private static final int LENGTH_OF_VAR_COUNT_OFFSET = 4;
	private static final int OFFSET_OF_VAR_COUNT_OFFSET = OFFSET_OF_STRUCT_NAME_LENGTH
			+ LENGTH_OF_STRUCT_NAME_LENGTH;

	private static final int LENGTH_OF_CONTENT_LENGTH = 4;
	private static final int OFFSET_OF_CONTENT_LENGTH = OFFSET_OF_VAR_COUNT_OFFSET
			+ LENGTH_OF_VAR_COUNT_OFFSET;

	private static final int LENGTH_OF_FLAGS = 1;
	private static final int OFFSET_OF_FLAGS = OFFSET_OF_CONTENT_LENGTH
            + LENGTH_OF_CONTENT_LENGTH;

	private static final int LENGTH_OF_CONTAINER_PADDING = 3;
	private static final int OFFSET_OF_CONTAINER_PADDING = OFFSET_OF_FLAGS
            + LENGTH_OF_FLAGS;

	private static final int LENGTH_OF_CONTAINER = 4;
	private static final int OFFSET_OF_CONTAINER = OFFSET_OF_CONTAINER_PADDING
            + LENGTH_OF_CONTAINER_PADDING;

	private static final int LENGTH_OF_LOCATION_NAME_PADDING = 4;
	private static final int OFFSET_OF_LOCATION_NAME_PADDING = OFFSET_OF_CONTAINER
            + LENGTH_OF_CONTAINER;

	private static final int LENGTH_OF_LOCATION_NAME = 4;
	private static final int OFFSET_OF_LOCATION_NAME = OFFSET_OF_LOCATION_NAME_PADDING
            + LENGTH_OF_LOCATION_NAME_PADDING;

	private static final int LENGTH_OF_ODO_TARGET_OFFSET = 4;
	private static final int OFFSET_OF_ODO_TARGET_OFFSET = OFFSET_OF_LOCATION_NAME
            + LENGTH_OF_LOCATION_NAME;

	private static final int LENGTH_OF_STRUCT_NAME = 4;
	private static final int OFFSET_OF_STRUCT_NAME = OFFSET_OF_ODO_TARGET_OFFSET
            + LENGTH_OF_ODO_TARGET_OFFSET;

	private static final int LENGTH_OF_ANY_ICM_ENTRY = 4;
	private static final int OFFSET_OF_ANY_ICM_ENTRY = OFFSET_OF_STRUCT_NAME
            + LENGTH_OF_STRUCT_NAME;

	private static final int LENGTH_OF_XML_TEMPLATE_LENGTH = 4;
	private static final int OFFSET_OF_XML_TEMPLATE_LENGTH = OFFSET_OF_ANY_ICM_ENTRY
            + LENGTH_OF_ANY_ICM_ENTRY;

	private static final int LENGTH_OF_XML_TEMPLATE_LENGTH_PADDING = 4;
	private static final int OFFSET_OF_XML_TEMPLATE_LENGTH_PADDING = OFFSET_OF_XML_TEMPLATE_LENGTH
            + LENGTH_OF_XML_TEMPLATE_LENGTH;

	private static final int LENGTH_OF_XML_TEMPLATE = 4;
	private static final int OFFSET_OF_XML_TEMPLATE = OFFSET_OF_XML_TEMPLATE_LENGTH_PADDING
            + LENGTH_OF_XML_TEMPLATE_LENGTH_PADDING;

	/**
	 * Sum of every field above, ending with the 4-byte template offset at 52, for 56 bytes in
	 * total.
	 */
	private static final int LENGTH_OF_TYPE2_ICMENTRY = OFFSET_OF_XML_TEMPLATE
            + LENGTH_OF_XML_TEMPLATE;

	/**
	 * Linked entry returned by getRawXMLEntry; the parser fills it only when content bit 8 is set.
	 */
	private ICMEntry rawXML = null;

	protected ICMFixedRepeatEntryImpl(int occurances,
			ICMConstantsSectionHolder csh, boolean mixedContent,
			int mappingLevel, String simplifiedXPath, boolean slackBytes,
			boolean inLineVariablyRepeating, int minInLineOccurs,
			int maxInLineOccurs, int thisChoiceNumber, int totalChoices,
			boolean optionalModelGroup, long offsetOfCountField,
			ICMSlackBytesElementEntryImpl odoTarget, ICM icm,
			boolean truncatableArray, String truncatableValues, 
			boolean optionalArray, boolean innerArray) throws ICMException {
		super(ICM.ICMRecord.FIXED_REPEAT_RECORD_TYPE, csh, mappingLevel,
				simplifiedXPath, slackBytes, icm);
		this.numberOfOccurances = occurances;

		this.setMixedContent(mixedContent);
		this.inLineVariablyRepeating = inLineVariablyRepeating;
		this.maxOccurance = maxInLineOccurs;
		this.minOccurance = minInLineOccurs;
		this.thisChoiceNumber = thisChoiceNumber;
		this.totalChoices = totalChoices;
		this.optionalModelGroup = optionalModelGroup;
		this.offsetOfCountField = offsetOfCountField;
		this.odoTarget = odoTarget;
		this.truncatableArray = truncatableArray;
		// Keywords are found by substring search, so one value such as "NULL,SPACE" can set
		// several flags.
		if ( truncatableValues!=null && truncatableValues.indexOf("NULL")>-1){
			this.isTruncatableNull = true;
		}
		if ( truncatableValues!=null && truncatableValues.indexOf("SPACE")>-1){
			this.isTruncatableSpace = true;
		}
		// ZERO counts only at the start or after a comma or space, so "PACKEDZERO" alone (ZERO at
		// index 6) leaves isTruncatableZero false but sets isTruncatablePackedZero, while
		// "NULL,ZERO" sets the zero flag through the ",ZERO" match at index 4.
		if ( truncatableValues!=null && truncatableValues.indexOf("ZERO")==0){
			this.isTruncatableZero = true;
		}
		if ( truncatableValues!=null && truncatableValues.indexOf(",ZERO")>0){
			this.isTruncatableZero = true;
		}
		if ( truncatableValues!=null && truncatableValues.indexOf(" ZERO")>0){
			this.isTruncatableZero = true;
		}
		if ( truncatableValues!=null && truncatableValues.indexOf("PACKEDZERO")>-1){
			this.isTruncatablePackedZero = true;
		} 


		this.innerArray = innerArray;
		this.optionalArray = optionalArray;

		// Mapping levels below 2.1 cannot carry in-line variably repeating content, so that
		// combination is rejected when the entry is built.
		if (! (MappingLevelHelper.supportsMappingLevel_2_1(mappingLevel))) {
			if (this.inLineVariablyRepeating) {
				throw new ICMRuntimeException(
						"Internal Error: illegal use of in-line variably repeating content");
			}
		}
	}

	public int getOccurances() {
		return numberOfOccurances;
	}

	public String toString() {
		return toString(0);
	}

	protected String toString(int indent) {
		StringBuilder indentStrB = new StringBuilder();
		for (int i = 0; i < indent; i++) {
			indentStrB.append(" ");
		}
		String indentStr = indentStrB.toString();

		StringBuilder sb = new StringBuilder();
		// The displayed offset adds the offset within an enclosing extended structure to the ICM
		// offset; that extra offset is 0 unless the setter was called.
		sb.append(LINE_SEPARATOR
				+ indentStr
				+ "  Fixed Repeat (Offset within ICM = "
				+ ByteArray.formatNumForDisplay(this.getOffsetIntoICM()
						+ this.getOffsetWithinExtendedStructure()) + ")"
				+ LINE_SEPARATOR);
		sb.append(indentStr + "    RECORD TYPE = " + getTypeEnum().getCode()
				+ LINE_SEPARATOR);
		sb.append(indentStr + "    CONTENT BITS = " + getContentByte()
				+ LINE_SEPARATOR);
		sb.append(indentStr + "       STRUCTURAL CONTENT = " + isStructural()
				+ LINE_SEPARATOR);
		sb.append(indentStr + "       MIXED CONTENT = " + isMixedContent()
				+ LINE_SEPARATOR);
		sb.append(indentStr + "       IN-LINE VARIABLE REPEAT = "
				+ isVariablyRepeating() + LINE_SEPARATOR);
		sb.append(indentStr + "       RAW XML CONTENT = " + isRawXMLContent()
				+ LINE_SEPARATOR);
		sb.append(indentStr + "       CONTAINS_XSI_TYPE = " + containsTypeInfo() + LINE_SEPARATOR);
		sb.append(indentStr + "    OCCURRENCES = " + getOccurances()
				+ LINE_SEPARATOR);

		sb.append(indentStr + "    IS ODO = " + (odoTarget != null)
				+ LINE_SEPARATOR);
		// The odoTarget passed to the first constructor is shown as the old target, and the entry
		// set through setODOTarget, as the parser does, is shown as the new target.
		if (odoTarget != null)
			sb
					.append(indentStr
							+ "        ODO OLD TARGET = "
							+ odoTarget.getODOFieldName()
							+ " (AT ICM OFFSET "
							+ ByteArray.formatNumForDisplay(odoTarget.getOffsetIntoICM())
							+ ")" + LINE_SEPARATOR);
		if (this.getODOTarget() != null)
			sb.append(indentStr
					+ "        ODO NEW TARGET = "
					+ ByteArray.formatNumForDisplay(this.getODOTarget()
							.getOffsetIntoICM()) + LINE_SEPARATOR);

		sb.append(super.toString(indent));
		return sb.toString();
	}

	protected void buildByteArray() throws IOException, ICMException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The type byte is always written as 2, whatever getType returns.
		byte TYPE[] = { 2 };
		baos.write(TYPE);
		baos.write(ByteArray.numToByteArray(this.getContentByte(),
		        LENGTH_OF_CONTENT_DESC));
		// Make sure the number of occurs doesn't exceed the maximum supported
		if(getOccurances() > 65535){
			throw new ICMException(MessageHandler.buildMessage("DFHPI9040E",
					new Object[] { getStructureName(), getOccurances(), 65535 }));
		}
		baos.write(ByteArray.numToByteArray(this.getOccurances(),
				LENGTH_OF_CONTENT_COUNT));
		// Minimum occurs is written only for in-line variable repeats; otherwise bytes 4 and 5 are
		// zero, and on reparse a zero minimum does not force the variable-repeat flag.
		if (isVariablyRepeating()) {
			baos.write(ByteArray.numToByteArray(this.getMinOccurance(),
					LENGTH_OF_MIN_OCCURS));
		} else {
			baos.write(new byte[] { 0, 0 });
		}

		// The superclass appends the remaining fields to the same stream, so these first bytes
		// must be written before it runs.
		formatRepeatsection(baos);
		setBinaryData(baos.toByteArray());
	}

	/**
	 * @return the offsetWithinExtendedStructure
	 */
	protected int getOffsetWithinExtendedStructure() {
		return offsetWithinExtendedStructure;
	}

	/**
	 * @param offsetWithinExtendedStructure
	 *            the offsetWithinExtendedStructure to set
	 */
	protected void setOffsetWithinExtendedStructure(
			int offsetWithinExtendedStructure) {
		this.offsetWithinExtendedStructure = offsetWithinExtendedStructure;
	}

	public boolean isVariablyRepeating() {
		return this.inLineVariablyRepeating;
	}

	public boolean isRawXMLContent() {
		return this.rawXMLContent;
	}

	public void setRawXMLContent(boolean rawXML) {
		this.rawXMLContent = rawXML;
	}

	/**
	 * Storing an entry also turns on the raw XML flag, so content bit 8 and the linked entry stay
	 * in step.
	 */
	public void setRawXMLContent(ICMEntry rawXML) {
		setRawXMLContent(true);
		this.rawXML = rawXML;
	}

	public void setRawXMLOffset(long offset) {
		this.offsetOfRawXML = offset;
	}

	public long getRawXMLOffset() {
		return this.offsetOfRawXML;
	}

	/**
	 * Builds this entry from its binary representation within an ICM.
	 */
	protected ICMFixedRepeatEntryImpl(ICMImplFromWSBind icm,
			byte[] ICMContents, int offset, int length,
			ICMConstantsSectionHolder constants, Charset CodePage)
			throws ICMException, IOException {

		// The superclass gets placeholder settings (no constants holder, level 0, empty path);
		// every real field is then filled from the bytes.
		super(ICM.ICMRecord.FIXED_REPEAT_RECORD_TYPE, null, 0, "", false, icm);

		// The actual type byte at the record start replaces the type passed to the superclass.
		setType(ICM.ICMRecord.get(ICMContents[offset]));

		// content
		int contentDesc = ICMContents[offset + OFFSET_OF_CONTENT_DESC];
		// Content byte bits: 1 structural, 2 mixed, 4 in-line variable repeat, 8 raw XML, 16 xsi
		// type information. Each bit sets its field either way, so none keeps an earlier value.
		if ((contentDesc & 1) > 0) {
			setStructural(true);
		} else {
			setStructural(false);
		}
		if ((contentDesc & 2) > 0) {
			setMixedContent(true);
		} else {
			setMixedContent(false);
		}
		if ((contentDesc & 4) > 0) {
			this.inLineVariablyRepeating = true;
		} else {
			this.inLineVariablyRepeating = false;
		}
		if ((contentDesc & 8) > 0) {
			this.rawXMLContent = true;
		} else {
			this.rawXMLContent = false;
		}
		if ((contentDesc & 16) > 0) {
			this.containsTypeInfo = true;
		} else {
			this.containsTypeInfo = false;
		}

		numberOfOccurances = ByteArray.byteArrayToInt(ICMContents, offset
				+ OFFSET_OF_CONTENT_COUNT, LENGTH_OF_CONTENT_COUNT);

		this.maxOccurance = numberOfOccurances;
		this.minOccurance = ByteArray.byteArrayToInt(ICMContents, offset
				+ OFFSET_OF_MIN_OCCURS, LENGTH_OF_MIN_OCCURS);
		// ICM is saying this is variably repeating
		if (minOccurance>0){
			this.inLineVariablyRepeating = true;
		}

		// location name
		int locationNameLength = ICMContents[offset
				+ OFFSET_OF_LOCATION_NAME_LENGTH] & 0xFF;
		int locationNameOffset = ByteArray.byteArrayToInt(ICMContents, offset
				+ OFFSET_OF_LOCATION_NAME);
		String loaction_name = ByteArray.byteArrayToString(ICMContents,
				locationNameOffset, locationNameLength, CodePage, false);
		// Set xmlname
		if (loaction_name.length() > 0) {
			xmlName = constants.createConstant(loaction_name, 255L);
			xmlName.setOffset(locationNameOffset);
		}

		// ODO field
		int odoTargetOffset = ByteArray.byteArrayToInt(ICMContents, offset
				+ OFFSET_OF_ODO_TARGET_OFFSET);
		// An offset of 0 means the record has no ODO target; any other value is parsed as a data
		// element entry at that position.
		if (odoTargetOffset > 0) {
			this
					.setODOTarget((ICMDataElementEntryImpl) icm
							.getICMEntry(ICMContents, odoTargetOffset,
									constants, CodePage));
		}

		// structure name
		// The ICM only contains the name and the offset to it rather than the
		// path to the type
		int structureNameLength = ICMContents[offset
				+ OFFSET_OF_STRUCT_NAME_LENGTH];
		int structureNameOffset = ByteArray.byteArrayToInt(ICMContents, offset
				+ OFFSET_OF_STRUCT_NAME);
		String structure_name = ByteArray.byteArrayToString(ICMContents,
				structureNameOffset, structureNameLength, CodePage, false);
		if (structure_name.length() > 0) {
			name = constants.createConstant(structure_name, 255L);
			name.setOffset(structureNameOffset);
		}

		// Bytes 8 to 11 give the ICM offset of the count field, which getCountOffset returns.
		offsetOfCountField = ByteArray.byteArrayToInt(ICMContents, offset
				+ OFFSET_OF_VAR_COUNT_OFFSET);

		structureSize = ByteArray.byteArrayToInt(ICMContents, offset
				+ OFFSET_OF_CONTENT_LENGTH);

		int container_offset = ByteArray.byteArrayToInt(ICMContents, offset
				+ OFFSET_OF_CONTAINER);
		// The container field at bytes 20 to 23 becomes this entry's offset within its structure.
		this.setOffsetIntoStructure(container_offset);

		// The offset is always kept so getRawXMLOffset can report it, but the entry at that offset
		// is parsed only when the raw XML bit was set.
		offsetOfRawXML = ByteArray.byteArrayToInt(ICMContents, offset
				+ OFFSET_OF_ANY_ICM_ENTRY);

		if (rawXMLContent) {
			rawXML = icm.getICMEntry(ICMContents, (int) offsetOfRawXML,
					constants, CodePage);
		}

		// The template length comes from bytes 44 to 47 and its offset from bytes 52 to 55; an
		// empty template leaves xmlTemplate unset.
		int xmlTemplateLength = ByteArray.byteArrayToInt(ICMContents, offset
				+ OFFSET_OF_XML_TEMPLATE_LENGTH);
		int xmlTemplateOffset = ByteArray.byteArrayToInt(ICMContents, offset
				+ OFFSET_OF_XML_TEMPLATE);
		String xml_template = ByteArray.byteArrayToString(ICMContents,
				xmlTemplateOffset, xmlTemplateLength, CodePage, false);
		if (xml_template.length() > 0) {
			xmlTemplate = constants.createConstant(xml_template, Long.MAX_VALUE);
			xmlTemplate.setOffset(xmlTemplateOffset);
		}
		// flags
		byte flags = ICMContents[ offset + OFFSET_OF_FLAGS];
		if ( (flags&1) == 1){
			truncatableArray = true;
		}
		if ( (flags&2) == 2){
			isTruncatableNull = true;
		}
		if ( (flags&4) == 4){
			isTruncatableSpace = true;
		}
		if ( (flags&8) == 8){
			isTruncatableZero = true;
		}
		if ( (flags&16) == 16){
			this.optionalArray = true;
		}
		if ( (flags&32) == 32){
			this.innerArray = true;
		}
		if ( (flags & 64) == 64){
			isTruncatablePackedZero = true;
		}
		
		// Re-encodes the parsed fields so the stored binary data matches what buildByteArray would
		// write for this entry.
		buildByteArray();
	}

	@Override
	public long getCountOffset() {
		return offsetOfCountField;
	}
	
	@Override
	public ICMEntry getRawXMLEntry() {
		return rawXML;
	}
}
