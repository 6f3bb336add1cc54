package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMCreationParameters;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMLengthException;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.common.ParmChecker;
import java.io.PrintStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;

import javax.xml.namespace.QName;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDFactory;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;

public class ICMImplFromWSDL implements ICM {
    static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. 5655-Y04 (c) Copyright Example Corp. 2005, 2016 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

    private static final String EXCLUSIVE_SUFFIX = "Exclusive";
    private static final String INCLUSIVE_SUFFIX = "Inclusive";

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    // This is a handle on the thing that made us, so we can get at the options, etc
    private ICMBuilderImpl builder = null;
    private String[] messagesCache;

    private boolean trace = false;
    private PrintStream logger = null;

    private int indent = 1;

    private ICMContentHolder ich = null;

    private ICMLevelState topLevelState = null;

    private String wsdlOperationNameSpace = null;
    private String wsdlOperationName = null;

    private Set<String> allStructures = new HashSet<String>();

    private boolean complete = false;
    private boolean startingFromWSDL = false;

    private Set<XSDTypeDefinition> allInScopeTypes = new HashSet<XSDTypeDefinition>();

    private StringBuilder seededXPATH = new StringBuilder(); // XPATH that reflects any seeding performed

    private final static String SCHEMA4SCHEMA = "http://www.w3.org/2001/XMLSchema";
    protected final static String SCHEMA4XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final static String WSADDRESSING_SUBMISSION_NS = "http://schemas.xmlsoap.org/ws/2004/08/addressing";
    private final static String WSADDRESSING_RECOMMENDATION_NS = "http://www.w3.org/2005/08/addressing";
    protected final static String SOAPBODYTAG = "SOAP-ENV:Body";

    private final static String XMIME_NS = "http://www.w3.org/2005/05/xmlmime";
    private final static String XMIME_LOCAL = "contentType";

    private boolean displayTypeNotUsed = false;

    private static final boolean INHERITING_STYLE = true;
    private static final boolean NON_INHERITING_STYLE = false;

    private List<String> warnings = new LinkedList<String>();

    private static final int DEFAULT_LAR_BIN = 0x00FFFFFF;

    private byte[] thisICM = null;

    private ICMCreationParameters parms = null;

    private Set<QName> subTypesForAbstractDataType = null;
    private Set<QName> nillableSubTypesForAbstractDataType = null;

    private int maxCharArraySize = 0;

    private Stack<StringBuilder> choiceElementName = new Stack<StringBuilder>();

    private boolean jsonMessages;


    protected static class ElementNameComparator implements Comparator<XSDElementDeclaration>, Serializable {
        private static final long serialVersionUID = 1L;

        public int compare(XSDElementDeclaration e1, XSDElementDeclaration e2) {
            XSDElementDeclaration ne1 = e1;
            XSDElementDeclaration ne2 = e2;

            return ne1.getName().compareTo(ne2.getName());
        }
    }

    public static class QNameComparator implements Comparator<QName>, Serializable {
        private static final long serialVersionUID = 1L;

        public int compare(QName q1, QName q2) {
            int comp;
            QName nq1 = q1;
            QName nq2 = q2;

            comp = nq1.getLocalPart().compareTo(nq2.getLocalPart());
            if (comp == 0) {
                comp = nq1.getNamespaceURI().compareTo(nq2.getNamespaceURI());
            }

            return comp;
        }
    }

    private static final ElementNameComparator ELEMENT_NAME_COMPARATOR = new ElementNameComparator();
    private static final QNameComparator QNAME_COMPARATOR = new QNameComparator();

    private static final Charset CHARSET_CP037 = Charset.forName("Cp037");

    public static final boolean GLOBAL_TYPE = true;
    public static final boolean NOT_GLOBAL_TYPE = !GLOBAL_TYPE;

    public static final boolean NILLABLE = true;
    public static final boolean NOT_NILLABLE = !NILLABLE;


    /**
     * Builds the ICM for one message of a WSDL operation.
     *
     * @throws ICMException
     */
    protected ICMImplFromWSDL(ICMBuilderImpl parent, ICMCreationParameters parms, boolean startingFromWSDL, // true means accessing WSDL operation message schemas directly
    Set<QName> subTypesForAbstractDataType, Set<QName> nillableSubTypesForAbstractDataType) throws ICMException {
        this.builder = parent;
        this.parms = parms;
        this.wsdlOperationName = parms.getWsdlOperation().getLocalPart();
        this.wsdlOperationNameSpace = parms.getWsdlOperation().getNamespaceURI();
        this.subTypesForAbstractDataType = subTypesForAbstractDataType;
        this.nillableSubTypesForAbstractDataType = nillableSubTypesForAbstractDataType;

        this.trace = parent.isTrace();
        this.logger = parent.getLogger();

        this.startingFromWSDL = startingFromWSDL;

        Properties inputParameters = this.parms.getInputParameters();
        String toolName = inputParameters.getProperty("INTERNAL_TOOLNAME");
        jsonMessages = toolName.equals("DFHJS2LS");


        maxCharArraySize = ParmChecker.getMaxCharArraySize(inputParameters);


        if (parms.getMessageType().equals(ICM.XMLContentType.SOAP_REQUEST))
            parms.setName(parms.getName().concat("(Request)"));
        else if (parms.getMessageType().equals(ICM.XMLContentType.SOAP_RESPONSE))
            parms.setName(parms.getName().concat("(Response)"));

        // build the meta info and the template
        this.ich = new ICMContentHolder(parms.getName(), parms.getMessageType(), parms.isSoap11(), parms.isDataTruncationSupported(), parms, this);

        // This is the "top level" state. It starts as this (from an indent point of view), but then everyone else
        // gets incremented by one.
        topLevelState = new ICMLevelState(0L, true, trace, logger, indent, parms.getMappingLevel(), "RANDOMGARBAGE", false, parms);

        BindingStyle style = parms.getStyle();
        if (style == null) {
            throw new ICMException("INTERNAL ERROR: Style '" + style + "' is invalid.");
        }

        // messages generated for WSDL start inside the SOAP body
        if (parms.isGeneratedForWSDL()) {
            topLevelState.getTemplate().addStartTag("dummyVal", SOAPBODYTAG, false, null);
        }

        int mappingLevel = parms.getMappingLevel();
        if (mappingLevel == 0) {
            mappingLevel = parent.getMappingLevel();
            if (logger != null) {
                if (mappingLevel != 0) {
                    logger.println(" Mapping Level has changed due to the schema. It is now set to: " + ICM.MAPPING_LEVELS_FOR_DISPLAY[mappingLevel]);
                }
            }
        }
        ich.setMappingLevel(mappingLevel);

        if (style.equals(ICM.BindingStyle.RPC_STYLE)) {
            // RPC style: the message is wrapped in an element named after the operation
            if (parms.getMessageType().equals(ICM.XMLContentType.SOAP_RESPONSE)) {
                wsdlOperationName = wsdlOperationName + "Response";
            }

            if (wsdlOperationName.length() > 255) {
                throw new ICMLengthException(MessageHandler.buildMessage("DFHPI9002E", new Object[] { wsdlOperationName }));
            }

            topLevelState.getTemplate().addStartTag(wsdlOperationNameSpace, wsdlOperationName, true, null);
            extendXPATH(seededXPATH, wsdlOperationNameSpace, wsdlOperationName);

            ich.createDummyIndexEntry(seededXPATH.toString());
        }
    }

    public void addElementDeclaration(String wsdlPartNameSpace, String wsdlPartName, QName targetQName, boolean validate) throws ICMException {
        if (isTrace())
            getLogger().println("Adding element declaration: " + targetQName.toString());

        if (startingFromWSDL == false)
            throw new ICMException("INTERNAL ERROR: Illegal call of 'addElementDeclaration'.");

        StringBuilder xpath = new StringBuilder(seededXPATH.toString());

        if (parms.getStyle().equals(ICM.BindingStyle.RPC_STYLE) && (wsdlPartName.length() > 255))
            throw new ICMLengthException(MessageHandler.buildMessage("DFHPI9003E", new Object[] { wsdlPartName }));

        if (targetQName.getNamespaceURI().equals(ICMImplFromWSDL.SCHEMA4SCHEMA)) {
            // this is one of the built-in data types of XML Schema
            displayTypeNotUsed = true;
            addTypeDefinitionPart2(targetQName.getNamespaceURI(), targetQName.getLocalPart(), targetQName, ICMImplFromWSDL.INHERITING_STYLE, xpath, NOT_GLOBAL_TYPE, NOT_NILLABLE);
        }
        else {
            XSDElementDeclaration element = builder.resolveElementDeclaration(targetQName);
            XSDFactory xsdFactory = XSDFactory.eINSTANCE;

            XSDParticle particle = xsdFactory.createXSDParticle();
            particle.setMaxOccurs(1);
            particle.setMinOccurs(1);

            Properties p = ICMBuilderImpl.getAnnotationsAsProperties(element.getAnnotation(), logger);
            String min = p.getProperty("com.ibm.cics.wsdl.properties.minOccurs");
            int minInt = -1;
            if (null != min) {
                minInt = Integer.parseInt(min);
            }
            if (minInt >= 0) {
                particle.setMinOccurs(minInt);
            }
            String max = p.getProperty("com.ibm.cics.wsdl.properties.maxOccurs");
            int maxInt = -1;
            if (null != max) {
                maxInt = Integer.parseInt(max);
            }
            if (maxInt >= 0) {
                particle.setMaxOccurs(maxInt);
            }

            // now go and process the element...
            ICMSchemaParsingState state = new ICMSchemaParsingState();
            state.setCurrentLevelState(topLevelState);
            state.setTypeNameSpace(wsdlPartNameSpace);
            state.setXpath(xpath);
            state.setDelegate(element);
            state.setTotalChoices(0);
            state.setThisChoice(0);
            state.setSupressSuffixedPaddingMessage(true);
            state.setAttrsList(new LinkedList<>());

            processParticle(particle, state);
        }

        if (parms.getStyle().equals(ICM.BindingStyle.RPC_STYLE)) {
        }

        if (validate) {
            // re-validate the builder
            builder.revalidate();
        }

        if (isTrace())
            getLogger().println("Finished adding element declaration: " + targetQName.toString());
    }

    public void addTypeDefinition(String wsdlPartNameSpace, String wsdlPartName, QName targetQName) throws ICMException {
        if (isTrace())
            getLogger().println("Adding type definition(1): " + targetQName.toString());

        if (startingFromWSDL == false)
            throw new ICMException("INTERNAL ERROR: Illegal call of 'addTypeDefinition'.");

        if (parms.getStyle().equals(ICM.BindingStyle.DOCUMENT_STYLE))
            throw new ICMException(MessageHandler.getMessage("DFHPI9004E"));

        // Ok, we're adding a type. We might be in RPC style at this point, which means we're gonna need
        // to reflect that by adding the "part accessor" for RPC compliance.
        StringBuilder xpath = new StringBuilder(seededXPATH.toString());
        addTypeDefinitionPart2(wsdlPartNameSpace, wsdlPartName, targetQName, NON_INHERITING_STYLE, xpath, NOT_GLOBAL_TYPE, NOT_NILLABLE);

        if (isTrace())
            getLogger().println("Finished adding type definition(1): " + targetQName.toString());
    }

    private void addTypeDefinitionPart2(String wsdlPartNameSpace, String wsdlPartName, QName targetQName, boolean forceRPCStyle, StringBuilder xpath, boolean globalType, boolean nillable)
                    throws ICMException {
        if (isTrace()) {
            getLogger().println("Adding type definition(2): " + targetQName.toString());
            getLogger().println("wsdlPartNameSpace: " + wsdlPartNameSpace);
            getLogger().println("wsdlPartName: " + wsdlPartName);
            getLogger().println("forceRPCStyle: " + forceRPCStyle);
        }

        XSDTypeDefinition type = builder.resolveTypeDefinition(targetQName);

        // For mapping level 2.1 and above in RPC style, and for global types, the part is
        // wrapped in a synthetic element declaration of the resolved type.
        if ((MappingLevelHelper.supportsMappingLevel_2_1(parms.getMappingLevel()) &&
                        parms.getStyle().equals(ICM.BindingStyle.RPC_STYLE)) ||
                        globalType) {
            XSDFactory xsdFactory = XSDFactory.eINSTANCE;

            XSDElementDeclaration element = xsdFactory.createXSDElementDeclaration();
            element.setName(wsdlPartName);
            element.setTypeDefinition(type);

            QName xsiType = null;
            if (!globalType) {
                // Not global so do not pass out the targetnamespace
                element.setTargetNamespace(null);
            }
            else {
                // Global so pass out the targetnamespace
                element.setTargetNamespace(wsdlPartNameSpace);
                // XSIType needs to be set here as well, as the element is global pass out the xsi:type
                xsiType = targetQName;

                if (nillable) {
                    element.setNillable(true);
                }

            }

            XSDParticle particle = xsdFactory.createXSDParticle();
            particle.setMaxOccurs(1);
            particle.setMinOccurs(1);
            particle.setContent(element);

            XSDElementDeclaration delegate = element;
            ICMSchemaParsingState state = new ICMSchemaParsingState();
            state.setCurrentLevelState(topLevelState);
            state.setTypeNameSpace(wsdlPartNameSpace);
            state.setXpath(xpath);
            state.setDelegate(delegate);
            state.setTotalChoices(0);
            state.setThisChoice(0);
            state.setSupressSuffixedPaddingMessage(true);
            state.setAttrsList(new LinkedList<>());
            state.setSyntheticElement(true);
            // If generating a type then set the XSI Type
            state.setXsiType(xsiType);
            processParticle(particle, state);
        }
        else {
            if (parms.getStyle().equals(ICM.BindingStyle.RPC_STYLE) || forceRPCStyle) {
                // add the part accessor element
                if (wsdlPartName.length() > 255)
                    throw new ICMLengthException(MessageHandler.buildMessage("DFHPI9003E", new Object[] { wsdlPartName }));

                if (forceRPCStyle && parms.getStyle().equals(ICM.BindingStyle.DOCUMENT_STYLE)) {
                    addRPCPartAccessor(wsdlPartName, xpath, (type instanceof XSDComplexTypeDefinition), wsdlPartNameSpace);
                }
                else {
                    addRPCPartAccessor(wsdlPartName, xpath, (type instanceof XSDComplexTypeDefinition), null);
                }
            }
            ICMSchemaParsingState state = new ICMSchemaParsingState();
            state.setCurrentLevelState(topLevelState);
            state.setTypeName(wsdlPartName);
            state.setTypeNameSpace(wsdlPartNameSpace);
            state.setXpath(xpath);
            processTypeDef(type, state, null);

            // re-validate the builder
            builder.revalidate();

            if (parms.getStyle().equals(ICM.BindingStyle.RPC_STYLE) || forceRPCStyle) {
                // close the part accessor element
                topLevelState.getTemplate().addEndTag(null, wsdlPartName, false);
            }
        }

        if (isTrace())
            getLogger().println("Finished adding type definition(2): " + targetQName.toString());
    }


    private void addRPCPartAccessor(String wsdlPartName, StringBuilder xpath, boolean generateDummyIndexEntry, String namespace) throws ICMException {
        topLevelState.getTemplate().addStartTag(null, wsdlPartName, false, null);
        extendXPATH(xpath, namespace, wsdlPartName);
        if (generateDummyIndexEntry) {
            ich.createDummyIndexEntry(xpath.toString());
        }
    }


    private void extendXPATH(StringBuilder xpath, String namespace, String element) {
        // each step is "+++" namespace "~~~" element
        xpath.append("+++");
        xpath.append(namespace);
        xpath.append("~~~");
        xpath.append(element);
    }


    private void doindent(int indent) {
        if (isTrace()) {
            StringBuilder indentStr = new StringBuilder();
            for (int i = 0; i < indent; i++)
                indentStr.append(' ');
            getLogger().print(indentStr);
        }
    }


    private PrintStream getLogger() {
        return logger;
    }


    private boolean isTrace() {
        return trace;
    }


    private void processTypeDef(XSDTypeDefinition typedef, ICMSchemaParsingState state, List<String> comments) throws ICMException {
        if (typedef == null)
            throw new ICMException(MessageHandler.buildMessage("DFHPI9025E", new Object[] { state.getTypeName() }));

        if (allInScopeTypes.contains(typedef)) {
            throw new ICMException(MessageHandler.buildMessage("DFHPI9024E", new Object[] { typedef.getURI() }));
        }

        allInScopeTypes.add(typedef);

        if ((typedef.getElement() == null) && state.getReplacementForSuppressedElement() == false)
            throw new ICMException(MessageHandler.buildMessage("DFHPI9025E", new Object[] { typedef.getURI() }));

        if (typedef instanceof XSDSimpleTypeDefinition) {
            XSDSimpleTypeDefinition typed = (XSDSimpleTypeDefinition) typedef;

            processSimpleType(typed, state, false, null, null, comments);

            if (state.getNillable())
                addNillableAttr(state.getCurrentLevelState());
        }
        else if (typedef instanceof XSDComplexTypeDefinition) {
            XSDComplexTypeDefinition typed = (XSDComplexTypeDefinition) typedef;

            indent++;
            processComplexType(typed, state, false, comments);
            indent--;
        }
        else
            throw new ICMException(MessageHandler.buildMessage("DFHPI9021E", new Object[] { typedef }));

        if (true) {
            allInScopeTypes.remove(typedef);
        }
    }


    private void addNillableAttr(ICMLevelState currentLevelState) throws ICMException {
        if (MappingLevelHelper.supportsMappingLevel_1_1(parms.getMappingLevel())) {
            XSDSimpleTypeDefinition nilValue = (XSDSimpleTypeDefinition) builder.resolveTypeDefinition(new QName(SCHEMA4SCHEMA, "boolean"));
            addAttribute(currentLevelState, "nil", SCHEMA4XSI, false, true, false, NILLABLE, false, "false", nilValue);
        }
    }
}
