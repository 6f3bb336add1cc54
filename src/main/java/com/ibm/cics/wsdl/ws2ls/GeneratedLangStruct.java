package com.ibm.cics.wsdl.ws2ls;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMAbstractTypeEndEntry;
import com.ibm.cics.schema.ICMAbstractTypeOptionEntry;
import com.ibm.cics.schema.ICMAbstractTypeStartEntry;
import com.ibm.cics.schema.ICMAttributeEntry;
import com.ibm.cics.schema.ICMChoiceGroupEndEntry;
import com.ibm.cics.schema.ICMChoiceGroupEntry;
import com.ibm.cics.schema.ICMDataElementEntry;
import com.ibm.cics.schema.ICMEndEntry;
import com.ibm.cics.schema.ICMEndRepeatEntry;
import com.ibm.cics.schema.ICMEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMExtendedDataElementEntry;
import com.ibm.cics.schema.ICMExtendedFixedRepeatEntry;
import com.ibm.cics.schema.ICMExtendedVariableRepeatEntry;
import com.ibm.cics.schema.ICMFixedRepeatEntry;
import com.ibm.cics.schema.ICMRawJSONElementEntry;
import com.ibm.cics.schema.ICMRawXMLElementEntry;
import com.ibm.cics.schema.ICMRepeatEntry;
import com.ibm.cics.schema.ICMStartChoiceGroupEntry;
import com.ibm.cics.schema.ICMVariableRepeatEntry;
import com.ibm.cics.schema.util.ByteArray;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.c.MakeC;
import com.ibm.cics.wsdl.cobol.MakeCobol;
import com.ibm.cics.wsdl.common.Logging;
import com.ibm.cics.wsdl.common.PDSAccessor;
import com.ibm.cics.wsdl.common.Util;
import com.ibm.cics.wsdl.pl1.MakePL1;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

import javax.xml.namespace.QName;

public class GeneratedLangStruct {

	final static String COPYRIGHT = "Licensed Materials - Property of Example Corp "+ //$NON-NLS-1$ // NLS
	"5655-Y04 (c) Copyright Example Corp. 2004, "+// NLS //$NON-NLS-1$ 
	"2015 All Rights Reserved. US Government Users Restricted Rights - "+ // NLS //$NON-NLS-1$
	"Use, duplication or disclosure restricted by GSA ADP Schedule "+// NLS //$NON-NLS-1$
	"Contract with Example Corp."; //$NON-NLS-1$
	private static final String SCCSID = "@(#) ,"+"COM2-201910171409 %I% %E% %U%"; //$NON-NLS-1$ //$NON-NLS-2$
	
	/** The line separator on this platform. */
	private static final String LINE_SEPARATOR = System
			.getProperty("line.separator"); //$NON-NLS-1$
	
	/** The PDS member name. */
	private String pdsName;

	/** The language generator. */
	private MakeLang langGenerator;
	
	/** The code page. */
	private Charset codepage = null;
	
	/** The program interface. Either COMMAREA, CHANNEL, or NA */
	private String programInterface;
	
	/** The log print stream. */
	protected PrintStream log = Logging.getPrintStream();

	private int mappingLevel = -1;

	private boolean usePDSLibs = true;

	private Stack<ICMRepeatEntry> choiceStructureName = new Stack<ICMRepeatEntry>();

	private String elementName = null;

	private Properties inputParms;
	
	private static final boolean C = true;
	private static final boolean CPP = false;

	private static final int CONTAINER_NAME_LENGTH = 16; // Maximum container name length

	private boolean nextDEContent = false;
	
	private boolean isCLike = false;

	private static final Charset CHARSET_CP037 = Charset.forName("Cp037");

	/**
	 * Instantiates a new generated language structure.
	 * 
	 * @param thePDSName the PDS member name
	 * @param artifactName the artifact name
	 * @param structName the structure name
	 * @param theProgramInterface the program interface (COMMAREA, CHANNEL, NA)
	 * @param messageType  the message type (input/output/fault)
	 * @param lang  the language structure to make
	 * @param codepage the code page to write the output in
	 * @param mappingLevel the mapping level to use
	 * @param mep the message exchange pattern (input only/request response)
	 * @param langStructIncrement the language structure increment
	 * @param usePDSLibs whether the output is written to a PDS library
	 * @param zOSPlatform  whether it's z/OS - used to format PICTURE string for COBOL
	 * @param tool the tool being used
	 * @param typeMemberNameMap the type member name map
	 * @param theInputParms the input parameters
	 * @throws CICSWSDLException the cICSWSDL exception
	 */
	public GeneratedLangStruct(String thePDSName, QName artifactName,
			String structName, String theProgramInterface,
			ICM.XMLContentType messageType, int lang, Charset codepage, int mappingLevel,
			int mep, int langStructIncrement, boolean usePDSLibs, boolean zOSPlatform, int tool,
			Map<QName, String> typeMemberNameMap,
			Properties theInputParms)
			throws CICSWSDLException {

		this.pdsName = thePDSName;
		this.codepage = codepage;
		this.mappingLevel = mappingLevel;
		this.usePDSLibs = usePDSLibs;
		this.programInterface = theProgramInterface;
		this.inputParms = theInputParms;
		this.isCLike = false;
		
		// Create the lang structure generation engine.
		switch (lang) {
		case 1: // COBOL
			langGenerator = new MakeCobol(messageType, artifactName, pdsName, structName,
					mappingLevel, mep, langStructIncrement, zOSPlatform, tool, typeMemberNameMap, 
					theInputParms);
			break;
		case 2: // Enterprise PL/I
			langGenerator = new MakePL1(messageType, artifactName, pdsName,
					structName, MakePL1.PLIType.PLI_ENTERPRISE, mappingLevel, mep, langStructIncrement, 
					zOSPlatform, tool, typeMemberNameMap, theInputParms);
			break;
		case 3: // C
			this.isCLike = true;
			langGenerator = new MakeC(messageType, artifactName, pdsName, structName,
					C, mappingLevel, mep, langStructIncrement, zOSPlatform, tool, typeMemberNameMap, 
					theInputParms);
			break;
		case 4: // C++
			this.isCLike = true;
			langGenerator = new MakeC(messageType, artifactName, pdsName, structName,
					CPP, mappingLevel, mep, langStructIncrement, zOSPlatform, tool, typeMemberNameMap, 
					theInputParms);
			break;
		case 6: // other PL/I
			langGenerator = new MakePL1(messageType, artifactName, pdsName, structName,
					MakePL1.PLIType.PLI_OTHER, mappingLevel, mep, langStructIncrement, 
					zOSPlatform, tool, typeMemberNameMap, theInputParms);
			break;
		case 7: // PLX
			langGenerator = new MakePL1(messageType, artifactName, pdsName, structName,
					MakePL1.PLIType.PLX, mappingLevel, mep, langStructIncrement, 
					zOSPlatform, tool, typeMemberNameMap, theInputParms);
			break;
		default:
			throw new CICSWSDLException(
					"INTERNAL_ERROR: illegal value for 'LANG' parameter: " + lang);
		}
	}
	
	
	public final void write(String pdslib) throws CICSWSDLException, IOException {
		if (!usePDSLibs) {
			writeToPC(pdslib);	
		} else {
			writeToPDSLib(pdslib);
		}
	}
	
	
	private void writeToPDSLib(String pdslib) throws CICSWSDLException, IOException {
		String filename;
		if (pdslib.endsWith("'")) {
			filename = pdslib.substring(0, pdslib.length() - 1) + "(" + pdsName + ")'";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ MVSDATASET
		} else {
			filename = pdslib + "(" + pdsName + ")";  //$NON-NLS-1$//$NON-NLS-2$ HOSTPATH 
		}
		
		log.println(LINE_SEPARATOR);
		try {
			boolean issueReplacedMemberMessage = PDSAccessor.exists(filename);
			OutputStream rs = PDSAccessor.getOutputStreamForPDSMember(filename);
			if (rs == null)
				return;

			List<String> output = prepareForPrinting();

			for (int i = 0; i < output.size(); i++) {
				String s = output.get(i);
				byte[] b = null;
				if (codepage != null && !(codepage.equals(""))) {
					b = Util.padBytes(ByteArray.toCodePageByteArray(s, 80, codepage));
				} else {
					b = Util.padBytes(ByteArray.toCodePageByteArray(s, 80, CHARSET_CP037));  //$NON-NLS-1$
				}
				rs.write(b);
				log.println(s);
			}
			rs.close();
			if (issueReplacedMemberMessage) {
				Logging.writeMessage(1, "DFHPI9580I", new Object[]{filename});  //$NON-NLS-1$
			}
		} catch (IOException e) {
			String message = e.getLocalizedMessage();
			if (message == null) {
				message = MessageHandler.buildMessage("DFHPI9581E", null);  //$NON-NLS-1$
				IOException newEx = new IOException(message);
				newEx.initCause(e);
				throw newEx;
			}
			IOException newEx = new IOException(MessageHandler.buildMessage("DFHPI9523E", new Object[]{filename, message})); //$NON-NLS-1$
			newEx.initCause(e);
			throw newEx;
		} catch (IllegalArgumentException e) {
			IOException newEx = new IOException(MessageHandler.buildMessage("DFHPI9523E", new Object[]{filename, e.getLocalizedMessage()})); //$NON-NLS-1$
			newEx.initCause(e);
			throw newEx;
		}
	}
		
	
	private void writeToPC(String pdslib) throws IOException {
		
		String filename = pdslib + File.separator + pdsName;
		
		log.println(LINE_SEPARATOR);
		BufferedWriter bw = null;
		try {
			File outFile = new File(filename);
			boolean issueReplacedMemberMessage = false;
			if (outFile.exists()) {
				issueReplacedMemberMessage = true;
			}
			if (codepage != null && !(codepage.equals(""))) { //$NON-NLS-1$
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile), codepage));
			} else {
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile)));
			}

			List<String> output = prepareForPrinting();

			for (int i = 0; i < output.size(); i++) {
				String s = output.get(i);
				bw.write(s + LINE_SEPARATOR);
				log.println(s);
			}
			if (issueReplacedMemberMessage) {
				Logging.writeMessage(1, "DFHPI9582I", new Object[]{filename});  //$NON-NLS-1$
			}
		} catch (IOException e) {
			IOException newEx = new IOException(MessageHandler.buildMessage("DFHPI9523E", new Object[]{filename, e.getLocalizedMessage()})); //$NON-NLS-1$
			newEx.initCause(e);
			throw newEx;
		} finally {
			if (bw != null) {
				bw.close();
			}
		}		
	}


	private List<String> prepareForPrinting() {
		// Get the elements to print
		List<String> output = langGenerator.getElementsForPrinting(isCLike);

		// get the uncommented output so we can process it as well
		List<String> uncommentedOutput = langGenerator
				.removeCommentsFromStringList(output);

		// Insert a blank line after each line ending with the line terminator
		// that is followed by one that doesn't.
		for (int currentLine = 0; currentLine < output.size() - 1; currentLine++) {
			String line = output.get(currentLine);
			String linePlusOne = output.get(currentLine + 1);
			if (line.endsWith(langGenerator.getLineTerminator())
					&& !linePlusOne.endsWith(langGenerator.getLineTerminator())) { 
				output.add(currentLine + 1, ""); //$NON-NLS-1$
			}
		}


		// Handle splitting all lines that are getting too long,
		// uncommented first, then commented
		uncommentedOutput = langGenerator.splitLongLines(uncommentedOutput, 2,
				0, langGenerator.getMaxLineLength());
		output = langGenerator.splitLongLines(output, 1, 0, langGenerator.getMaxLineLength());
		output = langGenerator.addHeaderFormatting(output);

		// append uncommented to end as it's for definitions
		output.addAll(uncommentedOutput);
		return output;
	}
	
	/**
	 * Generates the language structure from the entries of the ICM.
	 * 
	 * @param icm
	 *            the ICM
	 * @throws CICSWSDLException
	 *             the cICSWSDL exception
	 */
	final void generate(ICM icm) throws CICSWSDLException {
		log.println(LINE_SEPARATOR + "Language Elements found in generated ICM"); //$NON-NLS-1$
		log.println("----------------------------------------"); //$NON-NLS-1$

		List<ICMEntry> contents = null;
		try {
			contents = icm.getContents();
		} catch (ICMException exc) {
			CICSWSDLException newEx;
			if (icm.getMessages().length < 1) {
				newEx = new CICSWSDLException(exc.getLocalizedMessage());
			} else {
				newEx = new CICSWSDLException(icm.getMessages());
			}
			newEx.initCause(exc);
			throw newEx;
		}
		for (int j = 0; j < contents.size(); j++) {
			ICMEntry e = contents.get(j);
			parseRecord(e);

		}
		langGenerator.markEnd();
	}

	/**
	 * Parses the record according to its ICM entry type.
	 * 
	 * @param icmEntry
	 *            the ICM Entry
	 * @throws CICSWSDLException
	 *             the cICSWSDL exception
	 */
	private void parseRecord(ICMEntry icmEntry) throws CICSWSDLException {
		ICM.ICMRecord type = icmEntry.getTypeEnum();
		switch (type) {
		case DATA_ELEMENT_RECORD_TYPE:
			ICMDataElementEntry der = (ICMDataElementEntry) icmEntry;
			// Handle reducing duplicate names by checking if next DEE was
			// marked as having its content put in this level
			if (nextDEContent && inputParms.getProperty("LESS-DUP-NAMES") != null &&
					"YES".equals(inputParms.getProperty("LESS-DUP-NAMES"))) {
				// The next DEE's content has been placed in this level so
				// get unique name for content based upon where it will be stored
				processDataElement(der, langGenerator.getContentUniqueName(der.getLocalName(), false), null);
				nextDEContent = false;
			} else {
				// Process ICM normally
				processDataElement(der, null, null);
			}
			
			if (der instanceof ICMExtendedDataElementEntry) {
				ICMExtendedDataElementEntry eder = (ICMExtendedDataElementEntry) der;
				if (eder.getAttributes() != null){
					processAttributes(eder.getAttributes(), der.getLocalName(), der.getSimplifiedXPath());
				}
			} else {
				// Store the name for the rest of this object to use
				if (elementName == null) {
					elementName = der.getLocalName();
				}
			}
			break;
		case FIXED_REPEAT_RECORD_TYPE:
			// Reset any prior tracking of the last popped up name
			nextDEContent = false;
			ICMFixedRepeatEntry frr = (ICMFixedRepeatEntry) icmEntry;
			boolean structural = frr.isStructural();
			if (!structural) {
				// Check if Attribute for Existence or Namespace
				List<ICMAttributeEntry> attributes = frr.getLogicalNextEntry().getAttributes();
				if (attributes!=null && attributes.size()>0) {
					// Attributes need a structural beginning to contain the data
					structural = true;
				}
				// Check the kind of the next entries
				ICMEntry next = frr.getLogicalNextEntry();
				ICMEntry nextButOne = next.getLogicalNextEntry();
				if (next instanceof ICMDataElementEntry && !(nextButOne instanceof ICMEndRepeatEntry)
						|| next instanceof ICMRawXMLElementEntry || next instanceof ICMStartChoiceGroupEntry
						|| next instanceof ICMAbstractTypeStartEntry) {
					structural = true;
				}
				// If the entry AFTER the FixedRepeat is a DataElement mapped as VARYING_ARRAY, the repeat
				// must be structural when the Lang does not support mapping it as one field.
				if (next instanceof ICMDataElementEntry && !langGenerator.supportsVarMappingAsOneField()) {
					ICMDataElementEntry nextDEE = (ICMDataElementEntry) next;
					if (nextDEE.getVariableLengthMappingStrategyEnum().equals(ICM.VaryingLength.VARYING_ARRAY)) {
						structural = true;
					} 
				}
				// If the entry AFTER the FixedRepeat is a boolean DataElement and the Lang requires
				// two part booleans, the repeat must be structural as the boolean gets an extra filler field.
				if (next instanceof ICMDataElementEntry && langGenerator.requiresTwoPartBoolean()) {
					ICMDataElementEntry nextDEE = (ICMDataElementEntry) next;
					if (nextDEE.getDataTypeEnum().equals(ICM.ICMDataType.BOOLEAN)) {
						structural = true;
					} 
				}
				if (structural) {
					nextDEContent = true;
				}
			} else {
				choiceStructureName.push(frr);
			}

			if (structural){
				log.println("\tSTRUCTURAL FixedRepeat " + frr.getOccurances() //$NON-NLS-1$
					+ ", structure name: " + frr.getStructureName()); //$NON-NLS-1$
			} else {
				log.println("\tSINGLE FixedRepeat " + frr.getOccurances() //$NON-NLS-1$
						+ ", structure name: " + frr.getStructureName()); //$NON-NLS-1$
			}
			
			langGenerator.gotFixedRepeat(frr, structural);
			
			// Process any attributes from fixed repeat
			if (frr instanceof ICMExtendedFixedRepeatEntry) {
				ICMExtendedFixedRepeatEntry efrr = (ICMExtendedFixedRepeatEntry) frr;
				if (efrr.getAttributes() != null){
					processAttributes(efrr.getAttributes(), efrr.getStructureName(), efrr.getSimplifiedXPath());
				}
			}
			break;
		case VARIABLE_REPEAT_RECORD_TYPE:
			// Reset any prior tracking of the last popped up name
			nextDEContent = false;
			
			if (!(programInterface.equalsIgnoreCase("CHANNEL") ||
					programInterface.equalsIgnoreCase("NA"))) {
				throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9583E", null));
			}
			
			// Error at this point if containers are disabled
			if ("true".equals(inputParms.getProperty("DISABLE-CONTAINERS"))) { //$NON-NLS-1$
				throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9730E", null)); //$NON-NLS-1$
			}
			
			ICMVariableRepeatEntry vr = (ICMVariableRepeatEntry) icmEntry;
			log.println("\tVariableRepeat, structure name: " + vr.getStructureName()); //$NON-NLS-1$
			langGenerator.gotVarRepeat(vr);
			// Process any attributes from variable repeat
			if (vr instanceof ICMExtendedVariableRepeatEntry) {
				ICMExtendedVariableRepeatEntry evr = (ICMExtendedVariableRepeatEntry) vr;
				if (vr.getAttributes() != null){
					processAttributes(evr.getAttributes(), evr.getStructureName(), evr.getSimplifiedXPath());
				}
			}
			
			if (vr.isStructural()) {
				choiceStructureName.push(vr);
			}
			break;

		case END_REPEAT_RECORD_TYPE:
			log.println("\tEndRepeat"); //$NON-NLS-1$
			langGenerator.gotEndRepeat();
			if(choiceStructureName.size() > 0){
				ICMEndEntry end = choiceStructureName.peek().getEndEntry();
				if (end == icmEntry) {
					choiceStructureName.pop();
				}
			}			
			break;
		case END_DATA_SECTION_TYPE:
			log.println("\tEnd Data Section"); //$NON-NLS-1$
			break;
		case RAW_JSON_RECORD_TYPE:
			ICMRawJSONElementEntry rjson = (ICMRawJSONElementEntry) icmEntry;
			processRawJSONElement(rjson);
			break;
		case RAW_XML_RECORD_TYPE:
			if (!(programInterface.equalsIgnoreCase("CHANNEL") ||
					programInterface.equalsIgnoreCase("NA"))) {
				throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9667E", null));
			}
			ICMRawXMLElementEntry rxml = (ICMRawXMLElementEntry) icmEntry;
			processRawXMLElement(rxml);
			break;
		case START_CHOICE_GROUP_ENTRY_TYPE:
			if (!(programInterface.equalsIgnoreCase("CHANNEL") ||
					programInterface.equalsIgnoreCase("NA"))) {
				throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9676E", null));
			}
			log.println("   Choice Group Started");
			ICMStartChoiceGroupEntry scg = (ICMStartChoiceGroupEntry) icmEntry;
			if(choiceStructureName.size() > 0){
				scg.setStructureName(choiceStructureName.peek().getStructureName());
			}
			langGenerator.gotChoiceStart(scg);
			break;
			
		case CHOICE_GROUP_ENTRY_START_TYPE:
			log.println("   Choice Group Entry Start");
			ICMChoiceGroupEntry cges = (ICMChoiceGroupEntry) icmEntry;
			//set our choice name to next entry structure names
			ICMEntry nextEntry = cges.getLogicalNextEntry();
			if (nextEntry instanceof ICMRepeatEntry){
				elementName = ((ICMRepeatEntry)nextEntry).getStructureName();
			} else if (nextEntry instanceof ICMDataElementEntry){
				elementName = ((ICMDataElementEntry)nextEntry).getLocalName();
			} else if (nextEntry instanceof ICMRawXMLElementEntry) {
				elementName = ((ICMRawXMLElementEntry)nextEntry).getLocalName();
			} else if (nextEntry instanceof ICMStartChoiceGroupEntry) {
				elementName = ((ICMStartChoiceGroupEntry)nextEntry).getStructureName();
			} else if (nextEntry instanceof ICMAbstractTypeStartEntry) {
				elementName = ((ICMAbstractTypeStartEntry)nextEntry).getElementName();
			}
			if (elementName == null) {
				elementName = "choice";
			}
			cges.setChoiceStructureName(elementName);
			elementName = null;
			langGenerator.gotChoiceMember((ICMChoiceGroupEntry) icmEntry);
			
			break;
		case CHOICE_GROUP_ENTRY_END_TYPE:
			log.println("   Choice Group Entry End");
			langGenerator.gotChoiceMemberEnd((ICMChoiceGroupEndEntry) icmEntry);
			break;
		case END_CHOICE_GROUP_ENTRY_TYPE:
			log.println("   Choice Group Ended");
			langGenerator.gotChoiceEnd();
			break;
		case ABSTRACT_TYPE_START_TYPE:
			log.println("   Abstract Type Start");
			langGenerator.gotAbstractType((ICMAbstractTypeStartEntry) icmEntry);
			break;
			
		case ABSTRACT_TYPE_OPTION_TYPE:
			log.println("   Abstract Type Option");
			langGenerator.gotAbstractTypeOption((ICMAbstractTypeOptionEntry) icmEntry);
			break;
		case ABSTRACT_TYPE_END_TYPE:
			log.println("   Abstract Type End");
			langGenerator.gotAbstractTypeEnd((ICMAbstractTypeEndEntry) icmEntry); 
			break;
		default:
			if (type.getCode() <= ICM.RECORD_TYPES.length) {
				throw new CICSWSDLException(
						"INTERNAL_ERROR: Unrecognised ICM.EntryType of value '" + 
						ICM.RECORD_TYPES[type.getCode()] + "'");
			} else{
				throw new CICSWSDLException(
					"INTERNAL_ERROR: Unrecognised ICM.EntryType of value '" + type + "'");
			}
		}
	}


	private void processAttributes(List<ICMAttributeEntry> attributes, String elName, String simplifiedElementXPath) throws CICSWSDLException {
		Iterator<ICMAttributeEntry> attrs = attributes.iterator();
		while (attrs.hasNext()) {
			ICMAttributeEntry attr = (ICMAttributeEntry) attrs.next();
			log.println("   Attribute, name: " + attr.getLocalName()); //$NON-NLS-1$
			// If optional need a boolean attribute added
			if (attr.isImplied()) {
				List<String> comments = new LinkedList<String>();
				if (attr.isNameSpaceRelevant()) {
					comments.add(MessageHandler.buildMessage(
							"HLL_COMMENT_ATTR_EB_NS", //$NON-NLS-1$
							new Object[]{ attr.getLocalName(), attr.getNameSpace(), simplifiedElementXPath}));
				} else {
					comments.add(MessageHandler.buildMessage(
							"HLL_COMMENT_ATTR_EB", //$NON-NLS-1$
							new Object[]{ attr.getLocalName(), simplifiedElementXPath}));
				}
				comments.add(MessageHandler.getMessage("HLL_COMMENT_ATTR_EB_BOOL")); //$NON-NLS-1$
				String name = langGenerator.getAttributeExistenceUniqueByteName(attr.getLocalName(), elName, attr.isNillable(), false);
				callLangGenerator(name, name, ICM.ICMDataType.BOOLEAN, 0, -1, false, comments, ICM.VaryingLength.NO_VARYING_STRATEGY,false, false, null, -1);
			}
			
			// Create comment for the field itself
			List<String> comments = new LinkedList<String>();
			String attrValueComments = null;
			if (attr.isImplied()) {
				if (attr.isNameSpaceRelevant()) {
					attrValueComments = MessageHandler.buildMessage(
						"HLL_COMMENT_ATTR_OPT_NS", //$NON-NLS-1$
							new Object[] { attr.getLocalName(), attr.getNameSpace(), simplifiedElementXPath });
				} else {
					attrValueComments = MessageHandler.buildMessage(
						"HLL_COMMENT_ATTR_OPT", //$NON-NLS-1$
							new Object[] { attr.getLocalName(), simplifiedElementXPath });
				}
			} else {
				// required
				if (attr.isNameSpaceRelevant()) {
					attrValueComments = MessageHandler.buildMessage(
						"HLL_COMMENT_ATTR_REQ_NS", //$NON-NLS-1$
							new Object[] { attr.getLocalName(), attr.getNameSpace(), simplifiedElementXPath });
				} else {
					attrValueComments = MessageHandler.buildMessage(
						"HLL_COMMENT_ATTR_REQ", //$NON-NLS-1$
							new Object[] { attr.getLocalName(), simplifiedElementXPath });
				}
			}
			comments.add(attrValueComments);
			if (attr.isNillable()) {
				// attribute is nillable add a comment about this
				comments.add(MessageHandler.buildMessage(
						"HLL_COMMENT_ATTR_NILL", new String[]{simplifiedElementXPath})); //$NON-NLS-1$
			}
			ICMDataElementEntry value = attr.getDataElement();
			processDataElement(value, langGenerator.getAttributeUniqueName(attr.getLocalName(), elName, attr.isNillable(), false), comments);
		}
	}

	private void processDataElement(ICMDataElementEntry der, String name, List<String> extraComments) throws CICSWSDLException {
		if (name == null) {
			name = der.getLocalName();
		}
		log.println("   DataElement, name: " + name); //$NON-NLS-1$
		// Facet comments with square brackets replaced
		List<String> comments = getFacets(der.getComments());
		// Add default if present
		if (der.getDefaultValue()!=null && !"".equals(der.getDefaultValue())) {
			comments.add(MessageHandler.buildMessage("HLL_COMMENT_DEF_VALUE", new Object[] { der.getDefaultValue() }));
		}
		// Process data element
		ICM.ICMDataType dataType = der.getDataTypeEnum();
		ICM.VaryingLength mappingStrategy = der.getVariableLengthMappingStrategyEnum();
		int length = der.getLAR();
		int fractionDigits = der.getFractionDigits();
		
		if (dataType.equals(ICM.ICMDataType.CHAR_ARRAY) && der.getEncodingType() == ICM.EncodingType.UTF16BE) {
			// ICM has decided to treat the field as a UTF-16BE wide-character field
			dataType = ICM.ICMDataType.UTF16_CHAR_ARRAY;
			// Set length to be the length of the UTF-16 character field which is
			// half the length of the character array field.
			length = length / 2;
		}

		// Handle container name generation and validity check for the program interface
		if (mappingStrategy.equals(ICM.VaryingLength.VARYING_CONTAINER)) {
			dataType = ICM.ICMDataType.CHAR_ARRAY;
			mappingStrategy = ICM.VaryingLength.FIXED_LENGTH_ARRAY;
			length = CONTAINER_NAME_LENGTH;// fixed max container name length
			name = langGenerator.getContainerFieldName(name);
			
			if (programInterface.equalsIgnoreCase("CHANNEL") ||
					programInterface.equalsIgnoreCase("NA")) {
				// Error at this point if containers are disabled
				if ("true".equals(inputParms.getProperty("DISABLE-CONTAINERS"))) { //$NON-NLS-1$
					throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9730E", null)); //$NON-NLS-1$
				}
				comments.add(MessageHandler.getMessage("HLL_COMMENT_CONT_MAPPING"));
			} else {
				throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9617E", null)); //$NON-NLS-1$
			}
		}


		if (dataType.equals(ICM.ICMDataType.HFP_SHORT)
				|| dataType.equals(ICM.ICMDataType.HFP_LONG)) {
			comments.add(MessageHandler
					.getMessage("HLL_COMMENT_FLOAT_HEX")); //$NON-NLS-1$ // NLS);
		}
		if (dataType.equals(ICM.ICMDataType.BFP_FLOAT)
				|| dataType.equals(ICM.ICMDataType.BFP_DOUBLE)) {
			comments.add(MessageHandler.getMessage("HLL_COMMENT_FLOAT_IEEE")); //$NON-NLS-1$ // NLS
		}
		
		// If we have a pure DBCS field of type CHAR_ARRAY override ICM type to WIDE_CHAR_ARRAY provided lang generator supports this
		// and in that case we halve the length
		if (dataType.equals(ICM.ICMDataType.CHAR_ARRAY)) {
			if (der.isPureDBCS() && langGenerator.supportsPureDBCS()) {
				dataType = ICM.ICMDataType.WIDE_CHAR_ARRAY;
				length = length / 2;
			}
		}
		
		// Check if we have an extraComments then add to other comments - used by attribute generation
		if (extraComments!=null) {
			comments.addAll(0, extraComments);
		}
		
		String odoTargetName = null;
		if (der.getODOTarget() !=null ){
			odoTargetName = der.getODOTarget().getLocalName();
		}
		callLangGenerator(name, name, dataType, length, fractionDigits, der.getAligned(), comments, mappingStrategy,der.isSignLeading(), der.isSeparateChar(),odoTargetName, der.getMinLength());
	}
	
	
	
	/**
	 * Generates the xml and xmlns container name fields for a raw XML element.
	 * 
	 * @param rxml the raw XML element entry
	 * @throws CICSWSDLException 
	 */
	private void processRawXMLElement(ICMRawXMLElementEntry rxml) throws CICSWSDLException {
		String name = rxml.getLocalName();
		log.println("   Raw XML Element, name: " + name);
		List<String> comments = new LinkedList<String>(); 
		// Add comment that indicates the type
		comments.add(MessageHandler.buildMessage("HLL_COMMENT_SCHEMA_TYPE", new Object[] { rxml.getAnyType() }));
		// Create xml.cont field
		langGenerator.storeTopDimension();
		String msg = MessageHandler.buildMessage("HLL_COMMENT_CONT_ANY", new Object[0]);
		comments.add(msg);
		String nameParam = name + langGenerator.getNaturalSeperator() + "xml" + langGenerator.getNaturalSeperator() + "cont";
		langGenerator.gotDataRecord(
				nameParam, 
				nameParam, 
				ICM.ICMDataType.CHAR_ARRAY, CONTAINER_NAME_LENGTH, 0, 
				false, comments, ICM.VaryingLength.FIXED_LENGTH_ARRAY, false, false, null, -1);
		// Now setup the xmlns.cont field
		langGenerator.restoreTopDimension();
		comments.remove(msg);
		msg = MessageHandler.buildMessage("HLL_COMMENT_CONT_ANYNS", new Object[0]);
		comments.add(msg);
		nameParam = name + langGenerator.getNaturalSeperator() + "xmlns" + langGenerator.getNaturalSeperator() + "cont";
		langGenerator.gotDataRecord(
				nameParam, 
				nameParam, 
				ICM.ICMDataType.CHAR_ARRAY, CONTAINER_NAME_LENGTH, 0, 
				false, comments, ICM.VaryingLength.FIXED_LENGTH_ARRAY, false, false, null, -1);
	}

	
	/**
	 * Generates the property field for a raw JSON element.
	 * 
	 * @param rjson the raw JSON element entry
	 * @throws CICSWSDLException 
	 */
	private void processRawJSONElement(ICMRawJSONElementEntry rjson) throws CICSWSDLException {
		String name = rjson.getLocalName();
		log.println("   Raw JSON Element, name: " + name);
		List<String> comments = new LinkedList<String>(); 
		// Create property field
		langGenerator.storeTopDimension();
		String msg = MessageHandler.buildMessage("HLL_COMMENT_CONT_ANY_JSON", new Object[0]);
		comments.add(msg);
		String nameParam = name + langGenerator.getNaturalSeperator() + "json" + langGenerator.getNaturalSeperator() + "property";
		ICM.ICMDataType dataType = ICM.ICMDataType.CHAR_ARRAY;
		if (ICM.EncodingType.UTF16BE.equals(rjson.getEncodingType())){
			dataType = ICM.ICMDataType.UTF16_CHAR_ARRAY;
		}
		langGenerator.gotDataRecord(
				nameParam, 
				nameParam, 
				dataType, rjson.getLengthOfTargetField(), 0, 
				false, comments, ICM.VaryingLength.FIXED_LENGTH_ARRAY, false, false, null, -1);
		langGenerator.restoreTopDimension();
	}
	
	

	private void callLangGenerator(String name,
			String nameForComments,
			ICM.ICMDataType dataType,	int length, int fractionDigits,
			boolean aligned, List<String> comments, ICM.VaryingLength mappingStrategy,
			boolean signLeading, boolean separateChar, String odoTargetFieldName, int minLength) throws CICSWSDLException {
		// Make boolean types comment
		// If the mapping approach for this will require two part boolean fields then create them and
        // revise dataType & length appropriately
		if (dataType.equals(ICM.ICMDataType.BOOLEAN)) {
			comments.add(MessageHandler.getMessage("HLL_COMMENT_BOOL")); //$NON-NLS-1$ // NLS
			// If mapping level 1.2 or above has to check if needs two part boolean
			if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel) &&
					langGenerator.requiresTwoPartBoolean()) {
				// Create filler field of fixedLength array to align on byte boundary as boolean is 1 byte length
				callLangGenerator(
						langGenerator.getNameToUseForFillerFields(), name, 
						ICM.ICMDataType.BIT_ARRAY, 7, 0, false, comments, ICM.VaryingLength.NO_VARYING_STRATEGY,false, false, odoTargetFieldName, minLength);
				// now, reset length to 1 byte rather Bit array 
				length = 1; 
				dataType = ICM.ICMDataType.BIT_ARRAY;
				comments.clear(); //Clear the comments - no comments needed for end - lang gen will handle this
			}
		}

		langGenerator.gotDataRecord(name, nameForComments, dataType, length,
				fractionDigits, aligned, comments, mappingStrategy, signLeading,
				separateChar, odoTargetFieldName, minLength);
	}
	
	
	/**
	 * Change Facet strings in the field list so brackets are different so don't clash with C style struct
	 * description.
	 * 
	 * @param comments the comments
	 * 
	 * @return the facets
	 */
	private List<String> getFacets(List<String> comments) {
		List<String> output = new ArrayList<String>();
		// replace square brackets with round brackets for facets so that don't
		// clash with C
		// structure symbols
		Iterator<String> commentsIt = comments.iterator();
		while (commentsIt.hasNext()) {
			String comment = (String) commentsIt.next();
			comment = comment.replace('[', '(');
			comment = comment.replace(']', ')');
			output.add(comment);
		}
		return output;
	}
}
