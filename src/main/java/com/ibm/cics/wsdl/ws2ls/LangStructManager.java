package com.ibm.cics.wsdl.ws2ls;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.Util;
import com.ibm.cics.wsdl.common.WSBindOperationEntry;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;

/**
 * The LangStructManager manages the generation of all the requested language structures.
 *
 */

public class LangStructManager {

	static final String COPYRIGHT = "Licensed Materials - Property of Example Corp 5655-Y04 (c) Copyright Example Corp. 2004, 2015 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * For tracing, the SCCS ID for the class is below:
	 */
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	private List<GeneratedLangStruct> langStructs ;

	// the following are true if files are PDS members and false if they are sequential files
	private boolean usePDSFiles = true;
	// zOSPlatform - specified by command line parameters.
	private boolean zOSPlatform = true;


	/**
	 * This is the constructor.
	 *
	 * @param usePDSFiles	True if the output files are PDS members
	 * @param zOSPlatform 	True if the output is for the zOS platform
	 */
	LangStructManager(boolean usePDSFiles, boolean zOSPlatform) {
		// The list is never cleared, so repeated builds accumulate into one list.
		this.langStructs = new ArrayList<GeneratedLangStruct>();
		this.usePDSFiles = usePDSFiles;

		this.zOSPlatform = zOSPlatform;

	}

	/**
	 * For each operation, builds the language structures for each ICM found.
	 *
	 * @param ops
	 * @param properties
	 * @param mappingLevel
	 * @param REQMEMs
	 * @param RESPMEMs
	 * @param PDSMEMs
	 * @param langStructIncrement
	 * @return list of generated language structures
	 * @throws CICSWSDLException
	 */
	public final List<GeneratedLangStruct> buildWSDLLangStructs(List<WSBindOperationEntry> ops, Properties properties,
			int mappingLevel, Map<Object, String> REQMEMs, Map<Object, String> RESPMEMs,
			Map<Object, String> PDSMEMs, int langStructIncrement) throws CICSWSDLException {

		String language = properties.getProperty("LANG");
		String requestName = properties.getProperty("REQMEM");
		String responseName = properties.getProperty("RESPMEM");
		String requestStructName = properties.getProperty("REQUEST_STRUCT");
		String responseStructName = properties.getProperty("RESPONSE_STRUCT");
		String programInterface = properties.getProperty("PGMINT");
		String pdsEncodingName;
		Charset pdsEncoding;

		// In JSON mode the request name is taken from the PDSMEM property
		if (properties.getProperty("JSON-SCHEMA-RESTFUL") != null) {
			// In JSON mode the request takes the PDSMEM name, and no response structure is built
			// further down.
			requestName = properties.getProperty("PDSMEM");
		}

		requestStructName = getStrucName(requestStructName, requestName);
		responseStructName = getStrucName(responseStructName, responseName);

		// in case they wish to set the name of the XSD file
		String memberName = properties.getProperty("PDSMEM");

		if (memberName == null) {
			memberName = requestName;
		}

		int lang = Util.getLanguage(language);

		// Map to link <QName> name of WSDL type to <String> memberName - essential for
		// output ICM update with <xsi:type> element
		Map<QName, String> typeMemberNameMap = new HashMap<QName, String>();

		// Type entries are mapped in a separate pass before anything is generated, so every
		// structure built below can look up the member name of any type, including types that come
		// later in the list.
		for (int i = 0; i < ops.size(); i++) {

			WSBindOperationEntry thisOp = ops.get(i);

			// 254 is the message exchange pattern of an XML type
			if (thisOp.getMEP() == 254) {
				QName qType = new QName(thisOp.getSignature(), thisOp.getName());
				String formattedMemberName = formatName(memberName, i, lang);
				// This value must match the name built for the type at the later call, which uses
				// the same memberName and index i; changing either side breaks the link.
				typeMemberNameMap.put(qType, formattedMemberName);
			}

		}

		for (int i = 0; i < ops.size(); i++) {

			WSBindOperationEntry thisOp = ops.get(i);

			pdsEncodingName = properties.getProperty("PDSCP");
			pdsEncoding = null;

			if (pdsEncodingName != null) {
				// An unknown or malformed code page name throws an unchecked charset exception,
				// not a CICSWSDLException.
				pdsEncoding = Charset.forName(pdsEncodingName);
			}

			if (thisOp.getMEP() != 254) {
			// Point of divergence IN-Request / OUT-Response
				buildLangStructSetForArtifact(requestName, i, lang, requestStructName, thisOp.getInputICM(),
						"DFHPI9584E", thisOp.getName(), programInterface, pdsEncoding, mappingLevel,
						thisOp.getMEP(), langStructIncrement, REQMEMs, ICM.XMLContentType.SOAP_REQUEST, 0, typeMemberNameMap, properties);

				// Release references to major resources.
				thisOp.setInputICM(null);

				if (properties.getProperty("JSON-SCHEMA-RESTFUL") == null)
				{
					buildLangStructSetForArtifact(responseName, i, lang, responseStructName, thisOp.getOutputICM(),
							"DFHPI9585E", thisOp.getName(), programInterface, pdsEncoding, mappingLevel,
							thisOp.getMEP(), langStructIncrement, RESPMEMs, ICM.XMLContentType.SOAP_RESPONSE, 0, typeMemberNameMap, properties);
				}
				// The output ICM is released even when JSON mode skips the response structure.
				thisOp.setOutputICM(null);
			} else { // end if (not XML_TYPE)

				// Need to create only input artifacts for the programs
				String strucName = getStrucName(properties.getProperty("REQUEST_STRUCT"), memberName);
				QName qType = new QName(thisOp.getSignature(), thisOp.getName());
				buildLangStructSetForArtifact(memberName, i, lang, strucName, thisOp.getInputICM(),
						null, qType, "NA", pdsEncoding, mappingLevel, -1,
						langStructIncrement, PDSMEMs, ICM.XMLContentType.XML_TYPE, 0, typeMemberNameMap, properties);

				// Release references to major resources
				thisOp.setInputICM(null);

			}
		}
		// This is the internal list, and it is the same one writeLangStructs walks.
		return this.langStructs; // Return list of files that need to be controlled elsewhere
	}

	/**
	 * If a structure name has been specified, we use it. Otherwise, fall back to what is provided in the memberName group.
	 *
	 * @param complexStructureName
	 * @param shortStructureName
	 * @return
	 */
	public String getStrucName(String complexStructureName, String shortStructureName) {


		// An empty name counts as unset, the same as null.
		String strucName = complexStructureName;
    	if (strucName == null || strucName.length() == 0)
    	{
    		strucName = shortStructureName;
    	}

		return strucName;
	}



	/**
	 * This method builds the language structs for the requests or the responses. The input parameters are:
	 *
	 * @param memberName			The name of the member the struct is being built for. If this name is null, the ICM cannot be processed.
	 * @param genNumber				The generation number.
	 * @param lang					The language the struct is being built for.
	 * @param structureName			The name of the structure.
	 * @param theICM				The ICM object in question
	 * @param errorMsg				The message key reported if the member name is null.
	 * @param artifactName			The name of the operation or the QName of the type
	 * @param programInterface		Flag saying whether the programInterface is direct (Pointer) or commarea (Copy)
	 * @param mapOfMemberNames		Map that receives the generated member name for the artifact
	 * @throws CICSWSDLException
	 */
	public void buildLangStructSetForArtifact(String memberName, int genNumber, int lang,
			String structureName, ICM theICM, String errorMsg, Object artifactName,
			String programInterface, Charset codepage, int mappingLevel, int mep,
			int langStructIncrement, Map<Object, String> mapOfMemberNames, ICM.XMLContentType messageType,
			int tool, Map<QName, String> typeMemberNameMap, Properties theInputParms) throws CICSWSDLException {

		// If user has specified a program name, need to get the new program name here ...
		String formattedMemberName = formatName(memberName, genNumber, lang);

		// If user has specified a structure name, need to get the new structure name here ...
		String formattedStructureName = formatName(structureName, genNumber, lang);

		// With no ICM, nothing is generated and nothing goes into the member map, even when the
		// member name is null.
		if (theICM != null) {

			if (memberName == null) {
				throw new CICSWSDLException(MessageHandler.buildMessage(errorMsg, null));
			} // end if

			// Process the request and response LL structs
			QName artifactQName = null;

			if (artifactName instanceof QName) {

				artifactQName = (QName) artifactName;

			} else {

				// A QName built with a null namespace gets the empty namespace URI.
				artifactQName = new QName(null, artifactName.toString());
			}

			buildSingleLangStructSet(formattedMemberName, artifactQName, formattedStructureName, programInterface,
					messageType, lang, codepage,
					mappingLevel, mep, langStructIncrement, theICM,
					tool, typeMemberNameMap, theInputParms);

			// Add entry to map of binding member names
			mapOfMemberNames.put(artifactName, formattedMemberName);

		} // end if
	} // end process method

	/**
	 * This method generates a Language Structure and adds it to the list.
	 *
	 * @param pdsMemName			The name to be used for the member
	 * @param keyName				The name used in the pipeline doc
	 * @param structName			The name of the structure.
	 * @param programInterface		Flag saying whether the programInterface is direct (Pointer) or commarea (Copy)
	 * @param messageType			Message Type that is being generated (SOAP Request, Response or XML Type)
	 * @param lang 					Language to be used
	 * @param pdsCodePage			Codepage to be used for the files.
	 * @param theICM				ICM that is being processed
	 * @throws CICSWSDLException
	 */
	private void buildSingleLangStructSet(String pdsMemName, QName keyName,
			String structName, String programInterface, ICM.XMLContentType messageType, int lang,
			Charset pdsCodePage, int mappingLevel, int messageExchangePattern,
			int langStructIncrement, ICM theICM, int tool, Map<QName, String> typeMemberNameMap, Properties theInputParms) throws CICSWSDLException {
		GeneratedLangStruct gls = new GeneratedLangStruct(
				pdsMemName, keyName, structName, programInterface,
				messageType, lang, pdsCodePage, mappingLevel, messageExchangePattern,
				langStructIncrement, usePDSFiles, this.zOSPlatform, tool, typeMemberNameMap, theInputParms);
		// A struct is added only after generate returns, so a failure leaves nothing half-built in
		// the list for writeLangStructs.
		gls.generate(theICM);
		// Add the newly generated LangStruct to the list
		this.langStructs.add(gls);
	}

	/**
	 * This method formats the names of the generated artifacts by appending a two-digit generation number.
	 *
	 * @param stub				User-specified stub
	 * @param generationNumber	Generation number (for a single generation number, all names should be different)
	 * @param lang				Language code
	 * @return
	 */
	public String formatName(String stub, int generationNumber, int lang) throws CICSWSDLException {

		// Check the stub against the maximum name length for the language; unknown languages are rejected
		if (stub != null) {
			switch (lang) {
			case 1:
				stub = checkStub(stub, 30);
				break;
			case 2:
			case 6:
			case 7:
				stub = checkStub(stub, 31);
				break;
			case 3:
			case 4:
				stub = checkStub(stub, 50);
				break;
			default: {
				// This check runs only for a non-null stub, so an unknown language with a null
				// stub is not rejected here.
				throw new CICSWSDLException("INTERNAL_ERROR: Language " + lang + " not recognized."); //$NON-NLS-1$
			}

			}
		}

		// Generation number must be counted from 1
		DecimalFormat myFormatter = new DecimalFormat("00"); //$NON-NLS-1$
		// The number is the zero-based index plus one, padded to at least two digits: index 0
		// gives "01" and index 9 gives "10". Index 99 gives "100", three digits.
		String opNum = myFormatter.format(generationNumber + 1);

		// A null stub gives the text "null" followed by the number. Callers test the member name
		// before using the result.
		String formatted = stub + opNum;

		// if not using PDS members
		if (usePDSFiles == false && stub != null) {
			// file = fileRoot + 01 + fileExt
			int ext = stub.lastIndexOf("."); //$NON-NLS-1$
			if (ext != -1) {
				// For sequential files the number goes before the last dot, so "req.cpy" at index
				// 2 becomes "req03.cpy". A stub without a dot just gets the number appended.
				formatted = stub.substring(0, ext) + opNum + stub.substring(ext);
			}
		}

		return formatted;

	}

	/**
	 * This method returns the stub truncated, if necessary, to leave space for the 2-character generation number.
	 *
	 * @param stub	The stub name to be checked
	 * @param length The maximum permitted length
	 * @return
	 */
	private String checkStub(String stub, int length) {

		// Two characters are kept free for the generation number. With a limit of 30, a
		// 35-character stub is cut to 28, and "01" brings it back to 30. Any extension counts
		// towards the limit.
		if (stub.length() > length - 2) {
			stub = stub.substring(0, length - 2);
		}

		return stub;
	}

	/**
	 * This method writes the generated members to the relevant output library or file.
	 *
	 * @param pdslib
	 * @throws CICSWSDLException
	 * @throws IOException
	 */
	public final void writeLangStructs(String pdslib) throws CICSWSDLException, IOException {

		// Structures are written in the order they were generated. An exception stops the loop,
		// and the ones before it stay written.
		for (int i = 0; i < this.langStructs.size(); i++) {

			GeneratedLangStruct ls = this.langStructs.get(i);
			ls.write(pdslib);
		}
	}

}
