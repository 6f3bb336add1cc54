/*
 * Parses one ICM binary image, found in a byte array at a given offset, into a model of its header
 * fields, index entries, data records and XML template, and can write that model back with
 * toByteArray. The constructor does all the parsing in stages. First come the header fields. Next
 * the index entries, located through the plain offset table or the optimised index, chained in
 * order and linked to their children. Then the data records, read back to back. Last come the
 * links between records: choice groups, logical-next chains, repeat ends and abstract-type
 * options. getICMEntry and getICMIndexEntry build each record once per offset through maps that
 * exist only during construction, so every cross-reference resolves to the same object. The ICM
 * building methods throw ICMException instead of building anything.
 */
package com.ibm.cics.schema.impl;

import com.ibm.cics.gen.api.IPlatform;
import com.ibm.cics.gen.api.IWSBindFile;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMAbstractTypeOptionEntry;
import com.ibm.cics.schema.ICMAbstractTypeStartEntry;
import com.ibm.cics.schema.ICMAttributeEntry;
import com.ibm.cics.schema.ICMEndDataSectionEntry;
import com.ibm.cics.schema.ICMEndRepeatEntry;
import com.ibm.cics.schema.ICMEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMFixedRepeatEntry;
import com.ibm.cics.schema.ICMIndexEntry;
import com.ibm.cics.schema.ICMInputArrayEndDataType;
import com.ibm.cics.schema.ICMInputArrayStartDataType;
import com.ibm.cics.schema.ICMInputContainerDataType;
import com.ibm.cics.schema.ICMInputSimpleDataType;
import com.ibm.cics.schema.ICMInputStructureEndDataType;
import com.ibm.cics.schema.ICMInputStructureStartDataType;
import com.ibm.cics.schema.ICMLengthException;
import com.ibm.cics.schema.ICMRepeatEntry;
import com.ibm.cics.schema.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class ICMImplFromWSBind implements ICM {
	static final String COPYRIGHT =
			"Licensed Materials - Property of Example Corp " +
					"5655-Y04 " +
					"(c) Copyright Example Corp 2007, 2017 All Rights " +
					"Reserved. US Government Users Restricted " +
					"Rights - Use, duplication or disclosure " +
					"restricted by GSA ADP Schedule Contract with " +
					"Example Corp.";

	private static final String SCCSID = "@(#) ,"+"COM2-201910171409 %I% %E% %U%";

	/**
	 * The eyecatcher and the name are decoded and encoded with this EBCDIC code page whatever code
	 * page the caller passes. The caller's code page is used for the template, the records and the
	 * constants.
	 */
	protected static final Charset default_CodePage = Charset.forName("Cp037");
	
	/**
	 * Passed to ByteArray.byteArrayToString to choose whether decoded text is trimmed.
	 */
	protected static final boolean TRIM = true;
	protected static final boolean NOTRIM = false;
	
	/**
	 * Marks numeric header fields not yet read; getICMFormatVersionNumber checks it before mapping
	 * the major version.
	 */
	private static final long NOT_SET = -1;

	private Map < QName , ICMIndexEntry > topLevelEntries = new HashMap<QName,ICMIndexEntry> ();




	/**
	 * Data records in file order, built by the constructor and returned as is by getContents.
	 */
	private List < ICMEntry > ICMEntryList = null;	

	
	/**
	 * Index entries in index order; each one's position plus one is the entry number given by
	 * setEntryNum and written into the optimised index by toByteArray.
	 */
	private List < ICMIndexEntryImpl > ICMIndexEntryList = new ArrayList < ICMIndexEntryImpl > ( 100 );

	/**
	 * Array form of ICMIndexEntryList, built on the first call to getICMIndexEntries and reused
	 * afterwards.
	 */
	private ICMIndexEntryImpl [] ICMIndexEntries = null;
	
	/**
	 * Record length picked by the last switch in getICMEntry and passed to the entry's
	 * constructor.
	 */
	private int currentICMEntryLength = 0;



	/**
	 * The template as a constant in the constants section, carrying its offset in the image; set
	 * only when the template offset is not negative.
	 */
	private ICMConstantsSectionEntry XMLTemplate = null;

	private List<XMLTemplateEvent> xmlTemplateEvents = null;
	
	private static final long ICM_XML_TEMPLATE_MAX_VALUE = Long.MAX_VALUE;

	/**
	 * The constructor's code page, used again by toByteArray to encode the constants section.
	 */
	private Charset currentCodePage = default_CodePage;

	private int OFFSET_OF_DATA_SECTION = 0;

	private long ICMLength = NOT_SET;

	private String ICMEyeCatcher = null;

	private long MajorVersionNumber = NOT_SET;

	private long MinorVersionNumber = NOT_SET;

	private String ICMName = null;

	private long StructureSize = NOT_SET;



	private long XMLTemplateOffset = NOT_SET;


	private long XMLTemplateLength = NOT_SET;


	/**
	 * Bit field read from offset 80: bit 1 marks top-down JSON, 2 little-endian, 4 ASCII zoned
	 * data and 0x10 data screening.
	 */
	private long flagsOverflow = NOT_SET;

	private String XMLTemplateStr = null;

	private long IndexEntryNumber = NOT_SET;

	private long OptIndexOffset = NOT_SET;

	private long FirstIndexEntryOffset = NOT_SET;

	/**
	 * Flag byte from offset 95. Its bits are tested by isNamespaceSignificance through
	 * isDataTruncation and rebuilt one by one in toByteArray.
	 */
	private byte ICMIndexFlag = 0;


	private ICMConstantsSectionHolder constants = new ICMConstantsSectionHolder();
	
	/**
	 * When non-null, takes priority over the endianness bit in flagsOverflow; set through
	 * setEndianType.
	 */
	private IPlatform.EndianType endianTypeOverride = null;
	
	private IPlatform.ZonedEncodingType zonedEncodingTypeOverride = null;


	private static final int DATA_ELEMENT_RECORD_TYPE_LENGTH = 64;
	private static final int FIXED_REPEAT_RECORD_TYPE_LENGTH = 56;
	private static final int VARIABLE_REPEAT_RECORD_TYPE_LENGTH = 56;
	private static final int END_REPEAT_RECORD_TYPE_LENGTH = 8;
	private static final int END_DATA_SECTION_TYPE_LENGTH = 8;
	private static final int EXTENDED_DATA_ELEMENT_RECORD_TYPE_LENGTH = 88;
	private static final int EXTENDED_FIXED_REPEAT_RECORD_LENGTH = 80;
	private static final int EXTENDED_VARIABLE_REPEAT_RECORD_LENGTH = 80;
	private static final int ATTRIBUTE_RECORD_TYPE_LENGTH = 40;
	private static final int RAW_XML_RECORD_TYPE_LENGTH = 48;
	private static final int START_CHOICE_GROUP_ENTRY_TYPE_LENGTH = 40;
	private static final int END_CHOICE_GROUP_ENTRY_TYPE_LENGTH = 24;
	private static final int CHOICE_GROUP_ENTRY_START_TYPE_LENGTH = 88;
	private static final int  CHOICE_GROUP_ENTRY_END_TYPE_LENGTH = 24;
	private static final int  ABSTRACT_TYPE_START_TYPE_LENGTH = 48;
	private static final int  ABSTRACT_TYPE_END_TYPE_LENGTH = 24;
	private static final int  ABSTRACT_TYPE_OPTION_TYPE_LENGTH = 40;
	private static final int RAW_JSON_RECORD_TYPE_LENGTH = 48;

	/**
	 * Indexed by record type code minus one, so the order must follow the codes; for example a
	 * record with code 1 moves the data-section scan on by 64 bytes.
	 */
	private static final int[] TYPE_LENGTH = new int[]{DATA_ELEMENT_RECORD_TYPE_LENGTH,
		FIXED_REPEAT_RECORD_TYPE_LENGTH,
		VARIABLE_REPEAT_RECORD_TYPE_LENGTH,
		END_REPEAT_RECORD_TYPE_LENGTH,
		END_DATA_SECTION_TYPE_LENGTH,
		EXTENDED_DATA_ELEMENT_RECORD_TYPE_LENGTH,
		EXTENDED_FIXED_REPEAT_RECORD_LENGTH,
		EXTENDED_VARIABLE_REPEAT_RECORD_LENGTH,
		ATTRIBUTE_RECORD_TYPE_LENGTH,
		RAW_XML_RECORD_TYPE_LENGTH,
		START_CHOICE_GROUP_ENTRY_TYPE_LENGTH,
		END_CHOICE_GROUP_ENTRY_TYPE_LENGTH,
		CHOICE_GROUP_ENTRY_START_TYPE_LENGTH,
		CHOICE_GROUP_ENTRY_END_TYPE_LENGTH,
		ABSTRACT_TYPE_START_TYPE_LENGTH,
		ABSTRACT_TYPE_END_TYPE_LENGTH,
		ABSTRACT_TYPE_OPTION_TYPE_LENGTH,
		RAW_JSON_RECORD_TYPE_LENGTH};
	
	private boolean useNamespaces;
	public enum ErrorToleration {NONE, NULLS, ALL};
	
	private ErrorToleration et;
	
	
	
	public ICMConstantsSectionHolder getConstants(){
		return constants;
	
	}

	
	
	public String getICMEyeCatcher(){
		return ICMEyeCatcher;
	}
	
	public long getMajorVersionNumber(){
		return MajorVersionNumber;
	}

	public long getMinorVersionNumber(){
		return MinorVersionNumber;
	}
	
	/**
	 * Major version 1 maps to level 1.0 and so on up to 11, which maps to 4.3. Any other value, or
	 * an unset version, gives null. The cast to int happens only after the NOT_SET check.
	 */
	public IWSBindFile.MappingLevel getICMFormatVersionNumber(){

		if (MajorVersionNumber == NOT_SET) {
			return null;
		}
		int intMappingLevel = (int) MajorVersionNumber;
		switch (intMappingLevel){
			case 1: return IWSBindFile.MappingLevel.MAPPING_LEVEL_1_0;
			case 2: return IWSBindFile.MappingLevel.MAPPING_LEVEL_1_1;
			case 3: return IWSBindFile.MappingLevel.MAPPING_LEVEL_1_2;
			case 4: return IWSBindFile.MappingLevel.MAPPING_LEVEL_2_0;
			case 5: return IWSBindFile.MappingLevel.MAPPING_LEVEL_2_1;
			case 6: return IWSBindFile.MappingLevel.MAPPING_LEVEL_2_2;
			case 7: return IWSBindFile.MappingLevel.MAPPING_LEVEL_3_0;
			case 8: return IWSBindFile.MappingLevel.MAPPING_LEVEL_4_0;
			case 9: return IWSBindFile.MappingLevel.MAPPING_LEVEL_4_1;
			case 10: return IWSBindFile.MappingLevel.MAPPING_LEVEL_4_2;
			case 11: return IWSBindFile.MappingLevel.MAPPING_LEVEL_4_3;

		}
	
		return null;
	}
	
	public String getICMName(){
		return ICMName;
	}
	
	public long getStructureSize(){
		return StructureSize;
	}

	public long getXMLTemplateOffset(){
		return XMLTemplateOffset;
	}
	
	private long getFlagsOverflow(){
		return flagsOverflow;
	}
	
	public boolean isTopDownJSON(){
		if (( getFlagsOverflow() & 1L) == 1L){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the endianType
	 */
	public IPlatform.EndianType getEndianType() {
		//An explicit override takes priority
		if(endianTypeOverride != null){
			return endianTypeOverride;
		}
		
		// Without an override, bit 2 of flagsOverflow chooses little-endian and its absence
		// big-endian. toByteArray writes flagsOverflow as read, so an override is not stored in
		// the output.
		if (( getFlagsOverflow() & 2L) == 2L){
			return IPlatform.EndianType.LITTLE_ENDIAN;
		} else {
			return IPlatform.EndianType.BIG_ENDIAN;
		}

	}

	public void setEndianType(IPlatform.EndianType endianness) {
		this.endianTypeOverride = endianness; 
	}
	
	/**
	 * @return the zonedEncodingType
	 */
	public IPlatform.ZonedEncodingType getZonedEncodingType() {
		//An explicit override takes priority
		if(zonedEncodingTypeOverride != null){
			return zonedEncodingTypeOverride;
		}
		
		// Without an override, bit 4 of flagsOverflow chooses ASCII zoned data and its absence
		// EBCDIC.
		if (( getFlagsOverflow() & 4L) == 4L){
			return IPlatform.ZonedEncodingType.ZONED_ASCII;
		} else {
			return IPlatform.ZonedEncodingType.ZONED_EBCDIC;
		}

	}

	public void setZonedEncodingType(IPlatform.ZonedEncodingType zoned) {
		this.zonedEncodingTypeOverride = zoned;
	}
	
	public long getXMLTemplateLength(){
		return XMLTemplateLength;
	}

	public String getXMLTemplate(){
		return XMLTemplateStr;
	}

	public long getDataOffset(){
		return OFFSET_OF_DATA_SECTION;
	}

	public long getNumberOfIndexEntries() {
		return IndexEntryNumber;
	}

	public long getOptIndexOffset() throws ICMLengthException {
		return OptIndexOffset;
	}

	public long getFirstIndexEntryOffset() throws ICMLengthException {
		return FirstIndexEntryOffset;
	}

	public boolean isNamespaceSignificance(){
		return (ICMIndexFlag & 1) != 0;
	}

	public boolean isAttributeSignificance(){
		return (ICMIndexFlag & 2) != 0;
	}

	public boolean isRequestMessage(){
		return (ICMIndexFlag & 4) != 0;
	}

	public boolean isResponseMessage(){
		return (ICMIndexFlag & 8) != 0;
	}

	public boolean isXOPEligible(){
		return (ICMIndexFlag & 0x10) != 0;
	}

	public boolean isOptIndexAvailable(){
		return (ICMIndexFlag & 0x20) != 0;
	}

	public boolean isXsiStyle(){
		return (ICMIndexFlag & 0x40) != 0;
	}
	
	public boolean isDataTruncation(){
		return (ICMIndexFlag & 0x80) != 0;
	}
	
	public boolean isDataScreening(){
		// Bit 0x10 of flagsOverflow, compared with its decimal value 16.
		if (( getFlagsOverflow() & 0x10L) == 16L){
			return true;
		} else {
			return false;
		}
	}
	
	public ErrorToleration getErrorToleration(){
		// Worked out on the first call and cached in et: NONE by default, NULLS when the
		// truncation bit is set, ALL when the screening bit is set. Screening is checked last, so
		// with both bits set the result is ALL.
		if(et==null){
			et=ErrorToleration.NONE;
			if(isDataTruncation()){
				et=ErrorToleration.NULLS;
			}
			if(isDataScreening()){
				et=ErrorToleration.ALL;
			}
		}
		return et;
	}

	
	/**
	 *  Constructor for the ICM
	 * 
	 * @param WSBindContent
	 *
	 * @throws ICMException
	 * @throws IOException
	 */
	public ICMImplFromWSBind(byte [] WSBindContent, int offset, Charset CodePage, boolean useNamespaces) throws ICMException, IOException {
		this.useNamespaces = useNamespaces;
		// Read first because it sizes the copy below. toByteArray writes the length as an 8-byte
		// field at offset 16, so this read at 20 falls inside that field.
		ICMLength = ByteArray.byteArrayToInt (WSBindContent, offset + 20 );
		currentCodePage = CodePage;
		byte [ ] currentICMContents = new byte [ ( int ) ICMLength ];

		// From here on every offset is relative to the start of this copy rather than to
		// WSBindContent.
		System.arraycopy ( WSBindContent , offset , currentICMContents , 0 , ( int ) ICMLength );

		ICMEyeCatcher = ByteArray.byteArrayToString ( currentICMContents , 0 , 8 , default_CodePage , TRIM );

		// A wrong eyecatcher stops parsing with an unchecked exception before any other field is
		// read.
		if (!ICMEyeCatcher.equals(">DFHICM<")){
			throw new RuntimeException ( "Unrecognised ICM eyecatcher: "+ ICMEyeCatcher );
		}
		
		MajorVersionNumber = ByteArray.byteArrayToInt ( currentICMContents , 8 );

		MinorVersionNumber = ByteArray.byteArrayToInt ( currentICMContents , 12 );

		ICMName = ByteArray.byteArrayToString ( currentICMContents , 24 , 32 , default_CodePage , TRIM );

		// toByteArray writes structure size, template offset and template length as 8-byte fields
		// at 56, 64 and 72; they are read here from inside those fields at 60, 68 and 76.
		StructureSize = ByteArray.byteArrayToInt ( currentICMContents , 60 );

		XMLTemplateOffset = ByteArray.byteArrayToInt ( currentICMContents , 68 );

		XMLTemplateLength = ByteArray.byteArrayToInt ( currentICMContents , 76 );

		flagsOverflow = ByteArray.byteArrayToInt(currentICMContents, 80);
		
		// A trimmed copy of the template decoded with the caller's code page; the untrimmed copy
		// goes into the constants section below.
		XMLTemplateStr = ByteArray.byteArrayToString ( currentICMContents , ( int ) getXMLTemplateOffset ( ) , ( int ) getXMLTemplateLength ( ) , currentCodePage , TRIM );

		OFFSET_OF_DATA_SECTION = ByteArray.byteArrayToInt ( currentICMContents , 84 );

		IndexEntryNumber = ByteArray.byteArrayToInt ( currentICMContents , 88 );

		// Three bytes at 92, so the flag byte follows at 95, matching the 3-byte and 1-byte writes
		// in toByteArray.
		OptIndexOffset = ByteArray.byteArrayToInt ( currentICMContents , 92 , 3 );

		// Read from offset 96, which is also where the table of 2-byte index-entry offsets begins.
		FirstIndexEntryOffset = ByteArray.byteArrayToInt ( currentICMContents , 96 , 2 );

		ICMIndexFlag = currentICMContents [ 95 ];

		if (ICMLength<ICMEyeCatcher.length()){
			throw new ICMException("ICM content length too short.");
		}

		if (!ICMEyeCatcher.equalsIgnoreCase(">DFHICM<")) {
			throw new ICMException("Not a correct ICM.");
		}

		int XML_template_offset = (int) XMLTemplateOffset;
		int XML_template_length = (int) XMLTemplateLength;
		// The template is read from WSBindContent, so the ICM's base offset is added back. It is
		// kept untrimmed and stored as a constant carrying its own offset.
		if (XML_template_offset >= 0) {
			String xml_tempalte = ByteArray.byteArrayToString(WSBindContent,
					offset + XML_template_offset, XML_template_length,
					CodePage, false);
			XMLTemplate = constants.createConstant(xml_tempalte ,
					ICM_XML_TEMPLATE_MAX_VALUE);	
			XMLTemplate.setOffset(XML_template_offset);
		}

		int offset_currentIndexEntryOffset = -1;
		int currentIndexEntryOffset = -1;
		Integer currentIndexEntryOffsetInteger = null;
		ICMIndexEntryImpl prev = null;
		ICMIndexEntryImpl curr = null;
		
		//We read index entries now
		for (int i = 0; i<getNumberOfIndexEntries(); i++) {
			// Byte position of slot i in the 2-byte offset table; for example the third entry
			// (i=2) is read from offset 100.
			offset_currentIndexEntryOffset = i * 2;
			if (!isOptIndexAvailable()) {
				currentIndexEntryOffset = ByteArray.byteArrayToInt(
						currentICMContents, 96
						+ offset_currentIndexEntryOffset, 2);
				
			} else {		//Read the entry offset from the optimised index
				// Records in the optimised index are 16 bytes and the first is a summary record,
				// so entry i is in record i+1, with its index-entry offset at byte 12. For
				// example, with OptIndexOffset 200, entry 0's offset is read at 228.
				currentIndexEntryOffset = (int) getOptIndexOffset() + ((i + 1)   * 16);
				currentIndexEntryOffset += 12;
				currentIndexEntryOffset = ByteArray.byteArrayToInt(currentICMContents, currentIndexEntryOffset);

			}
			
			// Each entry is chained to the one after it, in index order, through
			// setNextIndexEntry.
			prev = curr;
			curr = getICMIndexEntry(currentICMContents,
					currentIndexEntryOffset, constants, CodePage);
			if (prev!=null){
				//set index link
				prev.setNextIndexEntry(curr);
			}
				
			
			currentIndexEntryOffsetInteger = new Integer(
					currentIndexEntryOffset);
			// Entry numbers are 1-based; the map returns the same object getICMIndexEntry just
			// produced.
			ICMIndexEntryMap.get(currentIndexEntryOffsetInteger).setEntryNum(i+1);
			ICMIndexEntryList.add(
							   ICMIndexEntryMap.get(
								currentIndexEntryOffsetInteger));
		}
		
		/*
		 * Link each index entry to its child entries
		 */
		if (getNumberOfIndexEntries()>0 && isOptIndexAvailable()){
			// Children are linked only when the optimised index is present. For each entry, later
			// entries are scanned until one is more than one level deeper or the list ends. An
			// entry exactly one level deeper whose namespace-qualified XPath starts with the
			// parent's becomes a child. For example, for parent /a (1 part), /a/b (2 parts) is
			// added, /c (1 part) is skipped, and /c/d/e (3 parts) ends the scan.
			for(int i=0; i < ICMIndexEntryList.size()-1; i++) {
				ICMIndexEntryImpl parent = ICMIndexEntryList.get(i);
				int potentialChildPos = i+1;
				ICMIndexEntryImpl potentialChild = ICMIndexEntryList.get(potentialChildPos);

				while (parent.getNumOfParts()+1 >= potentialChild.getNumOfParts()) {
					
					if( (parent.getNumOfParts() < potentialChild.getNumOfParts()) && 
							potentialChild.getXpathForSearchWithNS().startsWith(parent.getXpathForSearchWithNS())
					 ){
						//It is a child
						parent.addChildTag(potentialChild);
					}
					potentialChildPos++;
					if (potentialChildPos<ICMIndexEntryList.size()) {
						potentialChild = ICMIndexEntryList.get(potentialChildPos);
					} else {
						break;
					}
				}
			}
		}

		ICMEntryList = new ArrayList < ICMEntry > ( 100 );//default is 10

		// Records are read back to back from the data section, each step moving on by the fixed
		// length for the record's type code. The scan ends at the template offset or just after
		// the end-data-section record.
		int current_ICM_Entry_Offset = OFFSET_OF_DATA_SECTION;
		ICM.ICMRecord ICMEntryType = null;
		while ( current_ICM_Entry_Offset < XML_template_offset ) {
			// Looked up here only for the end-data-section test; getICMEntry reads the type byte
			// again.
			ICMEntryType = ICM.ICMRecord.get( currentICMContents[current_ICM_Entry_Offset] );
			
			ICMEntryImpl current_ICM_Entry = getICMEntry ( currentICMContents , current_ICM_Entry_Offset , constants , CodePage );

			ICMEntryList.add ( current_ICM_Entry );
			
			current_ICM_Entry_Offset += TYPE_LENGTH[(int) current_ICM_Entry.getTypeEnum().getCode()-1];
			
			if ( ICMEntryType.equals( ICM.ICMRecord.END_DATA_SECTION_TYPE ) ){
				break;
			}

		
		}
		
		/*
		 * This stage must link all Start and End Choice Group Entries
		 */
		for (Iterator<ICMEntry> iterator = getContents().iterator(); iterator.hasNext();) {
			ICMEntry current_ICM = iterator.next();
			ICM.ICMRecord type = current_ICM.getTypeEnum();

			if (type.equals( ICM.ICMRecord.START_CHOICE_GROUP_ENTRY_TYPE)) {
				processComplexedType( iterator , current_ICM);
			}
		}	

		/*
		 * This stage clears the index entry of all raw xml entries
		 */
		for (ICMEntry entry : getContents()){
			// For a fixed repeat that holds raw XML, the index entry of its raw XML record is
			// removed.
			if (entry instanceof ICMFixedRepeatEntry){
				ICMFixedRepeatEntry fr = (ICMFixedRepeatEntry) entry;
				if (fr.isRawXMLContent()){
					((ICMEntryImpl)fr.getRawXMLEntry()).setIndexEntry(null);
				}
			}
		}
		
		/*
		 * Stage 3: Create the logical relationships
		 */

		//link by Logical next offset
		int numEntries = ICMEntryList.size();
		// First pass: an explicit logical-next offset is resolved through getICMEntry, which
		// returns the record already parsed at that offset rather than a duplicate. Then the
		// previous record, if still unlinked, is linked to the current one unless the current one
		// is an attribute. The loop starts at 1, so record 0 takes part here only as a previous
		// record.
		for (int i=1; i<numEntries; i++){
			ICMEntryImpl current = (ICMEntryImpl) ICMEntryList.get(i);
			if (current.getLogicalNextEntry()==null && current.getLogicalNextOffset()>0){
				ICMEntryImpl next = getICMEntry(currentICMContents, current.getLogicalNextOffset(), constants, CodePage);
				current.setLogicalNextEntry(next);
			}

			//link by next entry in list
			ICMEntryImpl previous = (ICMEntryImpl)ICMEntryList.get(i-1);
			if (previous.getLogicalNextEntry()==null && !current.getTypeEnum().equals(ICMRecord.ATTRIBUTE_RECORD_TYPE)){
				previous.setLogicalNextEntry(current);
			}
		}

		//Use the next in list method if no logical nexts:
		for (int i=0; i<numEntries; i++){
			ICMEntryImpl current = (ICMEntryImpl) ICMEntryList.get(i);
			if (current.getLogicalNextEntry()==null && !(current instanceof ICMEndDataSectionEntry)) {
				int next = i + 1;
				while (ICMEntryList.get(next) instanceof ICMAttributeEntry){ //We jump attributes
					next+=2;
				}
				current.setLogicalNextEntry(ICMEntryList.get(next));
			}
		}

		/*
		 * Stage 4: set the repeat end entries
		 */
		for (ICMEntry entry : ICMEntryList){
			if (entry instanceof ICMRepeatEntry){
				ICMRepeatEntry repeat = (ICMRepeatEntry) entry;
				if (repeat.getEndEntry()==null){
					/*We need to traverse the logical next entries until we find the corresponding END entry
					 * Both fixed and variable arrays can be nested. 
					 * Any type of array entry increases the nest level.
					 * When we find an End array and the nest level is already zero we are done.
					 */
					int nestedStarts=0;
					
					ICMEntry next = repeat.getLogicalNextEntry();
					
					while (!(next instanceof ICMEndRepeatEntry) || nestedStarts>0){
						if (next instanceof ICMRepeatEntry){
							nestedStarts++;
						}
						if (next instanceof ICMEndRepeatEntry){
							nestedStarts--;
						}
						next = next.getLogicalNextEntry();
					}
					((ICMRepeatEntryImpl)repeat).setEndEntry( (ICMEndRepeatEntry) next);
				}
			}
		}
		
		/*
		 * Stage 5: set abstract entries
		 */
		for (ICMEntry entry : ICMEntryList){
			// The options are the run of option records that follow an abstract-type start in the
			// logical-next chain; the first record of another kind ends the run.
			if (entry instanceof ICMAbstractTypeStartEntry){
				ICMAbstractTypeStartEntryImpl ats = (ICMAbstractTypeStartEntryImpl)entry;
				ICMEntry next = ats.getLogicalNextEntry();
				while (next instanceof ICMAbstractTypeOptionEntry){
					ats.addOption((ICMAbstractTypeOptionEntry)next);
					next = next.getLogicalNextEntry();
				}
			}
		}
		
		//We can clear these
		ICMEntriesByOffset.clear();;
		ICMIndexEntryMap.clear();
	}

	/**
	 * Takes records from the shared iterator up to this group's END_CHOICE_GROUP record. Each
	 * choice entry start is linked to the record at its stored start offset, and each choice entry
	 * end to this group's start record. A nested group start recurses, so the inner call consumes
	 * the inner records and their end record. If the iterator runs out first, the method just
	 * returns.
	 */
	private void processComplexedType(
			Iterator<ICMEntry> iterator,
			ICMEntry current_ICM) throws IOException, ICMException {

		for (; iterator.hasNext(); ) {
			ICMEntry next_ICM = iterator.next();
			ICM.ICMRecord next_ICM_type = next_ICM.getTypeEnum();
			if ( next_ICM_type.equals( ICM.ICMRecord.END_CHOICE_GROUP_ENTRY_TYPE)) {
				return ;
			}

			if (next_ICM_type.equals(ICM.ICMRecord.CHOICE_GROUP_ENTRY_START_TYPE)) {

				Integer entryStartOffset = new Integer(
						((ICMChoiceGroupEntryImpl) next_ICM)
								.getEntryStartOffset());

				// Relies on ICMEntriesByOffset; a start offset with no parsed record gives null.
				ICMEntry startEntry = ICMEntriesByOffset.get(entryStartOffset); 

				((ICMChoiceGroupEntryImpl) next_ICM).setEntry(startEntry);

				((ICMChoiceGroupEntryImpl) next_ICM).toByteArray();
			}

			if (next_ICM_type.equals(ICM.ICMRecord.CHOICE_GROUP_ENTRY_END_TYPE)) {

				((ICMChoiceGroupEndEntryImpl) next_ICM)
						.setStartChoiceGroupEntry((ICMStartChoiceGroupEntryImpl) current_ICM);
				((ICMChoiceGroupEndEntryImpl) next_ICM).toByteArray();
			}
			

			if (next_ICM_type.equals(ICM.ICMRecord.START_CHOICE_GROUP_ENTRY_TYPE)) {
				processComplexedType(iterator, next_ICM);
			}
		}


	}



	/**
	 * Built once from ICMIndexEntryList on the first call; later calls return the same array.
	 */
	public ICMIndexEntryImpl [] getICMIndexEntries(){
		if (ICMIndexEntries != null) {
			return ICMIndexEntries;
		} else { 
			ICMIndexEntryImpl [] array = new ICMIndexEntryImpl[ICMIndexEntryList.size()];

			for (int i = 0; i<array.length; i++) {
				array[i] = ICMIndexEntryList.get(i);
			}

			ICMIndexEntries = array;

			return ICMIndexEntries;
		}
	}

	/**
	 * Records by offset within the ICM, so a record reached both by the sequential scan and
	 * through a logical-next or choice offset is a single object. It is filled by getICMEntry and
	 * cleared at the end of the constructor. Field initialisers run before the constructor body,
	 * so the map exists even though it is declared after the constructor.
	 */
	private Map<Integer, ICMEntry> ICMEntriesByOffset = new HashMap<Integer, ICMEntry>();
	public   ICMEntryImpl getICMEntry ( byte [ ] ICMContents ,
			int offset ,
			ICMConstantsSectionHolder constants , Charset CodePage ) throws ICMException , IOException {

		Integer current_offset = new Integer(offset);
		ICMEntry entry = ICMEntriesByOffset.get(current_offset);

		if (entry!=null){
			return (ICMEntryImpl) entry;
		}

		// The first byte of each record is its type code. An unknown code gives null and an
		// ICMException, while a known type with no case reaches the default and an unchecked
		// exception, before anything is cached.
		ICM.ICMRecord ICMEntryType = ICM.ICMRecord.get( ICMContents[offset] );
		ICMEntryImpl current_ICM_Entry = null;
		
		if ( ICMEntryType == null ) {
			throw new ICMException ( "INTERNAL ERROR: Wrong ICM Entry Type : " + ICMEntryType );
		}

		switch ( ICMEntryType ) {

		case DATA_ELEMENT_RECORD_TYPE:
			currentICMEntryLength = DATA_ELEMENT_RECORD_TYPE_LENGTH;

			current_ICM_Entry = new ICMDataElementEntryImpl ( 
					this ,
					ICMContents ,
					offset ,
					currentICMEntryLength,
					constants, CodePage) ;

			break;

		case FIXED_REPEAT_RECORD_TYPE:
			currentICMEntryLength = FIXED_REPEAT_RECORD_TYPE_LENGTH;

			current_ICM_Entry = new ICMFixedRepeatEntryImpl ( this ,

					ICMContents ,
					offset ,
					currentICMEntryLength,
					constants,CodePage );

			break;

		case VARIABLE_REPEAT_RECORD_TYPE:
			currentICMEntryLength = VARIABLE_REPEAT_RECORD_TYPE_LENGTH; 
			current_ICM_Entry = new ICMVariableRepeatEntryImpl ( ICMContents ,
					offset ,
					currentICMEntryLength ,
					constants,CodePage,
					this) ;

			break;

		case END_REPEAT_RECORD_TYPE:
			currentICMEntryLength = END_REPEAT_RECORD_TYPE_LENGTH; 
			current_ICM_Entry = new ICMEndRepeatEntryImpl ( ICMContents ,
					offset ,
					currentICMEntryLength,
					constants,CodePage, this) ;

			break;

		case END_DATA_SECTION_TYPE:
			currentICMEntryLength = END_DATA_SECTION_TYPE_LENGTH; 
			current_ICM_Entry = new ICMEndDataSectionEntryImpl ( ICMContents ,
					offset , 
					currentICMEntryLength,
					constants,CodePage, this ) ;

			break;

		case EXTENDED_DATA_ELEMENT_RECORD_TYPE:
			currentICMEntryLength = EXTENDED_DATA_ELEMENT_RECORD_TYPE_LENGTH;

			current_ICM_Entry = new ICMExtendedDataElementEntryImpl ( 
					this ,
					ICMContents ,
					offset ,
					currentICMEntryLength,
					constants, CodePage) ;

			break;

		case EXTENDED_FIXED_REPEAT_RECORD:

			currentICMEntryLength = EXTENDED_FIXED_REPEAT_RECORD_LENGTH;

			current_ICM_Entry = new ICMExtendedFixedRepeatEntryImpl(
					this, 
					ICMContents,
					offset, 
					currentICMEntryLength,
					constants, CodePage) ;

			break;

		case EXTENDED_VARIABLE_REPEAT_RECORD:

			currentICMEntryLength = EXTENDED_VARIABLE_REPEAT_RECORD_LENGTH;

			current_ICM_Entry = new ICMExtendedVariableRepeatEntryImpl (
					this, 
					ICMContents,
					offset, 
					currentICMEntryLength,
					constants, CodePage) ;

			break;

		case ATTRIBUTE_RECORD_TYPE:
			currentICMEntryLength = ATTRIBUTE_RECORD_TYPE_LENGTH; 
			current_ICM_Entry = new ICMAttributeEntryImpl ( this ,
					ICMContents ,
					offset , 
					currentICMEntryLength,
					constants,CodePage) ;

			break;

		case RAW_XML_RECORD_TYPE:
			currentICMEntryLength = RAW_XML_RECORD_TYPE_LENGTH; 
			current_ICM_Entry = new ICMRawXMLElementEntryImpl ( this ,
					ICMContents ,
					offset , 
					currentICMEntryLength,
					constants,CodePage) ;

			break;

		case START_CHOICE_GROUP_ENTRY_TYPE:
			
			currentICMEntryLength = START_CHOICE_GROUP_ENTRY_TYPE_LENGTH; 
			current_ICM_Entry = new ICMStartChoiceGroupEntryImpl ( this ,
					ICMContents ,
					offset, 
					currentICMEntryLength,
					constants, CodePage);

			break;

		case END_CHOICE_GROUP_ENTRY_TYPE:

			currentICMEntryLength = END_CHOICE_GROUP_ENTRY_TYPE_LENGTH; 
			current_ICM_Entry = new ICMEndChoiceGroupEntryImpl ( this ,
					ICMContents ,
					offset, 
					currentICMEntryLength,
					constants, CodePage);
			break;

		case CHOICE_GROUP_ENTRY_START_TYPE:

			currentICMEntryLength = CHOICE_GROUP_ENTRY_START_TYPE_LENGTH; 
			current_ICM_Entry = new ICMChoiceGroupEntryImpl( this,
					ICMContents,
					offset,
					currentICMEntryLength,
					constants, CodePage);
			break;

		case CHOICE_GROUP_ENTRY_END_TYPE:

			currentICMEntryLength = CHOICE_GROUP_ENTRY_END_TYPE_LENGTH; 
			current_ICM_Entry = new ICMChoiceGroupEndEntryImpl( this,
					ICMContents,
					offset,
					currentICMEntryLength,
					constants, CodePage);
			break;
		case ABSTRACT_TYPE_START_TYPE:
			
			currentICMEntryLength = ABSTRACT_TYPE_START_TYPE_LENGTH; 
			current_ICM_Entry = new ICMAbstractTypeStartEntryImpl( this, 
														ICMContents, offset, 
														currentICMEntryLength, 
														constants, CodePage);
			break;

		case ABSTRACT_TYPE_END_TYPE:

			currentICMEntryLength = ABSTRACT_TYPE_END_TYPE_LENGTH; 
			current_ICM_Entry = new ICMAbstractTypeEndEntryImpl ( this,
					ICMContents,
					offset, 
					currentICMEntryLength, 
					constants, CodePage);
			break;
			
		case ABSTRACT_TYPE_OPTION_TYPE:

			currentICMEntryLength = ABSTRACT_TYPE_OPTION_TYPE_LENGTH; 
			current_ICM_Entry = new ICMAbstractTypeOptionEntryImpl ( this,
					ICMContents,
					offset,
					currentICMEntryLength,
					constants, CodePage);
			break;

		case RAW_JSON_RECORD_TYPE:
			currentICMEntryLength = RAW_JSON_RECORD_TYPE_LENGTH; 
			current_ICM_Entry = new ICMRawJSONElementEntryImpl ( this ,
					ICMContents ,
					offset , 
					currentICMEntryLength,
					constants,CodePage) ;

			break;
		default:
			throw new RuntimeException ( "Unexpected Entry: " + ICMEntryType );
		}
		
		// Only fully built records are cached and given their offset.
		ICMEntriesByOffset.put(current_offset, current_ICM_Entry);
		current_ICM_Entry.setOffsetIntoICM(offset);
		return current_ICM_Entry;
	}

	/**
	 * Index entries by offset within the ICM; the constructor reads entries back through this map
	 * to number them and add them to the list.
	 */
	private Map<Integer, ICMIndexEntryImpl> ICMIndexEntryMap = new HashMap<Integer, ICMIndexEntryImpl>();
	public ICMIndexEntryImpl getICMIndexEntry ( byte [] currentICMContents ,
			int currentIndexEntryOffset ,
			ICMConstantsSectionHolder constants, Charset CodePage ) throws ICMException , IOException {

		Integer current_entry_offset = new Integer(currentIndexEntryOffset);

		ICMIndexEntryImpl indexEntry = ICMIndexEntryMap.get(current_entry_offset);

		if (indexEntry!=null) {
			return indexEntry;
		}

		ICMIndexEntryImpl currentIndexEntry = new ICMIndexEntryImpl(
				currentICMContents, currentIndexEntryOffset, constants, CodePage, this);

		ICMIndexEntryMap.put(current_entry_offset, currentIndexEntry);

		return currentIndexEntry;
	}

	/*
	 * Methods for building an ICM are not supported here.
	 */
	
	public void addDataElementEntry(ICMInputSimpleDataType fieldParameters) throws ICMException {
		throw new ICMException("INTERNAL ERROR: Invalid method call.");
	}

	public void addElementDeclaration(String wsdlPartNameSpace,
			String wsdlPartName, QName targetQName, boolean validate) throws ICMException {
		throw new ICMException("INTERNAL ERROR: Invalid method call.");
	}

	public void addEndRepeatEntry(ICMInputArrayEndDataType parms) throws ICMException {
		throw new ICMException("INTERNAL ERROR: Invalid method call.");
	}

	public void addFixedRepeatEntry(ICMInputArrayStartDataType parms) throws ICMException {
		throw new ICMException("INTERNAL ERROR: Invalid method call.");
	}

	public void addGlobalTypeDefinition(QName targetQName, boolean nillable) throws ICMException {
		throw new ICMException("INTERNAL ERROR: Invalid method call.");
	}

	public void addTypeDefinition(String wsdlPartNameSpace, String wsdlPartName, QName targetQName)
			throws ICMException {
		throw new ICMException("INTERNAL ERROR: Invalid method call.");	
	}

	public void completedICM() throws ICMException, IOException {
		throw new ICMException("INTERNAL ERROR: Invalid method call.");
	}


	/**
	 * The commarea length is the structure size from the header.
	 */
	public long getCommAreaLength() throws ICMException {
		return getStructureSize();
	}

	public List < ICMEntry > getContents ( ) throws ICMException {
		return  ICMEntryList;
	}

	public long getICMLength ( ) {
		return ICMLength;
	}

	public String [ ] getMessages ( ) {
		return null;
	}



	public String getTargetNameSpace ( ) {
		return null;	 
	}



	public String getTopLevelElementLocalName ( ) {	
		return null;
	}



	public void sendStructEnd ( ICMInputStructureEndDataType data ) throws ICMException {
		throw new ICMException("INTERNAL ERROR: Invalid method call.");
	}

	public void sendStructStart ( ICMInputStructureStartDataType data ) throws ICMException {
		throw new ICMException("INTERNAL ERROR: Invalid method call.");
	}


	/**
	 * Writes the 96-byte header in the layout the constructor reads, then the 2-byte index offset
	 * table padded to 8 bytes, then the index entries. The optimised index follows when its flag
	 * is set, then the records' binary data in list order, and the constants section last.
	 */
	public byte[] toByteArray() throws IOException, ICMException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		/*
		 * Write the main structure
		 */

		baos.write(ByteArray.toCodePageByteArray(getICMEyeCatcher(),8,default_CodePage));
		baos.write(ByteArray.numToByteArray(getMajorVersionNumber(),4));
		baos.write(ByteArray.numToByteArray(getMinorVersionNumber(),4));
		
		baos.write(ByteArray.numToByteArray(getICMLength(),8));
		
		baos.write(ByteArray.toCodePageByteArray(getICMName(),32,default_CodePage));
		baos.write(ByteArray.numToByteArray(getStructureSize(),8));
		baos.write(ByteArray.numToByteArray(getXMLTemplateOffset(),8));
		baos.write(ByteArray.numToByteArray(getXMLTemplateLength(),8));
		baos.write(ByteArray.numToByteArray(flagsOverflow,4));
		baos.write(ByteArray.numToByteArray(getDataOffset(),4));
		baos.write(ByteArray.numToByteArray(getNumberOfIndexEntries(),4));
		baos.write(ByteArray.numToByteArray(getOptIndexOffset(),3));
		// Rebuilt from the individual flag tests, giving the same bits as ICMIndexFlag.
		byte flags = 0;
		if(isNamespaceSignificance()){
			flags |= 1;
		} 
		if(isAttributeSignificance()){
			flags |= 2;
		} 
		if(isRequestMessage()){
			flags |= 4;
		} 
		if(isResponseMessage()){
			flags |= 8;
		} 
		if(isXOPEligible()){
			flags |= 0x10;
		} 
		if(isOptIndexAvailable()){
			flags |= 0x20;
		} 
		if(isXsiStyle()){
			flags |= 0x40;
		}
		if(isDataTruncation()){
			flags |= 0x80;
		}
		baos.write(ByteArray.numToByteArray(flags,1));
		
		/*
		 * Building ICMIndexEntries
		 */
		
		for (Iterator<ICMIndexEntryImpl> indexEntryIterator = ICMIndexEntryList.iterator();indexEntryIterator.hasNext();){
			ICMIndexEntryImpl entry = indexEntryIterator.next();
			// An offset that does not fit an unsigned 2-byte field is written as -1.
			if (entry.getIndexOffset()<=65535 && entry.getIndexOffset()>=0){
				baos.write(ByteArray.numToByteArray(entry.getIndexOffset() ,2));
			} else {
				baos.write(ByteArray.numToByteArray(-1L ,2));
			}
		}
		
		//Optional padding
		int padding = ICMIndexEntryList.size()*2 % 8;
		if (padding>0){
			for (int i=padding; i<8; i++){
				baos.write(new byte[]{0x00});
			}
		}
		
		/*
		 * Add Index Entries
		 */
		for (Iterator<ICMIndexEntryImpl> indexEntryIterator = ICMIndexEntryList.iterator();indexEntryIterator.hasNext();){
			ICMIndexEntryImpl entry = indexEntryIterator.next();
			baos.write(entry.toByteArray());
		}

		//Optionally write optimisation: 
		if (isOptIndexAvailable()){
			// The summary record covers the leading run of one-part entries, numbered from 1. For
			// example, parts 1, 1, 2 give first 1 and last 2; with no top-level entries, first is
			// 0x7FFF and last is 0.
			int lastTopLevelIndexEntry = 0;
			int firstTopLevelIndexEntry = 1;
			while (lastTopLevelIndexEntry < ICMIndexEntryList.size() 
					&& ICMIndexEntryList.get(lastTopLevelIndexEntry).getNumOfParts()==1){
				lastTopLevelIndexEntry++;
				
			}
			if (lastTopLevelIndexEntry==0){
				firstTopLevelIndexEntry = 0x7FFF; //No top level entries
			}
			ICMContentHolder.addOptimisedIndexEntry(baos, firstTopLevelIndexEntry, lastTopLevelIndexEntry, 0, -1L);
			
			for (Iterator<ICMIndexEntryImpl> indexEntryIterator = ICMIndexEntryList.iterator();indexEntryIterator.hasNext();){
				ICMIndexEntryImpl entry = indexEntryIterator.next();
				// Each entry's record uses 0x7FFF as first child and 0 as last child when it has
				// no children; child numbers come from setEntryNum in the constructor.
				int firstChildPos = 0x7FFF; //Used when there is no first child
				if (entry.getFirstChild()!=null) firstChildPos = entry.getFirstChild().getEntryNum();
				int lastChildPos = 0;
				if (entry.getLastChild()!=null) lastChildPos = entry.getLastChild().getEntryNum();
				ICMContentHolder.addOptimisedIndexEntry(baos, firstChildPos, lastChildPos,
						entry.getNumOfParts(), entry.getIndexOffset());
			
			}
		}
		

		/*
		 * Add Data Records
		 */
		for (Iterator<ICMEntry> dataEntryIterator = ICMEntryList.iterator();dataEntryIterator.hasNext();){
			ICMEntry entry = dataEntryIterator.next();
			baos.write(((ICMEntryImpl)entry).getBinaryData());
		}

		/*
		 * Constants section
		 */
		
		constants.compressConstants();
		byte constSecStringArray[] = constants.sortEntry(currentCodePage);
		baos.write(constSecStringArray);
		
		
		return baos.toByteArray();
	}

	//FIXME Implement
	public Element toXMLElement() throws ICMException {
		return null;
	}

	public void addContainerEntry(ICMInputContainerDataType inputParameters)
			throws ICMException {
		throw new ICMException("INTERNAL ERROR: Invalid method call.");
		
	}
	
	public Map <QName, ICMIndexEntry> getTopLevelIndexEntries(){
		return topLevelEntries;
	}

	public List<XMLTemplateEvent> getXMLTemplateEvents() {
		if (xmlTemplateEvents==null){
			// Parsed from the trimmed template string on the first call and cached for later
			// calls.
			xmlTemplateEvents = XMLTemplateEvent.parseXMLTemplate(XMLTemplateStr);
		}
		return xmlTemplateEvents;
	}

	public boolean useNamespaces() {
		return useNamespaces;
	}


}
