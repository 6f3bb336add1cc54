/*
 * Builds and parses the type 18 record for a JSON property that is passed on as raw JSON in a
 * character field of the structure. The schema constructor hands the names, offsets and encoding
 * to the raw XML element superclass and keeps only the target field length. The byte array
 * constructor reads each field of the record at the given offset, resolving names through the
 * constants holder, and then rebuilds the binary form. buildByteArray writes the extended prefix
 * and then the fields in record order, using whatever constant offsets are set when it runs.
 */
package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMRawJSONElementEntry;
import com.ibm.cics.schema.ICMRawXMLElementEntry;
import com.ibm.cics.schema.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Type 18 ICM Record: a JSON property passed on as raw JSON in a character
 * field of the structure. After the extended prefix come:
 * <pre>
 * 24  encoding (1)                   25  location name length (1)
 * 26  local name length (2)          28  padding (4)
 * 32  offset within structure (4)    36  local name offset (4)
 * 40  length of target field (4)     44  location name offset (4)
 * </pre>
 */
class ICMRawJSONElementEntryImpl extends ICMRawXMLElementEntryImpl implements ICMRawJSONElementEntry {

	/**
	 * The 24 bytes of the extended prefix plus 24 bytes of fields (1+1+2+4+4+4+4+4) give 48.
	 */
	private static final int ICM_LENGTH_OF_RAW_JSON_RECORD = 48;

	private static final byte[] binaryType = { 18 };

	private static final int OFFSET_OF_ENCODING = 24;
	private static final int OFFSET_OF_LOC_NAME_LENGTH = 25;
	private static final int OFFSET_OF_LOCAL_NAME_LENGTH = 26;
	private static final int LENGTH_OF_LOCAL_NAME_LENGTH = 2;
	/**
	 * Fills bytes 28 to 31, so the four-byte fields start at 32.
	 */
	private static final int LENGTH_OF_PADDING = 4;
	private static final int OFFSET_OF_CONTAINER_OFFSET = 32;
	private static final int OFFSET_OF_LOCAL_NAME_OFFSET = 36;
	private static final int OFFSET_OF_TARGET_FIELD_LENGTH = 40;
	private static final int OFFSET_OF_LOC_NAME_OFFSET = 44;

	/** Length in characters of the field holding the property */
	private int lengthOfTargetField = 0;

	/**
	 * Constructor when created from a schema.
	 * 
	 * @param xmlName the XML template location name, null if the property is not in the template
	 * @param offsetInStructure offset of the property field within the structure
	 * @param lengthOfTargetField length in characters of the property field
	 */
	protected ICMRawJSONElementEntryImpl(String localName, String nameSpace, String xmlName, String simplifiedXPath,
			long offsetInStructure, ICM.EncodingType encodingType, int lengthOfTargetField,
			ICMConstantsSectionHolder cse, int mappingLevel, ICM icm) throws ICMException {
		// The any type is fixed as JSON_PROPERTY here, as in the parsing constructor.
		super(ICM.ICMRecord.RAW_JSON_RECORD_TYPE, localName, nameSpace, xmlName, simplifiedXPath, offsetInStructure,
				ICMRawXMLElementEntry.AnyType.JSON_PROPERTY, encodingType, cse, mappingLevel, icm);
		this.lengthOfTargetField = lengthOfTargetField;
	}

	/**
	 * Constructor when created from a parsed byte array.
	 */
	protected ICMRawJSONElementEntryImpl(ICMImplFromWSBind icm, byte[] ICMContents, int offset, int length,
			ICMConstantsSectionHolder constants, Charset CodePage) throws ICMException, IOException {
		super(ICM.ICMRecord.RAW_JSON_RECORD_TYPE, icm);
		// The record type comes from the first byte of the record, and any other type is rejected
		// before more of the record is read.
		setType(ICM.ICMRecord.get(ICMContents[offset]));
		if (getTypeEnum() != ICM.ICMRecord.RAW_JSON_RECORD_TYPE) {
			throw new ICMException("INTERNAL ERROR: Wrong ICM Entry Type : " + getTypeEnum());
		}
		int nextICMEntryOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_NEXT_ICMENTRY_OFFSET);
		// Only a positive offset is kept as the logical next entry, so 0 and -1 leave it unset.
		if (nextICMEntryOffset > 0) {
			setLogicalNextOffset(nextICMEntryOffset);
		}

		anyType = ICMRawXMLElementEntry.AnyType.JSON_PROPERTY;
		// The encoding byte is an ordinal of EncodingType; a value beyond the enum's range throws
		// ArrayIndexOutOfBoundsException.
		encodingType = ICM.EncodingType.values()[ICMContents[offset + OFFSET_OF_ENCODING]];

		int localNameLength = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_LOCAL_NAME_LENGTH, LENGTH_OF_LOCAL_NAME_LENGTH);
		localName = ICMRepeatEntryImpl.readConstant(ICMContents,
				ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_LOCAL_NAME_OFFSET), localNameLength,
				constants, CodePage, ICM_ELEMENT_NAME_MAX_VALUE);
		// Masking with 0xFF reads the one-byte length as unsigned: a byte of 0xC8 gives 200, not
		// -56, which matches the limit of 255 passed below. A length of 0 means the property has
		// no XML template location name.
		int locNameLength = ICMContents[offset + OFFSET_OF_LOC_NAME_LENGTH] & 0xFF;
		if (locNameLength > 0) {
			xmlName = ICMRepeatEntryImpl.readConstant(ICMContents,
					ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_LOC_NAME_OFFSET), locNameLength,
					constants, CodePage, 255L);
		}
		lengthOfTargetField = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_TARGET_FIELD_LENGTH);
		// The field offset is stored in the record as the container offset at byte 32.
		setOffsetIntoStructure(ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_CONTAINER_OFFSET));

		// Rebuilding straight after parsing makes the binary data match the values just read.
		buildByteArray();
	}

	@Override
	protected void buildByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		buildExtendedByteArrayHeader(baos, binaryType, ICM_LENGTH_OF_RAW_JSON_RECORD, null);
		baos.write(ByteArray.numToByteArray(encodingType.ordinal(), 1));
		// The location name length takes a single byte, which is why such names are limited to 255
		// bytes.
		baos.write(ByteArray.numToByteArray(ICMRepeatEntryImpl.constantLength(getXMLTemplateVariableNameEntry()), 1));
		baos.write(ByteArray.numToByteArray(localName.getLength(), LENGTH_OF_LOCAL_NAME_LENGTH));
		baos.write(ByteArray.numToByteArray(0L, LENGTH_OF_PADDING));
		baos.write(ByteArray.numToByteArray(getOffsetIntoStructure(), 4));
		baos.write(ByteArray.numToByteArray(localName.getOffset(), 4));
		baos.write(ByteArray.numToByteArray(lengthOfTargetField, 4));
		baos.write(ByteArray.numToByteArray(ICMRepeatEntryImpl.constantOffset(getXMLTemplateVariableNameEntry()), 4));
		setBinaryData(baos.toByteArray());
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		extendedEntryPrefixToString(sb, binaryType[0], ICM_LENGTH_OF_RAW_JSON_RECORD, null);
		// The trace shows the encoding only as whether it is UTF16BE.
		sb.append("    UTF16-BE = " + (encodingType == ICM.EncodingType.UTF16BE) + LINE_SEPARATOR);
		sb.append("    PROPERTY LOCAL NAME " + localName.toString("") + LINE_SEPARATOR);
		if (getXMLTemplateVariableNameEntry() != null) {
			sb.append("    XML TEMPLATE LOCATION NAME " + getXMLTemplateVariableNameEntry().toString("") + LINE_SEPARATOR);
		}
		sb.append("    OFFSET WITHIN STRUCTURE = " + ByteArray.formatNumForDisplay(getOffsetIntoStructure()) + LINE_SEPARATOR);
		sb.append("    LENGTH OF TARGET FIELD = " + lengthOfTargetField + LINE_SEPARATOR);
		return sb.toString();
	}

	public ICM.EncodingType getEncodingType() {
		return encodingType;
	}

	public int getLengthOfTargetField() {
		return lengthOfTargetField;
	}
}
