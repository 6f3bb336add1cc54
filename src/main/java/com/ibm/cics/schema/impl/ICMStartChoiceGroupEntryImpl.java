package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMChoiceGroupEntry;
import com.ibm.cics.schema.ICMEndChoiceGroupEntry;
import com.ibm.cics.schema.ICMEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMStartChoiceGroupEntry;
import com.ibm.cics.schema.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Represents choice group record.
 */
class ICMStartChoiceGroupEntryImpl extends ICMEntryImpl implements ICMStartChoiceGroupEntry {

  final static String COPYRIGHT =
    "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2008, 2015 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

  /** SCCS ID */
  private final static String SCCSID
    = "@(#) ,COM2-201910171409 %I% %E% %U%";

  private final static int ICM_LENGTH_OF_TOTAL_NUMBER_OF_OPTIONS = 1;

  private final static int ICM_LENGTH_OF_UNUSED_SPACE = 6;
  
  private final static int ICM_LENGTH_OF_START_CHOICE_GROUP_RECORD = 40;
  
  // entry type byte written at the start of the record
  private static final byte[] binaryType = new byte[] {11};
  
  private ICMEndChoiceGroupEntry endChoice = null;

  private ICMChoiceGroupEntryImpl currentChoiceEntry = null;  
  private ICMChoiceGroupEntryImpl firstChoiceEntry = null;  
  
  private int totalOptions;

  // name of the structure
  private String structureName = null;
  
  /***** Offsets in an extended entry **********/
  
  // ICMENTRY type attribute
  private final static int LENGTH_OF_ICMENTRY_TYPE = 1;
  private final static int OFFSET_OF_ICMENTRY_TYPE = 0;
  
  // ICMENTRY attributes number
  private final static int LENGTH_OF_ATTRIBUTES_NUMBER = 1;
  private final static int OFFSET_OF_ATTRIBUTES_NUMBER = 1;
  
  // ICMENTRY attributes length
  private final static int LENGTH_OF_ICMENTRY_LENGTH = 2;
  private final static int OFFSET_OF_ICMENTRY_LENGTH = 2;
  
  //  Offset of the next ICMENTRY
  private final static int LENGTH_OF_NEXT_ICMENTRY_OFFSET = 4;
  private final static int OFFSET_OF_NEXT_ICMENTRY_OFFSET = 4;
  
  //  Offset of the next attribute
  private final static int LENGTH_OF_NEXT_ATTRIBUTE_OFFSET = 4;
  private final static int OFFSET_OF_NEXT_ATTRIBUTE_OFFSET = 8;
  
  //  End of group offset
  private final static int LENGTH_OF_END_GOURP_OFFSET = 4;
  private final static int OFFSET_OF_END_GOURP_OFFSET = 12;
  
  //  End of group offset Padding
  private final static int LENGTH_OF_END_GOURP_OFFSET_PADDING = 8;
  private final static int OFFSET_OF_END_GOURP_OFFSET_PADDING = 16;
  
  //  Choices number in the choice group
  private final static int LENGTH_OF_CHOICES_NUMBER_IN_GROUP = 1;
  private final static int OFFSET_OF_CHOICES_NUMBER_IN_GROUP = 24;
  
  //  Temp location length
  private final static int LENGTH_OF_TEMP_LOC_LENGTH = 1;
  private final static int OFFSET_OF_TEMP_LOC_LENGTH = 25;
  
  //  Temp location length Padding
  private final static int LENGTH_OF_TEMP_LOC_LENGTH_PADDING = 10;
  private final static int OFFSET_OF_TEMP_LOC_LENGTH_PADDING = 26;
  
  //  Temp location offset
  private final static int LENGTH_OF_TEMP_NAME_OFFSET = 4;
  private final static int OFFSET_OF_TEMP_NAME_OFFSET = 36;
  
  //  Total length of a type 11 entry
  private final static int LENGTH_OF_TYPE11_ICMENTRY = 40;
  
  /***** END Offsets *********/
  

  /**
   * Overriding the inherited method.
   *
   *
   * @return String
   */
  @Override
  public String toString() {
    return toString(0);
  }

  protected String toString(int indent) {

    /*
     * <prefix> always occurred in the following format:
     * <SPACE><SPACE><Field_Name>=<Field_Description><SPACE>
     * E.g.
     *   ICMENTRY TYPE=11 (0B) - Start choice group entry record
     *
     */

    StringBuilder indentStrB = new StringBuilder();
    //The indentStr is prepended to each line as indentation
    for(int i = 0; i < indent; i++) {
      indentStrB.append(" ");
    }
    String indentStr = indentStrB.toString();

    StringBuilder sb = new StringBuilder();
    super.extendedEntryPrefixToString(sb, 11,
                                      ICM_LENGTH_OF_START_CHOICE_GROUP_RECORD,
                                      endChoice);

    sb.append(indentStr + "    TOTAL NUMBER OF OPTIONS = "
              + totalOptions + LINE_SEPARATOR);
    
    // XML Template Location Name variable
    sb.append(indentStr + "    XML TEMPLATE LOCATION NAME "
              + super.getXMLTemplateVariableNameEntry().toString(indentStr)
              + LINE_SEPARATOR);

    return sb.toString();
  }

  protected void addChoiceEntry( ICMChoiceGroupEntryImpl entry) {
    
    currentChoiceEntry = entry;    
    if (firstChoiceEntry == null) {
      firstChoiceEntry = entry;
    }
  }
  
  @Override
  public ICMChoiceGroupEntry getCurrentChoice() {
    return currentChoiceEntry;
  }

  @Override
  protected void buildByteArray() throws IOException { 
    
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    buildExtendedByteArrayHeader(baos, binaryType, 
                                 ICM_LENGTH_OF_START_CHOICE_GROUP_RECORD,
                                 endChoice);
    
    // total options 
    baos.write(ByteArray.numToByteArray(totalOptions, ICM_LENGTH_OF_TOTAL_NUMBER_OF_OPTIONS));
       
    // Length XML template variable name tag    
    int tempVariableLength  = super.getXMLTemplateVariableNameEntry().getLength();
    baos.write(ByteArray.numToByteArray(tempVariableLength, ICM_LENGTH_OF_TOTAL_NUMBER_OF_OPTIONS));
    
    // unused space 
    baos.write(ByteArray.numToByteArray(0L, ICM_LENGTH_OF_UNUSED_SPACE));
    
    // Offset XML template variable name tag
    int tempVariableOffset = super.getXMLTemplateVariableNameEntry().getOffset();
    baos.write(ByteArray.numToByteArray(tempVariableOffset, 8));
    
    setBinaryData( baos.toByteArray() );
  }

  public void setEndChoiceGroupEntry( ICMEndChoiceGroupEntry end) {
    endChoice = end;
  }

  public ICMEndChoiceGroupEntry getEndChoiceGroupEntry() {
    return endChoice;
  }
  
  /**
   * @see ICMStartChoiceGroupEntry#getTotalOptions()
   */
  @Override
  public int getTotalOptions() {
    return totalOptions;
  }
  
  /**
   * @see ICMStartChoiceGroupEntry#setTotalOptions(int)
   */
  @Override
  public void setTotalOptions(int totalNumberOfOptions) {
	  totalOptions = totalNumberOfOptions;
  }

  /**
   * @see ICMStartChoiceGroupEntry#getStructureName
   */
  @Override
  public String getStructureName() {
    return structureName;
  }
  /**
   * @see ICMStartChoiceGroupEntry#setStructureName
   */
  @Override
  public void setStructureName(String structureName) {
    this.structureName = structureName;
  }

  /**
   * Constructor when created from a WSBind mapping file.
   */
  protected ICMStartChoiceGroupEntryImpl (String simplifiedXPath, ICMConstantsSectionHolder cse,
                                int mappingLevel, String strucLocationName,
                                String structureName, ICM icm)
    throws ICMException
  {
    super(ICM.ICMRecord.START_CHOICE_GROUP_ENTRY_TYPE, cse, mappingLevel, simplifiedXPath, false, false, icm);    

    this.setXMLTemplateVariableName(strucLocationName);
    this.setStructureName(structureName);
  }
    
  /**
   * Constructor when created from a parsed byte array.
   */
  public ICMStartChoiceGroupEntryImpl (ICMImplFromWSBind icm,
                                byte[] ICMContents, int offset, int length,
                                ICMConstantsSectionHolder constants, Charset CodePage)
    throws ICMException, IOException
  {
    super(ICM.ICMRecord.START_CHOICE_GROUP_ENTRY_TYPE, null, 0, "", false, false, icm);
    
    // get ICM entry type
    this.setType(ICM.ICMRecord.get(ICMContents[offset + OFFSET_OF_ICMENTRY_TYPE]));
    
    // Check the type
    if (getTypeEnum() != ICM.ICMRecord.START_CHOICE_GROUP_ENTRY_TYPE) {
      throw new ICMException("INTERNAL ERROR: Wrong ICM Entry Type : " + getTypeEnum());
    }
    
    // Update the next ICM entry offset
    int nextICMEntryOffset = 
        ByteArray.byteArrayToInt(ICMContents, offset  + OFFSET_OF_NEXT_ICMENTRY_OFFSET);
    if (nextICMEntryOffset > 0 ) {
      ICMEntry nextICMEntry = icm.getICMEntry(ICMContents, nextICMEntryOffset, constants, CodePage);
      setLogicalNextEntry(nextICMEntry);
    }
    
    // get end group offset
    int groupEndOffset = 
        ByteArray.byteArrayToInt(ICMContents, offset  + OFFSET_OF_END_GOURP_OFFSET);
    if ( groupEndOffset > 0 ) {
      endChoice = (ICMEndChoiceGroupEntryImpl)icm.getICMEntry(ICMContents, groupEndOffset, constants, CodePage);
    }
    
    // get totalNumberOfOptionsInthisChoiceGroup
    int numberOfChoicesInGroup = ICMContents[offset + OFFSET_OF_CHOICES_NUMBER_IN_GROUP];
    setTotalOptions(numberOfChoicesInGroup);
    
    //   retrieve the XML NAME variable
    int insertNameLength   = ICMContents[offset + OFFSET_OF_TEMP_LOC_LENGTH];
    int insertNameOffset = 
        ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_TEMP_NAME_OFFSET);
    String xml_name = ByteArray.byteArrayToString(ICMContents, insertNameOffset,
                                                  insertNameLength, CodePage, false);
    if(xml_name.length()>0) {
      this.xmlName = constants.createConstant(xml_name, 255L);
      this.xmlName.setOffset(insertNameOffset);
    }      
 
    // Set the first choice entry to the next logical entry
    firstChoiceEntry = (ICMChoiceGroupEntryImpl)this.getLogicalNextEntry();
    
    buildByteArray();
    
  }
  
  @Override
  public ICMEndChoiceGroupEntry getEndEntry() {
    return endChoice;
  }
  
  /**
   * @see ICMStartChoiceGroupEntry#getFirstEntry
   */  
  @Override
  public ICMChoiceGroupEntry getFirstEntry(){
    return firstChoiceEntry;
  }

}
