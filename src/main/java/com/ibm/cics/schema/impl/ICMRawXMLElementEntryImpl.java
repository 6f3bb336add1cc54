/*
 * Builds and reads the 48-byte type 10 ICM record for an element whose content is kept as raw XML.
 * The schema constructors turn the names into constants of the constants section holder and keep
 * the remaining values in fields. The byte-array constructor reads the same fields back from an
 * ICM, and buildByteArray then lays them out in binary after the extended prefix. The fields that
 * buildByteArray writes must follow the order and widths of the OFFSET_ constants, because the
 * reading constructor locates them by those offsets.
 */
package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMRawXMLElementEntry;
import com.ibm.cics.schema.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Type 10 ICM Record: an element whose content is passed on as raw XML, in
 * a container whose name is held in the structure (followed by the name of
 * a container for the in-scope namespaces). After the extended prefix come:
 * <pre>
 * 24  any type (1)                   25  encoding (1)
 * 26  local name length (2)          28  namespace length (2)
 * 30  location name length (1)       31  padding (1)
 * 32  offset within structure (4)    36  local name offset (4)
 * 40  namespace offset (4)           44  location name offset (4)
 * </pre>
 */
class ICMRawXMLElementEntryImpl extends ICMEntryImpl implements ICMRawXMLElementEntry {

	/**
	 * The 24-byte extended prefix plus 24 bytes of fields (1+1+2+2+1+1+4+4+4+4) gives 48.
	 */
	private static final int ICM_LENGTH_OF_RAW_XML_RECORD = 48;

	private static final byte[] binaryType = { 10 };

	/**
	 * The largest value of a signed two-byte length, which is the width of the local name and
	 * namespace length fields.
	 */
	protected static final long ICM_ELEMENT_NAME_MAX_VALUE = 32767L;

	/**
	 * In the byte-array constructor, only a positive value read here becomes the logical next
	 * offset.
	 */
	protected static final int OFFSET_OF_NEXT_ICMENTRY_OFFSET = 4;
	private static final int OFFSET_OF_ANY_TYPE = 24;
	private static final int OFFSET_OF_ENCODING = 25;
	private static final int OFFSET_OF_LOCAL_NAME_LENGTH = 26;
	private static final int LENGTH_OF_LOCAL_NAME_LENGTH = 2;
	private static final int OFFSET_OF_NAMESPACE_LENGTH = 28;
	private static final int LENGTH_OF_NAMESPACE_LENGTH = 2;
	private static final int OFFSET_OF_LOC_NAME_LENGTH = 30;
	private static final int OFFSET_OF_CONTAINER_OFFSET = 32;
	private static final int OFFSET_OF_LOCAL_NAME_OFFSET = 36;
	private static final int OFFSET_OF_NAMESPACE_OFFSET = 40;
	private static final int OFFSET_OF_LOC_NAME_OFFSET = 44;

	/**
	 * buildByteArray and getLocalName dereference this without a null check, so every constructor
	 * path must set it before either is called.
	 */
	protected ICMConstantsSectionEntry localName = null;
	/**
	 * Null when the element has no namespace; it is then written with a length and offset of 0.
	 */
	protected ICMConstantsSectionEntry nameSpace = null;
	/**
	 * Stored as its ordinal in one byte and read back through values(), so the order of the enum
	 * constants is part of the binary format.
	 */
	protected ICMRawXMLElementEntry.AnyType anyType = null;
	protected ICM.EncodingType encodingType = ICM.EncodingType.SBCS;

	/**
	 * Constructor when created from a schema.
	 * 
	 * @param xmlName the XML template location name, null if the element is not in the template
	 * @param offsetInStructure offset of the container name fields within the structure
	 */
	protected ICMRawXMLElementEntryImpl(String localName, String nameSpace, String xmlName, String simplifiedXPath,
			long offsetInStructure, ICMRawXMLElementEntry.AnyType anyType, ICM.EncodingType encodingType,
			ICMConstantsSectionHolder cse, int mappingLevel, ICM icm) throws ICMException {
		this(ICM.ICMRecord.RAW_XML_RECORD_TYPE, localName, nameSpace, xmlName, simplifiedXPath, offsetInStructure,
				anyType, encodingType, cse, mappingLevel, icm);
	}

	/**
	 * Constructor for this record type and the raw JSON record type.
	 */
	protected ICMRawXMLElementEntryImpl(ICM.ICMRecord type, String localName, String nameSpace, String xmlName,
			String simplifiedXPath, long offsetInStructure, ICMRawXMLElementEntry.AnyType anyType,
			ICM.EncodingType encodingType, ICMConstantsSectionHolder cse, int mappingLevel, ICM icm)
			throws ICMException {
		super(type, cse, mappingLevel, simplifiedXPath, false, false, icm);
		this.localName = cse.createConstant(localName, ICM_ELEMENT_NAME_MAX_VALUE);
		if (nameSpace != null) {
			this.nameSpace = cse.createConstant(nameSpace, ICM_ELEMENT_NAME_MAX_VALUE);
		}
		// When this is skipped, the location name length and offset are both written as 0.
		if (xmlName != null) {
			setXMLTemplateVariableName(xmlName);
		}
		this.anyType = anyType;
		this.encodingType = encodingType;
		setOffsetIntoStructure(offsetInStructure);
	}

	/**
	 * Constructor for a raw JSON record read from a byte array, which reads its own fields.
	 */
	protected ICMRawXMLElementEntryImpl(ICM.ICMRecord type, ICMImplFromWSBind icm) throws ICMException {
		// No constants holder is passed, so a subclass using this constructor must set localName
		// and the other fields itself.
		super(type, null, 0, "", false, false, icm);
	}

	/**
	 * Constructor when created from a parsed byte array.
	 */
	protected ICMRawXMLElementEntryImpl(ICMImplFromWSBind icm, byte[] ICMContents, int offset, int length,
			ICMConstantsSectionHolder constants, Charset CodePage) throws ICMException, IOException {
		super(ICM.ICMRecord.RAW_XML_RECORD_TYPE, null, 0, "", false, false, icm);
		// The type byte from the ICM replaces the provisional type given to super, and the check
		// below rejects any other record type.
		setType(ICM.ICMRecord.get(ICMContents[offset]));
		if (getTypeEnum() != ICM.ICMRecord.RAW_XML_RECORD_TYPE) {
			throw new ICMException("INTERNAL ERROR: Wrong ICM Entry Type : " + getTypeEnum());
		}
		int nextICMEntryOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_NEXT_ICMENTRY_OFFSET);
		if (nextICMEntryOffset > 0) {
			setLogicalNextOffset(nextICMEntryOffset);
		}

		// Both bytes are enum ordinals, following the layout written by buildByteArray.
		anyType = ICMRawXMLElementEntry.AnyType.values()[ICMContents[offset + OFFSET_OF_ANY_TYPE]];
		encodingType = ICM.EncodingType.values()[ICMContents[offset + OFFSET_OF_ENCODING]];

		int localNameLength = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_LOCAL_NAME_LENGTH, LENGTH_OF_LOCAL_NAME_LENGTH);
		// readConstant records the offset it read from, so the rebuilt record points at the same
		// constant.
		localName = ICMRepeatEntryImpl.readConstant(ICMContents,
				ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_LOCAL_NAME_OFFSET), localNameLength,
				constants, CodePage, ICM_ELEMENT_NAME_MAX_VALUE);
		int nameSpaceLength = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_NAMESPACE_LENGTH, LENGTH_OF_NAMESPACE_LENGTH);
		// A zero length leaves nameSpace null, which keeps a round trip writing 0 rather than an
		// empty constant.
		if (nameSpaceLength > 0) {
			nameSpace = ICMRepeatEntryImpl.readConstant(ICMContents,
					ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_NAMESPACE_OFFSET), nameSpaceLength,
					constants, CodePage, ICM_ELEMENT_NAME_MAX_VALUE);
		}
		// The mask reads the one-byte length as unsigned, so a value such as 200 stays 200 instead
		// of becoming -56.
		int locNameLength = ICMContents[offset + OFFSET_OF_LOC_NAME_LENGTH] & 0xFF;
		if (locNameLength > 0) {
			xmlName = ICMRepeatEntryImpl.readConstant(ICMContents,
					ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_LOC_NAME_OFFSET), locNameLength,
					constants, CodePage, 255L);
		}
		setOffsetIntoStructure(ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_CONTAINER_OFFSET));

		// Regenerates the binary data from the parsed fields, so a record that has been read holds
		// the same bytes that buildByteArray produces.
		buildByteArray();
	}

	@Override
	protected void buildByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Writes the type byte 10 and the length 48; the bytes that follow begin at offset 24.
		buildExtendedByteArrayHeader(baos, binaryType, ICM_LENGTH_OF_RAW_XML_RECORD, null);
		baos.write(ByteArray.numToByteArray(anyType.ordinal(), 1));
		baos.write(ByteArray.numToByteArray(encodingType.ordinal(), 1));
		// For example, a local name "item" is written as the two bytes 0x00 0x04, and a missing
		// namespace as 0x00 0x00.
		baos.write(ByteArray.numToByteArray(localName.getLength(), LENGTH_OF_LOCAL_NAME_LENGTH));
		baos.write(ByteArray.numToByteArray(ICMRepeatEntryImpl.constantLength(nameSpace), LENGTH_OF_NAMESPACE_LENGTH));
		baos.write(ByteArray.numToByteArray(ICMRepeatEntryImpl.constantLength(getXMLTemplateVariableNameEntry()), 1));
		// The padding byte at offset 31 aligns the four 4-byte fields that follow to offset 32.
		baos.write(0);
		baos.write(ByteArray.numToByteArray(getOffsetIntoStructure(), 4));
		baos.write(ByteArray.numToByteArray(localName.getOffset(), 4));
		baos.write(ByteArray.numToByteArray(ICMRepeatEntryImpl.constantOffset(nameSpace), 4));
		baos.write(ByteArray.numToByteArray(ICMRepeatEntryImpl.constantOffset(getXMLTemplateVariableNameEntry()), 4));
		setBinaryData(baos.toByteArray());
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		extendedEntryPrefixToString(sb, binaryType[0], ICM_LENGTH_OF_RAW_XML_RECORD, null);
		sb.append("    ANY TYPE = " + anyType + LINE_SEPARATOR);
		// Shows only whether the encoding is UTF16BE, not the name of the encoding.
		sb.append("    UTF16-BE = " + (encodingType == ICM.EncodingType.UTF16BE) + LINE_SEPARATOR);
		sb.append("    ELEMENT LOCAL NAME " + localName.toString("") + LINE_SEPARATOR);
		if (nameSpace != null) {
			sb.append("    ELEMENT NAMESPACE " + nameSpace.toString("") + LINE_SEPARATOR);
		}
		if (getXMLTemplateVariableNameEntry() != null) {
			sb.append("    XML TEMPLATE LOCATION NAME " + getXMLTemplateVariableNameEntry().toString("") + LINE_SEPARATOR);
		}
		sb.append("    OFFSET WITHIN STRUCTURE = " + ByteArray.formatNumForDisplay(getOffsetIntoStructure()) + LINE_SEPARATOR);
		return sb.toString();
	}

	public ICMRawXMLElementEntry.AnyType getAnyType() {
		return anyType;
	}

	public String getLocalName() {
		return localName.getConstant();
	}
}
