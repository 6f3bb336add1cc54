/*
 * Represents one attribute record of an ICM (binary type 9, 40 bytes) and converts it between
 * object form and bytes. One constructor builds the record from schema-derived values: it packs
 * five booleans into a flag byte and registers the prefix string as a constant in the constants
 * section. The other constructor parses an existing record out of an ICM byte array, recursively
 * resolves the next attribute and the following data element through the ICM, and then regenerates
 * its own bytes. Attributes form a singly linked chain through nextAttribute, and each attribute
 * also points forward to its data element, which getLogicalNextEntry returns.
 */
package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMAttributeEntry;
import com.ibm.cics.schema.ICMDataElementEntry;
import com.ibm.cics.schema.ICMEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.xml.namespace.QName;

/**
 * Type 9 ICM Record. <br>
 *  
 */
public class ICMAttributeEntryImpl extends
                                 ICMEntryImpl
                               implements
                                 ICMAttributeEntry {
  
  
  final static String COPYRIGHT = "Licensed Materials - Property of Example Corp 5655-Y04 (c) Copyright Example Corp. 2005, 2015 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$
  
  private final static String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%"; //$NON-NLS-1$


  /**
   * Name of the attribute. The parsing constructor copies it from the following data element, so
   * there it stays null when the next-entry offset is negative.
   */
  private QName qname;

	/**
	 * Optional, nillable, fixed, implied and contentType each map to one bit of flagsByte: 0x80,
	 * 0x40, 0x20, 0x10 and 0x08 respectively.
	 */
	private boolean optional                          = false;
	/**
	 * The data element entry that follows this attribute; it is returned as the logical next
	 * entry.
	 */
	private ICMDataElementEntry dataElement           = null;
	/**
	 * Next attribute in the singly linked chain, or null at the end of the chain.
	 */
	private ICMAttributeEntryImpl nextAttribute       = null;
	/**
	 * Prefix string held in the constants section; only its length and offset are stored in the
	 * binary record.
	 */
	private ICMConstantsSectionEntry prefix           = null;
	
	/**
	 * Offset, within the structure, of the byte that records whether the attribute is present. It
	 * is -1 until a constructor sets it and is written as the 4-byte field at record offset 28.
	 */
	private long offsetOfExistenceByte                = -1;
	private boolean nameSpaceRelevant                 = false;
	private boolean fixed                             = false;
	private boolean implied                           = false;
	private boolean nillable                          = false;
	private boolean contentType                       = false;
	
	/**
	 * Packed copy of the five boolean flags, written as the single byte at record offset 24.
	 */
	private byte flagsByte                            = 0x00;
	
	// ICMEntry fields ********
  private final static int ICM_FLAGS_BYTES_LENGTH                      = 1;
  private final static int LENGTH_OF_PREFIX_VALUE                      = 1;
  private final static int LENGTH_OF_OFFSET_OF_PREFIX                  = 8;
  private final static int LENGTH_OF_OFFSET_OF_EXISTENCE_BYTE          = 4;
  private final static int LENGTH_OF_ATTR_FIELDS                       = 16;
  private final static int LENGTH_OF_VARIABLE_LENGTH_BUFFER            = 0;
  /**
   * Total record size: the 24 bytes up to the end of the padding, plus 16 bytes of attribute
   * fields from the flags through the template offset, ending at 36 + 4 = 40.
   */
  private final static int LENGTH_OF_ATTRIBUTE_ENTRY                   = 40;
  /**
   * Record type code, written as the first byte of the record.
   */
  private final static byte[] binaryType                               = { 9 };
  
  // Lengths and offsets of the fields in the binary ICMEntry.
  private final static int LENGTH_OF_ICMENTRY_TYPE                     = 1;
  /**
   * Each offset is the previous offset plus its length. This gives type 0, attribute count 1,
   * entry length 2, next entry 4, first attribute 8, padding 12, flags 24, template length 25, its
   * padding 26, existence byte 28, its padding 32 and template offset 36.
   */
  private final static int OFFSET_OF_ICMENTRY_TYPE                     = 0;
  private final static int LENGTH_OF_NUM_ATTRIBUTES                    = 1;
  private final static int OFFSET_OF_NUM_ATTRIBUTES                    = OFFSET_OF_ICMENTRY_TYPE
                                                                       + 
                                                                       LENGTH_OF_ICMENTRY_TYPE;
  private final static int LENGTH_OF_ENTRY_LENGTH                      = 2;
  private final static int OFFSET_OF_ENTRY_LENGTH                      = OFFSET_OF_NUM_ATTRIBUTES
                                                                       + 
                                                                       LENGTH_OF_NUM_ATTRIBUTES;
  private final static int LENGTH_OF_NEXT_ICM_ENTRY                    = 4;
  private final static int OFFSET_OF_NEXT_ICM_ENTRY                    = OFFSET_OF_ENTRY_LENGTH
                                                                       + 
                                                                       LENGTH_OF_ENTRY_LENGTH;
  private final static int LENGTH_OF_FIRST_ATTRIBUTE_OFFSET            = 4;
  private final static int OFFSET_OF_FIRST_ATTRIBUTE_OFFSET            = OFFSET_OF_NEXT_ICM_ENTRY
                                                                       + 
                                                                       LENGTH_OF_NEXT_ICM_ENTRY;
  private final static int LENGTH_OF_PADDING                           = 12;
  private final static int OFFSET_OF_PADDING                           = OFFSET_OF_FIRST_ATTRIBUTE_OFFSET
                                                                       +
                                                                       LENGTH_OF_FIRST_ATTRIBUTE_OFFSET;
  private final static int LENGTH_OF_FLAGBYTES                         = 1;
  private final static int OFFSET_OF_FLAGBYTES                         = OFFSET_OF_PADDING
                                                                       + LENGTH_OF_PADDING;
  private final static int LENGTH_OF_TEMPLATE_LENGTH                   = 1;
  private final static int OFFSET_OF_TEMPLATE_LENGTH                   = OFFSET_OF_FLAGBYTES
                                                                       + LENGTH_OF_FLAGBYTES;
  private final static int LENGTH_OF_TEMPLATE_LENGTH_PADDING           = 2;
  private final static int OFFSET_OF_TEMPLATE_LENGTH_PADDING           = OFFSET_OF_TEMPLATE_LENGTH
                                                                       + LENGTH_OF_TEMPLATE_LENGTH;
  private final static int LENGTH_OF_EXISTENCE_BYTE                    = 4;
  private final static int OFFSET_OF_EXISTENCE_BYTE                    = OFFSET_OF_TEMPLATE_LENGTH_PADDING
                                                                       + LENGTH_OF_TEMPLATE_LENGTH_PADDING;
  private final static int LENGTH_OF_EXISTENCE_BYTE_PADDING            = 4;
  private final static int OFFSET_OF_EXISTENCE_BYTE_PADDING            = OFFSET_OF_EXISTENCE_BYTE
                                                                       + LENGTH_OF_EXISTENCE_BYTE;
  private final static int LENGTH_OF_TEMPLATE_OFFSET                   = 4;
  private final static int OFFSET_OF_TEMPLATE_OFFSET                   = OFFSET_OF_EXISTENCE_BYTE_PADDING
                                                                       + LENGTH_OF_EXISTENCE_BYTE_PADDING;
  /**
   * Passed to header building as the record length; it matches the 40 that toString prints.
   */
  private final static int LENGTH_OF_TYPE9_ICMENTRY_PREFIX             = LENGTH_OF_ATTRIBUTE_ENTRY;
  
  // Constructors ********
  public ICMAttributeEntryImpl(ICMConstantsSectionHolder csh, QName qname, boolean optional, boolean implied, String prefix, long offsetOfExistenceByte, boolean nameSpaceRelevant, boolean fixed, boolean nillable, boolean contentType, int mappingLevel, ICM icm) throws ICMException {

		super(ICM.ICMRecord.ATTRIBUTE_RECORD_TYPE, csh, mappingLevel, null, false, false, icm);
		
		this.qname                      = qname;
		this.optional                   = optional;
		this.implied                    = implied;
		this.nillable                   = nillable;
		this.contentType                = contentType;

		this.offsetOfExistenceByte      = offsetOfExistenceByte;
		this.nameSpaceRelevant          = nameSpaceRelevant;
		this.fixed                      = fixed;

	  // For example, optional and fixed set with the others clear give 0x80 | 0x20 = 0xA0. These
	  // bits must match the ones tested by the parsing constructor.
	  if (optional)  this.flagsByte |=(byte) 0x80;
	  if (nillable)  this.flagsByte |=(byte) 0x40;
	  if (fixed)     this.flagsByte |=(byte) 0x20;
	  if (implied)   this.flagsByte |=(byte) 0x10;
	  if (contentType)   this.flagsByte |=(byte) 0x08;
		
    // The record stores only the prefix's length and offset. Its length field is one byte, so it
    // can express at most 255.
    this.prefix  = csh.createConstant(prefix, 255L);
  
    this.setHidden(true);
    
	}
	
	// ICMEntry abstract methods ********	
	
  protected void buildByteArray() throws IOException {

    // The header call receives the total length 40. The writes after it supply the 16 bytes from
    // offset 24 onward, so their order must follow the offset table.
    ByteArrayOutputStream baos                  = new ByteArrayOutputStream();

    // ICMEntry.
    this.buildExtendedByteArrayHeader(baos, binaryType, LENGTH_OF_TYPE9_ICMENTRY_PREFIX, null); 
    // Flag byte at offset 24, followed by the prefix length as a single byte at offset 25.
    baos.write(ByteArray.numToByteArray((int) flagsByte
                                        , LENGTH_OF_FLAGBYTES));
    baos.write(ByteArray.numToByteArray(this.prefix.getLength()
                                        , LENGTH_OF_TEMPLATE_LENGTH));
    // Two zero bytes fill the template-length padding at offsets 26 and 27.
    baos.write(0);
    baos.write(0);
    // The 4-byte existence-byte offset goes at offset 28.
    baos.write(ByteArray.numToByteArray(this.offsetOfExistenceByte
                                        , LENGTH_OF_EXISTENCE_BYTE));
    // One 8-byte write covers both the existence-byte padding at 32 and the template offset at 36.
    // The parsing constructor reads the template offset as an int from 36, which is the last four
    // of these bytes.
    baos.write(ByteArray.numToByteArray(this.prefix.getOffset()
                                        , LENGTH_OF_TEMPLATE_OFFSET
                                        + LENGTH_OF_EXISTENCE_BYTE_PADDING));
    // The length is zero, so no variable-length buffer follows the fixed fields.
    baos.write(ByteArray.numToByteArray(0L
                                        , LENGTH_OF_VARIABLE_LENGTH_BUFFER));
    setBinaryData(baos.toByteArray());

  }

	public String toString() {

	  StringBuilder sb                           = new StringBuilder();
	  
	  // Prints the common prefix using the same type 9 and length 40 as the binary form.
	  this.extendedEntryPrefixToString(sb, 9, 40, null);

	  sb.append("    FLAGS BYTE: "   + LINE_SEPARATOR);
	  sb.append("        OPTIONAL = "   + this.optional                + LINE_SEPARATOR);
	  sb.append("        NILLABLE = "   + this.nillable                + LINE_SEPARATOR);
	  sb.append("        FIXED = "   + this.fixed                + LINE_SEPARATOR);
	  sb.append("        IMPLIED = "   + this.implied                + LINE_SEPARATOR);
	  sb.append("        CONTENT-TYPE = "   + this.contentType                + LINE_SEPARATOR);
	  sb.append("    LENGTH OF PREFIX = "   + this.prefix.getLength()                + LINE_SEPARATOR);
	  sb.append("    OFFSET WITHIN STRUCTURE OF EXISTENCE BYTE = "   + this.offsetOfExistenceByte                + LINE_SEPARATOR);
	  // Under the offset heading this prints the constant's own string form.
	  sb.append("    OFFSET OF VALUE PREFIX = "   + this.prefix.toString()  + LINE_SEPARATOR);
	  sb.append("    VARIABLE LENGTH BUFFER SPACE LENGTH = "   + LENGTH_OF_VARIABLE_LENGTH_BUFFER + LINE_SEPARATOR);
		return sb.toString();

	}

	//	 Accessors
	public ICMDataElementEntry getDataElement() {
		return dataElement;
	}
	public boolean isOptional() {
		return optional;
	}
	public String getNameSpace() {
    return qname.getNamespaceURI();
	}
	public String getLocalName() {
    return qname.getLocalPart();
	}

  
	//	 Modifiers

  protected void setDataElement(ICMDataElementEntry dataElement) {
    this.dataElement = dataElement;
  }

  protected void setNextAttribute(ICMAttributeEntryImpl nextAttribute) {
    this.nextAttribute = nextAttribute;
  }

  public boolean isNameSpaceRelevant() {
    return nameSpaceRelevant;
  }

  /**
   * The logical successor of an attribute is its data element, not the next attribute. Walk the
   * chain of attributes with getNextAttributeInChain instead.
   */
  public ICMEntry getLogicalNextEntry() {
    
    return this.dataElement;
    
  }
  
  protected ICMAttributeEntryImpl getNextAttributeInChain() {
    
    return this.nextAttribute;
    
  }

  public boolean isNillable() {

    return this.nillable;
    
  }

  public boolean isContentType() {

    return this.contentType;
    
  }

  /**
   * Constructor from binary ICM contents
   * @param icm                    ICM
   * @param icmContents            ICM contents
   * @param offset                 offset of start of the entry in icmContents
   * @param length                 length of the entry in icmContents
   * @param constants              constants section to build the constants for the entry against
   * @param codePage code page to use for the prefix string in the entry
   * @throws ICMException
   * @throws IOException
   */
  public ICMAttributeEntryImpl(ICMImplFromWSBind icm, byte[] icmContents, int offset, int length, ICMConstantsSectionHolder constants, Charset codePage) throws ICMException, IOException {
    
    // Starts with no constants holder and an empty name. The real type, chain links, flags and
    // prefix are filled in from the bytes below.
    super(ICM.ICMRecord.ATTRIBUTE_RECORD_TYPE, null, 0, "", false, false, icm); 

    setType(ICM.ICMRecord.get(icmContents[offset + OFFSET_OF_ICMENTRY_TYPE]));

    // The next attribute is read from the first-attribute field at offset 8. A positive value is
    // parsed recursively through the ICM, which builds the chain from this attribute to the last;
    // zero or a negative value ends the chain.
    int nextAttributeOffset = ByteArray.byteArrayToInt(icmContents, offset + OFFSET_OF_FIRST_ATTRIBUTE_OFFSET);
    
    if (nextAttributeOffset > 0) {
    
      // The cast throws ClassCastException if the record at that offset is not an attribute
      // record.
      ICMAttributeEntryImpl nextAttr = (ICMAttributeEntryImpl) icm.getICMEntry(icmContents, nextAttributeOffset, constants, codePage);
      this.nextAttribute = nextAttr;
      
    } else {
      
      nextAttribute = null;
      
    }
    
    // The next-entry field at offset 4 accepts zero as a valid offset, unlike the attribute link.
    // The record there must be a data element, and this attribute takes its namespace and local
    // name.
    int nextICMEntryOffset = ByteArray.byteArrayToInt(icmContents, offset + OFFSET_OF_NEXT_ICM_ENTRY);
    
    if (nextICMEntryOffset >= 0) {

      ICMEntry nextICMEntry = icm.getICMEntry(icmContents, nextICMEntryOffset, constants, codePage);
      this.dataElement = (ICMDataElementEntry)nextICMEntry;
      this.qname = new QName(this.dataElement.getNameSpace(), this.dataElement.getLocalName());
      
    }

    // Each bit test masks the byte after it widens to int. The mask removes sign extension, so a
    // byte of 0x80 yields 128 and sets optional.
    flagsByte = (byte) icmContents[offset + OFFSET_OF_FLAGBYTES];
    
    if ((flagsByte & 0x80) > 0) optional        = true;
    if ((flagsByte & 0x40) > 0) nillable        = true;
    if ((flagsByte & 0x20) > 0) fixed           = true;
    if ((flagsByte & 0x10) > 0) implied         = true;
    if ((flagsByte & 0x08) > 0) contentType     = true;
    
    // The & 0xFF mask reads the length as unsigned, in the range 0 to 255; for example, byte 0xC8
    // gives 200 rather than -56.
    int templateLength = icmContents[offset + OFFSET_OF_TEMPLATE_LENGTH] & 0xFF;

    // Absolute position of the prefix bytes within icmContents, read from record offset 36.
    int templateOffset = ByteArray.byteArrayToInt(icmContents, offset + OFFSET_OF_TEMPLATE_OFFSET);
    
    String templatePrefix = ByteArray.byteArrayToString(icmContents, templateOffset, templateLength, codePage, false);
    
    if (templateOffset >= 0) {
      // After creating the constant, setOffset records the prefix's position within the parsed
      // contents.
      this.prefix = constants.createConstant(templatePrefix, 255L);
      this.prefix.setOffset(templateOffset);
    }
    
    // Existence-byte offset read from record offset 28.
    this.offsetOfExistenceByte = ByteArray.byteArrayToInt(icmContents, offset + OFFSET_OF_EXISTENCE_BYTE);
    
    // nameSpaceRelevant has no field in the binary layout, so parsed records keep its default of
    // false.
    setHidden(true);
    
    // Regenerates this record's bytes from the parsed fields, so its binary data follows the
    // 40-byte layout written by buildByteArray rather than being a copy of the input slice.
    buildByteArray();
    
  }

  public QName getQName() {

    return this.qname;
    
  }

  public long getOffsetOfExitenceFlag() {
    return this.offsetOfExistenceByte;
  }

  public boolean isImplied() {
    return this.implied;
  }

  public String getPrefix() {
    
    return this.prefix.getConstant();
    
  }

}
