package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMAttributeEntry;
import com.ibm.cics.schema.ICMChoiceGroupEntry;
import com.ibm.cics.schema.ICMEndEntry;
import com.ibm.cics.schema.ICMEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMIndexEntry;
import com.ibm.cics.schema.ICMVariableRepeatEntry;
import com.ibm.cics.schema.util.ByteArray;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds information about each entry in the ICM. ICMEntries get created at ICM
 * bind time. They present the non 'artificial'entries in the control image. I
 * use the term 'artificial' for those entries added by the binder. Exceptions
 * to the artificial rule are the 'choice entries/groups', as they clarify COBOL
 * REDEFINES and other occasions where 'not all the data in the record is always
 * valid'. Entries which do not represent XML elements/data, include END_REPEAT,
 * Fixed_REPEAT and VAR_REPEAT entries.
 */
public abstract class ICMEntryImpl implements ICMEntry {
	
	static final String COPYRIGHT = "Licensed Materials - Property of IBM " +
	"5655-Y04 (c) Copyright IBM Corp. 2004, 2016 All Rights Reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure " +
	"restricted by GSA ADP Schedule Contract with IBM Corp.";

	/* SCCSID */
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	/** Used regularly to separate lines of text */
	protected static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** The ICMEntry which represents the containing array. This way we can respect the definition of offsets in the ICMEntry by not adding on the absolute offset of the array. */
	private ICMIndexEntryImpl indexEntry = null;
	
	/** For union type elements we must clone certain entries to correctly calculate offsets, this flag identifies those clones */
	private boolean odoTargetClone = false;
	
	/**
	 * The logical offset of this entry within the logical ICM structure (Not
	 * the physical offset within the byte array) Not defined for bind time
	 * generated entry types
	 */
	private long offsetIntoStructure = -1;

	/** Space reserved in the ICM entry at this offset for an integer */
	protected static final int ICM_OFFSET_INTO_STRUCTURE_LENGTH = 4;

	/** Space reserved in the ICM entry for the length of the Type discriminator */
	private static final int ICM_EXTENDED_TYPE_LENGTH = 1;

	/** Space reserved in the ICM entry for count of attribute entries */
	private static final int ICM_NUM_ATTRIBUTES_LENGTH = 1;

	/** Space reserved in the ICM entry for total length of this record */
	static final int ICM_RECORD_LENGTH_LENGTH = 2;

	/** Space reserved in the ICM entry for record to record chains */
	static final int ICM_OFFSET_OF_NEXT_LENGTH = 4;

	/** Space reserved in the ICM entry for first attribute offset */
	private static final int ICM_OFFSET_OF_ATTR_LENGTH = 4;

	/** Space reserved in the ICM entry for associated END_REPEAT entries */
	private static final int ICM_OFFSET_OF_END_REPEAT_LENGTH = 4;
	
	/**
	 * Reserved space for data element repeats
	 */
	private static final int ICM_EXPANSION_SPACE_LENGTH = 8;

	/** Total length of entry prefix prior to type specific stuff */
	protected static final int ICM_EXTENDED_ENTRY_PREFIX_LENGTH = ICM_EXTENDED_TYPE_LENGTH
			+ ICM_NUM_ATTRIBUTES_LENGTH + ICM_RECORD_LENGTH_LENGTH
			+ ICM_OFFSET_OF_NEXT_LENGTH
			+ ICM_OFFSET_OF_ATTR_LENGTH
			+ ICM_OFFSET_OF_END_REPEAT_LENGTH + ICM_EXPANSION_SPACE_LENGTH;

	/**
	 * Location within the ICM where this entry will be stored. not defined till
	 * link bind time.
	 */
	private long offsetIntoICM = -1;

	/**
	 * For supporting generation of the XML document we need the XML tag name to
	 * generate the tag
	 */
	protected ICMConstantsSectionEntry xmlName = null;

	/** The length of space reserved for the length of an XML Name/Value in the ICM */
	protected static final int ICM_XML_LOCATION_LENGTH_LENGTH = 1;

	/** The length of space reserved for the location of an XML Name/Value in the ICM */
	protected static final int ICM_XML_LOCATION_OFFSET_LENGTH = 8;

	/** The maximum length allowable for the value of an XML Name/Value */
	protected static final int ICM_XML_LOCATION_MAX_LENGTH = 255;

	/** The record type of the entry. Will map to a list in the ICM class */
	private ICM.ICMRecord type = null;

	/** Byte array representation of the entry and all its contents */
	private byte[] binaryData = null;

	/** Reference to access the Constants in the ICM */
	private ICMConstantsSectionHolder csh = null;

	/**
	 * Assists in other areas of formatting. Pointer to the next non-attribute
	 * entry in the logical set
	 */
	private ICMEntry logicalNextEntry = null;
	
	private int logicalNextEntryOffset = -1;

	/**
	 * Is  flag to identify hidden fields. We don't actually take advantage of 
	 *  this yet.
	 */
	private boolean hidden = false;

	/** Holds the rest of the attributes which are not in the main byte stream */
	private List<ICMAttributeEntry> allAttributes = null;

	/** Simplified XPath */
	private String simplifiedXPath = null;

	/**
	 * For an entry at a redefinition level we may desire to reference data at
	 * the parent level
	 */
	private ICMEntryImpl parent = null;

	/**
	 * This Entry does not define actual data but insures that we provide
	 * enough 'space' for another entry
	 */
	private boolean isSlackBytes = false;
	
	/** json keyword */
	private String jsonKeyword;
	
	/** The ICMDataElementEntry which represents the ODO array target of this union. We must keep track of this because we will not be able to use simple addressability to the count fields within the union. */
	private ICMDataElementEntryImpl odoTargetField = null;

	/**
	 * The min length is calculated during the linking process and is tracked
	 * to support the linking process.
	 */
	protected int minLength = -1;

	/**
	 * tracks the instance of ICM which this entry belongs to
	 */
	private ICM theICM = null;

	/**
	 * Used by union entries to track their 'fake' ODO target if needed
	 */
	protected ICMSlackBytesElementEntryImpl odoTarget = null;
	
	/**
	 * Constructs a new ICMEntry.
	 * 
	 * @param type
	 *            The type as defined in the DFHCNV language
	 * @throws ICMException
	 */
	protected ICMEntryImpl(ICM.ICMRecord type,
			ICMConstantsSectionHolder csh, int mappingLevel,
			String simplifiedXPath, boolean slackBytes, boolean odoTargetClone,
			ICM icm) throws ICMException {
		
		setType(type);
		this.csh = csh;
		this.simplifiedXPath = simplifiedXPath;
		this.jsonKeyword = ICMContentHolder.convertSimplifiedXPath2JsonKeyword(simplifiedXPath);
		this.isSlackBytes = slackBytes;
		this.odoTargetClone = odoTargetClone;
		this.theICM = icm;
	}

	/**
	 * For records which are added from a stream we need to build byte arrays
	 * for them
	 */
	protected abstract void buildByteArray() throws IOException, ICMException;

	/**
	 * Sets the containing entry, used when computing absolute offsets
	 */
	protected void setParent(ICMEntryImpl parent) {
		this.parent = parent;
	}

	/**
	 * Computes the offset of this entry within the whole structure by adding
	 * the offsets of its parents, stopping at ODO target clones, variable
	 * repeats and choice groups
	 */
	protected long getAbsoluteOffsetInStructure() {
		if (isODOTargetClone()) {
			return getOffsetIntoStructure();
		}
		if (parent == null) {
			return getOffsetIntoStructure();
		}

		if (parent instanceof ICMVariableRepeatEntry) {
			return getOffsetIntoStructure();
		}
		if (parent instanceof ICMChoiceGroupEntry) {
			return getOffsetIntoStructure();
		}
		return parent.getAbsoluteOffsetInStructure() + getOffsetIntoStructure();
	}

	protected void setIndexEntry(ICMIndexEntry indexEntry) {
		this.indexEntry = (ICMIndexEntryImpl)indexEntry;
	}
	
	public ICMIndexEntry getIndexEntry(){
		return indexEntry;
	}
	
	/**
	 * 
	 * @see com.ibm.cics.schema.ICMEntry#getOffsetIntoStructure()
	 */
	public long getOffsetIntoStructure() {
		return offsetIntoStructure;
	}

	protected void setOffsetIntoStructure(long offset) throws ICMException {
		this.offsetIntoStructure = offset;
		if( offset == -1 ){
			throw new ICMException( "INTERNAL ERROR: Offset of '" + offset + "' is not acceptable." );
		}
	}

	/**
	 * 
	 * @see com.ibm.cics.schema.ICMEntry#getOffsetIntoICM()
	 */
	public long getOffsetIntoICM() {
		return offsetIntoICM;
	}

	/**
	 * 
	 * @see com.ibm.cics.schema.ICMEntry#getXMLTemplateVariableName()
	 */
	public String getXMLTemplateVariableName() {
		return xmlName.getConstant();
	}

	/**
	 * For code which doesn't want the name as a string obj
	 */
	public ICMConstantsSectionEntry getXMLTemplateVariableNameEntry() {
		return xmlName;
	}

	protected void setOffsetIntoICM(long offset) {
		offsetIntoICM = offset;
	}

	/**
	 * 
	 * @param name
	 */
	protected void setXMLTemplateVariableName(String name)
			throws ICMException {
		// The length of a name we will store is limited.
		xmlName = csh.createConstant(name, ICM_XML_LOCATION_MAX_LENGTH);

	}

	/**
	 * 
	 * @see com.ibm.cics.schema.ICMEntry#getType()
	 */
	@Deprecated
	public int getType() {
		return this.type.getCode();
	}

	/**
	 * 
	 * @see com.ibm.cics.schema.ICMEntry#getType()
	 */
	public ICM.ICMRecord getTypeEnum() {
		return this.type;
	}
	
	protected void setType(ICM.ICMRecord type) {
		this.type = type;
	}

	public byte[] getBinaryData() {
		return binaryData;
	}

	protected void setBinaryData(byte[] bs) {
		binaryData = bs;
	}

	/**
	 * 
	 * @see com.ibm.cics.schema.ICMEntry#getLogicalNextEntry()
	 */
	public ICMEntry getLogicalNextEntry() {
		return logicalNextEntry;
	}

	protected void setLogicalNextEntry(ICMEntry next) {
		this.logicalNextEntry = next;
	}

	protected void setLogicalNextOffset(int nextOffset) {
		this.logicalNextEntryOffset = nextOffset;
	}

	protected int getLogicalNextOffset() {
		return logicalNextEntryOffset;
	}

	/**
	 * Whether this entry is hidden
	 */
	protected boolean isHidden() {
		return hidden;
	}

	protected void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * For dealing with adding attributes dynamically
	 * 
	 * @param attr
	 *            The attribute which is being added
	 */
	protected void addAttribute(ICMAttributeEntryImpl attr) {
		if (allAttributes == null) {
			allAttributes = new LinkedList<ICMAttributeEntry>();
		}
		allAttributes.add(attr);
	}

	/**
	 * 
	 * @see com.ibm.cics.schema.ICMEntry#getAttributes()
	 */
	public List<ICMAttributeEntry> getAttributes() {
		return allAttributes;
	}

	/**
	 * Appends a string representation of the extended entry prefix for
	 * debugging purposes
	 */
	protected void extendedEntryPrefixToString(StringBuilder sb, int dataType,
			int recordLength, ICMEndEntry endRepeat) {

		// Header
		sb.append(LINE_SEPARATOR + "  " + ICM.RECORD_TYPES[dataType]
				+ " (Offset within ICM = "
				+ ByteArray.formatNumForDisplay(getOffsetIntoICM()) + ")"
				+ LINE_SEPARATOR);

		// Record Type
		sb.append("    RECORD TYPE = " + dataType + LINE_SEPARATOR);
		// Num Attributes
		int size = 0;
		if (getAttributes() != null) {
			size = getAttributes().size();
		}
		sb.append("    NUM ATTRIBUTES = " + size + LINE_SEPARATOR);
		// Record Length
		sb.append("    RECORD LENGTH = " + recordLength + LINE_SEPARATOR);
		// Offset Of Next Entry
		if (getLogicalNextEntry() != null) {
			sb.append("    OFFSET OF NEXT LOGICAL ENTRY = " + ByteArray.formatNumForDisplay(getLogicalNextEntry().getOffsetIntoICM()) 
					+ LINE_SEPARATOR);
		} else {
			sb.append("    OFFSET OF NEXT LOGICAL ENTRY = " + ByteArray.formatNumForDisplay(-1L) + LINE_SEPARATOR);
		}
		// Offset Of First/Next Attribute
		ICMAttributeEntryImpl firstAttr = this.getNextAttributeInChain();
		if( firstAttr == null ){
			sb.append("    OFFSET OF FIRST/NEXT ATTRIBUTE = " + ByteArray.formatNumForDisplay(-1L) + LINE_SEPARATOR );
		} else {
			sb.append("    OFFSET OF FIRST/NEXT ATTRIBUTE = " + ByteArray.formatNumForDisplay(firstAttr.getOffsetIntoICM()) + LINE_SEPARATOR );
		}

		// Offset Of Associated END_REPEAT
		if (endRepeat != null) {
			sb.append("    OFFSET OF END REPEAT ENTRY = " + ByteArray.formatNumForDisplay(endRepeat.getOffsetIntoICM())
					+ LINE_SEPARATOR);
		} else {
			sb.append("    OFFSET OF END REPEAT ENTRY = " + ByteArray.formatNumForDisplay(-1L) + LINE_SEPARATOR);
		}
		// Shared Expansion Space
		sb.append("    SHARED EXPANSION SPACE LENGTH = "
				+ ICM_EXPANSION_SPACE_LENGTH + LINE_SEPARATOR);
	}

	/**
	 * Writes the common prefix of an extended entry
	 */
	protected void buildExtendedByteArrayHeader(OutputStream os, byte[] dataType,
			int recordLength, ICMEndEntry endRepeat) throws IOException {
		
		// Record type
		os.write(dataType);
		
		int size = 0;
		if (getAttributes() != null) {
			size = getAttributes().size();
		}
		// Num attributes
		os.write(ByteArray.numToByteArray(size, ICM_NUM_ATTRIBUTES_LENGTH));
		
		// Record length
		os.write(ByteArray.numToByteArray(recordLength, ICM_RECORD_LENGTH_LENGTH));
		
		// Offset to next entry
		if (getLogicalNextEntry() != null) {
			os.write(ByteArray.numToByteArray(getLogicalNextEntry()
					.getOffsetIntoICM(), ICM_OFFSET_OF_NEXT_LENGTH));
		} else {
			os.write(ByteArray.numToByteArray(-1L, ICM_OFFSET_OF_NEXT_LENGTH));
		}
		
		// Offset to first attribute
		ICMAttributeEntryImpl firstAttr = this.getNextAttributeInChain();
		if( firstAttr == null ){
			os.write( ByteArray.numToByteArray(-1L, ICM_OFFSET_OF_ATTR_LENGTH) );
		} else {
			os.write( ByteArray.numToByteArray(firstAttr.getOffsetIntoICM(), ICM_OFFSET_OF_ATTR_LENGTH) );
		}

		// Offset to END_REPEAT
		if (endRepeat != null) {
			os.write(ByteArray.numToByteArray(endRepeat.getOffsetIntoICM(),
					ICM_OFFSET_OF_END_REPEAT_LENGTH));
		} else {
			os.write(ByteArray.numToByteArray(-1L, ICM_OFFSET_OF_END_REPEAT_LENGTH));
		}
		
		// Expansion space
		os.write(ByteArray.numToByteArray(0L, ICM_EXPANSION_SPACE_LENGTH));
		
	}

	/**
	 * Grabs the first in the chain from the list. If list is empty or
	 * not-existent null is returned to show there are none.
	 * 
	 * @return The next attribute or null if there is none
	 */
	protected ICMAttributeEntryImpl getNextAttributeInChain() {
		if (allAttributes != null && allAttributes.size() > 0) {
			return (ICMAttributeEntryImpl) allAttributes.get(0);
		}
		return null;
	}
	
	public String getSimplifiedXPath(){
		return simplifiedXPath;
	}
	
	
	/**
	 * @return the json keyword associated with this content
	 */
	public Object getJsonKeyword() {
		return this.jsonKeyword;
	}


	/**
	 * Used primarily for making the Index entry aware of its X path. This path 
	 *  is used to help figure out how to construct a flat xml structure from a 
	 *  lump of ICM data. 
	 * 
	 * @param xpath the simplified x path expression of this structure. Will be 
	 *             dynamically constructed based on the content.
	 */
	protected void setSimplifiedXPath(String xpath){
		this.simplifiedXPath = xpath;		
	}
	
	/**
	 * Used primarily for morphing existing parents into slack bytes
	 */
	protected void setSlackBytes(){
		this.isSlackBytes = true;
	}
	
	/**
	 * Used primarily for excluding slack bytes from schema
	 */
	protected boolean isSlackBytes(){
		return this.isSlackBytes;
	}

	protected boolean isODOTargetClone() {
		return odoTargetClone;
	}

	/**
	 * For union structures we are going to have to do significant off set to 
	 *  content computations.  To do this we need to know the location of the 
	 *  union level ODO element.
	 * 
	 * @param odoTarget
	 */
	protected void setODOTarget(ICMDataElementEntryImpl odoTarget){
		odoTargetField = odoTarget;
	}
	
	public ICMDataElementEntryImpl getODOTarget(){
		return odoTargetField;
	}
	
	/**
	 * returns the instance of ICM to which this entry belongs.
	 */
	public ICM getICM(){
		return this.theICM;
	}
	
}
