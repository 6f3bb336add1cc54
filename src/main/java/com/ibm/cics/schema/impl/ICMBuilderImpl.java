package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMBuilder;
import com.ibm.cics.schema.ICMCreationParameters;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMRuntimeException;
import com.ibm.cics.schema.utils.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.xsd.XSDAnnotation;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDConcreteComponent;
import org.eclipse.xsd.XSDDiagnostic;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDImport;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDSchemaContent;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.util.XSDResourceFactoryImpl;
import org.eclipse.xsd.util.XSDResourceImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

class ICMBuilderImpl implements ICMBuilder {
	
	static final String COPYRIGHT =
		"Licensed Materials - Property of Examplesoft 5655-Y04 (c) Copyright Examplesoft Corp. 2004, 2016 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";
		
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";
	
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	private List<XSDResourceImpl> schemas = null;
	private XSDSchema mainSchema = null;
	private boolean trace = false;
	private PrintStream logger = null;
	private boolean startingFromWSDL = false;
	private boolean runningLS2WS = false;
	private boolean needsValidating = false;
	private String fileName = null;
	private List<Object> URIs = null;

	private List<String> warnings = new LinkedList<String>();
	private final static List<String> EMPTY_LIST = new LinkedList<String>();

	private Map<QName, XSDElementDeclaration> qnameToElement = new HashMap<QName,XSDElementDeclaration>();
	private Map<QName, XSDTypeDefinition> qnameToType = new HashMap<QName,XSDTypeDefinition>();
	
	private Set<XSDSchema> validatedSchemas = new HashSet<XSDSchema>();
	private Set<XSDSchema> messageSchemas = new HashSet<XSDSchema>();

	private List<QName> allGlobalElements = null;

	private List<QName> allGlobalTypes = null;

	private Set<QName> allSubTypesForAbstractDataTypes = new HashSet<QName>();
	private Set<QName> allNillableSubTypesForAbstractDataTypes = new HashSet<QName>();

	/**
	 * Constructor used to create the ICM builder when starting from WSDL
	 * 
	 * @param filename
	 * @param language
	 * @param logger
	 * @throws ICMException
	 *             if the code has gone wrong
	 */
	protected ICMBuilderImpl(String filename, int language, PrintStream logger) throws ICMException {
	
		needsValidating = true;
		fileName = filename;
		startingFromWSDL = true;
		runningLS2WS = false;
	
		initialise(language, logger);
	}
	
	/**
	 * Constructor used to create the ICM builder when starting from WSDL but called via LS2WS to avoid I/O
	 * 
	 * @param schema
	 * @param language
	 * @param logger
	 * @throws ICMException
	 *             if the code has gone wrong
	 */
	protected ICMBuilderImpl(XSDSchema schema, int language, PrintStream logger) throws ICMException {
	
		mainSchema = schema;
		startingFromWSDL = true;
		runningLS2WS = true;
		
		initialise(language, logger);
	}

	/**
	 * Constructor used to create the ICM builder when starting from language structures
	 * 
	 * @param language
	 * @param logger
	 * @throws ICMException
	 *             if the code has gone wrong
	 */
	protected ICMBuilderImpl(int language, PrintStream logger) throws ICMException {
	
		startingFromWSDL = false;
		runningLS2WS = true;
		
		initialise(language, logger);
	}

	/**
	 * Validate internal state and prime any resources necessary
	 * 
	 * @param language
	 * @param logger
	 * @throws ICMException
	 *             if the validation fails
	 */
	private void initialise(int language, PrintStream logger) throws ICMException {

		if (logger != null) {
			setTrace(true); // no point logging without doing work...
			setLogger(logger);
			logger.println("SCCSID for ICMBuilderImpl is: ");
			logger.println(SCCSID);
		}

		if (language < 1 || language > 7) {
			throw new ICMException("INTERNAL ERROR: Invalid language '" + language + "'.");
		}

	}

	/**
	 * @param filename
	 * @return URI for the filename
	 * @throws ICMException
	 *             if the code has gone wrong
	 * @throws IOException
	 *             if a problem occurs accessing files
	 */
	private URI getURI(String filename) throws ICMException, IOException {

		File schemaFile = new File(filename);
		URI schemaURI = null;
		
		if (!schemaFile.isFile()) {
			throw new ICMException("INTERNAL ERROR: File '" + filename + "' is not a file.");
		}
		if (!schemaFile.canRead()) {
			throw new ICMException("INTERNAL ERROR: File '" + filename + "' can't be read.");
		}

		schemaURI = URI.createFileURI(schemaFile.getCanonicalFile().toString());
		
		return schemaURI;
	}
	
	/** (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMBuilder#addURIs(java.util.List)
	 */
	@Override
	public void addURIs(List<Object> uris) {
		
			URIs = uris;
	}
	
	/**
	 * Load the schema resources for the source and for any extra URIs
	 * 
	 * @param schemaSource
	 * @return list of loaded schema resources
	 * @throws ICMException
	 *             if the code has gone wrong
	 * @throws IOException
	 *             if a problem occurs accessing files
	 */
	public List<XSDResourceImpl> getSchemas(String schemaSource) throws ICMException, IOException {

		List<XSDResourceImpl> allXSDResourceImpls = new LinkedList<XSDResourceImpl>();
		URI mainURI = getURI(schemaSource);
		URI extraURI = null;
		
		XSDResourceImpl xsdMainResource = null;

		if (getLogger() != null) {
			getLogger().println("Main input is from: " + mainURI);
		}

		ResourceSet resourceSet = createResourceSet();

		boolean forceResolve = true;
		xsdMainResource = (XSDResourceImpl) resourceSet.getResource(mainURI, forceResolve);
		allXSDResourceImpls.add(xsdMainResource);
		if (getLogger() != null) {
			Node root = null;
			if (xsdMainResource.getSchema().getDocument() != null) {
				root = xsdMainResource.getSchema().getDocument().getFirstChild();
			}
			while (root != null) {
				if (root instanceof Element) {
					break;
				}
				root = root.getNextSibling();
			}
			if (root == null) {
				throw new ICMException(MessageHandler.buildMessage("DFHPI9035E",
						new String[] { schemaSource }));
			}
			getLogger().println("XML file");
			getLogger().println("--------" + LINE_SEPARATOR);
			printComponent(getLogger(), (Element) root);
			getLogger().println(LINE_SEPARATOR + LINE_SEPARATOR);

		}
		if (URIs != null) {
			Iterator<Object> URIsIt = URIs.iterator();
			while (URIsIt.hasNext()) {
				Object nextURIObj = URIsIt.next();
				
				if (nextURIObj instanceof String) {
	
					String nextUri = (String)nextURIObj;
					if (!nextUri.equals(schemaSource)) {
						if (nextUri.toUpperCase(Locale.ENGLISH).startsWith("HTTP")) {
							extraURI = URI.createURI(nextUri);
						} else {
							extraURI = getURI(nextUri);
						}
					}
				} else 
					if (nextURIObj instanceof java.net.URI) {
					extraURI = URI.createURI(nextURIObj.toString());
					
				} else {
					throw new ICMException("Internal Error: bad URI type: " + nextURIObj.getClass().toString());
				}
				
				if (extraURI != null) {
					if (!mainURI.toFileString().equalsIgnoreCase(extraURI.toFileString())) {
						if (getLogger() != null) {
							getLogger().println("Also getting input from: " + extraURI);
						}
						XSDResourceImpl extraResource = (XSDResourceImpl) resourceSet.getResource(extraURI, forceResolve);
						allXSDResourceImpls.add(extraResource);
					}
				}
			}
		}

		return allXSDResourceImpls;
	}

	/**
	 * Revalidate the schemas
	 * 
	 * @throws ICMException. Note: an ICMException will be thrown for validation errors
	 * 
	 */
	protected void revalidate() throws ICMException {
		
		if (mainSchema != null) {
			validateResourceSet(mainSchema);
		} else {
		
			Iterator<XSDResourceImpl> allSetsOfSchemas = schemas.iterator(); 
			while (allSetsOfSchemas.hasNext()) {
			
				XSDResourceImpl xri = (XSDResourceImpl) allSetsOfSchemas.next();
				
				Iterator<EObject> schemas = xri.getContents().iterator();
				while (schemas.hasNext()) {
					XSDSchema schema = (XSDSchema) schemas.next();
	
					if (schema.getElement() != null
						&& schema.getElement().getLocalName().equals("schema")) {
						validateResourceSet(schema);					
					}
				}
			}
		}
	}

	/**
	 * Revalidate the resource set
	 * 
	 * @throws ICMException. Note: an ICMException will be thrown for validation errors
	 * 
	 */
	protected void validateResourceSet(XSDSchema schema) throws ICMException {
		
		if (schema == null) return;
		if (validatedSchemas.contains(schema)) return;
		validatedSchemas.add(schema);
		
		// Ensure all types, elements etc that we know about included / imported schemas have their types / elements resolved.
		
		Iterator<XSDSchemaContent> contents = schema.getContents().iterator();
		while (contents.hasNext()) {
			Object content = contents.next();
			if (content instanceof XSDImport) {
				XSDImport xsdImport = (XSDImport) content;
				xsdImport.resolveTypeDefinition(xsdImport.getNamespace(), "");
				validateResourceSet(xsdImport.getResolvedSchema());
			}
		}
		
		
		schema.validate();
		
		String[] messages = getMessagesNonDestructive(EMPTY_LIST);
			
		if (isTrace()) {
			for (int i = 0; i < messages.length; i++) {
				getLogger().println(messages[i]);
			}
		}
		
		if (messages.length <= warnings.size()) {
			// OK
		} else {
			if (runningLS2WS) {
				logSchema(schema, 1);
			}

			throw new ICMException(messages[0]);
		}
	}

	/**
	 * Get mapping level found on all schemas - if present
	 * 
	 * @return mapping level - or 0 if none found
	 * @throws ICMException 
	 */
	protected int getMappingLevel() throws ICMException {

		int mappingLevel = 0;
		
		if (this.schemas != null) {
			Iterator<XSDResourceImpl> allSetsOfSchemas = schemas.iterator(); 
			while (allSetsOfSchemas.hasNext()) {
			
				XSDResourceImpl xri = (XSDResourceImpl) allSetsOfSchemas.next();
							
				Iterator<EObject> schemas = xri.getContents().iterator();
				while (schemas.hasNext()) {
					XSDSchema schema = (XSDSchema) schemas.next();
		
					mappingLevel = findMappingLevel(schema, mappingLevel);
				}
			}
		}
		
		if (mainSchema != null) {
			mappingLevel = findMappingLevel(mainSchema, mappingLevel);
		}
		return mappingLevel;
	}

	/**
	 * Find mapping level in schema - if present
	 * 
	 *@param schema
	 *@param mappingLevel 
	 * @return mapping level - or passed-on value if none found for the current schema
	 * @throws ICMException 
	 */
	
	private int findMappingLevel(XSDSchema schema, int mappingLevel) throws ICMException {

		int localMappingLevel = mappingLevel;
		
		if (schema.getElement() != null
				&& schema.getElement().getLocalName().equals("schema")) {

			Properties p = getAnnotationsAsProperties(schema.getAnnotations(), logger);
			String mappingLevelString = p.getProperty("com.ibm.cics.wsdl.properties.mappingLevel");
			if (mappingLevelString != null && !"".equals(mappingLevelString) ) {
				for (int i = 0; i <= 11; i++) {
					if (ICM.MAPPING_LEVELS[i].equals(mappingLevelString)) {
						localMappingLevel = i;
					}
				}
			}
			if (localMappingLevel != 0 && mappingLevel != 0 && localMappingLevel != mappingLevel) {
				throw new ICMException("INTERNAL ERROR: mixed mapping levels found: " + mappingLevel + " " + localMappingLevel);
			}
		
		}
		
		if (localMappingLevel == 0) {
			return mappingLevel;
		}
		
		return localMappingLevel;

	}

	/**
	 * Get all application information annotationsList in property format in given list
	 *@param annotationsList
	 *@param logger
	 *@return Properties
	 */
	protected static Properties getAnnotationsAsProperties(EList<XSDAnnotation> annotationsList, PrintStream logger) {

		Properties p = new Properties();
		
		Iterator<XSDAnnotation> annotationsIt = annotationsList.iterator();
		while (annotationsIt.hasNext()) {
			XSDAnnotation annotation = annotationsIt.next();
			p.putAll(getAnnotationsAsProperties(annotation, logger));
		}
		return p;
	}

	/**
	 * Get all application information annotations in property format in given annotation
	 *@param annotation
	 *@param logger
	 *@return Properties
	 */
	protected static Properties getAnnotationsAsProperties(XSDAnnotation annotation, PrintStream logger) {

		Properties p = new Properties();
		
		if (annotation == null) return p;
		
		@SuppressWarnings("unchecked")
		Iterator<Element> cicsComments = annotation.getApplicationInformation("http://www.ibm.com/software/htp/cics/annotations").iterator();
		while (cicsComments.hasNext()) {
			Element cicsComment = (Element) cicsComments.next();
			Node content = cicsComment.getFirstChild();
			if (content instanceof Text) {
				Text textComment = (Text)content;
				StringBuilder text = new StringBuilder(textComment.getData());
				Node next = textComment.getNextSibling(); 
				while (next != null) {
					if (next instanceof Text) {
						String moreText = (String) ((Text)next).getData(); 
						text.append(moreText);
					}
					next = next.getNextSibling();
				}
				try {
					ByteArrayInputStream input = new ByteArrayInputStream(text.toString().getBytes("ISO8859-1"));
					p.load(input);
				} catch (IOException ioe) {
					// should not happen for ByteArrayInputStream
					if (logger != null) {
						logger.println("Got the following (ignored) exception: ");
						ioe.printStackTrace(logger);
					}
				}
			}
		}
		
		return p;
	}

	/**
	 * Create a resource set to use in loading the schemas
	 * 
	 * @return ResourceSet
	 * 
	 */
	private ResourceSet createResourceSet() {
		HashMap<URI, URI> URIMap = new HashMap<URI, URI>();
		
		ResourceSet resourceSet = new CICSResourceSetImpl(this, URIMap);

		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put(
			"*",
			new XSDResourceFactoryImpl());

		resourceSet.getLoadOptions().put(
			XSDResourceImpl.XSD_TRACK_LOCATION,
			Boolean.TRUE);
		return resourceSet;
	}
	
	/**
	 * Create an ICM
	 * 
	 * @param inputParms
	 *            for the interface to be created
	 * @return ICM
	 * @throws ICMException
	 *             if the code has gone wrong
	 * @throws IOException
	 *             if a problem occurs accessing files
	 */
	@Override
	public ICM createICM(ICMCreationParameters inputParms) throws ICMException, IOException {
	
		ICM.BindingStyle style = inputParms.getStyle();

		int mappingLevel = inputParms.getMappingLevel();
		
		if (mappingLevel < 0 || mappingLevel > 11) {
			throw new ICMException("INTERNAL ERROR: Invalid mapping constant - " + mappingLevel + ". Expected minimum " + 0 + ", maximum " + 11);
		}
		
		if (logger != null) {
			logger.println(LINE_SEPARATOR + LINE_SEPARATOR + "Creating ICM: " + inputParms.getName());
			logger.println("-------------" + LINE_SEPARATOR);
			logger.println(" style: " + ICM.STYLE_TYPES[style.getCode()]);
			logger.println(" wsdlOperationNS: " + inputParms.getWsdlOperation().getNamespaceURI());
			logger.println(" wsdlOperationName: " + inputParms.getWsdlOperation().getLocalPart());
	
			logger.println(" message type: " + ICM.MESSAGE_TYPES[inputParms.getMessageType().getCode()]);
			logger.println(" mapping level: " + ICM.MAPPING_LEVELS_FOR_DISPLAY[mappingLevel]);
			logger.println();
		}
		
		if (needsValidating) {
			schemas = getSchemas(fileName);
			revalidate();
			needsValidating = false;
		}
		
		if (startingFromWSDL) {
			
			return new ICMImplFromWSDL(this, inputParms, startingFromWSDL, allSubTypesForAbstractDataTypes, allNillableSubTypesForAbstractDataTypes);
			
		} else {
			if (logger != null) {
			
				logger.println(LINE_SEPARATOR + LINE_SEPARATOR + "Logging info for ICM: " + inputParms.getName());
				logger.println("---------------------" + LINE_SEPARATOR);
			}
				
			return new ICMImplToWSDL(this, inputParms, startingFromWSDL);
		}
	}

	/**
	 * Resolve a type definition based on the qualified name
	 * 
	 * @param qname
	 *            for the type definition
	 * @return XSDTypeDefinition
	 * 
	 */
	protected XSDTypeDefinition resolveTypeDefinition(QName qname) {

		XSDTypeDefinition defaultType = null;
		defaultType = qnameToType.get(qname);
		if (defaultType != null) {
			return defaultType;		
		} else if (mainSchema != null) { 
			return mainSchema.resolveTypeDefinition(qname.getNamespaceURI(), qname.getLocalPart()); 
		} else {
			Iterator<XSDResourceImpl> allSetsOfSchemas = schemas.iterator(); 
			while (allSetsOfSchemas.hasNext()) {
			
				XSDResourceImpl xri = (XSDResourceImpl) allSetsOfSchemas.next();
				
				Iterator<EObject> schemas = xri.getContents().iterator();
				while (schemas.hasNext()) {
					XSDSchema schema = (XSDSchema) schemas.next();
	
					XSDTypeDefinition typed = schema.resolveTypeDefinition(qname.getNamespaceURI(), qname.getLocalPart()); 
					defaultType = typed;
					if (exists(typed)) {
						return typed;
					}
				}
			}
		}
		return defaultType;
	}

	/**
	 * Determine whether typed is a real definition or a dummy as returned by resolveTypeDefinition
	 *
	 * @param typed
	 * @return true if typed is a real definition
	 * 
	 */
	private boolean exists(XSDTypeDefinition typed) {
		
		if (typed == null) return false;
		if (typed.getElement() == null) return false;
		if (typed.getName() == null || typed.getTargetNamespace() == null) return true;
		if (typed.getName().equals("anyType") && typed.getTargetNamespace().equals("http://www.w3.org/2001/XMLSchema")) {
			return false;
		}
		return true;
	}

	/**
	 * Resolve an element declaration based on the qualified name
	 * 
	 * @param qname
	 *            for the element declaration
	 * @return XSDElementDeclaration
	 * 
	 */
	protected XSDElementDeclaration resolveElementDeclaration(QName qname) {

		XSDElementDeclaration defaultElement = null;
		defaultElement = qnameToElement.get(qname);
		if (defaultElement != null) {
			return defaultElement;		
		} else if (mainSchema != null) { 
			return mainSchema.resolveElementDeclaration(qname.getNamespaceURI(), qname.getLocalPart());
		} else {
			Iterator<XSDResourceImpl> allSetsOfSchemas = schemas.iterator(); 
			while (allSetsOfSchemas.hasNext()) {
			
				XSDResourceImpl xri = (XSDResourceImpl) allSetsOfSchemas.next();
									
				Iterator<EObject> schemas = xri.getContents().iterator();
				while (schemas.hasNext()) {
					XSDSchema schema = (XSDSchema) schemas.next();
	
					XSDElementDeclaration ed = schema.resolveElementDeclaration(qname.getNamespaceURI(), qname.getLocalPart());
					defaultElement = ed;
					if (ed.getElement() != null) { 
						return ed;
					}
				}
			}
		}
		return defaultElement;
	}

	/** (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMBuilder#getGlobalElements()
	 */
	@Override
	public List<QName> getGlobalElements() {
		
		if (allGlobalElements == null) {
			allGlobalElements = getGlobalItems(true);
		}
		return allGlobalElements;
	}

	/** (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMBuilder#getGlobalTypes()
	 */
	@Override
	public List<QName> getGlobalTypes() {

		if (allGlobalTypes == null) {
			allGlobalTypes = getGlobalItems(false);
		}

		return allGlobalTypes;
	}
	
	/**
	 * Get Global elements or types within the schemas
	 * 
	 * @param elements
	 * 			TRUE for elements, FALSE for Types
	 * @return List of QNames
	 * 
	 */
	public List<QName> getGlobalItems(boolean elements) {

		List<QName> allGlobalItems = new LinkedList<QName>();
		
		// wipe out any validation info we collected earlier
		validatedSchemas.clear();
		
		if (mainSchema != null) { 
			processGlobalItemsList(mainSchema, allGlobalItems, elements);
		}
		
		if (this.schemas != null) {
			Iterator<XSDResourceImpl> allSetsOfSchemas = schemas.iterator(); 
			while (allSetsOfSchemas.hasNext()) {
			
				XSDResourceImpl xri = (XSDResourceImpl) allSetsOfSchemas.next();
									
				Iterator<EObject> schemas = xri.getContents().iterator();
				while (schemas.hasNext()) {
					XSDSchema schema = (XSDSchema) schemas.next();
	
					processGlobalItemsList(schema, allGlobalItems, elements);
				}
			}
		}
		return allGlobalItems;
	}

	/**
	 * Process list of element declarations or type definitions in a schema
	 *
	 * @param schema
	 * @param QNames
	 * @param elements TRUE for element declarations, FALSE for type definitions.
	 */
	private void processGlobalItemsList(XSDSchema schema, List<QName> QNames, boolean elements) {

		if (schema == null) return;

		// Ignore declarations etc in http://www.w3.org/2001/XMLSchema
		String tns = schema.getTargetNamespace();
		if (tns != null && tns.equals("http://www.w3.org/2001/XMLSchema")) {
			return;
		}
		if (validatedSchemas.contains(schema)) return;
		validatedSchemas.add(schema);

		List<?> itemsList = null;
		if (elements) {
			itemsList = schema.getElementDeclarations();
		} else {
			itemsList = schema.getTypeDefinitions();
		}
		
		Iterator<?> it = itemsList.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			
			if (o instanceof XSDElementDeclaration && elements) {
				XSDElementDeclaration ed = (XSDElementDeclaration) o;
				QName qname = new QName(ed.getTargetNamespace(), ed.getName());
				if (!QNames.contains(qname)) {
					QNames.add(qname);
					// write it into the map - if not already present - which it wouldn't be
					// if it wasn't in the list in the first place.
					qnameToElement.put(qname, ed);
				}
			}
			if (o instanceof XSDTypeDefinition && !elements) {
				XSDTypeDefinition td = (XSDTypeDefinition) o;
				QName qname = new QName(td.getTargetNamespace(), td.getName());
					
				if (td instanceof XSDComplexTypeDefinition && ((XSDComplexTypeDefinition) td).isAbstract()) {
					continue;
				}
				if (!QNames.contains(qname)) {
					QNames.add(qname);
					// write it into the map - if not already present - which it wouldn't be
					// if it wasn't in the list in the first place.
					qnameToType.put(qname, td);
				}
			}
		}
				
		// Do included and imported schemas too
		
		Iterator<XSDSchemaContent> contents = schema.getContents().iterator();
		while (contents.hasNext()) {
			Object content = contents.next();
			if (content instanceof XSDImport) {
				XSDImport xsdImport = (XSDImport) content;
				processGlobalItemsList(xsdImport.getResolvedSchema(), QNames, elements);
			}
		}
	
		return;
	}
	
	/**
	 * Is trace enabled
	 * 
	 * @return TRUE if trace enabled
	 * 
	 */
	protected boolean isTrace() {
		return trace;
	}

	/**
	 * Enable trace
	 * 
	 * @param b
	 * 
	 */
	private void setTrace(boolean b) {
		trace = b;
	}

	/**
	 * @return logger associated with trace
	 * 
	 */
	protected PrintStream getLogger() {
		return logger;
	}

	/**
	 * Set stream to use with logging
	 * 
	 * @param stream
	 * 
	 */
	private void setLogger(PrintStream stream) {
		logger = stream;
	}

	/**
	 * Log the schema information if logging has been enabled
	 * 
	 * @param schema
	 * @param number
	 * 
	 */
	private void logSchema(XSDSchema schema, int number) {

		if (isTrace()) {
			getLogger().println(LINE_SEPARATOR);
			if (number == 0) {
				getLogger().println("Schema:");
				getLogger().println("-------" + LINE_SEPARATOR);
			} else {
				getLogger().println("Schema " + number + ":");
				getLogger().println("---------" + LINE_SEPARATOR);
			}
			printComponent(getLogger(), schema);
		}

	}

	/**
	 * Print an XSDConcreteComponent in a human readable form 
	 * 
	 * @param printStream
	 * @param xsdConcreteComponent
	 * 
	 */
	private void printComponent(PrintStream printStream, XSDConcreteComponent xsdConcreteComponent) {
		Element element = xsdConcreteComponent.getElement();
		if (element == null) {
			xsdConcreteComponent.updateElement();
		}
		element = xsdConcreteComponent.getElement();
		printComponent(printStream, element);
	}
	
	/**
	 * Print an XML element in a human readable form 
	 * 
	 * @param printStream
	 * @param element
	 * 
	 */
	private void printComponent(PrintStream printStream, Element element) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (element != null) {
			try {
				TransformerFactory fact = TransformerFactory.newInstance();
				Transformer trans = fact.newTransformer();
				trans.setOutputProperty(OutputKeys.INDENT, "yes");
				trans.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
				trans.setOutputProperty("encoding", "UTF-8");
				trans.transform(new DOMSource(element.getOwnerDocument()), new StreamResult(baos));
			} catch (TransformerConfigurationException e) {
				ICMRuntimeException ire = new ICMRuntimeException(
						"INTERNAL ERROR: XML Transformer Configuration problem");
				ire.initCause(e);
				throw ire;
			} catch (TransformerException e) {
				ICMRuntimeException ire = new ICMRuntimeException(
						"INTERNAL ERROR: XML Transformer problem");
				ire.initCause(e);
				throw ire;
			} 
		}
		
		try {
			printStream.println(baos.toString("UTF-8"));
		} catch (UnsupportedEncodingException une) {
			// shouldn't get this!
			ICMRuntimeException ire = new ICMRuntimeException("INTERNAL ERROR: Codepage problem encountered.");
			ire.initCause(une);
			throw ire;
		}
	}

	/**
	 * Get any messages from the schemas
	 * 
	 * @return String[] of messages - or 0-length if none
	 * 
	 */
	@Override
	public String[] getMessages () {

		String[] messages = getMessagesNonDestructive(EMPTY_LIST);
		warnings.clear(); // They don't get repeated on subsequent calls
		return messages;
	}

	/**
	 * Get any messages from the schemas
	 * 
	 * @return String[] of messages - or 0-length if none
	 * 
	 */
	public String[] getMessages (List<String> warnings) {

		String[] messages = getMessagesNonDestructive(warnings);
		warnings.clear(); // They don't get repeated on subsequent calls
		return messages;
	}

	/**
	 * Get any messages from the schemas - without clearing the warnings list
	 * 
	 * @return String[] of messages - or 0-length if none
	 * 
	 */
	private String[] getMessagesNonDestructive (List<String> moreWarnings) {

		List<String> allMessages = new LinkedList<String>();
		
		if (mainSchema != null) {
			getMessageForSchema(mainSchema, allMessages);
		} else if (this.schemas != null) {
			Iterator<XSDResourceImpl> allSetsOfSchemas = schemas.iterator(); 
			while (allSetsOfSchemas.hasNext()) {
			
				XSDResourceImpl xri = (XSDResourceImpl) allSetsOfSchemas.next();
			
				Iterator<EObject> schemas = xri.getContents().iterator();
				while (schemas.hasNext()) {
					XSDSchema schema = (XSDSchema) schemas.next();
		
					getMessageForSchema(schema, allMessages);
				}
			}
		}
		allMessages.addAll(warnings);
		allMessages.addAll(moreWarnings);	
		return (String[]) allMessages.toArray(new String[allMessages.size()]);
	}

	/**
	 * Add messages for a given schema to the messages list
	 *
	 *@param schema
	 *@param messages
	 */
	private void getMessageForSchema(XSDSchema schema, List<String> messages) {
		if (schema == null) return;
		if (!messageSchemas.contains(schema)) {
			messageSchemas.add(schema);
		
			// Do included and imported schemas too...
	
			Iterator<XSDSchemaContent> contents = schema.getContents().iterator();
			while (contents.hasNext()) {
				Object content = contents.next();
				if (content instanceof XSDImport) {
					XSDImport xsdImport = (XSDImport) content;
					getMessageForSchema(xsdImport.getResolvedSchema(), messages);
				}
			}
		}
		
		if (schema.getElement() != null
				&& schema.getElement().getLocalName().equals("schema")) {
		
			@SuppressWarnings("unchecked")
			Iterator<XSDDiagnostic> diagnostics = 
					((List<XSDDiagnostic>) schema.getAllDiagnostics()).iterator();
			while (diagnostics.hasNext()) {

				XSDDiagnostic diagnostic = (XSDDiagnostic) diagnostics.next();
				String msg = diagnostic.getMessage();
				if (msg.startsWith("XSD: The content model with ") &&
					msg.endsWith(" states is too large")) {
					// This is fine
				} else {
					// only fatal (0) and error (1) diagnostics are reported
					if (diagnostic.getSeverity().getValue() == 1
					 || diagnostic.getSeverity().getValue() == 0) {
						messages.add(MessageHandler.buildMessage("DFHPI9027E", 
							new Object[] {
								msg,
								diagnostic.getLine(), 
								diagnostic.getColumn(), 
								diagnostic.getLocation()}));
					}
				}
			}
		}
	}

	/**
	 * Add a warning message - it will be included with the next getMessages or getMessagesNonDestructive call.
	 * Warning messages get cleared by calls to getMessages
	 * 
	 * @param message
	 * 
	 */
	protected void addWarningMessage(String message) {
		warnings.add(message);
	}
	
	/** (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMBuilder#getICMCreationParameters()
	 */
	@Override
	public ICMCreationParameters getICMCreationParameters() {
		return new ICMCreationParametersImpl();
	}

	/** (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMBuilder#getAbstractSubTypes()
	 */
	@Override
	public Set<QName> getAbstractSubTypes() {
		return allSubTypesForAbstractDataTypes;
	}
	
	/** (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMBuilder#getNillableAbstractSubTypes()
	 */
	@Override
	public Set<QName> getNillableAbstractSubTypes() {
		return allNillableSubTypesForAbstractDataTypes;
	}
	
	/** (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMBuilder#getSchemasAsElements(java.lang.String)
	 */
	@Override
	public Map<String, Element> getSchemasAsElements(String sourceFile) throws IOException, ICMException {
		
		Map<String, Element> allSchemasAsElements = new HashMap<String, Element>();
	
		Iterator<XSDResourceImpl> allSetsOfSchemas = getSchemas(sourceFile).iterator(); 
		while (allSetsOfSchemas.hasNext()) {
		
			XSDResourceImpl xri = (XSDResourceImpl) allSetsOfSchemas.next();
								
			Iterator<EObject> schemas = xri.getContents().iterator();
			while (schemas.hasNext()) {
				XSDSchema schema = (XSDSchema) schemas.next();

				if (schema.getElement() != null
					&& schema.getElement().getLocalName().equals("schema")) {
					
					allSchemasAsElements.put(schema.getTargetNamespace(), schema.getElement());
							
				}
			}
		}
		
		return allSchemasAsElements;
	}
	
}
