package com.ibm.cics.wsdl.ws2ls;

import com.ibm.cics.gen.api.IPlatform;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMBuilder;
import com.ibm.cics.schema.ICMCreationParameters;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMInterceptor;
import com.ibm.cics.schema.ICMRuntimeException;
import com.ibm.cics.schema.impl.Factory;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.Logging;
import com.ibm.cics.wsdl.common.Util;
import com.ibm.cics.wsdl.common.WSBindAbstractTypeEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * ws2ls utility: obtains an ICM from WSDL for the supplied
 * operation. A CICSWSDLException is thrown on detecting problems.
 */
public class WSDLToICM {

	/** Place holder for copyright statement */
	static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. 5655-Y04 (c) Copyright Example Corp. 2004, 2015 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	/**
	 * Use this map to hold all of the type mappings needed
	 * for resolving unresolved references in Complex Types
	 * coming from XSD.
	 */
	private static Map<String, QName> typesFromWSDL = new HashMap<String, QName>();

	/**
	 * Use this map to hold all of the element mappings needed
	 * for resolving unresolved references in the WSDL into
	 * complex types.
	 */
	private static Map<String, QName> elementsFromWSDL = new HashMap<String, QName>();

	/**
	 * Reference the ICMBuilder for this instance of the wsdl2ras processor
	 */
	private ICMBuilder builder;
	/**
	 * Reference the Method Name
	 */
	private String operationName;
	/**
	 * Reference the WSDLFile
	 */
	private WSDLFile wsdl;
	/**
	 * Reference the WSDL filename
	 */
	private String wsdlFilename;
	/**
	 * Reference the SOAP Binding Style Document/Literal etc..
	 */
	private ICM.BindingStyle soapStyle;
	/**
	 * Reference the SOAP Binding Language C/PLI etc...
	 */
	private int language;

	/**
	 * Reference to the mapping level needed for this conversion
	 */
	private int mappingLevel = -1;

	/**
	 * Flag carries whether the interface is SOAP 1.1/1.2
	 */
	private boolean soap11 = true;

	/**
	 * What is the char varying limit to impose on these ICMs
	 */
	private int charVaryingLimit = 32767;

	/**
	 * Sets the character data length byte counts
	 */
	private ICM.VaryingLength defaultCharVarying = ICM.VaryingLength.NO_VARYING_STRATEGY;

	/**
	 * Sets the character data length
	 */
	private int defaultCharMaxLen = 255;

	/**
	 * Sets the character data length multiplier
	 */
	private int charMultiplier = 1;

	/**
	 * Whether or not HEX float types are to be used
	 */
	private boolean useHexFloat = true;

	/**
	 * Whether the user selected the commarea interface type
	 */
	private boolean commareaInterface = false;

	/**
	 * The user define limit for inline occurrence reduction
	 */
	private int inlineMaxOccursLimit = 0;

	/**
	 * Hold the properties that have been parsed from the pdl. This allows the information that is required to
	 * build ICMs to be encapsulated on the ICMAttribute.
	 */
	private Properties p = null;

	/**
	 * Whether ABSTIME date types are to be used.
	 */
	private boolean useAbstimeDates = false;

	private boolean dataTruncationSupported = false;

	// Default number of fraction digits
	private int defaultFractionDigits;

	/**
	 * Reference an ICMInterceptor.
	 */
	private ICMInterceptor interceptor = null;

	/**
	 * Track the combined global element names that are processed
	 * The Lists are of type QName
	 */
	private List<QName> globalElements = new LinkedList<QName>();

	private List<QName> globalTypes = new LinkedList<QName>();

	private IPlatform platform;

	private static final boolean ELEMENT = true;
	private static final boolean TYPE = false;

	/**
	 * Constructor - ws2ls utility: obtains an ICM from WSDL
	 * for the supplied operation.
	 *
	 * @param wsdlFile Object reference representing the WSDL passed into the ws2ls routine.
	 * @param operationName the method/operation name that is to be processed.
	 * @param p the properties that allows the ICM Attributes to be built.
	 */
	WSDLToICM(WSDLFile wsdlFile, String operationName, Properties p, int mappingLevel, boolean soap11,
			int charVaryingLimit, ICM.VaryingLength defaultCharVarying, int defaultCharMaxLen, int charMultiplier,
			boolean useHexFloat, boolean commareaInterface, int inlineMaxOccursLimit, ICMInterceptor interceptor,
			boolean useAbstimeDates, boolean dataTruncationSupported, int defaultFractionDigits, IPlatform platform) {

		// Initialise local variables for general use
		this.operationName = operationName;
		this.wsdl = wsdlFile;
		this.p = p;

		this.wsdlFilename = p.getProperty("WSDL");
		this.soapStyle = Util.getStyle(p.getProperty("STYLE"), false);
		this.language = Util.getLanguage(p.getProperty("LANG"));

		this.mappingLevel = mappingLevel;
		this.soap11 = soap11;
		this.charVaryingLimit = charVaryingLimit;
		this.defaultCharVarying = defaultCharVarying;
		this.defaultCharMaxLen = defaultCharMaxLen;
		this.charMultiplier = charMultiplier;
		this.useHexFloat = useHexFloat;
		this.commareaInterface = commareaInterface;
		this.inlineMaxOccursLimit = inlineMaxOccursLimit;
		this.interceptor = interceptor;
		this.useAbstimeDates = useAbstimeDates;
		this.dataTruncationSupported = dataTruncationSupported;
		this.defaultFractionDigits = defaultFractionDigits;
		this.platform = platform;
	}

	public final ICM getOperationICM(ICM.XMLContentType type) throws CICSWSDLException {
		ICM icm = null;

		String msgName = null;

		switch (type) {
			case SOAP_REQUEST:
				msgName = wsdl.getInputMessageName(operationName);
				break;
			case SOAP_RESPONSE:
				msgName = wsdl.getOutputMessageName(operationName);
				break;
			default:
				throw new RuntimeException("INTERNAL ERROR: bad ICM type - " + type);
		}
		boolean icmNeeded = true;
		if (type.equals(ICM.XMLContentType.SOAP_RESPONSE)) {
			if (!wsdl.responseMessageRequired(operationName, commareaInterface)) {
				icmNeeded = false;
			}
		}

		if (icmNeeded) {
			List<Object> partsToInclude = wsdl.getMethodSignatureParts(operationName, type, true);
			try {
				icm = processMessage(msgName, type, operationName, wsdlFilename, partsToInclude, language, wsdl);
			} catch (IOException e) {
				CICSWSDLException newEx = new CICSWSDLException(
						MessageHandler.buildMessage("DFHPI9523E", new Object[] {wsdlFilename, e.getLocalizedMessage()}));
				newEx.initCause(e);
				throw newEx;
			} catch (ICMException exc) {
				CICSWSDLException newEx;
				if (builder.getMessages().length < 1) {
					newEx = new CICSWSDLException(exc.getLocalizedMessage());
				} else {
					newEx = new CICSWSDLException(builder.getMessages());
				}
				newEx.initCause(exc);
				throw newEx;
			} catch (ICMRuntimeException exc) {
				CICSWSDLException newEx;
				if (builder.getMessages().length < 1) {
					newEx = new CICSWSDLException(exc.getLocalizedMessage());
				} else {
					newEx = new CICSWSDLException(builder.getMessages());
				}
				newEx.initCause(exc);
				throw newEx;
			}
		}
		return icm;
	}

	private ICM processMessage(String messageName, ICM.XMLContentType messageType, String operationName,
			String wsdlFile, List<Object> parts, int lang, WSDLFile wsdl) throws ICMException, IOException, CICSWSDLException {

		if (parts == null) {
			return null;
		}

		if (builder == null) {
			// Create a new ICMBuilder
			builder = Factory.createICMBuilderFromWSDL(wsdlFile, lang, Logging.getPrintStream());

			List<Object> allTypesSections = wsdl.getURIsForTypeSections(wsdlFile, null);
			builder.addURIs(allTypesSections);
		}

		String messageNameSpaceForRPC = wsdl.getRPCNameSpaceForOperation(operationName, messageType);

		ICMCreationParameters parms = builder.getICMCreationParameters();
		parms.populateParametersObject(messageName, this.soapStyle, new QName(messageNameSpaceForRPC, operationName),
				messageType, this.mappingLevel, this.soap11, this.charVaryingLimit, this.defaultCharVarying,
				this.defaultCharMaxLen, this.charMultiplier, this.useHexFloat, this.inlineMaxOccursLimit, true,
				this.language, this.interceptor, false, (Boolean) p.get("WSADDR-EPR-ANY"), useAbstimeDates,
				dataTruncationSupported, !commareaInterface, p, defaultFractionDigits, platform);

		ICM currentICM = builder.createICM(parms);

		for (int i = 0; i < parts.size(); i++) {
			Object thisPart = parts.get(i);
			String thisPartName = wsdl.getMessagePartName(thisPart);

			// Check if the message part exists by Element
			QName name = wsdl.getMessagePartElement(thisPart);
			if (name != null) {
				currentICM.addElementDeclaration(messageNameSpaceForRPC, thisPartName, name, true);
				String key = name.getNamespaceURI() + name.getLocalPart();
				if (!elementsFromWSDL.containsKey(key)) {
					elementsFromWSDL.put(key, name);
				}
			} else {
				// Check if the message part exists by Type
				name = wsdl.getMessagePartType(thisPart);
				if (name != null) {
					currentICM.addTypeDefinition(messageNameSpaceForRPC, thisPartName, name);

					// Keep a reference of the typeMappings
					String key = name.getNamespaceURI() + name.getLocalPart();
					if (!typesFromWSDL.containsKey(key)) {
						typesFromWSDL.put(key, name);
					}
				}
			}

			// Here, we should have an element type to process.
			if (name == null) {
				// Abort with an internal error..
				throw new CICSWSDLException("INTERNAL_ERROR: " + thisPart.toString() + " - could not be resolved.");
			}
		}

		/*
		 * Signal that the ICM has been completed.
		 */
		currentICM.completedICM();

		/*
		 * Serialise the newly created ICM; the bytes are not used here.
		 */
		currentICM.toByteArray();

		return currentICM;
	}

	/**
	 * Method removes reference to ICMBuilder in preparation for next partial ICM section.
	 */
	protected void resetBuilder() {
		this.builder = null;
	}

	/**
	 * Get the a list of abstract types, and their sub types from the WSDL Schema
	 *
	 * @throws CICSWSDLException
	 */

	public List<WSBindAbstractTypeEntry> getAbstractTypes() throws CICSWSDLException {
		// Create an ICM builder
		try {
			// reset the builder to get a new ICMBuilder and collect the schemas again
			builder = Factory.createICMBuilderFromWSDL(wsdlFilename, this.language, Logging.getPrintStream());

			List<Object> allTypesSections = wsdl.getURIsForTypeSections(wsdlFilename, null);
			builder.addURIs(allTypesSections);

			// Create ICM for each Type and Element specified in the List
			// Get ICM Creation Parameters object
			ICMCreationParameters parms = initialiseBuilderForICM(builder);

			//Merge the elements from the schema and from the wsdl which decribe complex types
			//into a single list of names
			List<QName> elementsFromSchema = builder.getGlobalElements();
			List<QName> typesFromSchema = builder.getGlobalTypes();
			Iterator<Map.Entry<String, QName>> i = elementsFromWSDL.entrySet().iterator();
			List<QName> elementsFromWSDLList = new ArrayList<QName>();
			while (i.hasNext()) {
				elementsFromWSDLList.add((i.next().getValue()));
			}
			//Create ICMs for the global elements of the schema that appear in this list
			processGlobalElements(elementsFromWSDLList, elementsFromSchema, builder, parms);

			i = typesFromWSDL.entrySet().iterator();

			List<QName> typesFromWSDLList = new ArrayList<QName>();
			while (i.hasNext()) {
				typesFromWSDLList.add((i.next().getValue()));
			}
			//Create ICMs for the global types of the schema that appear in this list
			processGlobalTypes(typesFromWSDLList, typesFromSchema, builder, parms);

			// Finally process all of the abstract sub types that have been referenced by the process
			List<WSBindAbstractTypeEntry> types = processAbstractSubTypes(builder, parms);

			return types;
		} catch (IOException e) {
			CICSWSDLException newEx = new CICSWSDLException(
					MessageHandler.buildMessage("DFHPI9523E", new Object[] {wsdlFilename, e.getLocalizedMessage()}));
			newEx.initCause(e);
			throw newEx;
		} catch (ICMException exc) {
			CICSWSDLException newEx;
			if (builder.getMessages().length < 1) {
				newEx = new CICSWSDLException(exc.getLocalizedMessage());
			} else {
				newEx = new CICSWSDLException(builder.getMessages());
			}
			newEx.initCause(exc);
			throw newEx;

		}
	}

	private ICMCreationParameters initialiseBuilderForICM(ICMBuilder builder) throws IOException, ICMException {

		// Get the Parameters Object
		ICMCreationParameters parms = builder.getICMCreationParameters();
		// Populate the CreationParameter Object
		parms.populateParametersObject("TMP", ICM.BindingStyle.DOCUMENT_STYLE, new QName("", ""),
				ICM.XMLContentType.XML_ELEMENT, this.mappingLevel, true, this.charVaryingLimit, this.defaultCharVarying,
				this.defaultCharMaxLen, this.charMultiplier, this.useHexFloat, this.inlineMaxOccursLimit, false,
				this.language, null, false, (Boolean) p.get("WSADDR-EPR-ANY"), useAbstimeDates, dataTruncationSupported,
				!commareaInterface, p, defaultFractionDigits, platform);
		// Initialise the builder

		builder.createICM(parms);

		return parms;

	}

	/**
	 * Create an ICM for each global element of the schema that is also
	 * in the user supplied list.
	 *
	 * @param elementsFromUser   a List of QNames representing Global Elements to be processed
	 * @param elementsFromSchema a List of QNames representing Global Elements present in the wsdl (and its imports)
	 * @param builder           the ICMBuilder
	 * @param parms             an ICMCreationParameters object
	 * @return the number of elements processed
	 * @throws ICMException     if the ICMBuilder throws an exception
	 * @throws IOException      if there is an access error to a resource
	 * @throws CICSWSDLException if an ICM cannot be created
	 */
	private int processGlobalElements(List<QName> elementsFromUser, List<QName> elementsFromSchema, ICMBuilder builder, ICMCreationParameters parms)
			throws ICMException, IOException, CICSWSDLException {
		return processGlobalItems(elementsFromUser, elementsFromSchema, builder, parms, ELEMENT);
	}

	/**
	 * Create an ICM for each global type of the schema that is also
	 * in the user supplied list.
	 *
	 * @param typesFromUser      a List of QNames representing Global types to be processed
	 * @param typesFromSchema    a List of QNames representing Global types present in the wsdl (and its imports)
	 * @param builder           the ICMBuilder
	 * @param parms             an ICMCreationParameters object
	 * @return the number of types processed
	 * @throws ICMException     if the ICMBuilder throws an exception
	 * @throws IOException      if there is an access error to a resource
	 * @throws CICSWSDLException if an ICM cannot be created
	 */
	private int processGlobalTypes(List<QName> typesFromUser, List<QName> typesFromSchema, ICMBuilder builder, ICMCreationParameters parms)
			throws ICMException, IOException, CICSWSDLException {
		return processGlobalItems(typesFromUser, typesFromSchema, builder, parms, TYPE);
	}

	/**
	 * Common method for creating ICMs for the global elements or types of the schema
	 * that are named in itemsFromUser. Each processed item is removed from itemsFromUser.
	 */
	private int processGlobalItems(List<QName> itemsFromUser, List<QName> itemsFromSchema, ICMBuilder builder, ICMCreationParameters parms, boolean elements )
			throws ICMException, IOException, CICSWSDLException {

		// Never set, so only the items named by the user are processed
		boolean enableAllItems = false;
		int numProcessed = 0;

		// Get each global element or type in turn
		// itemsFromUser shrinks as items are processed

		for ( int genNumber = 0 ;  genNumber < itemsFromSchema.size() ; genNumber++ ) {

			// Indicate progress
			QName qname = itemsFromSchema.get(genNumber);
			if ( elements ) {
				Logging.getPrintStream().println("Found ICM Element: " + qname);
			} else {
				Logging.getPrintStream().println("Found ICM Type: " + qname);
			}
			// Check if All Items have been specified or if this one has been specified
			if (enableAllItems || itemsFromUser.contains(qname)) {
				createGlobalICM(qname, builder, parms, elements, false);
				itemsFromUser.remove(qname);
				numProcessed++;
			}
		}

		return numProcessed;
	}

	private ICM createGlobalICM(QName elementOrTypeName, ICMBuilder builder, ICMCreationParameters parms, boolean elements,
			boolean nillableType) throws ICMException, IOException, CICSWSDLException {

		// Indicate progress
		if ( elements ) {
			Logging.getPrintStream().println("Processing ICM Element: " + elementOrTypeName);
		} else {
			Logging.getPrintStream().println("Processing ICM Type: " + elementOrTypeName);
		}

		parms.setName(elementOrTypeName.getLocalPart());
		ICM icm = builder.createICM(parms);

		// Add the global element
		if ( elements ) {
			icm.addElementDeclaration(null, null, elementOrTypeName, true);
		} else {
			icm.addGlobalTypeDefinition(elementOrTypeName, nillableType);
		}

		// Track the processing
		if ( elements ) {
			globalElements.add(elementOrTypeName);
		} else {
			globalTypes.add(elementOrTypeName);
		}


		icm.completedICM();

		try {
			if (p.getProperty("PGMINT").equals("COMMAREA")) {
				if (icm.getCommAreaLength() > 32767)
					throw new CICSWSDLException(MessageHandler.getMessage("DFHPI9589E"));
			}
		} catch (ICMException e) {
			CICSWSDLException newEx;
			if (icm.getMessages().length < 1) {
				newEx = new CICSWSDLException(e.getLocalizedMessage());
			} else {
				newEx = new CICSWSDLException(icm.getMessages());
			}
			newEx.initCause(e);
			throw newEx;
		}
		return icm;

	}

	/**
	 * Now we have all of the instances of the global elements created, create an ICM for every
	 * abstract type or sub type of an abstract type that has not been processed yet, and put
	 * them into a list.
	 *
	 * Due to recursion, further ICMs may be required to resolve yet more sub types. We must
	 * check this.
	 *
	 * The list is sorted before it is returned.
	 */

	private List<WSBindAbstractTypeEntry> processAbstractSubTypes(ICMBuilder builder, ICMCreationParameters parms) throws ICMException, IOException, CICSWSDLException {

		List<WSBindAbstractTypeEntry> abstractTypes = new ArrayList<WSBindAbstractTypeEntry>();

		//Find any types (either abstract types, or types which are sub-types of abstract types) which have not already been enabled
		//- so not also processing the same thing repeatedly if it crops up several times.
		Set<QName> typesToProcess = findTypesToEnable(builder);

		do { //keep on adding types from new nillables until there aren't any
			Iterator<QName> type = typesToProcess.iterator();
			while (type.hasNext()) {
				QName typeName = type.next();
				boolean nillable = builder.getNillableAbstractSubTypes().contains(typeName) ? true : false;
				ICM icm = createGlobalICM(typeName, builder, parms, TYPE, nillable);

				WSBindAbstractTypeEntry entry = new WSBindAbstractTypeEntry(typeName, icm);
				abstractTypes.add(entry);
			}
			typesToProcess = findTypesToEnable(builder); //look for any new ones that have been referenced by these abstract types.
		} while (!typesToProcess.isEmpty()); //until we fail to find any new ones

		Collections.sort(abstractTypes);

		return abstractTypes;
	}

	private Set<QName> findTypesToEnable(ICMBuilder builder) {
		//Any global types which are known to be nillable abstract subtypes and have not yet been
		//enabled as nillable are removed from the list of global types, so that they are processed
		//again as nillable
		Set<QName> typesToProcess = new HashSet<QName>();
		Set<QName> newNillables = new HashSet<QName>();
		
		newNillables.addAll(builder.getNillableAbstractSubTypes());
		newNillables.removeAll(enabledAsNillable);

		Iterator<QName> newNillablesIt = newNillables.iterator();
		while (newNillablesIt.hasNext()) {
			QName newNillableName = newNillablesIt.next();
			int indexInGlobalList = globalTypes.indexOf(newNillableName);
			if (indexInGlobalList > -1) {
				globalTypes.remove(indexInGlobalList);
			}
		}

		//We need to process the types which are abstract, or which are sub-classes of abstracts, that we haven't done before
		typesToProcess.addAll(builder.getAbstractSubTypes());
		typesToProcess.removeAll(globalTypes);

		enabledAsNillable.addAll(newNillables);

		return typesToProcess;
	}

	private Set<QName> enabledAsNillable = new HashSet<QName>();
}
