/*
 * Builds a WSDL 1.1 or 2.0 document as text from a request and a response ICM plus a set of
 * generation properties. The constructor records the program, operation, binding, service and URI
 * names, then immediately calls buildWSDLFromICMs, which writes the whole document into the shared
 * wsdl buffer. That method writes the root element and the types section. For WSDL 1.1 it then
 * writes messages, portType, SOAP bindings and service; for WSDL 2.0 it writes interface, SOAP
 * bindings and service. Each helper appends to the buffer at an indent it receives as an int,
 * three spaces per nesting level, and writeToFile emits the finished buffer.
 */
package com.ibm.cics.wsdl.ls2ws;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.Logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;

public class GeneratedWSDL extends GeneratedXML {
	static final String COPYRIGHT = "Licensed Materials - Property of IBM " +
	  "5655-Y04 (c) Copyright IBM Corp. 2004, 2016 " +
	  "All Rights Reserved. " +
	  "US Government Users Restricted Rights -" +
	  " Use, duplication or disclosure restricted by" +
	  " GSA ADP Schedule Contract with IBM Corp.";

	private static final String SCCSID = "@(#) ," +
		"COM2-201910171409 %I% %E% %U%";

	// The binding element names which we generate in our WSDL
	private String httpBindingName = null;

	/**
	 * Holds the SOAP 1.2 binding name; it stays null unless SOAP version "1.2" or "ALL" was
	 * requested, and getHttpBindingName prefers it when set.
	 */
	private String httpBindingName12 = null;

	// Names for various elements in the WSDL which are concatenated
	// to the operation name
	private static final String REQUEST_MESSAGE_TAIL = "Request";

	private static final String RESPONSE_MESSAGE_TAIL = "Response";

	// Namespace prefixes for referencing the two (potential) message
	// namespaces
	private static final String REQUEST_NAMESPACE = "reqns";

	private static final String RESPONSE_NAMESPACE = "resns";

	// Arbitrary part names for the request and response messages
	private static final String REQUEST_PART = "RequestPart";

	private static final String RESPONSE_PART = "ResponsePart";

	// Arbitrary port name (to be concatenated to the program name)
	static final String PORTNAME_TAIL = "Port";

	/**
	 * Appended to the program name to form the WSDL 2.0 interface name, for example "PROG" gives
	 * "PROGInterface".
	 */
	static final String INTERFACE_TAIL = "Interface";

	private static final String SERVICE_TAIL = "Service";

	private static final String BINDINGNAME_TAIL = "SoapBinding";

	// The target namespace prefix and suffix which we use to construct
	// the default target namespace. The middle section is the program name
	// and the unique stub
	static final String TNS_1 = "http://www.";

	static final String TNS_2 = "com";

	// Namespace for WSDL 1.1
	private static final String WSDL_1_1_NS =
			"http://schemas.xmlsoap.org/wsdl/";

	// Namespace for WSDL 2.0
	private static final String WSDL_2_0_NS = "http://www.w3.org/ns/wsdl";

	// Namespace for SOAP 1.1
	private static final String SOAP_1_1_NS =
			"http://schemas.xmlsoap.org/wsdl/soap/";

	// Namespace for SOAP 1.2
	private static final String SOAP_1_2_NS =
			"http://schemas.xmlsoap.org/wsdl/soap12/";

	// SOAP namespace for WSDL 2.0
	private static final String SOAP_NS_WSDL_20 =
			"http://www.w3.org/ns/wsdl/soap";

	// The default host and port values to put in comments in the WSDL
	private static final String DEFAULT_HOST =
			MessageHandler.getMessage("DEFAULT_HOST");

	private static final String DEFAULT_PORT =
			MessageHandler.getMessage("DEFAULT_PORT");

	private static final String DEFAULT_QUEUE =
			MessageHandler.getMessage("DEFAULT_QUEUE");

	/**
	 * Expands to the default host, a colon, the default port and a trailing slash, so a relative
	 * URI can be appended directly to form a location.
	 */
	private static final String HTTP_MARKER = DEFAULT_HOST + ":" +
		DEFAULT_PORT + "/";

	private static final String HTTP_LOCATION_URI = "http://" +
		HTTP_MARKER;

	private static final String HTTPS_LOCATION_URI = "https://" +
		HTTP_MARKER;

	// Used to end lines of WSDL output
	private static final String LINE_SEPARATOR =
					System.getProperty("line.separator");

	// The output WSDL document 'in process'
	private StringBuilder wsdl = new StringBuilder();

	/**
	 * The program name, used as the base for default port, interface and target namespace names.
	 */
	private String cicsPgm = null;

	/**
	 * The URI_RELATIVE property with one leading slash removed; it is appended after HTTP_MARKER,
	 * which already ends in a slash.
	 */
	private String relativeURI = null;

	/**
	 * The URI_ABSOLUTE property; when non-null it replaces the default host/port address in every
	 * port or endpoint.
	 */
	private String absoluteURI = null;

	/** The operation name */
	private String operationName = null;

	/** The unique stub used in the default target namespace */
	private String uniqueStub = null;

	/**
	 * Namespace prefixes for SOAP 1.1 and SOAP 1.2, and the suffixes
	 * appended to the interface name to build endpoint names
	 */
	static final String SOAP_11_NSPREFIX = "soap";

	static final String SOAP_12_NSPREFIX = "soap12";

	static final String SOAP_11_ENDPOINT_SUFFIX = "Endpoint11";

	static final String SOAP_12_ENDPOINT_SUFFIX = "Endpoint";

	private static final String WSDL_11_ADDRESS = "soap:address";

	private static final String WSDL_20_ADDRESS = "wsdl:endpoint";

	// The service name which we generate in our WSDL
	private String serviceName = null;

	/**
	 * Receives the progress lines written while the request and response schemas are added.
	 */
	private PrintStream log = Logging.getPrintStream();

	// Mapping level to be used
	private int mappingLevel = -1;

	/**
	 * Generation properties, read again during building for WSDL-NAMESPACE and PORT-NAME.
	 */
	private Properties p;

	/**
	 * Values for the wsdlVer argument; buildWSDLFromICMs rejects any other value.
	 */
	public static final int WSDL_11 = 1;
	public static final int WSDL_20 = 2;

	/**
	 * Sole constructor
	 */
	GeneratedWSDL(final ICM requestICM, final ICM responseICM,
		final String cicsProgram, final String theUniqueStub,
		final String opName, final int mappingLevel,
		final String soapVer, final int wsdlVer,
		String policyDir,
		final boolean outputInUTF8,
		final boolean outputInUsEBCDIC,
		final boolean setEncoding,
		Properties p,
		boolean complexChannelBased)
		throws CICSWSDLException {

		// Passes the output encoding flags to the superclass, which also supplies the XML start,
		// schema formatting and file writing.
		super(outputInUTF8, outputInUsEBCDIC, setEncoding);

		// Record the COBOL program name
		cicsPgm = cicsProgram;

		// Record the operation name
		this.operationName = opName;
		this.mappingLevel = mappingLevel;

		// A missing or empty BINDING-NAME property falls back to program name + "HTTPSoapBinding",
		// for example "PROG" gives "PROGHTTPSoapBinding".
		String binding_name = p.getProperty("BINDING-NAME");
		if(binding_name != null && !binding_name.equals("")) {
			this.httpBindingName = binding_name;
		} else {
			this.httpBindingName = new StringBuilder()
										.append(cicsProgram)
										.append("HTTP")
										.append("SoapBinding")
										.toString();

		}



		// An empty or missing SERVICE-NAME falls back to program name + "Service", for example
		// "PROGService".
		String service_name = p.getProperty("SERVICE-NAME");
		if(service_name != null && !service_name.equals("")) {
			this.serviceName = service_name;
		} else {
			serviceName = cicsProgram + SERVICE_TAIL;
		}


		this.outputInUTF8 = outputInUTF8;

		// The SOAP 1.2 binding name is derived from the 1.1 name, so "PROGHTTPSoapBinding" becomes
		// "PROGHTTPSoapBinding12" and both versions can coexist when soapVer is "ALL".
		if ("1.2".equals(soapVer) || "ALL".equals(soapVer)) {
			this.httpBindingName12 = this.httpBindingName + "12";
		} else {
			this.httpBindingName12 = null;
		}

		// These must be set before building, because the service sections read absoluteURI and
		// relativeURI.
		absoluteURI = p.getProperty("URI_ABSOLUTE");
		String theRelativeURI = p.getProperty("URI_RELATIVE");
		// Strip a leading slash
		if(theRelativeURI != null && theRelativeURI.indexOf('/') == 0) {
			this.relativeURI = theRelativeURI.substring(1);
		} else {
			this.relativeURI = theRelativeURI;
		}

		// Record the unique stub used in the default target namespace
		this.uniqueStub = theUniqueStub;

		// Stored before buildWSDLFromICMs runs, because that method reads WSDL-NAMESPACE and
		// PORT-NAME from it.
		this.p = p;

		// Build the WSDL itself
		buildWSDLFromICMs(requestICM,responseICM,soapVer,wsdlVer,null, complexChannelBased);

	}

	/**
	 * Writes the complete document in order: a mapping-level comment, the root element with
	 * namespace declarations, types, then the version-specific sections, and finally the root end
	 * tag. The indent starts at 3 and returns to 0 for the closing tag.
	 */
	private void buildWSDLFromICMs(
			final ICM requestICM, final ICM responseICM,
			final String soapVer, final int wsdlVer,
			final PolicyReader policyReader, boolean complexChannelBased)
		throws CICSWSDLException
	{
		String wsdlNS = null;
		String soap11_NS = null;
		String soap12_NS = null;
		String topLevelTagName = null;

		List<Element> policiesForBinding = null;
		List<Element> policiesForOperation = null;
		List<Element> policiesForReqMsg = null;
		List<Element> policiesForRespMsg = null;

		// With a null reader the four policy lists stay null, and every inline-policy step in the
		// bindings then writes nothing.
		if(policyReader != null) {
			// First, we need to look for policies to insert
			policiesForBinding = policyReader.getPolicyForService();
			policiesForOperation = policyReader.getPolicyForOperation();
			policiesForReqMsg = policyReader.getPolicyForReqMsg();
			policiesForRespMsg = policyReader.getPolicyForRespMsg();
		}

		// Chooses the WSDL namespace, the SOAP namespaces and the root tag name; under WSDL 2.0
		// both SOAP prefixes are bound to the same SOAP namespace. Any other version throws a
		// RuntimeException.
		switch(wsdlVer) {
			case WSDL_11:
				wsdlNS = WSDL_1_1_NS;
				soap11_NS = SOAP_1_1_NS;
				soap12_NS = SOAP_1_2_NS;
				topLevelTagName = "definitions";
				break;
			case WSDL_20:
				wsdlNS = WSDL_2_0_NS;
				soap11_NS = SOAP_NS_WSDL_20;
				soap12_NS = SOAP_NS_WSDL_20;
				topLevelTagName = "description";
				break;
			default:
				throw new RuntimeException("Internal error: bad WSDL version: " + wsdlVer);
		}

		// Replaces the buffer with the one returned by the superclass's document start; every
		// later append goes into it.
		wsdl = createXMLDocument();
		int indent = 3;

		// If not specified, supply a default for mapping level
		if(mappingLevel == 0) mappingLevel = 3;

		// Put comment in about mapping level
		wsdl.append("<!--" +
			MessageHandler.buildMessage("WSDL_COMMENT_MAPPING_LEVEL",
					new Object[] { "DFHLS2WS", ICM.MAPPING_LEVELS[mappingLevel] }) +
			" -->" +
			LINE_SEPARATOR);

		final String thisNamespace = p.getProperty("WSDL-NAMESPACE",
				TNS_1 + cicsPgm + "." + uniqueStub + TNS_2);
		targetNamespace = thisNamespace;

		// Build the basic definitions element
		wsdl.append("<" + topLevelTagName + " " +
			  "targetNamespace=\"" + thisNamespace + "\" " +
			  "xmlns=\"" + wsdlNS + "\" ");

		// Associate the requests namespace with a prefix so we can refer to
		// the elements in it
		if (requestICM != null) {
			// The reqns and resns prefixes are declared only for an ICM that is present; the
			// message parts and interface elements written later qualify top-level element names
			// with these prefixes.
			wsdl.append("xmlns:" + REQUEST_NAMESPACE + "=\"" +
				requestICM.getTargetNameSpace() + "\" ");
		}

		// Do the same for the response namespace
		if (responseICM != null) {
			wsdl.append("xmlns:" + RESPONSE_NAMESPACE + "=\"" +
				responseICM.getTargetNameSpace() + "\" ");
		}

		// WSDL 2.0 rules need this extra namespace
		if(wsdlVer == WSDL_20) {
			// Needed because addInterface_2_0 writes the wsdlx:safe attribute.
			wsdl.append("xmlns:wsdlx=\"http://www.w3.org/ns/wsdl-extensions\" ");
		}

		// Declare the SOAP namespaces for the requested SOAP versions
		if("1.1".equals(soapVer)||"ALL".equals(soapVer)) {
			// Prefixes are declared only for the requested SOAP versions, matching which bindings
			// are written later; "ALL" declares both.
			wsdl.append("xmlns:soap=\"" + soap11_NS + "\" ");
		}
		if("1.2".equals(soapVer)||"ALL".equals(soapVer)) {
			wsdl.append("xmlns:soap12=\"" + soap12_NS + "\" ");
		}

		// Finally our target namespace (we need this since names in our
		// bindings/services will be in it)
		wsdl.append("xmlns:tns=\"" + thisNamespace + "\">" +
			LINE_SEPARATOR);

		// Output the types section
		addIndent(indent,wsdl);
		// The types section sits at indent 3, and each schema inside it at indent 6.
		wsdl.append("<types>" + LINE_SEPARATOR);
		indent += 3;

		// Put the request into the WSDL document if any.
		if (requestICM != null) {
			log.println("Building request message");
			addIndent(indent,wsdl);
			// The superclass's formatSchema writes the ICM's schema into the buffer; the request
			// schema comes before the response schema.
			formatSchema(wsdl, requestICM);
		}

		// Output the response into the WSDL document if any.
		if (responseICM != null) {
			log.println("Building response message");
			addIndent(indent,wsdl);
			formatSchema(wsdl, responseICM);
		}

		// Copies a channel schema resource from the context class loader into the types section
		// line by line, prefixing each line with the current indent of 6.
		if(complexChannelBased) {
			// Append the CICS channel definitions to the WSDL
			InputStream schemaStr = Thread.currentThread()
            .getContextClassLoader()
            .getResourceAsStream("com/ibm/xmlns/prod/cics/channel/channel-instance.xsd");

			BufferedReader schemaRdr =
				new BufferedReader(new InputStreamReader(schemaStr));

			try {
				String line = schemaRdr.readLine();
				while (line != null) {
					addIndent(indent, wsdl);
					wsdl.append(line + LINE_SEPARATOR);
					line = schemaRdr.readLine();
				}
			} catch(IOException ioe) {
				// Read failures are rethrown as CICSWSDLException with the IOException kept as the
				// cause.
				CICSWSDLException ex = new CICSWSDLException(ioe.getMessage());
				ex.initCause(ioe);
				throw ex;
			} finally {
				try {
					// The reader is closed in finally so the resource stream is released even when
					// reading fails; a close failure is wrapped the same way.
					schemaRdr.close();
				} catch (IOException ioe) {
					CICSWSDLException ex = new CICSWSDLException(ioe.getMessage());
					ex.initCause(ioe);
					throw ex;
				}
			}
		}

		indent -= 3;
		addIndent(indent,wsdl);
		wsdl.append("</types>" + LINE_SEPARATOR);

		// Create the two message elements, one for the request
		// and one for the response

		String responseMsgName = null;
		// The request message name is always built, as operation name + "Request". The response
		// name stays null without a response ICM, and then the 1.1 binding omits its output
		// element.
		String requestMsgName = operationName +
				REQUEST_MESSAGE_TAIL;


		// These same things are needed in WSDL 2.0, but not wrapped in
		// message elements.
		if(wsdlVer == WSDL_11) {
			// In WSDL 1.1 the response message element is written before the request one; each
			// part refers to the ICM's top-level element through its namespace prefix.
			if (responseICM != null) {
				responseMsgName = operationName + RESPONSE_MESSAGE_TAIL;
				addMessage_1_1(indent, wsdl, responseMsgName,
						RESPONSE_NAMESPACE + ":" +
								responseICM.getTopLevelElementLocalName(),
						RESPONSE_PART);
			}
			if (requestICM != null) {
				addMessage_1_1(indent, wsdl, requestMsgName,
						REQUEST_NAMESPACE + ":" + requestICM.getTopLevelElementLocalName(),
						REQUEST_PART);
			}
		}
		// Output the service and gateway port

		if(wsdlVer == WSDL_11) {
				// A missing or empty PORT-NAME falls back to program name + "Port"; the same name
				// is used for the portType, the binding type and the service port.
				String portTypeName = p.getProperty("PORT-NAME");
			if(portTypeName == null || portTypeName.equals("")) {
				portTypeName =  cicsPgm + PORTNAME_TAIL;
			}

			addPortType_1_1(indent, wsdl, requestMsgName, requestICM,
					responseMsgName, responseICM, portTypeName);

			addSOAPBindings_1_1(indent, wsdl, soapVer, portTypeName,
					requestMsgName, responseMsgName,
					policiesForBinding, policiesForOperation,
					policiesForReqMsg, policiesForRespMsg);

			// The service comes last because its ports refer by name to the bindings written just
			// above.
			addService_1_1(indent, wsdl, soapVer, portTypeName);

		} else if (wsdlVer == WSDL_20) {
			// WSDL 2.0 always uses program name + "Interface"; no property overrides it.
			String interfaceName = cicsPgm + INTERFACE_TAIL;

			addInterface_2_0(indent, wsdl, requestICM, responseICM, interfaceName);

			// SOAP bindings
			addSOAPBindings_2_0(indent, wsdl, soapVer, interfaceName,
					policiesForBinding, policiesForOperation);

			// Service and port
			addService_2_0(indent, wsdl, soapVer, interfaceName);

		}
		// Brings the indent from 3 back to 0 so the root end tag starts at column 0.
		indent -= 3;
		addIndent(indent,wsdl);
		wsdl.append("</" + topLevelTagName + ">" + LINE_SEPARATOR);
	}

	/**
	 * Does nothing for a null list. Otherwise each policy element is indented and serialised into
	 * the buffer by the superclass helper at the given indent.
	 */
	private void addInlinePolicies(
			final List<Element> policyList, StringBuilder buffer, int indent) {
		if(policyList == null) {
			return;
		}
		Iterator<Element> policyListIt = policyList.iterator();
		while(policyListIt.hasNext()) {
			addIndent(indent, buffer);
			Element policyElement = policyListIt.next();
			serialiseXMLElementToBuffer(policyElement, buffer, indent);
		}
	}

	/**
	 * For SOAP "1.2" or "ALL" this returns the "12" name, otherwise the SOAP 1.1 binding name.
	 */
	public final String getHttpBindingName() {
		if (this.httpBindingName12 != null)
			return httpBindingName12;
		else
			return httpBindingName;
	}

	/**
	 * Writes the buffer built by the constructor through the superclass's writer, so the output is
	 * complete whenever an instance exists.
	 */
	final void writeToFile(final String filename) throws IOException {
		writeToFile(filename, wsdl);
	}

	/**
	 * Appends one space per unit; callers step nesting levels by 3, and an indent of zero or less
	 * appends nothing.
	 */
	private void addIndent(final int indent, final StringBuilder buffer)
	{
		for(int i =0;i<indent;i++) {
			buffer.append(" ");
		}
	}
	/**
	 * Writes one message with a single part, for example name "getRequest", element "reqns:X" and
	 * part "RequestPart".
	 */
	private void addMessage_1_1(final int indent, final StringBuilder buffer,
		final String name, final String partElementQName, final String partName)
	{
		addIndent(indent,buffer);
		buffer.append("<message name=\"" + name + "\">" + LINE_SEPARATOR);
		addIndent(indent + 3 , buffer);
		buffer.append("<part element=\"" + partElementQName + "\"" +
					  " name=\"" + partName + "\"/>" +
					  LINE_SEPARATOR);
		addIndent(indent,buffer);
		buffer.append("</message>" + LINE_SEPARATOR);
	}

	/**
	 * Writes one WSDL 1.1 binding for the given SOAP prefix, with document style, HTTP transport
	 * and literal bodies that name the message parts. The local indent rises by 3 for each nested
	 * element and returns to its starting value before the closing tag.
	 */
	private void addSOAPBinding_1_1(int indent, final StringBuilder buffer,
		final String portTypeName, final String operationName,
		final String requestMsgName, final String requestMsgPartName,
		final String responseMsgName, final String responseMsgPartName,
		final String bindingName, final String nsPrefix,
		final List<Element> policiesForService,
		final List<Element> policiesForOperation,
		final List<Element> policiesForReqMsg,
		final List<Element> policiesForRespMsg)
	{
		// Open the binding element
		addIndent(indent, buffer);
		buffer.append("<binding name=\"" + bindingName + "\" " +
			"type=\"tns:" + portTypeName + "\">" +
			LINE_SEPARATOR);
		indent += 3;

		// Put a little comment to say what this is
		addIndent(indent, buffer);
		// Selects a localized comment naming the SOAP version from the prefix; another prefix gets
		// no comment.
		if(SOAP_11_NSPREFIX.equals(nsPrefix)) {
			buffer.append("<!-- " +
				MessageHandler.getMessage("WSDL_COMMENT_SOAP11") +
				" -->" + LINE_SEPARATOR);
		} else if(SOAP_12_NSPREFIX.equals(nsPrefix)) {
			buffer.append("<!-- " +
			MessageHandler.getMessage("WSDL_COMMENT_SOAP12") +
			" -->" + LINE_SEPARATOR);
		}

		// Our first element has to be the .binding element
		addIndent(indent, buffer);
		// The soap:binding element is written before any policies and before the operation.
		buffer.append("<" + nsPrefix + ":binding " +
			"style=\"document\" " +
			"transport=\"http://schemas.xmlsoap.org/soap/http\"/>" +
			LINE_SEPARATOR);

		// If there are inline policies, add them here
		if(policiesForService != null) {
			addInlinePolicies(policiesForService, buffer, indent);
		}

		// Output a stubby operation for which our dear binding is supposed to
		// know how to manage the request and response messages
		addIndent(indent,buffer);
		buffer.append("<operation name=\"" + operationName + "\">" +
			LINE_SEPARATOR);
		indent += 3;

		addIndent(indent, buffer);
		// The soapAction is written as an empty string in every binding.
		buffer.append("<" + nsPrefix + ":operation soapAction=\"\" " +
					"style=\"document\"/>" +
					LINE_SEPARATOR);

		if(policiesForOperation != null) {
			addInlinePolicies(policiesForOperation, buffer, indent);
		}

		// Output descriptors for our input (request) and output (response)
		// messages if they are not null
		if (requestMsgName != null) {
			addIndent(indent,buffer);
			buffer.append("<input name=\"" + requestMsgName + "\">" +
				LINE_SEPARATOR);
			indent += 3;

			if(requestMsgPartName != null) {
				addIndent(indent,buffer);
				buffer.append("<" + nsPrefix + ":body " +
								"parts=\"" + requestMsgPartName + "\" " +
								"use=\"literal\"/>" + LINE_SEPARATOR);
			}

			if(policiesForReqMsg != null) {
				addInlinePolicies(policiesForReqMsg, buffer, indent);
			}

			indent -= 3;
			addIndent(indent,buffer);
			buffer.append("</input>" + LINE_SEPARATOR);
		}


		if (responseMsgName != null) {
			addIndent(indent,buffer);
			buffer.append("<output name=\"" + responseMsgName + "\">" +
				LINE_SEPARATOR);
			indent += 3;
			if(responseMsgPartName != null) {
				addIndent(indent,buffer);
				buffer.append("<" + nsPrefix + ":body " +
						    "parts=\"" + responseMsgPartName + "\" " +
							"use=\"literal\"/>" +
							LINE_SEPARATOR);
			}
			if(policiesForRespMsg != null) {
				addInlinePolicies(policiesForRespMsg, buffer, indent);
			}
			indent -= 3;
			addIndent(indent,buffer);
			buffer.append("</output>" + LINE_SEPARATOR);
		}

		// The two decrements undo the operation and binding nesting, so both closing tags line up
		// with their opening tags.
		indent -= 3;
		addIndent(indent,buffer);
		buffer.append("</operation>" + LINE_SEPARATOR);
		indent -= 3;
		addIndent(indent,buffer);
		buffer.append("</binding>" + LINE_SEPARATOR);

	}

	/**
	 * Writes one WSDL 2.0 binding. The attributes of the binding element go on separate lines,
	 * aligned with nine spaces after the indent, and the element closes only after the protocol
	 * attribute.
	 */
	private void addSOAPBinding_2_0(int indent, final StringBuilder buffer,
		final String interfaceName, final String operationName,
		final String bindingName, final String nsPrefix,
		final List<Element> policiesForBinding,
		final List<Element> policiesForOperation)
	{
		addIndent(indent, buffer);
		if(SOAP_11_NSPREFIX.equals(nsPrefix)) {
			buffer.append(
					"<!-- " + MessageHandler.getMessage("WSDL_COMMENT_SOAP11")
					+ " -->" + LINE_SEPARATOR);
		} else if(SOAP_12_NSPREFIX.equals(nsPrefix)) {
			buffer.append(
					"<!-- " + MessageHandler.getMessage("WSDL_COMMENT_SOAP12")
					+ " -->" + LINE_SEPARATOR);
		}
		addIndent(indent, buffer);
		buffer.append("<binding name=\"" + bindingName + "\"" + LINE_SEPARATOR);
		addIndent(indent, buffer);
		buffer.append("         interface=\"tns:" + interfaceName + "\"" + LINE_SEPARATOR);
		addIndent(indent, buffer);
		buffer.append(
				"         type=\"" + SOAP_NS_WSDL_20 + "\"" + LINE_SEPARATOR);
		// SOAP 1.1 also writes a version="1.1" attribute; each prefix selects its own HTTP
		// protocol URI.
		String protocol = null;
		if(SOAP_11_NSPREFIX.equals(nsPrefix)) {
			addIndent(indent, buffer);
			buffer.append(
					"         " + nsPrefix + ":version=\"1.1\"" + LINE_SEPARATOR);
			protocol = "http://www.w3.org/2006/01/soap11/bindings/HTTP/";
		} else if(SOAP_12_NSPREFIX.equals(nsPrefix)) {
			protocol = "http://www.w3.org/2003/05/soap/bindings/HTTP/";
		}
		addIndent(indent, buffer);
		buffer.append(
				"         " + nsPrefix + ":protocol=\"" + protocol +
				"\">" + LINE_SEPARATOR);

		indent += 3;
		addInlinePolicies(policiesForBinding, buffer, indent);
		// Refer to the single operation
		addIndent(indent, buffer);
		// In WSDL 2.0 the binding only refers to the interface operation by name; message details
		// stay in the interface.
		buffer.append("<operation ref=\"tns:" + operationName + "\"/>" +
				LINE_SEPARATOR);
		indent -= 3;
		if(policiesForOperation != null) {
			addInlinePolicies(policiesForOperation, buffer, indent);
		}

		addIndent(indent, buffer);
		buffer.append("</binding>" +
				LINE_SEPARATOR);
	}

	/**
	 * Writes one service port for the given binding. With an absolute URI it writes a single
	 * address. Otherwise it writes an active HTTP address built from the default host and port,
	 * plus commented-out HTTPS and JMS addresses. The indent changes are local and do not affect
	 * the caller.
	 */
	private void addSOAPAddress_1_1(int indent, final StringBuilder buffer,
		final String uriAbsolute, String uriRelative, final String portTypeName,
		final String bindingName, final String nsPrefix)
	{
		indent += 3;
		addIndent(indent, buffer);

		buffer.append("<port binding=\"tns:" + bindingName + "\" " +
					"name=\"" + portTypeName + "\">" + LINE_SEPARATOR );
		// A single-space relative URI is treated as empty, so the location ends at the slash of
		// HTTP_MARKER.
		if(" ".equals(uriRelative)) {
			uriRelative = "";
		}
		indent += 3;
		if (uriAbsolute != null) {
			addIndent(indent, buffer);
			buffer.append("<" + nsPrefix +
					":address location=\"" + uriAbsolute + "\"/>" +
					LINE_SEPARATOR);
		} else {
			// HTTP address
			addIndent(indent, buffer);
			// This XML comment is opened here, continues over the hostname line and closes at the
			// end of the port line below.
			buffer.append("<!-- " +
					MessageHandler.buildMessage(
							"WSDL_COMMENT_HTTP_TRANSPORT",
							new Object[] { WSDL_11_ADDRESS }) +
							LINE_SEPARATOR);
			addIndent(indent, buffer);
			buffer.append("     " +
					MessageHandler.buildMessage(
							"WSDL_COMMENT_HTTP_HOSTNAME",
							new Object[] { DEFAULT_HOST }) +
							LINE_SEPARATOR);
			addIndent(indent, buffer);
			buffer.append("     " +
					MessageHandler.buildMessage("WSDL_COMMENT_HTTP_PORT", new Object[] { DEFAULT_PORT }) +
					" -->" + LINE_SEPARATOR);
			addIndent(indent, buffer);
			buffer.append("<" + nsPrefix + ":address location=\"" + HTTP_LOCATION_URI +
								uriRelative +
								"\"/>" + LINE_SEPARATOR);
			// HTTPs address
			addIndent(indent, buffer);
			buffer.append("<!-- " +
					MessageHandler.buildMessage("WSDL_COMMENT_HTTPS_TRANSPORT",
							new Object[] { WSDL_11_ADDRESS }) +
							" -->" + LINE_SEPARATOR);
			addIndent(indent, buffer);
			buffer.append("<!-- <" + nsPrefix +
					":address location=\"" +
					HTTPS_LOCATION_URI + uriRelative + "\"/> -->" +
					LINE_SEPARATOR);
			// MQ address
			addIndent(indent, buffer);
			buffer.append("<!-- " +
					MessageHandler.buildMessage(
							"WSDL_COMMENT_MQS_TRANSPORT",
							new Object[] { WSDL_11_ADDRESS }) +
							LINE_SEPARATOR);
			addIndent(indent, buffer);
			buffer.append("     " +
					MessageHandler.buildMessage("WSDL_COMMENT_MQS_QUEUE", new Object[] { DEFAULT_QUEUE }) +
					" -->" + LINE_SEPARATOR);
			addIndent(indent, buffer);
			// The ampersands are written as &amp; because the JMS query string sits inside an
			// attribute value.
			buffer.append("<!-- <" + nsPrefix + ":address " +
										"location=\"" +
										"jms:/queue?destination=" + DEFAULT_QUEUE +
										"&amp;connectionFactory=()" +
										"&amp;targetService=/" + uriRelative +
										"&amp;initialContextFactory=com.ibm.mq.jms." +
										"Nojndi\" />" +
										" -->" + LINE_SEPARATOR);

		}

		indent -= 3;
		addIndent(indent, buffer);
		buffer.append("</port>" + LINE_SEPARATOR);
		indent -= 3;
	}

	/**
	 * Writes one WSDL 2.0 endpoint. The name suffix depends on the prefix: "Endpoint11" for SOAP
	 * 1.1 and "Endpoint" for SOAP 1.2.
	 */
	private void addSOAPAddress_2_0(int indent, final StringBuilder buffer,
		final String uriAbsolute, final String uriRelative,
		final String interfaceName, final String bindingName,
		final String nsPrefix)
	{
		String endpointName = null;
		if(SOAP_11_NSPREFIX.equals(nsPrefix)) {
			endpointName = interfaceName + SOAP_11_ENDPOINT_SUFFIX;
		} else if (SOAP_12_NSPREFIX.equals(nsPrefix)) {
			endpointName = interfaceName + SOAP_12_ENDPOINT_SUFFIX;
		}
		indent += 3;
		// The comment about the default host and port is written only when no absolute URI is set,
		// because only then is the default HTTP address used.
		if(uriAbsolute == null) {
			addIndent(indent, buffer);
			buffer.append("<!-- " +
					MessageHandler.buildMessage("WSDL_COMMENT_HTTP_TRANSPORT",
							new Object[] { WSDL_20_ADDRESS }) +
							LINE_SEPARATOR);
			addIndent(indent, buffer);
			buffer.append("     " +
					MessageHandler.buildMessage("WSDL_COMMENT_HTTP_HOSTNAME",
							new Object[] { DEFAULT_HOST }) +  LINE_SEPARATOR);
			addIndent(indent, buffer);
			buffer.append("     " +
					MessageHandler.buildMessage("WSDL_COMMENT_HTTP_PORT", new Object[] { DEFAULT_PORT }) +
					" -->" + LINE_SEPARATOR);
		}
		addIndent(indent, buffer);
		buffer.append("<endpoint binding=" + "\"tns:" + bindingName + "\"" +  LINE_SEPARATOR);
		addIndent(indent, buffer);
		buffer.append("          name=\"" + interfaceName + endpointName + "\"" + LINE_SEPARATOR);
		addIndent(indent, buffer);
		// The endpoint element closes on the address line, which uses either the absolute URI or
		// the HTTP default with the relative URI appended.
		if(uriAbsolute != null) {
			buffer.append("          address=\"" + uriAbsolute + "\"/>" + LINE_SEPARATOR);
		} else {
			buffer.append("          address=\"" + HTTP_LOCATION_URI + uriRelative + "\"/>" + LINE_SEPARATOR);
		}
	}

	/**
	 * Writes the abstract portType with the single operation. The input and output elements appear
	 * only for the ICMs present, and refer to the message names that buildWSDLFromICMs wrote.
	 */
	private void addPortType_1_1(int indent, final StringBuilder buffer,
			final String requestMsgName, final ICM requestICM,
		final String responseMsgName, final ICM responseICM,
		final String portTypeName)
	{
		addIndent(indent, buffer);
		buffer.append("<portType name=\"" + portTypeName + "\">" +
				LINE_SEPARATOR);
		indent += 3;
		// Now declare a stubby portType for which our binding is supposed
		// to know how to manage the request and response messages

		addIndent(indent, buffer);
		buffer.append("<operation name=\"" + operationName + "\">" +
			LINE_SEPARATOR);
		indent += 3;
		// Show the request and response messages in the abstract but
		// don't bother for the receive only case.
		if (requestICM != null) {
			addIndent(indent, buffer);
			buffer.append("<input message=\"tns:" + requestMsgName + "\" " +
					"name=\"" + requestMsgName + "\"/>" +
					LINE_SEPARATOR);
		}
		if (responseICM != null) {
			addIndent(indent, buffer);
			buffer.append("<output message=\"tns:" + responseMsgName + "\" " +
					"name=\"" + responseMsgName + "\"/>" +
					LINE_SEPARATOR);
		}
		indent -= 3;
		addIndent(indent, buffer);
		buffer.append("</operation>" + LINE_SEPARATOR);
		indent -= 3;
		addIndent(indent, buffer);
		buffer.append("</portType>" + LINE_SEPARATOR);
	}

	/**
	 * Writes the WSDL 2.0 interface with one operation; its input and output refer directly to the
	 * top-level elements through the reqns and resns prefixes.
	 */
	private void addInterface_2_0(int indent, final StringBuilder buffer,
		final ICM requestICM, final ICM responseICM,
		final String interfaceName)
	{
		addIndent(indent, buffer);
		buffer.append("<interface name=\"" + interfaceName + "\">" + LINE_SEPARATOR);
		indent += 3;

		// Operation attributes
		addIndent(indent, buffer);
		buffer.append("<operation name=\"" + operationName + "\"" + LINE_SEPARATOR);
		addIndent(indent, buffer);
		// With a response ICM the pattern is in-out; without one it is in-only.
		if (responseICM != null) {
			buffer.append(
					"           pattern=\"http://www.w3.org/ns/wsdl/in-out\"" +
					LINE_SEPARATOR);
		} else {
			buffer.append(
					"           pattern=\"http://www.w3.org/ns/wsdl/in-only\"" +
					LINE_SEPARATOR);
		}
		addIndent(indent, buffer);
		buffer.append(
				"           wsdlx:safe=\"false\">" +
				LINE_SEPARATOR);

		// Input and output message descriptors
		indent += 3;
		if (requestICM != null) {
			addIndent(indent, buffer);
			buffer.append("<input messageLabel=\"In\"" + LINE_SEPARATOR);
			addIndent(indent, buffer);
			buffer.append(
					"       element=\"" + REQUEST_NAMESPACE + ":" +
					requestICM.getTopLevelElementLocalName() + "\"/>" +
					LINE_SEPARATOR);
		}

		if(responseICM != null) {
			addIndent(indent, buffer);
			buffer.append("<output messageLabel=\"Out\"" + LINE_SEPARATOR);
			addIndent(indent, buffer);
			buffer.append(
					"       element=\"" + RESPONSE_NAMESPACE + ":" +
					responseICM.getTopLevelElementLocalName() + "\"/>" +
					LINE_SEPARATOR);
		}

		// Close the open elements
		indent -= 3;
		addIndent(indent, buffer);
		buffer.append("</operation>" + LINE_SEPARATOR);
		indent -= 3;
		addIndent(indent, buffer);
		buffer.append("</interface>" + LINE_SEPARATOR);
	}

	/**
	 * Writes a SOAP 1.1 binding, a SOAP 1.2 binding, or both in that order for "ALL"; each uses
	 * its own binding name and prefix.
	 */
	private void addSOAPBindings_1_1(final int indent, final StringBuilder buffer,
		final String soapVer, final String portTypeName,
		final String requestMsgName, final String responseMsgName,
		final List<Element> policiesForBinding,
		final List<Element> policiesForOperation,
		final List<Element> policiesForReqMsg,
		final List<Element> policiesForRespMsg)
	{
		if("1.1".equals(soapVer)||"ALL".equals(soapVer)) {
			addSOAPBinding_1_1(indent, buffer, portTypeName, operationName,
							requestMsgName, REQUEST_PART, responseMsgName,
							RESPONSE_PART, httpBindingName, SOAP_11_NSPREFIX,
							policiesForBinding, policiesForOperation,
					policiesForReqMsg, policiesForRespMsg);
		}
		if("1.2".equals(soapVer)||"ALL".equals(soapVer)) {
			addSOAPBinding_1_1(indent, buffer, portTypeName, operationName,
							requestMsgName, REQUEST_PART, responseMsgName,
							RESPONSE_PART, httpBindingName12, SOAP_12_NSPREFIX,
							policiesForBinding, policiesForOperation,
							policiesForReqMsg, policiesForRespMsg);
		}
	}

	/**
	 * Applies the same version selection as addSOAPBindings_1_1, but passes no message names,
	 * because WSDL 2.0 bindings do not list them.
	 */
	private void addSOAPBindings_2_0(final int indent, final StringBuilder buffer,
		final String soapVer, final String interfaceName,
		final List<Element> policiesForBinding,
		final List<Element> policiesForOperation)
	{

		if("1.1".equals(soapVer)||"ALL".equals(soapVer)) {
			addSOAPBinding_2_0(indent, buffer, interfaceName, operationName,
					httpBindingName, SOAP_11_NSPREFIX,
					policiesForBinding, policiesForOperation);
		}

		if("1.2".equals(soapVer)||"ALL".equals(soapVer)) {
			addSOAPBinding_2_0(indent, buffer, interfaceName, operationName,
					httpBindingName12, SOAP_12_NSPREFIX,
					policiesForBinding, policiesForOperation);
		}
	}

	/**
	 * Writes the service element with one port for each requested SOAP version; each port refers
	 * to the binding of the same version.
	 */
	private void addService_1_1(final int indent, final StringBuilder buffer,
		final String soapVer, String portTypeName)
	{
		addIndent(indent, buffer);
		buffer.append("<service name=\"" + serviceName + "\">" + LINE_SEPARATOR);
		if("1.1".equals(soapVer)||"ALL".equals(soapVer)) {
				addSOAPAddress_1_1(indent, buffer,  absoluteURI, relativeURI, portTypeName, httpBindingName, SOAP_11_NSPREFIX);
		}
		if("1.2".equals(soapVer)||"ALL".equals(soapVer)) {
			// Give the SOAP 1.2 port a distinct name when both versions are generated
			if("ALL".equals(soapVer)) portTypeName += "12";
			// Because portTypeName is a parameter, the "12" suffix added for "ALL" changes only
			// this port name and not the caller's. With only "1.2" the port keeps the base name.
			addSOAPAddress_1_1(indent, buffer,  absoluteURI, relativeURI, portTypeName, httpBindingName12, SOAP_12_NSPREFIX);
		}
		addIndent(indent, buffer);
		buffer.append("</service>" + LINE_SEPARATOR); // </service>
	}

	/**
	 * Writes the WSDL 2.0 service tied to the interface, with one endpoint for each requested SOAP
	 * version.
	 */
	private void addService_2_0(final int indent, final StringBuilder buffer,
		final String soapVer, final String interfaceName)
	{

		addIndent(indent, buffer);
		buffer.append("<service name=\"" + serviceName + "\"" + LINE_SEPARATOR);
		addIndent(indent, buffer);
		buffer.append(
				"         interface=\"tns:" + interfaceName + "\">" + LINE_SEPARATOR);

		if("1.1".equals(soapVer)||"ALL".equals(soapVer)) {
				addSOAPAddress_2_0(indent, buffer,  absoluteURI, relativeURI, interfaceName, httpBindingName, SOAP_11_NSPREFIX);
		}
		if("1.2".equals(soapVer)||"ALL".equals(soapVer)) {
			addSOAPAddress_2_0(indent, buffer,  absoluteURI, relativeURI, interfaceName, httpBindingName12, SOAP_12_NSPREFIX);
		}

		addIndent(indent, buffer);
		buffer.append("</service>" + LINE_SEPARATOR); // </service>
	}
}
