package com.ibm.cics.wsdl.common;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util
{
	static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM 5655-Y04 "+
		"(c) Copyright IBM Corp. 2004, 2015 All Rights Reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted " +
		"by GSA ADP Schedule Contract with IBM Corp.";

	private static final String SCCSID = 
		"@(#) ,COM2-201910171409 %I% %E% %U%";

	// Pattern for characters that are invalid in URIs
	// Invalid: <>#"{}|\^[]`Ý¨ + space
	// Allowed: %,&,symbols like ; ( etc
	private static final Pattern illegalURICharsPattern = Pattern.compile("[ <>#\"{}|\\^\\[\\]`Ý¨]");
	
	// Pattern for characters that are invalid in names (eg container names)
	// Invalid: space {}^[]`
	private static final Pattern invalidCharsPattern = Pattern.compile("[ \\{}^\\[\\]`]");
	
	public static ICM.BindingStyle getStyle(String style, boolean forIndex)
	{
		ICM.BindingStyle soapStyle = null;
		String upperStyle = style.toUpperCase(Locale.ENGLISH);
		
	     if (upperStyle.indexOf("RPC") > -1)
	    	 soapStyle = ICM.BindingStyle.RPC_STYLE;
	     else
	     {
	    	 if (upperStyle.indexOf("DOC") > -1)
	    		 soapStyle = ICM.BindingStyle.DOCUMENT_STYLE;
	         
	    	 if (upperStyle.indexOf("WRAPPED") > -1)
	         {
	    		 if (forIndex)
	    			 soapStyle = ICM.BindingStyle.RPC_STYLE;
	    		 else
	    			 soapStyle = ICM.BindingStyle.WRAPPED_STYLE;
	         }
	     }

	     return soapStyle;
	}
	
	//Returns 1 for CHANNEL, 2 for COMMAREA, 3 for N/A, 0 Otherwise
	public static int getPgmInterface(String pgmint)
	{
		int programInterface = 0;
		if (pgmint.equals("CHANNEL"))
			programInterface = 1;
		else if (pgmint.equals("COMMAREA"))
			programInterface = 2;
		else if (pgmint.equals("NA"))
			programInterface = 3;
		
		return programInterface;
	}
	
	public static int getLanguage(String language)
	{
		int lang = -1;
		if (language != null)	{
			if (language.equalsIgnoreCase("COBOL"))	{
				lang = 1;
			}	else if (language.equalsIgnoreCase("PLI-ENTERPRISE"))	{
				lang = 2;
			}	else if (language.equalsIgnoreCase("PL/I-ENTERPRISE")) {
				lang = 2;
			}	else if (language.equalsIgnoreCase("PLI-OTHER"))	{
				lang = 6;
			}	else if (language.equalsIgnoreCase("PL/I-OTHER"))	{
				lang = 6;
			}	else if (language.equalsIgnoreCase("C"))	{
				lang = 3;
			}	else if (language.equalsIgnoreCase("CPP"))	{
				lang = 4;
			}	else if (language.equalsIgnoreCase("PLX"))	{
				lang = 7;
			}
		}
	
		return lang;
	}
	
	public static byte[] padBytes(byte[] bytes)
	{
		byte[] b = bytes;
		for(int i = b.length - 1; i > 0 && b[i] == 0; i--)
	      b[i] = (byte)0x40;
		return b;
	}

	/**
	 * Check given string for illegal URI characters.  Prints warning message if any invalid characters found.
	 * @param s - string to check
	 * @return true if string does not contain illegal URI characters
	 */
	protected static boolean isValidURIChars(String s) {
		boolean valid = true;
		Matcher matcher = illegalURICharsPattern.matcher(s);
		while (matcher.find()) {
			Logging.writeMessage(8, "DFHPI9533E", new Object[] {"URI",matcher.group(),matcher.start() + 1, s});
			valid = false;
		}
		return valid;
	}
	
	/**
	 * Check given string for illegal Container Name characters. 
	 * 		Prints warning message if any invalid characters found.
	 * @param s - string to check
	 * @return true if string does not contain illegal Container Name characters
	 */
	protected static boolean isValidContainerName(String s) {
		boolean valid = true;
		Matcher matcher = invalidCharsPattern.matcher(s);
		while (matcher.find()) {
			Logging.writeMessage(8, "DFHPI9533E", new Object[] {"CONTID",matcher.group(),matcher.start() + 1, s});
			valid = false;
		}
		return valid;
	}
	
	
	/** Convert the given string to an int.
	 * If the string is not a valid integer then return the default value passed in.
	 * @param numberStr int in string form 
	 * @param defaultNum default value if cannot convert to int
	 * @return if numberStr is not a valid integer then return the default value passed in, 
	 * else returns the parsed number
	 */
	public static int stringToInt(String numberStr, int defaultNum, boolean throwEx, String fileName) throws	CICSWSDLException	{
		
    	int num = defaultNum;
    	
    	try {
    		num = new Integer(numberStr);
		} catch (NumberFormatException e) {
			if(throwEx)	{
				CICSWSDLException newEx = new CICSWSDLException(MessageHandler.buildMessage("DFHPI9552E",new Object[] {numberStr,fileName}));
				newEx.initCause(e);
				throw newEx;
			}
			Logging.writeMessage(12,"DFHPI9552E",new Object[] {numberStr,fileName});
			num = defaultNum;
		}
		return num;
	}
	/** Convert the given string to an int.
	 * If the string is not a valid integer then return the default value passed in.
	 * @param numberStr int in string form 
	 * @param defaultNum default value if cannot convert to int
	 * @return if numberStr is not a valid integer then return the default value passed in, 
	 * else returns the parsed number
	 */
	public static int stringToInt(String numberStr, int defaultNum, String fileName)	{
		
    try {
		   	return stringToInt(numberStr,defaultNum,false,fileName);
		} catch (CICSWSDLException CWE) {
			throw new RuntimeException(CWE);
			}
	}
	/**
	 * Join an array of strings together, separated by ", ".
	 * @param stringArr the array
	 * @return the joined string
	 */
	public static String join(String[] stringArr)
	{
		return join(stringArr, ", ");
	}
	
	/**
	 * Join an array of strings together, separated by the given delimiter.
	 * @param stringArr the array
	 * @param delim the delimiter placed between elements
	 * @return the joined string
	 */
	public static String join(String[] stringArr, String delim)
	{
		StringBuilder sb = new StringBuilder();
		int arrLength = stringArr.length;
		if (arrLength != 0)
		{
			int lastIndex = arrLength - 1;
			for(int i = 0; i < lastIndex; i++)
			{
				sb.append(stringArr[i]); 
				sb.append(delim);
			}
			sb.append(stringArr[lastIndex]);
		}
		return sb.toString();
	}
	
	/**
	 * Read a section of the input file to check whether the encoding is EBCDIC. If the file is not EBCDIC and the 
	 * runZOS parameter is set an exception is thrown. If the file is EBCDIC and runZOS parameter is not set an 
	 * exception is thrown.
	 * 
	 * @param wsdlFile The filename to check
	 * @param logger for writing messages
	 * @param runZOS flag indicating whether zOS is being run
	 * @throws CICSWSDLException THis will occur if the file is ASCII and runZOS parameter is set or if the file is
	 * EBCDIC and the runZOS parameter is not set.
	 * @throws FileNotFoundException This will occur if the file is not found
	 */
	public static void checkXMLEncoding(
					String wsdlFile,
					PrintStream logger,
					boolean runZOS) throws CICSWSDLException, FileNotFoundException {
		
		File scanFile = new File(wsdlFile);
		
		FileInputStream inputStream = new FileInputStream(scanFile);
		checkXMLEncoding(inputStream, logger, runZOS,wsdlFile);
	}
	
	/**
	 *  Supports checking of the XML document if the encoding is EBCDIC
	 *  @param wsdlFileStream - WSDL document as an InputStream
	 *  @param logger
	 *  @param runZOS - flag indicating whether zOS is being run
	 *  @param displayName - name to display in error message
	 *  @throws CICSWSDLException - if the file is ASCII and runZOS is set, or if the file is EBCDIC and runZOS is not set
	 */
	
	public static void checkXMLEncoding(
				InputStream wsdlFileStream,
				PrintStream logger,
				boolean runZOS, String displayName) 
		throws CICSWSDLException, FileNotFoundException {
		
		InputStreamReader read = null;
		if(runZOS) {
			try {
				read = new InputStreamReader(wsdlFileStream, "Cp037");
			} 
			//If the "Cp037" encoding is not available the JVM is unable to encode. If this is the
			//case we must assume that it is legacy JVM that does not not account for EBCDIC encodings. Assume properly
			//encoded and return as is.
			catch (UnsupportedEncodingException uee) {return;}
		} else
			read = new InputStreamReader(wsdlFileStream); 
		
		BufferedReader reader = new BufferedReader(read);
		String stream;
		StringBuilder data = new StringBuilder("");
		boolean closeTagFound = false;
		try {
			while ((stream = reader.readLine()) != null) {
				data.append(stream);
				if (stream.indexOf(">") != -1) {
					closeTagFound = true;
					break;
				}
			}
			wsdlFileStream.close();
		} catch (IOException e) {
			CICSWSDLException newEx = new CICSWSDLException(MessageHandler.buildMessage("DFHPI9523E",new Object[] {displayName,e.getLocalizedMessage()}));
			newEx.initCause(e);
			throw newEx;
		} catch (Exception e) {
			// If anything unusual goes wrong the best thing to do is
			// to continue
			// hopefully the next phase will throw better error messages
			// than we could create here
			e.printStackTrace(logger);
			return;
		} 
		finally {
			
			try {
				reader.close();
			} catch (IOException ioe) {
				ioe.printStackTrace(logger);
			}
		}
		//If the document is not EBCDIC or ASCII then return. The parser will give better error message than what we can
		if (data.toString().substring(0,Math.min(2, data.length())).indexOf("<") == -1) {return;}
		//If we didn't find a close tag this is not valid XML
		if (closeTagFound == false) {throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9604E",new Object[] {displayName}));}
		String upperData = data.toString().toUpperCase(Locale.ENGLISH);
		int encodingPos = upperData.indexOf("ENCODING");
		if (encodingPos != -1) {
			upperData = upperData.substring(encodingPos);
			char quote = '\"';
			int openQuotePos = upperData.indexOf(quote) + 1;
			if (openQuotePos == 0) {
				quote = '\'';
				openQuotePos = upperData.indexOf(quote) + 1;
			}
			// If we still don't have the quote the XML is malformed, the parser should throw a better exception
			if (openQuotePos == 0) {return;}
			upperData = upperData.substring(openQuotePos);
			int closeQuotePos = upperData.indexOf(quote);
			if (closeQuotePos == -1) {return;}
			upperData = upperData.substring(0,closeQuotePos);
			if ((upperData.indexOf("EBCDIC") == -1) && (upperData.indexOf("CP037") == -1)) {
				if(runZOS) {
				//if runZOS is set, and we didn't find an EBCDIC reference then throw an exception because we can not process a ASCII file
					throw new CICSWSDLException(MessageHandler.getMessage("DFHPI9606E")); }
			} else {
				if(!runZOS) {
				//if runZOS is not set, and we found an EBCDIC reference throw an exception because we can not process a EBCDIC file
					throw new CICSWSDLException(MessageHandler.getMessage("DFHPI9605E")); }
			}
		}
	}

	/**
	 * Method that will take a String and find the File it's pointing to, and confirm
	 * that its parent directory exists and is writable
	 * @param fileName a string that references a file
	 * @throws CICSWSDLException if the parent directory does not exist or is not writable
	 * @return the file
	 */
	public static File ConfirmFileForOutput(String fileName) throws CICSWSDLException
	{
		File file = new File(fileName);
		
		File parentDirectory = file.getAbsoluteFile().getParentFile();
		
		CheckDirExistsAndIsWritable(parentDirectory);
		
		return file;
	}
	
	public static void CheckDirExistsAndIsWritable(File directory) throws CICSWSDLException
	{
		if(directory == null || !directory.exists())
		{
			throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9525E",new Object[] {directory}));
		}
		else if(!directory.canWrite()) 
		{
			throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9526E",new Object[] {directory}));
		}
	}
}
