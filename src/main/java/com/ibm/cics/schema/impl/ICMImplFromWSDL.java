package com.ibm.cics.schema.impl;

import com.ibm.cics.gen.api.IPlatform;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMAttributeEntry;
import com.ibm.cics.schema.ICMChoiceGroupEntry;
import com.ibm.cics.schema.ICMCreationParameters;
import com.ibm.cics.schema.ICMEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMFixedRepeatEntry;
import com.ibm.cics.schema.ICMInputArrayEndDataType;
import com.ibm.cics.schema.ICMInputArrayStartDataType;
import com.ibm.cics.schema.ICMInputContainerDataType;
import com.ibm.cics.schema.ICMInputSimpleDataType;
import com.ibm.cics.schema.ICMInputStructureEndDataType;
import com.ibm.cics.schema.ICMInputStructureStartDataType;
import com.ibm.cics.schema.ICMLengthException;
import com.ibm.cics.schema.ICMRawJSONElementEntry;
import com.ibm.cics.schema.ICMRawXMLElementEntry;
import com.ibm.cics.schema.ICMRuntimeException;
import com.ibm.cics.schema.util.ByteArray;
import com.ibm.cics.schema.util.CodePageHelper;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.schema.utils.UniqueNameGenerator;
import com.ibm.cics.wsdl.common.ParmChecker;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;
import org.eclipse.xsd.XSDAnnotation;
import org.eclipse.xsd.XSDAttributeGroupContent;
import org.eclipse.xsd.XSDAttributeGroupDefinition;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDCompositor;
import org.eclipse.xsd.XSDConstrainingFacet;
import org.eclipse.xsd.XSDConstraint;
import org.eclipse.xsd.XSDDerivationMethod;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDEnumerationFacet;
import org.eclipse.xsd.XSDFactory;
import org.eclipse.xsd.XSDFractionDigitsFacet;
import org.eclipse.xsd.XSDLengthFacet;
import org.eclipse.xsd.XSDMaxFacet;
import org.eclipse.xsd.XSDMaxLengthFacet;
import org.eclipse.xsd.XSDMinFacet;
import org.eclipse.xsd.XSDMinLengthFacet;
import org.eclipse.xsd.XSDModelGroup;
import org.eclipse.xsd.XSDModelGroupDefinition;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTotalDigitsFacet;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.XSDVariety;
import org.eclipse.xsd.XSDWhiteSpace;
import org.eclipse.xsd.XSDWhiteSpaceFacet;
import org.eclipse.xsd.XSDWildcard;
import org.eclipse.xsd.impl.type.XSDAnySimpleType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the ICM for one WSDL message from its XML schema. It walks element and type definitions,
 * lays out the language structure through ICMLevelState, and records entries and the XML template
 * in an ICMContentHolder. Calls come in this order: the constructor, one add*Definition per part,
 * completedICM once, then toByteArray or getContents.
 */
public class ICMImplFromWSDL implements ICM {
    static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. 5655-Y04 (c) Copyright Example Corp. 2005, 2016 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

    private static final String EXCLUSIVE_SUFFIX = "Exclusive";
    private static final String INCLUSIVE_SUFFIX = "Inclusive";

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    // This is a handle on the thing that made us, so we can get at the options, etc
    private ICMBuilderImpl builder = null;
    /**
     * Filled only by toByteArray, so getMessages returns null until that has run.
     */
    private String[] messagesCache;

    private boolean trace = false;
    private PrintStream logger = null;

    /**
     * Nesting depth used for trace indentation and passed to every level-state entry. Each
     * increment is paired with a decrement around the nested call, so an exception part way leaves
     * it raised.
     */
    private int indent = 1;

    private ICMContentHolder ich = null;

    /**
     * Layout of the whole message. Its total length is what getCommAreaLength reports.
     */
    private ICMLevelState topLevelState = null;

    private String wsdlOperationNameSpace = null;
    private String wsdlOperationName = null;

    /**
     * Structure names already handed out in this ICM, so UniqueNameGenerator can keep the names of
     * repeat structures distinct across the whole message.
     */
    private Set<String> allStructures = new HashSet<String>();

    /**
     * Set by completedICM. toByteArray, getContents and getCommAreaLength refuse to run before it.
     */
    private boolean complete = false;
    private boolean startingFromWSDL = false;

    /**
     * Types on the current descent path. processTypeDef adds a type on entry and removes it on
     * exit, so a type reached again inside itself is reported as recursive, while reusing a type
     * in sibling elements is allowed.
     */
    private Set<XSDTypeDefinition> allInScopeTypes = new HashSet<XSDTypeDefinition>();

    /**
     * Each add* call copies this into a fresh builder, so parts never share one xpath and never
     * change the seed.
     */
    private StringBuilder seededXPATH = new StringBuilder(); // XPATH that reflects any seeding performed

    private final static String SCHEMA4SCHEMA = "http://www.w3.org/2001/XMLSchema";
    protected final static String SCHEMA4XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final static String WSADDRESSING_SUBMISSION_NS = "http://schemas.xmlsoap.org/ws/2004/08/addressing";
    private final static String WSADDRESSING_RECOMMENDATION_NS = "http://www.w3.org/2005/08/addressing";
    protected final static String SOAPBODYTAG = "SOAP-ENV:Body";

    private final static String XMIME_NS = "http://www.w3.org/2005/05/xmlmime";
    private final static String XMIME_LOCAL = "contentType";

    /**
     * Once set by a part typed with a built-in schema type it is never cleared. From then on no
     * picture numeric length is derived for any later field of this ICM.
     */
    private boolean displayTypeNotUsed = false;

    /**
     * These are passed as forceRPCStyle: true adds a part accessor element even in document style.
     */
    private static final boolean INHERITING_STYLE = true;
    private static final boolean NON_INHERITING_STYLE = false;

    private List<String> warnings = new LinkedList<String>();

    private static final int DEFAULT_LAR_BIN = 0x00FFFFFF;

    /**
     * Serialised form, cached by the first toByteArray call and returned unchanged afterwards.
     */
    private byte[] thisICM = null;

    private ICMCreationParameters parms = null;

    /**
     * These sets belong to the caller and are only added to. Every subtype of an abstract type met
     * here is recorded in the first set; those used under a nillable element also go into the
     * second.
     */
    private Set<QName> subTypesForAbstractDataType = null;
    private Set<QName> nillableSubTypesForAbstractDataType = null;

    /**
     * Read from the input parameters. The value 16777214 lifts the 32767 fixed-array limit for
     * languages 2, 6 and 7 in handleVariableMappingStrategy.
     */
    private int maxCharArraySize = 0;

    /**
     * Holds one buffer per model group particle being processed. The element or wildcard handler
     * overwrites the top buffer with its name, and processModelGroup pops it to name the choice
     * option.
     */
    private Stack<StringBuilder> choiceElementName = new Stack<StringBuilder>();

    /**
     * True only when the tool name is DFHJS2LS. It switches the generated comments to JSON schema
     * terms.
     */
    private boolean jsonMessages;


    /**
     * Orders element declarations by local name only, so substitution lists come out in the same
     * order on every run.
     */
    protected static class ElementNameComparator implements Comparator<XSDElementDeclaration>, Serializable {
        private static final long serialVersionUID = 1L;

        public int compare(XSDElementDeclaration e1, XSDElementDeclaration e2) {
            XSDElementDeclaration ne1 = e1;
            XSDElementDeclaration ne2 = e2;

            return ne1.getName().compareTo(ne2.getName());
        }
    }

    /**
     * Orders by local part first and namespace second. For example {b}x sorts before {a}y, because
     * "x" < "y" decides before the namespaces are compared.
     */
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

    /**
     * Used only for the trace dump, which shows the ICM bytes as EBCDIC text.
     */
    private static final Charset CHARSET_CP037 = Charset.forName("Cp037");

    /**
     * Readable names for the globalType and nillable flags of addTypeDefinitionPart2.
     */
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
        // Preconditions: parms must carry an operation QName, a non-null style and an
        // INTERNAL_TOOLNAME input parameter.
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
        // The INTERNAL_TOOLNAME input parameter must be present, because equals is called on it.
        String toolName = inputParameters.getProperty("INTERNAL_TOOLNAME");
        jsonMessages = toolName.equals("DFHJS2LS");


        maxCharArraySize = ParmChecker.getMaxCharArraySize(inputParameters);


        // The suffix is appended to the name held in parms itself, so the caller's parameter
        // object changes too.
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
            // Generated messages start inside SOAP-ENV:Body. completedICM closes it last, after
            // the RPC wrapper.
            topLevelState.getTemplate().addStartTag("dummyVal", SOAPBODYTAG, false, null);
        }

        // A mapping level of 0 in parms means none was given, so the level the builder derived
        // from the schema is used for the content holder.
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
                // An RPC response wraps the message in the operation name plus "Response", so
                // getQuote becomes getQuoteResponse.
                wsdlOperationName = wsdlOperationName + "Response";
            }

            // The wrapper name, including any Response suffix, is limited to 255 characters.
            if (wsdlOperationName.length() > 255) {
                throw new ICMLengthException(MessageHandler.buildMessage("DFHPI9002E", new Object[] { wsdlOperationName }));
            }

            // Opened here and closed in completedICM. The seeded xpath starts with this step, so
            // every part's xpath sits under the wrapper.
            topLevelState.getTemplate().addStartTag(wsdlOperationNameSpace, wsdlOperationName, true, null);
            extendXPATH(seededXPATH, wsdlOperationNameSpace, wsdlOperationName);

            ich.createDummyIndexEntry(seededXPATH.toString());
        }
    }

    /**
     * Adds one WSDL part that is given as an element. Valid only on an ICM built with
     * startingFromWSDL. A part typed directly with a built-in schema type is handled as a type
     * part instead.
     */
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
            // INHERITING_STYLE forces a part accessor named after the part, even in document
            // style. Setting displayTypeNotUsed above turns off picture numerics for the rest of
            // this ICM.
            addTypeDefinitionPart2(targetQName.getNamespaceURI(), targetQName.getLocalPart(), targetQName, ICMImplFromWSDL.INHERITING_STYLE, xpath, NOT_GLOBAL_TYPE, NOT_NILLABLE);
        }
        else {
            XSDElementDeclaration element = builder.resolveElementDeclaration(targetQName);
            XSDFactory xsdFactory = XSDFactory.eINSTANCE;

            // The particle defaults to exactly once. The annotation minOccurs and maxOccurs
            // replace those bounds only when they parse to 0 or more. A non-numeric value throws
            // NumberFormatException.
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
            // The particle is left without content. The element reaches processParticle as the
            // delegate instead, and the particle helpers check the delegate before the particle
            // content.
            state.setDelegate(element);
            state.setTotalChoices(0);
            state.setThisChoice(0);
            // Top-level parts never emit the suffixed padding message.
            state.setSupressSuffixedPaddingMessage(true);
            state.setAttrsList(new LinkedList<>());

            processParticle(particle, state);
        }

        if (parms.getStyle().equals(ICM.BindingStyle.RPC_STYLE)) {
        }

        // Passing validate=false lets a caller add several parts and revalidate once at the end.
        if (validate) {
            // re-validate the builder
            builder.revalidate();
        }

        if (isTrace())
            getLogger().println("Finished adding element declaration: " + targetQName.toString());
    }

    /**
     * Adds a part that is given by type. Valid only from WSDL and only in RPC style, because
     * document-style parts must be elements.
     */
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

    /**
     * Adds a type-defined part. At mapping level 2.1 in RPC style, or for a global type, the type
     * is wrapped in a synthetic element named after the part and processed like an element.
     * Otherwise a part accessor element is opened by hand when the style is RPC or forced, the
     * type is processed directly, and the accessor is closed.
     */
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

            // Stays null for a local part. For a global type it becomes the type's QName, and the
            // start tag then carries xsi:type.
            QName xsiType = null;
            // A local part has no namespace, so its tag is written unqualified.
            if (!globalType) {
                // Not global so do not pass out the targetnamespace
                element.setTargetNamespace(null);
            }
            else {
                // Global so pass out the targetnamespace
                element.setTargetNamespace(wsdlPartNameSpace);
                // XSIType needs to be set here as well, as the element is global pass out the xsi:type
                xsiType = targetQName;

                // Only global types take the nillable flag. Local parts are never nillable here.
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
            // Marks the element as made here, so processElementDeclaration does not insist on a
            // DOM element behind it.
            state.setSyntheticElement(true);
            // If generating a type then set the XSI Type
            state.setXsiType(xsiType);
            processParticle(particle, state);
        }
        else {
            // The part accessor is written for RPC style or when forced. Its name is limited to
            // 255 characters.
            if (parms.getStyle().equals(ICM.BindingStyle.RPC_STYLE) || forceRPCStyle) {
                // add the part accessor element
                if (wsdlPartName.length() > 255)
                    throw new ICMLengthException(MessageHandler.buildMessage("DFHPI9003E", new Object[] { wsdlPartName }));

                // Only a forced accessor in document style carries the part namespace into its
                // xpath step. In RPC style the step has a null namespace.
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
            // Passing comments as null means no annotation text is carried for a part typed
            // directly.
            processTypeDef(type, state, null);

            // re-validate the builder
            builder.revalidate();

            // The accessor end tag must follow all the content that the type added to the
            // template.
            if (parms.getStyle().equals(ICM.BindingStyle.RPC_STYLE) || forceRPCStyle) {
                // close the part accessor element
                topLevelState.getTemplate().addEndTag(null, wsdlPartName, false);
            }
        }

        if (isTrace())
            getLogger().println("Finished adding type definition(2): " + targetQName.toString());
    }


    /**
     * Opens the accessor tag unqualified and adds its xpath step. A dummy index entry is made only
     * when the part's type is complex.
     */
    private void addRPCPartAccessor(String wsdlPartName, StringBuilder xpath, boolean generateDummyIndexEntry, String namespace) throws ICMException {
        topLevelState.getTemplate().addStartTag(null, wsdlPartName, false, null);
        extendXPATH(xpath, namespace, wsdlPartName);
        if (generateDummyIndexEntry) {
            ich.createDummyIndexEntry(xpath.toString());
        }
    }


    /**
     * An xpath is a chain of steps: "+++", then the namespace, then "~~~", then the name. For
     * example, namespace urn:a and name order append "+++urn:a~~~order". A null namespace is
     * appended as the text "null". processElementDeclaration removes a step by cutting at the last
     * "+++", so names must not contain that sequence.
     */
    private void extendXPATH(StringBuilder xpath, String namespace, String element) {
        // each step is "+++" namespace "~~~" element
        xpath.append("+++");
        xpath.append(namespace);
        xpath.append("~~~");
        xpath.append(element);
    }


    /**
     * Prints nothing unless tracing, so callers may call it unconditionally.
     */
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


    /**
     * Dispatches a type to the simple or complex handler. It throws when the type is missing, when
     * it is already on the current descent path (a recursive type), or when it has no DOM element
     * and is not standing in for a suppressed field.
     */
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

            // For a nillable element of simple type, the xsi:nil attribute is added after the
            // value field. Complex types add theirs through consumeAttributes instead.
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


    /**
     * From mapping level 1.1 a nillable element gets an xsi:nil boolean attribute with the default
     * "false"; below 1.1 nothing is added. It is passed as implied=false, so no existence byte is
     * reserved for it.
     */
    private void addNillableAttr(ICMLevelState currentLevelState) throws ICMException {
        if (MappingLevelHelper.supportsMappingLevel_1_1(parms.getMappingLevel())) {
            XSDSimpleTypeDefinition nilValue = (XSDSimpleTypeDefinition) builder.resolveTypeDefinition(new QName(SCHEMA4SCHEMA, "boolean"));
            addAttribute(currentLevelState, "nil", SCHEMA4XSI, false, true, false, NILLABLE, false, "false", nilValue);
        }
    }


	/**
	 * adds the facet definitions of the given type as comments to the given list of comments
	 * @param typed simple type definition
	 * @param comments the list of comments for which to add type information 
	 * @param indentLevel the indent level for the comments
	 */
	private void processFacets(XSDSimpleTypeDefinition typed, List<String> comments, int indentLevel) {
		
		// add format that defines how numeric and string JSON elements are restricted
		String simpleTypeName = getPrimitiveSimpleType(typed).getName();

		// For JSON a format comment is written first. Number types use their schema name, dateTime
		// and anyURI become date-time and uri, and the other names accepted by isStringType keep
		// their name.
		if (jsonMessages) {
			// JSON source - add format
			if (isNumberType(simpleTypeName)) {
				addFacetComment(comments, indentLevel, "format", simpleTypeName);
				
			} else if (isStringType(simpleTypeName)) {
				// map string types to JSON schema format values
				if (simpleTypeName.equals("dateTime")) {
					simpleTypeName = "date-time";
					
				} else if (simpleTypeName.equals("anyURI")) {
					simpleTypeName = "uri";
				}
			
				addFacetComment(comments, indentLevel, "format", simpleTypeName);
			}
		}
		
		// Each facet becomes one comment line. For JSON the names are translated. minExclusive
		// gives "minimum" preceded by an exclusiveMinimum=true line, and maxInclusive gives
		// "maximum". whiteSpace, totalDigits and fractionDigits are dropped, and patterns are kept
		// only for string.
		Iterator<XSDConstrainingFacet> facets = typed.getFacets().iterator();
		while (facets.hasNext() ) {
			XSDConstrainingFacet facet = facets.next();
			
			String facetValue = null;
			String facetName = facet.getFacetName();
			String exclusive = null;

			try {
				facetValue = facet.getEffectiveValue().toString();
				
				if (jsonMessages) {
					
					if (facetName.contains("Exclusive")) {
						if ("maxExclusive".equals(facetName)) {
							exclusive = "exclusiveMaximum";
							
						} else if ("minExclusive".equals(facetName)) {
							exclusive = "exclusiveMinimum";
						}
						// "maxExclusive".replace("Exclusive", "imum") gives "maximum".
						facetName = facetName.replace("Exclusive", "imum");
					}
					
					if (facetName.contains("Inclusive")) {
						facetName = facetName.replace("Inclusive", "imum");
					}
					
					if (exclusive != null) {
						addFacetComment(comments, indentLevel, exclusive, "true");
					}

					// skip facets that do not apply to JSON formatted values
					if (facetName.equals("whiteSpace") 
							|| facetName.equals("totalDigits") 
							|| facetName.equals("fractionDigits")) {
						
					} else if (simpleTypeName.equals("string")) {
						if (facetName.equals("pattern")) {
							// A pattern written as "[:name:]" becomes a format comment, so
							// "[:email:]" gives format=email.
							if (facetValue.startsWith("[:") && facetValue.endsWith(":]")) {
								// pattern enclosed in "[:" and ":]" is a format name,
								// extract just what is between the brackets
								facetValue = facetValue.substring(0, facetValue.length() - 2);
								facetValue = facetValue.substring(2);
							
								facetName = "format";
							}
						}
						
						addFacetComment(comments, indentLevel, facetName, facetValue);

					} else if (!facetName.equals("pattern")) {
						// any other type of facet, pass as is 
						addFacetComment(comments, indentLevel, facetName, facetValue);
					} 
				} else {

					StringBuilder comment = new StringBuilder();
					addIndent(comment, indentLevel);
					comment.append(MessageHandler.buildMessage("HLL_COMMENT_FACET", new Object[]{facetName, facetValue}));
					comments.add(comment.toString());
				}
				
			} catch (Exception e) {
				// A facet whose value cannot be read is logged and skipped, and the loop goes on
				// with the next facet.
				e.printStackTrace(getLogger());
			}
			if (isTrace() ) {
				doindent(this.indent);
				getLogger().println("facet: " + facetName + " value: " + facet.getEffectiveValue());
			}
		}
	}
	
	/**
	 * adds a comment for the given parameters to a list of comments
	 * @param comments the list of comments 
	 * @param indentLevel indent level
	 * @param facetName facet or format name
	 * @param facetValue facet or format value
	 */
	private void addFacetComment(List<String> comments, int indentLevel, String facetName, String facetValue) {
		// All JSON comments share the keyword=value message, indented by indentLevel spaces.
		StringBuilder comment = new StringBuilder();
		addIndent(comment, indentLevel);
		comment.append(MessageHandler.buildMessage("HLL_COMMENT_JSON_SCHEMA_KEYWORD_VALUE", new Object[]{facetName, facetValue}));
		comments.add(comment.toString());	
	}

	/**
	 * Get the primitive type from the given type definition typed 
	 * @param typed type definition for which we need a primitive simple type
	 * @return the primitive type, e.g. string
	 */
	private XSDSimpleTypeDefinition getPrimitiveSimpleType(XSDSimpleTypeDefinition typed) {	
		
		// walk item and base types until a type of the XML schema namespace is reached
		XSDSimpleTypeDefinition tmp = typed;
		// Stops at the first type whose URI lies in the schema-for-schema namespace. For a list it
		// follows the item type before the base type, so a list of int yields int and a
		// restriction of string yields string. Assumes the chain reaches such a type.
		while (!tmp.getURI().startsWith("http://www.w3.org/2001/XMLSchema#")) {
			if (tmp.getItemTypeDefinition() != null) {
				tmp = tmp.getItemTypeDefinition();
				
			} else {
				tmp = tmp.getBaseTypeDefinition();
			}
		}
		
		return tmp;
	}
	
	/**
	 * add indent level number of spaces to given StringBuilder
	 * @param comments comments for which indentation should be added
	 * @param indentLevel indent level
	 */
	private void addIndent(StringBuilder comments, int indentLevel) {
		for (int i = 0; i < indentLevel; ++i) {
			comments.append(" ");
		}
	}

	/**
	 * Calculates the length of the maximum string generated for the given typed 
	 * Add facet comments and type information to the list of variable declaration comments
	 * used in the generation of the HLL structure for the associated XML schema type
	 * 
	 * @param typed the typed for which the resulting string length should be calculated
	 * @param comments comments to add information to
	 * @param indentLevel the indent level of information added
	 * @param encodingType the encoding type used for the length calculation
	 * @return length of the maximum String representing the content/type of the given typed
	 * @throws ICMException if the type variety is not supported
	 */
	private int calculateStringLengthOfTypeAndProcessFacets(XSDSimpleTypeDefinition typed, List<String> comments, int indentLevel, EncodingType encodingType) throws ICMException {

		// The -1 is never returned: every variety either sets a length or throws.
		int maxLength = -1;

		// check the variety
		switch (typed.getVariety().getValue()) {
		case XSDVariety.ATOMIC:
			// typed is atomic
			maxLength = calculateLARForCharArrayType(typed, encodingType);

			// base64 and hex values are generated as char arrays,
			// convert length to a number of char bytes
			if (getPrimitiveSimpleType(typed).getName().toUpperCase(Locale.ENGLISH).equals("BASE64BINARY")) {

				// For example, a 30-byte base64Binary becomes 40 characters at mapping level 1.1
				// or later.
				maxLength = calculateBase64CharLength(maxLength);
			}
			// For example, 10 bytes of hexBinary become 20 characters.
			if (getPrimitiveSimpleType(typed).getName().toUpperCase(Locale.ENGLISH).equals("HEXBINARY")) {
				// the String representation of a hex value requires two chars per byte
				maxLength = maxLength * 2;
			}

			StringBuilder comment = new StringBuilder();
			addIndent(comment, indentLevel);
			comment.append(MessageHandler.buildMessage("HLL_COMMENT_FACET_TYPE", new Object[] {getPrimitiveSimpleType(typed).getName()}));
			comments.add(comment.toString());

			// Facets are listed two spaces deeper than the type line.
			indentLevel = indentLevel + 2;
			processFacets(typed, comments, indentLevel);
			break;

			// typed is a list 
		case XSDVariety.LIST:

			// values for default list entry in case no length or max length facets defined
			int maxListLength = 7;
			// Without length facets a list is sized for 7 entries of 32 characters plus 4
			// separator characters: 7 × 36 = 252, which the 255 minimum below then raises.
			int maxEntryLength = 32;
			int whiteSpacePadding = 4;

			// A length facet sets the entry count. A maxLength facet replaces it only from mapping
			// level 2.1, so maxLength 10 at level 2.1 gives 10 × 36 = 360.
			XSDLengthFacet length = typed.getEffectiveLengthFacet();
			if (length != null) {
				maxListLength = length.getValue();
			}

			XSDMaxLengthFacet maxLengthF = typed.getEffectiveMaxLengthFacet();

			if (maxLengthF == null) {

				maxLengthF = typed.getMaxLengthFacet();
			}

			int mappingLevel = parms.getMappingLevel();
			
			// below mapping level 2.1 the length facet defines the number of entries, from 2.1 on the maxLength facet
			if (!MappingLevelHelper.supportsMappingLevel_2_1(mappingLevel) && maxLengthF != null && length != null) {
				maxListLength = length.getValue();
				
			} else if (MappingLevelHelper.supportsMappingLevel_2_1(mappingLevel) && maxLengthF != null) {
				maxListLength = maxLengthF.getValue();
			}

			// The result is in characters, for example 10 entries × 36 = 360.
			maxLength = maxListLength * (maxEntryLength + whiteSpacePadding);

			// a list takes at least 255 characters
			if (maxLength < 255) {
				maxLength = 255;
			}

			comment = new StringBuilder();
			addIndent(comment, indentLevel);

			// check the list item/base type for a more detailed description
			XSDSimpleTypeDefinition listType = typed.getItemTypeDefinition();
			// The item type describes one list entry. When there is none, the base type is used.
			if (listType == null) {
				listType = typed.getBaseTypeDefinition();
			}

			switch (listType.getVariety().getValue()) {
			case XSDVariety.ATOMIC:

				// list of simple types
				// append the primitive type name
				comment.append(MessageHandler.buildMessage("HLL_COMMENT_LIST_SIMPLE", new Object[]{getPrimitiveSimpleType(listType).getName()}));
				comments.add(comment.toString());

				indentLevel = indentLevel + 2;
				// For a list of atomic items, the facets of the list type itself are listed, not
				// those of the item type.
				processFacets(typed, comments, indentLevel);
				break;

			case XSDVariety.UNION:

				// a list of union types 
				comment.append(MessageHandler.getMessage("HLL_COMMENT_LIST_UNION"));
				comments.add(comment.toString());

				indentLevel = indentLevel + 2;
				// Only the comments from this call are kept. The list length computed above
				// stands.
				calculateStringLengthOfTypeAndProcessFacets(listType, comments, indentLevel, encodingType);

				break;

			default:
				throw new ICMException("INTERNAL ERROR: unsupported list type variety " + typed.getVariety().getName());
			}
			break;

			// the type is a UNION of several types
		case XSDVariety.UNION:
			// A union is sized as its longest member but never below the default character
			// maximum. For example, members of 10 and 300 characters with a default of 255 give
			// 300.
			int localLength;

			// start from the default char max length
			maxLength = parms.getDefaultCharMaxLen();

			comment = new StringBuilder();
			addIndent(comment, indentLevel);
			comment.append(MessageHandler.getMessage("HLL_COMMENT_UNION"));
			comments.add(comment.toString());

			indentLevel = indentLevel + 2;

			// check all member types of the union and determine the longest one
			Iterator<XSDSimpleTypeDefinition> it = typed.getMemberTypeDefinitions().iterator();
			while (it.hasNext() ) {
				XSDSimpleTypeDefinition unionMember = it.next();
				XSDSimpleTypeDefinition tmpLocal = getPrimitiveSimpleType(unionMember);

				// Create for each type the description of the type variety and primitive type
				comment.delete(0, comment.length());
				// The comment buffer is cleared and reused for each member line. The header line
				// was already copied into the list.
				addIndent(comment, indentLevel);
				switch (unionMember.getVariety().getValue()) {
				case XSDVariety.ATOMIC:
					comment.append(tmpLocal.getName());
					break;
				case XSDVariety.LIST:
					comment.append("list");
					break;
				case XSDVariety.UNION:
					comment.append("union");
					break;
				default:
					throw new ICMException("INTERNAL ERROR: unsupported type variety " + typed.getVariety().getName());
				}
				comments.add(comment.toString());
				// Members are measured recursively, so a member list or union gets its own
				// description and size.
				localLength = calculateStringLengthOfTypeAndProcessFacets(unionMember, comments, indentLevel + 2, encodingType);
				if ( localLength > maxLength ) {
					maxLength = localLength;
				}
			}
			break;

		default:
			throw new ICMException("INTERNAL ERROR: unsupported type variety " + typed.getVariety().getName());
		}

		return maxLength;
	}

	/**
	 * 
	 * @param language - the HLL language specified
	 * @return false if the language is 2, 6 or 7, true otherwise
	 */
	private boolean isAligned(int language) {
		// Languages 2, 6 and 7 default to unaligned fields. The synchronized annotation can
		// override this per field.
		boolean aligned = true;

		if ( language == 2 || language == 6 || language == 7) {
			aligned = false;
		}

		return aligned;
	}


	/**
	 * Result of handleVariableMappingStrategy: the offset to record for the field, and the
	 * strategy finally chosen, which may differ from the one asked for.
	 */
	private static class ValueHolder{

		private long levelOffset = -1;
		private VaryingLength mappingStrategy = VaryingLength.NO_VARYING_STRATEGY;
		protected ValueHolder(long levelOffset, VaryingLength mappingStrategy) {
			super();
			this.levelOffset = levelOffset;
			this.mappingStrategy = mappingStrategy;
		}
		protected long getLevelOffset() {
			return levelOffset;
		}
		protected VaryingLength getMappingStrategy() {
			return mappingStrategy;
		}

	}

	/**
	 * Maps one simple type, for an element value or an attribute value, to one data field. It
	 * picks the ICM data type and its LAR, reserves space in the current level, writes the
	 * template variable, and adds the data element. When the field replaces a suppressed one, a
	 * slack-bytes element is added instead. A non-null containerName forces a named-container
	 * mapping.
	 */
	private void processSimpleType(
		XSDSimpleTypeDefinition typed,
		ICMSchemaParsingState state,
		boolean attribute,
		String attributeXMLTemplateLocation,
		String containerName,
		List<String> comments) throws ICMException {

		if (isTrace()) {
			doindent(indent);
			logger.println("Processing simple type: "+typed.getURI() + " typeName: "+ state.getTypeName());
		}

		// A simple value never resumes an enclosing choice.
		state.setChoiceProcessing(false);

		// A replacement for a suppressed field must find its properties waiting. They are consumed
		// below.
		if (state.getReplacementForSuppressedElement()) {
			if (state.getOverRideProperties().isEmpty()) {
				throw new ICMRuntimeException("Internal Error: suppressed properties missing");
			}
		}

		int mappingLevel = parms.getMappingLevel();
		int lang = parms.getLang();
		EncodingType encoding  = EncodingType.SBCS;

		// Mapping level 1 handles atomic types only. Lists and unions are rejected.
		if (MappingLevelHelper.requiresMappingLevel_1(mappingLevel)) {

			if (typed.getVariety().getValue() != XSDVariety.ATOMIC) {
				throw new ICMException(MessageHandler.buildMessage("DFHPI9010E", new Object[] {typed.getURI()}));
			}
		}

		if (comments == null) {

			comments = new LinkedList<String>();
		}

		XSDSimpleTypeDefinition tmp = getPrimitiveSimpleType(typed);
		String xmlName = null;

		if (!attribute) {

			// A replacement for a suppressed field writes nothing to the template.
			if (!state.getReplacementForSuppressedElement()) {
				xmlName = state.getCurrentLevelState().getTemplate().addVariable(null, null, state.getTypeName());
			}

		} else {

			// For attributes the template variable was already made by addAttribute.
			xmlName = attributeXMLTemplateLocation;
		}
		if (isTrace()) {
			doindent(indent);
			this.getLogger().println("Found simple type derived from: "+tmp.getName());
			doindent(indent);
			this.getLogger().println("Type is: "+state.getTypeNameSpace() + "#" + state.getTypeName());
			doindent(indent);
			this.getLogger().println("XPATH is: "+state.getXpath());
			doindent(indent);
			this.getLogger().println("Default value is: "+state.getDefaultValue());
		}

		// The annotation properties of the type drive the options below. A pending set of
		// suppressed-field properties replaces them.
		Properties p = ICMBuilderImpl.getAnnotationsAsProperties(typed.getAnnotations(),logger);

		if (state.getOverRideProperties() != null) {

			// The override list is consumed in order: each simple field of a suppressed structure
			// takes the first remaining set. Fields must therefore be processed in the same order
			// as their DE entries were read.
			p = (Properties) state.getOverRideProperties().get(0);

			state.getOverRideProperties().remove(p);
		}

		// Each option starts from the language or parms default. Only the exact annotation values
		// tested here override it; any other value is ignored.
		String alignedStr = p.getProperty("com.ibm.cics.wsdl.properties.synchronized");
		boolean aligned = isAligned(parms.getLang());

		if ("false".equals(alignedStr)) {
			aligned = false;
		}

		if ("true".equals(alignedStr)) {
			aligned = true;
		}

		String varLenStratStr = p.getProperty("com.ibm.cics.wsdl.properties.charlength");
		VaryingLength variableLengthStrategy = parms.getDefaultCharVarying();
		boolean variableLengthStrategyOverriden = false;

		if ("fixed".equals(varLenStratStr)) {
			variableLengthStrategy = VaryingLength.FIXED_LENGTH_ARRAY;
			variableLengthStrategyOverriden = true;
		}

		if ("null".equals(varLenStratStr)) {
			variableLengthStrategy = VaryingLength.NULL_TERMINATED_CHAR_ARRAY;
			variableLengthStrategyOverriden = true;
		}
		if ("varying".equals(varLenStratStr)) {
			variableLengthStrategy = VaryingLength.VARYING_ARRAY;
			variableLengthStrategyOverriden = true;
		}

		boolean useHexFloating = parms.isUseHexFloat();

		String floatTypeStr = p.getProperty("com.ibm.cics.wsdl.properties.float.type");

		if ("hex".equals(floatTypeStr)) {
			useHexFloating = true;
		}

		if ("IEEE".equals(floatTypeStr)) {
			useHexFloating = false;
		}

		// These languages always use hexadecimal floating point, whatever the annotation says
		if (lang == 6 || lang == 7) {
			useHexFloating = true;
		}

		// Decimal fields are packed unless the annotation says zoned.
		boolean decimalTypeIsPacked = true;
		String decimalTypeStr = p.getProperty("com.ibm.cics.wsdl.properties.decimal");

		if ("packed".equals(decimalTypeStr)) {
			decimalTypeIsPacked = true;
		}

		if ("zoned".equals(decimalTypeStr)) {
			decimalTypeIsPacked = false;
		}

		boolean signLeading = false;
		String signStr = p.getProperty("com.ibm.cics.wsdl.properties.sign");

		if ("leading".equals(signStr)) {
			signLeading = true;
		}

		if ("trailing".equals(signStr)) {
			signLeading = false;
		}

		boolean separateChar = false;
		String sepCharStr = p.getProperty("com.ibm.cics.wsdl.properties.sign.separate");

		if ("true".equals(sepCharStr)) {
			separateChar = true;
		}

		if ("false".equals(sepCharStr)) {
			separateChar = false;
		}

		ICMDataType dataType = null;
		// LAR holds the character or digit length for the chosen type. levelOffset is the offset
		// of the reserved field and stays -1 while nothing is reserved.
		int LAR = -1;
		long levelOffset = -1;
		long maxPermittableValue = Long.MAX_VALUE;
		int fractionDigits = -1;
		VaryingLength variableMappingStrategy = VaryingLength.NO_VARYING_STRATEGY;

		if (state.getXpath() != null) {

			// The xpath hint is inserted at index 0, so it heads the field's comments ahead of any
			// annotation text passed in.
			if (jsonMessages) {
				comments.add(0, MessageHandler.buildMessage("HLL_COMMENT_JSON_HINT", new Object[] {ich.getJsonKeyword(state.getXpath().toString())}));
			} else {
				comments.add(0, MessageHandler.buildMessage("HLL_COMMENT_SOAP_HINT", new Object[] {ich.getSimpleXpath(state.getXpath().toString())}));
			}
		}

		if (typed.getVariety().getValue() == XSDVariety.ATOMIC) {

			// JSON comments name the JSON type. Names that match none of the checks, such as int
			// or string, are kept as they are.
			if (jsonMessages) {
				String jsonTypeName = tmp.getName();
				if (isIntegerType(jsonTypeName)) {
					jsonTypeName = "integer";
				} else if (isNumberType(jsonTypeName)) {
					jsonTypeName = "number";
				} else if (isStringType(jsonTypeName)) {
					jsonTypeName = "string";
				}
				comments.add(MessageHandler.buildMessage("HLL_COMMENT_JSON_DATA_TYPE", new Object[] {jsonTypeName}));
			} else {

				comments.add(MessageHandler.buildMessage("HLL_COMMENT_SCHEMA_TYPE", new Object[] {tmp.getName()}));
			}

			processFacets(typed, comments, 0);
		}

		boolean list = false;
		int listLen = 0;

		// Lists and unions are mapped to character arrays sized by
		// calculateStringLengthOfTypeAndProcessFacets, which also writes their comments.
		if (typed.getVariety().getValue() == XSDVariety.LIST) {

			list = true;
			listLen = calculateStringLengthOfTypeAndProcessFacets(typed, comments, 0, encoding);
		}
		boolean union = false;
		int unionLen = 0;

		if (typed.getVariety().getValue() == XSDVariety.UNION) {

			union = true;
			unionLen = calculateStringLengthOfTypeAndProcessFacets(typed, comments, 0, encoding);
		}

		ValueHolder extraInfo = null;
		boolean variableLengthSupportNeeded = false;
		String typeNameStr = tmp.getName().toUpperCase(Locale.ENGLISH);
		// String, list and union values are character arrays. Only here and for the other
		// string-like types below does the widechars or UTF-16 annotation change the encoding; the
		// rest stay SBCS.
		if (typeNameStr.equals("STRING") || list || union) {
			dataType = ICMDataType.CHAR_ARRAY;
			encoding = setEncoding(p, mappingLevel);	
			if (list) {
				LAR = listLen;
			} else if (union) {
				LAR = unionLen;
			} else {
				LAR = calculateLARForCharArrayType(typed, encoding);
			}
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("BOOLEAN")) {
			dataType = ICMDataType.BOOLEAN;

			// Fixed-size types use LAR 0, because their size comes from the level-state entry
			// itself.
			LAR = 0;
			levelOffset = state.getCurrentLevelState().addBooleanAlignedEntry(aligned, lang, indent, state.getTypeName());
		} else if (typeNameStr.equals("DECIMAL")) {
			// Packed decimal is used only for languages 1, 2, 6 and 7. Other languages get a
			// 32-character text field.
			if ( ! (lang == 1 || lang == 2 || lang == 6 || lang == 7) ) {
				dataType = ICMDataType.CHAR_ARRAY;
				LAR = 32;
				variableLengthSupportNeeded = true;
			} else {
				int maxLength = getMaxPackedDecimalLength(lang);
				// Zoned decimal has no digit limit of its own, so only packed fields are capped.
				if (!decimalTypeIsPacked) {
					maxLength = Integer.MAX_VALUE;
				}
				// calculateLARForDecimalType returns the integer digits, encoded as -1 - digits
				// when signed. This keeps zero digits distinguishable: unsigned 0 is 0 and signed
				// 0 is -1.
				LAR = calculateLARForDecimalType(typed, parms.getDefaultFractionDigits(),maxLength,parms);
				fractionDigits = calculateFDForDecimalType(typed,parms.getDefaultFractionDigits(),maxLength);

				// a negative length marks a signed decimal
				if (LAR >= 0) {
					if (decimalTypeIsPacked) {
						dataType = ICMDataType.UNSIGNED_DECIMAL;
					} else {
						dataType = ICMDataType.UNSIGNED_ZONED;
					}
				} else {
					if (decimalTypeIsPacked) {
						dataType = ICMDataType.DECIMAL;
					} else {
						dataType = ICMDataType.ZONED;
					}
					// Undoes the sign encoding, so -8 becomes 7 integer digits.
					LAR = -1 - LAR;
				}

				if (decimalTypeIsPacked) {

					// A packed field holds two digits per byte plus a sign nibble. For example, 7
					// integer and 2 fraction digits give (9 + 2) / 2 = 5 bytes.
					int packedDecimalLength = getPackedDecimalLength(LAR+fractionDigits);
					levelOffset = state.getCurrentLevelState().addBinaryAlignedEntry(packedDecimalLength, lang, indent, state.getTypeName(), VaryingLength.NO_VARYING_STRATEGY);

				} else {

					levelOffset = state.getCurrentLevelState().addZonedAlignedEntry(LAR+fractionDigits, lang, indent, state.getTypeName(), separateChar);
				}

			}
		} else if (typeNameStr.equals("FLOAT")) {
			if (!MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
				dataType = ICMDataType.CHAR_ARRAY;
				LAR = 32;
				variableLengthSupportNeeded = true;
			} else {
				if (useHexFloating) {
					dataType = ICMDataType.HFP_SHORT;
				} else {
					dataType = ICMDataType.BFP_FLOAT;
				}
				LAR = 0;
				levelOffset = state.getCurrentLevelState().addFloatAlignedEntry(aligned, lang, indent, state.getTypeName());
			}
		} else if (typeNameStr.equals("DOUBLE")) {
			if (!MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
				dataType = ICMDataType.CHAR_ARRAY;
				LAR = 32;
				variableLengthSupportNeeded = true;
			} else {
				if (useHexFloating) {
					dataType = ICMDataType.HFP_LONG;
				} else {
					dataType = ICMDataType.BFP_DOUBLE;
				}
				LAR = 0;
				levelOffset = state.getCurrentLevelState().addDoubleAlignedEntry(aligned, lang, indent, state.getTypeName());
			}

		} else if (typeNameStr.equals("DURATION")) {
			dataType = ICMDataType.CHAR_ARRAY;
			LAR = 32;
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("DATETIME")) {
			// From mapping level 3.0 with abstime dates, dateTime maps to a 15-digit packed field
			// of (15 + 2) / 2 = 8 bytes. JSON messages get a warning for it.
			if (MappingLevelHelper.supportsMappingLevel_3_0(mappingLevel) && parms.getUseAbstimeDates()) {
				dataType = ICM.ICMDataType.ABSTIME;
				LAR = 15;
				fractionDigits = 0;
				int packedDecimalLength = getPackedDecimalLength(LAR+fractionDigits);
				levelOffset = state.getCurrentLevelState().addBinaryAlignedEntry(packedDecimalLength, lang, indent, state.getTypeName(), VaryingLength.NO_VARYING_STRATEGY);
				if (jsonMessages) {
					warnings.add(MessageHandler.buildMessage("DFHPI9725W", new Object[0]));
				}
			} else {
				dataType = ICMDataType.CHAR_ARRAY;
				// Text dateTime is 40 characters from mapping level 2.0 and 32 before it.
				if (MappingLevelHelper.supportsMappingLevel_2(mappingLevel)) {
					LAR = 40;
				} else {
					LAR = 32;
				}
				variableLengthSupportNeeded = true;
			}
		} else if (typeNameStr.equals("TIME")) {
			dataType = ICMDataType.CHAR_ARRAY;
			LAR = 32;
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("DATE")) {
			dataType = ICMDataType.CHAR_ARRAY;
			LAR = 32;
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("GYEARMONTH")) {
			dataType = ICMDataType.CHAR_ARRAY;
			LAR = 32;
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("GYEAR")) {
			dataType = ICMDataType.CHAR_ARRAY;
			LAR = 32;
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("GMONTHDAY")) {
			dataType = ICMDataType.CHAR_ARRAY;
			LAR = 32;
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("GDAY")) {
			dataType = ICMDataType.CHAR_ARRAY;
			LAR = 32;
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("GMONTH")) {
			dataType = ICMDataType.CHAR_ARRAY;
			LAR = 32;
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("HEXBINARY")) {
			dataType = ICMDataType.HEX_ARRAY;
			// From mapping level 1.2 an unbounded hexBinary defaults to 0x00FFFFFF bytes instead
			// of the default character maximum.
			if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
				LAR = calculateLARForCharArrayType( typed, 0x00FFFFFF, EncodingType.SBCS);
			} else {
				LAR = calculateLARForCharArrayType( typed, EncodingType.SBCS);
			}
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("BASE64BINARY")) {
			// Below mapping level 1.2 base64Binary is carried as encoded text, so the length is
			// converted to encoded characters. From 1.2 it is held as binary.
			if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
				dataType = ICMDataType.BASE64_ARRAY;
				LAR = calculateLARForCharArrayType(typed, 0x00FFFFFF, encoding);
				variableLengthSupportNeeded = true;
			} else {
				dataType = ICMDataType.CHAR_ARRAY;
				LAR = calculateLARForCharArrayType(typed, encoding);
				LAR = calculateBase64CharLength(LAR);

				variableLengthSupportNeeded = true;
			}
		} else if (typeNameStr.equals("ANYURI")) {
			dataType = ICMDataType.CHAR_ARRAY;
			encoding = setEncoding(p, mappingLevel);
			LAR = calculateLARForCharArrayType( typed, encoding);
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("QNAME")) {
			dataType = ICMDataType.CHAR_ARRAY;
			encoding = setEncoding(p, mappingLevel);
			LAR = calculateLARForCharArrayType(  typed, encoding);
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("NOTATION")) {
			dataType = ICMDataType.CHAR_ARRAY;
			LAR = calculateLARForCharArrayType( typed, encoding);
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("NORMALIZEDSTRING")) {
			dataType = ICMDataType.CHAR_ARRAY;
			encoding = setEncoding(p, mappingLevel);
			LAR = calculateLARForCharArrayType(  typed, encoding);
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("TOKEN")) {
			dataType = ICMDataType.CHAR_ARRAY;
			encoding = setEncoding(p,mappingLevel);
			LAR = calculateLARForCharArrayType( typed, encoding);
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("LANGUAGE")) {
			dataType = ICMDataType.CHAR_ARRAY;
			encoding = setEncoding(p, mappingLevel);
			LAR = calculateLARForCharArrayType( typed, encoding);
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("NMTOKEN")) {
			dataType = ICMDataType.CHAR_ARRAY;
			encoding = setEncoding(p, mappingLevel);
			LAR = calculateLARForCharArrayType( typed, encoding);
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("NMTOKENS")) {
			dataType = ICMDataType.CHAR_ARRAY;
			encoding = setEncoding(p, mappingLevel);
			LAR = calculateLARForCharArrayType( typed, encoding);
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("NAME")) {
			dataType = ICMDataType.CHAR_ARRAY;
			encoding = setEncoding(p, mappingLevel);
			LAR = calculateLARForCharArrayType( typed, encoding);
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("NCNAME")) {
			dataType = ICMDataType.CHAR_ARRAY;
			encoding = setEncoding(p, mappingLevel);
			LAR = calculateLARForCharArrayType( typed, encoding);
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("ID")) {
			dataType = ICMDataType.CHAR_ARRAY;
			encoding = setEncoding(p, mappingLevel);
			LAR = calculateLARForCharArrayType( typed, encoding);
			variableLengthSupportNeeded = true;

		} else if (typeNameStr.equals("IDREF")) {
			dataType = ICMDataType.CHAR_ARRAY;
			encoding = setEncoding(p, mappingLevel);
			LAR = calculateLARForCharArrayType( typed,encoding);
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("IDREFS")) {
			dataType = ICMDataType.CHAR_ARRAY;
			encoding = setEncoding(p, mappingLevel);
			LAR = calculateLARForCharArrayType(typed, encoding);
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("ENTITY")) {
			dataType = ICMDataType.CHAR_ARRAY;
			encoding = setEncoding(p, mappingLevel);
			LAR = calculateLARForCharArrayType( typed, encoding);
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("ENTITIES")) {
			dataType = ICMDataType.CHAR_ARRAY;
			encoding = setEncoding(p, mappingLevel);
			LAR = calculateLARForCharArrayType( typed, encoding);
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("INTEGER")) {
			// Languages 1, 2, 6 and 7 get a packed integer with no fraction digits. Other
			// languages get a numeric text field of at least 32 characters.
			if ( ! (lang == 1 || lang == 2 || lang == 6 || lang == 7)  ) {
				dataType = ICMDataType.CHAR_ARRAY;
				LAR = calculateLARForCharArrayNumericType( typed, 32,0);
				variableLengthSupportNeeded = true;
			} else {
				int maxLength = getMaxPackedDecimalLength(lang);

				LAR = calculateLARForDecimalType(typed, 0,maxLength,parms);
				fractionDigits = calculateFDForDecimalType(typed,0,maxLength);

				if (LAR >= 0) {
					dataType = ICMDataType.UNSIGNED_DECIMAL;
				} else {
					dataType = ICMDataType.DECIMAL;
					LAR = -1 - LAR;
				}

				int packedDecimalLength = getPackedDecimalLength(LAR+fractionDigits);
				levelOffset = state.getCurrentLevelState().addBinaryAlignedEntry(packedDecimalLength, lang, indent, state.getTypeName(), VaryingLength.NO_VARYING_STRATEGY);

			}
		} else if (typeNameStr.equals("NONPOSITIVEINTEGER")) {
			dataType = ICMDataType.CHAR_ARRAY;
			LAR = calculateLARForCharArrayNumericType( typed, 32,0);
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("NEGATIVEINTEGER")) {
			dataType = ICMDataType.CHAR_ARRAY;
			LAR = calculateLARForCharArrayNumericType( typed, 32,0);
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("LONG")) {
			// For language 1, a range that exactly fits the type, or a range of all nines, maps to
			// a zoned display field of LAR digits; otherwise the binary type is used. From mapping
			// level 1.2 the data type is switched to ZONED to match the storage; below it the data
			// type stays LONG. The INT, SHORT and unsigned branches below follow the same pattern
			// with caps of 9, 5 and 18 digits.
			dataType = ICMDataType.LONG;
			maxPermittableValue = Long.MAX_VALUE;
			// 18 caps the display digits for long. For example, a range of -999999999999 to
			// 999999999999 gives 12 digits.
			LAR = processDisplayTypes(typed, maxPermittableValue, 18, state.getReplacementForSuppressedElement());
			if (LAR > 0) {
				levelOffset = state.getCurrentLevelState().addZonedAlignedEntry(LAR, lang, indent, state.getTypeName(), separateChar);
				if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
					dataType = ICMDataType.ZONED;
					fractionDigits = 0;
				}
			} else {
				LAR = 0;
				levelOffset = state.getCurrentLevelState().addLongAlignedEntry(aligned, lang, indent, state.getTypeName());
			}

		} else if (typeNameStr.equals("INT")) {
			dataType = ICMDataType.INT;
			maxPermittableValue = Integer.MAX_VALUE;
			LAR = processDisplayTypes(typed, maxPermittableValue, 9, state.getReplacementForSuppressedElement());
			if (LAR > 0) {
				levelOffset = state.getCurrentLevelState().addZonedAlignedEntry(LAR, lang, indent, state.getTypeName(), separateChar);
				if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
					dataType = ICMDataType.ZONED;
					fractionDigits = 0;
				}
			} else {
				LAR = 0;
				levelOffset = state.getCurrentLevelState().addIntAlignedEntry(aligned, lang, indent, state.getTypeName());
			}

		} else if (typeNameStr.equals("SHORT")) {
			dataType = ICMDataType.SHORT;
			maxPermittableValue = Short.MAX_VALUE;
			LAR = processDisplayTypes(typed, maxPermittableValue, 5, state.getReplacementForSuppressedElement());
			if (LAR > 0) {
				levelOffset = state.getCurrentLevelState().addZonedAlignedEntry(LAR, lang, indent, state.getTypeName(), separateChar);
				if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
					dataType = ICMDataType.ZONED;
					fractionDigits = 0;
				}
			} else {
				LAR = 0;
				levelOffset = state.getCurrentLevelState().addShortAlignedEntry(aligned, lang, indent, state.getTypeName());
			}


		} else if (typeNameStr.equals("BYTE")) {
			dataType = ICMDataType.BYTE;
			maxPermittableValue = Byte.MAX_VALUE;
			LAR = 0;
			levelOffset = state.getCurrentLevelState().addByteAlignedEntry(aligned, lang, indent, state.getTypeName());
		} else if (typeNameStr.equals("NONNEGATIVEINTEGER")) {
			dataType = ICMDataType.CHAR_ARRAY;
			LAR = calculateLARForCharArrayNumericType( typed,32,0);
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("UNSIGNEDLONG")) {
			dataType = ICMDataType.UNSIGNED_LONG;
			maxPermittableValue = Long.MAX_VALUE;
			LAR = processDisplayTypes( typed, maxPermittableValue, 18, state.getReplacementForSuppressedElement());
			if (LAR > 0) {
				levelOffset = state.getCurrentLevelState().addZonedAlignedEntry(LAR, lang, indent, state.getTypeName(), separateChar);
				if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
					dataType = ICMDataType.UNSIGNED_ZONED;
					fractionDigits = 0;
				}

			} else {
				LAR = 0;
				levelOffset = state.getCurrentLevelState().addUnsignedLongAlignedEntry(aligned, lang, indent, state.getTypeName());
			}

		} else if (typeNameStr.equals("UNSIGNEDINT")) {
			dataType = ICMDataType.UNSIGNED_INT;
			// Unsigned int holds up to 2 × 2147483647 + 1 = 4294967295.
			maxPermittableValue = Integer.MAX_VALUE * 2L + 1;
			LAR = processDisplayTypes( typed, maxPermittableValue, 9, state.getReplacementForSuppressedElement());
			if (LAR > 0) {
				levelOffset = state.getCurrentLevelState().addZonedAlignedEntry(LAR, lang, indent, state.getTypeName(), separateChar);
				if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
					dataType = ICMDataType.UNSIGNED_ZONED;
					fractionDigits = 0;
				}
			} else {
				LAR = 0;
				levelOffset = state.getCurrentLevelState().addUnsignedIntAlignedEntry(aligned, lang, indent, state.getTypeName());
			}

		} else if (typeNameStr.equals("UNSIGNEDSHORT")) {
			dataType = ICMDataType.UNSIGNED_SHORT;
			maxPermittableValue = Short.MAX_VALUE * 2L + 1;
			LAR = processDisplayTypes( typed, maxPermittableValue, 5, state.getReplacementForSuppressedElement());
			if (LAR > 0) {
				levelOffset = state.getCurrentLevelState().addZonedAlignedEntry(LAR, lang, indent, state.getTypeName(), separateChar);
				if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
					dataType = ICMDataType.UNSIGNED_ZONED;
					fractionDigits = 0;
				}
			} else {
				LAR = 0;
				levelOffset = state.getCurrentLevelState().addUnsignedShortAlignedEntry(aligned, lang, indent, state.getTypeName());
			}

		} else if (typeNameStr.equals("UNSIGNEDBYTE")) {
			dataType = ICMDataType.UNSIGNED_BYTE;
			maxPermittableValue = Byte.MAX_VALUE * 2L + 1;
			LAR = 0;
			levelOffset = state.getCurrentLevelState().addUnsignedByteAlignedEntry( aligned, lang, indent, state.getTypeName());
		} else if (typeNameStr.equals("POSITIVEINTEGER")) {
			dataType = ICMDataType.CHAR_ARRAY;
			LAR = calculateLARForCharArrayNumericType(typed, 32,0);
			variableLengthSupportNeeded = true;

		} else if (MappingLevelHelper.supportsMappingLevel_1_1(mappingLevel) && typeNameStr.equals("ANYSIMPLETYPE")) {
			// anySimpleType is accepted only from mapping level 1.1. Below that it falls through
			// to the error.
			dataType = ICMDataType.CHAR_ARRAY;
			LAR = calculateLARForCharArrayType(typed, encoding);
			variableLengthSupportNeeded = true;
		} else {
			throw new ICMException(MessageHandler.buildMessage("DFHPI9011E",new Object[] {tmp.getURI(),typed.getURI()}));
		}

		if (isTrace()) {
			doindent(indent);
			this.getLogger().println("is aligned: "+aligned);
			doindent(indent);
			this.getLogger().println("are widechars: "+ encoding.equals(EncodingType.DBCS));
			doindent(indent);
			this.getLogger().println("is UTF-16BE: "+ encoding.equals(EncodingType.UTF16BE));
		}

		// Character and binary values go through handleVariableMappingStrategy, which reserves
		// their space. The fixed-size types above have already reserved theirs.
		if (variableLengthSupportNeeded) {
			if (containerName != null) {
				variableLengthStrategy = VaryingLength.VARYING_NAMED_CONTAINER;
			}
			extraInfo = handleVariableMappingStrategy(typed, list || union,encoding,dataType,mappingLevel,LAR,state.getTypeName(),aligned,state.getCurrentLevelState(),variableLengthStrategy,variableLengthStrategyOverriden);
			levelOffset = extraInfo.getLevelOffset();
			variableMappingStrategy = extraInfo.getMappingStrategy();
		}

		// A value held in a container has no bound inside the structure, so its LAR is recorded as
		// 0x00FFFFFF.
		if (variableMappingStrategy.equals(VaryingLength.VARYING_CONTAINER) || variableMappingStrategy.equals(VaryingLength.VARYING_NAMED_CONTAINER)) {
			LAR = 0x00FFFFFF;
		}

		// Whitespace defaults to collapse, and only character arrays read the facet.
		WhiteSpace whiteSpace = WhiteSpace.COLLAPSE;
		XSDWhiteSpaceFacet wsf = typed.getEffectiveWhiteSpaceFacet();

		if (wsf == null) {
			wsf = typed.getWhiteSpaceFacet();
		}

		if (wsf != null && dataType.equals(ICMDataType.CHAR_ARRAY)) {
			XSDWhiteSpace ws = (XSDWhiteSpace) wsf.getEffectiveValue();

			if (ws != null) {
				if (ws.getValue() == XSDWhiteSpace.COLLAPSE) {
					whiteSpace = WhiteSpace.COLLAPSE;
				} else if (ws.getValue() == XSDWhiteSpace.PRESERVE){
					whiteSpace = WhiteSpace.PRESERVE;
				} else if (ws.getValue() == XSDWhiteSpace.REPLACE){
					whiteSpace = WhiteSpace.REPLACE;
				}
			}
		}

		String xpathStr = null;

		if (state.getXpath() != null) {
			xpathStr = state.getXpath().toString();
		}

		String odoTargetName = p.getProperty("com.ibm.cics.wsdl.properties.odo");
		ICMSlackBytesElementEntryImpl odoTarget = null;

		// ODO is honoured only for language 1 from mapping level 4.0. The target field must
		// already have been added; see findOdoTarget.
		if (odoTargetName != null && MappingLevelHelper.supportsMappingLevel_4_0(mappingLevel) && parms.getLang() == 1) {

			odoTarget = findOdoTarget(odoTargetName);
		}

		int minLength = getMinLength(typed);

		if (!state.getReplacementForSuppressedElement()) {
			ich.addDataElement(
					dataType,
					LAR,
					whiteSpace,
					state.getTypeName(),
					state.getTypeNameSpace(),
					"&" + xmlName+";",
					state.getDefaultValue(),
					comments,
					xpathStr,
					ich.getSimpleXpath(xpathStr),
					levelOffset,
					fractionDigits,
					aligned,
					encoding,
					variableMappingStrategy,
					signLeading,
					separateChar,
					containerName,
					odoTarget,
					minLength
					);
		} else {

			// A suppressed replacement records the name of the ODO target it itself stands for,
			// read from its own annotation.
			String odoTargetNameStr = null;
			if (MappingLevelHelper.supportsMappingLevel_4_0(mappingLevel) && parms.getLang() == 1) {

				odoTargetNameStr = p.getProperty("com.ibm.cics.wsdl.properties.odo.target");
			}

			ich.addSlackBytesDataElement(
					dataType,
					LAR,
					whiteSpace,
					state.getTypeName(),
					state.getTypeNameSpace(),
					"&" + xmlName+";",
					state.getDefaultValue(),
					comments,
					xpathStr,
					ich.getSimpleXpath(xpathStr),
					levelOffset,
					fractionDigits,
					aligned,
					encoding,
					variableMappingStrategy,
					signLeading,
					separateChar,
					odoTarget,
					false,
					odoTargetNameStr,
					minLength
					);
		}
	}


	/**
	 * Precedence: widechars=true gives DBCS. Otherwise, at mapping level 4.0 with application
	 * CCSID 1200, UTF-16BE is used unless utf16be=false. Otherwise utf16be=true at level 4.0 gives
	 * UTF-16BE and also records "UTF-16"=true in the shared input parameters. Everything else is
	 * SBCS.
	 */
	private ICM.EncodingType setEncoding(Properties p,int mappingLevel) {
		ICM.EncodingType retVal;
		
		//check for DBCS
		if ("true".equals(p.getProperty("com.ibm.cics.wsdl.properties.widechars"))) {
			retVal = ICM.EncodingType.DBCS;	//set DBCS
		
		//check for UTF16	
		} else if (MappingLevelHelper.supportsMappingLevel_4_0(mappingLevel)
				   		 && CodePageHelper.getApplicationCCSID(parms.getInputParameters().getProperty("CCSID")) == 1200) {
				if (!"false".equals(p.getProperty("com.ibm.cics.wsdl.properties.utf16be"))) { //do not honor if false
					retVal = ICM.EncodingType.UTF16BE;
				} else {
					retVal = ICM.EncodingType.SBCS;
				}
				
		} else {
			if ("true".equals(p.getProperty("com.ibm.cics.wsdl.properties.utf16be"))   //check for UTF16 when CCSID=1200 not provided
					 && MappingLevelHelper.supportsMappingLevel_4_0(mappingLevel)) {
				
					//record that UTF-16 is in use
					parms.getInputParameters().setProperty("UTF-16", "true");
					retVal = ICM.EncodingType.UTF16BE;
			} else {
				retVal = ICM.EncodingType.SBCS;
				}
			}
				
		return retVal;
	}
	
	/*
	 * These are used for String and similar types
	 */
	private int getMinLength(XSDSimpleTypeDefinition definition) {
		
		// Returns -1 when there is no minLength facet. The effective facet takes precedence over
		// the declared one.
		int minLength = -1;
		
		//check the Effective min length first
		
		if(definition.getEffectiveMinLengthFacet()!= null)
			minLength = definition.getEffectiveMinLengthFacet().getValue();
				
		if (minLength == -1 && definition.getMinLengthFacet() != null)
			minLength = definition.getMinLengthFacet().getValue();
			
		return minLength;
	}
	
	/**
	 * Scans all entries added so far; if several slack-bytes entries carry the name, the last one
	 * wins. The target must be added before the array or field that refers to it.
	 */
	private ICMSlackBytesElementEntryImpl findOdoTarget(String odoTargetName) throws ICMException{
		ICMSlackBytesElementEntryImpl odoTarget = null;
		Iterator<ICMEntryImpl> icmContentsIt = ich.getContents().iterator();
		boolean found = false;
        while (icmContentsIt.hasNext()) {
		    ICMEntryImpl entry = (ICMEntryImpl) icmContentsIt.next();
		    if (entry instanceof ICMSlackBytesElementEntryImpl) {
			    //this is potentially the odo target field name
			    ICMSlackBytesElementEntryImpl slackBytes = (ICMSlackBytesElementEntryImpl)entry;
			    if (odoTargetName.equals(slackBytes.getODOFieldName())) {
				    odoTarget = slackBytes;
				    found = true;
			    }
		    }
	    }
		if (!found)
			throw new ICMException("INTERNAL ERROR: ODO target field '"+odoTargetName+"' not found.");
		
		return odoTarget;
	}
	
	/**
	 * Takes primitive schema type names, as returned by getPrimitiveSimpleType.
	 */
	private boolean isNumberType(String typeName) {
		return (typeName.equals("double") || typeName.equals("float") ||typeName.equals("decimal"));
	}
	
	/**
	 * Only the string-valued primitives that have a JSON format are listed. Plain string is not
	 * among them.
	 */
	private boolean isStringType(String typeName) {
		return (typeName.equals("dateTime") || 
				 typeName.equals("anyURI") ||
				 typeName.equals("base64Binary") ||
				 typeName.equals("hexBinary"));
	}
	
	/**
	 * Matches by suffix, so byte, unsignedShort, long and unsignedLong all count.
	 */
	private boolean isIntegerType(String typeName) {
		return (typeName.endsWith("yte") || typeName.endsWith("hort") || typeName.endsWith("ong"));
	}
	
	/**
	 * 
	 * @param decodedLength The length of the decoded data
	 * @return The number of encoded characters.
	 */
	private int calculateBase64CharLength(int decodedLength) {
		
		// From mapping level 1.1, 10 bytes make 4 started groups and so 16 characters. Before 1.1,
		// 10 bytes are 80 bits, which make 14 started 6-bit characters.
		int encodedLength = -1;
		
		if (MappingLevelHelper.supportsMappingLevel_1_1(parms.getMappingLevel())) {
			//base64 uses 4 characters for every (started) group of 3 bytes
			int tmpLAR = decodedLength/3;
			if ((decodedLength%3)!=0)
				tmpLAR++;
			encodedLength = tmpLAR*4;
		} else {//legacy calculation
			//one character for every (started) 6 bits
			decodedLength = decodedLength*8;
			int tmpLAR = decodedLength/6;
			if ((decodedLength%6)!=0)
				tmpLAR++;
			encodedLength = tmpLAR; 
		}
		
		return encodedLength;
	}
	
	/*
	 * This method decides on the mapping strategy and mapping length for the variable length mapped type. 
	 */
	private ValueHolder handleVariableMappingStrategy(
			XSDSimpleTypeDefinition simple,
			boolean forceVarying,
			ICM.EncodingType encodingType, 
			ICM.ICMDataType icmDataType, 
			int mappingLevel, 
			int LAR,
			String typeName,
			boolean aligned,
			ICMLevelState currentLevelState,
			VaryingLength desiredMapping, 
			boolean variableLengthStrategyOverriden)				
		throws ICMException
	{
		
		//the mapping strategy
		VaryingLength variableMappingStrategy = VaryingLength.NO_VARYING_STRATEGY;
		// Chooses how a character or binary value is held and reserves its space. The steps run in
		// this order. From level 1.1 a value over the varying limit goes to a container unless a
		// strategy was annotated. A length facet, or from 1.2 equal minimum and maximum lengths,
		// makes the value fixed, unless varying is forced for lists and unions. Anything still
		// undecided goes to a container if it is long or binary. The mapping level then narrows
		// the choice, and finally any size over the field limits moves to a container.
		int length = -1;
		boolean charContent = true;
		
		int lang = parms.getLang();
		
		if (icmDataType.equals(ICM.ICMDataType.CHAR_ARRAY))
			charContent = true;
		else
			charContent = false;
		
		// A value is switched to a container here only when no strategy was annotated, no named
		// container was asked for, and parms allows containers.
		if ( MappingLevelHelper.supportsMappingLevel_1_1(mappingLevel)) {
			//check the size
			if ( !variableLengthStrategyOverriden && LAR > parms.getCharVaryingLimit() && ! desiredMapping.equals(VaryingLength.VARYING_NAMED_CONTAINER) && parms.allowsContainers()) {
				desiredMapping = VaryingLength.VARYING_CONTAINER;
			}
		}
		
		//an explicit fixed length override is honoured
		if (desiredMapping.equals(VaryingLength.FIXED_LENGTH_ARRAY) && variableLengthStrategyOverriden)
			variableMappingStrategy = VaryingLength.FIXED_LENGTH_ARRAY;
		
		//find out if this is a fixed length thing
		
		XSDMaxLengthFacet maxLF = simple.getEffectiveMaxLengthFacet();
		if (maxLF == null)
			maxLF = simple.getMaxLengthFacet();
		XSDMinLengthFacet minLF = simple.getEffectiveMinLengthFacet();
		if(minLF == null)
		    minLF = simple.getMinLengthFacet();
		
		// A length facet fixes the size, whether it is declared or inherited.
		boolean fixedLen = simple.getEffectiveLengthFacet() != null 
						   	|| simple.getLengthFacet() != null;
		
		boolean sameLen = false;
		if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
			if (maxLF!=null && minLF!=null && maxLF.getValue() == minLF.getValue())
				sameLen =true;
		} else {
			sameLen=false;//only allow this in 1_2 or later
		}
		
		
		//a length facet, or maxlength == minlength, gives a fixed length unless varying is forced
		
		if (!forceVarying && (fixedLen || sameLen)) {
			variableMappingStrategy = VaryingLength.FIXED_LENGTH_ARRAY;
			desiredMapping=variableMappingStrategy;
		} 
		if (variableMappingStrategy.equals(VaryingLength.NO_VARYING_STRATEGY) 
			&& (LAR > parms.getCharVaryingLimit() ||
			    ! charContent)) {
			variableMappingStrategy = VaryingLength.VARYING_CONTAINER;
		}
		
		// Mapping level 1 always uses fixed arrays, overriding any container chosen above.
		if ( MappingLevelHelper.requiresMappingLevel_1(mappingLevel)) {	
			variableMappingStrategy = VaryingLength.FIXED_LENGTH_ARRAY; 
		} else if (!MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel) ){
			// Below level 1.2 a container choice stands, and anything undecided becomes fixed.
			if (variableMappingStrategy.equals(VaryingLength.NO_VARYING_STRATEGY))
				variableMappingStrategy = VaryingLength.FIXED_LENGTH_ARRAY;
		} else {
			/*
			 * for 1_2 and later, null terminated arrays may be used
			 */
			//first decide if we are going to do varying array
			if  
			     (//	we haven't decided yet, and the language is not 3 or 4
				 (variableMappingStrategy.equals(VaryingLength.NO_VARYING_STRATEGY) 
				 && lang != 3 && lang != 4)                    ||
				 //small binary content
				 (!charContent && LAR <= parms.getCharVaryingLimit())) 
				 {
				// A varying array is chosen when nothing is decided yet for languages other than 3
				// and 4, or for short binary content that is not already fixed.
				if ( //nothing desired yet, or non fixed binary content
					(	desiredMapping.equals(VaryingLength.NO_VARYING_STRATEGY)
						||(  !variableMappingStrategy.equals(VaryingLength.FIXED_LENGTH_ARRAY)
						    && 
						    !charContent)
					)) {
						desiredMapping = VaryingLength.VARYING_ARRAY;
				}
			}
			//decide if we should use NULL
			if (charContent && 
				(lang == 3 || lang == 4) && 
				!variableMappingStrategy.equals(VaryingLength.VARYING_CONTAINER) && 
				desiredMapping.equals(VaryingLength.NO_VARYING_STRATEGY)
			  ) {
				// Languages 3 and 4 get null-terminated character arrays by default.
				desiredMapping = VaryingLength.NULL_TERMINATED_CHAR_ARRAY;
			} 
			//regardless, just decide how we were told
			switch (desiredMapping) {
				case FIXED_LENGTH_ARRAY : {
					variableMappingStrategy = VaryingLength.FIXED_LENGTH_ARRAY;
					break;
				}
				case NULL_TERMINATED_CHAR_ARRAY : {
					variableMappingStrategy = VaryingLength.NULL_TERMINATED_CHAR_ARRAY;
					break;
				}
				case VARYING_ARRAY : {
					variableMappingStrategy = VaryingLength.VARYING_ARRAY;
					break;
				}
				case VARYING_NAMED_CONTAINER : {
					variableMappingStrategy = VaryingLength.VARYING_NAMED_CONTAINER;
					break;
				} default: {
					break;
				}
			}
			if (variableMappingStrategy.equals(VaryingLength.NO_VARYING_STRATEGY)) {
				throw new ICMRuntimeException("Internal Error: mapping strategy undefined. Desired = "+desiredMapping);
			}
		}
		
		
		switch (variableMappingStrategy) {
			case FIXED_LENGTH_ARRAY : {
				length = LAR;
				// Fixed arrays allow up to 16777215 bytes, or 32767 for languages 2, 6 and 7
				// unless maxCharArraySize is 16777214. A longer value moves to a 16-byte container
				// reference when containers are allowed; otherwise it keeps its length.
				int maxLength = 16777215;
				if (maxCharArraySize != 16777214 && (lang == 2 || lang == 6 || lang == 7))
					maxLength = 32767;
				if (length > maxLength) {
					//do we allow a container, if so use that
					if (MappingLevelHelper.supportsMappingLevel_1_1(mappingLevel) && parms.allowsContainers()) {
						variableMappingStrategy = VaryingLength.VARYING_CONTAINER;
						//container reference field length
						length = 16;
					}	
				}
				break;
			}
			
			case NULL_TERMINATED_CHAR_ARRAY : {
				//room for the null terminator
				length = LAR +1;
				// A two-byte encoding needs a two-byte terminator, so 20 bytes of DBCS data take
				// 22.
				if (encodingType != ICM.EncodingType.SBCS)
					length++;	//one more byte for encodings other than SBCS
				if (length > 16777215) {
					//do we allow a container, if so use that
					if (MappingLevelHelper.supportsMappingLevel_1_1(mappingLevel) && parms.allowsContainers()) {
						variableMappingStrategy = VaryingLength.VARYING_CONTAINER;
						//container reference field length
						length = 16;
					}	
				}
				break;
			} 
			case VARYING_ARRAY : {
				// The length prefix of a varying array is a short, so its data is limited to 32767
				// bytes.
				length = LAR;
				if (length > 32767) {
					//do we allow a container, if so use that
					if (MappingLevelHelper.supportsMappingLevel_1_1(mappingLevel) && parms.allowsContainers()) {
						variableMappingStrategy = VaryingLength.VARYING_CONTAINER;
						//container reference field length
						length = 16;
					}	
				}
				break;
			} 
			case VARYING_NAMED_CONTAINER : {
                length = 0; // variably repeating structs don't have a fixed length
                charContent = true; // stop it just doing a short
				break;
			} 
			case VARYING_CONTAINER : {
				//container reference field length
				length = 16;
				// A container reference is always reserved as characters.
				charContent = true;
				break;
			} 
			default: {
				break;
			}
		}
		
		//now use the correct add method
		
		long levelOffset = -1;
		long newLevelOffset = -1;
		
		//now the length
		if (variableMappingStrategy.equals(VaryingLength.VARYING_ARRAY)) {
			levelOffset = currentLevelState.addShortAlignedEntry(aligned, lang, indent, "length for "+typeName);// use a short for varying strings
		}
		
		//now the string/binary
		if (charContent) {
			newLevelOffset = currentLevelState.addCharArrayAlignedEntry(length, lang, indent, typeName, variableMappingStrategy);
		} else {
			newLevelOffset = currentLevelState.addBinaryAlignedEntry(length, lang, indent, typeName, variableMappingStrategy);
		}	
		// For a varying array the recorded offset is that of the length prefix, not of the data
		// that follows it.
		if (levelOffset == -1)
			levelOffset = newLevelOffset;
		
		return new ValueHolder(levelOffset,variableMappingStrategy);
		
	}
	
	/*
	 * Method used to determine how long a packed decimal field will be based on total digit length of field
	 */
	private int getPackedDecimalLength(int totalCharacters) {
		// Compute Packed Decimal Length
		int uninTot = totalCharacters;
		// Adds a sign nibble and rounds up to whole bytes: 5 digits give 3 bytes and 6 digits give
		// 4.
		uninTot = (uninTot + 2);
		uninTot = uninTot / 2;
		return uninTot;
	}
	
	/**
	 * <p>Calculates the maximum total number of digits of a packed decimal field based on the language in use.</p>
	 * 
	 * @param language integer representing the language in use.
	 * @return integer representing the maximum number of digits of a packed decimal field. 
	 * @throws ICMException thrown if packed decimal is not supported for the language.
	 */
	private int getMaxPackedDecimalLength(int language) throws ICMException {

		// Language 1 reads WIDE-COMP3, which must be set in the input parameters. Any value other
		// than NO allows 31 digits.
		switch(language) {
		case 1:
			//If WIDE-COMP3 is set to 'NO', the maximum is 18 digits
			if (!parms.getInputParameters().getProperty("WIDE-COMP3").equalsIgnoreCase("NO"))
				return 31;
			else
				return 18;
		case 2:
			return 31;
		case 6: //These 2 languages fall through b/c they have the same maximum field size.
		case 7:
			return 15;
		default:
			throw new ICMException("INTERNAL ERROR: Packed Decimal is not supported for "+ICM.LANGUAGE_TYPES[language]);
		}
	}

	/**
	 * For language 1, returns the display digits: the size of the picture length capped at
	 * max_LAR, so a picture length of -12 gives 12. Returns -1 when no picture length applies and
	 * for every other language; callers take that to mean the binary type.
	 */
	private int processDisplayTypes(XSDSimpleTypeDefinition typed,long maxPermittableValue, int max_LAR, boolean replacementForSuppressedElement) {
		int LAR = 0;
		if (parms.getLang() == 1) {
			LAR = calculateLARForPictureNumerics(typed,maxPermittableValue,replacementForSuppressedElement);
			if (LAR < 0) {
				//need a negative sign
				LAR=0-LAR;
				if (LAR > max_LAR) {
					LAR = max_LAR;
				}
			} else if (LAR > 0) {
				//no negative sign
				if (LAR > max_LAR) {
					LAR = max_LAR;
				}
			} else {
				//unlimited
				LAR = -1;
			} 
		} else {
			LAR = -1;	//do not know
		}
		return LAR;
	}
	
	/**
	 * From mapping level 2.1 a model group is optional when it occurs 0..1, or when its parent is
	 * optional. Element particles are never optional groups here.
	 */
	private boolean isOptionalModelGroup(XSDParticle particle,boolean parentIsOptional) {
		if (!(particle.getContent() instanceof XSDModelGroup) && 
				 (!(particle.getContent() instanceof XSDModelGroupDefinition)) )
			return false;
		
		if (!MappingLevelHelper.supportsMappingLevel_2_1(parms.getMappingLevel()))
			return false;
		
		if ( particle.getMinOccurs()==0 && particle.getMaxOccurs() ==1) {
			//optional modelgroup
			return true;
		} else {
			return parentIsOptional;
		}
		
	}
	
	/**
	 * 
	 * @param particle the WSDL particle to process
	 * @param state the current schema parsing state
	 *
	 * @return the annotation for any comment
	 * 
	 * @throws ICMException an ICM generation exception
	 */
	private XSDAnnotation processParticle(XSDParticle particle,ICMSchemaParsingState state) throws ICMException {
		// Routes a particle by cardinality. Fixed arrays, structural elements, structures, and ODO
		// or truncateOnNull elements become fixed repeats. Content that occurs exactly once, or an
		// optional model group, is processed in place. Anything else becomes a variably repeating
		// list. Returns the element annotation so the caller can apply its suppression comments.
		XSDAnnotation comments = null;
		
		// An enclosing choice or optional group makes children optional, which stops them being
		// treated as fixed arrays or single occurrences.
		boolean parentConstructIsOptional = state.getForceOptional() || state.getOptionalModelGroup();
		
		boolean structural = isStructuralElement(particle, parentConstructIsOptional, state);
		
		boolean mixedContent = isMixedContent(particle,state.getDelegate());
		
		boolean optionalModelGroup = false;
		
		if (isOptionalModelGroup(particle,parentConstructIsOptional)) {
			optionalModelGroup=true;
			doindent(indent);
			getLogger().println("Optional ModelGroup");
		}
		if (isTrace()) {
			doindent(indent);
			if (!state.getTreatAsStructure()) 
				getLogger().println("Particle must appear "+particle.getMinOccurs() + " to "+particle.getMaxOccurs()+ " times.");
			else 
				getLogger().println("Struture");
			doindent(indent); logger.println("is structural: "+structural);
			doindent(indent); logger.println("is mixed: "+mixedContent); 
			doindent(indent); logger.println("suppress padding message: "+state.getSupressSuffixedPaddingMessage());
		}
		
		// detect elements derived from the CICS structured container type
		boolean cicsStructuredContainer = false;
		// Elements based on the structured container type are kept out of the fixed-array and
		// single-occurrence paths, so they normally reach processAList as named containers.
		if (particle.getContent() != null && particle.getContent() instanceof XSDElementDeclaration) {
			XSDElementDeclaration el = (XSDElementDeclaration) particle.getContent();
			if (el.getTypeDefinition()!=null && el.getTypeDefinition().getBaseType() !=null){
				if ("http://www.ibm.com/xmlns/prod/CICS/channel-instance".equals(el.getTypeDefinition().getBaseType().getTargetNamespace()) &&
				"structuredContainerTypeWithAttribute".equals(el.getTypeDefinition().getBaseType().getName())){
					cicsStructuredContainer = true;
				}
			}
		}
		
		/*
		 * read the ODO, truncate on null and optional array annotations
		 */
		Properties p = null;
		String odo = null;
		String truncatable = null;
		if (particle.getContent() instanceof XSDElementDeclaration ) {
			p = ICMBuilderImpl.getAnnotationsAsProperties(
				((XSDElementDeclaration)particle.getContent()).getAnnotation(),
				logger);	
			odo = p.getProperty("com.ibm.cics.wsdl.properties.odo");
			truncatable = p.getProperty("com.ibm.cics.wsdl.properties.truncateOnNull");
			
			
			// The optional-array flag is kept in the shared state and is reset only by the next
			// element particle.
			String optionalArrayProperty = p.getProperty("com.ibm.cics.wsdl.properties.optionalarray");
			if ((optionalArrayProperty!=null) && (optionalArrayProperty.equals("true"))){
				state.setOptionalArray(true);
			} else {
				state.setOptionalArray(false);
			}
			doindent(indent); getLogger().println("is optional array: "+state.isOptionalArray());				
		}
		
		// For example, a 5..5 element becomes a fixed repeat of 5, and a structural 1..1 element
		// becomes a fixed repeat of one occurrence.
		if (((particle.getMinOccurs() == particle.getMaxOccurs() && 
			 particle.getMinOccurs() > 1 && 
			 !parentConstructIsOptional && 
			 !cicsStructuredContainer) || 
			 (structural && !cicsStructuredContainer) ||
			  state.getTreatAsStructure() || 
			 (  odo != null) || 
			 "true".equals(truncatable))) {
			
			//save it
			boolean localMixedContent = state.getMixedContent();
			// The array's content starts a new scope: it is not inline-varying and has no count
			// field, whatever the enclosing array had. The saved values are restored afterwards.
			state.setMixedContent(mixedContent);
			
			boolean localInlineVarying = state.getInLineVariablyRepeating();
			state.setInLineVariablyRepeating(false);
			
			//save 
			long localOffsetCountField = state.getOffsetOfCountField();
			state.setOffsetOfCountField(0);
			
			comments=processAnArray(particle,state);

			//restore
			state.setMixedContent(localMixedContent);			
			state.setInLineVariablyRepeating(localInlineVarying);
			state.setOffsetOfCountField(localOffsetCountField);
			
		} else if ((particle.getMinOccurs() == particle.getMaxOccurs() && 
				!parentConstructIsOptional && 
				!cicsStructuredContainer) || optionalModelGroup) {
			
			// A 0..0 particle adds nothing.
			if (particle.getMaxOccurs() != 0 || optionalModelGroup) {
				boolean localOptionalModelGroup = state.getOptionalModelGroup();
				state.setOptionalModelGroup(optionalModelGroup);
				
				comments = processParticleIgnoreCardinality(particle,state);
				
				state.setOptionalModelGroup(localOptionalModelGroup);
			}
		} else {
			//we have a list
			
			//save it
			boolean localMixedContent = state.getMixedContent();
			state.setMixedContent(mixedContent);
			
			comments = processAList(particle,state);
			
			//restore
			state.setMixedContent(localMixedContent);
			}
		
		return comments;
	}


	/**
	 * Holds the size of one occurrence of the repeated structure and the annotation found while
	 * processing it.
	 */
	private static class ProcessRepeatICMEntryReturnType {
		private long length = -1;
		private XSDAnnotation comments = null;

		public ProcessRepeatICMEntryReturnType(long length, XSDAnnotation comments) {
			this.length = length;
			this.comments = comments;
		}

		public long getLength() {
			return length;
		}

		public XSDAnnotation getComments() {
			return comments;
		}
	}

	/**
	 * Process a variably repeating list, either inline or as a separate repeating entry
	 * 
	 * @param particle The schema impl of the XSDParticle that should be processed
	 * @param state The state of the parsing to date
	 * @return Any comments gathered while processing the particle
	 * @throws ICMException 
	 */
	private XSDAnnotation processAList(XSDParticle particle, ICMSchemaParsingState state) throws ICMException {

		// Handles a variably repeating particle. An int count field is added first, except for
		// named containers. From mapping level 2.1, a bounded maxOccurs within the inline limit is
		// laid out inline as a fixed array that refers to that count field. Otherwise a
		// 16-character container name field and a variable repeats entry are added, and the
		// occurrences live outside the structure.
		XSDAnnotation comments = null;
		String simpleNamedContainer = null;
		String structuralNamedContainer = null;
		boolean innerArray = false;

		/* 1. Is it a container named in a flat_wsdl sense */
		if (particle.getContent() != null && particle.getContent() instanceof XSDElementDeclaration) {
			XSDElementDeclaration el = (XSDElementDeclaration) particle.getContent();
			// A channel-instance base type marks a named container. It is structured when the base
			// type is structuredContainerTypeWithAttribute and simple otherwise, and the element
			// name becomes the container name.
			if (el.getTypeDefinition() != null && el.getTypeDefinition().getBaseType() != null && "http://www.ibm.com/xmlns/prod/CICS/channel-instance".equals(el.getTypeDefinition().getBaseType().getTargetNamespace())) {
				if ("structuredContainerTypeWithAttribute".equals(el.getTypeDefinition().getBaseType().getName())) {
					structuralNamedContainer = el.getName();
				} else {
					simpleNamedContainer = el.getName();
				}
			}
			Properties p = ICMBuilderImpl.getAnnotationsAsProperties(((XSDElementDeclaration)particle.getContent()).getAnnotation(),logger);
			innerArray =  "true".equalsIgnoreCase(p.getProperty("com.ibm.cics.wsdl.properties.innerArray"));
		}

		/* 2. Process the array, either inline or as a separate repeating entry */
		int lang = parms.getLang();

		// Named containers have no count field, so their entry is placed at the current offset.
		long start = state.getCurrentLevelState().getAbsoluteOffset();
		/* Add a count field for the number of entries in the varying array unless it is a named container */
		if (simpleNamedContainer == null && structuralNamedContainer == null) {
			start = state.getCurrentLevelState().addIntAlignedEntry(isAligned(lang), lang, indent, "instances count field");
		}

		// Inline if the mapping level supports it (2.1 or later) and maxOccurs is bounded and within the inline limit
		if ((MappingLevelHelper.supportsMappingLevel_2_1(parms.getMappingLevel())) &&
				(particle.getMaxOccurs() != -1) &&
				(particle.getMaxOccurs() <= parms.getInlineMaxOccursLimit()) && (simpleNamedContainer == null && structuralNamedContainer == null)) {

			// The inline array is told the offset of the count field added above. A maxOccurs of
			// -1 means unbounded and is never inlined.
			boolean localInlineVarRepeatingValue = state.getInLineVariablyRepeating();
			state.setInLineVariablyRepeating(true);
			long localOffsetOfCountField = state.getOffsetOfCountField();
			state.setOffsetOfCountField(start);

			comments = processAnArray(particle, state);

			state.setInLineVariablyRepeating(localInlineVarRepeatingValue);
			state.setOffsetOfCountField(localOffsetOfCountField);
		} else {
			String elementName = getElementName(particle, state.getDelegate(),state.getTypeName());
			String nameSpaceName = getElementNameSpace(particle,  state.getDelegate(),state.getTypeName());

			if (simpleNamedContainer == null && structuralNamedContainer == null) {
				/* Add a 16 character field for the container name */
				state.getCurrentLevelState().addCharArrayAlignedEntry(16, lang, indent, "container name field", ICM.VaryingLength.NO_VARYING_STRATEGY);
			}

			StringBuilder tmp = new StringBuilder(state.getXpath().toString());
			extendXPATH(tmp,nameSpaceName,elementName);
			String newXpath = tmp.toString();

			ICMRepeatEntryImpl entry = ich.addVariableRepeatsEntry(particle.getMaxOccurs(), particle.getMinOccurs(), state.getForceOptional(),
					newXpath, ich.getSimpleXpath(newXpath), start, state.getTotalChoices(), state.getThisChoice(), state.getMixedContent(),
					state.getOptionalModelGroup(),simpleNamedContainer, structuralNamedContainer,state.isOptionalArray(),innerArray);

			boolean localSuppressPaddingMessage = state.getSupressSuffixedPaddingMessage();
			state.setSupressSuffixedPaddingMessage(true); // Prevent padding messages
			// The repeat's own level starts at offset 0, because its occurrences are laid out
			// apart from this structure.
			ProcessRepeatICMEntryReturnType returnVal = processRepeatICMEntry(entry, particle, state, 0);
			comments = returnVal.getComments();
			state.setSupressSuffixedPaddingMessage(localSuppressPaddingMessage);
		}
		return comments;
	}

	/* Process a fixed repeating array
	 * @param particle The schema impl of the XSDParticle that should be processed
	 * @param state The state of the parsing to date
	 * @throws ICMException 
	 */
	private XSDAnnotation processAnArray(XSDParticle particle, ICMSchemaParsingState state) throws ICMException {
		// Handles a fixed repeat. It reserves occurs × the size of one occurrence in the current
		// level, after that occurrence has been laid out in its own level. For example, a 12-byte
		// structure occurring 5 times reserves 60 bytes.
		XSDAnnotation comments = null;
		String elementName = getElementName(particle, state.getDelegate(),state.getTypeName());
		String nameSpaceName = getElementNameSpace(particle, state.getDelegate(),state.getTypeName());

		String newXpath = state.getXpath().toString();

		int occurs = particle.getMaxOccurs();
		// When treated as a structure there is one occurrence, whatever maxOccurs says.
		if (state.getTreatAsStructure()) {
			occurs = 1;
		}

		boolean localSuppressPaddingMessage = state.getSupressSuffixedPaddingMessage();
		// Padding messages are wanted only for real arrays.
		if (occurs > 1)		
			state.setSupressSuffixedPaddingMessage(false);

		StringBuilder tmp = new StringBuilder(state.getXpath().toString());
		extendXPATH(tmp,nameSpaceName,elementName);
		newXpath = tmp.toString();

		ICMSlackBytesElementEntryImpl odoTarget = null;
		boolean truncatableArray = false;
		String truncatableValues = null;
		boolean innerArray = false;

		// The ODO, truncateOnNull, truncateValues and innerArray annotations are read only when
		// occurs > 1. Truncation also needs mapping level 4.1.
		if (occurs > 1 && particle.getContent() != null && particle.getContent() instanceof XSDElementDeclaration)  {
			Properties p = ICMBuilderImpl.getAnnotationsAsProperties(((XSDElementDeclaration)particle.getContent()).getAnnotation(),logger);
			String odoTargetName = p.getProperty("com.ibm.cics.wsdl.properties.odo");
			if (odoTargetName != null && MappingLevelHelper.supportsMappingLevel_4_0(parms.getMappingLevel()) && parms.getLang() == 1) {
				odoTarget = findOdoTarget(odoTargetName);
			}

			String truncation = p.getProperty("com.ibm.cics.wsdl.properties.truncateOnNull");
			if ("true".equals(truncation) && MappingLevelHelper.supportsMappingLevel_4_1(parms.getMappingLevel())) {
				truncatableArray = true;
			}
			truncatableValues = p.getProperty("com.ibm.cics.wsdl.properties.truncateValues");
			innerArray = "true".equalsIgnoreCase(p.getProperty("com.ibm.cics.wsdl.properties.innerArray"));

		}

		ICMFixedRepeatEntryImpl entry = null;
		if (!state.getReplacementForSuppressedElement()) {
			// The entry offset is the current level length before the array space is reserved
			// below.
			entry = ich.addFixedRepeatsEntry(occurs, newXpath, ich.getSimpleXpath(newXpath), state.getCurrentLevelState().getTotalLength(), state.getMixedContent(),
				state.getInLineVariablyRepeating(),particle.getMinOccurs(),particle.getMaxOccurs(),state.getThisChoice(),state.getTotalChoices(),state.getOptionalModelGroup(),
				state.getOffsetOfCountField(),odoTarget,truncatableArray,truncatableValues,state.isOptionalArray(),innerArray);
		} else {
			entry = ich.addSlackBytesFixedRepeatsEntry(occurs, newXpath, ich.getSimpleXpath(newXpath), state.getCurrentLevelState().getTotalLength(), state.getMixedContent());
		}

		ProcessRepeatICMEntryReturnType returnVal = processRepeatICMEntry(entry, particle, state, state.getCurrentLevelState().getAbsoluteOffset());
		long length = returnVal.getLength();
		comments = returnVal.getComments();

		// Reserved after processRepeatICMEntry, so the size includes the suffix padding of one
		// occurrence.
		state.getCurrentLevelState().addBinaryAlignedEntry(length * occurs, parms.getLang(), indent, "space for an array", ICM.VaryingLength.NO_VARYING_STRATEGY);
		state.setSupressSuffixedPaddingMessage(localSuppressPaddingMessage);

		return comments;
	}

	/** Is this a structural element (a non-abstract structural complex type occurring exactly once) that requires special treatment within arrays and choices etc
	 * 
	 * @param particle The schema impl of the XSDParticle that we wish to know if it is a structural element
	 * @param forceOptional Are we enclosed in a choice that forces the element to be optional
	 * @param state The state of the parsing to date
	 * @return true if this element is a structural element
	 * @throws ICMException 
	 */
	private boolean isStructuralElement(XSDParticle particle, boolean forceOptional, ICMSchemaParsingState state) throws ICMException {
		boolean returnType = false;
		XSDElementDeclaration delegate = state.getDelegate();

		if (isTrace()) {
			doindent(indent); getLogger().print("  in isStructuralElement(particle, "+forceOptional+") content is of type: ");
			if (delegate != null)
				getLogger().println(delegate.getResolvedElementDeclaration().getClass().getName());
			else
				logger.println(particle.getContent().getClass().getName());
		}

		if (forceOptional) {                 // If this is an optional and it is inside a forced optional then it becomes a scalar
			return false;
		}

		if (!(particle.getContent() instanceof XSDElementDeclaration) && delegate == null) {
			returnType = false;                                                      // Can we forget it?
		} else {      
			XSDElementDeclaration element = (XSDElementDeclaration) particle.getContent();
			if (delegate != null)
				element = delegate;
			element = element.getResolvedElementDeclaration();
			int minOccurs = particle.getMinOccurs();
			int maxOccurs = particle.getMaxOccurs();
			boolean isComplex = false;

			if (element.getTypeDefinition() instanceof XSDComplexTypeDefinition) {
				XSDComplexTypeDefinition typeDef = (XSDComplexTypeDefinition) element.getTypeDefinition();
				if (isStructuralComplexType(typeDef) && !isAbstract_2_2(typeDef)) {
					isComplex = true;
				}
			}
			// If this is a substitution group and we are not currently in the XSD element then ignore
			if (element.getSubstitutionGroup().size() > 1 && element != state.getCurrentSubstitutionGroup()) {
				isComplex = false;
			}

			if (isTrace())
				getLogger().println("   minOccurs = " + minOccurs + " maxOccurs = " + maxOccurs + " isComplex = " + isComplex + " delegate = " + delegate);
			// Only exactly-once counts. An optional or repeated complex element is handled as a
			// list or array instead.
			returnType = (minOccurs == 1 && maxOccurs == 1 && isComplex);   
		}        
		return returnType;
	}

	/**
	 * Is this a mixed content. This is a bit hard to be sure as the simpleentrys still need to be in a mixed content.
	 * @param particle The XSDParticle impl that defines this element
	 * @param delegate A delegate that has been stored during substitution group processing
	 * @return true if the element has a mixed complex type
	 */
	private boolean isMixedContent(XSDParticle particle, XSDElementDeclaration delegate) {
		if (isTrace()) {
			doindent(indent); getLogger().print("  in isMixedContent(particle) content is of type: ");
			if (delegate != null)
				getLogger().println(delegate.getResolvedElementDeclaration().getClass().getName());
			else
				logger.println(particle.getContent().getClass().getName());
		}

		if (!(particle.getContent() instanceof XSDElementDeclaration) && delegate == null) {
			return false;                                                      // Can we forget it?
		} else {
			XSDElementDeclaration element = (XSDElementDeclaration) particle.getContent();     // Cast to an element declaration
			if (delegate != null)
				element = delegate;
			element = element.getResolvedElementDeclaration();
			XSDTypeDefinition type = element.getTypeDefinition();
			if (type instanceof XSDComplexTypeDefinition) {
				return ((XSDComplexTypeDefinition)type).isMixed();
			} else {
				return false;   // If it isn't a complex type then it isn't mixed
			}
		}
	}
	/**
	 * Is this an element that is a StructuralElement and is also a repeating element. In this case the whole 
	 * element as one repeating unit is placed in an array. In this case you can still get to the embedded 
	 * sub fields using the simpleXpath.
	 * 
	 * @param particle The XSDParticle impl that defines this element
	 * @param delegate A delegate that has been stored during substitution group processing
	 * @return true if this element is a repeating structural element
	 * @throws ICMException 
	 */
	private boolean isRepeatingStructuralElement(XSDParticle particle, XSDElementDeclaration delegate) throws ICMException {  
		XSDElementDeclaration target = null;      // reused code from isStructuralElement really
		if (delegate != null) {                        
			target = delegate;                    // Though if you pass in a delegate it must be it you use
		} else {
			if (particle.getContent() instanceof XSDElementDeclaration) {
				target = (XSDElementDeclaration) particle.getContent();
			} else {
				return false;    // It must be a element for this to work
			}
		}
		target = target.getResolvedElementDeclaration();       // Resolve it if it is substitution group

		if (target.getSubstitutionGroup().size() > 1) {
			return false;   // Let the substitution group handle it
		}

		boolean complexContent = false;                       // Does it have a complex content that isn't abstract
		if (target.getResolvedElementDeclaration().getTypeDefinition() instanceof XSDComplexTypeDefinition) {
			XSDComplexTypeDefinition typeDef = (XSDComplexTypeDefinition) target.getResolvedElementDeclaration().getTypeDefinition(); 
			if (isStructuralComplexType(typeDef) && !isAbstract_2_2(typeDef)) {
				complexContent = true;
			}
		}

		if (!MappingLevelHelper.supportsMappingLevel_1_2(parms.getMappingLevel()) ) {
			// Below mapping level 1.2 only maxOccurs > 1 makes it repeating
			return (particle.getMaxOccurs() > 1 && complexContent);
		} else {
			// From 1.2 an optional (0..1) structural element also counts, because its minimum and
			// maximum differ.
			return((particle.getMaxOccurs() != particle.getMinOccurs() || particle.getMaxOccurs() > 1) && complexContent);  // This is a repeating structural element
		}
	}


	/**
	 * Process an ICM entry that has been modelled in ICM as repeating :- MIN and MAX Occurs > 1
	 * 
	 * @param repeat The partially completed repeat ICMEntry
	 * @param particle The schema impl of the particle that we are processing
	 * @param state The state of the parsing to date   
	 * @param newLevelState  The value for a new level
	 * @return A return structure that holds information about the length and any comments
	 * @throws ICMException 
	 */
	private ProcessRepeatICMEntryReturnType processRepeatICMEntry(ICMRepeatEntryImpl repeat, XSDParticle particle, ICMSchemaParsingState state, long newLevelState) throws ICMException {
		// Lays out one occurrence of a repeat in its own level, closes the repeat entry, and sets
		// the structure size, template and unique structure name on it.
		state.setRepeat(repeat);                                          // Set this as the current repeat
		String elementName = getElementName(particle, state.getDelegate(),state.getTypeName());            
		String xmlName = elementName;
		if (!state.getReplacementForSuppressedElement()) {
			xmlName = state.getCurrentLevelState().getTemplate().addVariable(null, null, elementName);
		}
		int mappingLevel = parms.getMappingLevel();

		// Below mapping level 2.0 the structure is named after the template variable instead of
		// the element.
		if(!MappingLevelHelper.supportsMappingLevel_2(mappingLevel)) {
			elementName = xmlName;
		}

		String defNS = state.getCurrentLevelState().getTemplate().getCurrentDefaultNameSpace();
		ICMLevelState newLogicalLevel = null;                              // Level state for parsing the subentries here

		boolean paddingBeforeStructure = false;     // Do we need to pad before the structure
		int lang = parms.getLang();
		// Languages 3 and 4 lay out the occurrence from offset 0 and add the prefix padding to the
		// outer offset afterwards. Other languages start the inner level at newLevelState.
		if (lang == 3 || lang == 4) {
			paddingBeforeStructure = true;
		}

		boolean pushBackSlackBytes = false;             // Do we need to push back slack bytes
		// Language 1 pushes slack bytes back into the enclosing structure instead.
		if (lang == 1) {
			pushBackSlackBytes = true;
		}

		if (paddingBeforeStructure) {
			newLogicalLevel = new ICMLevelState(0,false,trace,logger,indent, mappingLevel, defNS, pushBackSlackBytes,parms);
		} else {
			newLogicalLevel = new ICMLevelState(newLevelState,state.getSupressSuffixedPaddingMessage(),trace,logger,indent, mappingLevel, defNS, pushBackSlackBytes,parms);
		}

		XSDAnnotation comments = null;

		// If this element is a fixedrepeat and the element is just a structure then treat this as a Structure for the parsing to avoid a nested nested repeat entry.
		if (!state.getTreatAsStructure() && isRepeatingStructuralElement(particle, state.getDelegate())) {

			// A repeating structural element is processed again as a single structure inside the
			// repeat level, so no second repeat entry is nested inside this one. Choice and
			// optional context is cleared first, so its children are not taken as choice options.
			ICMLevelState localLevelState = state.getCurrentLevelState();
			state.setCurrentLevelState(newLogicalLevel);                                    // Set up the state so that all new things are registered to going to the newLogicalState

			boolean localTreatAsStructure = state.getTreatAsStructure();                    // This avoids an inner fixedrepeat	
			state.setTreatAsStructure(true);           
			boolean localForceOptional = state.getForceOptional();
			state.setForceOptional(false);
			int localTotalChoices = state.getTotalChoices();
			state.setTotalChoices(0);
			int localThisChoice = state.getThisChoice();
			state.setThisChoice(0);
			boolean localOptionalModelGroup = state.getOptionalModelGroup();
			state.setOptionalModelGroup(false);

			comments = processParticle(particle, state);

			state.setCurrentLevelState(localLevelState);      // reset this back to leave the state tidy            
			state.setTreatAsStructure(localTreatAsStructure);
			state.setForceOptional(localForceOptional);
			state.setTotalChoices(localTotalChoices);
			state.setThisChoice(localThisChoice);
			state.setOptionalModelGroup(localOptionalModelGroup);
		} else {

			ICMLevelState localLevelState = state.getCurrentLevelState();
			state.setCurrentLevelState(newLogicalLevel);                                    // Set up the state so that all new things are registered to going to the newLogicalState
			boolean localOptionalModelGroup = state.getOptionalModelGroup();
			state.setOptionalModelGroup(false);


			comments = processParticleIgnoreCardinality(particle, state);	

			state.setCurrentLevelState(localLevelState);      // reset this back to leave the state tidy  
			state.setOptionalModelGroup(localOptionalModelGroup);

		}

		if (repeat instanceof ICMFixedRepeatEntry) {
			state.getCurrentLevelState().setAlignment(newLogicalLevel.getAlignment());     // Ensure that the enclosing state gets the alignment from the inner scope
		}

		int slackBytesNeeded = (int) newLogicalLevel.getSuffixSlackBytesNeeded(lang,xmlName);
		// Suffix slack bytes are added for arrays, for unbounded repeats, and for every language
		// but 1. A single occurrence in language 1 gets none.
		if (slackBytesNeeded > 0 && (particle.getMaxOccurs() > 1 || particle.getMaxOccurs() == -1 || lang != 1 )) {
			ich.addSlackBytesDataElement(slackBytesNeeded, newLogicalLevel.getTotalLength());                   // Add the suffix slack bytes as a data element
		}

		if (paddingBeforeStructure) {
			slackBytesNeeded = (int) newLogicalLevel.getPrefixSlackBytesNeeded(lang,newLevelState,xmlName);    // get padding as if it was being added here we only add the correction to the offset and before field but not the templates etc
			// updateOffset returns true when it moved the offset, and only then is the repeat
			// shifted by the same amount.
			if (state.getCurrentLevelState().updateOffset(slackBytesNeeded)) {
				repeat.setOffsetIntoStructure(repeat.getOffsetIntoStructure() + slackBytesNeeded);
			}
		}

		if (pushBackSlackBytes) {
			slackBytesNeeded = (int) newLogicalLevel.getPushBackBytes();       // Get padding as if it was being added here we only add the correction to the offset and before field but not the templates etc
			if (slackBytesNeeded > 0)
				if (state.getCurrentLevelState().updateOffset(slackBytesNeeded)) {
					repeat.setOffsetIntoStructure(repeat.getOffsetIntoStructure() + slackBytesNeeded);
				}
		}

		// A single occurrence in language 1 uses its plain length. Other cases use
		// getTotalLengthForArray.
		if (particle.getMaxOccurs() == 1 && lang == 1 ) {
			repeat.setStructureSize(newLogicalLevel.getTotalLength());                          
		} else {
			repeat.setStructureSize(newLogicalLevel.getTotalLengthForArray(lang,xmlName));
		}

		repeat.setXmlTemplate(newLogicalLevel.getTemplate());
		repeat.setXMLTemplateVariableName("&"+xmlName+";");

		String structureName = elementName;

		/*
		 * Suffix the structure name with -props if this is a jsonAny wildcard.
		 */
		if (particle.getContent() instanceof XSDWildcard) {
			XSDWildcard wc = (XSDWildcard)particle.getContent();
			Properties p = ICMBuilderImpl.getAnnotationsAsProperties(wc.getAnnotation(), logger);
			if ("true".equals(p.getProperty("com.ibm.cics.wsdl.properties.jsonAny"))) {
				structureName = structureName + "-props";
			}
		}

		Properties inputParameters = parms.getInputParameters();

		// With NO-ARRAY-NAME-INDEXING=YES for languages 1 and 2, the xpath and whether this is a
		// real repeat are also passed to ensureUnique.
		if ((((parms.getLang() == 2) || (parms.getLang() == 1)) && ((inputParameters.getProperty("NO-ARRAY-NAME-INDEXING")) != null) && ("YES".equals(inputParameters.getProperty("NO-ARRAY-NAME-INDEXING"))))) {
			structureName = UniqueNameGenerator.ensureUnique(allStructures, structureName, true,mappingLevel, false,!state.getTreatAsStructure(),state.getXpath().toString()).getName(); // Ensure the name is unique
		} else {
			structureName = UniqueNameGenerator.ensureUnique(allStructures, structureName, true,mappingLevel, false).getName(); // Ensure the name is unique
		}
		repeat.setStructureName(structureName);               

		if (!state.getReplacementForSuppressedElement()) {
			// The end entry closes the repeat entry added before the content.
			ich.addEndRepeatsEntry(repeat);
		} else {
			ich.addSlackBytesEndRepeatsEntry(repeat);
		}

		state.setRepeat(null);                           // reset the variable

		ProcessRepeatICMEntryReturnType returnVar = new ProcessRepeatICMEntryReturnType(repeat.getStructureSize(),comments);	
		return returnVar;
	}


	/**
	 * Falls back to typeName for a wildcard, and replaces a surrogate name with the name held in
	 * the annotation.
	 */
	private String getElementName(XSDParticle particle, XSDElementDeclaration delegate, String typeName) throws ICMException {
		XSDElementDeclaration ed = getEffectiveElement(particle, delegate, typeName);
		if (ed == null) {
			return typeName;
		}
		
		if (ed.getName().startsWith("DFH_SURROGATE_NAME_")) {
			Properties p = ICMBuilderImpl.getAnnotationsAsProperties(ed.getAnnotation(), logger);
			return p.getProperty("com.ibm.cics.wsdl.properties.surrogateName");
		} else {
			return ed.getName();
		}
	}

	/**
	 * Returns the empty string for a wildcard.
	 */
	private String getElementNameSpace(XSDParticle particle, XSDElementDeclaration delegate, String typeName) throws ICMException {
		XSDElementDeclaration ed = getEffectiveElement(particle, delegate, typeName);
		if (ed == null) {
			return "";
		} else {
			return ed.getTargetNamespace();
		}

	}


	/**
	 * This finds the element that reflects the underlying element declaration
	 * associated with the provided particle.
	 * 
	 * @param particle     This is the XSD particle in the context of the enclosed structure
	 * @param delegate     This is the XSD element declaration to use instead of the particle's content. If this is non-null, the particle is ignored.
	 * @param typeName     This is to report back the name of the type of XSD node we couldn't process
	 * @return             This returns the resolved element declaration associated with the content of the provided particle, or null for a wildcard.
	 */
	private XSDElementDeclaration getEffectiveElement(XSDParticle particle, XSDElementDeclaration delegate, String typeName)
		throws ICMException
	{
		XSDElementDeclaration effectiveElement = null;
		if (delegate != null) {
			effectiveElement = delegate.getResolvedElementDeclaration();
		} else if (particle.getContent() instanceof XSDElementDeclaration) {
			effectiveElement = (XSDElementDeclaration)particle.getContent();
			effectiveElement = effectiveElement.getResolvedElementDeclaration();
		} else if (particle.getContent() instanceof XSDWildcard) {
			// we can only accept wildcards at mapping levels 2.1 and above.
			if (!MappingLevelHelper.supportsMappingLevel_2_1(parms.getMappingLevel()))
			{
				throw new ICMException(MessageHandler.getMessage("DFHPI9012E"));
			}
		} else if (particle.getContent() instanceof XSDModelGroup) {
			throw new ICMException(MessageHandler.buildMessage("DFHPI9013E", new Object[] {typeName}));
		} else {
			// we do not know how to process this one.
			throw new ICMException(MessageHandler.buildMessage("DFHPI9013E", new Object[] { particle.getContent().getClass() }));
		}

		return effectiveElement;
	}
	
	/**
	 * This routine is used to process XSD attributes. XSD attributes can not contain other attributes, so
	 * they don't need to push a new levelState variable. They need to be provided with a currentLevelState
	 * variable to hold the data of the container against which this should be added.
	 * 
	 * @param attrsList   This is the list of attributes to be added
	 * @param currentLevelState   This is the Level State to which these attributes are to be added.
	 * @param nillable    If true, a nillable attribute is added first.
	 * @throws ICMException  
	 */
	private void consumeAttributes(List<XSDAttributeUse> attrsList, ICMLevelState currentLevelState, boolean nillable) 
		throws ICMException {
		
		// first off, add the 'is-nill' attribute to the complex-element if it is nillable.
		if (nillable) {
			addNillableAttr(currentLevelState);
		}
		Iterator<XSDAttributeUse> attrsIt = attrsList.iterator();
		while (attrsIt.hasNext()) {
			
			XSDAttributeUse attr = attrsIt.next();
			
			// optional means that attr.getUse().getValue() == 0
			String localName = attr.getAttributeDeclaration().getName();
			String nameSpace = attr.getAttributeDeclaration().getTargetNamespace();
			
			boolean optional = attr.getUse().getValue() == 0;
			XSDConstraint tmp = null;	
			String defaultVal = null;
			boolean fixed = false;
			tmp = attr.getConstraint();
			if (tmp != null) {
				// if the lexical value is not null, there's a default value.
				if (attr.getLexicalValue() != null) {
					defaultVal = attr.getLexicalValue();
				}
				// a constraint value of 1 marks a fixed value.
				if (tmp.getValue() == 1) {
					fixed = true;
				}
			}
			
			// An optional attribute without a default value is implied, so implied
			// implies optional whereas optional does not imply implied.
			boolean implied = (optional & defaultVal == null);
			
			// This is to identify the specially named contentType attribute used in base64 encoded
			// binary fields.
			boolean contentType = false;
			if ("http://www.w3.org/2005/05/xmlmime".equals(nameSpace)) {
				if ("contentType".equals(localName)) {
					contentType = true;
				}
			}
				
			// The lexical value of the attribute use supplies the default. Implied attributes get
			// an existence byte in addAttribute.
			addAttribute(currentLevelState, localName, nameSpace, implied, optional, fixed, false, contentType, defaultVal, attr.getAttributeDeclaration().getTypeDefinition());
		}
	}

	/**
	 * This routine adds one attribute to the given level state.
	 * 
	 * @param currentLevelState
	 * @param localName
	 * @param nameSpace
	 * @param implied
	 * @param optional
	 * @param fixed
	 * @param nillable
	 * @param contentType
	 * @param defaultVal
	 * @param valueType
	 * @throws ICMException
	 */
	private void addAttribute(ICMLevelState currentLevelState, 
			String localName, 
			String nameSpace,
			boolean implied,
			boolean optional,
			boolean fixed,
			boolean nillable,
			boolean contentType,
			String defaultVal, 
			XSDSimpleTypeDefinition valueType) 
		throws ICMException {
		
		long levelOffset = -1;
		if (implied) {
			// reserve an existence byte for this attribute.
			levelOffset = currentLevelState.addBooleanAlignedEntry(isAligned(parms.getLang()), parms.getLang(), indent, "attribute existence byte");
		}
		
		// The attribute is added to the template before its value type is
		// processed in processSimpleType.
		StringBuilder nsPrefix = new StringBuilder();
		// The template fills in nsPrefix, and an empty prefix means the attribute is written
		// unqualified. For example, localName id gives the text ` id="` without a prefix and `
		// ns1:id="` with prefix ns1.
		String xmlAttributeTemplateLocation = currentLevelState.getTemplate().addAttribute(localName, nameSpace, nsPrefix);
		
		// Calculate the text that precedes the attribute value: the prefix (if any), the
		// localName, an equals sign and an opening double-quote.
		String nsPrefixStr = nsPrefix.toString();
		String prefix = null;
		if ("".equals(nsPrefixStr)) {
			prefix = " " + localName + "=\"";
		} else {
			prefix = " " + nsPrefixStr + ":" + localName + "=\"";
		}
		
		// The namespace is only relevant when one is present.
		boolean nameSpaceRelevant = true;
		if (nameSpace == null) {
			nameSpaceRelevant = false;
		}
		// Added after the existence byte, so levelOffset points at that byte. It is -1 when there
		// is none.
		ICMAttributeEntry attrEntry = ich.addAttributeEntry(localName, nameSpace, levelOffset, optional, prefix, nameSpaceRelevant, fixed, implied, nillable, contentType);
		
		// if an attribute entry was created, process its simple value.
		if (attrEntry != null) {
			ICMSchemaParsingState state = new ICMSchemaParsingState();
			state.setCurrentLevelState(currentLevelState);
			state.setTypeName(localName);
			state.setTypeNameSpace(nameSpace);
			state.setDefaultValue(defaultVal);

			// As we are processing attribute values we must indicate that the value is an attribute and
			// carry its template location along with it.
			processSimpleType(valueType, state, true, xmlAttributeTemplateLocation, null, null);
		}
	}
	
	/**
	 * This handles an incoming particle without regard to its cardinality.
	 * 
	 * @param particle  This is the particle to be processed
	 * @param state     This is the state of the current element being processed.
	 * @return          the annotation of the processed element declaration, or null
	 * @throws ICMException
	 */
	private XSDAnnotation processParticleIgnoreCardinality(XSDParticle particle, ICMSchemaParsingState state)
		throws ICMException {
		
		XSDAnnotation comments = null;
		// If the particle has a model group process the structure recursively. 
		if (particle.getContent() instanceof XSDModelGroup) {
			
			XSDModelGroup mg = (XSDModelGroup)particle.getContent();
			indent++;
			processModelGroup(mg, state, null);
			indent--;

		} else if (particle.getContent() instanceof XSDWildcard) {

			XSDWildcard wc = (XSDWildcard)particle.getContent();

			Properties p = ICMBuilderImpl.getAnnotationsAsProperties(wc.getAnnotation(), logger);

			// we can only accept wildcards at mapping levels 2.1 and above.
			if (!MappingLevelHelper.supportsMappingLevel_2_1(parms.getMappingLevel()))
			{
				throw new ICMException(MessageHandler.getMessage("DFHPI9012E"));
			} 
			
			// the jsonAny annotation selects the JSON form of the wildcard.
			String jsonAny = p.getProperty("com.ibm.cics.wsdl.properties.jsonAny");
			if ("true".equalsIgnoreCase(jsonAny)) {
			  processRawXMLElement(ICMRawXMLElementEntry.AnyType.JSON_PROPERTY, state);
			} else {
			  processRawXMLElement(ICMRawXMLElementEntry.AnyType.any, state);
			}
			  
		} else if (particle.getContent() instanceof XSDElementDeclaration || state.getDelegate() != null) {
			XSDElementDeclaration ed = (XSDElementDeclaration)particle.getContent();
			
			// a delegate, when present, takes the place of the particle's element declaration.
			if (state.getDelegate() != null) {
				ed = state.getDelegate();
			}			
			// The resolved declaration is processed, but the annotation is taken from the
			// declaration as written, so suppression comments placed on a reference are found.
			processElementDeclaration(ed.getResolvedElementDeclaration(), state);
			comments = ed.getAnnotation();
			
		} else if (particle.getContent() instanceof XSDModelGroupDefinition) {
			
			XSDModelGroupDefinition mgd = (XSDModelGroupDefinition)particle.getContent();

			if (mgd.getResolvedModelGroupDefinition() != null) {
				mgd = mgd.getResolvedModelGroupDefinition();
			}
			if (mgd.getModelGroup() != null) {
				// process the group under the name of its definition.
				processModelGroup(mgd.getModelGroup(), state, mgd.getName());
			} else {
				throw new ICMException(MessageHandler.buildMessage("DFHPI9014E", new Object[] {mgd.getURI()}));
			}
		
		} else {
			throw new ICMException(MessageHandler.buildMessage("DFHPI9015E", new Object[] {particle.getContent()}));
		}

		return comments;
	}

	/**
	 * This returns a sorted list of the non-abstract substitutions for a given element.
	 */
	private List<XSDElementDeclaration> findValidSubstitutions(XSDElementDeclaration ed, ICMSchemaParsingState state) {
		
		// find all the sub-groups and process them in a reliable order.			
		List<XSDElementDeclaration> subGroups = new ArrayList<XSDElementDeclaration>();
		if (ed.getSubstitutionGroup() == null) {
			return subGroups;
		}
		
		// This avoids the loop caused by the chain of substitutions returning to
		// the substitution group currently being processed.
		if (ed.getSubstitutionGroup().contains(state.getCurrentSubstitutionGroup())) {
			return subGroups;
		}
		
		Iterator<XSDElementDeclaration> subs = ed.getSubstitutionGroup().iterator();
		while (subs.hasNext()) {
			
			XSDElementDeclaration sgElement = subs.next();
			// abstract elements are skipped.
			if (sgElement.isAbstract()) {
				continue;
			}
			
			subGroups.add(sgElement);
		}
		
		// For example, a group whose only non-abstract member is the element itself returns an
		// empty list.
		if (subGroups.size() == 1) {
			// a group that only holds the element itself has no substitutions.
			if (subGroups.contains(ed)) {
				subGroups.clear();
			}
		}
		
		// Sort the elements by name.
		Collections.sort(subGroups, ELEMENT_NAME_COMPARATOR);
		
		// If the original element declaration (aka the substitution group head)
		// is in the list, move it to the top of the list.
		if (subGroups.contains(ed)) {
			// For example, head vehicle with members car and bus gives [vehicle, bus, car].
			subGroups.remove(ed);
			subGroups.add(0, ed);
		}		
		
		return subGroups;
	}
	
	/**
	 * This handles the substitution group of an element declaration. At mapping
	 * level 2.2 and above the substitutions are processed as a choice; below it
	 * only the element itself is accepted.
	 * 
	 * @param ed     This is the unresolved element declaration which could have substitutions
	 * @param state  This is to know which container we're in and what xpath it is on.
	 * @return true if the substitutions were processed as a choice
	 * @throws ICMException
	 */
	private boolean processSubstitutiongroup(XSDElementDeclaration ed, ICMSchemaParsingState state) 
		throws ICMException {
			
			// From level 2.2 each synthetic particle holds a fresh reference resolved to one
			// substitution, and the group is processed as a choice with one option per
			// substitution. The current substitution group is set to ed, so the references, which
			// lead back into the same group, find no substitutions of their own and are processed
			// as plain elements.
			Iterator<XSDElementDeclaration> subs = findValidSubstitutions(ed, state).iterator();
			
			// if there is an element in this list, we have to process this as a choice for it to
			// make sense.
			if (subs.hasNext()) {
				
				if (MappingLevelHelper.supportsMappingLevel_2_2(parms.getMappingLevel())) {
										
					XSDFactory xsdFactory = XSDFactory.eINSTANCE;
					XSDModelGroup modelGroup = xsdFactory.createXSDModelGroup();
					modelGroup.setCompositor(XSDCompositor.CHOICE_LITERAL);					

					// Build a synthetic xsd:choice with one particle per substitution, each
					// holding an element reference to that substitution.
					while (subs.hasNext()) {
						XSDElementDeclaration sgElement = subs.next();
						
						XSDElementDeclaration sgRefElement = xsdFactory.createXSDElementDeclaration();
						sgRefElement.setResolvedElementDeclaration(sgElement);						
						XSDParticle particle = xsdFactory.createXSDParticle();
						particle.setContent(sgRefElement);
						modelGroup.getContents().add(particle);
					}
					
					// if the element is abstract its xpath is marked as a non-structural repeat.
					if (ed.isAbstract()) {
						StringBuilder tempXpath = new StringBuilder(state.getXpath());
						extendXPATH(tempXpath, ed.getTargetNamespace(), ed.getName());
						// Works on a copy, so the shared xpath is not changed.
						this.ich.setRepeatEntryNonStructural(tempXpath);
					}
					
					// the temporary model group is processed without a delegate, with this
					// element as the current substitution group.
					XSDElementDeclaration delegate = state.getDelegate();
					state.setDelegate(null);
					XSDElementDeclaration localSG = state.getCurrentSubstitutionGroup();
					state.setCurrentSubstitutionGroup(ed);
					// the name used is the name of the container element.
					state.setTypeName(ed.getName());
					processModelGroup(modelGroup, state, ed.getName());
					
					state.setDelegate(delegate);
					state.setCurrentSubstitutionGroup(localSG);
					return true;
				} else {
					// for other mapping levels, they must be the same as 'ed' for the code to be able to
					// handle this.
					while (subs.hasNext()) {
						// A list that held only ed was emptied in findValidSubstitutions. Any list
						// reaching here therefore holds another element, and the first entry that
						// is not ed throws.
						Object sub = subs.next();
						if (sub != ed) {
							throw new ICMException(MessageHandler.buildMessage("DFHPI9017E", new Object[] { "substitutionGroup", ed.getName() }));
						}
					}
				}
			}
			return false;
	}
		
	/**
	 * This is the routine that processes element declarations.
	 */
	private void processElementDeclaration(XSDElementDeclaration ed, ICMSchemaParsingState state) throws ICMException {
		
		if (isTrace()) {
			doindent(indent);
			logger.println("Processing element: " + ed.getURI() + " type namespace: " + state.getTypeNameSpace());
		}
		
		// replacements for suppressed elements need not have a DOM element.
		if (!state.getSyntheticElement() && ed.getElement() == null && !state.getReplacementForSuppressedElement()) {
			throw new ICMException(MessageHandler.buildMessage("DFHPI9016E", new Object[] {ed.getURI()}));
		}
		
		// Names the current choice option after this element. A later element or wildcard in the
		// same option overwrites the name.
		if (!choiceElementName.empty()) {
			StringBuilder buf = choiceElementName.peek();
			buf.replace(0, buf.length(), (String)ed.getName());
		}

		// A substitution group replaces the element with a choice and returns before any tag is
		// written.
		if (processSubstitutiongroup(ed, state)) {
			return;
		}
		
		String nameSpace = ed.getTargetNamespace();
		
		String elementLocalName = ed.getName();
		
		// a surrogate name is replaced by the name held in the element's annotation.
		if (elementLocalName.startsWith("DFH_SURROGATE_NAME_")) {
			Properties p = ICMBuilderImpl.getAnnotationsAsProperties(ed.getAnnotation(), logger);
			elementLocalName = p.getProperty("com.ibm.cics.wsdl.properties.surrogateName");
		}
		
		String xmlTagNamespace = null; 
		String xmlTagLocalName = null;
		if (state.getXsiType() == null) {
			xmlTagNamespace = nameSpace;
			xmlTagLocalName = elementLocalName;
		} else {
			// These placeholders are substituted before the template is parsed.
			xmlTagNamespace = "&nmsp;";
			xmlTagLocalName = "&elName;";
		}
		
		// anyType elements, and abstract ones from 2.2, get no start or end tag here. Their raw
		// XML or abstract type entries stand for the element.
		if (!state.getReplacementForSuppressedElement() && !hasAnyType(ed) && !isAbstract_2_2(ed.getTypeDefinition())) {
			state.getCurrentLevelState().getTemplate().addStartTag(xmlTagNamespace, xmlTagLocalName, true, state.getXsiType());
		}

		// An abstract element is mapped as a raw XML element.
		if (ed.isAbstract()) {
			if (!MappingLevelHelper.supportsMappingLevel_2_1(parms.getMappingLevel()))
			{
				throw new ICMException(MessageHandler.buildMessage("DFHPI9017E", new Object[] {"abstract", elementLocalName}));
			}
			String localTypeName = state.getTypeName();
			state.setTypeName(elementLocalName);

			processRawXMLElement(ICMRawXMLElementEntry.AnyType.any, state);
			state.setTypeName(localTypeName);
		}

		// Get the element name into the xpath.
		extendXPATH(state.getXpath(), ed.getTargetNamespace(), elementLocalName);
		
		// A default value on the element is carried in the state while it is processed.
		String localDefaultValue = state.getDefaultValue();
		// A constraint value of 0 marks a default value and 1 a fixed value. Either is carried as
		// the default for the nested simple type.
		if (ed.getConstraint().getValue() == 0 ) {
			if (ed.getValue() != null) {
				state.setDefaultValue(new String(ed.getValue().toString()));
			}
		}
		
		// A fixed value is only supported at mapping level 2.2 and above, and is
		// carried like a default value.
		if (ed.getConstraint().getValue() == 1 ) {

			if (ed.getValue() != null) {				
				if (MappingLevelHelper.supportsMappingLevel_2_2(parms.getMappingLevel()))
				{
					state.setDefaultValue(new String(ed.getValue().toString()));
				} else {
					throw new ICMException(MessageHandler.buildMessage("DFHPI9017E", new Object[] {"fixed", elementLocalName}));
				}
			}
		}

		XSDTypeDefinition type = ed.getTypeDefinition();
		if (type == null) {
			throw new ICMException(MessageHandler.buildMessage("DFHPI9018E", new Object[] {ed.getURI()}));
		} if (type instanceof XSDComplexTypeDefinition) {
			// if its abstract register a warning against it, but carry on.
			XSDComplexTypeDefinition typed = (XSDComplexTypeDefinition)type;			
			if (typed.isAbstract()) {
				if (!MappingLevelHelper.supportsMappingLevel_2_2(parms.getMappingLevel())) {
					this.warnings.add(MessageHandler.buildMessage("DFHPI9036W", 
							new Object[] {typed.getName(), elementLocalName}));
				}
			}
		}

		// if the element declaration isn't flagged abstract process it otherwise ignore it.
		if (!ed.isAbstract()) {
			// recurse to process this element's data.
			String localTypeName = state.getTypeName();
			state.setTypeName(elementLocalName);
			String localNameSpace = state.getTypeNameSpace();
			state.setTypeNameSpace(nameSpace);
			boolean localNillable = ed.isNillable();
			state.setNillable(ed.isNillable());

			// Collect the text of the element's userInformation annotations as comments.
			List<String> annotations = new ArrayList<String>();
			// Each userInformation block becomes one sentence, trimmed and ended with a period, so
			// "Customer number" becomes "Customer number.".
			if (ed.getAnnotation() != null) {
				XSDAnnotation annotation = ed.getAnnotation();
				Iterator<Element> userInfo = annotation.getUserInformation().iterator();
				while (userInfo.hasNext()) {
					Element item = userInfo.next();
					StringBuffer sb = new StringBuffer();
					accumulateText(item.getChildNodes(), sb);
					String comment = sb.toString().trim();
					if (!comment.endsWith(".")) {
						comment = comment + ".";
					}
					annotations.add(comment);
				}
			}

			processTypeDef(type, state, annotations);

			// restore name information that was possibly overwritten by a child element
			state.setTypeName(localTypeName);
			state.setTypeNameSpace(localNameSpace);
			state.setNillable(localNillable);
			
		}
		
		// Remove this element's name from the xpath again.
		state.getXpath().replace(state.getXpath().lastIndexOf("+++"), state.getXpath().length(), "");
			
		if (!state.getReplacementForSuppressedElement() && !hasAnyType(ed) && !isAbstract_2_2(ed.getTypeDefinition())) {
			
			// Global elements close with the qualified tag they opened with. Local ones close
			// unqualified.
			if (ed.isGlobal()) {
				state.getCurrentLevelState().getTemplate().addEndTag(xmlTagNamespace, xmlTagLocalName, true);
			} else {
				// tags that are not global do not generate the prefix.
				state.getCurrentLevelState().getTemplate().addEndTag((String)null, xmlTagLocalName, false);
			}
		}


		// since we're leaving this scope it is important to put the default value back.
		state.setDefaultValue(localDefaultValue);
	}
	
	/**
	 * This collects the text from the inner XML of a DOM Node list. It
	 * does it recursively so will be able to handle the simple case of text, as well as
	 * text nested inside other tags.
	 * 
	 * @param nodes   This is the Node List to be pulled apart.
	 * @param output  This is the accumulating buffer.
	 */
	private void accumulateText(NodeList nodes, StringBuffer output) {
		// Each text node is preceded by a space and the caller trims the result. For example,
		// "<b>Hello</b> world" collects " Hello  world".
		for (int i = 0; i < nodes.getLength(); i++) {
			Node nextChild = nodes.item(i);

			// Only the text is kept; all tag information is removed.
			if (nextChild.getNodeType() == Node.TEXT_NODE) {
				output.append(" ");
				output.append(nextChild.getNodeValue());
			} else if (nextChild.hasChildNodes()) {
				accumulateText( nextChild.getChildNodes(), output);
			}
		}		
	}

	/**
	 * Rebuilds fields that were suppressed from the schema, using the annotation properties
	 * suppressedField1, suppressedField2, and so on, read in order until the first missing number.
	 * Each value starts with a type token: DE is a data element, FR a fixed repeat, ST a
	 * structure, and ER ends the innermost open FR or ST. The rebuilt particles are then processed
	 * as replacements for suppressed elements in the given level and xpath.
	 */
	private void handleSuppressionComments(XSDAnnotation annotation, ICMLevelState currentLevelState, StringBuilder xpath)
	throws ICMException {

if (annotation == null) {
return;
}

Properties p = ICMBuilderImpl.getAnnotationsAsProperties(annotation, logger);
ICMImplToWSDL wsdlCreator = new ICMImplToWSDL(annotation.getSchema(), parms);
int annotationNum = 1;
String currentCommentName = "com.ibm.cics.wsdl.properties.suppressedField" + annotationNum;

List<XSDParticle> suppressedFieldsList = new LinkedList<XSDParticle>();
List<Properties> suppressedFieldsPropertiesList = new LinkedList<Properties>();
// Stack of the suppressed structures (FR, ST) that nested suppressed fields are added to;
// an ER entry pops back to the enclosing structure.
List<XSDModelGroup> suppressedStructuralFields = new LinkedList<XSDModelGroup>();

while (p.containsKey(currentCommentName)) {
	String commentValue = p.getProperty(currentCommentName);
	
	XSDParticle suppressedParticle = null;
	XSDModelGroup newModelGroup = null;

	// Tokens are split on commas and equals signs. Only the first is read here; the creator reads
	// the rest from the same tokenizer.
	StringTokenizer st = new StringTokenizer(commentValue, ",=");
	String token = st.nextToken();

	if ("DE".equals(token)) {
		Properties props = new Properties();
		// One properties set is made per DE, in reading order, and processSimpleType consumes them
		// in the same order.
		suppressedFieldsPropertiesList.add(props);
		suppressedParticle = wsdlCreator.createDataElementFromSuppressionString(st, props);
	} else if ("FR".equals(token)) {
		suppressedParticle = wsdlCreator.createFixedRepeatFromSuppressionString(st);
		// The creator's current model group is the one that later FR and ST entries are nested in.
		newModelGroup = wsdlCreator.getCurrentModelGroup();
	} else if ("ST".equals(token)) {
		suppressedParticle = wsdlCreator.createStructuralFromSuppressionString();
		newModelGroup = wsdlCreator.getCurrentModelGroup();
	} else if ("ER".equals(token))
	{
		// end of a suppressed structure
		suppressedStructuralFields.remove( suppressedStructuralFields.size() - 1 );
	} else {
		throw new ICMRuntimeException("INTERNAL ERROR: bad suppression type " + token);
	}

	// A particle goes into the innermost open structure, or into the top-level list when none is
	// open.
	if (suppressedParticle != null) {
		if (suppressedStructuralFields.isEmpty()) {
			suppressedFieldsList.add(suppressedParticle);
		} else {
			XSDModelGroup parentStructure = suppressedStructuralFields.get(suppressedStructuralFields.size() - 1);
			parentStructure.getContents().add(suppressedParticle);
		}
	}
	if (newModelGroup != null)
	{
		// following suppressed fields are nested in this structure until its ER entry.
		suppressedStructuralFields.add(newModelGroup);
	}
	annotationNum++;
	currentCommentName = "com.ibm.cics.wsdl.properties.suppressedField" + annotationNum;
}

Iterator<XSDParticle> suppressedFieldsIt = suppressedFieldsList.iterator();
while (suppressedFieldsIt.hasNext()) {

	XSDParticle currentParticle = suppressedFieldsIt.next();

	// set up a state that marks the particle as a replacement for a suppressed element.
	ICMSchemaParsingState state = new ICMSchemaParsingState();
	// Every replacement state shares the same properties list, so processing the particles in list
	// order keeps each DE paired with its set.
	state.setCurrentLevelState(currentLevelState);
	state.setTypeName("**filler**");
	state.setXpath(xpath);				
	state.setTotalChoices(-1);
	state.setThisChoice(-1);
	state.setReplacementForSuppressedElement(true);
	state.setOverRideProperties(suppressedFieldsPropertiesList);

	processParticle(currentParticle, state);
	
}

}


    /**
     * Processes a sequence, choice or all group. The group's suppression comments are handled
     * first, so those fields come before the group content. From level 2.2 each element option of
     * a choice is laid out in its own level starting at 0, so the options overlap. A group nested
     * as a choice option continues that choice under the &A; template variable. After each
     * particle, the fields suppressed after that element are added.
     */
    @SuppressWarnings("fallthrough")
    private void processModelGroup(XSDModelGroup mg, ICMSchemaParsingState state,
            String structureName) throws ICMException {

        if (isTrace()) {
            doindent(indent);
            getLogger().println("Model Group composition is a " + mg.getCompositor() + " of: ");
            doindent(indent);
            getLogger().println("(optional = " + state.getOptionalModelGroup() + ")");
        }

        // check for suppression comments
        handleSuppressionComments(mg.getAnnotation(), state.getCurrentLevelState(), state
                .getXpath());

        // An empty group contributes only its suppressed fields.
        if (mg.getContents().isEmpty()) {
            return;
        }

        boolean localOptionalModelGroup = state.getOptionalModelGroup();

        boolean localForceOptional = state.getForceOptional();

        ICMStartChoiceGroupEntryImpl choiceStart = null;
        String choiceLocationName = null;
        
        boolean localChoiceProcessing = state.isChoiceProcessing();
        ICMStartChoiceGroupEntryImpl localChoiceGroup = state.getChoiceGroup();
        int localChoiceCount = state.getThisChoice();
        boolean processingMGWithinChoice = false;
       
        if (mg.getCompositor().getValue() == XSDCompositor.CHOICE) {

            // Below level 2.2 the children of a choice are simply forced optional. From 2.2 a
            // choice group entry represents the choice, and the children stay mandatory within
            // their option.
            state.setForceOptional(true);

            // disable optional processing on model group level; child
            // elements are handled individually
            state.setOptionalModelGroup(false);
        
            // For mapping level 2.2 or higher create a choice group for the choice
            if (MappingLevelHelper.supportsMappingLevel_2_2(parms.getMappingLevel())) {
                choiceLocationName = "&" + state.getCurrentLevelState().getTemplate().addVariable(null, null, "CHOICE") + ";";
                choiceStart = ich.addStartChoiceGroupEntry(state.getXpath().toString(), ich.getSimpleXpath(state.getXpath().toString()), state.getCurrentLevelState(), choiceLocationName, structureName);
                state.setChoiceLevel(state.getCurrentLevelState());
                state.setForceOptional(false);
                state.setChoiceProcessing(true);
                state.setChoiceGroup(choiceStart);
                state.setChoiceLocation(choiceLocationName);
            }
                
        } else if (localChoiceProcessing){
        	// A group directly inside a choice option continues the enclosing choice rather than
        	// starting a new one.
        	choiceLocationName = "&A;";
        	choiceStart = state.getChoiceGroup();
        	processingMGWithinChoice = true;
        }

        List<XSDParticle> contents = (List<XSDParticle>) mg.getContents();
        Iterator<XSDParticle> it = contents.iterator();

        int totalNumberOfOptions = contents.size();
        int currentChoice = 0;

        if (processingMGWithinChoice && choiceStart != null) {
        	currentChoice = localChoiceCount;
        	// A nested group replaces one option of the enclosing choice with its own entries. For
        	// example, an outer choice of 3 whose option holds a sequence of 2 gives 3 + 2 - 1 = 4
        	// options.
        	totalNumberOfOptions = totalNumberOfOptions + choiceStart.getTotalOptions() - 1;
        }
        
        if (choiceStart != null) {
        	choiceStart.setTotalOptions(totalNumberOfOptions);
        }
        
        // The discriminator is a single character, so a choice allows at most 255 options.
        if (choiceStart != null && totalNumberOfOptions > 255) {
            throw new ICMException(MessageHandler.buildMessage("DFHPI9038E", new Object[0]));
        }
        
        while (it.hasNext()) {

            if (isTrace()) {
                getLogger().println("");
            }
            
            // Pushed before the particle is processed and popped right after, so nested groups
            // cannot take this option's name.
            choiceElementName.push(new StringBuilder(""));

            XSDParticle particle = it.next();

            indent++;

            // Inside a continued choice every particle keeps the option number it was given.
            if (!processingMGWithinChoice) {
            	currentChoice++;
            }
            
            // backup context longs and various objects
            boolean localTreatAsStructure = state.getTreatAsStructure();
            state.setTreatAsStructure(false);

            XSDElementDeclaration localDelegate = state.getDelegate();
            state.setDelegate(null);

            int localTotalChoices = state.getTotalChoices();
            state.setTotalChoices(totalNumberOfOptions);

            int localThisChoice = state.getThisChoice();
            state.setThisChoice(currentChoice);

            List<XSDAttributeUse> localAttrsList = state.getAttrsList();

            state.setAttrsList(new LinkedList<XSDAttributeUse>());

            boolean localSynthElement = state.getSyntheticElement();
            state.setSyntheticElement(false);

            QName localXsiType = state.getXsiType();
            state.setXsiType(null);

            boolean veryLocalChoiceProcessing = state.isChoiceProcessing();
            ICMLevelState localChoiceLevel = state.getChoiceLevel();
            
            
            ICMLevelState localLevelState = state.getCurrentLevelState();
            
            ICMChoiceGroupEntryImpl cge = null;
        
            if (choiceStart != null && (!(particle.getContent() instanceof XSDModelGroup) && 
            		!(particle.getContent() instanceof XSDModelGroupDefinition) ||(mg.getCompositor().getValue() == XSDCompositor.CHOICE))) {
	            // Create a choice group entry for an element option
	            long offsetCGES = state.getCurrentLevelState().getTotalLength();
	            
	            if (processingMGWithinChoice) {
	            	// In a continued choice the option offset comes from the level of the choice.
	            	offsetCGES = state.getChoiceLevel().getTotalLength();
	            }
	            
	            // Only a particle that is not a group gets its own choice entry. A group option is
	            // entered through its own processModelGroup call.
	            if (!(particle.getContent() instanceof XSDModelGroup) && !(particle.getContent() instanceof XSDModelGroupDefinition)) {
	            	cge = ich.addChoiceGroupEntryStartEntry(null, null, offsetCGES, choiceStart, state.getThisChoice());
	            	cge.setMgName(structureName);
	            }
	            // Consecutive particles of the same option reuse that option's level and switch
	            // its template, so together they build one option.
	            if (processingMGWithinChoice && localThisChoice == state.getThisChoice()) {
	            	// same option as before: switch the level state template
	                state.getCurrentLevelState().switchTemplate();
	            } else {            
		            // Create a new structure template for the choice option
		            boolean pushBackSlackBytes = false;
		            if (parms.getLang() == 1) {
		            	pushBackSlackBytes = true;
		            } 
		            
		            // A new option level starts at offset 0, so options overlap in storage.
		            state.setCurrentLevelState(new ICMLevelState(0L, 
		                    true, trace, logger, indent, parms.getMappingLevel(), 
		                    state.getCurrentLevelState().getTemplate().getCurrentDefaultNameSpace(), pushBackSlackBytes, parms));
	            }

	            if (cge != null) {
		            cge.setXMLTemplateVariableName(choiceLocationName);
		            cge.setMgWithinChoice(processingMGWithinChoice);
	            }
	            
            }

            if (!MappingLevelHelper.supportsMappingLevel_2_2(parms.getMappingLevel())) {
									
            	// Model groups inside a choice are not supported below mapping level 2.2
            	if (mg.getCompositor().getValue() == XSDCompositor.CHOICE
            			&& (particle.getContent() instanceof XSDModelGroup
            					|| particle.getContent() instanceof XSDModelGroupDefinition)) {
            		// this is a model group inside a choice
            		throw new ICMException(MessageHandler.buildMessage("DFHPI9037E",
                            new Object[]{state.getTypeName()}));
            	}
            } else {

            	// From level 2.2 a choice directly inside a choice is rejected.
            	if (state.isChoiceProcessing()) {     	//	we are processing a choice
	            	XSDModelGroup particleMG = null;
	            
	            	if (particle.getContent() instanceof XSDModelGroup) {
	            		particleMG = (XSDModelGroup) particle.getContent();
	            	} 
	            	if (particle.getContent() instanceof XSDModelGroupDefinition) {
	            		XSDModelGroupDefinition mdg = (XSDModelGroupDefinition) particle.getContent();	
	            		particleMG = mdg.getResolvedModelGroupDefinition().getModelGroup();
	            	}
	            	if ((particleMG != null) && (particleMG.getCompositor().getValue() == XSDCompositor.CHOICE)) { 
            	  		// this is a choice inside a choice
            			throw new ICMException(MessageHandler.buildMessage("DFHPI9037E",
            				new Object[]{state.getTypeName()}));
	            	}
            	}
            }

            XSDAnnotation comments = processParticle(particle, state);
            // Holds the name the element or wildcard handler wrote, or stays empty when neither
            // ran.
            String optionName = choiceElementName.pop().toString();

            if (cge != null) {
            	cge.setStructureName(optionName);
            	
            	cge.setXmlTemplate(state.getCurrentLevelState().getTemplate()); // save the current level state template
            	// The option's size is the length of its level after the particle.
            	cge.setStructureSize(state.getCurrentLevelState().getTotalLength());

	            
            	if (processingMGWithinChoice) {
            		// Switch back to the original template and reset altTemplate
            		state.getCurrentLevelState().switchTemplate();
            		state.getCurrentLevelState().resetAltTemplate();
            	}
	            
            	ich.addChoiceGroupEntryEndEntry(cge);
            }

            indent--;

            // reset context
            state.setTreatAsStructure(localTreatAsStructure);

            state.setDelegate(localDelegate);

            state.setTotalChoices(localTotalChoices);

            state.setThisChoice(localThisChoice);
    
            state.setAttrsList(localAttrsList);

            state.setSyntheticElement(localSynthElement);

            state.setXsiType(localXsiType);
            
            state.setCurrentLevelState(localLevelState);
            
            state.setChoiceProcessing(veryLocalChoiceProcessing);
            state.setChoiceLevel(localChoiceLevel);   

            // The annotation returned by processParticle may list fields suppressed after this
            // element. They go into the enclosing level after it.
            if (comments != null) {
                handleSuppressionComments(comments, state.getCurrentLevelState(), state.getXpath());
            }
        }
        
        // Create the choice group discriminator and container name fields
        if (choiceStart != null && !processingMGWithinChoice && MappingLevelHelper.supportsMappingLevel_2_2(parms.getMappingLevel())) {
        	ich.addEndChoiceGroupEntry(choiceStart);

        	long totalSize = 0;
			int seq;
        	ICMEntry entry = choiceStart;
        	ArrayList<ICMChoiceGroupEntry> list = new ArrayList<ICMChoiceGroupEntry>();
        	// For each run of continued-choice entries with the same option value, every entry
        	// gets the size of the last one in the run, which by then covers the whole sequence.
        	while (entry != null) {
        		if (entry instanceof ICMChoiceGroupEntryImpl && ((ICMChoiceGroupEntryImpl)entry).isMgWithinChoice() && ((ICMChoiceGroupEntryImpl)entry).getStartChoiceGroupEntry() == choiceStart) {
        			seq = ((ICMChoiceGroupEntryImpl)entry).getChoiceValue(); 	// store the count of the sequence starting from the first
        			while (entry != null) {
	            		if (entry instanceof ICMChoiceGroupEntryImpl) {
	            			ICMChoiceGroupEntryImpl choice = (ICMChoiceGroupEntryImpl)entry;
	            			choice.setXMLTemplateVariableName("&A;");
	            			if (seq != choice.getChoiceValue()) {				// we are no longer dealing with the same sequence
	            				break;
	            			}
	        				totalSize = choice.getStructureSize();		// set the total structure size for the sequence of options at this time
	            			// add this choice to list
			            	list.add(choice);
	            			entry = choice.getNextChoiceGroupEntry();
	            		} else {
		            		entry = entry.getLogicalNextEntry();
	            		}
        			}
        	    	// update each entry in the list with the structure size found
	    			for (int i=0;i<list.size();i++) {
	    				((ICMChoiceGroupEntryImpl)list.get(i)).setStructureSize(totalSize);
	    			}
		        	list = new ArrayList<ICMChoiceGroupEntry>();
		        	totalSize = 0;
        		} else {
            		entry = entry.getLogicalNextEntry();
        		}
        	}
        	
        	//the choice discriminator - set to a maximum of 255 options per choice
        	state.getCurrentLevelState().addCharArrayAlignedEntry(1, 
                 parms.getLang(), indent, "discriminator field", ICM.VaryingLength.NO_VARYING_STRATEGY);

        	// add the synthetic element that stores the name of chosen occurrence
        	state.getCurrentLevelState().addCharArrayAlignedEntry(16,
                 parms.getLang(), indent, "container name", ICM.VaryingLength.NO_VARYING_STRATEGY);
        }
            
        state.setChoiceGroup(localChoiceGroup);
        state.setThisChoice(localChoiceCount);
        state.setChoiceProcessing(localChoiceProcessing);

        // reset context longs and various objects
        state.setOptionalModelGroup(localOptionalModelGroup);

        state.setForceOptional(localForceOptional);
    }

    /**
     * Lays out a complex type. From 2.2, abstract types become abstract type entries. anyType, the
     * schema type, and endpoint references (when parms asks for it) become raw XML. An extension
     * processes its structural base type first. Then come the particle content and the simple
     * content. Attributes are added before the content for structural types and after it for
     * others.
     */
    @SuppressWarnings("fallthrough")
    private void processComplexType(XSDComplexTypeDefinition typed, ICMSchemaParsingState state,
            boolean processingSuperType, List<String> comments) throws ICMException {

        if (isTrace()) {
            doindent(indent);
            logger.println("Processing complex type: " + typed.getURI());

            String content = null;
            if (typed.getContent() != null) {
                content = typed.getContent().getClass().getName();
            }
            doindent(indent);
            logger.println("Content is of type: " + content);
        }

        // don't resume choices inside a child element
        state.setChoiceProcessing(false);
        
        boolean abstractNoSubTypes = false ;
        // The subtypes are recorded in the shared sets even when processing stops here.
        if (typed.isAbstract() && MappingLevelHelper.supportsMappingLevel_2_2(parms.getMappingLevel()) && !processingSuperType) {
        	Set<QName> allSubTypes = getDerivedDataTypes(typed);
        	subTypesForAbstractDataType.addAll(allSubTypes);
        	// remember if the element is nillable to decide later
        	// if xsi:nil should be used for this type where it is used
        	if (state.getNillable() == true) {
        		nillableSubTypesForAbstractDataType.addAll(allSubTypes);
        	}
        	if (!allSubTypes.isEmpty()) {
        		this.processAbstractDataType(typed, state, allSubTypes);
        		return;
        	} else {
        		// for abstract data type with no subtypes we treat it as anyType
        		abstractNoSubTypes = true ;
        	}
        }
        
        List<XSDAttributeUse> attrsList = new LinkedList<XSDAttributeUse>();

        // Attributes are collected only once, at the most derived type, because findAttributes
        // walks the base types itself.
        if (!processingSuperType) {
            findAttributes(typed, attrsList);

            if (isStructuralComplexType(typed)) {
                consumeAttributes(attrsList, state.getCurrentLevelState(), state.getNillable());
            }
        	
        	// Check references to the Channel and container instance definitions
        	XSDTypeDefinition parent = typed.getBaseType();
        	// Each call adds a marker attribute to the template when the base type is the matching
        	// channel-instance type.
        	testCicsContainerInstanceAttribute(parent, state, "channelType", "channel");
        	testCicsContainerInstanceAttribute(parent, state, "charContainerTypeWithAttribute", "charContainer");
        	testCicsContainerInstanceAttribute(parent, state, "bitContainerTypeWithAttribute", "bitContainer");
        	testCicsContainerInstanceAttribute(parent, state, "structuredContainerTypeWithAttribute", "structuredContainer");
        }

        // && binds tighter than ||, so an abstract type with no subtypes takes this path whatever
        // its name.
        if (typed.getName() != null
                && typed.getTargetNamespace() != null
                && (typed.getName().equals("anyType") && typed.getTargetNamespace().equals(
                        "http://www.w3.org/2001/XMLSchema")) || abstractNoSubTypes 
                ) {
            if (!MappingLevelHelper.supportsMappingLevel_2_1(parms.getMappingLevel())) {
                throw new ICMException(MessageHandler.buildMessage("DFHPI9019E", new Object[]{typed.getURI()}));
            }

            this.processRawXMLElement(ICMRawXMLElementEntry.AnyType.anyType, state);

            return;
        } else if (isSchemaType(typed)) {
            processRawXMLElement(ICMRawXMLElementEntry.AnyType.schema, state);

            return;
        } else if (typed.getName() != null
                && typed.getTargetNamespace() != null
                && (typed.getName().equals("EndpointReferenceType") && (typed
                    .getTargetNamespace().equals("http://www.w3.org/2005/08/addressing") || typed
                    .getTargetNamespace().equals("http://schemas.xmlsoap.org/ws/2004/08/addressing")))
                && this.parms.isWSAddrEPRAny()) {
            processRawXMLElement(ICMRawXMLElementEntry.AnyType.any, state);

            return;
        }

        if (typed.getDerivationMethod().getValue() == XSDDerivationMethod.EXTENSION) {
            XSDTypeDefinition superType = typed.getBaseTypeDefinition();
            // Channel-instance base types contribute no content.
            if (!"http://www.ibm.com/xmlns/prod/CICS/channel-instance".equals(superType.getTargetNamespace())) {
                if (isStructuralComplexType(superType)) {
	                //if node is marked nillable then clear this flag when accessing the super class
	                boolean localNillable = state.getNillable();
	                state.setNillable(false);
	                processComplexType((XSDComplexTypeDefinition) superType, state, true, comments);
	                state.setNillable(localNillable);
                }
            }
        }

        if (typed.getContent() instanceof XSDParticle) {

            // The content is processed as a fresh scope. No enclosing structure, choice, delegate,
            // synthetic element or xsi type leaks into it, and the collected attrsList is handed
            // to it.
            boolean localTreatAsStructure = state.getTreatAsStructure();
            state.setTreatAsStructure(false);

            boolean localForceOptional = state.getForceOptional();
            state.setForceOptional(false);

            XSDElementDeclaration localDelegate = state.getDelegate();
            state.setDelegate(null);

            int localTotalChoices = state.getTotalChoices();
            state.setTotalChoices(0);

            int localThisChoice = state.getThisChoice();
            state.setThisChoice(0);

            List<XSDAttributeUse> localAttrsList = state.getAttrsList();

            state.setAttrsList(attrsList);

            boolean localOptionalModelGroup = state.getOptionalModelGroup();

            state.setOptionalModelGroup(false);

            boolean localSyntheticElement = state.getSyntheticElement();
            state.setSyntheticElement(false);

            QName localXsiType = state.getXsiType();
            state.setXsiType(null);

            XSDParticle particle = (XSDParticle) typed.getContent();
            this.processParticle(particle, state);

            state.setTreatAsStructure(localTreatAsStructure);

            state.setForceOptional(localForceOptional);

            state.setDelegate(localDelegate);

            state.setTotalChoices(localTotalChoices);

            state.setThisChoice(localThisChoice);

            state.setAttrsList(localAttrsList);

            state.setOptionalModelGroup(localOptionalModelGroup);

            state.setSyntheticElement(localSyntheticElement);

            state.setXsiType(localXsiType);
        } else if (!(typed.getContent() instanceof XSDSimpleTypeDefinition)
                && typed.getContent() != null) {

            throw new ICMException(MessageHandler.buildMessage("DFHPI9021E", new Object[]{typed.getContent()}));
        }

        XSDSimpleTypeDefinition simpleContent = null;
        String typeName = null;

        if (typed.getBaseType() != null
                && "http://www.ibm.com/xmlns/prod/CICS/channel-instance".equals(typed.getBaseType()
                    .getTargetNamespace()) && typed.getBaseType() instanceof XSDSimpleTypeDefinition) {
        
            // A character container holds a string and a bit container holds base64Binary. The
            // element name becomes the container name.
            XSDSimpleTypeDefinition tmp = (XSDSimpleTypeDefinition) typed.getBaseType();
        	
        	// check if this is a CHARACTER container
            if (tmp.getName().equals("charContainerTypeWithAttribute")) {
                simpleContent = typed.getSchema().getSchemaForSchema().resolveSimpleTypeDefinition(
                    "string");
            }
        	// check if this is a BIT container
            else if (tmp.getName().equals("bitContainerTypeWithAttribute")) {
                simpleContent = typed.getSchema().getSchemaForSchema().resolveSimpleTypeDefinition(
                    "base64Binary");
            }

            if (simpleContent != null) {
                // make type's name container's name
                typeName = state.getTypeName();
            }


        } else {
            simpleContent = typed.getSimpleType();
        }

        if (simpleContent != null) {
            this.processSimpleType(simpleContent, state, false, null, typeName, comments);
        }

        // Non-structural types write their attributes after the value field.
        if (!isStructuralComplexType(typed)) {
            consumeAttributes(attrsList, state.getCurrentLevelState(), state.getNillable());
        }
    }

    /**
     * Tests type definition for CICS defined CICS container type attributes
     * 
     * @param parent XSDTypeDefinition for type definition to be tested   
     * @param state current parsing state
	 * @param targetTypeName name of the CICS channel-instance type to test for
     * @param instanceTypeName name of the attribute added to the template
	 */
    private void testCicsContainerInstanceAttribute(XSDTypeDefinition parent, ICMSchemaParsingState state, String targetTypeName, String instanceTypeName) {
	    
    	// Check if it is a derived type
    	if (parent == null)
            return;

    	// test namespace to be CICS instance namespace and name attribute with targetname  
        if (parent.hasNameAndTargetNamespace(targetTypeName,	
                "http://www.ibm.com/xmlns/prod/CICS/channel-instance")) {
        	// Get current template and add instanceTypeName variable with value "true"
        	state.getCurrentLevelState().getTemplate().addAttributeWithValue(instanceTypeName,
        			"http://www.ibm.com/xmlns/prod/CICS/channel-instance",
        			"true");
        }
	}


	/**
	 * If we've got an abstract data type
	 * @throws ICMException 
	 */
	private void processAbstractDataType(XSDComplexTypeDefinition typed,
			ICMSchemaParsingState state,Set<QName> allSubTypesSet) throws ICMException {

		if (isTrace()){
			doindent(indent);
			getLogger().println("Found Abstract Data Type: " + state.getTypeName());
			doindent(indent);
			getLogger().println("NS is: " + state.getTypeNameSpace());
			doindent(indent);
			getLogger().println("XPATH is: " + state.getXpath());
		}
				
		String xmlName = state.getCurrentLevelState().getTemplate().addVariable(null,null,state.getTypeName());
		String ns = state.getTypeNameSpace();
		if (ns == null){
			ns = "";
		}
		
		ICMAbstractTypeStartEntryImpl start = ich.addAbstractTypeStartEntry(state.getXpath().toString(),
				ich.getSimpleXpath(state.getXpath().toString()),state.getCurrentLevelState(), "&"+xmlName+";",new QName(ns,state.getTypeName()),
				state.getCurrentLevelState().getTotalLength());
		
		List<QName> allSubTypes = new ArrayList<QName>(allSubTypesSet);
		// Sorted so that option numbers are the same on every run: by local name, then namespace.
		// Numbering starts at 1.
		Collections.sort(allSubTypes, QNAME_COMPARATOR);
		
		Iterator<QName> it = allSubTypes.iterator();
		int optionNum = 0;
		while (it.hasNext()){
			QName qname = it.next();
			optionNum++;
			ICMAbstractTypeOptionEntryImpl option = ich.addAbstractTypeOption(state.getCurrentLevelState(), qname, optionNum);
			start.addOptionEntry(option);
		}
		
		ich.addAbstractTypeEndEntry(start);
		// Make room for the discriminator
		state.getCurrentLevelState().addCharArrayAlignedEntry(1, parms.getLang(), indent,
				"abstract discriminator field", ICM.VaryingLength.NO_VARYING_STRATEGY);
		// The 1-character discriminator is followed by a 16-character container name.
		state.getCurrentLevelState().addCharArrayAlignedEntry(16, parms.getLang(), indent,
				"abstract container name", ICM.VaryingLength.NO_VARYING_STRATEGY);
	}


	/**
	 * Collects the names of all global types that are validly derived from the given type.
	 */
	private Set<QName> getDerivedDataTypes(XSDTypeDefinition parent) {
		// Every global type of the builder is tested. getBadTypeDerivation returns null when the
		// type is validly derived from parent, through any number of steps.
		Set<QName> allSubTypes = new HashSet<QName>();
		Iterator<QName> allTypes = builder.getGlobalTypes().iterator();
		while (allTypes.hasNext()){
			QName qname = allTypes.next();
			
			//Assume we'll need to check everything
			XSDTypeDefinition candidateType = builder.resolveTypeDefinition(qname);
			if (candidateType.getBadTypeDerivation(parent,true, true) == null){
				// NB: there may well be multiple levels of derivation, but we'll resolve that later
				allSubTypes.add(qname);
			}
		}
		return allSubTypes;
	}

	/*
	 * Adds a raw XML (or JSON property) entry and reserves the container name fields for it
	 */
	private void processRawXMLElement(ICMRawXMLElementEntry.AnyType icmAny, ICMSchemaParsingState state) throws ICMException {
		if (!choiceElementName.empty()) {
			/*
			 * If we have raw XML inside a choice, we shouldn't ever have
			 * two of inside the same choice due to Schema rules
			 */
			StringBuilder buf = choiceElementName.peek();
			buf.replace(0, buf.length(), "xsdany");
		}
		
		StringBuilder localXPath = state.getXpath();
		// An any wildcard or a JSON property is recorded with an empty xpath. The caller's xpath
		// is put back at the end.
		if (icmAny.equals(ICMRawXMLElementEntry.AnyType.any) || icmAny.equals(ICMRawXMLElementEntry.AnyType.JSON_PROPERTY)) {
			state.setXpath(new StringBuilder());
		}
		
		if (isTrace()){
			doindent(indent);
			getLogger().println("Found wildcard xml type derived from: " + state.getTypeName());
			doindent(indent);
			getLogger().println("Type is: " + state.getTypeNameSpace() + "#" + state.getTypeName() );
			doindent(indent);
			getLogger().println("XPATH is: " + state.getXpath());
		}
		
		String xmlName = null;
		if (!state.getReplacementForSuppressedElement()) {
			xmlName = state.getCurrentLevelState().getTemplate().addVariable(null,null,state.getTypeName());
		}
		
		ICM.EncodingType encoding = ICM.EncodingType.SBCS;
		// Only the exact CCSID text "1200" selects UTF-16BE here.
		if ("1200".equals(parms.getInputParameters().getProperty("CCSID"))) {
			encoding = ICM.EncodingType.UTF16BE;
		}
		
		ICMRawXMLElementEntry rxe = ich.addRawXMLEntry(state.getTypeName(), state.getTypeNameSpace(), 
				xmlName, state.getXpath().toString(),
				ich.getSimpleXpath(state.getXpath().toString()),
				state.getCurrentLevelState(), icmAny, encoding);
		
		if (ICMRawXMLElementEntry.AnyType.JSON_PROPERTY.equals(icmAny)) {
			ICMRawJSONElementEntry rje = (ICMRawJSONElementEntry)rxe;
			// A JSON property reserves its target field, doubled for UTF-16BE, so 100 becomes 200.
			int sizeOfBuffer = rje.getLengthOfTargetField();
			if (ICM.EncodingType.UTF16BE.equals(rje.getEncodingType())) {
				sizeOfBuffer *= 2;
			}
			state.getCurrentLevelState().addCharArrayAlignedEntry(sizeOfBuffer, parms.getLang(), 
					indent, "raw xml container name field", ICM.VaryingLength.NO_VARYING_STRATEGY);
		} else {
			// Other raw XML reserves two 16-character container name fields, one for the content
			// and one for the namespaces.
			state.getCurrentLevelState().addCharArrayAlignedEntry(16, parms.getLang(), 
					indent, "raw xml container name field", ICM.VaryingLength.NO_VARYING_STRATEGY);
			
			state.getCurrentLevelState().addCharArrayAlignedEntry(16, parms.getLang(), 
					indent, "raw xml namespace container name field", ICM.VaryingLength.NO_VARYING_STRATEGY);
		}
		
		state.setXpath(localXPath);
	}

	private boolean isStructuralComplexType(XSDTypeDefinition typed) throws ICMException {

		// Structural means the type has element content: no simple content and not anyType.
		// Character and bit container types are never structural.
		boolean returnValue = false;

		if (typed instanceof XSDComplexTypeDefinition) {
			// The complex type isn't a simple type if it can have children
			// elements

			XSDComplexTypeDefinition complex = ((XSDComplexTypeDefinition) typed);
			if (complex.getSimpleType() == null && !isAnyType(complex)){
				returnValue = true;
			} else {
				returnValue = false;
			}
			if (complex.getBaseTypeDefinition() != null){
				if ("http://www.ibm.com/xmlns/prod/CICS/channel-instance".equals(complex.getBaseTypeDefinition().getTargetNamespace())){
					if ("bitContainerTypeWithAttribute".equals(complex.getBaseTypeDefinition().getName()) ||
					"charContainerTypeWithAttribute".equals(complex.getBaseTypeDefinition().getName()))
					returnValue = false;
				}
			}
		}

		return returnValue;
	}

	private boolean hasAnyType(XSDElementDeclaration element) throws ICMException {
		boolean anyType = isAnyType(element.getTypeDefinition());
		
		// From 2.1 an abstract element counts as anyType, so it gets no start or end tag.
		if (anyType == false && element.isAbstract() && MappingLevelHelper.supportsMappingLevel_2_1(parms.getMappingLevel())) {
			return true;
		}
		return anyType;
	}

	/*
	 * Maps to AnyKind in XSD
	 */
	private boolean isAnyType(XSDTypeDefinition typed) throws ICMException {
		boolean returnType = false;
		
		if (typed instanceof XSDComplexTypeDefinition){
			XSDComplexTypeDefinition complex = ((XSDComplexTypeDefinition) typed);
			if (complex.getName() != null && complex.getName().equals("anyType") && complex.getTargetNamespace() != null &&
					complex.getTargetNamespace().equals("http://www.w3.org/2001/XMLSchema")){
				returnType = true;
			}
		}

		if (isSchemaType(typed)) {
			returnType = true;
		}

		return returnType;
	}

	private boolean isSchemaType(XSDTypeDefinition typed) throws ICMException {
		// Recognises the type of xsd:schema by its alias. Below 2.1 this check throws rather than
		// answering.
		if (typed.getAliasName() != null && typed.getAliasName().equals("schema_._type")
				&& typed.getTargetNamespace() != null
				&& typed.getTargetNamespace().equals("http://www.w3.org/2001/XMLSchema")) {
			if (!MappingLevelHelper.supportsMappingLevel_2_1(parms.getMappingLevel())) {
				throw new ICMException(MessageHandler.buildMessage("DFHPI9019E", new Object[] {typed.getURI()}));
			}
			return true;
		}
		return false;
	}
	private boolean isAbstract_2_2(XSDTypeDefinition typed) {
		// Abstract complex types count only from mapping level 2.2.
		if (typed instanceof XSDComplexTypeDefinition) {
			XSDComplexTypeDefinition complex = ((XSDComplexTypeDefinition) typed);
			if (complex.isAbstract()) {
				if (MappingLevelHelper.supportsMappingLevel_2_2(parms.getMappingLevel())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Create a temporary list of all the attributes we need to include
	 * @param typed
	 * @param attrsList
	 * @throws ICMException
	 */
	private void findAttributes(XSDComplexTypeDefinition typed, List<XSDAttributeUse> attrsList) throws ICMException {
		// Types in the channel-instance namespace contribute no attributes.
		if (typed.getTargetNamespace() != null && typed.getTargetNamespace().equals(
				"http://www.ibm.com/xmlns/prod/CICS/channel-instance")){
			return;
		}
		// Base-type attributes are collected before the type's own, so they come first in the
		// layout. The contains check in processAttributeUses keeps each use only once.
		if (typed.getDerivationMethod().getValue() == 0) {
			XSDTypeDefinition superType = typed.getBaseTypeDefinition();
			if (superType instanceof XSDComplexTypeDefinition) {
				findAttributes((XSDComplexTypeDefinition)superType, attrsList);
			}
		}
		
		if (!typed.getAttributeContents().isEmpty()) {
			Iterator<XSDAttributeGroupContent> attrs = typed.getAttributeContents().iterator();
			while (attrs.hasNext()) {
				Object next = attrs.next();
				if (next instanceof XSDAttributeUse) {
					processAttributeUses((XSDAttributeUse)next, typed.getURI(), attrsList);
				} else {
					if (next instanceof XSDAttributeGroupDefinition) {
						XSDAttributeGroupDefinition group = ((XSDAttributeGroupDefinition) next);
						group = group.getResolvedAttributeGroupDefinition();
						Iterator<XSDAttributeUse> groupAttrs = group.getAttributeUses().iterator();
						while(groupAttrs.hasNext()) {
							processAttributeUses(groupAttrs.next(), typed.getURI(), attrsList);
						}
						
						/*
						 * Attribute wildcards in a group only produce a warning
						 */
						XSDWildcard otherAttrs = group.getAttributeWildcard();
						// An attribute wildcard in a group adds only a warning.
						if (otherAttrs != null) {
							warnings.add(MessageHandler.buildMessage("DFHPI9032W", new Object[] {}));
						}
					} else {
						throw new ICMException("INTERNAL ERROR unexpected attribute content: "  + next.getClass().getName());
					}
				}
			}
		}
	}


	/**
	 * Adds the attribute to the list unless its use value is 1; at mapping level 1 a warning is added instead.
	 * @param attr
	 * @param nameSpace
	 * @param attrsList
	 */
	private void processAttributeUses(XSDAttributeUse attr,String nameSpace,
			List<XSDAttributeUse> attrsList) {
		// Attribute
		String name = ((XSDAttributeUse)attr).getAttributeDeclaration().getResolvedAttributeDeclaration().getQName();
		// At mapping level 1 attributes are not mapped; each one gives a warning instead.
		if (((XSDAttributeUse)attr).getUse().getValue() != 1){
			if (MappingLevelHelper.requiresMappingLevel_1(parms.getMappingLevel())) {
				warnings.add(MessageHandler.buildMessage("DFHPI9020W",new Object[] { name, nameSpace }));
			} else {
				if (!attrsList.contains(attr)) {
					attrsList.add(attr);
				}
			}
		}
	}
	
	
	public void log(PrintStream logger) {
		ich.log(logger);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICM#toXMLElement()
	 */
	@Override
	public Element toXMLElement() throws ICMException {
		// Not used
		throw new ICMException("INTERNAL ERROR: ICM is not for creating WSDL.");
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICM#toByteArray()
	 */
	@Override
	public byte[] toByteArray() throws IOException,ICMException {
		// Serialises once and caches the result. The first call also releases the schema state and
		// the builder and fetches the messages. After it, getMessages returns the messages and no
		// more parts can be added.
		if (!complete){
			throw new ICMException("INTERNAL ERROR: ICM is not complete.");
		}
		if (thisICM != null){
			return thisICM;
		}
		thisICM = ich.toByteArray();
		allInScopeTypes.clear();
		allStructures.clear();
		seededXPATH = null;
		messagesCache = builder.getMessages(warnings);
		builder = null;
		return thisICM;
	}
	/**
	 * Should be called once. 
	 * @throws ICMException 
	 * @throws IOException 
	 */
	@Override
	public void completedICM() throws ICMException, IOException {
		
		if (complete){
			throw new ICMException("INTERNAL ERROR: completedICM() called twice for the same ICM.");
		}
		// End tags close in the reverse order of the constructor: the RPC wrapper first, then the
		// SOAP body.
		if (parms.getStyle().equals(ICM.BindingStyle.RPC_STYLE)){
			topLevelState.getTemplate().addEndTag(wsdlOperationNameSpace, wsdlOperationName, true);
		}
		if (parms.isGeneratedForWSDL()) {
			topLevelState.getTemplate().addEndTag(null, "SOAP-ENV:Body",false);
		}
		ich.finishedWithWSDL(topLevelState);
		complete = true;
		if (isTrace()){
			getLogger().println(LINE_SEPARATOR);
			getLogger().println("ICM as text: " + ich.getName());
			getLogger().println("------------" + LINE_SEPARATOR);
			log(getLogger());

			// The trace dump calls toByteArray, so with tracing on the bytes are cached and the
			// builder is released here already.
			try {
				String name = ich.getName();
				ByteArray bytes = new ByteArray(toByteArray(), true);
				getLogger().println(LINE_SEPARATOR);
				getLogger().println("ICM as data: " + name);
				getLogger().println("------------" + LINE_SEPARATOR);
				bytes.logReadableBinaryData(CHARSET_CP037, getLogger());
				getLogger().println();
				getLogger().println("Total length of binary data is: " + ByteArray.formatNumForDisplay(bytes.length()));
				getLogger().println(LINE_SEPARATOR);
			} catch (Exception e) {
				getLogger().println("Exception: " + e);
				e.printStackTrace(getLogger());
			}
		}
		
		// The interceptor sees the completed ICM.
		if (this.parms.getICMInterceptor() != null){
			this.parms.getICMInterceptor().interceptICM(this);
		}
	}

	private int calculateLARForCharArrayType(XSDSimpleTypeDefinition typed,ICM.EncodingType encodingType) {
		return calculateLARForCharArrayType(typed, parms.getDefaultCharMaxLen(),encodingType);
	}
	/**
	 * Precedence: a length facet wins over maxLength, the longest enumeration is used only when
	 * neither is set, and the default comes last. A larger minLength raises the result. The result
	 * is in bytes. It is doubled for DBCS and UTF-16BE, and for UTF-16BE further multiplied by
	 * half the char multiplier; SBCS is multiplied by the char multiplier. For example, maxLength
	 * 10 gives 20 for DBCS, 40 for UTF-16BE with multiplier 4, and 30 for SBCS with multiplier 3.
	 */
	private int calculateLARForCharArrayType(XSDSimpleTypeDefinition typed,int defaultValue,ICM.EncodingType encodingType){
		// First, work out the LAR
		int LAR = -1;
		XSDMaxLengthFacet mlf = typed.getEffectiveMaxLengthFacet();
		if (mlf == null){
			mlf = typed.getMaxLengthFacet();
		}
		if (mlf != null){
			Integer ml = (Integer)mlf.getEffectiveValue();
			LAR = ml;
		}
		XSDLengthFacet lf = typed.getEffectiveLengthFacet();
		if (lf == null){
			lf = typed.getLengthFacet();
		}
		if (lf != null){
			Integer l = (Integer)lf.getEffectiveValue();
			LAR = l;
		}
		if (LAR == -1){
			XSDEnumerationFacet ef = typed.getEffectiveEnumerationFacet();
			if (ef != null){
				@SuppressWarnings("unchecked")
				List<Object> enums = (List<Object>)ef.getEffectiveValue();
				Iterator<Object> it = enums.iterator();
				while (it.hasNext()){
					Object o = it.next();
					// Binary enumeration values count bytes, and the others count the characters
					// of their text.
					if (o instanceof XSDAnySimpleType.ByteSequence){
						XSDAnySimpleType.ByteSequence bytes = (XSDAnySimpleType.ByteSequence)o;
						if (bytes.getBytes().length > LAR){
							LAR = bytes.getBytes().length;
						}
					} else {
						String value = o.toString();
						if (value.length() > LAR){
							LAR = value.length();
						}
					}
				}
			}
		}
		if (LAR == -1){
			LAR = defaultValue;
		}
		
		// Now we see if there is a minimum too
		XSDMinLengthFacet minlf = typed.getEffectiveMinLengthFacet();
		if (minlf == null){
			minlf = typed.getMinLengthFacet();
		}
		if (minlf != null){
			Integer minl = (Integer)minlf.getEffectiveValue();
			if (minl.intValue() > LAR){
				LAR = minl;
			}
		}
		
		// And finally multiply by the char multiplier
		if (encodingType != ICM.EncodingType.SBCS) {
			LAR *= 2;

			if ( (encodingType == ICM.EncodingType.UTF16BE) && (parms.getCharMultiplier() > 1) ) {
				LAR *= (parms.getCharMultiplier()/2);
			}
		} else {
			LAR *= parms.getCharMultiplier();
		}
		return LAR;
	}


    /**
     * Calculate LAR for numeric (decimal) data.<br>
     * Considerations:<br>
     * 1. LAR needs to reflect the total length and fractional length - this is done here.<br>
     * 2. LAR signage needs to reflect whether the numeric is +ive or -ive. <br>
     * 3. When WIDE-COMP3 is FULL the fraction digits are added to the length.<br>
     * 
     * @param typed
     *          the simple XML schema type that represents the data item.
     * @param fracDef
     *          the default fraction digits.
     * @param defaultValue
     *          the default value to use.
     * @param parms
     *          the ICM creation parameters.
     * @return the length allowance remaining.
     */
    private int calculateLARForDecimalType(XSDSimpleTypeDefinition typed, int fracDef, int defaultValue,
            ICMCreationParameters parms) {
        // Returns the integer digits, encoded as -1 - digits when signed. For example, with
        // totalDigits 9 and fractionDigits 2, 9 - 2 = 7 integer digits, returned as -8 when
        // signed.
        int LAR = -1;
        /* 1 Check for totalDigits. If it exists use it. */
        XSDTotalDigitsFacet total = typed.getEffectiveTotalDigitsFacet();
        if (total == null) {
            total = typed.getTotalDigitsFacet();
        }
        if (total != null) {
            LAR = (Integer)((Integer)total.getEffectiveValue());
        }
        else {
            /*
             * 2 Check for enumeration. If enumerations exist, the longest one gives the length.
             */
            XSDEnumerationFacet ef = typed.getEffectiveEnumerationFacet();
            if (ef != null) {
                @SuppressWarnings("unchecked")
                List<Object> enums = (List<Object>)ef.getEffectiveValue();
                Iterator<Object> it = enums.iterator();

                int LARinteger = 0, LARfraction = 0;
                while (it.hasNext()) {
                    Object o = it.next();

                    String value = o.toString();
                    int integerDigits = value.length();
                    int fractionDigits = 0;

                    // For example, "-12.345" counts 2 integer and 3 fraction digits. The largest
                    // of each is taken separately across all values.
                    if (value.indexOf('.') > -1) {
                        integerDigits = value.indexOf('.');
                        fractionDigits = value.length() - value.indexOf('.') - 1;
                    }

                    if (value.indexOf('-') > -1) {
                        integerDigits--;
                    }

                    if (value.indexOf('+') > -1) {
                        integerDigits--;
                    }

                    if (integerDigits > LARinteger) {
                        LARinteger = integerDigits;
                    }

                    if (fractionDigits > LARfraction) {
                        LARfraction = fractionDigits;
                    }
                }
                if (LARinteger + LARfraction > LAR) {
                    LAR = LARinteger + LARfraction;
                }
            } 
            /*
             * Otherwise use the default value.
             */
            else {
                LAR = defaultValue;
            }
        }
        /**
         * Check whether the value is signed.
         */
        boolean signed = true;
        // With no minimum facet the value is treated as signed.
        XSDMinFacet minlf = typed.getEffectiveMinFacet();
        if (minlf == null) {
            minlf = typed.getMinFacet();
        }

        if (minlf != null) {
            // Signed if minimum value < 0. If min is missing, assume value is signed
            BigDecimal minl = (BigDecimal)minlf.getEffectiveValue();
            if (minl == null) {
                minl = new BigDecimal(minlf.getLexicalValue());
            }
            if (minl.doubleValue() >= 0) {
                signed = false;
            }
        }

        int fractionDigits = this.calculateFDForDecimalType(typed, fracDef, LAR);
        // WIDE-COMP3 must be set. FULL adds the fraction digits before the cap and removes them
        // after it, so the integer part keeps all of totalDigits: the example above gives 9
        // integer digits instead of 7.
        if (parms.getInputParameters().getProperty("WIDE-COMP3").equalsIgnoreCase("FULL")) {
            LAR += fractionDigits;
        }

        // When the cap is applied a warning is added, worded for a request, a response, or a plain
        // element or type.
        if (LAR > defaultValue) {
            LAR = defaultValue;
            String message = null;
            switch (this.parms.getMessageType()) {
            case SOAP_RESPONSE:
                message = MessageHandler.buildMessage("DFHPI9022W",
                        new Object[] { typed.getURI(), Integer.valueOf(defaultValue), wsdlOperationName });
                break;
            case SOAP_REQUEST:
                message = MessageHandler.buildMessage("DFHPI9023W",
                        new Object[] { typed.getURI(), Integer.valueOf(defaultValue), wsdlOperationName });
                break;
            case XML_ELEMENT:
            case XML_TYPE:
                message = MessageHandler.buildMessage("DFHPI9034W",
                        new Object[] { typed.getURI(), Integer.valueOf(defaultValue) });
                break;
            default:
                throw new RuntimeException("INTERNAL ERROR: bad message type - " + this.parms.getMessageType());
            }
            warnings.add(message);
        }
        /** remove the fraction digits from the length */
        LAR -= fractionDigits;
        if (signed)
            LAR = -1 - LAR;
        return LAR;
    }

    /**
     * Calculate the default FD for a decimal type.
     * 
     * @param typed
     *          the XML schema type to use.
     * @param defaultValue
     *          the default FD value.
     * @param maxValue
     *          the maximum allowed FD value.
     * @return the suggested value of FD
     */
    private int calculateFDForDecimalType(XSDSimpleTypeDefinition typed, int defaultValue, int maxValue) {
        // The order is: the fractionDigits facet; otherwise the most fraction digits among the
        // enumerations (0 when none has a point); otherwise the minimum and maximum values, where
        // the maximum counts only when above the default. A missing value falls back to the
        // default, and the result is capped at maxValue. For example, enumerations 1.5 and 2.25
        // give 2, and a minimum of 0.001 gives 3.
        int fd = -1;
        XSDFractionDigitsFacet frac = typed.getEffectiveFractionDigitsFacet();
        if (frac == null) {
            frac = typed.getFractionDigitsFacet();
        }
        if (frac != null) {
            fd = (Integer)frac.getEffectiveValue();
        }
        /*
         * Without fraction digits, use the enumerations if there are any, otherwise the min and max values.
         */
        else {
            XSDEnumerationFacet ef = typed.getEffectiveEnumerationFacet();
            if (ef != null) {

                /** use the largest number of fraction digits among the enumerations **/
                @SuppressWarnings("unchecked")
                List<Object> enums = (List<Object>)ef.getEffectiveValue();
                Iterator<Object> it = enums.iterator();
                while (it.hasNext()) {
                    Object o = it.next();

                    String value = o.toString();
                    int decimalPlace = value.indexOf('.');

                    if (decimalPlace > -1) {
                        int fractionDigits = value.length() - decimalPlace - 1;
                        if (fractionDigits > fd) {
                            fd = fractionDigits;
                        }
                    }
                }
                if (fd == -1) {
                    fd = 0;
                }
            } else {
                // we have no frac digits or enum spec
                XSDMinFacet minlf = typed.getEffectiveMinFacet();
                if (minlf == null) {
                    minlf = typed.getMinFacet();
                }
                if (minlf != null) {
                    // the fraction digits of the minimum are used if they are more
                    String minl = minlf.getEffectiveValue().toString();
                    int decimalPlace = minl.indexOf('.');
                    if (decimalPlace > -1) {
                        int fractionDigits = minl.length() - decimalPlace - 1;
                        if (fractionDigits > fd) {
                            fd = fractionDigits;
                        }
                    }
                }

                XSDMaxFacet maxlf = typed.getEffectiveMaxFacet();
                if (maxlf == null) {
                    maxlf = typed.getMaxFacet();
                }
                if (maxlf != null) {
                    // the fraction digits of the maximum are used if they are more
                    // than both the default and the current value
                    String maxl = maxlf.getEffectiveValue().toString();
                    int decimalPlace = maxl.indexOf('.');
                    if (decimalPlace > -1) {
                        int fractionDigits = maxl.length() - decimalPlace - 1;
                        if (fractionDigits > defaultValue && fractionDigits > fd) {
                            fd = fractionDigits;
                        }
                    }
                }
            }
        }
        if (fd == -1) {
            fd = defaultValue;
        }

        if (fd > maxValue) {
            fd = maxValue;
        }
        return fd;
    }

    /**
     * Estimate the length for a character array representing a numeric value.<br>
     * This method also estimates the length of the fraction and period.
     * 
     * @param typed
     *          the XML Schema type describing the field.
     * @param defaultValue
     *          the default length to use.
     * @param defaultFractionDigits
     *          the default fraction length to use.
     * @return the length of the character array.
     */

    private int calculateLARForCharArrayNumericType(XSDSimpleTypeDefinition typed, int defaultValue,
            int defaultFractionDigits) {
        // totalDigits gives digits + 2, so 5 becomes 7. Otherwise enumerations give the length of
        // the longest text. Failing both, the digits of the maximum and minimum are counted plus 3
        // for sign, point and separator. For example, max 999 and min -999 count 4 (the minus sign
        // included) and give 4 + 0 + 3 = 7. The default acts as a floor unless both limits are
        // present.
        int LAR = -1;
        int maxFractionDigits = defaultFractionDigits;
        int maxNonFractionDigits = -1;
        // Check for totalDigits. If it exists use it.
        XSDTotalDigitsFacet tdf = typed.getEffectiveTotalDigitsFacet();
        if (tdf == null) {
            tdf = typed.getTotalDigitsFacet();
        }
        if (tdf != null) {
            Integer ml = (Integer)tdf.getEffectiveValue();
            LAR = ml.intValue() + 2;
            return LAR;
        }
        // Check for enumeration. If it exists, set LAR to be the length of the
        // longest enumeration.
        XSDEnumerationFacet ef = typed.getEffectiveEnumerationFacet();
        if (ef != null) {
            @SuppressWarnings("unchecked")
            List<Object> enums = (List<Object>)ef.getEffectiveValue();
            Iterator<Object> it = enums.iterator();
            while (it.hasNext()) {
                Object o = it.next();
                String value = o.toString();
                if (value.length() > LAR) {
                    LAR = value.length();
                }
            }
            return LAR;
        }
        // Check for fraction digits. If exists use to adjust LAR
        XSDFractionDigitsFacet fdf = typed.getEffectiveFractionDigitsFacet();
        if (fdf == null) {
            fdf = typed.getFractionDigitsFacet();
        }
        if (fdf != null) {
            Integer fd = (Integer)fdf.getEffectiveValue();
            maxFractionDigits = fd.intValue();
        }
        // Check the maximum value. If it exists, count its digits
        XSDMaxFacet maxf = typed.getEffectiveMaxFacet();
        if (maxf == null) {
            maxf = typed.getMaxFacet();
        }
        if (maxf != null) {
            String maxStr = maxf.getEffectiveValue().toString();
            if (maxStr.indexOf(".") > -1) {
                int digitsToLeftOfDot = maxStr.indexOf(".") - 1;
                int digitsToRightOfDot = maxStr.length() - maxStr.indexOf(".");
                if (digitsToLeftOfDot > maxNonFractionDigits) {
                    maxNonFractionDigits = digitsToLeftOfDot;
                }
                if (digitsToRightOfDot > maxFractionDigits) {
                    maxFractionDigits = digitsToRightOfDot;
                }
            } else {
                if (maxStr.length() > maxNonFractionDigits) {
                    maxNonFractionDigits = maxStr.length();
                }
            }
        }
        // Check the minimum value. If its digits are more than those
        // of the maximum, use them instead
        XSDMinFacet minf = typed.getEffectiveMinFacet();
        if (minf == null) {
            minf = typed.getMinFacet();
        }
        if (minf != null) {
            String minStr = minf.getEffectiveValue().toString();
            if (minStr.indexOf(".") > -1) {
                int digitsToLeftOfDot = minStr.indexOf(".") - 1;
                int digitsToRightOfDot = minStr.length() - minStr.indexOf(".");
                if (digitsToLeftOfDot > maxNonFractionDigits) {
                    maxNonFractionDigits = digitsToLeftOfDot;
                }
                if (digitsToRightOfDot > maxFractionDigits) {
                    maxFractionDigits = digitsToRightOfDot;
                }
            } else {
                if (minStr.length() > maxNonFractionDigits) {
                    maxNonFractionDigits = minStr.length();
                }
            }
        }
        // The length of the char array can be totalled up from the
        // contributing subcomponents.
        // i.e. +1 for the sign, +1 for the period and comma.
        int totalDigits = maxNonFractionDigits + maxFractionDigits + 1 + 1 + 1;

        // If min or max is missing the length is at least the default length
        if ((maxf != null) && (minf != null)) {
            // do nothing, totalDigits are already calculated.
        } else {
            if (totalDigits < defaultValue) {
                totalDigits = defaultValue;
            }
        }
        return totalDigits;
    }

    /**
     * Estimate the length for a picture string representing a numeric value.<br>
     * 
     * @param typed
     *          the XML Schema type describing the field.
     * @param maxPermittableValue
     *          the largest value the field can hold.
     * @param replacementForSuppressedElement
     *          true if the range is checked even when the facets have no elements.
     * @return the length of the character array, negative if signed, or 0 if no picture length can be derived.
     */

    private int calculateLARForPictureNumerics(XSDSimpleTypeDefinition typed, long maxPermittableValue,
            boolean replacementForSuppressedElement) {
        /*
         * If totalDigits is set, no picture length is derived.
         */

        XSDTotalDigitsFacet td = typed.getTotalDigitsFacet();
        // Returns the picture digits for language 1 display fields: positive for unsigned,
        // negative for signed, and 0 when no picture can be derived. Only an explicit min/max pair
        // on a user type qualifies, with no totalDigits or enumeration, and only while
        // displayTypeNotUsed is false.
        if (td != null) {
            return 0;
        }

        /*
         * If enumerations are set, no picture length is derived.
         */

        XSDEnumerationFacet en = typed.getEffectiveEnumerationFacet();
        if (en != null) {
            return 0;
        }

        if (displayTypeNotUsed == true) {
            return 0;
        }
        // check if the item is compatible. To be compatibile we need to be able to determine that it is a string of
        // 9's or matches the maxPermittableValue range
        // a- check if there is a range
        XSDMaxFacet maxf = typed.getMaxFacet();
        XSDMinFacet minf = typed.getMinFacet();
        if ((maxf == null) || (minf == null)) {
            return 0;
        }
        // The facets must come from DOM elements, except for a replacement for a suppressed field,
        // whose facets need not have one.
        if (!(((maxf.getElement() != null) && (minf.getElement() != null)) || replacementForSuppressedElement)) {
            return 0;
        }
        // types inside the schema namespace give no picture length
        if ("http://www.w3.org/2001/XMLSchema".equals(typed.getTargetNamespace())) {
            return 0;
        }
        String maxfV = maxf.getLexicalValue();
        String minfV = minf.getLexicalValue();

        String maxPermissableValueStr = String.valueOf(maxPermittableValue);
        // For short, the limits are "32767" and "-32768". A maximum of 32767 with a minimum of 0
        // gives 5; with a minimum of -32768 it gives -5.
        String minPermissableValueStr = String.valueOf(-1l - maxPermittableValue);

        if (maxfV.equals(maxPermissableValueStr) && (minfV.equals("0") || minfV.equals(minPermissableValueStr))) {
            if (minfV.startsWith("-")) {
                return 0 - maxfV.length();
            }
            return maxfV.length();
        }
        /**
         * Otherwise the maximum must be a string of nines and the minimum either 0 or its negative.
         */
        for (int i = 0; i < maxfV.length(); i++) {
            if (maxfV.charAt(i) != '9') {
                return 0;
            }
        }
        // A maximum of 999 with a minimum of 0 gives 3. With a minimum of -999 it gives -3, except
        // for languages 2, 6 and 7, which get 0.
        if (minfV.equals("0")) {
            return maxfV.length();
        } else if (minfV.length() != maxfV.length() + 1) {
            return 0;
        } else if (minfV.charAt(0) != '-') {
            return 0;
        } else {
            for (int i = 1; i < minfV.length(); i++) {
                if (minfV.charAt(i) != '9') {
                    return 0;
                }
            }
        }
        if ((parms.getLang() == 2) || (parms.getLang() == 6) || (parms.getLang() == 7)) {
            return 0;
        } else {
            return 0 - maxfV.length();
        }
    }

    @Override
    public List<ICMEntry> getContents() throws ICMException {
        // The content holder is dropped after this call. Call toByteArray first if the bytes are
        // needed, since its cached result does not need the holder.
        if (!complete) {
            throw new ICMException("INTERNAL ERROR: ICM is not complete.");
        }
        List<ICMEntry> toReturn = ich.getNonHiddenContents();
        ich = null;
        return toReturn;
    }

    @Override
    public void addDataElementEntry(ICMInputSimpleDataType field) throws ICMException {
        // These input-side calls apply only to an ICM not built from WSDL. Here they throw;
        // otherwise they do nothing.
        if (startingFromWSDL) {
            throw new ICMException("INTERNAL ERROR: Invalid method call.");
        }
    }

    @Override
    public void addFixedRepeatEntry(ICMInputArrayStartDataType data) throws ICMException {
        if (startingFromWSDL) {
            throw new ICMException("INTERNAL ERROR: Invalid method call.");
        }
    }

    @Override
    public void addEndRepeatEntry(ICMInputArrayEndDataType data) throws ICMException {
        if (startingFromWSDL) {
            throw new ICMException("INTERNAL ERROR: Invalid method call.");
        }
    }

    @Override
    public void sendStructStart(ICMInputStructureStartDataType data) throws ICMException {
        if (startingFromWSDL) {
            throw new ICMException("INTERNAL ERROR: Invalid method call.");
        }
    }

    @Override
    public void sendStructEnd(ICMInputStructureEndDataType data) throws ICMException {
        if (startingFromWSDL) {
            throw new ICMException("INTERNAL ERROR: Invalid method call.");
        }
    }

    @Override
    public String[] getMessages() {
        return messagesCache;
    }

    @Override
    public long getCommAreaLength() throws ICMException {
        if (!complete) {
            throw new ICMException("INTERNAL ERROR: ICM is not complete.");
        }
        return topLevelState.getTotalLength();
    }

    @Override
    public long getICMLength() {
        // Returns -1 until toByteArray has run.
        if (thisICM == null) {
            return -1;
        }
        return thisICM.length;
    }

    @Override
    public String getTargetNameSpace() {
        return wsdlOperationNameSpace;
    }

    @Override
    public String getTopLevelElementLocalName() {
        return null;
    }

    @Override
    public void addGlobalTypeDefinition(QName targetQName, boolean nillable) throws ICMException {
        if (isTrace()) {
            getLogger().println("Adding Global type definition(1): " + targetQName.toString());
        }
        if (!startingFromWSDL) {
            throw new ICMException("INTERNAL ERROR: Illegal call of 'addGlobalTypeDefinition'.");
        }
        StringBuilder xpath = new StringBuilder(seededXPATH.toString());
        // A global type part is wrapped in a synthetic element in its own namespace, carrying
        // xsi:type, and made nillable when asked.
        addTypeDefinitionPart2(targetQName.getNamespaceURI(), targetQName.getLocalPart(), targetQName, false, xpath,
                true, nillable);
        if (isTrace()) {
            getLogger().println("Finished adding Global type definition(1): " + targetQName.toString());
        }
    }

    @Override
    public void addContainerEntry(ICMInputContainerDataType inputParameters) throws ICMException {
        if (startingFromWSDL) {
            throw new ICMException("INTERNAL ERROR: Invalid method call.");
        }
    }

    @Override
    public IPlatform.EndianType getEndianType() {
        // Without a platform, big-endian byte order and EBCDIC zoned encoding are assumed.
        if (parms.getPlatform() != null) {
            return parms.getPlatform().getEndianness();
        }
        return IPlatform.EndianType.BIG_ENDIAN;
    }

    @Override
    public IPlatform.ZonedEncodingType getZonedEncodingType() {
        if (parms.getPlatform() != null) {
            return parms.getPlatform().getZonedEncoding();
        }
        return IPlatform.ZonedEncodingType.ZONED_EBCDIC;
    }
}
