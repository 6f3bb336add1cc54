/*
 * Builds a JSON object from a schema file's text. The constructor hands the string from readFile
 * to the JSONObject string constructor, so syntax errors surface as JSONException. readFile logs a
 * banner with the absolute path and echoes every line to the logging stream. It joins the lines
 * with single spaces, dropping the line breaks. A missing or unreadable file becomes a
 * CICSWSDLException built from message DFHPI9528E and the path, with the original I/O error
 * attached as its cause.
 */
package com.ibm.cics.wsdl.ws2ls;

import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.Logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Reads a JSON Schema File and returns a JSONObject
 * 
 */

public class JsonFile extends JSONObject{
	
	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2013, 2015 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";	

	public JsonFile(File schemaFile) throws CICSWSDLException, JSONException {
        super(readFile(schemaFile));
	}

    private static String readFile(File schemaFile) throws CICSWSDLException {

        PrintStream logger = Logging.getPrintStream();
        
        logger.println();
        logger.println("Processing JSON Schema file: " + schemaFile.getAbsoluteFile());
        logger.println("----------------------------");
        logger.println();
        FileReader fr = null;
        BufferedReader bf = null;

        // Starts empty, so an empty file yields an empty string.
        String fileContent = "";
        try {
            fr = new FileReader(schemaFile.getAbsoluteFile());
            bf = new BufferedReader(fr);
            String line = bf.readLine();
            while (line != null) {
            	logger.println(line);
                // Each line is followed by a space instead of a newline; for example, the lines
                // "{", "\"a\":1" and "}" become "{ \"a\":1 } ". Spaces are JSON whitespace, so
                // this is still parseable.
                fileContent = fileContent + line + " ";
                line = bf.readLine();
            }
            logger.println();
            bf.close();
        } catch (FileNotFoundException e) {
			// FileNotFoundException is caught before the general IOException but produces the same
			// message.
			CICSWSDLException ex = new CICSWSDLException(MessageHandler.buildMessage("DFHPI9528E", new Object[] {schemaFile.getAbsolutePath()}));
			// Attaching the cause keeps the underlying I/O exception available to whoever handles
			// the wrapper.
			ex.initCause(e);
			throw ex;
		} catch (IOException e) {
			CICSWSDLException ex = new CICSWSDLException(MessageHandler.buildMessage("DFHPI9528E", new Object[] {schemaFile.getAbsolutePath()}));			
			ex.initCause(e);
			throw ex;
        }

        return fileContent;
    }
}
