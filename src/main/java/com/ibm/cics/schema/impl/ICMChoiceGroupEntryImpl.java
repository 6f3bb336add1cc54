/*
 * Represents one option of a choice group as a type 13 record and links it to three others: the
 * record that starts the group, the next option, and the record that ends this option. Built from
 * a schema, the constructor chains the new option after the group's current choice and registers
 * it with the start record. Built from bytes, the constructor resolves the end record through the
 * ICM at once but keeps the other cross-references as raw offsets. buildByteArray prefers a linked
 * object's current ICM offset over a stored raw offset, and toByteArray reruns it after links are
 * set.
 */
package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMChoiceGroupEntry;
import com.ibm.cics.schema.ICMEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMStartChoiceGroupEntry;
import com.ibm.cics.schema.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Type 13 ICM Record: starts one option of a choice group. The extended
 * prefix points at the matching choice group entry end record; then come:
 * <pre>
 * 24  choice value (2)                  26  flags (1)
 * 27  location name length (1)          28  structure name length (1)
 * 29  model group name length (1)       30  padding (2)
 * 32  offset within structure (4)       36  structure size (4)
 * 40  offset of start choice group (4)  44  offset of next option (4)
 * 48  offset of first entry (4)         52  location name offset (4)
 * 56  structure name offset (4)         60  model group name offset (4)
 * 64  XML template length (4)           68  XML template offset (4)
 * 72  padding (16)
 * </pre>
 */
class ICMChoiceGroupEntryImpl extends ICMEntryImpl implements ICMChoiceGroupEntry {

	/**
	 * 24 bytes of prefix, 48 bytes of fields from offset 24 to 71, and 16 bytes of trailing
	 * padding give 88.
	 */
	private static final int ICM_LENGTH_OF_CHOICE_GROUP_ENTRY_RECORD = 88;

	private static final byte[] binaryType = { 13 };

	private static final int OFFSET_OF_NEXT_ICMENTRY_OFFSET = 4;
	/**
	 * Prefix field holding the ICM offset of this option's end record; buildByteArray fills it by
	 * passing endEntry to the header builder.
	 */
	private static final int OFFSET_OF_END_OFFSET = 12;
	private static final int OFFSET_OF_CHOICE_VALUE = 24;
	private static final int LENGTH_OF_CHOICE_VALUE = 2;
	private static final int OFFSET_OF_FLAGS = 26;
	/**
	 * The three name lengths are one byte each, which is why every name constant here is capped at
	 * 255.
	 */
	private static final int OFFSET_OF_LOC_NAME_LENGTH = 27;
	private static final int OFFSET_OF_STRUCT_NAME_LENGTH = 28;
	private static final int OFFSET_OF_MG_NAME_LENGTH = 29;
	private static final int LENGTH_OF_PADDING = 2;
	private static final int OFFSET_OF_CONTAINER_OFFSET = 32;
	private static final int OFFSET_OF_STRUCTURE_SIZE = 36;
	private static final int OFFSET_OF_START_CHOICE_GROUP = 40;
	private static final int OFFSET_OF_NEXT_CHOICE_GROUP_ENTRY = 44;
	private static final int OFFSET_OF_ENTRY_START = 48;
	private static final int OFFSET_OF_LOC_NAME_OFFSET = 52;
	private static final int OFFSET_OF_STRUCT_NAME_OFFSET = 56;
	private static final int OFFSET_OF_MG_NAME_OFFSET = 60;
	private static final int OFFSET_OF_XML_TEMPLATE_LENGTH = 64;
	private static final int OFFSET_OF_XML_TEMPLATE_OFFSET = 68;
	private static final int LENGTH_OF_TAIL_PADDING = 16;

	/**
	 * Only bit 1 of the flags byte at 26 is read; any other bits are dropped on read and written
	 * back as zero.
	 */
	private static final int FLAG_MG_WITHIN_CHOICE = 1;

	/**
	 * Kept because the setters create new constants after construction.
	 */
	private ICMConstantsSectionHolder csh = null;

	/** The record which starts the choice group */
	private ICMStartChoiceGroupEntryImpl startChoiceGroup = null;

	/** The next option of the same choice group */
	private ICMChoiceGroupEntryImpl nextChoiceGroupEntry = null;

	/** The record which ends this option */
	private ICMChoiceGroupEndEntryImpl endEntry = null;

	/** The first entry of the option */
	private ICMEntry entry = null;

	/** Value of the choice discriminator selecting this option */
	private int choiceValue = 0;

	/** true if the option is one member of a model group within the choice */
	private boolean mgWithinChoice = false;

	private long structureSize = 0;

	private ICMConstantsSectionEntry structureName = null;
	private ICMConstantsSectionEntry mgName = null;
	private ICMConstantsSectionEntry xmlTemplate = null;

	/** Name given to the option's structure in the language structure */
	private String choiceStructureName = null;

	/** Offsets read from an ICM, written back while the entries they refer to are not linked */
	private int startChoiceGroupOffset = -1;
	/**
	 * A value of -1 means nothing was read; schema-built entries always keep -1 here.
	 */
	private int nextChoiceGroupEntryOffset = -1;
	private int entryStartOffset = -1;

	/**
	 * Constructor when created from a schema. The entry becomes the current
	 * option of the choice group and follows its previous option.
	 */
	protected ICMChoiceGroupEntryImpl(String simplifiedXPath, ICMConstantsSectionHolder cse, int mappingLevel,
			long offsetInStructure, ICMStartChoiceGroupEntryImpl startChoiceGroup, int choiceValue, ICM icm)
			throws ICMException {
		super(ICM.ICMRecord.CHOICE_GROUP_ENTRY_START_TYPE, cse, mappingLevel, simplifiedXPath, false, false, icm);
		this.csh = cse;
		this.startChoiceGroup = startChoiceGroup;
		this.choiceValue = choiceValue;
		setOffsetIntoStructure(offsetInStructure);

		// The group's current choice is read before this entry is added, and the check against
		// this stops an option from linking to itself. Example: options A then B are created; B's
		// constructor finds A and sets A's next option to B.
		ICMChoiceGroupEntryImpl previous = (ICMChoiceGroupEntryImpl) startChoiceGroup.getCurrentChoice();
		if (previous != null && previous != this) {
			previous.nextChoiceGroupEntry = this;
		}
		startChoiceGroup.addChoiceEntry(this);
	}

	/**
	 * Constructor when created from a parsed byte array.
	 */
	protected ICMChoiceGroupEntryImpl(ICMImplFromWSBind icm, byte[] ICMContents, int offset, int length,
			ICMConstantsSectionHolder constants, Charset CodePage) throws ICMException, IOException {
		super(ICM.ICMRecord.CHOICE_GROUP_ENTRY_START_TYPE, null, 0, "", false, false, icm);

		setType(ICM.ICMRecord.get(ICMContents[offset]));
		if (getTypeEnum() != ICM.ICMRecord.CHOICE_GROUP_ENTRY_START_TYPE) {
			throw new ICMException("INTERNAL ERROR: Wrong ICM Entry Type : " + getTypeEnum());
		}

		int nextICMEntryOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_NEXT_ICMENTRY_OFFSET);
		if (nextICMEntryOffset > 0) {
			setLogicalNextOffset(nextICMEntryOffset);
		}

		int endOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_END_OFFSET);
		if (endOffset > 0) {
			// The end record is obtained through the ICM at its stated offset. If another record
			// type sits there, the cast throws ClassCastException.
			endEntry = (ICMChoiceGroupEndEntryImpl) icm.getICMEntry(ICMContents, endOffset, constants, CodePage);
		}

		choiceValue = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_CHOICE_VALUE, LENGTH_OF_CHOICE_VALUE);
		// Only the model-group-within-choice bit is tested.
		mgWithinChoice = (ICMContents[offset + OFFSET_OF_FLAGS] & FLAG_MG_WITHIN_CHOICE) != 0;

		// Masking with 0xFF reads the length as unsigned, so byte 0xC8 gives 200 rather than -56.
		int locNameLength = ICMContents[offset + OFFSET_OF_LOC_NAME_LENGTH] & 0xFF;
		if (locNameLength > 0) {
			xmlName = ICMRepeatEntryImpl.readConstant(ICMContents,
					ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_LOC_NAME_OFFSET), locNameLength,
					constants, CodePage, 255L);
		}
		int structNameLength = ICMContents[offset + OFFSET_OF_STRUCT_NAME_LENGTH] & 0xFF;
		if (structNameLength > 0) {
			structureName = ICMRepeatEntryImpl.readConstant(ICMContents,
					ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_STRUCT_NAME_OFFSET), structNameLength,
					constants, CodePage, 255L);
		}
		int mgNameLength = ICMContents[offset + OFFSET_OF_MG_NAME_LENGTH] & 0xFF;
		if (mgNameLength > 0) {
			mgName = ICMRepeatEntryImpl.readConstant(ICMContents,
					ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_MG_NAME_OFFSET), mgNameLength,
					constants, CodePage, 255L);
		}
		// The template length is four bytes, unlike the one-byte name lengths, so no 255 cap
		// applies and Long.MAX_VALUE is passed.
		int xmlTemplateLength = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_XML_TEMPLATE_LENGTH);
		if (xmlTemplateLength > 0) {
			xmlTemplate = ICMRepeatEntryImpl.readConstant(ICMContents,
					ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_XML_TEMPLATE_OFFSET), xmlTemplateLength,
					constants, CodePage, Long.MAX_VALUE);
		}

		// Offset of the option within its structure, from byte 32.
		setOffsetIntoStructure(ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_CONTAINER_OFFSET));
		structureSize = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_STRUCTURE_SIZE);
		// These three offsets are kept raw, not resolved, and are written back unchanged while no
		// object is linked in their place.
		startChoiceGroupOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_START_CHOICE_GROUP);
		nextChoiceGroupEntryOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_NEXT_CHOICE_GROUP_ENTRY);
		entryStartOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_ENTRY_START);

		// Regenerates the binary data from the fields just read.
		buildByteArray();
	}

	@Override
	protected void buildByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Passing endEntry puts its ICM offset into the prefix's end field at 12.
		buildExtendedByteArrayHeader(baos, binaryType, ICM_LENGTH_OF_CHOICE_GROUP_ENTRY_RECORD, endEntry);

		baos.write(ByteArray.numToByteArray(choiceValue, LENGTH_OF_CHOICE_VALUE));
		// The flags byte holds only the model-group-within-choice bit.
		baos.write(ByteArray.numToByteArray(mgWithinChoice ? FLAG_MG_WITHIN_CHOICE : 0, 1));
		// The location-name length comes from the inherited template variable name entry and is
		// squeezed into one byte.
		baos.write(ByteArray.numToByteArray(ICMRepeatEntryImpl.constantLength(getXMLTemplateVariableNameEntry()), 1));
		baos.write(ByteArray.numToByteArray(ICMRepeatEntryImpl.constantLength(structureName), 1));
		baos.write(ByteArray.numToByteArray(ICMRepeatEntryImpl.constantLength(mgName), 1));
		baos.write(ByteArray.numToByteArray(0L, LENGTH_OF_PADDING));
		baos.write(ByteArray.numToByteArray(getOffsetIntoStructure(), 4));
		baos.write(ByteArray.numToByteArray(structureSize, 4));
		// A linked start record's current offset wins over the raw offset, so a record relocated
		// after parsing is still referenced correctly.
		if (startChoiceGroup != null) {
			baos.write(ByteArray.numToByteArray(startChoiceGroup.getOffsetIntoICM(), 4));
		} else {
			baos.write(ByteArray.numToByteArray(startChoiceGroupOffset, 4));
		}
		if (nextChoiceGroupEntry != null) {
			baos.write(ByteArray.numToByteArray(nextChoiceGroupEntry.getOffsetIntoICM(), 4));
		} else {
			baos.write(ByteArray.numToByteArray(nextChoiceGroupEntryOffset, 4));
		}
		// Resolved as getEntryStartOffset describes: a linked entry, then the logical next entry,
		// then the raw offset.
		baos.write(ByteArray.numToByteArray(getEntryStartOffset(), 4));
		baos.write(ByteArray.numToByteArray(ICMRepeatEntryImpl.constantOffset(getXMLTemplateVariableNameEntry()), 4));
		baos.write(ByteArray.numToByteArray(ICMRepeatEntryImpl.constantOffset(structureName), 4));
		baos.write(ByteArray.numToByteArray(ICMRepeatEntryImpl.constantOffset(mgName), 4));
		baos.write(ByteArray.numToByteArray(ICMRepeatEntryImpl.constantLength(xmlTemplate), 4));
		baos.write(ByteArray.numToByteArray(ICMRepeatEntryImpl.constantOffset(xmlTemplate), 4));
		// The 16 zero bytes bring the record to its 88-byte length.
		baos.write(ByteArray.numToByteArray(0L, LENGTH_OF_TAIL_PADDING));

		setBinaryData(baos.toByteArray());
	}

	/**
	 * Rebuilds the binary data once the entries it refers to are linked.
	 */
	protected void toByteArray() throws IOException {
		buildByteArray();
	}

	public String toString() {
		return toString(0);
	}

	/**
	 * The indent prefixes each detail line; the prefix lines written by
	 * extendedEntryPrefixToString are not indented.
	 */
	protected String toString(int indent) {
		StringBuilder indentStrB = new StringBuilder();
		for (int i = 0; i < indent; i++) {
			indentStrB.append(" ");
		}
		String indentStr = indentStrB.toString();

		StringBuilder sb = new StringBuilder();
		extendedEntryPrefixToString(sb, binaryType[0], ICM_LENGTH_OF_CHOICE_GROUP_ENTRY_RECORD, endEntry);
		sb.append(indentStr + "    CHOICE VALUE = " + choiceValue + LINE_SEPARATOR);
		sb.append(indentStr + "    MODEL GROUP WITHIN CHOICE = " + mgWithinChoice + LINE_SEPARATOR);
		sb.append(indentStr + "    OFFSET WITHIN STRUCTURE = " + ByteArray.formatNumForDisplay(getOffsetIntoStructure()) + LINE_SEPARATOR);
		sb.append(indentStr + "    STRUCTURE SIZE = " + ByteArray.formatNumForDisplay(structureSize) + LINE_SEPARATOR);
		sb.append(indentStr + "    OFFSET OF FIRST ENTRY = " + ByteArray.formatNumForDisplay(getEntryStartOffset()) + LINE_SEPARATOR);
		if (getXMLTemplateVariableNameEntry() != null) {
			sb.append(indentStr + "    XML TEMPLATE LOCATION NAME " + getXMLTemplateVariableNameEntry().toString(indentStr) + LINE_SEPARATOR);
		}
		if (structureName != null) {
			sb.append(indentStr + "    STRUCTURE NAME " + structureName.toString(indentStr) + LINE_SEPARATOR);
		}
		if (mgName != null) {
			sb.append(indentStr + "    MODEL GROUP NAME " + mgName.toString(indentStr) + LINE_SEPARATOR);
		}
		if (xmlTemplate != null) {
			sb.append(indentStr + "    XML TEMPLATE " + xmlTemplate.toString(indentStr) + LINE_SEPARATOR);
		}
		return sb.toString();
	}

	/**
	 * @return the offset within the ICM of the first entry of the option
	 */
	protected int getEntryStartOffset() {
		// Resolution order: a linked first entry wins. If no raw offset was read (-1) and a
		// logical next entry exists, the option's content is taken to start there. Otherwise the
		// raw offset is used, which is -1 for an unlinked schema-built entry. Example: entry null,
		// entryStartOffset -1, logical next at offset 512 gives 512.
		if (entry != null) {
			return (int) entry.getOffsetIntoICM();
		}
		// The offset is cast to int, so an ICM offset beyond the int range would wrap.
		if (entryStartOffset == -1 && getLogicalNextEntry() != null) {
			return (int) getLogicalNextEntry().getOffsetIntoICM();
		}
		return entryStartOffset;
	}

	/**
	 * Sets the first entry of the option.
	 */
	protected void setEntry(ICMEntry entry) {
		this.entry = entry;
	}

	protected void setEndEntry(ICMChoiceGroupEndEntryImpl endEntry) {
		this.endEntry = endEntry;
	}

	public ICMStartChoiceGroupEntry getStartChoiceGroupEntry() {
		return startChoiceGroup;
	}

	/**
	 * @return the next option of the same choice group, null for the last one
	 */
	protected ICMChoiceGroupEntryImpl getNextChoiceGroupEntry() {
		return nextChoiceGroupEntry;
	}

	public int getChoiceValue() {
		return choiceValue;
	}

	public boolean isMgWithinChoice() {
		return mgWithinChoice;
	}

	protected void setMgWithinChoice(boolean mgWithinChoice) {
		this.mgWithinChoice = mgWithinChoice;
	}

	public String getMgName() {
		// Returns null when no model group name was set or read.
		if (mgName == null) {
			return null;
		}
		return mgName.getConstant();
	}

	protected void setMgName(String mgName) throws ICMException {
		if (mgName == null) {
			this.mgName = null;
		} else {
			// Passing null clears the name; any other value creates a new constant capped at 255
			// bytes by the one-byte length field.
			this.mgName = csh.createConstant(mgName, 255L);
		}
	}

	public String getChoiceStructureName() {
		return choiceStructureName;
	}

	/**
	 * Held only in memory; buildByteArray writes structureName, never this field.
	 */
	public void setChoiceStructureName(String choiceStructureName) {
		this.choiceStructureName = choiceStructureName;
	}

	protected void setStructureName(String structureName) throws ICMException {
		// Capped at 255 because the structure name length is stored in one byte at offset 28.
		this.structureName = csh.createConstant(structureName, 255L);
	}

	public long getStructureSize() {
		return structureSize;
	}

	protected void setStructureSize(long structureSize) {
		this.structureSize = structureSize;
	}

	/**
	 * Keeps the XML template of the option.
	 */
	protected void setXmlTemplate(ICMXMLTemplateHolder template) throws ICMException {
		// The template's toString output becomes one constant, whose length is stored in 4 bytes
		// at offset 64.
		xmlTemplate = csh.createConstant(template.toString(), Long.MAX_VALUE);
	}
}
