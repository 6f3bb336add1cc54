/*
 * Reuses the ls2sc flow to produce a JSON schema and a JSON transform file instead of an XML
 * schema and an XSD bind file. It overrides the four hooks: the output names are read from
 * JSONTRANSFRM and JSON-SCHEMA, the binder is a JSBind, and the schema is written with the ls2js
 * helpers. run passes 4 instead of 3 to commonExecute.
 */
package com.ibm.cics.wsdl.ls2ws;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.JSBind;
import com.ibm.cics.wsdl.common.XSDBind;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.codehaus.jettison.AbstractXMLStreamWriter;

public class ls2scProxyForJSON extends ls2sc{
	
	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) "
		+ "Copyright IBM Corp. 2008, 2016 All Rights Reserved. US Government Users "
		+ "Restricted Rights - Use, duplication or disclosure restricted by GSA ADP "
		+ "Schedule Contract with IBM Corp.";
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";
	
	
	public void run(String[] args) {
		commonExecute(args, 4, timestamp);
	}	

	public String getBindFileName(){
		return p.getProperty("JSONTRANSFRM");
	}
	
	public String getSchemaFileName() {
		return p.getProperty("JSON-SCHEMA");
	}
	
	public XSDBind initBindFile(){
		return new JSBind(isUTF8RequiredForXML("XMLCP"), isUsEBCDICRequiredForXML("XMLCP"), checker.getWSDLEncodingRequired());
	}
	
	/**
	 * The JSON is first built in a string buffer and then handed to CloseJSON, which runs in
	 * finally, so it is called even when an earlier step throws. In that case jsonFile or
	 * jsonWriter may still be null when it is called. The file created by InitialiseJSONSchemaFile
	 * is returned.
	 */
	public File generateSchema(ICM icm, String shortName) throws CICSWSDLException, IOException{
		String fileName = getSchemaFileName();
		
		File jsonFile = null;
		Writer jsonFileWriter = null;
		StringWriter jsonStringWriter = new StringWriter();

		AbstractXMLStreamWriter jsonWriter = null;
		
		try {
			jsonFile = ls2js.InitialiseJSONSchemaFile(fileName);
			jsonFileWriter = ls2js.OpenJSONSChemaFile(jsonFile, p.getProperty("JSON-SCHEMA-CODEPAGE"));
			jsonWriter = ls2js.generateJSON(jsonStringWriter, shortName, icm, fileName, shortName, "");
			
		}	finally {
			ls2js.CloseJSON(jsonWriter, jsonFileWriter, jsonStringWriter.toString(), jsonFile);
		}
		
		
		return jsonFile;
		
	}

}
