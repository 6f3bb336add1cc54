/*
 * Represents one concrete type that may stand in for an abstract type, as a type 17 record. Built
 * from a schema, the type's QName is split into two constants, the local part and the namespace
 * URI, in the constants section. Built from bytes, the lengths and offsets are read, each present
 * constant is fetched, and the QName is put back together. Only the byte-parsing constructor calls
 * buildByteArray. That method writes the fields in layout order after the extended prefix.
 */
package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMAbstractTypeOptionEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.xml.namespace.QName;

/**
 * Type 17 ICM Record: one of the types that can take the place of an
 * abstract type. After the extended prefix come:
 * <pre>
 * 24  numeric value (2)             26  type name length (2)
 * 28  type namespace length (2)     30  padding (2)
 * 32  type name offset (4)          36  type namespace offset (4)
 * </pre>
 */
class ICMAbstractTypeOptionEntryImpl extends ICMEntryImpl implements ICMAbstractTypeOptionEntry {

	/**
	 * 24 bytes of extended prefix plus 16 bytes of fields (2+2+2+2+4+4) give the 40-byte record.
	 */
	private static final int ICM_LENGTH_OF_ABSTRACT_TYPE_OPTION_RECORD = 40;

	private static final byte[] binaryType = { 17 };

	/**
	 * Caps both name constants at 32767, the largest value a signed two-byte length field at
	 * offset 26 or 28 can hold.
	 */
	private static final long ICM_TYPE_NAME_MAX_VALUE = 32767L;

	private static final int OFFSET_OF_NEXT_ICMENTRY_OFFSET = 4;
	private static final int OFFSET_OF_NUMERIC_VALUE = 24;
	private static final int LENGTH_OF_NUMERIC_VALUE = 2;
	private static final int OFFSET_OF_TYPE_NAME_LENGTH = 26;
	private static final int LENGTH_OF_TYPE_NAME_LENGTH = 2;
	private static final int OFFSET_OF_TYPE_NMSP_LENGTH = 28;
	private static final int LENGTH_OF_TYPE_NMSP_LENGTH = 2;
	/**
	 * The two pad bytes at 30 bring the first offset field to 32, so both 4-byte offsets start on
	 * a 4-byte boundary.
	 */
	private static final int LENGTH_OF_PADDING = 2;
	private static final int OFFSET_OF_TYPE_NAME_OFFSET = 32;
	private static final int OFFSET_OF_TYPE_NMSP_OFFSET = 36;

	/** Value of the discriminator selecting this type */
	private int numericValue = 0;

	private QName typeQName = null;

	private ICMConstantsSectionEntry typeName = null;
	private ICMConstantsSectionEntry typeNmsp = null;

	/**
	 * Constructor when created from a schema.
	 * 
	 * @param typeQName the type which can be used in place of the abstract type
	 * @param numericValue the value of the discriminator for this type
	 */
	protected ICMAbstractTypeOptionEntryImpl(ICMConstantsSectionHolder cse, int mappingLevel, String simplifiedXPath,
			QName typeQName, int numericValue, ICM icm) throws ICMException {
		super(ICM.ICMRecord.ABSTRACT_TYPE_OPTION_TYPE, cse, mappingLevel, simplifiedXPath, false, false, icm);
		this.typeQName = typeQName;
		this.numericValue = numericValue;
		// Both parts become constants, so the namespace gets one even when the type has none, and
		// each is bounded by the same cap.
		typeName = cse.createConstant(typeQName.getLocalPart(), ICM_TYPE_NAME_MAX_VALUE);
		typeNmsp = cse.createConstant(typeQName.getNamespaceURI(), ICM_TYPE_NAME_MAX_VALUE);
	}

	/**
	 * Constructor when created from a parsed byte array.
	 */
	protected ICMAbstractTypeOptionEntryImpl(ICMImplFromWSBind icm, byte[] ICMContents, int offset, int length,
			ICMConstantsSectionHolder constants, Charset CodePage) throws ICMException, IOException {
		super(ICM.ICMRecord.ABSTRACT_TYPE_OPTION_TYPE, null, 0, "", false, false, icm);
		// The record type byte is checked before any field is read, so handing this constructor
		// the offset of another record type fails at once.
		setType(ICM.ICMRecord.get(ICMContents[offset]));
		if (getTypeEnum() != ICM.ICMRecord.ABSTRACT_TYPE_OPTION_TYPE) {
			throw new ICMException("INTERNAL ERROR: Wrong ICM Entry Type : " + getTypeEnum());
		}

		int nextICMEntryOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_NEXT_ICMENTRY_OFFSET);
		// A zero next offset marks the end of the chain, and the logical next entry is then left
		// unset.
		if (nextICMEntryOffset > 0) {
			setLogicalNextOffset(nextICMEntryOffset);
		}

		// The discriminator is held in only two bytes, so values above 65535 cannot round-trip.
		numericValue = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_NUMERIC_VALUE, LENGTH_OF_NUMERIC_VALUE);

		String localPart = "";
		int typeNameLength = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_TYPE_NAME_LENGTH, LENGTH_OF_TYPE_NAME_LENGTH);
		// A zero length means no name was stored; typeName stays null and the local part falls
		// back to the empty string.
		if (typeNameLength > 0) {
			typeName = ICMRepeatEntryImpl.readConstant(ICMContents,
					ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_TYPE_NAME_OFFSET), typeNameLength,
					constants, CodePage, ICM_TYPE_NAME_MAX_VALUE);
			localPart = typeName.getConstant();
		}
		String namespace = "";
		int typeNmspLength = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_TYPE_NMSP_LENGTH, LENGTH_OF_TYPE_NMSP_LENGTH);
		if (typeNmspLength > 0) {
			typeNmsp = ICMRepeatEntryImpl.readConstant(ICMContents,
					ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_TYPE_NMSP_OFFSET), typeNmspLength,
					constants, CodePage, ICM_TYPE_NAME_MAX_VALUE);
			namespace = typeNmsp.getConstant();
		}
		// An absent namespace gives the empty namespace URI, so a parsed option compares equal to
		// one built with no namespace.
		typeQName = new QName(namespace, localPart);

		// Rebuilding right away makes the binary data describe the values just read, including the
		// constants' offsets as the constants holder now reports them.
		buildByteArray();
	}

	@Override
	protected void buildByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The prefix fills bytes 0 to 23. Each later write appends in record order, so reordering
		// these calls would shift every field after the change.
		buildExtendedByteArrayHeader(baos, binaryType, ICM_LENGTH_OF_ABSTRACT_TYPE_OPTION_RECORD, null);
		baos.write(ByteArray.numToByteArray(numericValue, LENGTH_OF_NUMERIC_VALUE));
		baos.write(ByteArray.numToByteArray(ICMRepeatEntryImpl.constantLength(typeName), LENGTH_OF_TYPE_NAME_LENGTH));
		baos.write(ByteArray.numToByteArray(ICMRepeatEntryImpl.constantLength(typeNmsp), LENGTH_OF_TYPE_NMSP_LENGTH));
		baos.write(ByteArray.numToByteArray(0L, LENGTH_OF_PADDING));
		// Type name offset at 32 and namespace offset at 36, each written as 4 bytes.
		baos.write(ByteArray.numToByteArray(ICMRepeatEntryImpl.constantOffset(typeName), 4));
		baos.write(ByteArray.numToByteArray(ICMRepeatEntryImpl.constantOffset(typeNmsp), 4));
		setBinaryData(baos.toByteArray());
	}

	/**
	 * Name and namespace lines appear only for constants that exist, which matters for parsed
	 * records whose length fields were zero.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		extendedEntryPrefixToString(sb, binaryType[0], ICM_LENGTH_OF_ABSTRACT_TYPE_OPTION_RECORD, null);
		sb.append("    NUMERIC VALUE = " + numericValue + LINE_SEPARATOR);
		if (typeName != null) {
			sb.append("    TYPE NAME " + typeName.toString("") + LINE_SEPARATOR);
		}
		if (typeNmsp != null) {
			sb.append("    TYPE NAMESPACE " + typeNmsp.toString("") + LINE_SEPARATOR);
		}
		return sb.toString();
	}

	public int getNumericValue() {
		return numericValue;
	}

	public QName getTypeQName() {
		return typeQName;
	}
}
