package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMChoiceGroupEndEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Type 14 ICM Record: ends one option of a choice group. It is the extended
 * prefix only, whose end entry field holds the offset of the record that
 * starts the choice group.
 */
class ICMChoiceGroupEndEntryImpl extends ICMEntryImpl implements ICMChoiceGroupEndEntry {

	private static final int ICM_LENGTH_OF_CHOICE_GROUP_END_RECORD = 24;

	private static final byte[] binaryType = { 14 };

	private static final int OFFSET_OF_NEXT_ICMENTRY_OFFSET = 4;
	private static final int OFFSET_OF_START_CHOICE_GROUP = 12;
	private static final int LENGTH_OF_START_CHOICE_GROUP = 4;

	/** The record which starts the choice group */
	private ICMStartChoiceGroupEntryImpl startChoiceGroup = null;

	/** Offset read from an ICM, written back while the start of the group is not linked */
	private int startChoiceGroupOffset = -1;

	/**
	 * Constructor when created from a schema: ends the given option.
	 */
	protected ICMChoiceGroupEndEntryImpl(ICMConstantsSectionHolder cse, int mappingLevel,
			ICMChoiceGroupEntryImpl choiceGroupEntry, ICM icm) throws ICMException {
		super(ICM.ICMRecord.CHOICE_GROUP_ENTRY_END_TYPE, cse, mappingLevel, null, false, false, icm);
		this.startChoiceGroup = (ICMStartChoiceGroupEntryImpl) choiceGroupEntry.getStartChoiceGroupEntry();
		choiceGroupEntry.setEndEntry(this);
	}

	/**
	 * Constructor when created from a parsed byte array.
	 */
	protected ICMChoiceGroupEndEntryImpl(ICMImplFromWSBind icm, byte[] ICMContents, int offset, int length,
			ICMConstantsSectionHolder constants, Charset CodePage) throws ICMException, IOException {
		super(ICM.ICMRecord.CHOICE_GROUP_ENTRY_END_TYPE, null, 0, "", false, false, icm);
		setType(ICM.ICMRecord.get(ICMContents[offset]));
		if (getTypeEnum() != ICM.ICMRecord.CHOICE_GROUP_ENTRY_END_TYPE) {
			throw new ICMException("INTERNAL ERROR: Wrong ICM Entry Type : " + getTypeEnum());
		}
		int nextICMEntryOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_NEXT_ICMENTRY_OFFSET);
		if (nextICMEntryOffset > 0) {
			setLogicalNextOffset(nextICMEntryOffset);
		}
		startChoiceGroupOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_START_CHOICE_GROUP);
		buildByteArray();
	}

	@Override
	protected void buildByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		buildExtendedByteArrayHeader(baos, binaryType, ICM_LENGTH_OF_CHOICE_GROUP_END_RECORD, null);
		byte[] data = baos.toByteArray();

		long startOffset = startChoiceGroupOffset;
		if (startChoiceGroup != null) {
			startOffset = startChoiceGroup.getOffsetIntoICM();
		}
		System.arraycopy(ByteArray.numToByteArray(startOffset, LENGTH_OF_START_CHOICE_GROUP), 0, data,
				OFFSET_OF_START_CHOICE_GROUP, LENGTH_OF_START_CHOICE_GROUP);
		setBinaryData(data);
	}

	/**
	 * Rebuilds the binary data once the start of the choice group is linked.
	 */
	protected void toByteArray() throws IOException {
		buildByteArray();
	}

	protected void setStartChoiceGroupEntry(ICMStartChoiceGroupEntryImpl startChoiceGroup) {
		this.startChoiceGroup = startChoiceGroup;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		extendedEntryPrefixToString(sb, binaryType[0], ICM_LENGTH_OF_CHOICE_GROUP_END_RECORD, null);
		long startOffset = startChoiceGroupOffset;
		if (startChoiceGroup != null) {
			startOffset = startChoiceGroup.getOffsetIntoICM();
		}
		sb.append("    OFFSET OF START CHOICE GROUP = " + ByteArray.formatNumForDisplay(startOffset) + LINE_SEPARATOR);
		return sb.toString();
	}
}
