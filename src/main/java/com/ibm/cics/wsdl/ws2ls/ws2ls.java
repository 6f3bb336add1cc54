package com.ibm.cics.wsdl.ws2ls;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.schema.utils.RuntimeLevelHelper;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.GenericSetup;
import com.ibm.cics.wsdl.common.Logging;
import com.ibm.cics.wsdl.common.WSBind;
import com.ibm.cics.wsdl.common.WSBindAbstractTypeEntry;
import com.ibm.cics.wsdl.common.WSBindOperationEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The WSDL to language structure assistant.
 * 
 * <ul>
 * <li> {@link #doAssistantSpecificProcessing()}, from GenericSetup, creates the
 * {@link com.ibm.cics.wsdl.ws2ls.WSDLFile}, which reads and checks the WSDL.
 * <li> {@link com.ibm.cics.wsdl.ws2ls.WSDLToICM} builds the request and response
 * ICMs for each operation.
 * <li> {@link com.ibm.cics.wsdl.common.WSBind} collects the operations and the
 * endpoint information and writes the .wsbind file.
 * <li> {@link com.ibm.cics.wsdl.ws2ls.LangStructManager} then builds the language
 * structures and writes them (if required).
 * </ul>
 */
public class ws2ls extends GenericSetup {

    /** COPYRIGHT statement */
    static final String COPYRIGHT = "Licensed Materials - Property of Example Corp " + // $NON-NLS-2$
            "5655-Y04 " +
            "(c) Copyright Example Corp. 2004, 2015 " + // $NON-NLS-3$
            "All Rights Reserved."
            + // $NON-NLS-1$
            " US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; // Finish $NON-NLS$
    /** SCCS ID for use in messages */
    private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%"; //$NON-NLS-1$

    /** Flag that records SOAP 1.2 over HTTP */
    private boolean soap12HTTPTransport = false;

    /** True if this is an old style WSDL 1.1 (default) */
    private boolean oldStyleWSDL_1_1 = true;

    /** Map of memberName/program pairs */
    protected Map<Object, String> REQMEMs = new HashMap<Object, String>();

    /** Map of memberName/program pairs */
    protected Map<Object, String> RESPMEMs = new HashMap<Object, String>();

    /** Property list of member Name and program pairs */
    protected Map<Object, String> PDSMEMs = new HashMap<Object, String>();

    private int fileCount = 0;
    
    /** Boolean to control issue of 9680W */
    private boolean msg9680WEmitted = false;

    /** The epr action assigned for a calculated action */
    protected static final char CALCULATED_ACTION = 'C';
    
    /** The epr action assigned for a supplied action */
    protected static final char SUPPLIED_ACTION = 'S';
    
    /** Max comm area size */
    public static final long MAX_COMMAREA_SIZE = 32767;

    /**
     * assistant main. 
     * The default constructor (super class) is used.
     * 
     */
    @Override
    public void run(String[] args) {
        // Pass the member maps to the API response if there is one
        if (apiResp != null) {
            apiResp.setREQMEMs(REQMEMs);
            apiResp.setRESPMEMs(RESPMEMs);
        }
        
        // execute the code
        commonExecute(args, 0, timestamp);
    }

    /**
     * main code starts here
     * @param args
     */
    public static void main(String[] args) {
        // create the new self and then run
        ws2ls me = new ws2ls();
        me.run(args);
    }

    /**
     * Perform ws2ls specific processing on the WSDL
     * 
     * <p>
     * The WSDL is read and checked, an ICM is built for the request and the
     * response of each operation, the .wsbind file is written and the language
     * structures are created and written (if required).
     * 
     * <p>
     * If writing the language structures fails, the .wsbind file is deleted.
     * 
     * 
     * @throws CICSWSDLException
     *             (fatal error)
     */
    @Override
    public void doAssistantSpecificProcessing() throws CICSWSDLException {

        // Fetch the WSDL from the registry if a registry client is set up
        if (isRegistryClientSetup()) {
            retrieveFromRegistry();
        }

        // Create the WSDLFile for the WSDL

        String pgmName = (String) p.getProperty("PGMNAME");
        boolean providerMode = (pgmName != null && ! "".equals(pgmName) && ! " ".equals(pgmName));
        String wsdlFileName = p.getProperty("WSDL");
        final WSDLFile wsdl;
        try {
            wsdl = new WSDLFile(
                            wsdlFileName,
                            providerMode,
                            "Remove when policy enabled",
                            p.getProperty("WSBIND"),
                            isZOS(),
                            checker.isXmlOnly(), false);
        } catch (CICSWSDLException e) {
            PrintStream logger = Logging.getPrintStream();
            File absoluteFile = new File(wsdlFileName).getAbsoluteFile();
            try { 
                FileReader fr = new FileReader(absoluteFile);
                BufferedReader bf = new BufferedReader(fr);

                // echo the content of the failing file to the log
                logger.println();
                logger.println("Exception found in file: " + absoluteFile);
                logger.println("------------------------");
                logger.println();
                
                String line = bf.readLine();
                while (line != null) {
                    logger.println(line);
                    line = bf.readLine();
                }
                logger.println();
                bf.close();
            } catch (Exception ee) {
                // Do nothing.
            }
            throw e;
        }
 
        // early on (besides validation) we do version sanity checking 
        if (wsdl.isWSDL_2_0()) {
            checker.checkMinRuntimeLevel_2_0(3);
            wsBindVer = checker.getWSBindVerNumber();
        }
        
        // Generic Checking: Ensures binding name and style are consistent with
        // user property file.
        p.put("BINDING", wsdl.getBindingName(p.getProperty("BINDING")));

        // If user input STYLE, then wsdl determined style must be consistent
        // with input STYLE
        String bindingStyle = wsdl.checkConsistentStyle();

        // Document wrapped style overrides the binding style
        if (wsdl.isDocWrappedStyle()) {
            bindingStyle = "WRAPPED";
        }

        if (bindingStyle != null) {
            p.put("STYLE", bindingStyle);
        }
        wsdl.setStyle(bindingStyle);
 
        // Record the WSDL endpoint address
        String wsdlEndpointAddress;
 
        wsdlEndpointAddress = wsdl.getEndpoint(p.getProperty("WSDL-SERVICE"));
        p.put("ENDPOINT", wsdlEndpointAddress);
 
        // A COMMAREA program can only handle a single operation
        if (wsdl.moreThanOneOperations() &&
                (p.getProperty("PGMNAME") != null) && 
                (p.getProperty("PGMINT").equals("COMMAREA"))) {
            // we have a problem if the user specifies a comm interface .
            throw new CICSWSDLException(MessageHandler.getMessage("DFHPI9612E"));
        }
 
        
        // Helper flags for the SOAP version and the HTTP transport
        boolean soap_1_1_httpTransport = false;
        boolean soap11 = false;
        int soapVer = 0;

        if (wsdl.isSOAP_1_1_OverHttp()) {
            soap_1_1_httpTransport = true;
            soap11 = true;
            soapVer = 1;
        } else if (wsdl.isSOAPOverHttp()) {
            soap12HTTPTransport = true;
            soapVer = 2;
        }

        oldStyleWSDL_1_1 = wsdl.isWSDL_1_1_withOldStyleBindings();

        // special case: wsdl version
        int wsdlVer = 0;
        if (wsdl.isWSDL_1_1()) wsdlVer = 1;
        if (wsdl.isWSDL_2_0()) wsdlVer = 2;

        boolean useCommarea = ((String) (p.getProperty("PGMINT"))).equals("COMMAREA");
        
        // Operation Name check - creates the list of operations that will be processed
        List<String> operationNames = wsdl.getOperationNames(this.operationNames, p.getProperty("WSDL-SERVICE"), useCommarea);
        if (apiResp != null) apiResp.setOperationNames(operationNames);
        
        // policy attachment processing
        processPolicyAttachments(wsdl, operationNames);
        
        // The LangStructManager requires a filled WSBind object. (REQMEMs and
        // PDSMEMs)
        WSBind wsbind = new WSBind(p, wsBindVer, vendorBindFileNeeded, vendorMetaData, soapVer, wsdlVer, mappingLevel, null, null);

        // initial ICM for wsbind structure (input/output)
        ICM requestICM, responseICM;

        for (Iterator<String> operations = operationNames.iterator(); operations.hasNext();) {
            String operationName = (String) operations.next();

            WSDLToICM x = new WSDLToICM(wsdl, operationName, p, mappingLevel,
                    soap11, this.charVaryingLimit, this.charVarying,
                    this.defaultCharMaxlength, this.charMultiplier, this.useHexFloat, useCommarea, this.inlineMaxOccursLimit,
                    this.interceptor, this.useAbstimeDates, this.dataTruncationSupported, this.defaultFractionDigits, this.platform);

            requestICM = null;
            responseICM = null;
            
            if (!vendorBindFileNeeded && !((Boolean) p.get("XML-ONLY"))) {
                requestICM = x.getOperationICM(ICM.XMLContentType.SOAP_REQUEST);
                responseICM = x.getOperationICM(ICM.XMLContentType.SOAP_RESPONSE);
                
                try {
                    // -----------------------------------------------------------------
                    // Optional step.: Validate structure (only with comm interface)
                    // -----------------------------------------------------------------

                    // check the size of the commarea if it is a COMMAREA
                    if (((String) (p.getProperty("PGMINT")))
                            .equals("COMMAREA") &&
                            ((requestICM != null && (requestICM
                            .getCommAreaLength() > MAX_COMMAREA_SIZE)) || 
                            (responseICM != null && (responseICM
                            .getCommAreaLength() > MAX_COMMAREA_SIZE)))) {
                        throw new CICSWSDLException(MessageHandler.getMessage(
                                "DFHPI9589E"));
                    }
                } catch (ICMException e) {
                    CICSWSDLException newEx;
                    if (requestICM != null && requestICM.getMessages().length >= 1) {
                        newEx = new CICSWSDLException(requestICM.getMessages());
                    } else {
                        newEx = new CICSWSDLException(e.getLocalizedMessage());
                    }
                    newEx.initCause(e);
                    throw newEx;
                }
            }
            // Build the operation
            WSBindOperationEntry operation = createOperation(wsdl,
                    operationName, requestICM, responseICM, soap_1_1_httpTransport, useCommarea);
                    wsbind.addOperation(operation);
        }
                    
        // If supported, build the abstract types
        if (RuntimeLevelHelper.supportsRuntimeLevel_2_2(wsBindVer)) {
            createAbstractTypes(wsbind, wsdl, soap11, useCommarea);
        }
        
        // Now in a position to write the WSBIND if required
        wsbind.setSyncOnReturn(syncOnReturn);

        // If not vanilla doc style check for unique signatures
        if (bindingStyle != null && bindingStyle.indexOf("WRAPPED") == -1 && 
                !bindingStyle.equalsIgnoreCase("RPC")) {
            wsbind.checkUniqueSigs();
        }

        // get the endpoint address, if relevant
        String eprAddress = wsdl.getEndpointEPRAddress(p.getProperty("WSDL-SERVICE"), p.getProperty("BINDING"));
        if (RuntimeLevelHelper.supportsRuntimeLevel_3_0(wsBindVer)) {
            if (wsdlEndpointAddress != null && eprAddress != null) {
                // Check the WSDL soap address or for WSDL 2.0, the HTTP address and the CICS address
                // if they differ the stop 
                if (!wsdlEndpointAddress.equals("") && !eprAddress.equals(wsdlEndpointAddress)) {
                    if (wsdl.isWSDL_1_1()) {
                        throw new CICSWSDLException(
                            MessageHandler.buildMessage(
                                "DFHPI9672E",
                                new Object[] {}
                            )
                        );
                    } else {
                        throw new CICSWSDLException(
                            MessageHandler.buildMessage(
                                "DFHPI9673E",
                                new Object[] {}
                            )
                        );
                    }         
                }
                
                String epr = wsdl.getEndpointEPR(p.getProperty("WSDL-SERVICE"), p.getProperty("BINDING"));
                wsbind.setEndpointReference(epr);
            }
        } else {
            // Issue an un-supported epr element (one time only)
            if (eprAddress != null && msg9680WEmitted == false) {
                msg9680WEmitted = true;
                Logging.writeMessage(4, "DFHPI9680W", new Object[] {});
            } 
        }

        // output WSBind here
        wsbind.writeToFile(p.getProperty("WSBIND"), timestamp, wsdl
                .getTargetNameSpace(), getPortNamespaceAndName(wsdl));
 
        if (!vendorBindFileNeeded && !((Boolean) p.get("XML-ONLY"))) {

            // -----------------------------------------------------------------
            // // Build and write language structures file
            // -----------------------------------------------------------------        

            LangStructManager manager = new LangStructManager(usePDSFiles(), isZOS());
            
            manager.buildWSDLLangStructs(wsbind.getOperations(), p,
                    mappingLevel, REQMEMs, RESPMEMs, PDSMEMs, checker
                    .getLevelIncrementSize());

            try {
                // Write the langStructs file/s if required.
                manager.writeLangStructs((String) p.getProperty("PDSLIB"));
            } catch (IOException e) {
              //  We need to delete the wsBind file if there is a problem
              //  creating the files. 
                wsbind.deleteFile();

                CICSWSDLException newEx = new CICSWSDLException(e
                        .getLocalizedMessage());
                newEx.initCause(e);
                throw newEx;
            }
        }

        // If we have got here then there are no fatal errors.
        // So now perform any final steps, including reporting Features.
        wsdl.handleAllFeatures(operationNames);
    }
    
    /**
     * Creates Abstract Types
     * 
     * @param wsbind The wsBind file to add the types to
     * @param wsdl the WSDL being analysed
     * @param soap11 if SOAP11 or 12
     * @param useCommarea True, Commarea, false otherwise
     * @throws CICSWSDLException
     */
    private void createAbstractTypes(WSBind wsbind, WSDLFile wsdl, boolean soap11, boolean useCommarea) throws CICSWSDLException {
        
        if (!vendorBindFileNeeded && !((Boolean) p.get("XML-ONLY"))) {
        
            WSDLToICM icmMaker = new WSDLToICM(wsdl, "", p, mappingLevel, soap11, this.charVaryingLimit,
                                               this.charVarying, this.defaultCharMaxlength, this.charMultiplier, this.useHexFloat, 
                                               useCommarea, this.inlineMaxOccursLimit,
                                               this.interceptor, this.useAbstimeDates, this.dataTruncationSupported, this.defaultFractionDigits, this.platform);
    
            List<WSBindAbstractTypeEntry> types = icmMaker.getAbstractTypes();
            
            if (types.size() > 0 ) {
                String programInterface = (String)p.get("PGMINT");
                if (!(programInterface.equalsIgnoreCase("CHANNEL") ||
                        programInterface.equalsIgnoreCase("NA"))) 
                {
                    throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9676E", null));
                }
                
                for (int i = 0; i < types.size(); i++) {
                    wsbind.addOperation(types.get(i));
                }
            } 
        }        
    }
    
    /**
     * Return the wsbind header information: the service namespace and the
     * port name.
     */
    private String getPortNamespaceAndName(WSDLFile wsdl) throws CICSWSDLException {
        String portNSName = "";
        portNSName = wsdl.getEndpointName(p.getProperty("WSDL-SERVICE"), p.getProperty("BINDING"));
        if (!portNSName.equals(" ")) {
            QName service = wsdl.getServiceQName(p.getProperty("WSDL-SERVICE"));
            portNSName = service.getNamespaceURI() + " " + portNSName;
        }
        return portNSName;
    } 
     
    /**
     * Process the block of policy attachments
     * 
     * @param wsdl
     *            the wsdl file being considered.
     * @param operationNames
     *            the list of valid operations
     * @throws CICSWSDLException
     */
    private void processPolicyAttachments(WSDLFile wsdl, List<String> operationNames) throws CICSWSDLException {
        wsdl.getPolicyAttachmentsForService();

        if (operationNames != null) {
            Iterator<String> operationNamesIt = operationNames.iterator();
            while (operationNamesIt.hasNext()) {
                String opName = (String) operationNamesIt.next();
                wsdl.getPolicyAttachmentsForOperation(opName);
                wsdl.getPolicyAttachmentsForMessage(opName, 1);
                wsdl.getPolicyAttachmentsForMessage(opName, 2);
            }
        }
    }

    /**
     * Create an operationEntry
     * 
     * @param wsdl
     * @param operationName operation name to add to set
     * @param requestICM  the req
     * @param responseICM the res
     * @param http11Transport True if SOAP 1.1 over HTTP
     * @param useCommarea True if a COMMAREA interface is used
     * 
     * @return a new WSBindOperationEntry
     * @throws CICSWSDLException
     */
    private WSBindOperationEntry createOperation(WSDLFile wsdl,
            String operationName, ICM requestICM, ICM responseICM,
            boolean http11Transport, boolean useCommarea)
            throws CICSWSDLException {

        // 2 when HTTP POST is used, 1 otherwise
        int httpMethod = 1;
        if (wsdl.useHTTP_POST(operationName))
            httpMethod = 2;

        URI mepURI = wsdl.getMEP(operationName, useCommarea);
        // 1 = request/response, 2 = in-only, 3 = robust in-only, 4 = in-optional-out
        int mep = 1;

        if (mepURI.equals(WSDLFile.MEP_IN_ONLY_URI)) {
            mep = 2;
        } else if (mepURI.equals(WSDLFile.MEP_IN_OPTIONAL_OUT_URI)) {
            mep = 4;
        } else if (mepURI.equals(WSDLFile.MEP_ROBUST_IN_ONLY_URI)) {
            mep = 3;
        } 

        WSBindOperationEntry myOp =
            new WSBindOperationEntry(operationName,
                    requestICM,
                    responseICM,
                    mep,
                    httpMethod);
            
        if (!wsdl.requestMessageRequired(operationName)) {
            if (! wsdl.isStyleSetForOperation(operationName)) { 
                throw new CICSWSDLException(
                        MessageHandler.buildMessage("DFHPI9590E", new Object[]{operationName}));
            } else { 
                throw new CICSWSDLException(
                        MessageHandler.buildMessage("DFHPI9591E", new Object[]{operationName}));
            }
        }
 
        // Runtime Signature that will differentiate this operation.
        String sig = wsdl.getRuntimeSignature(operationName);
        if (!sig.equals("")) {
            myOp.setSignature(sig);
            Logging.getPrintStream().println(
                    "Operation: " + operationName + " Signature: " + sig);
            Logging.getPrintStream().println("----------");
        }

        String soapAction = wsdl.getSoapAction(operationName);
        myOp.setSoapAction(soapAction);
        
        
        if (http11Transport) {
            if (soapAction == null) {
                Logging.writeMessage(4, "DFHPI9592W", new Object[]{operationName});
            }
        } else {
            if (soapAction != null) {
                if (soap12HTTPTransport) {
                    if (oldStyleWSDL_1_1) {
                        Logging.writeMessage(4, "DFHPI9593W", new Object[]{operationName});
                    }
                } else {
                    // SOAP over a transport other than HTTP
                    Logging.writeMessage(4, "DFHPI9594W", new Object[]{operationName});
                }
            }
        }
        String action = wsdl.getInputAction(operationName, mep);
        
        if (RuntimeLevelHelper.supportsRuntimeLevel_3_0(wsBindVer)) {
            // Check if soapAction and the WSDL analysed input are different
            // and if so stop processing
            if ((soapAction != null && ! soapAction.equals("")) && action.charAt(0) == SUPPLIED_ACTION && 
                    ! action.substring(1).equals(soapAction)) {
                throw new CICSWSDLException(
                        MessageHandler.buildMessage(
                                "DFHPI9671E",
                                new Object[] { operationName }));
            }
            
            // Now set the actual input soapaction if required (else it is set to 'C')
            if ((soapAction != null && ! soapAction.equals("")) && action.charAt(0) == CALCULATED_ACTION) {     
                action = SUPPLIED_ACTION + soapAction;
            }

            myOp.setInputAction(action);

            // Do the output and faults as well
            if ((mep == 4) || (mep == 1)) {
                action = wsdl.getOutputAction(operationName, mep);
                myOp.setOutputAction(action);
            } else {
                action = "C";
                myOp.setOutputAction(action);
            }

            List<WSAddressingFault> faultActions = wsdl.getFaultAction(operationName, mep);
            myOp.setFaultActions(faultActions);
        } else {
            if ((action != null && action.charAt(0) == SUPPLIED_ACTION) && msg9680WEmitted == false) {
                msg9680WEmitted = true;
                Logging.writeMessage(4, "DFHPI9680W", new Object[] {});
            } 
        }

        return myOp;
    }

    /**
     * Get the filename
     * @return the name of the WSDL file.
     */
    @Override
    public String getFileName() {
        return (String) p.getProperty("WSDL");
    }   
    
    private void retrieveFromRegistry() throws CICSWSDLException {
        if (p.getProperty("WSRR-USERNAME") != null) {
            registryClient.setHttpBasicAuthParameter(p.getProperty("WSRR-USERNAME"), p.getProperty("WSRR-PASSWORD"));
        }
        String rName = (String) p.getProperty("WSRR-NAME");
        String rNamespace = (String) p.getProperty("WSRR-NAMESPACE");
        String rVersion = (String) p.getProperty("WSRR-VERSION");
        fileCount = registryClient.retrieveWSDL( rName, rNamespace, rVersion, getFileName());
        if (fileCount == 0) {
            if (rNamespace == null || rNamespace.equals("")) 
                rNamespace = "*";
            if (rVersion == null || rVersion.equals("")) 
                rVersion = "*";
            throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9821E", new Object[]{rName, rNamespace, rVersion}));
        }        
    }
}
