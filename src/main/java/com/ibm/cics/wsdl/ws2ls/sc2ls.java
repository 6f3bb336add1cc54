/*
 * Generates language structures and a bind file from the global elements and types of a schema or
 * WSDL, reading every setting from the properties object p. doAssistantSpecificProcessing builds
 * an ICM builder for the input and creates one ICM for each selected global element and type. It
 * then keeps adding ICMs for the abstract subtypes the builder reports, writes the bind file, and
 * generates one language structure set for each ICM. The pairs globalElements/elementICMs and
 * globalTypes/typeICMs are shared state: entry i of a name list always matches entry i of its ICM
 * list, and elements are numbered before types.
 */
package com.ibm.cics.wsdl.ws2ls;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMBuilder;
import com.ibm.cics.schema.ICMCreationParameters;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.impl.Factory;
import com.ibm.cics.schema.impl.ICMImplFromWSDL;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.schema.utils.RuntimeLevelHelper;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.GenericSetup;
import com.ibm.cics.wsdl.common.Logging;
import com.ibm.cics.wsdl.common.Util;
import com.ibm.cics.wsdl.common.XSDBind;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import org.xml.sax.SAXException;

/**
 * Class to perform all the ws2ls functionality for XSD inputs, both from
 * WSDL files and from a plain XSD file. All parameters are read from the
 * properties object.
 */
public class sc2ls extends GenericSetup {

    static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor 5655-Y04 (c) Copyright Sample Vendor 2008, 2016 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
    private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

    /**
     * Set only by getFileName, when no SCHEMA property exists, and never reset to false.
     */
    private boolean inputFromWSDL = false;
	
	/**
	 * The same map object is handed to apiResp in run and to every buildLangStructSetForArtifact
	 * call, so both sides work on one map.
	 */
	private Map<Object, String> PDSMEMs = new HashMap<Object, String> ();    
	/**
	 * Index-aligned with elementICMs; createICM appends to both in the same step.
	 */
	private List<QName> globalElements = new LinkedList<QName> ();
    /**
     * Index-aligned with typeICMs; findTypesToEnable removes from both at the same index, and
     * createICM appends to both.
     */
    private List<QName> globalTypes = new LinkedList<QName> ();
	private List<ICM> elementICMs = new LinkedList<ICM> ();
	private List<ICM> typeICMs = new LinkedList<ICM> ();
	
	/**
	 * Values for the boolean elements flag passed through processGlobalItems, createICM and
	 * reportUnprocessedItems.
	 */
	private static final boolean ELEMENT = true;
	private static final boolean TYPE = false;
	
	/**
	 * The shared collections are registered with apiResp before commonExecute fills them; this
	 * class passes 2 where the JSON subclass passes 5.
	 */
	public void run(String args[]) {		
		if(apiResp != null) {
			apiResp.setPDSMEMs(PDSMEMs);
			apiResp.setElementQNames(globalElements);
			apiResp.setTypeQNames(globalTypes);
		}

		commonExecute(args, 2, timestamp);
	}

	public static void main(String[] args) {
		sc2ls me = new sc2ls();
		me.run(args);
	}

	/**
	 * ICMs are built only when no vendor bind file is needed, and the bind file is built in both
	 * cases. Elements are processed before types, so element ICMs take the lowest generation
	 * numbers. Parsing and I/O failures are wrapped with the input file name, and ICM failures
	 * prefer the builder's collected messages.
	 */
	public void doAssistantSpecificProcessing() throws CICSWSDLException {
        ICMBuilder builder = null;

		try {
			if (!vendorBindFileNeeded) {
				builder = getICMBuilder();
				
                ICMCreationParameters parms = initialiseBuilderForICM(builder);         

	        	List<QName> elementsFromSchema = builder.getGlobalElements();
	        	List<QName> typesFromSchema = builder.getGlobalTypes();
	        	List<String> elementsFromUser = checker.getSchemaElements();
	        	List<String> typesFromUser = checker.getSchemaTypes();
	        	
	        	// Only user-requested items are counted here; abstract subtypes added by
	        	// processAbstractSubTypes are not, so a run that matches no requested element or
	        	// type fails even if subtypes exist.
	        	int numProcessed = processGlobalElements(elementsFromUser, elementsFromSchema, builder, parms);
	        	numProcessed += processGlobalTypes(typesFromUser, typesFromSchema, builder, parms);
	        	// Must follow the element and type passes, because findTypesToEnable leaves out
	        	// subtypes that are already in globalTypes.
	        	processAbstractSubTypes(builder, parms, typesFromSchema);
	        	// Runs after processing because processGlobalItems removes each matched name,
	        	// leaving only the requested names the schema lacked.
	        	reportUnprocessedElements(elementsFromUser);
	        	reportUnprocessedTypes(typesFromUser);

	        	if (numProcessed == 0) {
	        		throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9670E", null));
	        	}
	        	
	        	// generateBootStrapICM requires exactly one element ICM.
	        	if (checker.getBootStrapICM() != null) {
	        		generateBootStrapICM(checker.getBootStrapICM());
	        	}
			}
        	
        	
			File xsdBind = buildXSDBindFile();
        	// In the vendor bind case only the bind file is produced.
        	if (!vendorBindFileNeeded)
        		generateAllLangStructs(xsdBind);
		} catch (IOException e) {
			CICSWSDLException newEx = new CICSWSDLException(MessageHandler.buildMessage("DFHPI9523E", new Object[] {getFileName(),e.getLocalizedMessage()}));
			newEx.initCause(e);
			throw newEx;
		} catch (JAXBException e) {
			CICSWSDLException newEx = new CICSWSDLException(MessageHandler.buildMessage("DFHPI9523E", new Object[] {getFileName(),e.getLocalizedMessage()}));
			newEx.initCause(e);
			throw newEx;
		} catch (SAXException e) {
			CICSWSDLException newEx = new CICSWSDLException(MessageHandler.buildMessage("DFHPI9523E", new Object[] {getFileName(),e.getLocalizedMessage()}));
			newEx.initCause(e);
			throw newEx;
		} catch (ICMException exc) {
			CICSWSDLException newEx;
			// builder is still null when getICMBuilder itself threw.
			if (builder != null && builder.getMessages().length > 0) {
				newEx = new CICSWSDLException(builder.getMessages());				
			} else {
				newEx = new CICSWSDLException(exc.getLocalizedMessage());
			}
			newEx.initCause(exc);
			throw newEx;
		}
	}
	
	public String getBindFileName() {
		return p.getProperty("XSDBIND");
	}
	
	public XSDBind initBindFile() {
       return new XSDBind(isUTF8RequiredForXML("XMLCP"), isUsEBCDICRequiredForXML("XMLCP"), checker.getWSDLEncodingRequired());
	}
	
	private File buildXSDBindFile() throws IOException, ICMException, JAXBException, SAXException, CICSWSDLException {
		XSDBind xsdbind = initBindFile();

		File topLevelFile = getSchemaFile();
		return xsdbind.buildXSDBindFile(getBindFileName(),
				topLevelFile.getName(),
				RuntimeLevelHelper.WSBindMajorVerToRuntimeStr(checker
						.getWSBindVerNumber()), timestamp,
						p.getProperty("CCSID"),
						null,
				globalElements, elementICMs, globalTypes, typeICMs,
				ICM.MAPPING_LEVELS[mappingLevel], p.getProperty("BUNDLE"),
				topLevelFile, p.getProperty("VENDOR-CONVERTER-NAME"), vendorMetaData);
	}
	
    protected File getSchemaFile() {
		return new File(getFileName());
	}
    
    /**
     * getFileName is called before inputFromWSDL is read, so the flag reflects the current input;
     * for WSDL input the URIs of every type section are added to the builder.
     */
    private ICMBuilder getICMBuilder() throws CICSWSDLException, FileNotFoundException, ICMException {
    	List<Object> allTypesSections = null;
    	String filename = getFileName();
        Util.checkXMLEncoding(filename, Logging.getPrintStream(), isZOS());

        if (inputFromWSDL) {
        	WSDLFile wsdl = new WSDLFile(filename, true, null, null, isZOS(), checker.isXmlOnly(), false);
        	allTypesSections = wsdl.getURIsForTypeSections(filename, null);
        }
        
    	ICMBuilder builder = Factory.createICMBuilderFromWSDL(filename, lang, Logging.getPrintStream());

    	if (allTypesSections != null) {
        	builder.addURIs(allTypesSections);
    	}
    	
    	return builder;
    }

    /**
     * One ICM is created with the placeholder name TMP and an empty QName; parms is then reused
     * for every later ICM, with createICM changing only its name.
     */
    private ICMCreationParameters initialiseBuilderForICM(ICMBuilder builder) throws IOException, ICMException {
        ICMCreationParameters parms = builder.getICMCreationParameters();
        parms.populateParametersObject("TMP", ICM.BindingStyle.DOCUMENT_STYLE,
    									new QName("", ""),
    									ICM.XMLContentType.XML_ELEMENT,
    									mappingLevel,
    									true,
    									charVaryingLimit,
    									charVarying,
    									defaultCharMaxlength,
    									charMultiplier,
    									useHexFloat,
    									inlineMaxOccursLimit,
    									false,
    									lang,
    									null,
    									false,
    									false,
    									useAbstimeDates,
    									dataTruncationSupported,
    									allowsContainers,
    									p,
    									defaultFractionDigits,
    									platform);
    	{
        	builder.createICM(parms);
    	}
    	
    	return parms;
    }
    
    private int processGlobalElements(List<String> elementsFromUser, List<QName> elementsFromSchema, ICMBuilder builder, ICMCreationParameters parms) throws ICMException, IOException {
    	return processGlobalItems(elementsFromUser, elementsFromSchema, builder, parms, ELEMENT);
    }
    
    private int processGlobalTypes(List<String> typesFromUser, List<QName> typesFromSchema, ICMBuilder builder, ICMCreationParameters parms) throws ICMException, IOException {
    	return processGlobalItems(typesFromUser, typesFromSchema, builder, parms, TYPE);
    }

    /**
     * ALL selects every schema item only when it is the sole entry; otherwise items match on local
     * part alone. Example: the user lists [order, item] and the schema has {ns}order and
     * {ns}customer; order is created and removed from the user list, customer is only logged, 1 is
     * returned and [item] is left for reporting.
     */
    private int processGlobalItems(List<String> itemsFromUser, List<QName> itemsFromSchema, ICMBuilder builder, ICMCreationParameters parms, boolean elements) throws ICMException, IOException {
    	boolean enableAllItems = false;
 
    	if (itemsFromUser.size() == 1 && itemsFromUser.get(0).equals("ALL")) {
    		enableAllItems = true;
    	}
    	    	
        int numProcessed = 0;
        for(int genNumber=0;genNumber<itemsFromSchema.size();genNumber++)  {
        	QName qname = itemsFromSchema.get(genNumber);
           	if (elements)
        		Logging.getPrintStream().println("Found ICM Element: " + qname);//$NON-NLS-1$
           	else
           		Logging.getPrintStream().println("Found ICM Type: " + qname);//$NON-NLS-1$
           	
        	if (enableAllItems || itemsFromUser.contains(qname.getLocalPart())) {
        		createICM(qname, builder, parms, elements, false);
         		// Because the name is removed, a second schema item with the same local part in
         		// another namespace is processed only if the user listed the name twice; with ALL,
         		// every item is processed.
         		itemsFromUser.remove(qname.getLocalPart());
        		numProcessed++;
        	}
        }
        return numProcessed;
    }

	/**
	 * Each ICM is named by the local part and completed before its name and ICM are appended at
	 * the same position in the matching pair of lists.
	 */
	private void createICM(QName qname, ICMBuilder builder, ICMCreationParameters parms, boolean elements, boolean nillableType) throws ICMException, IOException {
	 	if (elements)
    		Logging.getPrintStream().println("Processing ICM Element: " + qname);//$NON-NLS-1$
       	else
       		Logging.getPrintStream().println("Processing ICM Type: " + qname);//$NON-NLS-1$

       	parms.setName(qname.getLocalPart());
		ICM icm = builder.createICM(parms);
		if (elements)
			icm.addElementDeclaration(null, null, qname, true);
		else
			icm.addGlobalTypeDefinition(qname, nillableType);
		icm.completedICM();
		if (elements) {
			globalElements.add(qname);
			elementICMs.add(icm);
		} else {
			globalTypes.add(qname);
			typeICMs.add(icm);
		}
	}
    
    /**
     * Loops until findTypesToEnable returns nothing new, because each pass of createICM calls can
     * make the builder report further abstract subtypes or newly nillable ones.
     */
    private void processAbstractSubTypes(ICMBuilder builder, ICMCreationParameters parms, List<QName> allDataTypes) throws ICMException, IOException {
    	List<QName> typesToProcess = findTypesToEnable(builder);
    	do {
    		Iterator<QName> type = typesToProcess.iterator();
    		while(type.hasNext())  {
    			QName typeName = type.next();
    			boolean nillable = builder.getNillableAbstractSubTypes().contains(typeName);
    			createICM(typeName, builder, parms, false, nillable);
    		}
    		typesToProcess = findTypesToEnable(builder);
    	} while (!typesToProcess.isEmpty());
    }

    /**
     * A subtype that is newly nillable and already in globalTypes has its name and ICM dropped at
     * the same index, so it is returned again and rebuilt as nillable. Example: subtypes [B, A],
     * globalTypes holds A, and A is newly nillable; A is dropped, and [A, B] is returned in sorted
     * order.
     */
    private List<QName> findTypesToEnable(ICMBuilder builder) {
    	List<QName> typesToProcess = new ArrayList<QName> ();
    	Set<QName> newNillables = new HashSet<QName> ();
    	newNillables.addAll(builder.getNillableAbstractSubTypes());
    	newNillables.removeAll(enabledAsNillable);
    	
    	Iterator<QName> newNillablesIt = newNillables.iterator();
    	while (newNillablesIt.hasNext()) {
    		QName newNillableName = newNillablesIt.next();
    		int indexInGlobalList = globalTypes.indexOf(newNillableName);
    		if (indexInGlobalList > -1) {		// newly nillable: drop the existing ICM so the type is processed again
    			globalTypes.remove(indexInGlobalList);
    			typeICMs.remove(indexInGlobalList);
    		}
    	}
    	
    	typesToProcess.addAll(builder.getAbstractSubTypes());
    	typesToProcess.removeAll(globalTypes);
    	
    	// A type is dropped and rebuilt at most once, which lets the loop in
    	// processAbstractSubTypes end.
    	enabledAsNillable.addAll(newNillables);
    	
    	// sort the types into a consistent order
        Collections.sort(typesToProcess, new ICMImplFromWSDL. QNameComparator());

    	return typesToProcess;
	}

    /**
     * Grows across all calls to findTypesToEnable within one run.
     */
    private Set<QName> enabledAsNillable = new HashSet<QName> ();

	/**
	 * Member names for types are computed before any structure is generated, so structures can
	 * refer to types by member name. Generation numbers run over elements first, then types.
	 * Example: with 2 elements and 3 types, the first type gets number 2.
	 */
	private void generateAllLangStructs(File xsdBind) throws CICSWSDLException {
        LangStructManager manager;

        manager = new LangStructManager(usePDSFiles(), isZOS());
		Map<QName, String> typeMemberNameMap = new HashMap<QName, String> ();

		for(int genNumber=0;genNumber<globalTypes.size();genNumber++)  {
			QName qType = globalTypes.get(genNumber);
			// Offset by the element count so that it matches the generation number used for the
			// same type below.
			String fmtdPDSName = manager.formatName(p.getProperty("PDSMEM"),genNumber + globalElements.size(), lang);
			typeMemberNameMap.put(qType, fmtdPDSName);
		}

		for (int genNumber=0;genNumber<globalElements.size();genNumber++) {
			generatelangStructs(elementICMs.get(genNumber), globalElements.get(genNumber), genNumber, xsdBind, ICM.XMLContentType.XML_ELEMENT, typeMemberNameMap);
		}

		for(int genNumber=0;genNumber<globalTypes.size();genNumber++)  {
			generatelangStructs(typeICMs.get(genNumber), globalTypes.get(genNumber), genNumber+globalElements.size(), xsdBind, ICM.XMLContentType.XML_TYPE, typeMemberNameMap);
		}
	}
    
    private void reportUnprocessedElements(List<String> elementNames) throws CICSWSDLException {
    	reportUnprocessedItems(elementNames, ELEMENT);
    }
   
    private void reportUnprocessedTypes(List<String> typeNames) throws CICSWSDLException {
    	reportUnprocessedItems(typeNames, TYPE);
    }
   
    /**
     * ALL is discarded first, and an empty remainder is not an error. Each remaining name except
     * the last is logged, and the last one is thrown. Example: [ALL, a, b] logs a and throws for
     * b.
     */
    private void reportUnprocessedItems(List<String> itemNames, boolean elements) throws CICSWSDLException {
    	itemNames.remove("ALL");//$NON-NLS-1$
    	
    	int numOfItems = itemNames.size();    	
    	if (numOfItems < 1) {
    		return;
    	}
    	
    	String messageNumber = null;
    	if (elements) {
       		messageNumber = "DFHPI9669E";
    	} else {
    		messageNumber = "DFHPI9674E";
    	}
    	for (int i=0; i < numOfItems -1; i++) {
    		Logging.writeMessage(12, messageNumber, new String[] {itemNames.get(i)});
    	}
    	throw new CICSWSDLException(MessageHandler.buildMessage(messageNumber, new String[] {itemNames.get(numOfItems-1)}));
    }

	/**
	 * SCHEMA takes precedence over WSDL; the result is null when neither property is set.
	 */
	public String getFileName() {
		String filename = p.getProperty("SCHEMA");
		if (filename == null) {
			// Not there, so the user must have used the -WSDL flag.
			filename = p.getProperty("WSDL");
			inputFromWSDL = true;
		}
		return filename;
	}
	
	/**
	 * Each ICM gets a fresh manager, with its structure name derived from REQUEST_STRUCT and
	 * PDSMEM.
	 */
	public void generatelangStructs(ICM theICM,
			QName elementQName,
			int generationNumber,
			File xsdbind,
			ICM.XMLContentType icmType,
			Map<QName, String> typeMemberNameMap) throws CICSWSDLException {
		
		LangStructManager manager;
		

		manager = new LangStructManager(usePDSFiles(), isZOS());
		String strucName;
		strucName = manager
				.getStrucName(p.getProperty("REQUEST_STRUCT"), p
						.getProperty("PDSMEM"));
		
		String pdsEncodingName = p.getProperty("PDSCP");
		Charset pdsEncoding = null;
		
		// Charset.forName throws an unchecked exception for an illegal or unsupported name.
		if (pdsEncodingName != null) {
			pdsEncoding = Charset.forName(pdsEncodingName);
		}
			
		manager.buildLangStructSetForArtifact(p.getProperty("PDSMEM"),
				generationNumber, lang, strucName, theICM,
				(String) null, elementQName, "NA",
				pdsEncoding, mappingLevel, -1, 
				checker.getLevelIncrementSize(),
				PDSMEMs,
				icmType, 
				2,
				typeMemberNameMap,
				p);
		try {
			manager.writeLangStructs(p.getProperty("PDSLIB"));
		} catch (IOException e) {
			// The bind file written earlier is removed, so no bind file is left behind without its
			// structures.
			xsdbind.delete();
			CICSWSDLException newEx = new CICSWSDLException(e.getLocalizedMessage());
			newEx.initCause(e);
			throw newEx;
		}
	}
	
	 /**
	   * Create the bootstrap icm
	  
	   * @param parameters Parameter string.
	   * @throws ICMException 
	   * @throws IOException 
	*/
	private void generateBootStrapICM(String parameters) throws IOException, ICMException {
		// The single element ICM is serialised and passed on with the input file's base name.
		if (elementICMs.size() != 1) {
			throw new RuntimeException("INTERNAL_ERROR: number of ICMs for a bootstrap ICM is != 1");//$NON-NLS-1$
		}
		ICM theICM = elementICMs.get(0);
		
		File f = new File(getFileName());
		BootStrapICM bs = new BootStrapICM();
		bs.generateBootStrapICM(parameters, theICM.toByteArray(), f.getName());
	}

}
