package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMEndEntry;
import com.ibm.cics.schema.ICMEndRepeatEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMRepeatEntry;
import com.ibm.cics.schema.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Common part of the fixed and variable repeat records. Both records start with
 * six type specific bytes (record type, content bits and two occurrence
 * fields) followed by the repeat section written by formatRepeatsection:
 * <pre>
 *  6  location name length (1)      7  structure name length (1)
 *  8  offset of count field (4)    12  structure size (4)
 * 16  flags (1)                    17  named container name length (1)
 * 18  named container flags (1)    19  padding (1)
 * 20  offset within structure (4)  24  named container name offset (4)
 * 28  location name offset (4)     32  ODO target entry offset (4)
 * 36  structure name offset (4)    40  raw XML entry offset (4)
 * 44  XML template length (4)      48  minimum occurrences (4)
 * 52  XML template offset (4)
 * </pre>
 * for a total of 56 bytes.
 */
public abstract class ICMRepeatEntryImpl extends ICMEntryImpl implements ICMRepeatEntry {

	/** Offsets of the fields of the repeat section within the record */
	protected static final int OFFSET_OF_LOCATION_NAME_LENGTH = 6;
	protected static final int OFFSET_OF_STRUCT_NAME_LENGTH = 7;
	protected static final int OFFSET_OF_VAR_COUNT_OFFSET = 8;
	protected static final int OFFSET_OF_CONTENT_LENGTH = 12;
	protected static final int OFFSET_OF_FLAGS = 16;
	protected static final int OFFSET_OF_NAMED_CONTAINER_LENGTH = 17;
	protected static final int OFFSET_OF_NAMED_CONTAINER_FLAGS = 18;
	protected static final int OFFSET_OF_CONTAINER = 20;
	protected static final int OFFSET_OF_NAMED_CONTAINER = 24;
	protected static final int OFFSET_OF_LOCATION_NAME = 28;
	protected static final int OFFSET_OF_ODO_TARGET_OFFSET = 32;
	protected static final int OFFSET_OF_STRUCT_NAME = 36;
	protected static final int OFFSET_OF_ANY_ICM_ENTRY = 40;
	protected static final int OFFSET_OF_XML_TEMPLATE_LENGTH = 44;
	protected static final int OFFSET_OF_MIN_OCCURANCE = 48;
	protected static final int OFFSET_OF_XML_TEMPLATE = 52;

	/** Content bits */
	protected static final int CONTENT_STRUCTURAL = 1;
	protected static final int CONTENT_MIXED = 2;
	protected static final int CONTENT_INLINE_VARIABLY_REPEATING = 4;
	protected static final int CONTENT_RAW_XML = 8;
	protected static final int CONTENT_TYPE_INFO = 16;

	/** Holds the constants of the entry */
	private ICMConstantsSectionHolder csh = null;

	/** The entry which closes the repeat */
	protected ICMEndEntry endEntry = null;

	/** The name of the structure which is repeated */
	protected ICMConstantsSectionEntry name = null;

	/** The XML template of one occurrence */
	protected ICMConstantsSectionEntry xmlTemplate = null;

	/** The name of the container for a repeat held in a named container */
	protected ICMConstantsSectionEntry namedContainer = null;

	/** true if the named container holds structured rather than simple content */
	protected boolean structuralNamedContainer = false;

	/** Length of one occurrence */
	protected long structureSize = 0;

	protected int maxOccurance = -1;
	protected int minOccurance = 0;

	/** Choice group (below mapping level 2.2) or optional model group membership */
	protected boolean partOfChoiceGroup = false;
	protected int thisChoiceNumber = 0;
	protected int totalChoices = 0;
	protected boolean optionalModelGroup = false;

	/** Offset within the structure of the field counting the occurrences */
	protected long offsetOfCountField = -1;

	/** The entry holding the raw XML content of the repeat */
	protected long offsetOfRawXML = -1;

	protected boolean inLineVariablyRepeating = false;
	protected boolean rawXMLContent = false;
	protected boolean containsTypeInfo = false;

	/** Flags byte */
	protected boolean truncatableArray = false;
	protected boolean isTruncatableNull = false;
	protected boolean isTruncatableSpace = false;
	protected boolean isTruncatableZero = false;
	protected boolean optionalArray = false;
	protected boolean innerArray = false;
	protected boolean isTruncatablePackedZero = false;

	private boolean structural = true;
	private boolean mixedContent = false;

	/** ODO target entry offset read from an ICM, kept for when the entry is not resolved */
	private int odoTargetOffset = 0;

	protected ICMRepeatEntryImpl(ICM.ICMRecord type, ICMConstantsSectionHolder csh, int mappingLevel,
			String simplifiedXPath, boolean slackBytes, ICM icm) throws ICMException {
		super(type, csh, mappingLevel, simplifiedXPath, slackBytes, false, icm);
		this.csh = csh;
	}

	/**
	 * Writes the repeat section, from offset 6 to the end of the record.
	 */
	protected void formatRepeatsection(ByteArrayOutputStream baos) throws IOException {
		baos.write(ByteArray.numToByteArray(constantLength(getXMLTemplateVariableNameEntry()), 1));
		baos.write(ByteArray.numToByteArray(constantLength(name), 1));
		baos.write(ByteArray.numToByteArray(offsetOfCountField, 4));
		baos.write(ByteArray.numToByteArray(structureSize, 4));
		baos.write(ByteArray.numToByteArray(getFlagsByte(), 1));
		baos.write(ByteArray.numToByteArray(constantLength(namedContainer), 1));
		baos.write(ByteArray.numToByteArray(structuralNamedContainer ? 1 : 0, 1));
		baos.write(0);
		baos.write(ByteArray.numToByteArray(getOffsetIntoStructure(), 4));
		baos.write(ByteArray.numToByteArray(constantOffset(namedContainer), 4));
		baos.write(ByteArray.numToByteArray(constantOffset(getXMLTemplateVariableNameEntry()), 4));
		if (getODOTarget() != null) {
			baos.write(ByteArray.numToByteArray(getODOTarget().getOffsetIntoICM(), 4));
		} else if (odoTarget != null) {
			baos.write(ByteArray.numToByteArray(odoTarget.getOffsetIntoICM(), 4));
		} else {
			baos.write(ByteArray.numToByteArray(odoTargetOffset, 4));
		}
		baos.write(ByteArray.numToByteArray(constantOffset(name), 4));
		baos.write(ByteArray.numToByteArray(offsetOfRawXML, 4));
		baos.write(ByteArray.numToByteArray(constantLength(xmlTemplate), 4));
		baos.write(ByteArray.numToByteArray(minOccurance, 4));
		baos.write(ByteArray.numToByteArray(constantOffset(xmlTemplate), 4));
	}

	/**
	 * Reads the repeat section written by formatRepeatsection, except for the
	 * ODO target and raw XML entries which refer to other entries.
	 */
	protected void readRepeatSection(byte[] ICMContents, int offset, ICMConstantsSectionHolder constants,
			Charset CodePage) throws ICMException {
		int locationNameLength = ICMContents[offset + OFFSET_OF_LOCATION_NAME_LENGTH] & 0xFF;
		if (locationNameLength > 0) {
			int locationNameOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_LOCATION_NAME);
			xmlName = readConstant(ICMContents, locationNameOffset, locationNameLength, constants, CodePage, 255L);
		}
		int structureNameLength = ICMContents[offset + OFFSET_OF_STRUCT_NAME_LENGTH] & 0xFF;
		if (structureNameLength > 0) {
			int structureNameOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_STRUCT_NAME);
			name = readConstant(ICMContents, structureNameOffset, structureNameLength, constants, CodePage, 255L);
		}
		int namedContainerLength = ICMContents[offset + OFFSET_OF_NAMED_CONTAINER_LENGTH] & 0xFF;
		if (namedContainerLength > 0) {
			int namedContainerOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_NAMED_CONTAINER);
			namedContainer = readConstant(ICMContents, namedContainerOffset, namedContainerLength, constants, CodePage, 16L);
		}
		structuralNamedContainer = (ICMContents[offset + OFFSET_OF_NAMED_CONTAINER_FLAGS] & 1) != 0;
		int xmlTemplateLength = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_XML_TEMPLATE_LENGTH);
		if (xmlTemplateLength > 0) {
			int xmlTemplateOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_XML_TEMPLATE);
			xmlTemplate = readConstant(ICMContents, xmlTemplateOffset, xmlTemplateLength, constants, CodePage, Long.MAX_VALUE);
		}
		offsetOfCountField = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_VAR_COUNT_OFFSET);
		structureSize = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_CONTENT_LENGTH);
		setFlagsByte(ICMContents[offset + OFFSET_OF_FLAGS]);
		setOffsetIntoStructure(ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_CONTAINER));
		odoTargetOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_ODO_TARGET_OFFSET);
		offsetOfRawXML = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_ANY_ICM_ENTRY);
		minOccurance = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_MIN_OCCURANCE);
	}

	/**
	 * Creates a constant for a string held in the constants section of an ICM.
	 */
	protected static ICMConstantsSectionEntry readConstant(byte[] ICMContents, int constantOffset, int length,
			ICMConstantsSectionHolder constants, Charset CodePage, long maxLength) throws ICMException {
		String value = ByteArray.byteArrayToString(ICMContents, constantOffset, length, CodePage, false);
		ICMConstantsSectionEntry constant = constants.createConstant(value, maxLength);
		constant.setOffset(constantOffset);
		return constant;
	}

	protected static int constantLength(ICMConstantsSectionEntry constant) {
		return (constant == null) ? 0 : constant.getLength();
	}

	protected static int constantOffset(ICMConstantsSectionEntry constant) {
		return (constant == null) ? 0 : constant.getOffset();
	}

	/**
	 * @return the content bits of the record
	 */
	protected byte getContentByte() {
		int content = 0;
		if (isStructural()) {
			content |= CONTENT_STRUCTURAL;
		}
		if (isMixedContent()) {
			content |= CONTENT_MIXED;
		}
		if (inLineVariablyRepeating) {
			content |= CONTENT_INLINE_VARIABLY_REPEATING;
		}
		if (rawXMLContent) {
			content |= CONTENT_RAW_XML;
		}
		if (containsTypeInfo) {
			content |= CONTENT_TYPE_INFO;
		}
		return (byte) content;
	}

	/**
	 * Sets the content described by the content bits of a record.
	 */
	protected void setContentByte(byte content) {
		setStructural((content & CONTENT_STRUCTURAL) != 0);
		setMixedContent((content & CONTENT_MIXED) != 0);
		inLineVariablyRepeating = (content & CONTENT_INLINE_VARIABLY_REPEATING) != 0;
		rawXMLContent = (content & CONTENT_RAW_XML) != 0;
		containsTypeInfo = (content & CONTENT_TYPE_INFO) != 0;
	}

	private byte getFlagsByte() {
		int flags = 0;
		if (truncatableArray) {
			flags |= 1;
		}
		if (isTruncatableNull) {
			flags |= 2;
		}
		if (isTruncatableSpace) {
			flags |= 4;
		}
		if (isTruncatableZero) {
			flags |= 8;
		}
		if (optionalArray) {
			flags |= 16;
		}
		if (innerArray) {
			flags |= 32;
		}
		if (isTruncatablePackedZero) {
			flags |= 64;
		}
		return (byte) flags;
	}

	private void setFlagsByte(byte flags) {
		truncatableArray = (flags & 1) != 0;
		isTruncatableNull = (flags & 2) != 0;
		isTruncatableSpace = (flags & 4) != 0;
		isTruncatableZero = (flags & 8) != 0;
		optionalArray = (flags & 16) != 0;
		innerArray = (flags & 32) != 0;
		isTruncatablePackedZero = (flags & 64) != 0;
	}

	/**
	 * Appends the repeat section for debugging purposes
	 */
	protected String toString(int indent) {
		StringBuilder indentStrB = new StringBuilder();
		for (int i = 0; i < indent; i++) {
			indentStrB.append(" ");
		}
		String indentStr = indentStrB.toString();

		StringBuilder sb = new StringBuilder();
		sb.append(indentStr + "    MIN OCCURRENCES = " + minOccurance + LINE_SEPARATOR);
		sb.append(indentStr + "    MAX OCCURRENCES = " + maxOccurance + LINE_SEPARATOR);
		if (getXMLTemplateVariableNameEntry() != null) {
			sb.append(indentStr + "    XML TEMPLATE LOCATION NAME " + getXMLTemplateVariableNameEntry().toString(indentStr) + LINE_SEPARATOR);
		}
		if (name != null) {
			sb.append(indentStr + "    STRUCTURE NAME " + name.toString(indentStr) + LINE_SEPARATOR);
		}
		if (namedContainer != null) {
			sb.append(indentStr + "    NAMED CONTAINER " + namedContainer.toString(indentStr) + LINE_SEPARATOR);
			sb.append(indentStr + "    STRUCTURAL NAMED CONTAINER = " + structuralNamedContainer + LINE_SEPARATOR);
		}
		sb.append(indentStr + "    OFFSET OF COUNT FIELD = " + ByteArray.formatNumForDisplay(offsetOfCountField) + LINE_SEPARATOR);
		sb.append(indentStr + "    STRUCTURE SIZE = " + ByteArray.formatNumForDisplay(structureSize) + LINE_SEPARATOR);
		sb.append(indentStr + "    OFFSET WITHIN STRUCTURE = " + ByteArray.formatNumForDisplay(getOffsetIntoStructure()) + LINE_SEPARATOR);
		sb.append(indentStr + "    FLAGS BYTE: " + LINE_SEPARATOR);
		sb.append(indentStr + "        TRUNCATABLE = " + truncatableArray + LINE_SEPARATOR);
		sb.append(indentStr + "        TRUNCATE ON NULL = " + isTruncatableNull + LINE_SEPARATOR);
		sb.append(indentStr + "        TRUNCATE ON SPACE = " + isTruncatableSpace + LINE_SEPARATOR);
		sb.append(indentStr + "        TRUNCATE ON ZERO = " + isTruncatableZero + LINE_SEPARATOR);
		sb.append(indentStr + "        TRUNCATE ON PACKED ZERO = " + isTruncatablePackedZero + LINE_SEPARATOR);
		sb.append(indentStr + "        OPTIONAL ARRAY = " + optionalArray + LINE_SEPARATOR);
		sb.append(indentStr + "        INNER ARRAY = " + innerArray + LINE_SEPARATOR);
		sb.append(indentStr + "    RAW XML ENTRY OFFSET = " + ByteArray.formatNumForDisplay(offsetOfRawXML) + LINE_SEPARATOR);
		if (xmlTemplate != null) {
			sb.append(indentStr + "    XML TEMPLATE " + xmlTemplate.toString(indentStr) + LINE_SEPARATOR);
		}
		if (getEndEntry() != null) {
			sb.append(indentStr + "    OFFSET OF END ENTRY = " + ByteArray.formatNumForDisplay(getEndEntry().getOffsetIntoICM()) + LINE_SEPARATOR);
		}
		return sb.toString();
	}

	public ICMEndEntry getEndEntry() {
		return endEntry;
	}

	protected void setEndEntry(ICMEndRepeatEntry endEntry) {
		this.endEntry = endEntry;
	}

	public int getMaxOccurance() {
		return maxOccurance;
	}

	public int getMinOccurance() {
		return minOccurance;
	}

	public int getOptionNumber() {
		return thisChoiceNumber;
	}

	public int getTotalNumberOfOptions() {
		return totalChoices;
	}

	public boolean isPartOfAChoiceGroup() {
		return partOfChoiceGroup;
	}

	public boolean isPartOfOptionalModelGroup() {
		return optionalModelGroup;
	}

	public String getStructureName() {
		if (name == null) {
			return null;
		}
		return name.getConstant();
	}

	protected void setStructureName(String structureName) throws ICMException {
		name = csh.createConstant(structureName, 255L);
	}

	public long getStructureSize() {
		return structureSize;
	}

	protected void setStructureSize(long structureSize) {
		this.structureSize = structureSize;
	}

	/**
	 * Keeps the XML template of one occurrence of the repeat.
	 */
	protected void setXmlTemplate(ICMXMLTemplateHolder template) throws ICMException {
		xmlTemplate = csh.createConstant(template.toString(), Long.MAX_VALUE);
		containsTypeInfo = template.containsTypeInfo();
	}

	public boolean isStructural() {
		return structural;
	}

	protected void setStructural(boolean structural) {
		this.structural = structural;
	}

	public boolean isMixedContent() {
		return mixedContent;
	}

	protected void setMixedContent(boolean mixedContent) {
		this.mixedContent = mixedContent;
	}

	/**
	 * @return true if an occurrence carries xsi:type information
	 */
	public boolean containsTypeInfo() {
		return containsTypeInfo;
	}
}
