/*
 * Generates two JSON Schema (draft-04) documents, one for a program's request and one for its
 * response, from the XML form of each ICM's ProgramInterface type. generateWSDL opens both output
 * files and builds each schema in memory. It streams element and character events through a
 * Jettison mapped writer into a StringWriter, walking the interface elements recursively with
 * precompiled XPath expressions and mapping each XSD type and facet to JSON Schema keywords.
 * saveWSDL must follow generateWSDL: it closes the mapped writers and pretty-prints each collected
 * JSON string into its file, echoing the text to the log. The XPath expressions are static,
 * compiled once in the static initializer and shared by every instance and call.
 */
package com.ibm.cics.wsdl.ls2ws;

import com.ibm.cics.gen.api.IDFHLS2JSHelper;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.Logging;
import com.ibm.cics.wsdl.common.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.codehaus.jettison.AbstractXMLStreamWriter;
import org.codehaus.jettison.mapped.Configuration;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ls2js extends ls2ws implements IDFHLS2JSHelper
{
    final static String COPYRIGHT = 
    		"Licensed Materials - Property of Examplesoft " +
            "5655-Y04 " +
            "(c) Copyright Examplesoft Ltd. 2013, 2016 All Rights Reserved. " +
            "US Government Users Restricted Rights - Use, duplication or disclosure " +
            "restricted by GSA ADP Schedule Contract with Examplesoft Ltd.";

	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

    protected boolean wsdlEncodingAttributeRequired = false;

    // Members
    Writer schemaWriterRequest = null;
    /**
     * The four writers come in request/response pairs: the schemaWriter ones are opened on the
     * output files, while the StringWriter ones receive the unformatted JSON and are read back by
     * saveWSDL for formatting.
     */
    Writer schemaWriterResponse = null;
    Writer schemaStringWriterRequest = null;
    Writer schemaStringWriterResponse = null;
    /**
     * These mapped writers turn the start-element, end-element and character calls made by
     * CreateJSON into JSON text in the matching StringWriter; CloseJSON closes them before the
     * text is formatted.
     */
    AbstractXMLStreamWriter mappedSchemaWriterRequest = null;
    AbstractXMLStreamWriter mappedSchemaWriterResponse = null;
    /**
     * Confirmed output files, kept so FormatJSONFile can log their absolute paths.
     */
    private File jsonRequestFile;
    private File jsonResponseFile;

    /**
     * One shared XPath object; its namespace context is set in the static block below before any
     * expression is compiled, so the xsd: prefix in the expressions can be resolved.
     */
    private static XPath xPath = XPathFactory.newInstance().newXPath();
	/**
	 * The two ProgramInterface paths are evaluated against the root element from the ICM; every
	 * other expression starts with ./ or @ and is evaluated relative to a single interface
	 * element.
	 */
	private static XPathExpression interfaceElementsExpression, cddElementsExpression, parameterNameExpression, simpleTypeExpression, complexTypeTypeExpression, minOccursExpression, maxOccursExpression,
	    complexSequenceParametersExpression, structuredContainerSequenceParametersExpression, parameterBaseExpression, parameterLengthExpression, parameterMaxLengthExpression, parameterMinLengthExpression, 
	    parameterMaximumExpression, parameterMinimumExpression, parameterTotalDigitsExpression, parameterFractionDigitsExpression, charContainerExpression, bitContainerExpression, structContainerExpression;

	/**
	 * A compile failure is rethrown as a RuntimeException, so the class fails to initialise rather
	 * than running with null expressions.
	 */
	static
	{
		xPath.setNamespaceContext(new XSDNamespaceContext());
	    try
	    {
	    	interfaceElementsExpression = xPath.compile("xsd:complexType[@name='ProgramInterface']/xsd:sequence/xsd:element");
	    	cddElementsExpression = xPath.compile("xsd:complexType[@name='ProgramInterface']/xsd:complexContent/xsd:extension/xsd:sequence/xsd:element");
	    	parameterNameExpression = xPath.compile("@name");
	    	simpleTypeExpression = xPath.compile("./xsd:simpleType");
	    	complexTypeTypeExpression = xPath.compile("./xsd:complexType");
	    	charContainerExpression = xPath.compile("./xsd:complexType/xsd:complexContent/xsd:extension[@base='cics:charContainerTypeWithAttribute']");
	    	bitContainerExpression = xPath.compile("./xsd:complexType/xsd:complexContent/xsd:extension[@base='cics:bitContainerTypeWithAttribute']");
	    	structContainerExpression = xPath.compile("./xsd:complexType/xsd:complexContent/xsd:extension[@base='cics:structuredContainerTypeWithAttribute']");
	    	minOccursExpression = xPath.compile("@minOccurs");
	    	maxOccursExpression = xPath.compile("@maxOccurs");
	    	complexSequenceParametersExpression = xPath.compile("./xsd:complexType/xsd:sequence/xsd:element");
	    	structuredContainerSequenceParametersExpression = xPath.compile("./xsd:complexType/xsd:complexContent/xsd:extension/xsd:sequence/xsd:element");
	    	parameterBaseExpression = xPath.compile("./xsd:simpleType/xsd:restriction/@base");
	    	parameterLengthExpression = xPath.compile("./xsd:simpleType/xsd:restriction/xsd:length/@value");
	    	parameterMaxLengthExpression = xPath.compile("./xsd:simpleType/xsd:restriction/xsd:maxLength/@value");
	    	parameterMinLengthExpression = xPath.compile("./xsd:simpleType/xsd:restriction/xsd:minLength/@value");
	    	parameterMaximumExpression = xPath.compile("./xsd:simpleType/xsd:restriction/xsd:maxInclusive/@value");
	    	parameterMinimumExpression = xPath.compile("./xsd:simpleType/xsd:restriction/xsd:minInclusive/@value");
	    	parameterTotalDigitsExpression = xPath.compile("./xsd:simpleType/xsd:restriction/xsd:totalDigits/@value");
	    	parameterFractionDigitsExpression = xPath.compile("./xsd:simpleType/xsd:restriction/xsd:fractionDigits/@value");
	    	
	    	// The DTM manager property is set only when nothing has set it yet, so an existing
	    	// JVM-wide choice is left unchanged.
	    	if ( System.getProperty("org.apache.xml.dtm.DTMManager") == null )
				System.setProperty("org.apache.xml.dtm.DTMManager",
						"org.apache.xml.dtm.ref.DTMManagerDefault");
	    }
	    catch (XPathExpressionException exc)
	    {
	    	throw new RuntimeException(exc);
	    }
	}

	// Construct the object
	public ls2js()
    {
    }
	/* (non-Javadoc)
	 * @see com.ibm.cics.wsdl.ls2ws.ls2ws#run(java.lang.String[])
	 */
	@Override
	public void run(String argv[])
	{
		// The whole run is delegated to the inherited commonExecute.
		commonExecute(argv,
				4,
				timestamp);
	}

	// Main entry-point for the utility when run via the JVM
	public static void main(String argv[])
	{
		ls2js me = new ls2js();
		me.run(argv);
	}

	//Overriding setup to handle JSON usage delegation
	@Override
	public boolean setUp(int rc, String[] argv, int outputOpt,
			Date timestamp) throws CICSWSDLException {
		// The superclass setup runs first; the boolean returned is the one from
		// handleJSONAPIDelegation, not from the superclass call.
		super.setUp(rc, argv, outputOpt, timestamp);		
		return handleJSONAPIDelegation(argv);
	}
	
	@Override
	public void generateWSDL(ICM requestICM, ICM responseICM, String cicsPgm,
			String uniqueReq, String operationName,String soapVer) throws CICSWSDLException {
		// Only the JSON-SCHEMA-REQUEST, JSON-SCHEMA-RESPONSE and JSON-SCHEMA-CODEPAGE settings are
		// read here.
		String requestFileName = p.getProperty("JSON-SCHEMA-REQUEST");
		String responseFileName = p.getProperty("JSON-SCHEMA-RESPONSE");
		String jsonCodepage = p.getProperty("JSON-SCHEMA-CODEPAGE");
		
		jsonRequestFile = InitialiseJSONSchemaFile(requestFileName);
		jsonResponseFile = InitialiseJSONSchemaFile(responseFileName);
		// The file writers are opened now but stay empty until saveWSDL formats the in-memory JSON
		// into them.
		schemaWriterRequest = OpenJSONSChemaFile(jsonRequestFile, jsonCodepage);
		schemaWriterResponse = OpenJSONSChemaFile(jsonResponseFile, jsonCodepage);
		schemaStringWriterRequest = new StringWriter();
		schemaStringWriterResponse = new StringWriter();
		// Each direction's whole schema is built here into its StringWriter; the response uses the
		// operation name with Response appended as its top-level property, so operation getBalance
		// gives getBalanceResponse.
		mappedSchemaWriterRequest = generateJSON(schemaStringWriterRequest, cicsPgm, requestICM, requestFileName, operationName, "Request");
		mappedSchemaWriterResponse = generateJSON(schemaStringWriterResponse, cicsPgm, responseICM, responseFileName, operationName + "Response", "Response");
	}

	/**
	 * @param jsonSchemaFileName name of the JSON schema file to be written
	 * @return the confirmed output file
	 * @throws com.ibm.cics.wsdl.CICSWSDLException
	 */
	public static File InitialiseJSONSchemaFile(String jsonSchemaFileName) throws CICSWSDLException {
		// Returns whatever Util.ConfirmFileForOutput yields for the name, letting its
		// CICSWSDLException propagate.
		File jsonSchemaFile = Util.ConfirmFileForOutput(jsonSchemaFileName );
		return jsonSchemaFile;	
    }

	/**
	 * @param jsonFile the JSON schema file
	 * @param codepage the requested codepage of the file
	 * @return a writer for the file
	 * @throws com.ibm.cics.wsdl.CICSWSDLException
	 */
	public static Writer OpenJSONSChemaFile(File jsonFile, String codepage) throws CICSWSDLException {
		FileOutputStream fos;
				
		try
        {
			// FileOutputStream creates or truncates the file; if the file cannot be opened, the
			// IOException is wrapped below together with the file name.
			fos = new FileOutputStream(jsonFile);
			Charset targetEncoding = null;
			
			// Only two codepage values are recognised: EBCDIC-CP-US maps to Cp037 and UTF-8 to
			// UTF-8. Any other value, including null, leaves targetEncoding null, and the platform
			// default charset is used.
			if ("EBCDIC-CP-US".equals(codepage))
				targetEncoding = Charset.forName("Cp037");
			else if ("UTF-8".equals(codepage))
				targetEncoding = Charset.forName("UTF-8");
			
			OutputStreamWriter osw;
			
			// Passing an encoder from newEncoder makes the writer report unmappable characters as
			// errors rather than substituting replacement characters.
			if (targetEncoding != null)
				osw = new OutputStreamWriter(fos, targetEncoding.newEncoder());
			else
				osw = new OutputStreamWriter(fos);
			
			return osw;
        }
        catch (IOException e)
        {
            // The message key, file name and cause text go to MessageHandler, and the original
            // exception is kept as the cause.
            CICSWSDLException ex = new CICSWSDLException(
            		MessageHandler.buildMessage("DFHPI9556E", new Object[] {jsonFile.getName(), e.getMessage()}));
            ex.initCause(e);
            throw ex;
        }
	}

	/**
	 * @return the writer used to map the generated schema to JSON
	 */
	public static AbstractXMLStreamWriter generateJSON(Writer jsonFileWriter, String name, ICM icm, String fileName, String entryPointName, String direction)throws CICSWSDLException {
		// A fresh convention and mapped writer are made on each call, so the request and response
		// schemas share no converter state; the returned writer is left open for CloseJSON.
		final CustomMappedNamespaceConvention converterRequest= new CustomMappedNamespaceConvention(new Configuration());
		AbstractXMLStreamWriter mappedSchemaWriter = new CustomMappedXMLStreamWriter(converterRequest, jsonFileWriter);
        CreateJSON(mappedSchemaWriter, converterRequest, name, direction, icm, fileName, entryPointName);
        return mappedSchemaWriter;
	}

	/**
	 * @param mappedSchemaWriter
	 * @param converter
	 * @param name
	 * @param direction
	 * @param icm
	 * @param fileName
	 * @param operationName
	 */
	private static void CreateJSON(AbstractXMLStreamWriter mappedSchemaWriter, CustomMappedNamespaceConvention converter, String name, String direction, ICM icm, String fileName, String operationName)
			throws CICSWSDLException {
		try
		{
			// Writes the fixed header keys in order; for direction Request and name PROG1 the
			// description reads "Request schema for the PROG1 JSON interface", and type is always
			// object.
			mappedSchemaWriter.writeStartDocument();
			mappedSchemaWriter.writeStartElement("$schema");
			mappedSchemaWriter.writeCharacters("http://json-schema.org/draft-04/schema#");
			mappedSchemaWriter.writeEndElement();
			mappedSchemaWriter.writeStartElement("description");
			mappedSchemaWriter.writeCharacters(direction + " schema for the " + name + " JSON interface");
			mappedSchemaWriter.writeEndElement();
			mappedSchemaWriter.writeStartElement("type");
			mappedSchemaWriter.writeCharacters("object");
			mappedSchemaWriter.writeEndElement();
			mappedSchemaWriter.writeStartElement("properties");
			
			// With an ICM, properties holds one object keyed by the operation name, whose own
			// properties come from the interface elements; that name is then listed as required at
			// the top level.
			if (icm != null)
			{
				mappedSchemaWriter.writeStartElement(operationName);
				mappedSchemaWriter.writeStartElement("type");
				mappedSchemaWriter.writeCharacters("object");
				mappedSchemaWriter.writeEndElement();
				mappedSchemaWriter.writeStartElement("properties");
	
				// Find the elements of the ProgramInterface type in the ICM.
				XPath xPath = XPathFactory.newInstance().newXPath();
				xPath.setNamespaceContext(new XSDNamespaceContext());
				Element xml = icm.toXMLElement();
				// Parameters are first looked for as a direct sequence of ProgramInterface. When
				// none are found, the complexContent extension sequence is tried, and it replaces
				// the first result only if it has elements, so an interface with neither gives an
				// empty properties object.
				NodeList parameters = (NodeList) interfaceElementsExpression.evaluate(xml, XPathConstants.NODESET);
				
				if (parameters.getLength() == 0)
				{
				    NodeList parameters2 = (NodeList) cddElementsExpression.evaluate(xml, XPathConstants.NODESET);			    
				    
				    if (parameters2.getLength() > 0)
				        parameters = parameters2;
				}
				
				// ConvertNodeList writes the properties and returns the names whose minOccurs is
				// not 0; the end call closes the inner properties object so the required entries
				// are written beside it.
				List<String> childParameters = ConvertNodeList(mappedSchemaWriter, converter, parameters);
				mappedSchemaWriter.writeEndElement();
							
				// One required element is written per mandatory name, in interface order.
				for (String requiredParameter : childParameters)
				{
					mappedSchemaWriter.writeStartElement("required");
					mappedSchemaWriter.writeCharacters(requiredParameter);
					mappedSchemaWriter.writeEndElement();
				}		
	
				// These two end calls close the operation object and then the outer properties
				// object, so the required entry below sits at the schema's top level.
				mappedSchemaWriter.writeEndElement();
				mappedSchemaWriter.writeEndElement();			
				mappedSchemaWriter.writeStartElement("required");
				mappedSchemaWriter.writeCharacters(operationName);
				mappedSchemaWriter.writeEndElement();
			}
			else
			{
				// Without an ICM, properties is given the text {} after literalNext, the same
				// literal-value call used for numbers below, and no top-level required entry is
				// written.
				converter.literalNext();
				mappedSchemaWriter.writeCharacters("{}");
				mappedSchemaWriter.writeEndElement();
			}
	
			mappedSchemaWriter.writeEndDocument();
		}		
		catch (XMLStreamException e)
        {
            // All three checked failures are reported the same way, with the schema file name and
            // the cause message; RuntimeExceptions thrown by ConvertNodeList are not caught here
            // and pass straight out.
            CICSWSDLException ex = new CICSWSDLException(
            		MessageHandler.buildMessage("DFHPI9556E", new Object[] {fileName, e.getMessage()}));
            ex.initCause(e);
            throw ex;
        }
		catch (XPathExpressionException e)
        {
            CICSWSDLException ex = new CICSWSDLException(
            		MessageHandler.buildMessage("DFHPI9556E", new Object[] {fileName, e.getMessage()}));
            ex.initCause(e);
            throw ex;
        }
        catch (ICMException e)
        {
            CICSWSDLException ex = new CICSWSDLException(
            		MessageHandler.buildMessage("DFHPI9556E", new Object[] {fileName, e.getMessage()}));
            ex.initCause(e);
            throw ex;
        }
	}

	/**
	 * @param jsonWriter
	 * @param writer
	 * @param jsonString
	 * @param jsonFile
	 * @throws java.io.IOException
	 */
	public static void CloseJSON(AbstractXMLStreamWriter jsonWriter, Writer writer, String jsonString, File jsonFile) throws IOException {
		// The mapped writer is closed first; any exception from it becomes an IOException that
		// keeps the original as its cause.
		if (jsonWriter != null)
		{
			try
			{
				jsonWriter.close();
			}
			catch (Exception e)
			{
				throw new IOException(e.getMessage(), e);
			}
		}
		
		if (writer != null)
		{
			// A null jsonString skips formatting, but the file writer is still closed.
			if (jsonString != null)
				FormatJSONFile(writer, jsonString, jsonFile);
			
			writer.close();
		}
	}

	/**
	 * @param writer
	 * @param jsonString
	 * @param jsonFile
	 * @throws java.io.IOException
	 */
	public static void FormatJSONFile(Writer writer, String jsonString, File jsonFile) throws IOException {		
		// Each character written to the file is also printed to the log stream, after a header
		// naming the file's absolute path.
		PrintStream log = Logging.getPrintStream();
		log.println();
		log.println("Generated JSON Schema: " + jsonFile.getAbsolutePath());
		log.println("----------------------");		
		
		final String INDENT = "   ";
		char[] jsonChars = jsonString.toCharArray();
		Writer fileWriter = writer;
		BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
		// notInString flips on each unescaped double quote, and unescapedChar is false only
		// directly after a backslash, so an escaped quote does not toggle the string state and a
		// second backslash restores normal handling.
		boolean notInString = true;
		boolean unescapedChar = true;
		int indents = 0;
	
		for (char currentChar : jsonChars)
		{
			// Outside strings, a closing brace or bracket goes on its own line, one indent level
			// shallower than the contents it closes.
			if (notInString && (currentChar == '}' || currentChar == ']'))
			{
				appendNewlineToFile(bufferedWriter, log);
				indents -= 1;
				
				for (int i = 0; i < indents; i++)
					appendToFile(bufferedWriter, INDENT, log);
				
				appendToFile(bufferedWriter, currentChar, log);
			}
			else
			{
				appendToFile(bufferedWriter, currentChar, log);
				
				// An opening brace or bracket, or a comma, outside strings is followed by a
				// newline and the current indent, with openers raising the indent first; for
				// example {"a":1,"b":[2]} comes out as {, then "a":1, and "b":[ at three spaces, 2
				// at six, ] at three, and } at column zero.
				if (notInString && (currentChar == '{' || currentChar == '[' || currentChar == ','))
				{				
					appendNewlineToFile(bufferedWriter, log);
		            
					if (currentChar == '{' || currentChar == '[')
						indents += 1;
											
					for (int i = 0; i < indents; i++)
						appendToFile(bufferedWriter, INDENT, log);
				}	
				else if (currentChar == '"' && unescapedChar)
					notInString = !notInString;
				else if (currentChar == '\\' && unescapedChar)
					unescapedChar = false;
				else
					unescapedChar = true;
			}
		}
		
		log.println();
		// Closing the buffered writer flushes the formatted text and also closes the writer it
		// wraps.
		bufferedWriter.close();
	}

	private static void appendNewlineToFile(BufferedWriter bufferedWriter, PrintStream log)
			throws IOException
	{
		// newLine writes the platform line separator, so line endings in the file depend on the
		// JVM running the tool.
		bufferedWriter.newLine();
		log.println();
	}

	private static void appendToFile(BufferedWriter bufferedWriter, String characters, PrintStream log)
			throws IOException
	{
		bufferedWriter.append(characters);
		log.print(characters);
	}

	private static void appendToFile(BufferedWriter bufferedWriter, char currentChar, PrintStream log)
			throws IOException
	{
		bufferedWriter.append(currentChar);
		log.print(currentChar);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.wsdl.ls2ws.ls2ws#saveWSDL()
	 */
	@Override
	public void saveWSDL() throws IOException {
		// This must run after generateWSDL, because the string writers are null until then; the
		// request is closed and formatted first, then the response.
		CloseJSON(mappedSchemaWriterRequest, schemaWriterRequest, schemaStringWriterRequest.toString(), jsonRequestFile);
		CloseJSON(mappedSchemaWriterResponse, schemaWriterResponse, schemaStringWriterResponse.toString(), jsonResponseFile);
	}

	private static List<String> ConvertNodeList(AbstractXMLStreamWriter writer, CustomMappedNamespaceConvention converter, NodeList nodes)throws XPathExpressionException, XMLStreamException
	{
		// Collects the names of mandatory elements so the caller can write them as required
		// entries after the properties object.
		List<String> parameters = new ArrayList<String>();
		
		for (int i=0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			// Remove the element from its parent so we can isolate it...
			node.getParentNode().removeChild(node);			
			// The detach changes the DOM returned by toXMLElement; every expression evaluated from
			// here on is relative to the element itself.
			String parameterName = (String) parameterNameExpression.evaluate(node);
			String minOccurs = (String) minOccursExpression.evaluate(node);

			// An absent minOccurs evaluates to an empty string, which counts as required; only an
			// explicit 0 makes the element optional.
			if (!minOccurs.equals("0"))
			{
				parameters.add(parameterName);
			}
			
			// Each element becomes a property with its own name, and a type key is opened at once;
			// every branch below must close that type key exactly once before adding other
			// keywords.
			writer.writeStartElement(parameterName);
			writer.writeStartElement("type");
		
			// A repeated element gets type array, with maxItems and minItems taken from maxOccurs
			// and minOccurs, and a second type key is opened inside items so that the branches
			// below describe a single item.
			if (isArray(node))
			{
				writer.writeCharacters("array");
				writer.writeEndElement();
				writer.writeStartElement("maxItems");
				writer.writeCharacters((String) maxOccursExpression.evaluate(node));
				writer.writeEndElement();
				writer.writeStartElement("minItems");
				writer.writeCharacters((String) minOccursExpression.evaluate(node));
				writer.writeEndElement();
				writer.writeStartElement("items");
				writer.writeStartElement("type");
			}
			
            // A nested complexType is checked for container kinds before being treated as a
            // structure: char containers map to a plain string and bit containers to a
            // base64Binary string. An element with neither complexType nor simpleType throws a
            // RuntimeException.
            if (complexTypeTypeExpression.evaluate(node, XPathConstants.NODE) != null)
            {
            	if (charContainerExpression.evaluate(node, XPathConstants.NODE) != null)
            	{
            		writer.writeCharacters("string");
    				writer.writeEndElement();
    			}
            	else if (bitContainerExpression.evaluate(node, XPathConstants.NODE) != null)
            	{
            		writer.writeCharacters("string");
    				writer.writeEndElement();
    				writer.writeStartElement("format");
    				writer.writeCharacters("base64Binary");
    				writer.writeEndElement();
            	}
            	else
            	{
	            	// Ordinary structures take their children from complexType/sequence and
	            	// structured containers from complexContent/extension/sequence; either way the
	            	// children are converted recursively, and their required names are written
	            	// after the properties object closes.
	            	XPathExpression structureContents = complexSequenceParametersExpression;
	            	
	            	if (structContainerExpression.evaluate(node, XPathConstants.NODE) != null)
	            	{
	            		structureContents = structuredContainerSequenceParametersExpression;
	            	}
	            	
	            	writer.writeCharacters("object");
					writer.writeEndElement();
					writer.writeStartElement("properties");
					List<String> childParameters = ConvertNodeList(writer, converter, (NodeList) structureContents.evaluate(node, XPathConstants.NODESET));
					writer.writeEndElement();
					
					for (String requiredParameter : childParameters)
					{
						writer.writeStartElement("required");
						writer.writeCharacters(requiredParameter);
						writer.writeEndElement();
					}				
				}
            }
            else if (simpleTypeExpression.evaluate(node, XPathConstants.NODE) != null)
            {
	            // The base is lowercased so mixed-case XSD names such as xsd:dateTime or
	            // xsd:unsignedInt match the lowercase constants below; a base that matches none of
	            // them throws a RuntimeException.
	            String parameterBase = ((String) parameterBaseExpression.evaluate(node)).toLowerCase();
	           
	            if ("xsd:string".equals(parameterBase))
	            {
	            	writer.writeCharacters("string");
					writer.writeEndElement();
					String parameterMaxLength = (String) parameterMaxLengthExpression.evaluate(node);
					
					// Absent facets evaluate to empty strings, so maxLength and minLength are
					// written only when the facet exists.
					if (parameterMaxLength.length() != 0)
					{
						writer.writeStartElement("maxLength");
						writer.writeCharacters(parameterMaxLength);
						writer.writeEndElement();
					}
					
					String parameterMinLength = (String) parameterMinLengthExpression.evaluate(node);
	
					if (parameterMinLength.length() != 0)
					{
						writer.writeStartElement("minLength");
						writer.writeCharacters(parameterMinLength);
						writer.writeEndElement();
					}		
	            }
	            else if ("xsd:boolean".equals(parameterBase))
	            {
	            	writer.writeCharacters("boolean");
					writer.writeEndElement();
	            }
	            else if ("xsd:datetime".equals(parameterBase))
	            {
	            	writer.writeCharacters("string");
					writer.writeEndElement();
					writer.writeStartElement("format");
					writer.writeCharacters("date-time");
					writer.writeEndElement();
	            }
	            else if ("xsd:byte".equals(parameterBase) || "xsd:short".equals(parameterBase) || "xsd:int".equals(parameterBase) || "xsd:long".equals(parameterBase))
	            {
	            	writer.writeCharacters("integer");
	        		writer.writeEndElement();
	        		String parameterMaximum = (String) parameterMaximumExpression.evaluate(node);
	        		String parameterMinimum = (String) parameterMinimumExpression.evaluate(node);
					
					// Missing bounds fall back to the full range of the XSD type, so an xsd:short
					// with no facets gets maximum 32767 and minimum -32768.
					if (parameterMaximum.length() == 0)
					{
						if ("xsd:byte".equals(parameterBase))
							parameterMaximum = "127";
						else if ("xsd:short".equals(parameterBase))
							parameterMaximum = "32767";
						else if ("xsd:int".equals(parameterBase))
							parameterMaximum = "2147483647";
						else if ("xsd:long".equals(parameterBase))
							parameterMaximum = "9223372036854775807";
					}
	
					if (parameterMinimum.length() == 0)
					{
						if ("xsd:byte".equals(parameterBase))
							parameterMinimum = "-128";
						else if ("xsd:short".equals(parameterBase))
							parameterMinimum = "-32768";
						else if ("xsd:int".equals(parameterBase))
							parameterMinimum = "-2147483648";
						else if ("xsd:long".equals(parameterBase))
							parameterMinimum = "-9223372036854775808";
					}
					writer.writeStartElement("maximum");
					writer.writeCharacters(parameterMaximum);
					writer.writeEndElement();
					writer.writeStartElement("minimum");
					writer.writeCharacters(parameterMinimum);
					writer.writeEndElement();
	            }
	            else if ("xsd:unsignedbyte".equals(parameterBase) || "xsd:unsignedshort".equals(parameterBase) || "xsd:unsignedint".equals(parameterBase) || "xsd:unsignedlong".equals(parameterBase))
	            {
	            	writer.writeCharacters("integer");
	        		writer.writeEndElement();
	        		String parameterMaximum = (String) parameterMaximumExpression.evaluate(node);
					
					// Unsigned types use the full unsigned range when no maxInclusive is given,
					// and their minimum is always written as 0.
					if (parameterMaximum.length() == 0)
					{
						if ("xsd:unsignedbyte".equals(parameterBase))
							parameterMaximum = "255";
						else if ("xsd:unsignedshort".equals(parameterBase))
							parameterMaximum = "65535";
						else if ("xsd:unsignedint".equals(parameterBase))
							parameterMaximum = "4294967295";
						else if ("xsd:unsignedlong".equals(parameterBase))
							parameterMaximum = "18446744073709551615";
					}
					
					// Values beyond the range of a long are written as literals
					if ("xsd:unsignedlong".equals(parameterBase))
					{
						// The default unsignedLong maximum, 18446744073709551615, exceeds
						// Long.MAX_VALUE, so parseLong throws and literalNext is called before the
						// value is written; a maximum that parses is written without that call.
						try
						{
							Long.parseLong(parameterMaximum);
						}
						catch (NumberFormatException exc)
						{
							converter.literalNext();
						}
					}
					
					writer.writeStartElement("maximum");
					writer.writeCharacters(parameterMaximum);
					writer.writeEndElement();
					writer.writeStartElement("minimum");
					writer.writeCharacters("0");
					writer.writeEndElement();
	            }
	            else if ("xsd:decimal".equals(parameterBase) || "xsd:float".equals(parameterBase) || "xsd:double".equals(parameterBase))
	            {
	            	writer.writeCharacters("number");
	        		writer.writeEndElement();
	        		writer.writeStartElement("format");
	        		
	        		if ("xsd:decimal".equals(parameterBase))
	        			writer.writeCharacters("decimal");
	        		else if ("xsd:float".equals(parameterBase))
	        			writer.writeCharacters("float");
	        		else if ("xsd:double".equals(parameterBase))
	        			writer.writeCharacters("double");
	        		
	        		writer.writeEndElement();
	        		String parameterMaximum = (String) parameterMaximumExpression.evaluate(node);
	        		String parameterMinimum = (String) parameterMinimumExpression.evaluate(node);
					String parameterTotalDigits = (String) parameterTotalDigitsExpression.evaluate(node);
					String parameterFractionDigits = (String) parameterFractionDigitsExpression.evaluate(node);
					StringBuilder maximum = new StringBuilder();
					
					// multipleOf is built from fractionDigits: 2 gives 0.01 (0., one 0 from the
					// loop running for digit 1 only, then 1), while 0 skips the prefix and gives
					// 1.
					if (parameterFractionDigits.length() != 0)
					{
						int fractionDigits = Integer.parseInt(parameterFractionDigits);
						converter.literalNext();
						writer.writeStartElement("multipleOf");
						
						if (fractionDigits > 0)
						{
							writer.writeCharacters("0.");
							
							for (int digit = 1; digit < fractionDigits; digit++)
								writer.writeCharacters("0");
						}
						
						writer.writeCharacters("1");
						writer.writeEndElement();					
						
						// When totalDigits is also present, a bound made of nines is built with
						// the point placed fractionDigits from the end: totalDigits 5 with
						// fractionDigits 2 gives 999.99, and totalDigits equal to fractionDigits,
						// say 2, gives 0.99 thanks to the leading 0.
						if (parameterTotalDigits.length() != 0)
						{
							int totalDigits = Integer.parseInt(parameterTotalDigits);
							
							if (totalDigits == fractionDigits)
								maximum.append("0");
							
							for (int digit = 0; digit < totalDigits; digit++)
							{
								if (digit == totalDigits - fractionDigits)
									maximum.append(".");
								
								maximum.append("9");
							}
						}
					}
					
					// An explicit maxInclusive or minInclusive takes precedence over the computed
					// bound, which is negated for the minimum, so 999.99 gives -999.99. With
					// fractionDigits but no totalDigits and no inclusive facets, no bounds are
					// written.
					if (parameterMaximum.length() != 0)
					{
						converter.literalNext();
						writer.writeStartElement("maximum");
						writer.writeCharacters(parameterMaximum);
						writer.writeEndElement();
					}
					else if (maximum.length() != 0)
					{
						converter.literalNext();
						writer.writeStartElement("maximum");
						writer.writeCharacters(maximum.toString());
						writer.writeEndElement();						
					}
					
					if (parameterMinimum.length() != 0)
					{
						converter.literalNext();
						writer.writeStartElement("minimum");
						writer.writeCharacters(parameterMinimum);
						writer.writeEndElement();
					}
					else if (maximum.length() != 0)
					{
						converter.literalNext();
						writer.writeStartElement("minimum");
						writer.writeCharacters("-");
						writer.writeCharacters(maximum.toString());
						writer.writeEndElement();
					}		
	            }
	            else if ("xsd:base64binary".equals(parameterBase) || "xsd:hexbinary".equals(parameterBase))
	            {
	            	writer.writeCharacters("string");
					writer.writeEndElement();
					
					if ("xsd:base64binary".equals(parameterBase))
					{
						writer.writeStartElement("format");
	    				writer.writeCharacters("base64Binary");
	    				writer.writeEndElement();
					}
					else if ("xsd:hexbinary".equals(parameterBase))
					{
						writer.writeStartElement("format");
	    				writer.writeCharacters("hexBinary");
	    				writer.writeEndElement();
					}
					
	            	// For binary types, xsd:length fixes the exact length, so it is written as
	            	// both maxLength and minLength.
	            	String parameterLength = (String) parameterLengthExpression.evaluate(node);
	
	            	if (parameterLength.length() != 0)
					{
						writer.writeStartElement("maxLength");
						writer.writeCharacters(parameterLength);
						writer.writeEndElement();
						writer.writeStartElement("minLength");
						writer.writeCharacters(parameterLength);
						writer.writeEndElement();
					}	 
	            }
	            else
					throw new RuntimeException("Unknown simpleType base");
            }
            else
            	throw new RuntimeException("Unknown child");
	        
            // Closes the items object opened for arrays; isArray evaluates the same node again and
            // gives the same answer as before.
            if (isArray(node))
            {
            	writer.writeEndElement();
            }
            
            writer.writeEndElement();
		}
		
		return parameters;
	}

	/**
	 * An element is an array only when maxOccurs is present and parses to an integer above 1; an
	 * absent maxOccurs or a value of 1 means a single value.
	 */
	private static boolean isArray(Node node) throws XPathExpressionException
	{
		String maxOccurs = (String) maxOccursExpression.evaluate(node);
		
		if (maxOccurs.length() > 0 && Integer.parseInt(maxOccurs) > 1)
		{
			return true;
		}
		
		return false;
	}	
}
