package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMExtendedDataElementEntry;
import com.ibm.cics.schema.util.ByteArray;
import com.ibm.cics.schema.utils.MappingLevelHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * ICMExtendedDataElementEntries get created at ICM bind time. Extended versions 
 *  exist for the types TYPE_EX_DATA_ELEMENT (0x06), 
 *  TYPE_EX_FIXED_REPEAT (0x07), TYPE_EX_VAR_REPEAT (0x08), and TYPE_EX_OFFSET
 * (0x09). An extended entry wraps the original entry data with an extended
 *  prefix.
 */
public class ICMExtendedDataElementEntryImpl extends ICMDataElementEntryImpl implements ICMExtendedDataElementEntry {

	/* Standard copyright notice for saved source files    */
	static final String COPYRIGHT = "Licensed Materials - Property of IBM " +
	"5655-Y04 (c) Copyright IBM Corp. 2005, 2015 All Rights Reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure " +
	"restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	/* SCCSID */
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	/** Space reserved in the ICM entry for the variable length buffer space */
	private static final int ICM_LENGTH_OF_BUFFER = 0;
	
	/** Total length of fixed length portions of this structure */
	private static final int ICM_LENGTH_OF_EXT_DATA_ELEMENT_RECORD = 88;
	
	/** a byte array representation of type 06 enumerator */
	private static final byte[] binaryType = { 6 };
	
	/** Space reserved in the ICM entry for count of attribute entries */
	private static final int LENGTH_OF_NUM_ATTRIBUTES = 1;
	/** Record offset for number of attributes */
	private static final int OFFSET_OF_NUM_ATTRIBUTES= 1;

	/** Space reserved in the ICM entry for total length of this record */
	private static final int LENGTH_OF_ENTRY_LENGTH = 2;
	/** The offset to the for total length of record */
	private static final int OFFSET_OF_ENTRY_LENGTH = 2;

	/** Space reserved in the ICM entry for record to record chains */
	private static final int LENGTH_OF_NEXT_ICM_ENTRY = 4;
	/** The offset for the record to record link field */
	private static final int OFFSET_OF_NEXT_ICM_ENTRY = 4;
	
	/** Space reserved in the ICM entry for record to first attribute */
	private static final int LENGTH_OF_FIRST_ATTRIBUTE_OFFSET = 4;
	/** The offset to the field for record to first attribute */
	private static final int OFFSET_OF_FIRST_ATTRIBUTE_OFFSET = 8;
	
	/** Space reserved in the ICM entry for associated END_REPEAT entries */
	private static final int LENGTH_OF_END_REPEAT = 4;
	/** Offset of end repeat pointer */
	private static final int OFFSET_OF_END_REPEAT = 12;
	
	/** Space reserved in the ICM entry for expansion for data elements*/
	private static final int LENGTH_OF_PADDING = 8;
	/** Offset of padding space */
	private static final int OFFSET_OF_PADDING = 16; 

	/** the length of the 'prefix' used in all type 6 entries */
	private static final int LENGTH_OF_TYPE6_ICMENTRY_PREFIX = 24;

	/**
	 * Constructor. Starts out setting the type coming in
	 * 
	 * @throws ICMException
	 *             If something blows up.
	 */
	public ICMExtendedDataElementEntryImpl(ICM.ICMDataType dataType,
			final int LAR, final ICM.WhiteSpace whiteSpace, final String localName,
			final String nameSpace, final String xmlName,
			final String defaultValue, final List<String> comments, ICMConstantsSectionHolder cse,
			final int fractionDigits, final boolean aligned,
			final ICM.EncodingType encodingType,
			final ICM.VaryingLength variableMappingStrategy, final int mappingLevel,
			final String simplifiedXPath, final boolean signIsLeading,
			final boolean separateChar, final boolean slackBytes,
			final String containerName, final ICMSlackBytesElementEntryImpl odoTarget,
			final boolean odoTargetClone, final int minLength, final ICM icm)
			throws ICMException {
		
		super(dataType, LAR, whiteSpace, localName, nameSpace, xmlName,
				defaultValue, comments, cse, fractionDigits, aligned,
				encodingType, variableMappingStrategy, mappingLevel,
				simplifiedXPath, signIsLeading, separateChar, slackBytes,
				containerName, odoTarget, odoTargetClone, minLength, icm);

		// Make sure this type is supported at this mapping level
		if (!MappingLevelHelper.supportsMappingLevel_1_1(mappingLevel) && !isSlackBytes()) {
			throw new ICMException(
					"INTERNAL ERROR: Extended data types are not supported at mapping level "
							+ ICM.MAPPING_LEVELS[mappingLevel] + ".");
		}

		// Now we need to tell the superclasses where the structure starts
		// so they can determine intra structure offsets properly
		setOffsetWithinExtendedStructure(ICMExtendedDataElementEntryImpl.LENGTH_OF_TYPE6_ICMENTRY_PREFIX);
	}

	/**
	 * Generate a string representation of this object for debugging purposes
	 * 
	 * @return The string representation
	 */
	public String toString() {

		StringBuilder sb = new StringBuilder();

		super.extendedEntryPrefixToString(sb,
				6,
				ICM_LENGTH_OF_EXT_DATA_ELEMENT_RECORD,
				null);
		
		// Type Dependent
		sb.append("    EMBEDDED DATA ELEMENT: " + LINE_SEPARATOR);
		sb.append(super.toString(3));
		sb.append("    VARIABLE LENGTH BUFFER SPACE LENGTH = "
				+ ICMExtendedDataElementEntryImpl.ICM_LENGTH_OF_BUFFER + LINE_SEPARATOR);

		return sb.toString();
	}

	/**
	 * Given information in other objects, build a byte array which represents
	 * an ICMEntry in a 'storable' format
	 */
	protected void buildByteArray() throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		//	Build header
		super.buildExtendedByteArrayHeader(baos, binaryType, ICM_LENGTH_OF_EXT_DATA_ELEMENT_RECORD, null);
		//  Build super        		
		super.buildByteArray();
		baos.write(super.getBinaryData());
		//  Build local
		// All data elements have a variable length buffer in the ICM, 
		//  however, at this point it is just an empty space which will 
		//  only [on some occasions] get used later 
		baos.write(ByteArray.numToByteArray(ICM_LENGTH_OF_BUFFER, ICM_LENGTH_OF_BUFFER));

		// Now all that's left to do is set the byte array
		super.setBinaryData(baos.toByteArray());
	}

	/**
	 * Constructs a new ICMEntry based on what we read in from the ICM file.
	 * 
	 * @param constants
	 *            Used to resolve values
	 * @throws ICMException
	 * @throws IOException 
	 */
	public ICMExtendedDataElementEntryImpl(ICMImplFromWSBind icm, final byte[] ICMContents,
			final int offset, final int length, final ICMConstantsSectionHolder constants,
			final Charset CodePage) throws ICMException, IOException {
		
		/*
		 * The super constructor will build the data element details. To run
		 * correctly, however, it needs to know the offset within the ICM where
		 * it should look for itself. That is now.
		 */
		super(icm, ICMContents, offset + ICM_EXTENDED_ENTRY_PREFIX_LENGTH, length, constants, CodePage);

		setType(ICM.ICMRecord.get(ICMContents[offset]));

		// Inform our superclass(es) that they exist as a part of an Extended entry
		setOffsetWithinExtendedStructure(LENGTH_OF_TYPE6_ICMENTRY_PREFIX);
	
		// Figure out if we have any pointers back into the ICM
		int nextICMEntryOffset = ByteArray.byteArrayToInt(ICMContents,
				offset + 4);
		
		if (nextICMEntryOffset >= 0) {
			setLogicalNextOffset(nextICMEntryOffset);
		}

		// Add in any attributes.
		int numAttributes = ICMContents[offset + 1];
		if (numAttributes > 0) {
			int firstAttributeOffset = ByteArray.byteArrayToInt(
					ICMContents, offset + 8);
			
			ICMAttributeEntryImpl attr = new ICMAttributeEntryImpl(icm,
					ICMContents, firstAttributeOffset, length, constants, CodePage);
			addAttribute(attr);

			for (int i = 1; i < numAttributes; i++) {
				// This getNext.... call will not fail unless I have an error
				//  in the code.  This is becuase I don't build the attributes
				//  chain itself until I build the byte array. So, if 
				//  something is wrong, it is in the spot below
				ICMAttributeEntryImpl attr1 = attr.getNextAttributeInChain();
				if (attr1 == null) {
					throw new ICMException("Wrong Attribute Number.");
				}
				addAttribute(attr1);
				attr = attr1;
			}
		}	
		// Build the byte array version of the entry based on the local and 
		//  superclass data
		buildByteArray();
	}

}
