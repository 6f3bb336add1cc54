package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMAbstractTypeEndEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Type 16 ICM Record: ends the options of an abstract type. It is the
 * extended prefix only, whose expansion space holds the name of the element
 * of the abstract type: its length (2 bytes) at offset 16 and its offset
 * (4 bytes) at offset 20.
 */
class ICMAbstractTypeEndEntryImpl extends ICMEntryImpl implements ICMAbstractTypeEndEntry {

	private static final int ICM_LENGTH_OF_ABSTRACT_TYPE_END_RECORD = 24;

	private static final byte[] binaryType = { 16 };

	private static final long ICM_ELEMENT_NAME_MAX_VALUE = 32767L;

	private static final int OFFSET_OF_NEXT_ICMENTRY_OFFSET = 4;
	private static final int OFFSET_OF_ELEMENT_NAME_LENGTH = 16;
	private static final int LENGTH_OF_ELEMENT_NAME_LENGTH = 2;
	private static final int OFFSET_OF_ELEMENT_NAME_OFFSET = 20;
	private static final int LENGTH_OF_ELEMENT_NAME_OFFSET = 4;

	private ICMConstantsSectionEntry elName = null;

	/**
	 * Constructor when created from a schema: ends the given abstract type.
	 */
	protected ICMAbstractTypeEndEntryImpl(ICMConstantsSectionHolder cse, int mappingLevel,
			ICMAbstractTypeStartEntryImpl start, ICM icm) throws ICMException {
		super(ICM.ICMRecord.ABSTRACT_TYPE_END_TYPE, cse, mappingLevel, null, false, false, icm);
		elName = cse.createConstant(start.getElementName(), ICM_ELEMENT_NAME_MAX_VALUE);
		start.setEndEntry(this);
	}

	/**
	 * Constructor when created from a parsed byte array.
	 */
	protected ICMAbstractTypeEndEntryImpl(ICMImplFromWSBind icm, byte[] ICMContents, int offset, int length,
			ICMConstantsSectionHolder constants, Charset CodePage) throws ICMException, IOException {
		super(ICM.ICMRecord.ABSTRACT_TYPE_END_TYPE, null, 0, "", false, false, icm);
		setType(ICM.ICMRecord.get(ICMContents[offset]));
		if (getTypeEnum() != ICM.ICMRecord.ABSTRACT_TYPE_END_TYPE) {
			throw new ICMException("INTERNAL ERROR: Wrong ICM Entry Type : " + getTypeEnum());
		}
		int nextICMEntryOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_NEXT_ICMENTRY_OFFSET);
		if (nextICMEntryOffset > 0) {
			setLogicalNextOffset(nextICMEntryOffset);
		}
		int elementNameLength = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_ELEMENT_NAME_LENGTH,
				LENGTH_OF_ELEMENT_NAME_LENGTH);
		int elementNameOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_ELEMENT_NAME_OFFSET);
		elName = ICMRepeatEntryImpl.readConstant(ICMContents, elementNameOffset, elementNameLength, constants,
				CodePage, ICM_ELEMENT_NAME_MAX_VALUE);
		buildByteArray();
	}

	@Override
	protected void buildByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		buildExtendedByteArrayHeader(baos, binaryType, ICM_LENGTH_OF_ABSTRACT_TYPE_END_RECORD, null);
		byte[] data = baos.toByteArray();
		// the element name goes in the expansion space of the prefix
		System.arraycopy(ByteArray.numToByteArray(elName.getLength(), LENGTH_OF_ELEMENT_NAME_LENGTH), 0, data,
				OFFSET_OF_ELEMENT_NAME_LENGTH, LENGTH_OF_ELEMENT_NAME_LENGTH);
		System.arraycopy(ByteArray.numToByteArray(elName.getOffset(), LENGTH_OF_ELEMENT_NAME_OFFSET), 0, data,
				OFFSET_OF_ELEMENT_NAME_OFFSET, LENGTH_OF_ELEMENT_NAME_OFFSET);
		setBinaryData(data);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		extendedEntryPrefixToString(sb, binaryType[0], ICM_LENGTH_OF_ABSTRACT_TYPE_END_RECORD, null);
		sb.append("    ELEMENT LOCAL NAME " + elName.toString("") + LINE_SEPARATOR);
		return sb.toString();
	}

	public String getElementName() {
		return elName.getConstant();
	}
}
