/*
 * Turns one language-structure member into an XML schema and a matching XSD binding file.
 * doAssistantSpecificProcessing builds an ICM in three steps on one LangStruct: createICM, then
 * readLangStruct, then completeICM. It then passes that ICM to generateSchema and to the binder
 * returned by initBindFile. generateSchema, initBindFile, getBindFileName and getSchemaFileName
 * are the points a subclass overrides to change the output format. Settings come from the
 * inherited property set p, and run passes the value 3 to commonExecute.
 */
package com.ibm.cics.wsdl.ls2ws;

import com.ibm.cics.gen.api.IDFHLS2SCHelper;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.util.CodePageHelper;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.RuntimeLevelHelper;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.GenericSetup;
import com.ibm.cics.wsdl.common.XSDBind;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

public class ls2sc extends GenericSetup implements IDFHLS2SCHelper {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) "
			+ "Copyright IBM Corp. 2008, 2015 All Rights Reserved. US Government Users "
			+ "Restricted Rights - Use, duplication or disclosure restricted by GSA ADP "
			+ "Schedule Contract with IBM Corp.";
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	protected boolean wsdlEncodingAttributeRequired = false;
	/**
	 * Helper handed to readLangStruct. If none was set and the mapping level supports 2.1,
	 * doAssistantSpecificProcessing sets it to this instance; otherwise it stays null.
	 */
	protected IDFHLS2SCHelper agent = null;

	public void setAgent(IDFHLS2SCHelper agent) {
		this.agent = agent;
	}
	
	public void run(String[] args) {
		commonExecute(args, 3, timestamp);
	}	

	public static void main(String[] args)
	{
		ls2sc me = new ls2sc();
		me.run(args);
	}


	public final void  doAssistantSpecificProcessing() throws CICSWSDLException {

		String pdslib = p.getProperty("PDSLIB");
		String pdsmem = p.getProperty("PDSMEM");
		// The stub is used three times: in the default namespace, as the local name of the single
		// element QName, and as the short name passed to generateSchema.
		String stub = getFileNameStub(pdsmem, false);

		// Default the agent to this instance if one has not been provided.

		if (com.ibm.cics.schema.utils.MappingLevelHelper.supportsMappingLevel_2_1(mappingLevel) && agent == null){
			agent = this;
		}

		LangStruct ls = getLangStruct(lang);
		String namespace = p.getProperty("NAMESPACE", "http://www." + stub + ".com");
		// Must come before readLangStruct, which adds to the ICM this call creates. The content
		// type is a plain XML element, not a SOAP request or response.
		ls.createICM(ICM.XMLContentType.XML_ELEMENT, namespace, lang, stub,
				mappingLevel, true, charVaryingLimit, charVarying,
				defaultCharMaxlength, charMultiplier, useHexFloat, inlineMaxOccursLimit, false,
				lang, interceptor, false, useAbstimeDates,
				dataTruncationSupported, allowsContainers, p, platform);
		// The returned file name is passed to completeICM further down.
		String filename = ls.readLangStruct(pdslib, pdsmem,
				p.getProperty("REQUEST_STRUCT"),
				p.getProperty("PDSCP"),
				agent,
				usePDSFiles());
		// if UTF-16 is requested then use the UTF-16BE code page.
		if (p.containsKey("UTF-16")) {
			// Switches the shared current code page before completeICM, so the ICM is completed
			// under UTF-16BE.
			CodePageHelper.setCurrentCodePage(CodePageHelper.UTF_16BE_CHARSET);
		}
		ICM icm = ls.completeICM(filename);


		// The binder takes parallel lists of ICMs and element names, so the one element is wrapped
		// in single-entry lists.
		List<ICM> elementICMs = new LinkedList<ICM>();
		elementICMs.add(icm);
		List<QName> elementQNames = new LinkedList<QName>();
		elementQNames.add(new QName(namespace, stub));

		XSDBind xsdbind = initBindFile();

		try {
			File schema = generateSchema(icm, stub);

			String ccsid;
			String altCcsid;
			// With UTF-16, the primary CCSID is fixed at 1200 and the CCSID property becomes the
			// alternate. Without it, the CCSID property is primary and there is no alternate.
			if (p.containsKey("UTF-16")) {
				ccsid = Integer.toString(1200);
				altCcsid = p.getProperty("CCSID");
			} else {
				ccsid = p.getProperty("CCSID");
				altCcsid = null;
			}

			// The schema is referenced by its bare file name; File.getName drops any directory
			// part of the SCHEMA path.
			xsdbind.buildXSDBindFile(getBindFileName(), new File(getSchemaFileName()).getName(),
				RuntimeLevelHelper.WSBindMajorVerToRuntimeStr(checker.getWSBindVerNumber()), timestamp,
				ccsid, altCcsid, elementQNames, elementICMs, null, null,
				ICM.MAPPING_LEVELS[mappingLevel], p.getProperty("BUNDLE"), schema, null, null);


		} catch (Exception e) {
			// Any failure in schema or bind generation is rethrown as a CICSWSDLException with the
			// same message, and the original is kept as its cause.
			CICSWSDLException newEx = new CICSWSDLException(e.getLocalizedMessage());
			newEx.initCause(e);
			throw newEx;
		}
	}	
	
	public File generateSchema(ICM icm, String shortName) throws CICSWSDLException, IOException{
		// The encoding flags come from the XMLCP code page settings and the checker. The schema is
		// written to whatever getSchemaFileName returns, so subclasses redirect it by overriding
		// that method.
		GeneratedXML xmlGen = new GeneratedXML(isUTF8RequiredForXML("XMLCP"), isUsEBCDICRequiredForXML("XMLCP"), checker.getWSDLEncodingRequired()); 
		return xmlGen.generateXMLSchema(icm, getSchemaFileName());
	}
	
	public String getBindFileName(){
		return p.getProperty("XSDBIND");
	}
	
	public XSDBind initBindFile() {
		return new XSDBind(isUTF8RequiredForXML("XMLCP"), isUsEBCDICRequiredForXML("XMLCP"), checker.getWSDLEncodingRequired());
	}
	
	public String getSchemaFileName() {
		return p.getProperty("SCHEMA");
	}
	
	
	@Override
	public String getFileName() {
		return null;
	}
}
