/*
 * Runs the schema-to-language flow on a JSON schema: js2ls turns the JSON-SCHEMA file into a
 * temporary WSDL. The WSDL property is pointed at that file and element selection is forced to
 * DFHWrapper before the inherited processing runs. Output goes to the JSONTRANSFRM file through
 * JSBind, with the JSON schema as the top-level file.
 */
package com.ibm.cics.wsdl.ws2ls;

import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.JSBind;
import com.ibm.cics.wsdl.common.XSDBind;

import java.io.File;
import java.util.List;

/**
 * Subclass of sc2ls that runs on a temporary WSDL built from a JSON schema
 * and writes a JSON transform file instead of an XSD bind file.
 */
public class sc2lsProxyForJSON extends sc2ls {
	
	static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor 5655-Y04 (c) Copyright Sample Vendor 2008, 2015 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	/**
	 * Unlike the parent, no collections are registered with apiResp; 5 is passed instead of 2.
	 */
	public void run(String args[]) {		
		commonExecute(args, 5, timestamp);
	}
	
	public void doAssistantSpecificProcessing() throws CICSWSDLException {
		js2ls js2lsInstance = new js2ls();
		js2lsInstance.setProperties(p);
		js2lsInstance.setMappingLevel(mappingLevel);
		File tempWSDL = js2lsInstance.createTemporaryWsdlFile(
				p.getProperty("JSON-SCHEMA"),//$NON-NLS-1$ 
				null, 
				p.getProperty("PDSMEM"));	//$NON-NLS-1$ 
		// getFileName reads WSDL only when the SCHEMA property is absent.
		p.setProperty("WSDL", tempWSDL.getAbsolutePath());//$NON-NLS-1$
		p.setProperty("ELEMENTS", "DFHWrapper");//$NON-NLS-1$
		// The checker's list is edited in place because processGlobalItems reads that list, not
		// the ELEMENTS property.
		List<String> elements = checker.getSchemaElements();
		elements.clear();
		elements.add("DFHWrapper");
		
		super.doAssistantSpecificProcessing();
		// Reached only when the inherited processing returns without throwing.
		tempWSDL.delete();
	}
	
	public String getBindFileName() {
		return p.getProperty("JSONTRANSFRM");//$NON-NLS-1$
	}
	
	@Override
	protected File getSchemaFile() {
		return new File(p.getProperty("JSON-SCHEMA")).getAbsoluteFile();//$NON-NLS-1$
	}

	@Override
	public XSDBind initBindFile() {
		return new JSBind(isUTF8RequiredForXML("XMLCP"), isUsEBCDICRequiredForXML("XMLCP"),checker.getWSDLEncodingRequired());//$NON-NLS-1$//$NON-NLS-2$
	}
}
