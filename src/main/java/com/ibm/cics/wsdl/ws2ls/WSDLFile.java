package com.ibm.cics.wsdl.ws2ls;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.WSDLZipHandler;
import com.ibm.cics.wsdl.common.EBCDICComparator;
import com.ibm.cics.wsdl.common.Logging;
import com.ibm.cics.wsdl.common.Util;
import com.ibm.wsdl.extensions.soap.SOAPBindingImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Import;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensionDeserializer;
import javax.wsdl.extensions.UnknownExtensionSerializer;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;

import org.apache.woden.ErrorInfo;
import org.apache.woden.XMLElement;
import org.apache.woden.internal.DOMXMLElement;
import org.apache.woden.wsdl20.BindingMessageReference;
import org.apache.woden.wsdl20.BindingOperation;
import org.apache.woden.wsdl20.Description;
import org.apache.woden.wsdl20.Interface;
import org.apache.woden.wsdl20.InterfaceFaultReference;
import org.apache.woden.wsdl20.InterfaceMessageReference;
import org.apache.woden.wsdl20.InterfaceOperation;
import org.apache.woden.wsdl20.enumeration.Direction;
import org.apache.woden.wsdl20.enumeration.MessageLabel;
import org.apache.woden.wsdl20.extensions.ExtensionElement;
import org.apache.woden.wsdl20.extensions.UnknownExtensionElement;
import org.apache.woden.wsdl20.extensions.soap.SOAPBindingExtensions;
import org.apache.woden.wsdl20.extensions.soap.SOAPBindingMessageReferenceExtensions;
import org.apache.woden.wsdl20.extensions.soap.SOAPBindingOperationExtensions;
import org.apache.woden.wsdl20.extensions.soap.SOAPModule;
import org.apache.woden.wsdl20.xml.DescriptionElement;
import org.apache.woden.wsdl20.xml.InterfaceMessageReferenceElement;
import org.apache.woden.wsdl20.xml.TypesElement;
import org.apache.woden.xml.XMLAttr;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Represents a WSDL file.
 */
public class WSDLFile implements org.apache.woden.ErrorHandler {

  static final String COPYRIGHT = "Licensed Materials - Property of Example Corp " + "5655-Y04 " + "(c) Copyright Example Corp. 2004, 2016 All Rights Reserved. " + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
  private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";
  private static final String LINE_SEPARATOR = System.getProperty("line.separator");
  
  // The WSDL definition after being read in by the WSDL parser.
  private Definition wsdl_1_1_definition = null;
  // The WSDL definition after being read in by the WSDL2.0 parser.
  private Description wsdl_2_0_description = null;
  // The binding to be used in the generation.
  private javax.wsdl.Binding binding_1_1 = null;
  private org.apache.woden.wsdl20.Binding binding_2_0 = null;
  // The local name of the binding to be used in the generation.
  private String bindingLocalName = null;
  // The interface element to be used in the generation.
  private org.apache.woden.wsdl20.Interface interface_2_0 = null;
  // The SOAP:Binding element from WSDL 1.1 binding 
  private com.ibm.wsdl.extensions.soap.SOAPBindingImpl wsdl_1_1_soapBinding = null;
  // The SOAP:Binding element from an unknown WSDL 1.1 binding 
  // where the SOAP namespace is for SOAP 1.2
  // This is a DOM element for a binding element in namespace
  // http://schemas.xmlsoap.org/wsdl/soap12/ passed from WSDL 1.1.
  private Element wsdl_1_1_soap_1_2_soapBinding = null;
  // The WSDL end-point address.
  private String endPointURI = null;
  // The QName of the WSDL <service> element chosen.
  private QName serviceQName = null;
  // The port found to correspond with the chosen binding.
  private Port thePort_1_1 = null;
  // The SOAP_VERSION required by the WSDL binding - either 
  // SOAP_VERSION_1_1 or SOAP_VERSION_1_2.
  private int soapVersion = 0;
  private static final int SOAP_VERSION_NOT_ALLOCATED = 0;
  private static final int SOAP_VERSION_1_1 = 1;
  private static final int SOAP_VERSION_1_2 = 2;
  /**
   * SOAP_VERSION_AS_TEXT is indexed by soapVersion. Positions 0, 1 and 2 must stay aligned with
   * the SOAP_VERSION constants.
   */
  private static final String[] SOAP_VERSION_AS_TEXT = { "UNKNOWN", "1.1",
      "1.2" };
  // The style of the <soap:binding> specified by the WSDL. 
  // i.e. 'RPC' or 'Document'
  private String defaultStyle = null;
  private static final String USE_LITERAL = "literal";
  private static final String STYLE_DOCUMENT = "document";
  private static final String STYLE_RPC = "rpc";
  /**
   * The first character of every action string records its origin: S for a value taken from the
   * WSDL, C for one built here.
   */
  private static final String CALCULATED_ACTION = "C";
  private static final String SUPPLIED_ACTION = "S";
    
  // The error message generated by a call to 'error(ErrorInfo)'.
  // Not null when an error has occurred.
  private String errorMsg_2_0 = null;
  // The name of the file
  private String filename = null;
  // The name of the zip file
  private String zipfilename = null;
  // contains dir from fully qualified filename
  private String dirName = null;
  // zip file handler
  private WSDLZipHandler zh = null;
  // generating classes for provider mode
  private boolean providerMode = true;
  // are we running on z/OS
  private boolean runZOS = true;
  // running in xmlOnly mode
  private boolean xmlOnly = false;
  // For Logging errors
  private PrintStream log = Logging.getPrintStream();
  // WSDL 1.1 constants
  private static final String WSDL_1_1_SOAP_1_1 = "http://schemas.xmlsoap.org/soap/http";
  private static final String WSDL_1_1_SOAP_1_1_HTTPS = "https://schemas.xmlsoap.org/soap/http";
  /**
   * These slash variants let getSOAPVersion_1_1 accept the SOAP 1.1 transport with or without a
   * trailing slash.
   */
  private static String WSDL_1_1_SOAP_1_1_SLASH = WSDL_1_1_SOAP_1_1 + "/";
  private static String WSDL_1_1_SOAP_1_1_HTTPS_SLASH = WSDL_1_1_SOAP_1_1_HTTPS + "/";
  private static final String WSDL_1_1_SOAP_1_1_EXTENSIBILITY = "http://schemas.xmlsoap.org/wsdl/soap/";
  private static final String WSDL_1_1_SOAP_1_2 = "http://www.w3.org/2003/05/soap-http";
  private static final String WSDL_1_1_SOAP_1_2_HTTPS = "https://www.w3.org/2003/05/soap-http";
  
  // WSDL 2.0 constants
  private static java.net.URI WSDL_2_0_SOAP_1_1_BINDING_URI = null;
  private static final String WSDL_2_0_SOAP_1_1_BINDING = "http://www.w3.org/2006/01/soap11/bindings/HTTP/";
  private static java.net.URI WSDL_2_0_SOAP_1_2_BINDING_URI = null;
  private static final String WSDL_2_0_SOAP_1_2_BINDING = "http://www.w3.org/2003/05/soap/bindings/HTTP/";
  private static final String WSDL_2_0_SOAP_BINDING = "http://www.w3.org/ns/wsdl/soap";
  private static java.net.URI WSDL_2_0_SOAP_BINDING_URI = null;
  private static final String MEP_IN_ONLY = "http://www.w3.org/ns/wsdl/in-only";
  public static java.net.URI MEP_IN_ONLY_URI = null;
  private static final String MEP_ROBUST_IN_ONLY = "http://www.w3.org/ns/wsdl/robust-in-only";
  public static java.net.URI MEP_ROBUST_IN_ONLY_URI = null;
  private static final String MEP_IN_OUT = "http://www.w3.org/ns/wsdl/in-out";
  public static java.net.URI MEP_IN_OUT_URI = null;
  private static final String MEP_IN_OPTIONAL_OUT = "http://www.w3.org/ns/wsdl/in-opt-out";
  public static java.net.URI MEP_IN_OPTIONAL_OUT_URI = null;
  private static final String SOAP_MEP_HTTP_GET = "http://www.w3.org/2003/05/soap/mep/soap-response/";
  private static java.net.URI SOAP_MEP_HTTP_GET_URI = null;
  private static final String SOAP_MEP_HTTP_POST = "http://www.w3.org/2003/05/soap/mep/request-response/";
  
  // Special namespace for Soap 1.2 WSDL 1.1. The extensions are different
  // but it is still WSDL 1.1.
  private static final String NEW_WSDL_1_1_SOAP_1_2_NS = "http://schemas.xmlsoap.org/wsdl/soap12/";
  private static final String NEW_WSDL_1_1_SOAP_1_2_LOCAL_BIND = "binding";
  private static final String NEW_WSDL_1_1_SOAP_1_2_LOCAL_OP = "operation";
  private static final String NEW_WSDL_1_1_SOAP_1_2_LOCAL_ADDR = "address";
  private static final String NEW_WSDL_1_1_SOAP_1_2_LOCAL_BODY = "body";
    
  // Namespace for ws policy
  private static final String WS_POLICY_NS = "http://www.w3.org/2006/07/ws-policy";
  
  // Namespaces for XML schema and for WSDL 1.1 with HTTP extensions
  private static final String XML_SCHEMA_NS = "http://www.w3.org/2001/XMLSchema";
  private static final String WSDL_SCHEMA_HTTP_NS = "http://schemas.xmlsoap.org/wsdl/http/";
  // WS Addressing namespaces
  private static final String WS_ADDRESSING_METADATA_NS = "http://www.w3.org/2007/05/addressing/metadata";
  private static final String WS_ADDRESSING_NS = "http://www.w3.org/2005/08/addressing";
  private static final String WS_ADDRESSING_SUBS_NS = "http://schemas.xmlsoap.org/ws/2004/08/addressing";
  private static final String WS_ADDRESSING_IDENTITY_NS = "http://schemas.xmlsoap.org/ws/2006/02/addressingidentity";
  // WS Addressing elements
  private static final String WS_ADDRESSING_ACTION = "Action";
  private static final String WS_ADDRESSING_EPR = "EndpointReference";
  private static final String WS_ADDRESSING_ADDRESS = "Address";
  private static final String WS_ADDRESSING_METADATA = "Metadata";
  private static final String WS_ADDRESSING_REFPARAM = "ReferenceParameters";
  private static final String WS_ADDRESSING_META_INTERFACE = "InterfaceName";
  private static final String WS_ADDRESSING_META_SERVICE = "ServiceName";
  private static final String WS_ADDRESSING_REFPROP = "ReferenceProperties";
  private static final String WS_ADDRESSING_PORT_TYPE = "PortType";
  private static final String WS_ADDRESSING_SERVICE_NAME = "ServiceName";
  private static final String WS_ADDRESSING_POLICY = "Policy";
  private static final String WS_ADDRESSING_IDENTITY = "Identity";
  
  /**
   * getPolicyAttachmentsForMessage accepts only these two values. MESSAGE_NA is for
   * operation-level and service-level processing.
   */
  protected static final int MESSAGE_INPUT = 1;
  protected static final int MESSAGE_OUTPUT = 2;
  // Used for operation-specific policies
  protected static final int MESSAGE_NA = -1;
  
  // Levels at which a SOAP module can be declared
  private static final int FEATURE_TYPE_SERVICE = 0;
  private static final int FEATURE_TYPE_OPERATION = 1;
  private static final int FEATURE_TYPE_REQUEST_MESSAGE = 2;
  private static final int FEATURE_TYPE_RESPONSE_MESSAGE = 3;
  
  static {
    // The MEP, binding and protocol checks compare against these URIs with equals(). They are
    // built once, before any instance exists.
    try {
      WSDL_2_0_SOAP_BINDING_URI = new java.net.URI(WSDL_2_0_SOAP_BINDING);
      WSDL_2_0_SOAP_1_1_BINDING_URI = new java.net.URI(WSDL_2_0_SOAP_1_1_BINDING);
      WSDL_2_0_SOAP_1_2_BINDING_URI = new java.net.URI(WSDL_2_0_SOAP_1_2_BINDING);
      MEP_IN_ONLY_URI = new java.net.URI(MEP_IN_ONLY);
      MEP_ROBUST_IN_ONLY_URI = new java.net.URI(MEP_ROBUST_IN_ONLY);
      MEP_IN_OUT_URI = new java.net.URI(MEP_IN_OUT);
      MEP_IN_OPTIONAL_OUT_URI = new java.net.URI(MEP_IN_OPTIONAL_OUT);
      SOAP_MEP_HTTP_GET_URI = new java.net.URI(SOAP_MEP_HTTP_GET);
    } catch (java.lang.Exception e) {
      e.printStackTrace(System.err);
    }
  }

  /* <p>Create an instance of this object for WSDL analysis and update. */
   public WSDLFile(final String filename, final boolean providerMode,
            final String policyDir, final String wsBindName,
            final boolean runZOS, final boolean xmlOnly,
            final boolean disableLogging) throws CICSWSDLException {
       // This passes "" as the zip name, which the other constructor treats as no zip.
       this(filename, providerMode, policyDir, wsBindName, runZOS, xmlOnly, "", disableLogging);
   }

    /* <p>Create an instance of this object for WSDL analysis and update. */
  public WSDLFile(final String filename, final boolean providerMode,
          final String policyDir, final String wsBindName,
          final boolean runZOS, final boolean xmlOnly, final String zippedWSDLFile,
          final boolean disableLogging) throws CICSWSDLException {
    this.filename = filename;
    this.zipfilename = zippedWSDLFile;
    this.providerMode = providerMode;
    this.runZOS = runZOS;
    this.xmlOnly = xmlOnly;
    this.dirName = "";
    // An empty zip name means no zip. With a zip, all entries are extracted and filename becomes
    // the base WSDL location inside it.
    if (zippedWSDLFile != null && !zippedWSDLFile.equalsIgnoreCase("")) {
      zh = new WSDLZipHandler(zipfilename);
      try {
        zh.extractAll();
        this.filename = zh.getBaseWSDLLocation();
      } catch (java.io.IOException ioe) {
        final CICSWSDLException wsdlException = new CICSWSDLException(
                "Unable to extract " + zipfilename);
        throw wsdlException;
      }

    }
    // Parsing runs before disableLogging takes effect, so output written while reading the WSDL
    // still reaches the log stream.
    readWSDLFromFile(this.filename);
    if (disableLogging) {
    	log = null;
    }
  }
  
  /**
   * finalize removes extracted zip contents if cleanUp was never called. cleanUp clears zh, so the
   * deletion runs only once.
   */
  protected void finalize() throws java.lang.Throwable{
	  cleanUp();
	  super.finalize();
  }

  /**
   * Obtain a list of operation names for the WSDL file.
   * 
   * @param userOperationNames
   *          user supplied list of valid operations, by {@link String}.
   * @param serviceName
   *          the web service selected
   * @param commareaInterface
   *          whether the caller is aware of which interface the user selected
   *          for this web service.
   * @return user supplied operations, validated against ones are actually in
   *         the WSDL file, by {@link String}.
   */
  public final java.util.List<String> getOperationNames(
                                         final java.util.List<String> userOperationNames,
                                         final String serviceName,
                                         final boolean commareaInterface)
    throws CICSWSDLException {
    java.util.List<String> operationNames = new java.util.LinkedList<String>();
    // For WSDL 1.1 the names come from the port type. An operation present in the port type but
    // absent from the binding is still listed.
    if (binding_1_1 != null) {
      // Get the names of all the operations from the given binding.
      final javax.wsdl.PortType pt = binding_1_1.getPortType();
      final java.util.Iterator<Operation> ops_1_1 = pt.getOperations().iterator();
      Operation op;
      while (ops_1_1.hasNext()) {
        op = (Operation) ops_1_1.next();
        operationNames.add(op.getName());
      }
    } else if (binding_2_0 != null) {
      // Get binding operations
      if (binding_2_0.getInterface() != null) {
        // Implied interface
        this.interface_2_0 = binding_2_0.getInterface();
        // interface_2_0 is set only in this method. getOperation_2_0 reads it, so
        // getOperationNames must run before any per-operation WSDL 2.0 call.
        addAllOperationsToList_2_0(binding_2_0.getInterface(), operationNames);
      } else {
        // Use interface of service @interface attribute
        final QName service = getServiceQName(serviceName);
        if (service == null) {
          throw new CICSWSDLException(MessageHandler
            .buildMessage("DFHPI9635E", new Object[]{bindingLocalName}));
        } //if
        // With a null serviceName, getServiceQName picks the service that has an endpoint for this
        // binding.
        this.interface_2_0 = getServiceFromQName_2_0(service)
          .getInterface();
        addAllOperationsToList_2_0(this.interface_2_0, operationNames);
      }
    } else {
      throwInternalError("getOperationNames");
    }

    // If the user has supplied a list of operations then get the
    // operations that they have selected. Check they are available
    // first.
    java.util.Iterator<String> userSuppliedNamesIt = userOperationNames
      .iterator();
    String userOpName = null;

    // Each user-supplied name must exist, compared case-sensitively. The first unknown name aborts
    // with DFHPI9636E.
    while (userSuppliedNamesIt.hasNext()) {
      userOpName = (String) userSuppliedNamesIt.next();
      if (!operationNames.contains(userOpName)) {
        // A user supplied operation does not exist in the WSDL. Abort.
        throw new CICSWSDLException(MessageHandler.buildMessage(
          "DFHPI9636E", new Object[]{userOpName}));
      }
    }
    
    // An empty user list selects every operation in the binding.
    if (userOperationNames.size() > 0) {
      // Issue a warning if in provider mode and only some operations are selected.
      if (providerMode && userOperationNames.size() != operationNames.size()) {
        // The severity 4 warning is written when the counts differ in provider mode. It does not
        // stop generation.
        Logging.writeMessage(4, "DFHPI9637W", null);
      }
      // The caller's own list is returned from here on, not a copy.
      operationNames = userOperationNames;
    }
    
    // The logging block calls getMEP, getSoapAction and useHTTP_POST, and these can throw, for
    // example on an HTTP GET SOAP MEP. With logging disabled, those checks do not run in this
    // method.
    if (log != null) {
      log.println("Operations:");
      for (java.util.Iterator<String> opNamesIt = operationNames.iterator(); opNamesIt
        .hasNext();){
        String name = (String)opNamesIt.next();
        log.println("  " + name);
        log.println("   WSDL MEP - " + getMEP(name, commareaInterface));
        log.println("   Soap Action - " + getSoapAction(name));
        if (useHTTP_POST(name)){ 
          log.println("   HTTP Method - POST");
        } else {
          log.println("   HTTP Method - GET");
        }
      }
    } // if
    // This point is reached with an empty list only when the WSDL has no operations. Any non-empty
    // user list would already have failed validation against an empty name list.
    if (operationNames.size()==0) {
      throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9588E",
           new Object[]{bindingLocalName}));
    } // if
    return operationNames;
  }

  /**
   * Obtain a list of DOM elements representing the <xsd:schema> elements
   * found in the <types> sections of the WSDL and of any WSDL it imports.
   * @return list of inlined schemas.
   */
  public java.util.List<Element> getSchemas() throws CICSWSDLException {
    java.util.List<Element> allSchemas = new java.util.LinkedList<Element>();
    
    if (binding_1_1 != null) {
      getSchemas_1_1(allSchemas, wsdl_1_1_definition);
    } else if (binding_2_0 != null) {
      getSchemas_2_0(allSchemas, this.wsdl_2_0_description.toElement());
    } else {
      throwInternalError("getSchemas");
    }
    
    return allSchemas;
  }
  
  // recursive method to get all types sections from all WSDLs.
  private void getSchemas_1_1(java.util.List<Element> allSchemas, Definition currentDef) {
    java.util.Map<QName, javax.wsdl.Import> allImports = currentDef.getImports();
    javax.wsdl.Types typesEl = currentDef.getTypes();
    // add the schemas attached directly to this definition.
    if (typesEl != null) {
      // Schemas arrive as UnknownExtensibilityElement or as WSDL4J SchemaImpl, depending on the
      // extension registry; both expose the DOM element. Any other type raises a RuntimeException.
      Iterator types = typesEl.getExtensibilityElements().iterator();
      while (types.hasNext()) {
        Element schema = null;
        Object o = types.next();
        if (o instanceof UnknownExtensibilityElement) {
          UnknownExtensibilityElement uee = (UnknownExtensibilityElement)o;
          schema = uee.getElement();
        } else if (o instanceof com.ibm.wsdl.extensions.schema.SchemaImpl) {
          com.ibm.wsdl.extensions.schema.SchemaImpl si = (com.ibm.wsdl.extensions.schema.SchemaImpl)o;
          schema = si.getElement();  
        } else {
          throw new RuntimeException("INTERNAL ERROR: Unknown extensibility element: " + o.getClass().getName());
        }
        allSchemas.add(schema);
      }
    }
    // process any nested imports
    java.util.Iterator<QName> importIterator = allImports.keySet().iterator();
    // Imports are walked after the current definition's own schemas, depth first. There is no
    // duplicate check, so a definition imported twice contributes its schemas twice.
    while (importIterator.hasNext()) {
      // Each map value holds every Import for one namespace, so a single namespace can yield
      // several nested definitions.
      java.util.Vector<Import> imports = (java.util.Vector<Import>) allImports.get(importIterator.next());
      Iterator<Import> contents = imports.iterator();
        while (contents.hasNext()) {
          final Import anImport = (Import) contents.next();
          final Definition nestedDef = anImport.getDefinition();
          getSchemas_1_1(allSchemas, nestedDef);
        }
    } 
  }
  
  // recursive method to get all types sections from all WSDLs.
  private void getSchemas_2_0(java.util.List<Element> allSchemas, DescriptionElement currentDescription) {
    // Embedded schemas are inlined schemas only.
    org.apache.woden.wsdl20.xml.TypesElement types = currentDescription.getTypesElement();
    
    org.apache.woden.schema.Schema allWodenSchemas[] = (types != null) ? types.getSchemas() : new org.apache.woden.schema.Schema[0];
    for (int i = 0; i < allWodenSchemas.length; i++) {
      if (allWodenSchemas[i].getXMLElement().getSource() instanceof Element) {
        Element theSchema = (Element) allWodenSchemas[i].getXMLElement().getSource();
        // Only xs:schema elements in the XML Schema namespace are kept. Any other inlined content
        // is skipped.
        if ( theSchema.getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema") &&
             theSchema.getLocalName().equals("schema")) {
          allSchemas.add(theSchema);
        }
      }
    }
    // Imported descriptions are walked before included ones. Schema order therefore follows the
    // description, then its imports, then its includes.
    org.apache.woden.wsdl20.xml.ImportElement importedWSDLElements[] = currentDescription.getImportElements();
    for (int i = 0; i < importedWSDLElements.length; i++) {
      getSchemas_2_0(allSchemas, importedWSDLElements[i].getDescriptionElement());
    }
    org.apache.woden.wsdl20.xml.IncludeElement includedWSDLElements[] = currentDescription.getIncludeElements();
    for (int i = 0; i < includedWSDLElements.length; i++) {
      getSchemas_2_0(allSchemas, includedWSDLElements[i].getDescriptionElement());
    }
  }
  
  private void addAllOperationsToList_2_0(Interface intf, List<String> operationNames) {
    InterfaceOperation operations[] = intf.getInterfaceOperations();
    int i;
    for (i = 0; i < operations.length; i++) {
      String localOpName = operations[i].getName().getLocalPart();
      // Names are de-duplicated by local part only. An operation reached through two extended
      // interfaces is listed once.
      if (!operationNames.contains(localOpName)) {
        operationNames.add(operations[i].getName().getLocalPart());
      }
    }
    Interface superInterfaces[] = intf.getExtendedInterfaces();
    for (i = 0; i < superInterfaces.length; i++) {
      addAllOperationsToList_2_0(superInterfaces[i], operationNames);
    }  
  }

  private org.apache.woden.wsdl20.Service getServiceFromQName_2_0(QName service) {
    final org.apache.woden.wsdl20.Service[] services = wsdl_2_0_description.getServices();
    for (int i = 0; i < services.length; i++) {
      // The match is on the full QName, namespace included. null means no such service.
      if (services[i].getName().equals(service)) {
        return services[i];
      }
    }     
    return null;
  }
  
  public boolean responseMessageRequired(final String operationName, final boolean commareaInterface) throws CICSWSDLException {
    if (binding_1_1 != null) {
      Operation op = getOperation_1_1(operationName);
      // For WSDL 1.1 only the presence of an output element decides the result. The
      // commareaInterface flag is not consulted.
      if (op.getOutput() != null) {
        return true;
      }
      return false;
    } else if (binding_2_0 != null) {
      InterfaceOperation op = getOperation_2_0(operationName);
      // This raises DFHPI9642E for any MEP other than the four supported. An in-optional-out MEP
      // with commareaInterface is logged at severity 12, but the method still returns.
      checkMEP_2_0(op, commareaInterface);
      // Only the in-only and robust-in-only MEPs have no response message.
      URI mep = op.getMessageExchangePattern();
      if (mep.equals(MEP_IN_ONLY_URI) || mep.equals(MEP_ROBUST_IN_ONLY_URI)) {
        return false;
      } else {
        return true;
      }
    } else {
      throwInternalError("responseMessageExpected");
      return false;
    } 
  }
  
  public boolean requestMessageRequired(final String operationName) throws CICSWSDLException {
    if (binding_1_1 != null) {
      final Message msg = getMessage_1_1(operationName, ICM.XMLContentType.SOAP_REQUEST);
      if (msg != null) {
        return true;
      }
      return false;
    } else if (binding_2_0 != null) {
      // Every supported WSDL 2.0 MEP starts with an in message, so a request is always present.
      return true;
    } else {
      throwInternalError("requestMessageExpected");
      return false;
    } 
  }
   
  public boolean useHTTP_POST(final String operationName) throws CICSWSDLException {
    // WSDL 1.1 SOAP bindings always use POST here.
    if (binding_1_1 != null) {
      return true;
    } else if (binding_2_0 != null) {
      // Use the SOAP MEP of the binding operation if set, otherwise the
      // default from the binding. The HTTP GET MEP is not supported.
      final SOAPBindingExtensions soapBind = getSOAPBinding_2_0();
      URI soapMEP = soapBind.getSoapMepDefault();
      final SOAPBindingOperationExtensions sop = getSOAPBindingOperation_2_0(operationName);
      if (sop != null) {
        final URI tmp = sop.getSoapMep();
        if (tmp != null) {
          soapMEP = tmp;
        }
      }
      // Only an exact match on the SOAP response MEP URI is rejected. An absent or different MEP
      // counts as POST, so this method returns true or throws.
      if (soapMEP != null && soapMEP.equals(SOAP_MEP_HTTP_GET_URI)) {
        throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9663E", new Object[]{operationName, SOAP_MEP_HTTP_GET_URI, SOAP_MEP_HTTP_POST}));
      }
      return true;
    } else {
      throwInternalError("useHTTP_POST");
      return true;
    }
  }
  
  
  public URI getMEP(final String operationName, final boolean commareaInterface) throws CICSWSDLException {
    if (binding_1_1 != null) {
      // WSDL 1.1 has no MEP, so one is inferred: an output element gives in-out, and its absence
      // gives in-only.
      if (this.responseMessageRequired(operationName, commareaInterface)) {
        return MEP_IN_OUT_URI;
      } else {
        return MEP_IN_ONLY_URI;
      }
    } else if (binding_2_0 != null) {
      final InterfaceOperation op = getOperation_2_0(operationName);
      // The WSDL 2.0 MEP is returned as read, without checkMEP_2_0. Unsupported patterns are
      // passed through here.
      return op.getMessageExchangePattern();
    } else {
      throwInternalError("getMEP");
      return null;
    } 
  }

  /**
   * Gets the operation matching an operation name.
   * 
   * @param operationName  the operation to search for.
   * @return the operation {@link javax.wsdl.Operation}.
   * @throws CICSWSDLException 
   *           if the operation name is not valid.
   */
  private Operation getOperation_1_1(final String operationName)
   throws CICSWSDLException {
    // Search for the WSDL operation with the matching name.
    final javax.wsdl.PortType pt = binding_1_1.getPortType();
    final java.util.Iterator<Operation> ops_1_1 = pt.getOperations().iterator();
    Operation op;
    while (ops_1_1.hasNext()) {
      op = (Operation) ops_1_1.next();
      // The first port type operation with this name wins. Overloaded names always resolve to the
      // first.
      if (op.getName().equals(operationName)) { return op; }
    }
    throw new CICSWSDLException("INTERNAL ERROR: operation " + operationName
        + " not found.");
  }
  
  private Message getMessage_1_1(final String operationName, 
         final ICM.XMLContentType messageType) throws CICSWSDLException {
    final Operation op = getOperation_1_1(operationName);
    switch (messageType) {
    case SOAP_REQUEST:
        if (op.getInput() != null) {
            return op.getInput().getMessage();
        } else {
            return null;
        }
    case SOAP_RESPONSE:
        if (op.getOutput() != null) {
            return op.getOutput().getMessage();
        } else {
            return null;
        }
    default:
       throwInternalError("getMessage_1_1", messageType);
    }
    return null;
  }
  
  private InterfaceOperation getOperation_2_0(final String operationName)
  throws CICSWSDLException {
    final InterfaceOperation op = getOperation_2_0(operationName, this.interface_2_0);
    if (op != null) {
      return op;
    }
    throw new CICSWSDLException("INTERNAL ERROR: operation " + operationName
        + " not found.");
  }
  
  private InterfaceOperation getOperation_2_0(final String operationName, final Interface intf)
  throws CICSWSDLException {
    // The interface's own operations are searched before extended interfaces, depth first, by
    // local name. The first match wins.
    final InterfaceOperation operations[] = intf.getInterfaceOperations();
    int i;
    for (i = 0; i < operations.length; i++) {
      if (operations[i].getName().getLocalPart().equals(operationName)) {
        return operations[i];
      }
    }
    final Interface interfaces[] = intf.getExtendedInterfaces();
    for (i = 0; i < interfaces.length; i++) {
      final InterfaceOperation found = getOperation_2_0(operationName, interfaces[i]);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
  
  private BindingOperation getBindingOperation_2_0(final String operationName) {
    final BindingOperation[] operations = this.binding_2_0.getBindingOperations();
    for (int i = 0; i < operations.length; i++) {
      final InterfaceOperation operation = operations[i].getInterfaceOperation();
      // Binding operations whose interface operation is not resolved are skipped rather than
      // failing.
      if (operation != null && operation.getName() != null && operation.getName().getLocalPart() != null) {
        if (operation.getName().getLocalPart().equals(operationName)) {
          return operations[i];
        }
      }
    }

    return null;
  }
  
  private SOAPBindingOperationExtensions getSOAPBindingOperation_2_0(final String operationName){
    final BindingOperation bop = getBindingOperation_2_0(operationName);
    if (bop != null) {
      final Object o = bop.getComponentExtensionContext(WSDL_2_0_SOAP_BINDING_URI);
      if (o != null) {
        if (o instanceof SOAPBindingOperationExtensions) {
          final SOAPBindingOperationExtensions sopb = (SOAPBindingOperationExtensions) o;
          return sopb;
        }
      }
    }
    return null;
  }
  
  private boolean checkMEP_2_0(final InterfaceOperation operation, final boolean commareaInterface) throws CICSWSDLException {
    final URI mep = operation.getMessageExchangePattern();
    if (mep.equals(MEP_IN_ONLY_URI) ||
        mep.equals(MEP_ROBUST_IN_ONLY_URI) ||
        mep.equals(MEP_IN_OUT_URI) ||
        mep.equals(MEP_IN_OPTIONAL_OUT_URI)) {
      // a supported MEP
    } else {
      throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9642E", 
          new Object[]{mep, operation.getName().getLocalPart()}));
    }
    
    if (mep.equals(MEP_IN_OPTIONAL_OUT_URI) && commareaInterface) {
      Logging.writeMessage(12, "DFHPI9655E", null);
    }
    
    return true;
  }
  
  private final String getMessageName(final String operationName,
                                      final ICM.XMLContentType messageType)
          throws CICSWSDLException {
    String inputMsgName = null;
    if (binding_1_1 != null) {
      final javax.wsdl.Message msg = getMessage_1_1(operationName, messageType);
      if (msg != null) {
        // The result is null when the operation has no message of this kind, for example no output
        // on a one-way operation.
        inputMsgName = msg.getQName().getLocalPart();
      }
    } else if (binding_2_0 != null) {
      // 2.0
      switch (messageType) {
      case SOAP_REQUEST:
        // WSDL 2.0 messages have no names, so one is synthesised. For example, "getX" gives
        // "getXRequestMessage" or "getXResponseMessage".
        inputMsgName = operationName + "RequestMessage";
        break;
      case SOAP_RESPONSE:
        inputMsgName = operationName + "ResponseMessage";
        break;
      default:
        throwInternalError("getMessageName", messageType);
      }
    } else {
      throwInternalError("getMessageName");
    }

    return inputMsgName;
  }
  
  public final String getInputMessageName(final String operationName)
          throws CICSWSDLException {
      return this.getMessageName(operationName, ICM.XMLContentType.SOAP_REQUEST);
  }
  
  public final String getOutputMessageName(final String operationName)
          throws CICSWSDLException {
      return this.getMessageName(operationName, ICM.XMLContentType.SOAP_RESPONSE);
  }
    
  /**
   * Obtain the name of the binding being generated.
   * <p>
   * If there are multiple bindings in the WSDL then a binding name must be
   * suggested.
   * @param  suggested
   *          if specified the name of the binding to search for.
   * @return the binding name selected.
   * @throws CICSWSDLException
   *           if there is no valid binding available 
   */
  public final String getBindingName(final String suggested)
          throws CICSWSDLException {
    String bindingName = null;
    if (wsdl_1_1_definition != null) {
      bindingName = getBinding_1_1(suggested); 
    } else if (wsdl_2_0_description != null) {
      bindingName = getBinding_2_0(suggested); 
    }
    if (log != null) {
      log.println("Binding name is: " + bindingName);
    }
    return bindingName;
  }
  
  /**
   * Get the signature for an operation. 
   * <p>
   * The element names (or part names for RPC style) of the request message
   * are sorted and joined with spaces.
   * @param operationName
   *          the name of the WSDL operation
   */
  public final String getRuntimeSignature(final String operationName)
          throws CICSWSDLException {
    // This list will contain element names or part names. Normally element
    // names but if RPC then the part name because element names do not exist.
    java.util.List<String> partsToInclude = new java.util.ArrayList<String>();
    // Keeps the last element name found if a later part has none.
    String elementValue = null;
    // silentErrors is false, so binding mismatches throw here instead of producing an empty
    // signature.
    final Iterator<Object> parts = getMethodSignatureParts(operationName, ICM.XMLContentType.SOAP_REQUEST, false).iterator();
    while (parts.hasNext()) {
      // there will be no elements defined in RPC style so we
      // use the part name - which is derived from the message
      // defined in the operation. Only parts defined in the binding
      // are returned in the getMethodSignatureParts.
      final Object thePart = parts.next();
      final String partName = getMessagePartName(thePart);
      // defaultStyle is read without a null check. getStyle or setStyle must have run before this
      // method.
      if (!defaultStyle.equalsIgnoreCase(STYLE_RPC)) {
        final QName elementName = getMessagePartElement(thePart);
        // A document-style part with no element, only a type, reuses the element name of the
        // previous part.
        if (elementName != null) {
          elementValue = elementName.getLocalPart();
        }
      }
      // equalsIgnoreCase makes this the same test as above; "RPC" and "rpc" are treated alike.
      if (!defaultStyle.equalsIgnoreCase("RPC")) {
        partsToInclude.add(elementValue);
      } else {
        partsToInclude.add(partName);
      } 
    }
    // Go through the flattened list and generate the signature, 
    // parts in sort order.
    final StringBuilder sig = new StringBuilder("");
    if (!partsToInclude.isEmpty()) {
      // The order comes from EBCDICComparator, not String.compareTo. The sorted names are joined
      // with single spaces and no trailing space; an empty list gives "".
      java.util.Collections.sort(partsToInclude, new EBCDICComparator());     
      for (int i = 0; i < partsToInclude.size(); i++) {
        if (!sig.toString().equals("")) {
          sig.append(" ");
        }
        sig.append(partsToInclude.get(i));
      }
    }
    return sig.toString();
  }

  /**
   * Gets the parts of the request or response message for an operation.
   * 
   * @param operationName  the name of the operation
   * @param type           info used to identify the request/response
   * @param silentErrors   if set will not generate an Exception.
   * @return the parts of the message, as {@link MessagePart} objects.
   * @throws CICSWSDLException
   *           if the parts could not be retrieved.
   */
  public final java.util.List<Object>
    getMethodSignatureParts(final String operationName,
                            final ICM.XMLContentType type,
                            final boolean silentErrors)
        throws CICSWSDLException {
        if (binding_1_1 != null) {
          return this.getMethodSignatureParts_1_1(operationName, type, silentErrors);
        } else if (binding_2_0 != null) {
          return this.getMethodSignatureParts_2_0(operationName, type);
        } else {
          throwInternalError("getMethodSignatureParts");
        }
        
        return null;
    }
    
  private final java.util.List<Object> getMethodSignatureParts_1_1(final String operationName,
                         final ICM.XMLContentType type,
                         final boolean silentErrors)
      throws CICSWSDLException {

    // The operation to get the parts for.
    final Operation op = getOperation_1_1(operationName);

    // The parts are copied into MessagePart objects so that callers
    // do not depend on the objects of the WSDL reader.
    final java.util.List<Object> partsToInclude = new java.util.ArrayList<Object>();

    // Check the WSDL binding to see which parts are defined in this
    // operation.
    // Raise an exception if the data specified to be in SoapBody is not literal.
    Message theMessage = null;
    java.util.List<String>partsDefinedInBinding = null;

    // Firstly we need to find the part names these come from the 
    // <binding> element in the SOAP specific <operation> and <input>
    // element. If they are not specified in the SOAP specific elements
    // then there is no need to include them.
    switch (type) {
    case SOAP_REQUEST:
      // The binding part list has three states. null means every message part is included, an
      // empty list means none, and otherwise only the named parts are included.
      partsDefinedInBinding = this.getBindingInputParts_1_1(op.getName(), silentErrors);
      break;
    case SOAP_RESPONSE:
      partsDefinedInBinding = this.getBindingOutputParts_1_1(op.getName(), silentErrors);
      break;
    default:
      throwInternalError("getMethodSignatureParts_1_1", type);
    }
    theMessage = getMessage_1_1(operationName, type);
    // null here means the operation has no such message. This is distinct from an empty list of
    // parts.
    if (theMessage == null) {
      return null;
    }
    // If the parameterOrder attribute is set for the operation then the parts
    // are sorted in this order first, then in the order defined in the message
    // itself for the parts it does not name.
    final java.util.List<Object> userOrderedParts = op.getParameterOrdering();
    // For example, message parts a, b, c with parameterOrder "c a" yield c, a, b. Unnamed parts
    // keep message order after the ordered ones.
    final List<Part> orderedParts = theMessage.getOrderedParts(userOrderedParts);
    // Remove the parts that the user has specified from the natural order and
    // add the remaining parts at the end of the list.
    final java.util.List<Part> naturalOrderParts = theMessage.getOrderedParts(null);
    final Iterator<Part> userIT = orderedParts.iterator();
    while (userIT.hasNext()) {
      naturalOrderParts.remove(userIT.next());
    }
    final Iterator<Part> naturalIT  = naturalOrderParts.iterator();
    while (naturalIT.hasNext()) {
      orderedParts.add(naturalIT.next());
    }
    
    // now we can process in the same way as if all parts had the parameterOrder set.
    for (int i = 0; i < orderedParts.size(); i++) {
      final Part thePart = orderedParts.get(i);
      boolean includeThisPart = true;
      // Check if we want this part as it is specified on the binding element
      // if not don't include it in the returned list.
      if (partsDefinedInBinding != null) {
        // Part names are compared case-sensitively with the names in the parts attribute.
        if (!partsDefinedInBinding.contains(thePart.getName())) {
          includeThisPart = false;
        }
      }
      if (includeThisPart) {
         final MessagePart newPart = new MessagePart(thePart.getName());
         newPart.setElementName(thePart.getElementName());
         newPart.setElementType(thePart.getTypeName());
         partsToInclude.add(newPart);
      }        
    }
    return partsToInclude;
  }
  
  private String getDelimiterForURI(final String uri) {
    if ( uri.length() >= 4 &&
         uri.substring(0, 4).toUpperCase(Locale.ENGLISH).equals("URN:")) {
      return ":";
    }
    return "/";
    
  }
  
  public String getTargetNameSpaceNoSlash() throws CICSWSDLException {
    String tns = this.getTargetNameSpace();
    if (tns.charAt(tns.length() - 1) == '/') {
      tns = tns.substring(0, tns.length() - 1);
    }
    return tns;
  }

  public String getTargetNameSpace() throws CICSWSDLException {
    String nameSpace = null;
    if (this.binding_1_1 != null) {
      nameSpace = this.wsdl_1_1_definition.getTargetNamespace();
    } else if (this.binding_2_0 != null) {
      nameSpace = this.wsdl_2_0_description.toElement().getTargetNamespace().toString();
    } else {
      this.throwInternalError("getOperationNameSpace");
    }
    return nameSpace;
  }

  
  /**
   * Get the message parts for an operation, WSDL 2.0
   */
  private final java.util.List<Object> getMethodSignatureParts_2_0(final String operationName,
                         final ICM.XMLContentType type)
      throws CICSWSDLException {

    // The operation to get the parts for.
    final InterfaceOperation op = getOperation_2_0(operationName); 

    final java.util.List<Object> partsToInclude = new java.util.ArrayList<Object>();

    InterfaceMessageReference[] theMessages = op.getInterfaceMessageReferences();
    InterfaceMessageReference theMessage = null;
    // A later reference with the same label replaces an earlier one. Content types other than
    // request or response match nothing and reach the RuntimeException below.
    for (int i = 0; i < theMessages.length; i++) {
      if (theMessages[i].getMessageLabel().equals(MessageLabel.IN) && 
          type.equals(ICM.XMLContentType.SOAP_REQUEST)) {
        theMessage = theMessages[i];
      } else if (theMessages[i].getMessageLabel().equals(MessageLabel.OUT) && 
          type.equals(ICM.XMLContentType.SOAP_RESPONSE)) {
        theMessage = theMessages[i];
      }
    }
    if (theMessage == null) {
      // should never happen.
      throw new RuntimeException("INTERNAL_ERROR no message found for operation " + operationName + ".");       
    } else {
      // Only the #element and #none content models are supported.
      final String contentModel = theMessage.getMessageContentModel().toUpperCase(Locale.ENGLISH);
      // The comparison uses upper case in English locale, so "#Element" is accepted. "#any" and
      // "#other" are rejected with DFHPI9641E.
      if (!("#ELEMENT".equals(contentModel)) && !("#NONE".equals(contentModel))) {
        throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9641E",
            new Object[]{theMessage.getMessageContentModel(), operationName}));
      } else {
        // "#none" has no element declaration, so the result is an empty list.
        if (theMessage.getElementDeclaration() != null) {
          final MessagePart newPart = new MessagePart("<Unnamed Part>");
          newPart.setElementName(theMessage.getElementDeclaration().getName()); 
          partsToInclude.add(newPart);
        }
      }
    }
    return partsToInclude;
  }

  /** 
   * Search for the binding operation of the WSDL 1.1 binding definition.
   * 
   * @param operationName
   *          the name of the operation to be fetched from the binding.
   * @return the binding operation matching the operation that we have asked
   *         for.
   */
  private javax.wsdl.BindingOperation getBindingOperation_1_1(
                                      final String operationName)
    throws CICSWSDLException {
    //  Search for the operation in the WSDL - checking operation name.
    javax.wsdl.BindingOperation bindingOperation = null;   
    try {
      // The lookup is by operation name only, with input and output names null. Any exception from
      // the library is rethrown as DFHPI9607E, keeping the original cause.
      bindingOperation = binding_1_1.getBindingOperation(operationName, null, null);
    } catch (java.lang.Exception e) {
      final CICSWSDLException newEx = new CICSWSDLException(MessageHandler.buildMessage("DFHPI9607E", 
        new Object[]{operationName, e.getLocalizedMessage()}));
      newEx.initCause(e);
      throw newEx;
    }
    return bindingOperation;
  }
  
  /**
   * Whether this binding has more than one operation.
   * 
   * @return true if there is more than one operation, false otherwise.
   * @throws CICSWSDLException if there is no binding.
   */
  public final boolean moreThanOneOperations() 
    throws CICSWSDLException {
    if (binding_1_1 != null) {
      // This counts binding operations, which can differ from the port type operations listed by
      // getOperationNames.
      if (binding_1_1.getBindingOperations().size() > 1) {
        return true;  
      } else {
        return false;
      }
    } else if (binding_2_0 != null) {
      if (binding_2_0.getBindingOperations().length > 1) {
        return true;  
      } else {
        return false;
      }      
    } else {
      throwInternalError("moreThanOneOperations");
      return false;
    } 
  } 

  /**
   * Get the names of the parts specified in the &lt;soap:body&gt;
   * element for an operation's &lt;input&gt; definition.
   * 
   * @param operationName  the name of the WSDL operation.
   * @param silentErrors   if set will not generate an Exception.
   * @return a list of parts specified in the parts attribute.
   */
  private List<String> getBindingInputParts_1_1(
                        final String operationName, final boolean silentErrors)
        throws CICSWSDLException {
    List<String> partsDefinedInBinding = null; 
    // Get the <binding> element for this operation - this defines the partNames.
    final javax.wsdl.BindingOperation bindingOperation =
      getBindingOperation_1_1(operationName);
    if (bindingOperation != null) {
      // At this point we have an operation that we want so using that we now
      // have the SOAP extension elements for both 'input' and 'output' elements.
      final BindingInput bindingInput =
          bindingOperation.getBindingInput();
      final BindingOutput bindingOutput =
          bindingOperation.getBindingOutput();
      // A binding operation without input is an error. With silentErrors an empty list is returned
      // instead, which means no parts are included.
      if (bindingInput == null) {
        if (silentErrors) {
          return new LinkedList<String>();
        }
        throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9596E", 
          new Object[]{bindingOperation.getName()}));
      }
      // Check that the messages named in the binding match those of the operation.
      final Operation op = getOperation_1_1(operationName);
      // Check the operation input message match the binding operation input.
      final Input opInput = op.getInput();
      if (opInput != null) {
        final boolean worked = this.checkBindingOpMessage(
            opInput.getName(),
            bindingInput.getName(), bindingOperation.getName(), silentErrors);
        if (!worked) {
          return new LinkedList<String>();
        }
      }
      // Check the operation output message match the binding operation output.
      final Output opOutput = op.getOutput();
      // Output names are compared only when both the port type and the binding define an output.
      if (opOutput != null && bindingOutput != null) {
        final boolean worked = this.checkBindingOpMessage(
            opOutput.getName(),
            bindingOutput.getName(), bindingOperation.getName(), silentErrors);
        if (!worked) {
          return new LinkedList<String>();
        }
      }
            
      final List<ExtensibilityElement> elements = bindingInput.getExtensibilityElements();
      partsDefinedInBinding = getMessagePartsFromBinding_1_1(elements, silentErrors);
      
    }
    return partsDefinedInBinding;
  }


  /**
   * Check that the BindingOperation message is the same as the Operation element.
   */
  private boolean checkBindingOpMessage(
                  final String messageName, final String bindingMessageName,
                  final String operationName, final boolean silentErrors) throws CICSWSDLException {
    // Names match when both are null or when they are equal strings. A name on one side only is a
    // mismatch, and "<anonymous>" stands in for a missing port type name in DFHPI9665E.
    if (       (messageName != null && !messageName.equals(bindingMessageName))
            || (messageName == null && bindingMessageName != null) ) {
      if (silentErrors) {
        return false;
      }
      String expectedName = null;
      if (messageName == null) {
        //no message name, add a general name meaning that there isn't a name
        //defined in the op
        expectedName = "<anonymous>";
      } else {
        expectedName = messageName;
      }
      throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9665E", 
        new Object[]{operationName, bindingMessageName, expectedName}));
    }
    return true;
  }


  /**
   * Get the names of the parts specified in the &lt;soap:body&gt;
   * element for an operation's &lt;output&gt; definition.
   * 
   * @param operationName  the name of the WSDL operation.
   * @return a list of parts specified in the parts attribute.
   */
  private List<String> getBindingOutputParts_1_1(
                                final String operationName, final boolean silentErrors)
        throws CICSWSDLException {
    List<String> partsDefinedInBinding = null; 
    // Get the <binding> element for this operation - this defines the partNames.
    final javax.wsdl.BindingOperation bindingOperation =
      getBindingOperation_1_1(operationName);
    if (bindingOperation != null) {
      final BindingOutput bindingOutput = bindingOperation.getBindingOutput();
      if (bindingOutput != null) {
        final List<ExtensibilityElement> elems = bindingOutput.getExtensibilityElements();
        partsDefinedInBinding = getMessagePartsFromBinding_1_1(elems, silentErrors);
      } // if output exists
    } // if binding operation exists
    return partsDefinedInBinding;
  }   
  
  private List<String> getMessagePartsFromBinding_1_1(
      final List<ExtensibilityElement> elems, final boolean silentErrors)
      throws CICSWSDLException {
    List<String> partsDefinedInBinding = null;
    String use = null;

    for (int i = 0; i < elems.size(); i++) {
      final ExtensibilityElement thisElement = elems.get(i);
      // SOAPBody objects are read only with a SOAP 1.1 binding. With a SOAP 1.2 binding the body
      // is a remapped DOM element.
      if (thisElement instanceof SOAPBody && wsdl_1_1_soapBinding != null) {
        partsDefinedInBinding = ((javax.wsdl.extensions.soap.SOAPBody) thisElement)
          .getParts();
        use = ((javax.wsdl.extensions.soap.SOAPBody) thisElement).getUse();
      } else if (wsdl_1_1_soap_1_2_soapBinding != null) {
        org.w3c.dom.Element soapBody = getWSDL_1_1_SOAP_1_2_bodyElement(thisElement);
        if (soapBody != null) {
        String parts = getAttributeValue(soapBody, "parts");
        if (parts != null) {
          partsDefinedInBinding = new LinkedList<String>();
          // For example, parts="a b" gives [a, b]; repeated spaces give no empty tokens. An absent
          // parts attribute leaves the list null, which means all message parts.
          StringTokenizer st = new StringTokenizer(parts, " ", false);
          while (st.hasMoreTokens()) {
            String token = st.nextToken();
            partsDefinedInBinding.add(token);
          }
          // We now have a list of the parts mentioned in the binding
        }
          use = getAttributeValue(soapBody, "use");
        }
      }
      // An absent use counts as literal.
      if (use == null) {
        use = "literal";
      }
      // The comparison is case-insensitive, so "LITERAL" passes. Anything else raises DFHPI9597E
      // unless silentErrors or xmlOnly is set.
      if (!use.equalsIgnoreCase(USE_LITERAL) && !silentErrors && !this.xmlOnly) {
        final CICSWSDLException newEx = new CICSWSDLException(MessageHandler
            .buildMessage("DFHPI9597E", new Object[] { use }));
        throw newEx;
      }
    }
    // With several soap:body elements, the parts of the last one are kept.
    return partsDefinedInBinding;
  }
    
  /**
   * Whether the WSDL definitions are WSDL 1.1 with a SOAP 1.1 &lt;soap:binding&gt;
   * element.
   * 
   * @return true if this is WSDL 1.1 with a SOAP 1.1 binding element, false otherwise.
   */
  public boolean isWSDL_1_1_withOldStyleBindings(){
    if (wsdl_1_1_definition != null && wsdl_1_1_soapBinding != null) {
      return true;
    } else {
      return false;
    } 
  }
  
  /**
   * Whether the protocol is SOAP 1.1 over HTTP.
   * @return true if the protocol is SOAP 1.1 over HTTP, false otherwise.
   * @throws CICSWSDLException.
   */
  public final boolean isSOAP_1_1_OverHttp() throws CICSWSDLException {
    // Set the soap version if not already set.
    if (soapVersion == SOAP_VERSION_NOT_ALLOCATED) {
      // The version is computed on first use. If it is still 0 afterwards, it is computed again on
      // every call.
      if (binding_1_1 != null) {
        getSOAPVersion_1_1();
      } else if (binding_2_0 != null) {
        getSOAPVersion_2_0();
      } else {
        throwInternalError("isSOAP_1_1_OverHttp");
      } 
    }
    return (soapVersion == SOAP_VERSION_1_1);
  }

  /**
   * Returns whether the protocol is SOAP 1.2 over HTTP.
   * 
   * @return true if the protocol is SOAP 1.2 over HTTP, false otherwise.
   * @throws CICSWSDLException
   *           .
   */
  public final boolean isSOAP_1_2_OverHttp() throws CICSWSDLException {
    // Set the soap version if not already set.
    if (soapVersion == SOAP_VERSION_NOT_ALLOCATED) {
      if (binding_1_1 != null) {
        getSOAPVersion_1_1();
      } else if (binding_2_0 != null) {
        getSOAPVersion_2_0();
      } else {
        throwInternalError("isSOAP_1_2_OverHttp");
      } 
    }
    return (soapVersion == SOAP_VERSION_1_2);
  }
  
  public final boolean isSOAPOverHttp() throws CICSWSDLException {
    // Set the soap version if not already set.
    if (soapVersion == SOAP_VERSION_NOT_ALLOCATED) {
      if (binding_1_1 != null) {
        getSOAPVersion_1_1();
      } else if (binding_2_0 != null) {
        getSOAPVersion_2_0();
      } else {
        throwInternalError("isSOAPOverHttp");
      } 
    }
    // This returns true for SOAP 1.1 or 1.2, and false when the transport or protocol was not
    // recognised.
    return (soapVersion != SOAP_VERSION_NOT_ALLOCATED);
  }

  /**
   * Sets the SOAP version requested by the WSDL 1.1 binding.
   * 
   * @throws CICSWSDLException
   *           if the binding has no or more than one binding element.
   */
  private final void getSOAPVersion_1_1() throws CICSWSDLException {
    boolean found = false;
    // get transport
    String transport = null;
    if (wsdl_1_1_soapBinding != null) {
      transport = wsdl_1_1_soapBinding.getTransportURI();
    } else if (wsdl_1_1_soap_1_2_soapBinding != null) {
      transport = getAttributeValue(wsdl_1_1_soap_1_2_soapBinding, "transport");
    }

    final List<ExtensibilityElement> topElements = binding_1_1.getExtensibilityElements();
    // Elements are counted by the local name "binding" in any namespace, case-insensitively. None
    // gives DFHPI9599E and two give DFHPI9598E.
    for (int i = 0; i < topElements.size(); i++) {
      // There must be exactly one extensibility element with the
      // local name 'binding'.
      final ExtensibilityElement thisElement = (ExtensibilityElement)
        topElements.get(i);
      if (thisElement.getElementType().getLocalPart().equalsIgnoreCase("binding")) {
        if (found) {
          throw new CICSWSDLException(MessageHandler.buildMessage(
            "DFHPI9598E", new Object[]{binding_1_1.getQName()}));
        }
        found = true;
      }
    }
    if (!found) {
      throw new CICSWSDLException(MessageHandler.buildMessage(
          "DFHPI9599E", new Object[]{binding_1_1.getQName()}));
    }
    
    // A missing transport raises a RuntimeException rather than a CICSWSDLException.
    if (transport == null) {
      throw new RuntimeException(
          "INTERNAL_ERROR transport cannot be determined.");
    }
    // The transport is trimmed before comparison, so surrounding blanks still match. The SOAP 1.1
    // transports also match with a trailing slash; the SOAP 1.2 ones do not.
    transport = transport.trim();
    // The transport namespace may also have a slash on the end.
    if (transport.equals(WSDL_1_1_SOAP_1_1) ||
        transport.equals(WSDL_1_1_SOAP_1_1_HTTPS) || 
        transport.equals(WSDL_1_1_SOAP_1_1_SLASH) ||
        transport.equals(WSDL_1_1_SOAP_1_1_HTTPS_SLASH)) {
      soapVersion = SOAP_VERSION_1_1;
    } else if (transport.equals(WSDL_1_1_SOAP_1_2) || transport.equals(WSDL_1_1_SOAP_1_2_HTTPS)) {
        soapVersion = SOAP_VERSION_1_2;
      }
     
    if (wsdl_1_1_soap_1_2_soapBinding != null) {
      // The SOAP 1.2 binding namespace overrides any SOAP version decision.
      soapVersion = SOAP_VERSION_1_2;      
    }
    if (log != null) {
      // An unrecognised transport leaves soapVersion at 0 and logs "UNKNOWN".
      log.println("SOAP version required is: " + SOAP_VERSION_AS_TEXT[soapVersion]);
    }
  }
  
  /**
   * Utility to find an attribute value on the passed element.
   * @param theElement the element to search on.
   * @param attrName the name of the attribute that we want to search for.
   * @return null if the attribute was not found, otherwise the value of the attribute.
   */
  private String getAttributeValue(Element theElement, String attrName) {
    String attrValue = null;
    // getAttributeNode is used so that an absent attribute gives null. Element.getAttribute would
    // return "", and the parts and use defaults depend on telling absent apart from empty.
    Node attrNode = theElement.getAttributeNode(attrName);
    if (attrNode != null) {
      attrValue = attrNode.getNodeValue();
    }
    return attrValue;
  }


  /**
   * WSDL 2.0 - the underlying protocol on the &lt;binding&gt; determines
   * the soap level.
   * @throws CICSWSDLException No binding extensions available.
   */
  private final void getSOAPVersion_2_0() throws CICSWSDLException {
    final SOAPBindingExtensions soapBind = getSOAPBinding_2_0();
    final URI protocol = soapBind.getSoapUnderlyingProtocol();
    // Only the exact SOAP 1.1 or 1.2 HTTP protocol URIs are recognised. An absent protocol leaves
    // the version at 0.
    if (protocol != null && protocol.equals(WSDL_2_0_SOAP_1_1_BINDING_URI)) {
      soapVersion = SOAP_VERSION_1_1;
    } else if (protocol != null &&
               protocol.equals(WSDL_2_0_SOAP_1_2_BINDING_URI)) {
      soapVersion = SOAP_VERSION_1_2;
    } 
    if (log != null) {
      log.println("SOAP version required is: " + SOAP_VERSION_AS_TEXT[soapVersion]);
    }       
  }
  
  private SOAPBindingExtensions getSOAPBinding_2_0() throws CICSWSDLException {
    final Object o = this.binding_2_0.getComponentExtensionContext(WSDL_2_0_SOAP_BINDING_URI);
    if (o != null) {
      if (o instanceof SOAPBindingExtensions) {
        final SOAPBindingExtensions soapBind = (SOAPBindingExtensions) o;
        return soapBind;
      }
    }
    // Missing SOAP extensions give DFHPI9599E, the same message WSDL 1.1 uses for a missing
    // binding element.
    throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9599E", new Object[]{bindingLocalName}));
  }

  /**
   * @param operationName
   * @return the SOAP action for the given operation.
   * @throws CICSWSDLException
   *           if the binding is not configured correctly.
   */
  public final String getSoapAction(final String operationName)
          throws CICSWSDLException {
      // The SoapAction is dependent on the WSDL version
      if (binding_1_1 != null) {
          return this.getSoapAction_1_1(operationName);
      } else if (binding_2_0 != null) {
          return this.getSoapAction_2_0(operationName);
      } else {
          throwInternalError("getSoapAction");
      }
      return null;
    }
  

  /**
   * Retrieves the value of the SoapAction for the specified operation name.
   * 
   * @param operationName the name of the operation to retrieve the SOAP action 
   *          for.
   * @return The value of the SOAPAction for the specified operation, or null if one has
   *           not been defined in the WSDL document.
   * @throws CICSWSDLException on failure to get the element
   */
  private final String getSoapAction_1_1(final String operationName)
          throws CICSWSDLException {
    String action = null;
    final javax.wsdl.BindingOperation bindingOperation = getBindingOperation_1_1(operationName);
    // Get all the extension elements - SOAP is one of these
    if (bindingOperation != null) {
      final List<ExtensibilityElement>elements = bindingOperation.getExtensibilityElements();
      for (int i = 0; i < elements.size(); i++) {
        final ExtensibilityElement thisElement = (ExtensibilityElement)
        elements.get(i);
        // If several SOAP operation elements match, the last one wins. The result is null when
        // none is present or the attribute is absent.
        if (thisElement instanceof SOAPOperation &&
            wsdl_1_1_soapBinding != null) {
          final SOAPOperation soap = (SOAPOperation)thisElement;
          action = soap.getSoapActionURI();
        } else if (wsdl_1_1_soap_1_2_soapBinding != null) {
          final org.w3c.dom.Element soapOp = getWSDL_1_1_SOAP_1_2_operationElement(thisElement); 
          if (soapOp != null) {
          action = getAttributeValue(soapOp, "soapAction");
        }
      }
    }
    }
    return action;
  }
  
  /**
   * Look for extensibility attributes attached to types, messages, operations, bindings etc.
   * Note this is nominally WSDL 1.1 specific. 
   * @param extensibilityAttributes null if there are none specified, otherwise contains the extensionAttributes.  
   * @param operationName null if not operation specific. operation name if operation specific (Binding/operation, portType/operation)
   * @param messageType MESSAGE_NA if not operation specific. MESSAGE_INPUT, MESSAGE_OUTPUT if operation specific.
   */
  private final void processExtensibilityAttributes_1_1(final Map<Object,String> extensibilityAttributes, String operationName, int messageType) {
    if (extensibilityAttributes == null) {
      return;
    }
    final java.util.Iterator<Object> keys = extensibilityAttributes.keySet().iterator();
    while (keys.hasNext()) {
      Object key = keys.next();
      if (key instanceof QName) {
        final QName attribute = (QName)key;
        if (WS_POLICY_NS.equals(attribute.getNamespaceURI())) {
          if ("PolicyURIs".equals(attribute.getLocalPart())) {
            final StringTokenizer st = new StringTokenizer(extensibilityAttributes.get(key).toString());
            while (st.hasMoreTokens()) {
              st.nextToken();
            }
          }
        }
      }
    }
  }

  /**
   * Look for extensibility elements attached to types, messages, operations, bindings etc.
   * Note this is nominally WSDL 1.1 specific. 
   * @param extensibilityElements null if there are none specified, otherwise contains the extensibilityElements.  
   * @param operationName null if not operation specific. operation name if operation specific (Binding/operation, portType/operation)
   * @param messageType MESSAGE_NA if not operation specific. MESSAGE_INPUT, MESSAGE_OUTPUT if operation specific.
   */
  private final void processExtensibilityElements_1_1(final List<ExtensibilityElement> extensibilityElements, String operationName, int messageType) {
    if (extensibilityElements == null) {
      return;
    }
    final Iterator<ExtensibilityElement> extensibilityElementsIt = extensibilityElements.iterator();
    while (extensibilityElementsIt.hasNext()) {
      final ExtensibilityElement element = extensibilityElementsIt.next();
      final String elNs = element.getElementType().getNamespaceURI();
      if (elNs.equals(WSDL_1_1_SOAP_1_1_EXTENSIBILITY) || 
          elNs.equals(NEW_WSDL_1_1_SOAP_1_2_NS)) {
        // an expected extension namespace
      } else if (elNs.equals(WS_POLICY_NS)) {
        // a policy element
      } else {
        // anything else is reported only if it is explicitly marked as required
        if (element.getRequired() != null &&
            element.getRequired().booleanValue() == true) {
          // The warning has severity 4 and does not stop generation. A null required flag counts
          // as not required.
          Logging.writeMessage(4, "DFHPI9652W", new Object[]{element.getElementType()});    
        }
      }
    }
  }

  /**
   * Process the extensions attached to a message. Only applicable to WSDL 1.1 for the moment. 
   * @param operationName identifies the binding operation 
   * @param message MESSAGE_INPUT or MESSAGE_OUTPUT.
   * @throws CICSWSDLException if the message type is not valid.
   */
  private final void getPolicyAttachmentsForMessage_1_1(final String operationName, final int message) throws CICSWSDLException {
    final javax.wsdl.BindingOperation bop = getBindingOperation_1_1(operationName);
    if (bop != null) {
      // get message elements
      
      final BindingInput bin = bop.getBindingInput();
      final BindingOutput bout = bop.getBindingOutput();
      final Operation theOp = bop.getOperation();
      List<ExtensibilityElement> extensibilityElements = null;
      Map<Object,String> operationSpecificAttributes = null;
      List<ExtensibilityElement> messageSpecificElements = null;
      // Nothing is processed when the binding operation lacks the requested input or output.
      // Otherwise the order is binding message elements, port type message attributes, then
      // message elements.
      switch (message) {
      case MESSAGE_INPUT:
        if (bin != null) {
          extensibilityElements = bin.getExtensibilityElements();
          if (theOp != null && theOp.getInput() != null) {
            final Input theOpInput = theOp.getInput();
            operationSpecificAttributes = theOpInput.getExtensionAttributes();
            if (theOpInput.getMessage() != null) {
              messageSpecificElements = theOpInput.getMessage().getExtensibilityElements();
            }
          }
        }
        break;
      case MESSAGE_OUTPUT:
        if (bout != null) {
          extensibilityElements = bout.getExtensibilityElements();        
          if (theOp != null && theOp.getOutput() != null) {
            final Output theOpOutput = theOp.getOutput();
            operationSpecificAttributes = theOpOutput.getExtensionAttributes();
            if (theOpOutput.getMessage() != null) {
              messageSpecificElements = theOpOutput.getMessage().getExtensibilityElements();
            }
          }
        }
        break;
      default:
        // Values other than MESSAGE_INPUT and MESSAGE_OUTPUT, including MESSAGE_NA, are rejected.
        throw new CICSWSDLException("INTERNAL ERROR: bad message type: " + message);
      }
      // Process the binding message, operation message and message extensions.
      processExtensibilityElements_1_1(extensibilityElements, operationName, message);
      processExtensibilityAttributes_1_1(operationSpecificAttributes, operationName, message);
      processExtensibilityElements_1_1(messageSpecificElements, operationName, message);
      }
    }

  /**
   * Process the extensions attached to a message, WSDL 2.0. Nothing is done.
   */
  private final void getPolicyAttachmentsForMessage_2_0(final String operationName, final int message) {
  }

  /**
   * Process the extensions attached to an input or output message.
   * @param operationName identifies the operation 
   * @param message MESSAGE_INPUT/MESSAGE_OUTPUT 
   * @throws CICSWSDLException.
   */
  public final void getPolicyAttachmentsForMessage(final String operationName, final int message) throws CICSWSDLException {
    if (wsdl_1_1_definition != null) {
      getPolicyAttachmentsForMessage_1_1(operationName, message);
    } else if (wsdl_2_0_description != null) {
      getPolicyAttachmentsForMessage_2_0(operationName, message);
    } else {
      throwInternalError("getPolicyAttachmentsForMessage");
    }
  }  
  
  /**
   * Process the extensions attached to an operation. Only applicable to WSDL 1.1 for the moment. 
   * @param operationName identifies the operation 
   * @throws CICSWSDLException if the operation cannot be found.
   */
  private final void getPolicyAttachmentsForOperation_1_1(final String operationName) throws CICSWSDLException {
    final Operation op = getOperation_1_1(operationName);
    if (op != null) {
      final List<ExtensibilityElement> extensibilityElements = op.getExtensibilityElements();
      this.processExtensibilityElements_1_1(extensibilityElements, operationName, MESSAGE_NA);
    }
    final javax.wsdl.BindingOperation bind = getBindingOperation_1_1(operationName);
    if (bind != null) {
      final List<ExtensibilityElement> extensibilityElements = bind.getExtensibilityElements();
      this.processExtensibilityElements_1_1(extensibilityElements, operationName, MESSAGE_NA);
    }
  }

  /**
   * Process the extensions attached to an operation, WSDL 2.0. Nothing is done.
   */
  private final void getPolicyAttachmentsForOperation_2_0(final String operationName) {
  }  
  
  /**
   * Process the extensions attached to an operation. 
   * @param operationName identifies the operation.
   */
  public final void getPolicyAttachmentsForOperation(final String operationName) throws CICSWSDLException {
    if (wsdl_1_1_definition != null) {
      getPolicyAttachmentsForOperation_1_1(operationName);
    } else if (wsdl_2_0_description != null) {
      getPolicyAttachmentsForOperation_2_0(operationName);
    } else {
      throwInternalError("getPolicyAttachmentsForOperation");
    }
  }  
  
  private final void getPolicyAttachmentsForService_1_1() {
    // Service element and the chosen port.
    if (serviceQName != null) {
      // serviceQName is set only by getEndpoint. Before that call, only the binding and port type
      // extensions are processed.
      final javax.wsdl.Service service = wsdl_1_1_definition.getService(serviceQName);
      if (service != null) {
        this.processExtensibilityElements_1_1(service.getExtensibilityElements(), null, MESSAGE_NA);
        if (thePort_1_1 != null) {
          this.processExtensibilityElements_1_1(thePort_1_1.getExtensibilityElements(), null, MESSAGE_NA);
        }
      }
    }
    // Binding elements and port type attributes.
    this.processExtensibilityElements_1_1(binding_1_1.getExtensibilityElements(), null, MESSAGE_NA);
    this.processExtensibilityAttributes_1_1(binding_1_1.getPortType().getExtensionAttributes(), null, MESSAGE_NA);
  }
  
  private final void getPolicyAttachmentsForService_2_0() {
  }
  
  public final void getPolicyAttachmentsForService() throws CICSWSDLException{
    if (wsdl_1_1_definition != null) {
      getPolicyAttachmentsForService_1_1();
    } else if (wsdl_2_0_description != null) {
      getPolicyAttachmentsForService_2_0();
    } else {
      throwInternalError("getPolicyAttachmentsForService");
    }
  }
  
  /**
   * @param operationName the name of the operation to retrieve the SOAP action 
   *          for.
   * @return The value of the SOAPAction for the specified operation, or null if one has
   *           not been defined in the WSDL document.
   */
  private final String getSoapAction_2_0(final String operationName) {
    final SOAPBindingOperationExtensions sopb = getSOAPBindingOperation_2_0(operationName);
    if (sopb != null) {
      // The result is null when the binding operation has no SOAP extensions or no action.
      if (sopb.getSoapAction() != null) {
        return sopb.getSoapAction().toString();
      }
    }
    return null;
  }
  
  /**
   * Return all URIs used for references to types sections. 
   * @param currentURI    The absolute URI of the current substitution target
   * @param parentURI     The absolute URI of the parent 
   *                      of a substitution target
   */
  public List<Object> getURIsForTypeSections(final String currentURI, final String parentURI) throws CICSWSDLException {
    final List<Object> allTypesSections = new java.util.ArrayList<Object>();
    if (wsdl_1_1_definition != null) {
      getURIsForTypeSections_1_1(allTypesSections, wsdl_1_1_definition, currentURI, parentURI);
    } else if (wsdl_2_0_description != null) {
      java.net.URI URIForParent = null;
      try {
        // A location not starting with "http" (a test that also covers "https") is treated as a
        // file path and turned into a file: URI.
        if (!currentURI.startsWith("http")) {
          final File tmp = new java.io.File(currentURI);
          URIForParent = tmp.toURI();
        } else {
          URIForParent = new java.net.URI(currentURI);
        }
      } catch (java.net.URISyntaxException e) {
        final CICSWSDLException exc = new CICSWSDLException("INTERNAL ERROR: URI cannot be understood: " + currentURI);
        exc.initCause(e);
        throw exc;
      }

      getURIsForTypeSections_2_0(allTypesSections, this.wsdl_2_0_description.toElement(), URIForParent);
    } else {
      this.throwInternalError("getURIsForTypeSections");
    }
    if (log != null) {
      log.println();
      log.println("URIs for 'types' sections are: ");
      final Iterator<Object> typesIt = allTypesSections.iterator();
      while (typesIt.hasNext()) {
        log.println("  URI: " + typesIt.next());
      }
    }
    return allTypesSections;
  }
  
//recursive function to discover includes.
  private void getURIsForTypeSections_2_0(final List<Object> allTypeSections, 
      DescriptionElement currentDef, URI parentURI) {
    if (currentDef == null) {
      // an empty wsdl? Should never happen.
      return;
    }
    final TypesElement types = currentDef.getTypesElement();
    if (types != null) {
      // The description's own URI is added once when it holds any inlined schema.
      if (types.getInlinedSchemas() != null && types.getInlinedSchemas().length > 0) {
        allTypeSections.add(parentURI);
      }
      final org.apache.woden.schema.ImportedSchema[] schemas = types.getImportedSchemas();
      if (schemas != null) {
        for (int i = 0; i < schemas.length; i++) {
          URI currentURI = schemas[i].getSchemaLocation();
          // For example, "x.xsd" resolved against "file:/a/b/m.wsdl" gives "file:/a/b/x.xsd".
          if (!currentURI.isAbsolute()) {
            currentURI = parentURI.resolve(currentURI);
          }
          // Woden adds the schema for schemas itself, at the location its resolver gives
          if (!currentURI.toString().equals("http://www.w3.org/2001/XMLSchema.xsd")
              && !"http://www.w3.org/2001/XMLSchema".equals(String.valueOf(schemas[i].getNamespace()))) {
            allTypeSections.add(currentURI);
          }
        }
      }
    } 
    final org.apache.woden.wsdl20.xml.ImportElement importedWSDLElements[] = currentDef.getImportElements();
    for (int i = 0; i < importedWSDLElements.length; i++) {
      // Imported and included descriptions use their own location as the parent for their schemas.
      getURIsForTypeSections_2_0(allTypeSections, importedWSDLElements[i].getDescriptionElement(), importedWSDLElements[i].getLocation());
    }
    final org.apache.woden.wsdl20.xml.IncludeElement includedWSDLElements[] = currentDef.getIncludeElements();
    for (int i = 0; i < includedWSDLElements.length; i++) {
      getURIsForTypeSections_2_0(allTypeSections, includedWSDLElements[i].getDescriptionElement(), includedWSDLElements[i].getLocation());
    }
  }
  // recursive method to get all types sections from all WSDLs.
  private void getURIsForTypeSections_1_1(final List<Object> allTypeSections, 
          Definition currentDef, String currentURI, String parentURI) {
    final java.util.Map<String, Import> allImports = currentDef.getImports();
    // If it not a URL - the parent location should be substituted at the start
    int slashPos;
    // Example: parent "/a/b/main.wsdl" with import "types.wsdl" gives "/a/b/types.wsdl". With only
    // backslashes, "C:\a\main.wsdl" gives "C:\a/types.wsdl". Locations starting with http:,
    // https:, C: or / are kept as they are. A parent with no separator leaves the location
    // unchanged.
    if (!currentURI.startsWith("http:") &&
        !currentURI.startsWith("https:") &&
        !currentURI.startsWith("C:") &&
        !currentURI.startsWith("/") && parentURI != null) {
      slashPos = parentURI.lastIndexOf('/');
      if (slashPos == -1) {
        slashPos = parentURI.lastIndexOf('\\');
      }
      if (slashPos > -1) {
        currentURI = parentURI.substring(0, slashPos).concat("/").concat(currentURI);
      }
    } 
    // Only definitions with a types element are added. The adjusted URI then serves as the parent
    // of nested imports.
    if (currentDef.getTypes() != null) {
       allTypeSections.add(currentURI);
     }
    // process any nested imports
    java.util.Iterator<String> importIterator = allImports.keySet().iterator();
    while (importIterator.hasNext()) {
      java.util.Vector<Import> imports = (java.util.Vector<Import>) allImports.get(importIterator.next());
      Iterator<Import> contents = imports.iterator();
        while (contents.hasNext()) {
          final Import anImport = (Import) contents.next();
          final Definition nestedDef = anImport.getDefinition();
          getURIsForTypeSections_1_1(allTypeSections, nestedDef, anImport.getLocationURI(), currentURI);
        }
    } 
  }

  /**
   * Gets the name of the SOAP binding to be used for the WSDL file.
   * <p>
   * WSDL 1.1 : If not specified will pick up the name of the only binding
   * in the service. 
   * @param bindingRequested the binding chosen to be imported, if null
   *                         will select the only entry
   * @return the name of the only binding in the service.
   */
  private String getBinding_1_1(String bindingRequested)
    throws CICSWSDLException {

    // Get a list of all the bindings in the WSDL file and any files that
    // this might import. This is so that we can throw an error if there
    // are no bindings in the WSDL file.
   
    Map<QName, Binding> bindings = new HashMap<QName, Binding>();
    // Bindings from imported definitions are included. Entries with the same QName replace one
    // another, so they count once in the size checks below.
    getAllBindings_1_1(bindings, wsdl_1_1_definition);
    
    // Raise an exception if there is more than one binding and none
    // was requested.
    if (bindings.size() > 1 && bindingRequested == null) {
        final CICSWSDLException newEx = new CICSWSDLException(MessageHandler
            .getMessage("DFHPI9600E"));
        throw newEx;    
    }
    
    // Either there is no binding then we will throw an exception straight
    // after we have finished iterating over the map, or there is 1 and we
    // can choose the only element in the map.
    Iterator<QName> bindIT = bindings.keySet().iterator();
    // The selection rules are as follows. Several bindings need a requested name. One binding with
    // no name is taken directly. Otherwise local parts are compared case-insensitively, and the
    // first match in HashMap order wins when two namespaces share a local name.
    if (bindings.size() == 1 && bindingRequested == null) {
      // select the first from iterator.
      QName bindQName = (QName)bindIT.next();
      binding_1_1 = (Binding)bindings.get(bindQName);
    } else {
      // Choose the binding requested
      QName bindQName;
      while (bindIT.hasNext()) {
        bindQName = (QName) bindIT.next();
        if (bindQName.getLocalPart().equalsIgnoreCase(bindingRequested)) {
          binding_1_1 = (Binding)bindings.get(bindQName);
          break;
        } //if
      } //while
    } // else
      
    if (binding_1_1 == null) {
      // We did not find a binding we could use - either no binding was available,
      // or no binding with the requested name was in the WSDL document.
      Iterator<QName>it = bindings.keySet().iterator();
      StringBuilder bindingsInsert = new StringBuilder();
      QName qname;
      while (it.hasNext()) {
        qname = (QName)it.next();
        bindingsInsert.append(qname.getLocalPart());
        bindingsInsert.append(", ");
      }
      // Every binding adds at least two characters, so a length above 1 means at least one binding
      // exists. For example, "A, B, " is trimmed to "A, B" for DFHPI9601E. An empty map gives
      // DFHPI9656E instead.
      if (bindingsInsert.length() > 1) {
        bindingsInsert.replace(bindingsInsert.length() - 2, bindingsInsert.length(), "");
        final CICSWSDLException newEx = new CICSWSDLException(MessageHandler
            .buildMessage("DFHPI9601E", new Object[] {bindingRequested, bindingsInsert}));
        throw newEx;         
      } else {
        final CICSWSDLException newEx = new CICSWSDLException(MessageHandler.buildMessage("DFHPI9656E", null));
        throw newEx;
      }
    }
    if (log != null) {
      log.println(LINE_SEPARATOR + "Parsing WSDL 1.1");
      log.println("----------------");
      log.println("Using " + binding_1_1.toString());
    }
    
    bindingLocalName = binding_1_1.getQName().getLocalPart();
       
    // validate the binding
    // get the <binding> element, of type SOAP. If there is none then throw an
    // exception.
    final java.util.List<ExtensibilityElement> elements = binding_1_1
        .getExtensibilityElements();
    ExtensibilityElement thisElement;
    boolean gotSOAPBinding = false;
    for (int i = 0; i < elements.size(); i++) {
      thisElement = elements.get(i);
      // A binding may carry both a SOAP 1.1 element and a SOAP 1.2 element. Each one found sets
      // its own field, and getSOAPVersion_1_1 then reports SOAP 1.2.
      if (thisElement instanceof SOAPBindingImpl) {
        gotSOAPBinding = true;
        wsdl_1_1_soapBinding = (SOAPBindingImpl)thisElement; 
      } else {
        // We could have a WSDL 1.1 binding extended for SOAP 1.2.
        // WSDL4J returns a DOM (extensibility) element in this case.
        org.w3c.dom.Element soap12 = getWSDL_1_1_SOAP_1_2_bindingElement(thisElement);
        if (soap12 != null) {
          gotSOAPBinding = true;
          wsdl_1_1_soap_1_2_soapBinding = soap12;
        }
      }
    }
    if (!gotSOAPBinding) {
        throw new CICSWSDLException(MessageHandler.buildMessage(
            "DFHPI9602E", new Object[] {bindingLocalName}));
    }
    
    if (binding_1_1 != null ) {
      if (binding_1_1.getPortType() != null) {
        // WSDL4J marks a port type as undefined when it is referenced but not defined in any
        // document read. Such a binding is rejected with the same message used for no operations.
        if (binding_1_1.getPortType().isUndefined() == true) {
           throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9588E", new Object[]{bindingLocalName}));
        } //if
      } //if
    } //if
 
    if (binding_1_1 != null) {
      return bindingLocalName;
    } else {
      return null;
    }
  }
  
  private org.w3c.dom.Element getWSDL_1_1_SOAP_1_2_bindingElement(ExtensibilityElement ee) {
    if (ee instanceof UnknownExtensibilityElement) {
      UnknownExtensibilityElement uee = (UnknownExtensibilityElement)ee;
      org.w3c.dom.Element el = uee.getElement();
      if (NEW_WSDL_1_1_SOAP_1_2_NS.equals(el.getNamespaceURI()) &&
          NEW_WSDL_1_1_SOAP_1_2_LOCAL_BIND.equals(el.getLocalName())) {
        return el;
      }
    }
    return null;
  }

  private org.w3c.dom.Element getWSDL_1_1_SOAP_1_2_operationElement(ExtensibilityElement ee) {
    if (ee instanceof UnknownExtensibilityElement) {
      UnknownExtensibilityElement uee = (UnknownExtensibilityElement)ee;
      org.w3c.dom.Element el = uee.getElement();
      if (NEW_WSDL_1_1_SOAP_1_2_NS.equals(el.getNamespaceURI()) &&
          NEW_WSDL_1_1_SOAP_1_2_LOCAL_OP.equals(el.getLocalName())) {
        return el;
      }
    }
    return null;
  }

  private org.w3c.dom.Element getWSDL_1_1_SOAP_1_2_addressElement(ExtensibilityElement ee) {
    if (ee instanceof UnknownExtensibilityElement) {
      UnknownExtensibilityElement uee = (UnknownExtensibilityElement)ee;
      org.w3c.dom.Element el = uee.getElement();
      if (NEW_WSDL_1_1_SOAP_1_2_NS.equals(el.getNamespaceURI()) &&
          NEW_WSDL_1_1_SOAP_1_2_LOCAL_ADDR.equals(el.getLocalName())) {
        return el;
      }
    }
    return null;
  }  

  private org.w3c.dom.Element getWSDL_1_1_SOAP_1_2_bodyElement(ExtensibilityElement ee) {
    if (ee instanceof UnknownExtensibilityElement) {
      UnknownExtensibilityElement uee = (UnknownExtensibilityElement)ee;
      org.w3c.dom.Element el = uee.getElement();
      if (NEW_WSDL_1_1_SOAP_1_2_NS.equals(el.getNamespaceURI()) &&
          NEW_WSDL_1_1_SOAP_1_2_LOCAL_BODY.equals(el.getLocalName())) {
        return el;
      }
    }
    return null;
  } 
  
  private String getBinding_2_0(final String bindingRequested) throws CICSWSDLException {

    final org.apache.woden.wsdl20.Binding[] allBindings = wsdl_2_0_description.getBindings();
    
    // Raise an exception if there is more than one binding and none
    // was requested.
    if (allBindings.length > 1 && bindingRequested == null) {
        final CICSWSDLException newEx = new CICSWSDLException(MessageHandler
            .getMessage("DFHPI9600E"));
        throw newEx;    
    }
    
    // Either there is no binding then we will throw an exception straight
    // after we have finished iterating the array, or there is 1 and we
    // can choose the only element.
    if (allBindings.length == 1 && bindingRequested == null) {
      // select the first.
      binding_2_0 = allBindings[0];
    } else {
      // Choose the binding requested
      QName bindQName;
      for (int i = 0; i < allBindings.length; i++) {
        bindQName = allBindings[i].getName();
        if (bindQName.getLocalPart().equalsIgnoreCase(bindingRequested)) {
          binding_2_0 = allBindings[i];
          break;
        } //if
      } //for
    } // else

    if (binding_2_0 == null) {
      // We did not find a binding we could use - either no binding was available,
      // or no binding with the requested name was in the WSDL document.
      StringBuilder bindingsInsert = new StringBuilder();
      QName qname;
      for (int i = 0; i < allBindings.length; i++) {
        qname = allBindings[i].getName();
        bindingsInsert.append(qname.getLocalPart());
        bindingsInsert.append(", ");
      }
      // The trim only runs when at least one name was appended. With no bindings at all,
      // DFHPI9601E gets an empty list.
      if (bindingsInsert.length() > 2) {
        bindingsInsert.replace(bindingsInsert.length() - 2, bindingsInsert.length(), "");
      }
      final CICSWSDLException newEx = new CICSWSDLException(MessageHandler
          .buildMessage("DFHPI9601E", new Object[] {bindingRequested, bindingsInsert}));
      throw newEx;         
          
    }
    
    bindingLocalName = binding_2_0.getName().getLocalPart();
       
    if (log != null) {
    log.println(LINE_SEPARATOR + "Parsing WSDL 2.0");
    log.println("----------------");
    log.println("Using " + binding_2_0.toString());
    }
 
    final URI bindingType = this.binding_2_0.getType();
    // The comparison is on the exact string form of the WSDL 2.0 SOAP binding URI. Any other
    // binding type, including an HTTP binding, raises DFHPI9602E.
    if (!bindingType.toString().equals(WSDL_2_0_SOAP_BINDING)) {
        throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9602E", new Object[]{bindingLocalName}));
    }
    return bindingLocalName;
  }

  /**
   * Document style counts as wrapped only with at least two operations. Each request must have
   * exactly one part whose element local name equals the operation name, e.g. operation "getQuote"
   * with element "getQuote". Any CICSWSDLException gives false.
   */
  public boolean isDocWrappedStyle() {
    if ( !getStyle().equals(STYLE_DOCUMENT) ) {
      return false;
    }
    try {
      // This calls getOperationNames, which logs every operation when logging is enabled.
      List<String> operationNames = getOperationNames(new LinkedList<String>(), null, false);
      if (operationNames.size()<2) { 
       return false; // only treated as wrapped for more than one operation.
      }
      Iterator<String> opsIt = operationNames.iterator();
      while (opsIt.hasNext()) {
        String opName = opsIt.next();
        List<Object> parts = getMethodSignatureParts(opName, ICM.XMLContentType.SOAP_REQUEST, true);
        if (parts == null) {
          return false;
        }
        if (parts.size() != 1) { // 1 part 1 element only.
          return false;  
        }
        QName partTarget = getMessagePartElement(parts.get(0));
        if (partTarget == null) {
          return false; // no element, type only use
        }
        if (!partTarget.getLocalPart().equals(opName)) {
          return false;
        }
      }
      return true;
    } catch (CICSWSDLException e) {
      return false;
    }
  }
  
/**
   * Get the binding style of the selected binding - 'rpc' or
   * 'document'.
   * The style of the binding is used, 'document' if it is not valid.
   * @return  the binding style for the <soap:Binding> element.
   */
  public final String getStyle() {
    // WSDL 2.0 always gives document style, and that value is stored in defaultStyle.
    if (this.wsdl_2_0_description != null) {
      defaultStyle = STYLE_DOCUMENT;
      return defaultStyle;
    }
    // Once set, by this method or by setStyle, the cached value is returned unchanged.
    if (defaultStyle != null) {
      return defaultStyle;
    }
    if (wsdl_1_1_soap_1_2_soapBinding != null) {
      defaultStyle = getAttributeValue(wsdl_1_1_soap_1_2_soapBinding, "style");
    } else {
      // One of the two binding fields must be set, which getBinding_1_1 ensures, so getBindingName
      // must run first.
      defaultStyle = this.wsdl_1_1_soapBinding.getStyle();
    }
    // The check is case-sensitive. "RPC", an absent style and any unknown value all become
    // "document".
    if (!STYLE_DOCUMENT.equals(defaultStyle) && !STYLE_RPC.equals(defaultStyle)) {
      defaultStyle = STYLE_DOCUMENT;
    } //if
    if (log != null) {
      log.println("Binding style is: " + defaultStyle);
    }
    return defaultStyle;
  }
  
  public boolean isStyleSetForOperation(final String operationName) throws CICSWSDLException {
    if (this.binding_1_1 != null) {
      final Operation op = this.getOperation_1_1(operationName);
      // This returns true as soon as defaultStyle is set, for example after getStyle, whatever the
      // operation itself declares. WSDL 2.0 raises an internal error.
      if (op.toString().indexOf("style=") == -1 && this.defaultStyle == null) {
        return false;
      } else {
        return true;
      }
    } else {
      throwInternalError("isStyleSetForOperation");
      return false;
    }
  }
  
  /**
   * Set the binding style 'rpc' or 'document'.
   * @param styleOveride the override between styles. 
   */
  public final void setStyle(final String styleOveride) {
    // The value is not validated. getStyle returns it as is, except for WSDL 2.0, which resets it
    // to document.
    defaultStyle = styleOveride;
  }
  
  /**
   * Get the QName of the service to use.
   * If no service name is given, the service with an endpoint for the binding is used.
   */
  QName getServiceQName(String serviceName) throws CICSWSDLException {
    boolean serviceFound = false;
    QName service = null;
    
    if (serviceName != null) {
      // The service was named - check it is valid.
      service = getQualifiedServiceName(serviceName);
      if (service == null) {
        final CICSWSDLException newEx = new CICSWSDLException(
            MessageHandler.buildMessage("DFHPI9634E", new Object[]{serviceName}));
        throw newEx;
      }
      return service;
    }
    
    // Loop through all services until we get an endpoint address.
    
    Map<QName, javax.wsdl.Service> services; 
    Iterator<QName> serviceIT = null;

    if (wsdl_1_1_definition != null) {
      services  = wsdl_1_1_definition.getServices();
      serviceIT = services.keySet().iterator();
    } else {
      final List<QName> allServiceQNames = new LinkedList<QName>();
      final org.apache.woden.wsdl20.Service[] services1 = wsdl_2_0_description.getServices();
      for (int i = 0; i < services1.length; i++) {
        allServiceQNames.add(services1[i].getName());
      }
      serviceIT = allServiceQNames.iterator();
    }
    
    // Every service is probed for an address on the selected binding, and services without one are
    // skipped. Outside provider mode, a second service with an address raises DFHPI9603E. In
    // provider mode the last one in iteration order is kept. The result is null when no service
    // has an address.
    while (serviceIT.hasNext()) {
      final QName currentService = serviceIT.next();
      final String currentEndpoint = getEndPointForService(currentService, false);
      if (currentEndpoint != null) {
        if (serviceFound && !providerMode) {
          // Only one service is allowed, except in provider mode.
          final CICSWSDLException newEx = new CICSWSDLException(
              MessageHandler.getMessage("DFHPI9603E"));
          throw newEx;
          }
         serviceFound = true;
         service = (QName)currentService;
        }
      } // while services
    return service;
  }

  /**
   * @return the end point URI. Constrained by number of services available.
   */
  public final String getEndpoint(String serviceName) throws CICSWSDLException {
    // The first result is cached for the life of the object. Later calls return it even when given
    // a different serviceName.
    if (endPointURI != null) {
      return endPointURI;
    }
    String endpoint = null;
    
    QName service = this.getServiceQName(serviceName);
    if (service != null) {
      endpoint = getEndPointForService(service, true);
      // This sets serviceQName. getPolicyAttachmentsForService_1_1 reads it to process the service
      // and port extensions, so call getEndpoint before that method.
      serviceQName = service;
    }

    if (endpoint == null) {
      // When no endpoint is found the result is a single space, not null. Callers therefore always
      // receive a non-null string.
      endpoint = " ";
    }
    endPointURI = endpoint;
    if (log != null) {
      log.println ("WSDL end-point address is: " + endpoint);
    }
    return endpoint;
  }
  
  /**
   * @param bindingName - the name to search for
   * @return the endpoint name.
   * @throws CICSWSDLException.
   */
  public final String getEndpointName(String serviceName, String bindingName) throws CICSWSDLException {
    String endpoint = null;
   
    final QName service = this.getServiceQName(serviceName);
    if (service != null) {
      if (wsdl_1_1_definition != null) {
        final javax.wsdl.Service s = wsdl_1_1_definition.getService(service);
        if (s == null) {
          // No service - return null
          return null;
        }
        final Map<String, Port> ports = s.getPorts();
        // With exactly one port, its name is returned whatever binding it uses. With several
        // ports, the last port whose binding local name equals bindingName wins. No match gives a
        // single space.
        if (ports.size() == 1) {
          // If there is only one port, then of course it can only be one that corresponds to 
          // the binding.
          final Iterator<String> portsIT = ports.keySet().iterator();
          endpoint = portsIT.next();
        } else if (ports.size() > 1) {
          // Look for a port that matches the bindingName
          final Iterator<Port> portsIT = ports.values().iterator();
          while (portsIT.hasNext()) {
            final Port p = portsIT.next();
            if (p.getBinding().getQName().getLocalPart().equals(bindingName)) {
              endpoint = p.getName();
            }
          }
        } // if ports >1
      } else {
        // WSDL 2.0.
        final org.apache.woden.wsdl20.Service serviceW = getServiceFromQName_2_0(service);
        if (serviceW == null) {
          // No service - return null
          return null;
        }
        final org.apache.woden.wsdl20.Endpoint[] endPoints = serviceW.getEndpoints();
        if (endPoints.length == 1) {
          // As with WSDL 1.1, a single endpoint is returned whatever its binding. With several
          // endpoints the last match by binding local name wins.
          endpoint = endPoints[0].getName().toString();    
        } else if (endPoints.length >1) {
          for (int i = 0; i < endPoints.length; i++) {
            if (endPoints[i].getBinding().getName().getLocalPart().equals(bindingName)) {
              endpoint = endPoints[i].getName().toString();
            }
          }
        }
      }
    }
    if (endpoint == null) {
      endpoint = " ";
    }
    if (log != null) {
      log.println("WSDL end-point name is: " + endpoint);
    }
    return endpoint;
  }
  
  
  /**
   * Issue messages for the SOAP modules declared in the WSDL. This is for WSDL 2.0.
   * The WSDL 1.1 does not require any additional processing.
   * 
   * @param operationNames the operations being generated.
   */
  public void handleAllFeatures(final List<String> operationNames) {
    if (wsdl_1_1_definition != null) {
      return;
    } else {
      handleAllFeatures_2_0(operationNames);
    }
  }
  
  /**
   * For each of the operations currently configured to be generated, issue
   * an information message for each SOAP module declared on the binding,
   * the binding operation and its message references.
   */
  private void handleAllFeatures_2_0(final List<String> operationNames) {
    // Processing is done for every level (binding/operation/message reference).
    Object o;
    o = binding_2_0.getComponentExtensionContext(WSDL_2_0_SOAP_BINDING_URI);
    if (o instanceof SOAPBindingExtensions) {
      final SOAPBindingExtensions sbe = (SOAPBindingExtensions)o;
      handleSOAPModules(sbe.getSoapModules(), FEATURE_TYPE_SERVICE, null);
    }
    final BindingOperation bops[] = this.binding_2_0.getBindingOperations();
    for (int i = 0; i < bops.length; i++) {
      final InterfaceOperation io = bops[i].getInterfaceOperation();
      if (io != null) {
        final String opName = io.getName().getLocalPart();
        // Operation and message modules are reported only for the selected operations.
        // Binding-level modules are always reported.
        if (operationNames.contains(opName)) {
          // get the operation details.
          o = bops[i].getComponentExtensionContext(WSDL_2_0_SOAP_BINDING_URI);
          if (o instanceof SOAPBindingOperationExtensions) {
            final SOAPBindingOperationExtensions sboe = (SOAPBindingOperationExtensions)o;
            handleSOAPModules(sboe.getSoapModules(), FEATURE_TYPE_OPERATION, opName);
          }
          final BindingMessageReference bmrs[] = bops[i]
              .getBindingMessageReferences();
          for (int j = 0; j < bmrs.length; j++) {
            o = bmrs[j]
                .getComponentExtensionContext(WSDL_2_0_SOAP_BINDING_URI);
            SOAPModule modules[] = null;
            if (o instanceof SOAPBindingMessageReferenceExtensions) {
              final SOAPBindingMessageReferenceExtensions sbmre = (SOAPBindingMessageReferenceExtensions)o;
              modules = sbmre.getSoapModules();
            }
            // A message reference in the IN direction is reported as a request; every other
            // direction is reported as a response.
            if (bmrs[j].getInterfaceMessageReference().getDirection()
                .equals(org.apache.woden.wsdl20.enumeration.Direction.IN)) {
              if (modules != null) {
                this.handleSOAPModules(modules, FEATURE_TYPE_REQUEST_MESSAGE, opName);    
              }
            } else {
              if (modules != null) {
                this.handleSOAPModules(modules, FEATURE_TYPE_RESPONSE_MESSAGE, opName);
              }
            }
          } //binding message reference
        } // processed the op?
      } //if interfaceOperation
    } // for binding operations

  }
  
  private void handleSOAPModules(final SOAPModule[] modules, 
      final int type, final String name) {
    for (int i = 0; i < modules.length; i++) {
      final SOAPModule module = modules[i];
      final URI uri = module.getRef();
      final boolean required = module.isRequired();
      this.issueMessageForFeatureOrSoapModule(required, type, uri, name);
    }
  }
  
  private void issueMessageForFeatureOrSoapModule(boolean required, int type, URI uri, String name) {
	  // In provider mode every module is treated as required.
      if (this.providerMode) {
    	// In provider mode every module is reported as required, whatever the WSDL says.
    	required = true;
      }
    switch(type) {
    case FEATURE_TYPE_SERVICE:
      if (required) {
         Logging.writeMessage(1, "DFHPI9643I", new Object[]{uri});
       } else {
         Logging.writeMessage(1, "DFHPI9644I", new Object[]{uri});
       }
       break;
    case FEATURE_TYPE_OPERATION:
       if (required) {
         Logging.writeMessage(1, "DFHPI9645I", new Object[]{name, uri});
       } else {
         Logging.writeMessage(1, "DFHPI9646I", new Object[]{name, uri});
       }
       break;
    case FEATURE_TYPE_REQUEST_MESSAGE:
      if (required) {
           Logging.writeMessage(1, "DFHPI9647I", new Object[]{name, uri});
         } else {
           Logging.writeMessage(1, "DFHPI9648I", new Object[]{name, uri});
         }
         break;
    case FEATURE_TYPE_RESPONSE_MESSAGE:
      if (required) {
           Logging.writeMessage(1, "DFHPI9649I", new Object[]{name, uri});
         } else {
           Logging.writeMessage(1, "DFHPI9650I", new Object[]{name, uri});
         }
         break;
      default:
        break;
    }
  }
  
  private String getEndPointForService(QName serviceName, boolean cache) {
      URI endpoint = null;
        
      if (wsdl_1_1_definition != null) {
        endpoint = getEndPointForService_1_1(serviceName);
      } else {
        endpoint = getEndPointForService_2_0(serviceName, cache);
      }
      if (endpoint != null) {
        // toASCIIString percent-encodes non-ASCII characters. For example, "é" in a path becomes
        // "%C3%A9".
        return endpoint.toASCIIString();
      }    
      return null;
  }
  
  private URI getEndPointForService_1_1(QName serviceName) {
      // Given the service name then get the WSDL service and the list
      // of ports provided by that service. For each port get the extension
      // attribute 'soap:address'. This is the endPoint.
      final javax.wsdl.Service s = wsdl_1_1_definition.getService(serviceName);
      if (s == null) {
        // No service - return null
        return null;
      }
      final Map<String, Port> ports = s.getPorts();
      final Iterator<String> portsIT = ports.keySet().iterator();
        
      String portsName;
      Port port;
      URI endpoint = null;
      while (portsIT.hasNext()) {
        portsName = (String) portsIT.next();
        port = (Port) s.getPort(portsName);
        Binding bindingOp = port.getBinding();
        // Ports are matched on the binding's local name only. Bindings with equal local names in
        // different namespaces both match.
        if (bindingOp.getQName().getLocalPart().equals(binding_1_1.getQName().getLocalPart())) {
         final List<ExtensibilityElement> list = port.getExtensibilityElements();
         for (int i = 0; i < list.size(); i++) {
           final ExtensibilityElement pe = (ExtensibilityElement) list.get(i);
           String endPointStr = null;
           // soap:address objects are read only when a SOAP 1.1 binding was found. Under a SOAP
           // 1.2 binding the address is the location attribute of the remapped DOM element.
           if (pe instanceof SOAPAddress && wsdl_1_1_soapBinding != null) {
              SOAPAddress address = (SOAPAddress)pe;
              endPointStr = address.getLocationURI();
            } else if (wsdl_1_1_soap_1_2_soapBinding != null) {
              org.w3c.dom.Element soapBind = getWSDL_1_1_SOAP_1_2_addressElement(pe); 
              if (soapBind != null) {
                endPointStr = getAttributeValue(soapBind, "location");
              }
            }
           try {
             if (endPointStr != null) {
                endpoint = new java.net.URI(endPointStr);
                // thePort_1_1 is set as a side effect, including during the probing done by
                // getServiceQName. The last port with a parseable address wins.
                thePort_1_1 = port;
             }
            } catch (java.net.URISyntaxException e) {
              if (log != null) { e.printStackTrace(log); }
              // A malformed address is reported at severity 12, but the loop continues. Another
              // port may still supply the endpoint.
              Logging.writeMessage(12,
                "DFHPI9632E",
                new Object[] {endPointStr, e.getLocalizedMessage()});
            }
          }
       }
      }
      return endpoint;
  }
  
  
  /**
   * The WSDL reader does not allow a service lookup if the service name
   * is not fully qualifed with the service namespace. This method gets
   * the qualified name or null if it cannot be found.
   * @param localName of the service to search for
   * @return the service qname, or null if there was no match
   */
  private QName getQualifiedServiceName(String localName) {
    if (wsdl_1_1_definition != null) { 
      return getQualifiedServiceName_1_1(localName);
    } else {
      return getQualifiedServiceName_2_0(localName);
    }
  }
  
  private QName getQualifiedServiceName_1_1(String localName) {
    final Map<QName, javax.wsdl.Service> services = wsdl_1_1_definition.getServices();
    final Iterator<QName> serviceIT = services.keySet().iterator();
    QName serviceName;
    while (serviceIT.hasNext()) {
      serviceName = (QName) serviceIT.next();
      // Services are matched on local part only. If two namespaces define the same local name, the
      // first in HashMap iteration order is returned.
      if (serviceName.getLocalPart().equals(localName)) {
        return serviceName;
      }
    }
    return null;
  }
  
  private QName getQualifiedServiceName_2_0(String localName) {  
    final org.apache.woden.wsdl20.Service[] allServices = wsdl_2_0_description.getServices();
    int i;
    for (i = 0; i < allServices.length; i++) {
      final QName serviceName = allServices[i].getName();
      if (serviceName.getLocalPart().equals(localName)) {
        return serviceName;
      }
    }
    return null;
  }
    
  private URI getEndPointForService_2_0(QName serviceName, final boolean cache) {
    
    final org.apache.woden.wsdl20.Service service = this.getServiceFromQName_2_0(serviceName);
    if (service == null) {
      return null;
    }
    URI endpoint = null;
    final org.apache.woden.wsdl20.Endpoint[] endPoints = service.getEndpoints();
    for (int i = 0; i < endPoints.length; i++) {
      // The endpoint is chosen by equality with the selected binding object. If several endpoints
      // use that binding, the last one's address is returned, even if null.
      if (this.binding_2_0.equals(endPoints[i].getBinding())) {
        final URI address = endPoints[i].getAddress();
        endpoint = address;
      }  
    } // for loop of ports
    return endpoint;
  }
  
  /**
   * Unregister a registered extension element that resides in the WSDL4J 
   * parser tree and replace with a serializer that will handle the element from
   * the unknown element list.
   */
  private void unregisterWSDL4JSupport(ExtensionRegistry registry, String ns, String localname, Class<?> wsdl4JClass) {
    QName element = new QName(ns, localname);
    registry.registerSerializer(wsdl4JClass, element, new UnknownExtensionSerializer());
    registry.registerDeserializer(wsdl4JClass, element, new UnknownExtensionDeserializer());
    registry.mapExtensionTypes(wsdl4JClass, element, UnknownExtensibilityElement.class);
  }

  /**
   * Parse a WSDL file and store the static Definition structure
   * describing the Web Service. 
   *
   * @param wsdlFileName  the file to read the WSDL from.
   * @throws CICSWSDLException if the WSDL file could not be read or 
   *           was invalid.
   */
  private void readWSDLFromFile(final String wsdlFileName) throws CICSWSDLException {
     boolean mustLogWsdlFile = true;
     try {
      final javax.wsdl.factory.WSDLFactory w = javax.wsdl.factory.WSDLFactory.newInstance();
      final javax.wsdl.xml.WSDLReader r = w.newWSDLReader();
      // importDocuments makes WSDL4J read imported WSDL. The recursive import walks in this class
      // rely on nested definitions being present.
      r.setFeature("javax.wsdl.verbose", true);
      r.setFeature("javax.wsdl.importDocuments", true);
 
      // Check the encoding and EBCDIC chars
      Util.checkXMLEncoding(wsdlFileName, log, runZOS);
      
      // The SOAP 1.2 extension elements of WSDL 1.1 are mapped to
      // UnknownExtensibilityElement so that they can be read as DOM elements.
      ExtensionRegistry registry = w.newPopulatedExtensionRegistry();
      r.setExtensionRegistry(registry);
      // These mappings make the soap12 address, binding, body and operation elements come back as
      // UnknownExtensibilityElement. That is what the getWSDL_1_1_SOAP_1_2_* helpers test for.
      // body is mapped for both input and output.
      unregisterWSDL4JSupport(registry, NEW_WSDL_1_1_SOAP_1_2_NS, NEW_WSDL_1_1_SOAP_1_2_LOCAL_ADDR, Port.class);
      unregisterWSDL4JSupport(registry, NEW_WSDL_1_1_SOAP_1_2_NS, NEW_WSDL_1_1_SOAP_1_2_LOCAL_BIND, Binding.class);
      unregisterWSDL4JSupport(registry, NEW_WSDL_1_1_SOAP_1_2_NS, NEW_WSDL_1_1_SOAP_1_2_LOCAL_BODY, BindingInput.class);
      unregisterWSDL4JSupport(registry, NEW_WSDL_1_1_SOAP_1_2_NS, NEW_WSDL_1_1_SOAP_1_2_LOCAL_BODY, BindingOutput.class);
      unregisterWSDL4JSupport(registry, NEW_WSDL_1_1_SOAP_1_2_NS, NEW_WSDL_1_1_SOAP_1_2_LOCAL_OP, javax.wsdl.BindingOperation.class);

      File f = new File(wsdlFileName);
      // The file is read through a stream, but the file name is also passed so relative imports
      // can be resolved.
      InputStream fis = new java.io.FileInputStream(f);
      InputSource is = new InputSource(fis);
      File f2 = f.getParentFile();
      if (f2 != null) {
        // dirName is the canonical parent directory. It stays "" for a file name with no parent.
        dirName = f2.getCanonicalPath();
      }
      try {
        wsdl_1_1_definition = r.readWSDL(wsdlFileName, is);
      } catch (WSDLException e) {
        // If the file is not a WSDL 1.1 file then check if it parses as 2.0
        closeInputStream(fis);
        // The WSDL 2.0 parser is tried only when WSDL4J reports INVALID_WSDL at "/description",
        // the WSDL 2.0 root element. Any other failure is reported as a WSDL 1.1 error. The stream
        // is closed first because the 2.0 reader opens the file again by URI.
        if (e.getFaultCode() == "INVALID_WSDL" && e.getLocation().equals("/description")) {
          readWSDL_2_0_fromFile(wsdlFileName);
        } else {
        	throw e;
        }
      }
      closeInputStream(fis);
      mustLogWsdlFile = false; // wsdl has been parsed
    } catch (javax.wsdl.WSDLException e) {
      final CICSWSDLException newEx = new CICSWSDLException(MessageHandler
          .buildMessage("DFHPI9523E",
          new Object[] {wsdlFileName, e.getLocalizedMessage()}));
      newEx.initCause(e);
      throw newEx;
    } catch (java.io.FileNotFoundException fne) {
      final CICSWSDLException newEx = new CICSWSDLException(MessageHandler
          .buildMessage("DFHPI9528E",
          new Object[] {wsdlFileName}));
      newEx.initCause(fne);
      throw newEx;
    } catch (org.apache.woden.WSDLException wsdl20Exc) {
      final CICSWSDLException newEx = new CICSWSDLException(MessageHandler
        .buildMessage("DFHPI9523E",
        new Object[] {wsdlFileName, wsdl20Exc.getLocalizedMessage()}));
        newEx.initCause(wsdl20Exc);
        throw newEx;
    } catch (CICSWSDLException cwe) {
        // An inner CICSWSDLException is rewrapped with its own text. Callers see the same message,
        // with the original attached as cause.
        final CICSWSDLException newEx = new CICSWSDLException(cwe.getLocalizedMessage());
        newEx.initCause(cwe);
        throw newEx;
    } catch (java.lang.Exception e) {
      final CICSWSDLException newEx = new CICSWSDLException(MessageHandler
              .buildMessage("DFHPI9523E",
              new Object[] {wsdlFileName, e.getLocalizedMessage()}));
      newEx.initCause(e);
      throw newEx;
    } finally {
      if (mustLogWsdlFile) {
        try {
          java.io.FileReader fr = new java.io.FileReader(new java.io.File(wsdlFileName).getAbsoluteFile());
          java.io.BufferedReader bf = new java.io.BufferedReader(fr);
          // The lines are read but not written anywhere.
          String line = bf.readLine();
          while (line != null) {
            line = bf.readLine();
          }
          bf.close();
        } catch (java.lang.Exception e) {
          e.printStackTrace(); // logging won't work - output to console only
        }
      }
    }
  }

  /**
   * Utility to close an InputStream.
   * @param stream the input stream to close
   */
  private void closeInputStream(InputStream stream) {
    try {
      stream.close();
    } catch (IOException e) {
      e.printStackTrace(Logging.getPrintStream());
    }
  }

  private void readWSDL_2_0_fromFile(final String wsdlFileName) throws org.apache.woden.WSDLException, CICSWSDLException {
    final org.apache.woden.WSDLFactory factory = org.apache.woden.WSDLFactory.newInstance();
    final org.apache.woden.WSDLReader reader = factory.newWSDLReader();
    // Woden validation is switched on, and every problem is reported through this class's
    // ErrorHandler methods.
    reader.setFeature("http://ws.apache.org/woden/features/validation", true);
    final org.eclipse.emf.common.util.URI uri = org.eclipse.emf.common.util.URI.createFileURI(wsdlFileName);
    reader.getErrorReporter().setErrorHandler(this);
    final DescriptionElement desc = reader.readWSDL(uri.toString()).toElement();
    // handleError keeps the first error. It is thrown only after the whole read, so Woden reports
    // every problem before the exception.
    if (errorMsg_2_0 != null) {
      throw new CICSWSDLException(errorMsg_2_0);
    }
    final Description descComp = desc.toComponent();
    wsdl_2_0_description  = descComp;
  }
  
  // recursive method to get all bindings from all files.
  private void getAllBindings_1_1(Map<QName, Binding> allBindings, Definition currentDef) {
    // Bindings of this definition are added before those of its imports. putAll lets an imported
    // binding with the same QName replace the importer's entry.
    final Map<String, Import> allImports = currentDef.getImports();
    
    // put all bindings in this definition in the collection
    allBindings.putAll(currentDef.getBindings());
    // search all imports
    final java.util.Iterator<String> importIterator = allImports.keySet().iterator();
    while (importIterator.hasNext()) {
      final List<Import> imports = (java.util.List<Import>) allImports.get(importIterator.next());
         final Iterator<Import> contents = imports.iterator();
       Import anImport;
      while (contents.hasNext()) {
          anImport = (Import) contents.next();
          final Definition nestedDef = anImport.getDefinition();
          // Recursively search for bindings
          getAllBindings_1_1(allBindings, nestedDef);
        }
    }
    
  }
 
  /** 
   * Check for inconsistent styles - which we cannot support.
   * 
   * Throws Exception if styles are inconsistent and unsupported. 
   * @return the {@link String} defining the the style
   */
  public final String checkConsistentStyle()
  throws CICSWSDLException {
    
    // WSDL 2.0 bindings are always treated as document style.
    if (binding_2_0 != null) {
      return STYLE_DOCUMENT;
    }
    
    final String bindingStyle = getStyle(); /* get the style specified at binding level*/
        
    // All operations must have the same style.
    // Go through each <binding><operation> element and pick up
    // the style attribute or value of <soap:binding> style.
    final List<javax.wsdl.BindingOperation> bindingOperations = this.binding_1_1.getBindingOperations();
    boolean consistent = true;
    boolean styleSet = false;
    String lastStyle = null;
    String thisStyle = null;
    
    javax.wsdl.BindingOperation bindOp;
    org.w3c.dom.Element soapOp;
    for (Iterator<javax.wsdl.BindingOperation> it = bindingOperations.iterator(); it.hasNext(); ) {
      bindOp = it.next();
      // Need to search all extensibility elements for one or the other.
      final Iterator<ExtensibilityElement> extIt = bindOp.getExtensibilityElements().iterator();
      while (extIt.hasNext()) {
        final ExtensibilityElement thisElement = extIt.next();
        if ( thisElement instanceof SOAPOperation && wsdl_1_1_soapBinding != null) {
          thisStyle = ((javax.wsdl.extensions.soap.SOAPOperation)thisElement).getStyle();
          break;
        } else if (wsdl_1_1_soap_1_2_soapBinding != null) {
          soapOp = getWSDL_1_1_SOAP_1_2_operationElement(thisElement);  
          if (soapOp != null) {
            thisStyle = getAttributeValue(soapOp, "style");
            break;
          }
        }
      }
      if (thisStyle == null) {
        thisStyle = bindingStyle; 
      }
      
      // Styles are compared case-insensitively, and a null style never marks the set as
      // inconsistent.
      if (styleSet) {
        // Check this with style from previous operation.
        if (thisStyle != null && !thisStyle.equalsIgnoreCase(lastStyle)) {
             consistent = false; 
        }
      } else {
        // First operation
        styleSet = true;
      }
      lastStyle = thisStyle;
    }
    if (!consistent) {
      throw new CICSWSDLException(MessageHandler.getMessage(
          "DFHPI9595E"));   
    }
    
    // This returns the last operation's style, or null when the binding has no operations.
    return lastStyle;
  }

  private void throwInternalError(String methodName) throws CICSWSDLException {
    throw new CICSWSDLException("INTERNAL ERROR: bad WSDL version in " +
        methodName + ".");
  }

  private void throwInternalError(String methodName, final ICM.XMLContentType icmType) throws CICSWSDLException {
    throw new CICSWSDLException("INTERNAL ERROR: bad ICM type " + icmType +
        " in " + methodName + ".");
  }

  /**
   * Get the namespace identified by the body or as an attribute of the method in RPC style.
   */
  public String getRPCNameSpaceForOperation(String operationName, final ICM.XMLContentType type)
  throws CICSWSDLException {
    if (wsdl_1_1_definition != null) {
      final Message msg = getMessage_1_1(operationName, type);
      final javax.wsdl.BindingOperation bop = getBindingOperation_1_1(operationName);
      List<ExtensibilityElement> extensibilityElements = null;
      switch (type) {
      case SOAP_REQUEST:
        if (bop != null) {
          final BindingInput bin = bop.getBindingInput();
          if (bin != null) {
            extensibilityElements = bin.getExtensibilityElements();
          }
        }
        break;
      case SOAP_RESPONSE:
        if (bop != null) {
          final BindingOutput bout = bop.getBindingOutput();
          if (bout != null) {
            extensibilityElements = bout.getExtensibilityElements();
          }
        }
        break;
      default:
        throwInternalError("getRPCNameSpaceForOperation", type);  
      }
      if (extensibilityElements!= null) {
        for (int i = 0; i < extensibilityElements.size(); i++) {
          final ExtensibilityElement thisElement = (ExtensibilityElement)
          extensibilityElements.get(i);
          // When a SOAP 1.2 binding is present, only soap12 body elements are read. Otherwise the
          // soap:body namespace is read. The first non-null namespace wins over the message and
          // binding defaults below.
          if (wsdl_1_1_soap_1_2_soapBinding != null) {
            final org.w3c.dom.Element bodyBind = getWSDL_1_1_SOAP_1_2_bodyElement(thisElement);
            if (bodyBind != null) {
              String ns = getAttributeValue(bodyBind, "namespace");
              if (ns != null) {
                return ns;
              }
            }
          } else if (thisElement instanceof SOAPBody) {
            final SOAPBody bodyBind = (SOAPBody)thisElement;
            if (bodyBind.getNamespaceURI() != null) {
              return bodyBind.getNamespaceURI();
            }
          }
        }
      }
      // Default is the message namespace if not explicitly specified in the body
      if (msg != null) {
        return msg.getQName().getNamespaceURI();
      } else {
        // If no message specified the default is the binding namespace
        return binding_1_1.getQName().getNamespaceURI();
      }    
    } else if (wsdl_2_0_description != null) {
      // WSDL 2.0 has no RPC namespace, so null is returned.
      return null;
    } else {
      throwInternalError("getNameSpaceForWSDL");
    }
    return null;
  }

  /**
   * Get the input <wsa:Action> value of the operation or calculate one from the 
   * definition. The calculated action depends on the MEP.
   * @param operationName
   * @return the input action from the WSDL definition
   * @throws CICSWSDLException 
   */
  public final String getInputAction(final String operationName, final int mep) 
  throws CICSWSDLException {
    String action = null;
    if (wsdl_1_1_definition != null) {
      action = getInputAction_1_1(operationName, mep);
    } else if (wsdl_2_0_description != null) {
      action = getInputAction_2_0(operationName, mep);
    } else {
      throwInternalError("getInputAction");
    }
    return action;
  }

  public final String getInputAction_1_1(
  final String operationName, final int mep)
          throws CICSWSDLException {

    // The result is S plus the supplied Action, or C plus a calculated one.
    String action = CALCULATED_ACTION;
    String delimiter = "/";
    // Check for WS-Addressing definitions - first one wins.
    final Operation op = getOperation_1_1(operationName);
    if (op != null) {
      final Input input = (Input)op.getInput();
      if (input != null) {
        QName q = new QName(WS_ADDRESSING_METADATA_NS, WS_ADDRESSING_ACTION);
        QName attr = (QName) input.getExtensionAttribute(q);
        // The Action attribute is read as a QName. When its namespace is the WSDL HTTP namespace,
        // "http:" is put back before the local part. For example, local part "X" gives "Shttp:X".
        if (attr != null) {
          String attrURI = attr.getNamespaceURI();
          String attrLocalPart = attr.getLocalPart();
          if (attrURI != null && attrURI.length() > 0 &&
            attrLocalPart != null && attrLocalPart.length() > 0 &&
              attrURI.equals(WSDL_SCHEMA_HTTP_NS)) {
            action = SUPPLIED_ACTION + "http:" + attrLocalPart;
          } else {
            action = SUPPLIED_ACTION + attr.getLocalPart();
          }  
        }
        // The 2004 namespace is consulted only when the metadata namespace has no Action.
        if (attr == null) {
          // Check the 2004 addressing namespace.
          q = new QName(WS_ADDRESSING_SUBS_NS, WS_ADDRESSING_ACTION);
          attr = (QName) input.getExtensionAttribute(q);
          if (attr != null) {
            String attrURI = attr.getNamespaceURI();
            String attrLocalPart = attr.getLocalPart();
            if (attrURI != null && attrURI.length() > 0 &&
              attrLocalPart != null && attrLocalPart.length() > 0 &&
              attrURI.equals(WSDL_SCHEMA_HTTP_NS)) {
            action = SUPPLIED_ACTION + "http:" + attrLocalPart;
            } else {
            action = SUPPLIED_ACTION + attr.getLocalPart();
            }
          }
        }
        // Reference equality holds only while no Action attribute was found, because every
        // assignment builds a new string.
        if (action == CALCULATED_ACTION) {
          final String tns = getTargetNameSpaceNoSlash();
          delimiter = getDelimiterForURI(tns);
          // Get name of portType.
          final String portTypeName = binding_1_1.getPortType().getQName().getLocalPart();
          // Get input name
          String inputName = input.getName();
          if (inputName == null) {
            inputName = op.getName(); 
            if (mep != 2) {
              inputName = inputName + "Request";
            }
          }
          action = action + tns + delimiter + portTypeName +
          delimiter + inputName;
        }
      }
    }
  
    return action;
  }

  public final String getInputAction_2_0(
      final String operationName, final int mep)
              throws CICSWSDLException {

    String action = CALCULATED_ACTION;
    String delimiter = "/";
    // Check for WS-Addressing definitions - first one wins.
    final InterfaceOperation op = getOperation_2_0(operationName);
    // Look for Action
    
    if (op != null) {
      final InterfaceMessageReference irm[] = op.getInterfaceMessageReferences();
      // Every IN reference is scanned, and a later one carrying an Action replaces an earlier one.
      for (int i = 0; i < irm.length; i++) {
        if (irm[i].getDirection() == Direction.IN) {  
          final InterfaceMessageReferenceElement irme = irm[i].toElement();
          QName q = new QName(WS_ADDRESSING_METADATA_NS, WS_ADDRESSING_ACTION);
          XMLAttr attr = irme.getExtensionAttribute(q);
          if (attr != null) {
            action = SUPPLIED_ACTION + attr.toExternalForm();
          }
          if (attr == null) {
            // Check the 2004 addressing namespace.
            q = new QName(WS_ADDRESSING_SUBS_NS, WS_ADDRESSING_ACTION);
            attr = irme.getExtensionAttribute(q);
            if (attr != null) {
              action = SUPPLIED_ACTION + attr.toExternalForm();
            }
          }
        }
      }
      if (action.equals(CALCULATED_ACTION)) {
        final String tns = getTargetNameSpaceNoSlash();
        delimiter = getDelimiterForURI(tns);
        // The interface is the operation's parent. For an inherited operation that is the extended
        // interface, not the binding's.
        final String interfaceName = ((org.apache.woden.wsdl20.Interface)op.getParent()).getName().getLocalPart();
        String directionToken = "";
        switch(mep) {
          case 1:
          case 4:
            directionToken = "Request";
            break;
          case 2:
          case 3:
            directionToken = "";
            break;
          default:
            this.throwInternalError("getInputAction_2_0");
        }

        action = action + tns + delimiter + interfaceName +
        delimiter + operationName + directionToken;
      }
    }
  
    return action;
  }
  
  /**
   * Get the output <wsa:Action> value of the operation or calculate one from the 
   * definition. The calculated action depends on the MEP.
   * @param operationName
   * @return the output action from the WSDL definition
   * @throws CICSWSDLException 
   */
  public final String getOutputAction(final String operationName, final int mep) 
  throws CICSWSDLException {
    String action = null;
    if (wsdl_1_1_definition != null) {
      action = getOutputAction_1_1(operationName, mep);
    } else if (wsdl_2_0_description != null) {
      action = getOutputAction_2_0(operationName, mep);
    } else {
      throwInternalError("getOutputAction");
    }
    return action;
  }
  
  public final String getOutputAction_1_1(final String operationName, final int mep)
          throws CICSWSDLException {

    String action = CALCULATED_ACTION;
    String delimiter = "/";
    // Check for WS-Addressing definitions - first one wins.
    final Operation op = getOperation_1_1(operationName);
    if (op != null) {
      final Output output = op.getOutput();
      if (output != null) {
        QName q = new QName(WS_ADDRESSING_METADATA_NS, WS_ADDRESSING_ACTION);
        QName attr = (QName) output.getExtensionAttribute(q);
        if (attr != null) {
          String attrURI = attr.getNamespaceURI();
          String attrLocalPart = attr.getLocalPart();
          if (attrURI != null && attrURI.length() > 0 &&
              attrLocalPart != null && attrLocalPart.length() > 0 &&
              attrURI.equals(WSDL_SCHEMA_HTTP_NS)) {
            action = SUPPLIED_ACTION + "http:" + attrLocalPart;
          } else {
            action = SUPPLIED_ACTION + attr.getLocalPart(); 
          }
        }
        if (attr == null) {
          // Check the 2004 addressing namespace.
          q = new QName(WS_ADDRESSING_SUBS_NS, WS_ADDRESSING_ACTION);
          attr = (QName) output.getExtensionAttribute(q);
          if (attr != null) {
            String attrURI = attr.getNamespaceURI();
            String attrLocalPart = attr.getLocalPart();
            if (attrURI != null && attrURI.length() > 0 &&
                attrLocalPart != null && attrLocalPart.length() > 0 &&
                attrURI.equals(WSDL_SCHEMA_HTTP_NS)) {
              action = SUPPLIED_ACTION + "http:" + attrLocalPart;
            } else {
              action = SUPPLIED_ACTION + attr.getLocalPart(); 
            }
          }
        }
        if (action == CALCULATED_ACTION) {
          final String tns = getTargetNameSpaceNoSlash();
          delimiter = getDelimiterForURI(tns);
          final String portTypeName = binding_1_1.getPortType().getQName().getLocalPart();
          String outputName = output.getName();
          // This mirrors the input case with "Response". For example, an unnamed output on "getX"
          // with mep 1 gives ".../PT/getXResponse".
          if (outputName == null) {
            outputName = op.getName();
            if (mep != 2) {
              outputName = outputName + "Response";
            }
          }
          action = action + tns + delimiter + portTypeName +
          delimiter + outputName;
        }
      }
    }
  
    return action;
  }
  
  public final String getOutputAction_2_0(final String operationName, final int mep)
          throws CICSWSDLException {

    String action = CALCULATED_ACTION;
    String delimiter = "/";
    // Check for WS-Addressing definitions - first one wins.
    final InterfaceOperation op = getOperation_2_0(operationName);
    // Look for Action
    
    if (op != null) {
      final InterfaceMessageReference irm[] = op.getInterfaceMessageReferences();
      for (int i = 0; i < irm.length; i++) {
        if (irm[i].getDirection() == Direction.OUT) {  
          final InterfaceMessageReferenceElement irme = irm[i].toElement();
          QName q = new QName(WS_ADDRESSING_METADATA_NS, WS_ADDRESSING_ACTION);
          XMLAttr attr = irme.getExtensionAttribute(q);
          if (attr != null) {
            action = SUPPLIED_ACTION + attr.toExternalForm();
          }
          if (attr == null) {
            // Check the 2004 addressing namespace.
            q = new QName(WS_ADDRESSING_SUBS_NS, WS_ADDRESSING_ACTION);
            attr = irme.getExtensionAttribute(q);
            if (attr != null) {
              action = SUPPLIED_ACTION + attr.toExternalForm();
            }
          }
        }
      }
      if (action.equals(CALCULATED_ACTION)) {
        final String tns = getTargetNameSpaceNoSlash();
        delimiter = getDelimiterForURI(tns);
        final String interfaceName = ((org.apache.woden.wsdl20.Interface)op.getParent()).getName().getLocalPart();
        
        String directionToken = "";
        
        // This mirrors the input mapping with "Response" for mep 1 or 4.
        switch(mep) {
          case 1:
          case 4:
            directionToken = "Response";
            break;
          case 2:
          case 3:
            directionToken = "";
            break;
          default:
            this.throwInternalError("getOutputAction_2_0");
        }

        action = action + tns + delimiter + interfaceName +
        delimiter + operationName + directionToken;
      }
    }
  
    return action;
  }
 
  /**
   * Get the fault <wsa:Action> values of the operation, starting with
   * one calculated from the definition.
   * @param operationName
   * @return the fault actions found, by {@link WSAddressingFault}.
   * @throws CICSWSDLException 
   */
  public final List<WSAddressingFault> getFaultAction(final String operationName, final int mep) 
  throws CICSWSDLException {
    List<WSAddressingFault> faultActions = null;
    if (wsdl_1_1_definition != null) {
      faultActions = getFaultActions_1_1(operationName);
    } else if (wsdl_2_0_description != null) {
      faultActions = getFaultActions_2_0(operationName, mep);
    } else {
      throwInternalError("getFaultAction");
      return null;
    }
    return faultActions;
  }
  
  public final List<WSAddressingFault> getFaultActions_1_1(final String operationName)
          throws CICSWSDLException {

    final List<WSAddressingFault> faultActions = new ArrayList<WSAddressingFault>();
    
    final String portTypeName = binding_1_1.getPortType().getQName().getLocalPart();
    // The calculated default fault action is always first, with no element name. WSDL-supplied
    // fault actions follow in the order of the faults map.
    faultActions.add(createDefaultFaultAction_1_1(portTypeName, operationName));
    // Check for WS-Addressing definitions for specific faults.
    final Operation op = getOperation_1_1(operationName);
    if (op != null) {
      final Map<QName,Fault> faults = op.getFaults();
      // It's valid to have no faults specified.
      if (faults != null && !faults.isEmpty()) {
        final Collection<Fault> c = faults.values();
        final Iterator<Fault> i = c.iterator();
        WSAddressingFault faultAction;
        while (i.hasNext()) {
          final Fault wsdlFault = i.next();
          faultAction = calculateWSAddressingAction_1_1(wsdlFault,
              new QName(WS_ADDRESSING_METADATA_NS, WS_ADDRESSING_ACTION));
          if (faultAction == null) {
            // Check the 2004 addressing namespace.
            faultAction = calculateWSAddressingAction_1_1(wsdlFault,
                new QName(WS_ADDRESSING_SUBS_NS, WS_ADDRESSING_ACTION));
          }
          if (faultAction != null) {
            faultActions.add(faultAction);
          }
        }
      } //if no faults
    }
    
    return faultActions;
  }

  private WSAddressingFault calculateWSAddressingAction_1_1(Fault theSOAPFault, QName addressingActionAttribute) {
    QName attr = (QName) theSOAPFault.getExtensionAttribute(addressingActionAttribute);
    if (attr != null) {
      String attrURI = attr.getNamespaceURI();
      String attrLocalPart = attr.getLocalPart();
      String action;
      if (attrURI != null && attrURI.length() > 0 &&
        attrLocalPart != null && attrLocalPart.length() > 0 &&
        attrURI.equals(WSDL_SCHEMA_HTTP_NS)) {
        action = SUPPLIED_ACTION + "http:" + attrLocalPart;
      } else {
        action = SUPPLIED_ACTION + attrLocalPart;
      }  
      // Only the first part of the fault message, in map key order, gives the element name. A
      // fault message with no parts makes next() throw NoSuchElementException.
      final Map<String, Part> faultParts = theSOAPFault.getMessage().getParts();
      // Only the first part of the fault message is used.
      final String firstKey = (String) faultParts.keySet().iterator().next();
      final Part value = (Part) faultParts.get(firstKey);
      return new WSAddressingFault(value.getElementName(), action);
    }
    return null;
  }
  
  private WSAddressingFault createDefaultFaultAction_1_1 (final String portTypeName, final String operationName)
  throws CICSWSDLException {
    final String tns = getTargetNameSpaceNoSlash();
    final String delimiter = getDelimiterForURI(tns);
    final String action = CALCULATED_ACTION + tns + delimiter + portTypeName +
      delimiter + operationName + delimiter + "Fault" + delimiter;
    // No element name set - we have no way of determining it.
    return new WSAddressingFault(null, action);
  }
  
  public final List<WSAddressingFault> getFaultActions_2_0(final String operationName, final int mep)
          throws CICSWSDLException {

    final List<WSAddressingFault> faultActions = new ArrayList<WSAddressingFault>();
    
    final InterfaceOperation op = getOperation_2_0(operationName);
    final String interfaceName = ((org.apache.woden.wsdl20.Interface)op.getParent()).getName().getLocalPart();
    faultActions.add(createDefaultFaultAction_2_0(interfaceName, operationName, mep));
  
    // Check for WS-Addressing definitions for specific faults.
    final InterfaceFaultReference ifm[] = op.getInterfaceFaultReferences();
    for (int i = 0; i < ifm.length; i++) {
      WSAddressingFault faultAction = calculateWSAddressingAction_2_0(ifm[i],
        new QName(WS_ADDRESSING_METADATA_NS, WS_ADDRESSING_ACTION));
      if (faultAction == null) {
        // Check the 2004 addressing namespace.
        faultAction = calculateWSAddressingAction_2_0(ifm[i],
            new QName(WS_ADDRESSING_SUBS_NS, WS_ADDRESSING_ACTION));
      }
      if (faultAction != null) {
        faultActions.add(faultAction);
      }
    }
    return faultActions;
  }
  
  private WSAddressingFault calculateWSAddressingAction_2_0(InterfaceFaultReference theSOAPFault, QName addressingActionAttribute) {
    final org.apache.woden.wsdl20.xml.InterfaceFaultReferenceElement el = (org.apache.woden.wsdl20.xml.InterfaceFaultReferenceElement) theSOAPFault.toElement();
    final XMLAttr attr = (XMLAttr) el.getExtensionAttribute(addressingActionAttribute);
    if (attr != null) {
      final String action = SUPPLIED_ACTION + attr.toExternalForm();
      // The element name comes from the interface fault's element declaration.
      return new WSAddressingFault(theSOAPFault.getInterfaceFault().getElementDeclaration().getName(), action);
    }
    return null;
  }
  
  private WSAddressingFault createDefaultFaultAction_2_0 (final String interfaceName, final String operationName, final int mep)
  throws CICSWSDLException {
    final String tns = getTargetNameSpaceNoSlash();
    final String delimiter = getDelimiterForURI(tns);
    String directionToken = "";
    // The token matches the input action's: "Request" for mep 1 or 4, none for 2 or 3.
    switch(mep) {
      case 1:
      case 4:
        directionToken = "Request";
        break;
      case 2:
      case 3:
        directionToken = "";
        break;
      default:
        this.throwInternalError("getFaultAction_2_0");
    }
    final String action = CALCULATED_ACTION + tns + delimiter + interfaceName +
      delimiter + operationName + directionToken + delimiter;
    // No element name set - we have no way of determining it.
    return new WSAddressingFault(null, action);
  }
  
  /**
   * Get the WS Addressing endpoint address.
   * 
   * @param serviceName
   * @return the address of the endpoint reference for the binding, or null.
   * @throws CICSWSDLException if the endpoint reference has no address.
   */
  public final String getEndpointEPRAddress(final String serviceName, final String bindingName) throws CICSWSDLException {
    String address = null;
    if (wsdl_1_1_definition != null) {
      address = getEndpointEPRAddress_1_1(serviceName, bindingName);
    } else if (wsdl_2_0_description != null) {
      address = getEndpointEPRAddress_2_0(serviceName);
    } else {
      throwInternalError("getEndpointEPRAddress");
    }
    return address;
  }

  /**
   * Only the Address portion of the EPR is returned.
   * @param serviceName
   * @param bindingName
   * @return the address, or null if none was found.
   * @throws CICSWSDLException
   */
  public final String getEndpointEPRAddress_1_1(String serviceName, String bindingName) throws CICSWSDLException {
    String address = null;
    // getBindingName is called again so bName is resolved exactly as at setup. This logs the
    // binding name again and reassigns the selected binding field.
    final String bName = getBindingName(bindingName); // get the binding Name in the same way that
    // it was initialised for this object.
    
    final QName serviceQN = getServiceQName(serviceName);
    if (serviceQN != null) {
      final javax.wsdl.Service service = wsdl_1_1_definition.getService(serviceQN);
      if (service != null) {
        final Map<String, Port> ports = service.getPorts();
        
        final Iterator<String> portsIT = ports.keySet().iterator();
        
        String portsName;
        Port port;
        while (portsIT.hasNext()) {
          portsName = (String) portsIT.next();
          port = (Port) service.getPort(portsName);
          Binding bindingOp = port.getBinding();
          if (bindingOp.getQName().getLocalPart().equals(bName)) {
            final List<ExtensibilityElement> list = port.getExtensibilityElements();
            for (int i = 0; i < list.size(); i++) {
              final Object obj = list.get(i);
              if (obj instanceof UnknownExtensibilityElement) {
                final UnknownExtensibilityElement uElement = (UnknownExtensibilityElement) obj;
                final QName type = uElement.getElementType();
                // The EPR may be in either WS Addressing namespace
                if ((type.getNamespaceURI().equals(WS_ADDRESSING_NS) ||
                     type.getNamespaceURI().equals(WS_ADDRESSING_SUBS_NS)) && 
                     type.getLocalPart().equals(WS_ADDRESSING_EPR)) { 
                  final org.w3c.dom.Element domElement = (org.w3c.dom.Element)uElement.getElement();
                  // getElementsByTagNameNS searches all descendants, not just direct children. An
                  // Address nested deeper can therefore match; the first in document order wins.
                  final NodeList nodeList = domElement.getElementsByTagNameNS(type.getNamespaceURI(), WS_ADDRESSING_ADDRESS);
                  if (nodeList.getLength() > 0) {
                    final Node node = nodeList.item(0);
                    final Node text = node.getFirstChild();
                    // An Address with no child text leaves address null. The search then continues
                    // with the port's next extensibility element.
                    if (text != null) {
                      address = text.getNodeValue();
                      break;
                    }
                  } else {
                    // An EPR that has no Address element at all raises DFHPI9679E. It does not
                    // return null.
                    throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9679E", 
                            new Object[0]));
                  }
                }
              }
            }
          }
        }
      }
    }
    return address;
  }
  
  /**
 * @param serviceName
 * @return the EPR address of the service's endpoint for the binding.
 * @throws CICSWSDLException 
 */
public final String getEndpointEPRAddress_2_0(final String serviceName) throws CICSWSDLException {
    String address = null;
    
    final QName serviceQN = getServiceQName(serviceName);
    if (serviceQN != null) {
      final org.apache.woden.wsdl20.Service service = getServiceFromQName_2_0(serviceQN);
      if (service != null) {
        final org.apache.woden.wsdl20.Endpoint[] endPoints = service.getEndpoints();
        for (int i = 0; i < endPoints.length; i++) {
          if (this.binding_2_0.equals(endPoints[i].getBinding())) {
            QName type = new QName(WS_ADDRESSING_NS, WS_ADDRESSING_EPR);
            ExtensionElement[] eElements = endPoints[i].toElement().getExtensionElementsOfType(type);
            // if no elements, try the 2004 addressing namespace
            if (eElements == null || eElements.length == 0) {
              type = new QName(WS_ADDRESSING_SUBS_NS, WS_ADDRESSING_EPR);
              eElements = endPoints[i].toElement().getExtensionElementsOfType(type);
            }
            for (int j = 0; j < eElements.length; j++) {
              if (eElements[j] instanceof UnknownExtensionElement) {
                final UnknownExtensionElement uElement = (UnknownExtensionElement) eElements[j];
                final XMLElement xmlElement = uElement.getElement();
                final XMLElement xmlElements[] = xmlElement.getChildElements();
                for (int k = 0; k < xmlElements.length; k++) {
                  type = xmlElements[k].getQName();
                  // The Address may be in either WS Addressing namespace
                  if ((type.getNamespaceURI().equals(WS_ADDRESSING_NS) ||
                      type.getNamespaceURI().equals(WS_ADDRESSING_SUBS_NS)) &&
                      type.getLocalPart().equals(WS_ADDRESSING_ADDRESS)) {
                    final org.w3c.dom.Element element = (org.w3c.dom.Element)xmlElements[k].getSource();
                    final Node text = element.getFirstChild();
                    if (text != null) {
                      address = text.getNodeValue();
                    }
                    // Only the first Address child is read. Any later Address children are
                    // ignored.
                    break;
                  }
                }
                // This check runs once per EPR element. An EPR whose Address is missing or has no
                // child text raises DFHPI9679E.
                if (address == null || address == "") {
                  throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9679E", 
                          new Object[0]));
                }
              }
            }
          }
        }
      }
    }
    return address;
  }  
  
  /**
   * Get the WS Addressing endpoint EPR.
   * Match the selected service and binding in the WSDL.
   * @param serviceName
   * @return the endpoint reference as XML text, or null.
   * @throws CICSWSDLException if the endpoint reference is not valid.
   */
  public final String getEndpointEPR(final String serviceName, final String bindingName) throws CICSWSDLException {
    String epr = null;
    if (wsdl_1_1_definition != null) {
      epr = getEndpointEPR_1_1(serviceName, bindingName);
    } else if (wsdl_2_0_description != null) {
      epr = getEndpointEPR_2_0(serviceName);
    } else {
      throwInternalError("getEndpointEPR");
    }
    return epr;
  }
  
  /**
   * This is the whole EPR, including metadata.
   * @param serviceName
   * @param bindingName
   * @return the endpoint reference as XML text, or null.
   * @throws CICSWSDLException
   */
  public final String getEndpointEPR_1_1(String serviceName, String bindingName) throws CICSWSDLException {
    String epr = null;
    String addressingNSPrefix = "";
    String metadataNSPrefix = "";
    String namespace = "";
    // getBindingName is re-run for the same reason as in getEndpointEPRAddress_1_1. bName must
    // equal the local name used when the object was first set up.
    final String bName = getBindingName(bindingName); // get the binding Name in the same way that
    // it was initialised for this object.
    
    final QName serviceQN = getServiceQName(serviceName);
    if (serviceQN != null) {
      final javax.wsdl.Service service = wsdl_1_1_definition.getService(serviceQN);
      if (service != null) {
        final Map<String, Port> ports = service.getPorts();
        
        final Iterator<String> portsIT = ports.keySet().iterator();
        
        String portsName;
        Port port;
        while (portsIT.hasNext()) {
          portsName = (String) portsIT.next();
          port = (Port) service.getPort(portsName);
          Binding bindingOp = port.getBinding();
          if (bindingOp.getQName().getLocalPart().equals(bName)) {
            final List<ExtensibilityElement> list = port.getExtensibilityElements();
            boolean foundEPR = false;
            for (int i = 0; i < list.size(); i++) {
              final Object obj = list.get(i);
              if (obj instanceof UnknownExtensibilityElement) {
                final UnknownExtensibilityElement uElement = (UnknownExtensibilityElement) obj;
                final QName type = uElement.getElementType();
                // The EPR may be in either WS Addressing namespace
                if ((type.getNamespaceURI().equals(WS_ADDRESSING_NS) ||
                     type.getNamespaceURI().equals(WS_ADDRESSING_SUBS_NS)) && 
                     type.getLocalPart().equals(WS_ADDRESSING_EPR)) { 
                  // foundEPR is declared inside the port loop. One EPR per matching port is
                  // allowed, and a second one on the same port raises DFHPI9675E.
                  if (foundEPR) {
                    throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9675E", 
                            new Object[0]));                    
                  }
                  // Process and validate the elements
                  validateEPR_1_1(type.getNamespaceURI(), uElement);
                  // Gets the namespace prefix for the WS addressing namespace
                  final String nodeName = ((org.w3c.dom.Element)uElement.getElement()).getNodeName();
                  // The prefix keeps its colon. For example, "wsa:EndpointReference" gives "wsa:".
                  // An unprefixed name gives "", because indexOf returns -1 and substring(0, 0) is
                  // empty.
                  addressingNSPrefix = nodeName.substring(0, nodeName.indexOf(':') + 1);
                  
                  namespace = type.getNamespaceURI();
                  foundEPR = true;
                  
                  final org.w3c.dom.Element domElement = (org.w3c.dom.Element)uElement.getElement();
                  NodeList nodeList = domElement.getElementsByTagNameNS(WS_ADDRESSING_METADATA_NS, WS_ADDRESSING_META_INTERFACE);
                  if (nodeList.getLength() > 0) {
                    final Node node = nodeList.item(0);
                    metadataNSPrefix = node.getPrefix() + ":";
                  } 
                  nodeList = domElement.getElementsByTagNameNS(WS_ADDRESSING_METADATA_NS, WS_ADDRESSING_META_SERVICE);
                  if (nodeList.getLength() > 0) {
                    final Node node = nodeList.item(0);
                    // ServiceName is looked up after InterfaceName. When both are present with
                    // different prefixes, the ServiceName prefix is the one declared on the EPR.
                    metadataNSPrefix = node.getPrefix() + ":";
                  } 
                }
              }
            }
          }
        }
      }
    }
    if (serviceQN != null) {
      try {
        // Serialize the whole WSDL and cut the EPR text out of it.
        final java.io.StringWriter stringWrt = new java.io.StringWriter();
        final javax.wsdl.factory.WSDLFactory factory = javax.wsdl.factory.WSDLFactory.newInstance();
        final javax.wsdl.xml.WSDLWriter wsdlWrt = factory.newWSDLWriter();
        wsdlWrt.writeWSDL(wsdl_1_1_definition, stringWrt);
        // This is the whole WSDL
        epr = stringWrt.toString();
      } catch (WSDLException ex) {
        throwInternalError("getEndpointEPR_1_1");
      }
      
      // The EPR text is cut out of the serialized WSDL by string searches. The order is: the start
      // of `service name="<local>"`, then the first later mention of the binding local name, then
      // the `<prefix:EndpointReference` start tag up to its matching end tag. The result depends
      // on this text order, not on the DOM.
      if (epr != null) {
        // find the service
        int serviceLoc = epr.indexOf("service name=\"" + serviceQN.getLocalPart() + "\"");
        epr = epr.substring(serviceLoc);
        // get the binding
        int bindingLoc = epr.indexOf(bindingLocalName);
        epr = epr.substring(bindingLoc);
        // get to the EPR tag.
        int eprLoc = epr.indexOf('<' + addressingNSPrefix + WS_ADDRESSING_EPR);
        // The prefix still ends in a colon here, so for "wsa:" the searches are for
        // "<wsa:EndpointReference" and for "</wsa:EndpointReference>". The end index adds the end
        // tag's length so the closing tag stays in the text.
        if (eprLoc != -1) {
          epr = epr.substring(eprLoc);
          epr = epr.substring(0, epr.indexOf("</" + addressingNSPrefix + WS_ADDRESSING_EPR +
              ">") + ("</" + addressingNSPrefix + WS_ADDRESSING_EPR + ">").length());
          // This drops the trailing colon: "wsa:" becomes "wsa", giving ` xmlns:wsa="<EPR
          // namespace>"`. The declarations go into the first start tag because the cut-out text no
          // longer carries the ones made on ancestor elements.
          addressingNSPrefix = addressingNSPrefix.substring(0, addressingNSPrefix.length() - 1);
          String nameSpaceTags = " xmlns:" + addressingNSPrefix + "=" + '"' + namespace + '"';
          if (!metadataNSPrefix.equals("")) {
            metadataNSPrefix = metadataNSPrefix.substring(0, metadataNSPrefix.length() - 1);
            nameSpaceTags = nameSpaceTags + " xmlns:" + metadataNSPrefix +
            "=" + '"' + WS_ADDRESSING_METADATA_NS + '"';
          }
          
          // add the namespaces at the first point
          epr = epr.replaceFirst(">", nameSpaceTags + '>');
          // compress any white space
          epr = epr.replaceAll("\\s+", " "); 
          epr = epr.trim();
        } else {
          // No EPR element for the binding
          epr = null;
        }
      }
    }
    return epr;
  }  
  
  private void validateEPR_1_1(final String targetNamespace, final UnknownExtensibilityElement uxElement) throws CICSWSDLException {
    final org.w3c.dom.Element element = (org.w3c.dom.Element)uxElement.getElement();
    // The accepted children are Address and ReferenceParameters in the EPR's own namespace.
    // Metadata is accepted only when that namespace is the 2005 addressing namespace.
    // ReferenceProperties, ServiceName and PortType are accepted only under the 2004 namespace.
    // Identity is accepted from the identity namespace only under a 2005 EPR. Anything else raises
    // DFHPI9677E with "ns:name".
    for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
      final String name = node.getLocalName();
      final String ns = node.getNamespaceURI();
      // Text and comment nodes have neither a namespace nor a local name, so they pass. An element
      // in no namespace has a local name and is rejected, reported as "null:Foo" for an
      // unqualified Foo.
      if (ns == null && name == null) {
        // Nothing to do - probably a comment or text. 
      } else if ((!targetNamespace.equals(ns) || !name.equals(WS_ADDRESSING_ADDRESS)) &&
                 (!targetNamespace.equals(ns) || !name.equals(WS_ADDRESSING_REFPARAM)) &&
                 (!targetNamespace.equals(ns) || !WS_ADDRESSING_NS.equals(ns) || !name.equals(WS_ADDRESSING_METADATA)) &&
                 (!targetNamespace.equals(ns) || !WS_ADDRESSING_SUBS_NS.equals(ns) || !name.equals(WS_ADDRESSING_REFPROP)) &&
                 (!targetNamespace.equals(ns) || !WS_ADDRESSING_SUBS_NS.equals(ns) || !name.equals(WS_ADDRESSING_SERVICE_NAME)) &&
                 (!targetNamespace.equals(ns) || !WS_ADDRESSING_SUBS_NS.equals(ns) || !name.equals(WS_ADDRESSING_PORT_TYPE)) &&
                 (!targetNamespace.equals(WS_POLICY_NS) || !name.equals(WS_ADDRESSING_POLICY)) && 
                 (!targetNamespace.equals(WS_ADDRESSING_NS) || !WS_ADDRESSING_IDENTITY_NS.equals(ns) || !name.equals(WS_ADDRESSING_IDENTITY))) { 
        // unexpected tag
        throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9677E", 
                   new Object[]{ns + ":" + name}));
      } //if
    } // for loop each item of epr
    
  } // validate EPR
  
  /**
   * The complete EPR element is serialized from the DOM.
   * @param serviceName
   * @return the endpoint reference as XML text, or null.
   * @throws CICSWSDLException if the endpoint reference is not valid.
   */
  public final String getEndpointEPR_2_0(final String serviceName) throws CICSWSDLException {
    String epr = null;
    String addressingNSPrefix = "";
    String metadataNSPrefix = "";
    String namespace = WS_ADDRESSING_NS;
    DOMXMLElement domElement = null;
    
    final QName serviceQN = getServiceQName(serviceName);
    if (serviceQN != null) {
      final org.apache.woden.wsdl20.Service service = getServiceFromQName_2_0(serviceQN);
      if (service != null) {
        final org.apache.woden.wsdl20.Endpoint[] endPoints = service.getEndpoints();
        endpointLoop:
        for (int i = 0; i < endPoints.length; i++) {
          if (this.binding_2_0.equals(endPoints[i].getBinding())) {
            // search for both WS Addressing versions
            QName type = new QName(WS_ADDRESSING_NS, WS_ADDRESSING_EPR);
            ExtensionElement[] eElements = endPoints[i].toElement().getExtensionElementsOfType(type);
            // if no elements, try the 2004 addressing namespace
            if (eElements == null || eElements.length == 0) {
              // namespace switches to 2004 alongside this lookup, so the generated xmlns
              // declaration matches the EPR that is serialized.
              type = new QName(WS_ADDRESSING_SUBS_NS, WS_ADDRESSING_EPR);
              eElements = endPoints[i].toElement().getExtensionElementsOfType(type);
              namespace = WS_ADDRESSING_SUBS_NS;
            }
            // there must only be one
            if (eElements.length > 1) {
              // Only EPRs of one namespace are counted. Two 2005 EPRs raise DFHPI9675E. A 2005 EPR
              // hides any 2004 ones, because the 2004 lookup runs only when no 2005 EPR was found.
              throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9675E", 
                      new Object[0]));                    
            }
            
            for (int j = 0; j < eElements.length; j++) {
              if (eElements[j] instanceof UnknownExtensionElement) {
                final UnknownExtensionElement uElement = (UnknownExtensionElement) eElements[j];
                // domElement is assigned before validation. A later endpoint with a valid EPR
                // replaces it unless the labelled break has already left the loop.
                domElement = (DOMXMLElement) uElement.getElement();
                // Check all child elements are allowed in an EPR
                validateEPR_2_0(uElement);
                // Gets the namespace prefix for the WS addressing namespace
                addressingNSPrefix = ((org.w3c.dom.Element)domElement.getSource()).getPrefix() + ":";
                final XMLElement xmlElements [] = uElement.getElement().getChildElements();
                for (int k = 0; k < xmlElements.length; k++) { 
                  type = xmlElements[k].getQName();
                  if (type.getNamespaceURI().equals(WS_ADDRESSING_NS) &&
                       type.getLocalPart().equals(WS_ADDRESSING_METADATA)) {
                    final XMLElement metadataElements[] = xmlElements[k].getChildElements();
                    for (int l = 0; l < metadataElements.length; l++) {
                      type = metadataElements[l].getQName();
                      if (type.getNamespaceURI().equals(WS_ADDRESSING_METADATA_NS) &&
                         (type.getLocalPart().equals(WS_ADDRESSING_META_INTERFACE) ||
                          type.getLocalPart().equals(WS_ADDRESSING_META_SERVICE))) {
                      // Get the metadata namespace prefix from the first
                      // InterfaceName or ServiceName element.
                      metadataNSPrefix = ((org.w3c.dom.Element)metadataElements[l].getSource()).getPrefix() + ":";
                      // This leaves every loop at the first InterfaceName or ServiceName inside a
                      // 2005 Metadata element. domElement and both prefixes then keep this
                      // endpoint's values. Without such metadata the loops run on, and a later
                      // endpoint for the same binding replaces domElement.
                      break endpointLoop;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    if (serviceQN != null && domElement != null) {
      try {
        final java.io.StringWriter stringWrt = new java.io.StringWriter();

        final org.w3c.dom.Element element = (org.w3c.dom.Element)domElement.getSource();
        final XMLSerializer flatten = new XMLSerializer(stringWrt, null);
        flatten.serialize(element);
        epr = stringWrt.toString();
        // drop the XML declaration
        epr = epr.substring(epr.indexOf('>') + 1);
      } catch (java.io.IOException ex) {
        throwInternalError("getEndpointEPR_2_0");
      }
      
      if (epr != null) {
        // Add the namespace declarations used to the EPR start tag.
      addressingNSPrefix = addressingNSPrefix.substring(0, addressingNSPrefix.length() - 1);
      String nameSpaceTags = " xmlns:" + addressingNSPrefix + "=" + '"' + namespace + '"';
        if (!metadataNSPrefix.equals("")) {
          metadataNSPrefix = metadataNSPrefix.substring(0, metadataNSPrefix.length() - 1);
          nameSpaceTags = nameSpaceTags + " xmlns:" + metadataNSPrefix +
          "=" + '"' + WS_ADDRESSING_METADATA_NS + '"';
        }
        
          // add the namespaces at the first point
        epr = epr.replaceFirst(">", nameSpaceTags + '>');
        // compress any white space
        epr = epr.replaceAll("\\s+", " "); 
        epr = epr.trim();
      }
    }
    return epr;
  }

  private void validateEPR_2_0(final UnknownExtensionElement uxElement) throws CICSWSDLException {
    final DOMXMLElement element = (DOMXMLElement)uxElement.getElement();
    final XMLElement childElements[] = element.getChildElements();
    final String targetNamespace = uxElement.getElement().getQName().getNamespaceURI();
    // These are the same acceptance rules as validateEPR_1_1. They are applied to child elements
    // only, so text and comments never reach the test here.
    for (int i = 0; i < childElements.length; i++) {
      final String name = childElements[i].getLocalName();
      final String ns = childElements[i].getQName().getNamespaceURI();
      if (ns == null && name == null) {
        // Nothing to do - probably a comment. 
      } else if ((!targetNamespace.equals(ns) || !name.equals(WS_ADDRESSING_ADDRESS)) &&
                 (!targetNamespace.equals(ns) || !name.equals(WS_ADDRESSING_REFPARAM)) &&
                 (!targetNamespace.equals(ns) || !WS_ADDRESSING_NS.equals(ns) || !name.equals(WS_ADDRESSING_METADATA)) &&
                 (!targetNamespace.equals(ns) || !WS_ADDRESSING_SUBS_NS.equals(ns) || !name.equals(WS_ADDRESSING_REFPROP)) &&
                 (!targetNamespace.equals(ns) || !WS_ADDRESSING_SUBS_NS.equals(ns) || !name.equals(WS_ADDRESSING_SERVICE_NAME)) &&
                 (!targetNamespace.equals(ns) || !WS_ADDRESSING_SUBS_NS.equals(ns) || !name.equals(WS_ADDRESSING_PORT_TYPE)) &&
                 (!targetNamespace.equals(WS_POLICY_NS) || !name.equals(WS_ADDRESSING_POLICY)) && 
                 (!targetNamespace.equals(WS_ADDRESSING_NS) || !WS_ADDRESSING_IDENTITY_NS.equals(ns) || !name.equals(WS_ADDRESSING_IDENTITY))) { 
        // unexpected tag
        throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9677E", 
                   new Object[]{ns + ":" + name}));
      } //if
    } // for loop each child
  }

  /**
   * Represents a custom WSDL message part.
   */
  public static class MessagePart {
    /** The name of the element. */
    QName elementName = null;
    /** The type of the element. */
    QName elementType = null;
    /** The name of the part. */
    String partName = null;
    
    /**
     * Constructor.
     */
    public MessagePart(final String partName) {
      this.partName = partName;
    }
    
    /**
     * @param uri Set the uri of the element.
     */
    public void setElementName(final QName uri) {
      this.elementName = uri;
    }
    /**
     * @param uri Set the type of the element.
     */
    public void setElementType(final QName uri) {
      this.elementType = uri;
    }
    /**
     * @return the name of the part.
     */
    public String getPartName() {
      return this.partName;
    }
    /**
     * @return the element name of the {@link MessagePart}.
     */
    public QName getElementName() {
      return this.elementName;
    }
    /**
     * @return the element type of the {@link MessagePart}.
     */
    public QName getTypeName() {
      return this.elementType;
    }
  }
  
  /** 
   * @param o the message part, a {@link MessagePart}.
   * @return the part name.
   */
  public String getMessagePartName(Object o) {
    // The argument must be a MessagePart as returned by getMethodSignatureParts. Anything else
    // throws ClassCastException.
    MessagePart mp = (MessagePart)o;
    return mp.getPartName();
  }
    
  /** 
   * @param o the message part, a {@link MessagePart}.
   * @return the element name.
   */
  public QName getMessagePartElement(Object o) {
    MessagePart mp = (MessagePart)o;
    return mp.getElementName();
  }
  
  public boolean isWSDL_1_1() {
    if (this.wsdl_1_1_definition != null) {
      return true;
    } else {
      return false;
    }
  }
  
  public boolean isWSDL_2_0() {
    if (this.wsdl_2_0_description != null) {
      return true;
    } else {
      return false;
    }
  }
  /** 
   * @param o the message part, a {@link MessagePart}.
   * @return the element type.
   */
  public QName getMessagePartType(Object o) {
    MessagePart mp = (MessagePart)o;
    return mp.getTypeName();
  }

  /**
   * Warning from error handler - logged.
   * @param warning
   */
  public void warning(ErrorInfo warning) {
    handleError(warning, true);
  }

 /**
  * Error from error handler.
  * @param error
  */
  public void error(ErrorInfo error) {
    handleError(error, false);
  }

  /**
   * Fatal Error from error handler.
   * @param fatalError
   */
  public void fatalError(ErrorInfo fatalError) {
    handleError(fatalError, false);
  }
  
  /**
   * Save error message.
   * @param error with text.
   * @param warning true if we can ignore, false if it is an error.
   */
  private void handleError(ErrorInfo error, boolean warning) {
    // Warnings are logged at severity 1 and never stop parsing.
    if (warning) {
      Logging.writePreFormattedMessage(1, error.getMessage());
     return;
    }
    final String msg = MessageHandler.buildMessage("DFHPI9523E",
         new Object[] {filename, error.getMessage()});
    // Keep the first error; log any later ones.
    if (errorMsg_2_0 == null) {
      errorMsg_2_0 = msg;
    } else {
      Logging.writePreFormattedMessage(12, msg);
    }
    
  }

  public String getWSDLFileLocation() {
    return filename;
  }

  public final String getZipfilename() {
    return zipfilename;
  }

  public String getDirName() {
    return dirName;
  }
  
  /**
   * Extracted files are deleted on the first call; later calls do nothing. Calling this explicitly
   * avoids depending on finalize.
   */
  public void cleanUp() {
    if (zh != null) {
      zh.deleteAllExtracted();
      zh = null;
    }
  }
  
}
