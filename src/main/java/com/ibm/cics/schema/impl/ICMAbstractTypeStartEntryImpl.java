/*
 * Represents a type 15 ICM record that opens an abstract-type group and converts it both ways
 * between an in-memory form and a fixed 48-byte binary layout. One constructor builds it from a
 * schema element's QName and structure offset, and registers the element's local name and
 * namespace as constants. The other parses existing ICM bytes: the next entry becomes the current
 * option entry and the group-end offset becomes the end entry. Both routes end in buildByteArray,
 * which reads the current option entry, the end entry and the name constants, so these must be set
 * before it or toString runs. The options list is kept apart from the current option entry.
 */
package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMAbstractTypeEndEntry;
import com.ibm.cics.schema.ICMAbstractTypeOptionEntry;
import com.ibm.cics.schema.ICMAbstractTypeStartEntry;
import com.ibm.cics.schema.ICMEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Type 15 ICM Record.
 *  
 */
class ICMAbstractTypeStartEntryImpl extends ICMEntryImpl implements ICMAbstractTypeStartEntry {
  
  
  final static String COPYRIGHT = "Licensed Materials - Property of Example Corp 5655-Y04 (c) Copyright Example Corp. 2008, 2015 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$
  
  private final static String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%"; //$NON-NLS-1$

	/**
	 * Byte widths of the body fields written after the header. The template location name offset
	 * instead uses LENGTH_OF_LOC_NAME_OFFSET_PADDING plus LENGTH_OF_LOC_NAME_OFFSET, which gives
	 * eight bytes.
	 */
	private static final int ICM_LENGTH_OF_TOTAL_NUMBER_OF_OPTIONS         = 1;
  private static final int ICM_ELEMENT_NAME_LENGTH                       = 1;
  private static final int ICM_XML_ELEMENT_NAME_OFFSET_LENGTH            = 4;
  private static final int ICM_XML_ELEMENT_NMSP_OFFSET_LENGTH            = 4;
  private static final int ICM_ELEMENT_NMSP_LENGTH                       = 1;
  private static final int ICM_OFFSET_WITHIN_STRUC_LENGTH                = 4;
	
	/**
	 * Total record length passed to the header and dump routines: 24 header bytes plus the 24 body
	 * bytes buildByteArray writes (1+1+1+1+4+8+4+4).
	 */
	private static final int ICM_LENGTH_OF_ABSTRACT_TYPE_START_RECORD      = 48;

	/**
	 * Record type code that buildExtendedByteArrayHeader writes into the header.
	 */
	private final static byte[] binaryType                                 = {15};
	
	/**
	 * Most recently added option entry. Its numeric value is emitted as the total number of
	 * options, so it must be non-null before buildByteArray, toString or getTotalOptions runs.
	 */
	private ICMAbstractTypeOptionEntryImpl currentOptionEntry              = null;
	/**
	 * Options appended by addOption. This list is separate from currentOptionEntry, which
	 * addOptionEntry overwrites.
	 */
	private List<ICMAbstractTypeOptionEntry> options					             = new ArrayList<ICMAbstractTypeOptionEntry>();
	private ICMAbstractTypeEndEntryImpl endEntry                           = null;

	/**
	 * Constants-section entries for the element's local name and namespace; their lengths and
	 * offsets are written into the binary record.
	 */
	private ICMConstantsSectionEntry elName                                = null;
	private ICMConstantsSectionEntry elNmsp                                = null;
	
	private QName element                                                  = null;

  // Offsets and lengths of the fields in the binary entry
  private static final int OFFSET_OF_ICMENTRY_TYPE                       = 0;
  /**
   * Positions within a serialized record that the binary constructor reads. They follow
   * buildByteArray's write order: total options at 24, the three one-byte lengths at 25 to 27, and
   * the structure offset at 28.
   */
  private static final int OFFSET_OF_NEXT_ICMENTRY_OFFSET                = 4;
  private static final int OFFSET_OF_GROUP_END                           = 12;
  private static final int LENGTH_OF_LOC_NAME_LENGTH                     = 1;
  private static final int OFFSET_OF_LOC_NAME_LENGTH                     = 25;
  private static final int OFFSET_OF_ELEMENT_NAME_LENGTH                 = 26;
  private static final int OFFSET_OF_ELEMENT_NAMESPACE_LENGTH            = 27;
  private static final int OFFSET_OF_CONTAINER_OFFSET                    = 28;
  private static final int LENGTH_OF_LOC_NAME_OFFSET_PADDING             = 4;
  private static final int LENGTH_OF_LOC_NAME_OFFSET                     = 4;
  /**
   * The location name offset is written across bytes 32 to 39, but the parser reads it as the int
   * at 36, which is the last four of those bytes.
   */
  private static final int OFFSET_OF_LOC_NAME_OFFSET                     = 36;
  private static final int OFFSET_OF_ELEMENT_NAME_OFFSET                 = 40;
  private static final int OFFSET_OF_ELEMENT_NAMESPACE_OFFSET            = 44;

	/**
	 * Builds the record from schema data. The location name becomes the XML template variable, and
	 * the element's local part and namespace URI are each registered as a constant with the
	 * argument 32767, where the binary constructor passes 255.
	 */
	protected ICMAbstractTypeStartEntryImpl(String simplifiedXPath, ICMConstantsSectionHolder cse, int mappingLevel, String strucLocationName, QName element, long offsetInStruc, ICM icm) throws ICMException {

		super(ICM.ICMRecord.ABSTRACT_TYPE_START_TYPE, cse, mappingLevel, simplifiedXPath, false, false, icm);

		setXMLTemplateVariableName(strucLocationName);		

    elName = cse.createConstant(element.getLocalPart(),    32767L); 
    elNmsp = cse.createConstant(element.getNamespaceURI(), 32767L); 

    this.element = element;
    
    this.setOffsetIntoStructure(offsetInStruc);
	}
	
	public String toString() {
		
  	return toString(0);

	}

  /**
   * Renders the record for debugging: first the shared prefix from extendedEntryPrefixToString,
   * then each body field preceded by indent spaces and four more, so an indent of 2 gives lines
   * that start with six spaces.
   */
  protected String toString(int indent) {
    
    StringBuilder indentStrB               = new StringBuilder();
    for (int i=0;i<indent;i++) indentStrB.append(" ");
    String indentStr                       = indentStrB.toString();
    
    StringBuilder sb                       = new StringBuilder();
    
    this.extendedEntryPrefixToString(sb, 15, ICM_LENGTH_OF_ABSTRACT_TYPE_START_RECORD, this.endEntry);

    // Needs currentOptionEntry to be set.
    sb.append(indentStr+"    TOTAL NUMBER OF OPTIONS = "+this.currentOptionEntry.getNumericValue()+ICMEntryImpl.LINE_SEPARATOR);
    sb.append(indentStr+"    OFFSET WITHIN STRUCTURE = "+ByteArray.formatNumForDisplay(this.getOffsetIntoStructure())+ICMEntryImpl.LINE_SEPARATOR);
    sb.append(indentStr+"    XML TEMPLATE LOCATION NAME = "+this.getXMLTemplateVariableNameEntry().toString(indentStr)+ICMEntryImpl.LINE_SEPARATOR);
    
    sb.append(indentStr+"    ELEMENT LOCAL NAME = "+this.elName.toString(indentStr)+ICMEntryImpl.LINE_SEPARATOR);
    sb.append(indentStr+"    ELEMENT NAMESPACE "+this.elNmsp.toString(indentStr)+ICMEntryImpl.LINE_SEPARATOR);

    return sb.toString();

  }
	
	/**
	 * Replaces rather than accumulates: each call overwrites the entry whose numeric value becomes
	 * the option count.
	 */
	protected void addOptionEntry(ICMAbstractTypeOptionEntryImpl entry) {

	  this.currentOptionEntry = entry;
	  
	}
	
	protected ICMAbstractTypeOptionEntryImpl getCurrentOption() {
	  return this.currentOptionEntry;
	}
  
  /**
   * Writes the header, then the body, in a fixed order. That order defines the offsets the binary
   * constructor reads, so reordering or resizing any write breaks reading the record back.
   */
  protected void buildByteArray() throws IOException {

    ByteArrayOutputStream baos                  = new ByteArrayOutputStream();

    this.buildExtendedByteArrayHeader(baos, binaryType, ICM_LENGTH_OF_ABSTRACT_TYPE_START_RECORD, this.endEntry);

    baos.write(ByteArray.numToByteArray(currentOptionEntry.getNumericValue(), ICM_LENGTH_OF_TOTAL_NUMBER_OF_OPTIONS));
    baos.write(ByteArray.numToByteArray(this.getXMLTemplateVariableNameEntry().getLength(), LENGTH_OF_LOC_NAME_LENGTH));
    baos.write(ByteArray.numToByteArray(this.elName.getLength(), ICM_ELEMENT_NAME_LENGTH));
    baos.write(ByteArray.numToByteArray(this.elNmsp.getLength(), ICM_ELEMENT_NMSP_LENGTH));
    
    baos.write(ByteArray.numToByteArray(this.getOffsetIntoStructure(), ICM_OFFSET_WITHIN_STRUC_LENGTH));
    // Eight bytes here put the element name offset at 40 and the namespace offset at 44.
    baos.write(ByteArray.numToByteArray(this.getXMLTemplateVariableNameEntry().getOffset(), LENGTH_OF_LOC_NAME_OFFSET_PADDING + LENGTH_OF_LOC_NAME_OFFSET));
    baos.write(ByteArray.numToByteArray(this.elName.getOffset(), ICM_XML_ELEMENT_NAME_OFFSET_LENGTH));
    baos.write(ByteArray.numToByteArray(this.elNmsp.getOffset(), ICM_XML_ELEMENT_NMSP_OFFSET_LENGTH));

    this.setBinaryData(baos.toByteArray());

  }

  public int getTotalOptions() {
    
    return this.currentOptionEntry.getNumericValue();
    
  }

  /**
   * The end entry is passed to the header builder and the dump routine. The binary constructor
   * sets it from the group-end offset at 12.
   */
  public void setEndEntry(ICMAbstractTypeEndEntryImpl endEntry) {
    
    this.endEntry = endEntry;
    
  }

  /**
   * Returns the text held by the name constant, so elName must have been created.
   */
  public String getElementName() {
    
    return this.elName.getConstant();
    
  }

  /**
   * Constructor from binary ICM contents
   * @param icm                    ICM
   * @param icmContents            ICM contents
   * @param offset                 offset of start of the entry in icmContents
   * @param length                 length of the entry in icmContents
   * @param constants              constants section to build the constants for the entry against
   * @param codePage code page to use for the strings in the entry
   * @throws ICMException
   * @throws IOException
   */
  protected ICMAbstractTypeStartEntryImpl(ICMImplFromWSBind icm, byte[] icmContents, int offset, int length, ICMConstantsSectionHolder constants, Charset codePage) throws ICMException, IOException {
    
    // Starts with placeholder base arguments. The type byte read next is checked, so an offset
    // that does not point at a type 15 record fails with an ICMException.
    super(ICM.ICMRecord.ABSTRACT_TYPE_START_TYPE, null, 0, "", false, false, icm); 

    setType(ICM.ICMRecord.get(icmContents[offset + OFFSET_OF_ICMENTRY_TYPE]));
    
    if (getTypeEnum() != ICM.ICMRecord.ABSTRACT_TYPE_START_TYPE) {
      
      throw new ICMException("INTERNAL ERROR: Wrong ICM Entry Type : "+getTypeEnum());
      
    }
    
    this.setOffsetIntoStructure( ByteArray.byteArrayToInt(icmContents, offset + OFFSET_OF_CONTAINER_OFFSET) );
    
    int nextICMEntryOffset = ByteArray.byteArrayToInt(icmContents, offset + OFFSET_OF_NEXT_ICMENTRY_OFFSET);
    
    // A negative offset means there is no next entry. Otherwise the referenced entry is parsed
    // through the ICM, and the cast requires it to be an option entry, which becomes
    // currentOptionEntry.
    if (nextICMEntryOffset >= 0) {
    
      ICMEntry nextICMEntry = icm.getICMEntry(icmContents, nextICMEntryOffset, constants, codePage);
      this.setLogicalNextEntry(nextICMEntry);
      currentOptionEntry = (ICMAbstractTypeOptionEntryImpl) nextICMEntry;
      
    }
    
    int groupEndOffset = ByteArray.byteArrayToInt(icmContents, offset + OFFSET_OF_GROUP_END);
    
    // The same negative-means-absent rule applies to the group end, which must resolve to an end
    // entry.
    if (groupEndOffset >= 0) {
      
      ICMAbstractTypeEndEntryImpl endChoice = (ICMAbstractTypeEndEntryImpl) icm.getICMEntry(icmContents, groupEndOffset, constants, codePage);
      this.setEndEntry(endChoice);
      
    }
    
    // The location name's one-byte length at 25 and its offset at 36 are decoded with the given
    // code page and registered as a constant that keeps its original offset.
    int locNameLength = icmContents[offset + OFFSET_OF_LOC_NAME_LENGTH];
    int locNameOffset = ByteArray.byteArrayToInt(icmContents, offset + OFFSET_OF_LOC_NAME_OFFSET);
    
    if (locNameOffset >= 0) {
    
      String locationName = ByteArray.byteArrayToString(icmContents, locNameOffset, locNameLength, codePage, false);
      
      xmlName = constants.createConstant(locationName, 255L);
      
      xmlName.setOffset(locNameOffset);
      
    }
    
    int elementNameLength = icmContents[offset + OFFSET_OF_ELEMENT_NAME_LENGTH];
    int elementNameOffset = ByteArray.byteArrayToInt(icmContents, offset + OFFSET_OF_ELEMENT_NAME_OFFSET);
    
    // Defaults to empty so the QName built below still has a local part when the name offset is
    // negative.
    String elementName = "";
    
    if (elementNameOffset >= 0) {
    
      elementName = ByteArray.byteArrayToString(icmContents, elementNameOffset, elementNameLength, codePage, false);     
      elName = constants.createConstant(elementName, 255L);
      elName.setOffset(elementNameOffset);
      
    }
    
    int elementNameSpaceLength = icmContents[offset + OFFSET_OF_ELEMENT_NAMESPACE_LENGTH];
    int elementNameSpaceOffset = ByteArray.byteArrayToInt(icmContents, offset + OFFSET_OF_ELEMENT_NAMESPACE_OFFSET);

    String elementNamespace = "";
    
    if (elementNameSpaceOffset >= 0) {
    
      elementNamespace = ByteArray.byteArrayToString(icmContents, elementNameSpaceOffset, elementNameSpaceLength, codePage, false);
      elNmsp = constants.createConstant(elementNamespace, 255L);
      elNmsp.setOffset(elementNameSpaceOffset);
      
    }
    
    // QName takes the namespace first, then the local name.
    element = new QName(elementNamespace, elementName);
    
    // Re-encodes the parsed fields so this entry holds its own binary data.
    buildByteArray();

  }

	protected void addOption(ICMAbstractTypeOptionEntry option) {
	  
	  options.add(option);
	  
	}

	/**
	 * Returns the live list itself, so changes a caller makes show up in this entry.
	 */
	public List<ICMAbstractTypeOptionEntry> getOptions() {

    return options;
    
  }

  public ICMAbstractTypeEndEntry getEndEntry() {

    return this.endEntry;
    
  }

  public QName getElementQName() {

    return element;
    
  }
	
	
}
