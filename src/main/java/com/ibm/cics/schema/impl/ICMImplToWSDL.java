package com.ibm.cics.schema.impl;

import com.ibm.cics.gen.api.IPlatform;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMBuilder;
import com.ibm.cics.schema.ICMCreationParameters;
import com.ibm.cics.schema.ICMEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMInputArrayEndDataType;
import com.ibm.cics.schema.ICMInputArrayStartDataType;
import com.ibm.cics.schema.ICMInputContainerDataType;
import com.ibm.cics.schema.ICMInputSimpleDataType;
import com.ibm.cics.schema.ICMInputStructureEndDataType;
import com.ibm.cics.schema.ICMInputStructureStartDataType;
import com.ibm.cics.schema.ICMRuntimeException;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.eclipse.xsd.XSDAnnotation;
import org.eclipse.xsd.XSDComplexFinal;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDCompositor;
import org.eclipse.xsd.XSDConcreteComponent;
import org.eclipse.xsd.XSDDerivationMethod;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDFactory;
import org.eclipse.xsd.XSDForm;
import org.eclipse.xsd.XSDFractionDigitsFacet;
import org.eclipse.xsd.XSDImport;
import org.eclipse.xsd.XSDLengthFacet;
import org.eclipse.xsd.XSDMaxInclusiveFacet;
import org.eclipse.xsd.XSDMaxLengthFacet;
import org.eclipse.xsd.XSDMinInclusiveFacet;
import org.eclipse.xsd.XSDMinLengthFacet;
import org.eclipse.xsd.XSDModelGroup;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDProhibitedSubstitutions;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTotalDigitsFacet;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.XSDWhiteSpaceFacet;
import org.w3c.dom.Element;

public class ICMImplToWSDL implements ICM {
	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2004, 2016 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";
	
	/**
	 * The line separator, which is platform-dependent
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private ICMBuilderImpl builder = null;
	
	/**
	 * Indicates whether tracing is required.
	 */
	private boolean trace = false;

	/**
	 * The PrintStream to which to log messages that would be output.
	 */
	private PrintStream logger = null;

	/**
	 * Is the ICM complete? Can be valid even if there are no entries.
	 */
	private boolean complete = false;

	/**
	 * Are we populating the ICM from a WSDL description?
	 */
	private boolean startingFromWSDL = false;

	/**
	 * The XSD factory in use.
	 */
	private XSDFactory xsdFactory = null;

	/**
	 * The schema currently being generated.
	 */
	private XSDSchema schema = null;

	/**
	 * The current model group in use.
	 */
	private XSDModelGroup currentModelGroup = null;
	
	/**
	 * The current particle for use by this schema generator.
	 */
	private XSDParticle currentParticle = null;

	/**
	 * The current annotations; this can be null.
	 */
	private Properties currentAnnotations = null;

	/**
	 * The content type name defined by this schema generator.
	 */
	private static final String CONTENT_TYPE_NAME = "ProgramInterface";
	
	/**
	 * The delegate ICM.
	 */
	private ICM delegate_ICM = null;

	/**
	 * The URI for Comments.
	 */
	public static final String URI_FOR_COMMENTS = "http://www.ibm.com/software/htp/cics/annotations";
	
	/**
	 * Was content found? Used by the processing for WSDL.
	 */
	private boolean content_found = true;

	/**
	 * For handling comments cleanly.
	 */
	private static final boolean DOCUMENTATION_ANNOTATION = true;

	private static final boolean APPLICATION_ANNOTATION = false;
	
	/**
	 * The property for handling minOccurs
	 */
	public static final String PROPERTY_FOR_MIN_OCCURS = "com.ibm.cics.wsdl.properties.minOccurs"; //$NON-NLS-1$
	
	/**
	 * The property for handling maxOccurs
	 */
	public static final String PROPERTY_FOR_MAX_OCCURS = "com.ibm.cics.wsdl.properties.maxOccurs"; //$NON-NLS-1$
	
	/**
	 * The property for handling surrogate names
	 */
	public static final String PROPERTY_FOR_SURROGATE_NAME = "com.ibm.cics.wsdl.properties.surrogateName"; //$NON-NLS-1$

	/**
	 * The property for handling surrogate names
	 */
	public static final String DFH_SURROGATE_NAME = "DFH_SURROGATE_NAME_"; //$NON-NLS-1$

	/**
	 * The property for handling json-any
	 */
	public static final String PROPERTY_FOR_JSON_ANY = "com.ibm.cics.wsdl.properties.jsonAny"; //$NON-NLS-1$
	
	/**
	 * The property for handling inner arrays
	 */
	public static final String PROPERTY_FOR_INNER_ARRAY = "com.ibm.cics.wsdl.properties.innerArray"; //$NON-NLS-1$
	
	/**
	 * The property for handling inner array outer names
	 */
	public static final String PROPERTY_FOR_OUTER_NAME = "com.ibm.cics.wsdl.properties.outerArrayName"; //$NON-NLS-1$

	/**
	 * Property for suppressed fields
	 */
	protected static final String PROPERTY_FOR_SUPPRESSED_FIELD = "com.ibm.cics.wsdl.properties.suppressedField"; //$NON-NLS-1$
	
	/**
	 * The property for alignment
	 */
	protected static final String PROPERTY_FOR_ALLIGNMENT = "com.ibm.cics.wsdl.properties.synchronized"; //$NON-NLS-1$

	/**
	 * The short representation for the above.
	 */
	protected static final String ANNOTATION_SHORT_PROPERTY_FOR_ALLIGNMENT = "a1"; //$NON-NLS-1$

	/**
	 * The property indicating that this is a wide character field (UTF-16 in the language).
	 */
	protected static final String PROPERTY_FOR_WIDECHARS = "com.ibm.cics.wsdl.properties.widechars"; //$NON-NLS-1$
	
	/**
	 * The short representation for the above.
	 */
	protected static final String ANNOTATION_SHORT_PROPERTY_FOR_WIDECHARS = "a2"; //$NON-NLS-1$
	
	/**
	 * The property which indicates the mapping level.
	 */
	protected static final String PROPERTY_FOR_MAPPING_LEVEL = "com.ibm.cics.wsdl.properties.mappingLevel"; //$NON-NLS-1$
	
	/**
	 * The short representation for the above.
	 */
	protected static final String ANNOTATION_SHORT_PROPERTY_FOR_MAPPING_LEVEL = "a3"; //$NON-NLS-1$
	
	/**
	 * The property which indicates the variable length behaviour of a CHAR_ARRAY.
	 */
	protected static final String PROPERTY_FOR_VARIABLE_LENGTH = "com.ibm.cics.wsdl.properties.charlength"; //$NON-NLS-1$
	
	/**
	 * The short representation for the above.
	 */
	protected static final String ANNOTATION_SHORT_PROPERTY_FOR_VARIABLE_LENGTH = "a4"; //$NON-NLS-1$
	
	/**
	 * The property which indicates the floating point type of a BFP_* or HFP_* data element.
	 */
	protected static final String PROPERTY_FOR_FLOAT_TYPE = "com.ibm.cics.wsdl.properties.float.type"; //$NON-NLS-1$
	
	/**
	 * The property which indicates that the DECIMAL or UNSIGNED_DECIMAL needs to be generated in packed format.
	 */
	protected static final String PROPERTY_FOR_DECIMAL_TYPE = "com.ibm.cics.wsdl.properties.decimal"; //$NON-NLS-1$
	
	/**
	 * The short representation for the above.
	 */
	protected static final String ANNOTATION_SHORT_PROPERTY_FOR_DECIMAL_TYPE = "a5"; //$NON-NLS-1$
	
	/**
	 * The property used for sign endianness.
	 */
	protected static final String PROPERTY_FOR_SIGN_ENDIANNESS = "com.ibm.cics.wsdl.properties.sign"; //$NON-NLS-1$
	
	/**
	 * The short representation for the above.
	 */
	protected static final String ANNOTATION_SHORT_PROPERTY_FOR_SIGN_ENDIANNESS = "a6"; //$NON-NLS-1$
	
	/**
	 * The property used for a preference for the sign being separate.
	 */
	protected static final String PROPERTY_FOR_SEPARATE_SIGN = "com.ibm.cics.wsdl.properties.sign.separate"; //$NON-NLS-1$
	
	/**
	 * The short representation for the above.
	 */
	protected static final String ANNOTATION_SHORT_PROPERTY_FOR_SEPARATE_SIGN = "a7"; //$NON-NLS-1$
	
	/**
	 * The property used for an ODO field; the associated value is the name of the field which is the target of the ODO.
	 */
	protected static final String PROPERTY_FOR_ODO = "com.ibm.cics.wsdl.properties.odo"; //$NON-NLS-1$
	
	/**
	 * The short representation for the above.
	 */
	protected static final String ANNOTATION_SHORT_PROPERTY_FOR_ODO = "a8"; //$NON-NLS-1$
	
	/**
	 * The property used for an ODO target; the associated value is the name of the field itself.
	 */
	protected static final String PROPERTY_FOR_ODO_TARGET = "com.ibm.cics.wsdl.properties.odo.target"; //$NON-NLS-1$
	
	/**
	 * The short representation for the above.
	 */
	protected static final String ANNOTATION_SHORT_PROPERTY_FOR_ODO_TARGET = "a9"; //$NON-NLS-1$
	
	/**
	 * The property used to indicate that the field is UTF-16BE VS EBCDIC.
	 */
	protected static final String PROPERTY_FOR_UTF16 = "com.ibm.cics.wsdl.properties.utf16be"; //$NON-NLS-1$
	
	/**
	 * The short representation for the above.
	 */
	protected static final String ANNOTATION_SHORT_PROPERTY_FOR_UTF16 = "a10"; //$NON-NLS-1$

	/**
	 * The property used for null-terminated outer array processing
	 */
	protected static final String PROPERTY_FOR_TRUNCATE_NULL_ARRAYS = "com.ibm.cics.wsdl.properties.truncateOnNull"; //$NON-NLS-1$
	
	/**
	 * The short representation for the above.
	 */
	protected static final String ANNOTATION_SHORT_PROPERTY_FOR_TRUNCATE_NULL_ARRAYS = "a11"; //$NON-NLS-1$

	/**
	 * The property used for null-terminated outer array processing
	 */
	protected static final String PROPERTY_FOR_TRUNCATE_NULL_ARRAY_VALUES = "com.ibm.cics.wsdl.properties.truncateValues"; //$NON-NLS-1$
	
	/**
	 * The short representation for the above.
	 */
	protected static final String ANNOTATION_SHORT_PROPERTY_FOR_TRUNCATE_NULL_ARRAY_VALUES = "a12"; //$NON-NLS-1$

	/**
	 * The property used for optional arrays processing
	 */
	public static final String PROPERTY_FOR_OPTIONAL_ARRAYS = "com.ibm.cics.wsdl.properties.optionalarray"; //$NON-NLS-1$

	/**
	 * The possible values for whether fixed or varying length is used in the output.
	 */
	protected static final String ANNOTATION_VALUE_FOR_VARIABLE_LENGTH_FIXED = "fixed"; //$NON-NLS-1$

	protected static final String ANNOTATION_VALUE_FOR_VARIABLE_LENGTH_VARYING = "varying"; //$NON-NLS-1$

	protected static final String ANNOTATION_VALUE_FOR_VARIABLE_LENGTH_NULL = "null"; //$NON-NLS-1$

	/**
	 * The short representation of the type.
	 */
	protected static final String ANNOTATION_SHORT_TYPE = "de1"; //$NON-NLS-1$
	
	/**
	 * The short representation of the LAR.
	 */
	protected static final String ANNOTATION_SHORT_LAR = "de2"; //$NON-NLS-1$
	
	/**
	 * The short representation of the fraction digits, where appropriate.
	 */
	protected static final String ANNOTATION_SHORT_FRACTION_DIGITS = "de3"; //$NON-NLS-1$
	
	/**
	 * The short representation of an ICM data element.
	 */
	protected static final String ANNOTATION_SHORT_ICM_DATA_ELEMENT = "DE"; //$NON-NLS-1$

	/**
	 * The short representation of an ICM fixed repeat.
	 */
	protected static final String ANNOTATION_SHORT_ICM_FIXED_REPEAT = "FR"; //$NON-NLS-1$

	/**
	 * The short representation of an ICM structure.
	 */
	protected static final String ANNOTATION_SHORT_ICM_STRUCTURE = "ST"; //$NON-NLS-1$
	
	/**
	 * The short representation of an ICM end repeat.
	 */
	protected static final String ANNOTATION_SHORT_ICM_END_REPEAT = "ER"; //$NON-NLS-1$

	/**
	 * The short representation of the occurrences for a fixed repeat.
	 */
	protected static final String ANNOTATION_SHORT_ICM_OCCURENCES = "oc"; //$NON-NLS-1$

	/**
	 * The short representation of the ICM type for a data element.
	 */
	protected static final String ANNOTATION_SHORT_ICM_DATA_ELEMENT_TYPE = "type"; //$NON-NLS-1$
	
	/**
	 * Suppressed fields are named this.
	 */
	protected static final String ANNOTATION_SUPPRESSED_FIELD_NAME = "**filler**"; //$NON-NLS-1$

	/**
	 * Values for float type property
	 */
	protected static final String VALUE_FOR_FLOAT_TYPE_IEEE = "IEEE"; //$NON-NLS-1$
	protected static final String VALUE_FOR_FLOAT_TYPE_HEX = "hex"; //$NON-NLS-1$

	protected static final String VALUE_FOR_DECIMAL_PACKED = "packed"; //$NON-NLS-1$
	protected static final String VALUE_FOR_DECIMAL_ZONED = "zoned"; //$NON-NLS-1$
	protected static final String VALUE_FOR_SIGN_LEADING = "leading"; //$NON-NLS-1$
	protected static final String VALUE_FOR_SIGN_TRAILING = "trailing"; //$NON-NLS-1$
	protected static final String VALUE_FOR_SIGN_SEPARATE_TRUE = "true"; //$NON-NLS-1$
	protected static final String VALUE_FOR_SIGN_SEPARATE_FALSE = "false"; //$NON-NLS-1$
	
	/**
	 * The local name for the wrapper element.
	 */
	private String localNameForWrapperElement = null;

	/**
	 * For localization.
	 */
	protected static final String TRUE = "true"; //$NON-NLS-1$
	protected static final String FALSE = "false"; //$NON-NLS-1$
		
	/**
	 * The parameters used to construct this ICM.
	 */
	private ICMCreationParameters parms = null;

	/**
	 * Namespaces
	 */
	protected static final String SCHEMA_FOR_CHANNEL_INSTANCE = "http://www.ibm.com/xmlns/prod/CICS/channel-instance";
	protected static final String LOCAL_NAME_FOR_CHANNEL_TYPE = "channelType";
	protected static final String LOCAL_NAME_FOR_STRUCTURED_CONT = "structuredContainerTypeWithAttribute";
	protected static final String LOCAL_NAME_FOR_BIT_CONT = "bitContainerTypeWithAttribute";
	protected static final String LOCAL_NAME_FOR_CHAR_CONT = "charContainerTypeWithAttribute";
	protected static final String LOCAL_NAME_FOR_CHANNEL_TYPE_INST = "channel";
	protected static final String LOCAL_NAME_FOR_STRUCTURED_CONT_INST = "structuredContainer";
	protected static final String LOCAL_NAME_FOR_BIT_CONT_INST = "bitContainer";
	protected static final String LOCAL_NAME_FOR_CHAR_CONT_INST = "charContainer";

	/**
	 * The parent types for CHAN-STRING and CHAN-BIT in the CICS Channels in WSDL scenario.
	 */
	protected XSDComplexTypeDefinition stringContainer = null;
	protected XSDComplexTypeDefinition bitContainer = null;
	
	/**
	 * Needed for creating strings from annotations.
	 */
	private static final Charset CHARSET_ISO8859_1 = Charset.forName("ISO8859-1");

	/**
	 * Constructor for this class, used when we already have a schema and are simply coming in for another pass. 
	 * @param currentSchema the schema whose contents are used.
	 * @param parms the parameters used to create this object.
	 */
	protected ICMImplToWSDL(XSDSchema currentSchema, ICMCreationParameters parms) {
		// This wraps an existing schema without creating the ProgramInterface type or wrapper
		// element. builder and logger stay null.
		xsdFactory = XSDFactory.eINSTANCE;
		this.schema = currentSchema;
		this.parms = parms;
	}

	/**
	 * Constructor for this class, which creates a new schema.
	 * @param builder the builder from which this ICM was created.
	 * @param parms the parameters used to create this object.
	 * @param startingFromWSDL are we starting from WSDL? Only used for logging.
	 * @throws ICMException if the binding style is invalid.
	 */
	protected ICMImplToWSDL(ICMBuilderImpl builder, ICMCreationParameters parms, boolean startingFromWSDL) throws ICMException {	
		
		this.builder = builder;
		this.parms = parms;
		
		this.trace = builder.isTrace();
		this.logger = builder.getLogger();
		
		if (this.logger != null) {		
			this.logger.println("Creating an ICM, name '" + parms.getName() + "' style '" + parms.getStyle() + "' namespace '" + parms.getWsdlOperation().getNamespaceURI() + "' operation '" + parms.getWsdlOperation().getLocalPart() + "' message type '" + ICM.MESSAGE_TYPES[parms.getMessageType().getCode()] + "' language '" + ICM.LANGUAGE_TYPES[parms.getLang()] + "' startingFromWSDL '" + startingFromWSDL + "' mappingLevel '" + ICM.MAPPING_LEVELS_FOR_DISPLAY[parms.getMappingLevel()] + "'.");
		}

		// This check follows the log line, so an invalid style is still logged before the
		// exception.
		if (!(parms.getStyle().equals(ICM.BindingStyle.WRAPPED_STYLE))) {
			throw new ICMException("INTERNAL ERROR: Style '" + parms.getStyle() + "' is invalid.");
		}

		initialiseSchema();
	}

	/**
	 * Initialises the schema which this generator uses.
	 * @throws ICMException if a problem occurs.
	 */
	private void initialiseSchema() throws ICMException {

		this.xsdFactory = XSDFactory.eINSTANCE;
		this.schema = xsdFactory.createXSDSchema();

		this.schema.setTargetNamespace(parms.getWsdlOperation().getNamespaceURI());
		this.schema.setElementFormDefault(XSDForm.QUALIFIED_LITERAL);
		this.schema.setAttributeFormDefault(XSDForm.QUALIFIED_LITERAL);

		/* We always use "xsd". */
		this.schema.setSchemaForSchemaQNamePrefix("xsd");
				
		Map<String, String> qNamePrefixToNamespaceMap = this.schema.getQNamePrefixToNamespaceMap();
		qNamePrefixToNamespaceMap.put("tns", schema.getTargetNamespace());
		qNamePrefixToNamespaceMap.put(schema.getSchemaForSchemaQNamePrefix(), "http://www.w3.org/2001/XMLSchema");		
		
		if (parms.isComplexChannelBased()) {
			qNamePrefixToNamespaceMap.put("cics", SCHEMA_FOR_CHANNEL_INSTANCE);
		}
			
		/* Let's start off by creating the element. */
		XSDComplexTypeDefinition content = this.createComplexType(CONTENT_TYPE_NAME, 1);
		// createComplexType has just made the ProgramInterface sequence current. Top-level entries
		// are added to it, and it is restored below.
		XSDModelGroup localModelGroupCopy = this.currentModelGroup;
	
		int mappingLevel = parms.getMappingLevel();
		if (mappingLevel != 0) {
			if (parms.isGeneratedForWSDL()) {
				this.addComment(MessageHandler.getMessage("WSDL_COMMENT_CICS_INFO"), this.schema, DOCUMENTATION_ANNOTATION); //$NON-NLS-1$
			} else {
				this.addComment(MessageHandler.getMessage("SCHEMA_COMMENT_CICS_INFO"), this.schema, DOCUMENTATION_ANNOTATION); //$NON-NLS-1$
			}
			Properties p = new Properties();
			p.setProperty(PROPERTY_FOR_MAPPING_LEVEL, MAPPING_LEVELS[mappingLevel]);
			this.addPropertiesComment(p, this.schema);
			// With a mapping level, the info and properties annotations precede the type in the
			// schema contents.
			this.schema.getContents().add(content);
		} else {
			// The type goes in before its comment is added, and the annotation is attached to the
			// type rather than to the schema.
			this.schema.getContents().add(content);
			this.addComment(MessageHandler.getMessage("WSDL_COMMENT_CICS_INFO"), content, DOCUMENTATION_ANNOTATION); //$NON-NLS-1$
		}

		/* Now the element itself plus type. */
		XSDElementDeclaration globalElement = null;
		
		switch (parms.getMessageType()) {
		case XML_ELEMENT:
		case XML_TYPE:
		case SOAP_REQUEST:
			this.localNameForWrapperElement = parms.getWsdlOperation().getLocalPart();
			break;
		case SOAP_RESPONSE:
			this.localNameForWrapperElement = parms.getWsdlOperation().getLocalPart() + "Response"; //$NON-NLS-1$
			break;
		default:
			throw new RuntimeException("INTERNAL ERROR: bad message type - " + parms.getMessageType());
		}
		
		globalElement = createElement(this.localNameForWrapperElement);
		// This resolves by name in the target namespace. It finds the type only because it was
		// added to the contents above.
		XSDComplexTypeDefinition typeDef = this.schema.resolveComplexTypeDefinition(CONTENT_TYPE_NAME);
		if (parms.isComplexChannelBased()) {
			// This is a reference to cics:channelType, by namespace and name only. The "cics"
			// prefix is mapped above and the import is added in completedICM.
			XSDTypeDefinition parentType = this.xsdFactory.createXSDComplexTypeDefinition();
			parentType.setTargetNamespace(SCHEMA_FOR_CHANNEL_INSTANCE);
			parentType.setName(LOCAL_NAME_FOR_CHANNEL_TYPE);
			typeDef.setBaseTypeDefinition(parentType);
			typeDef.setDerivationMethod(XSDDerivationMethod.EXTENSION_LITERAL);
		}
		globalElement.setTypeDefinition(typeDef);

		this.currentModelGroup = localModelGroupCopy;
		this.schema.getContents().add(globalElement);
		
		/* Having done all of that, we can set up the parents for a channel-based string and channel-based byte[] now. */
		this.stringContainer = this.getDefinitionForCICSCharContainer();
		this.bitContainer = this.getDefinitionForCICSBitContainer();

	}
	
	private XSDComplexTypeDefinition getDefinitionForCICSCharContainer() {
		return this.createDefinitionForCICSType(LOCAL_NAME_FOR_CHAR_CONT, "charContainerType", "string");
	}

	private XSDComplexTypeDefinition getDefinitionForCICSBitContainer() {
		return this.createDefinitionForCICSType(LOCAL_NAME_FOR_BIT_CONT, "bitContainerType", "base64Binary");
	}

	/**
	 * Creates an element.
	 * @param name the name of the element to add to the schema.
	 * @return the resulting element.
	 */
	private XSDElementDeclaration createElement(String name) {
		if (this.logger != null) {
			logger.println("Creating a global element named: " + name);
		}

		XSDElementDeclaration element = this.xsdFactory.createXSDElementDeclaration();
		element.setName(name);
		
		/* CICS schemas are generated such that everything is nillable=false */
		element.setNillable(false);

		return element;
	}

	/**
	 * Creates an element with a complex type.
	 * @param name the name of the element.
	 * @param occurs the number of times it occurs.
	 * @param container if we are expecting this to become a container.
	 * @return the resulting element declaration.
	 */
	private XSDElementDeclaration createElementWithComplexType(String name, int occurs, boolean container) {

		XSDElementDeclaration element = createElement(name);

		XSDComplexTypeDefinition anonComplexType = this.createComplexType(null, occurs);
		
		// Channel containers extend cics:structuredContainerTypeWithAttribute, again referenced by
		// namespace and name only.
		if (container) {
			XSDTypeDefinition parent = this.xsdFactory.createXSDComplexTypeDefinition();		
			parent.setTargetNamespace(SCHEMA_FOR_CHANNEL_INSTANCE);
			parent.setName(LOCAL_NAME_FOR_STRUCTURED_CONT);		
			
			anonComplexType.setBaseTypeDefinition(parent);
			anonComplexType.setDerivationMethod(XSDDerivationMethod.EXTENSION_LITERAL);
		}
		
		element.setAnonymousTypeDefinition(anonComplexType);

		return element;
	}
	
	/**
	 * Creates an element with a simple type.
	 * @param field the field from which the requirement arises; this will be used with the name and type.
	 * @param typeAsText update the type as text. We need to do this because we use a proprietary tag.
	 * @return the new element declaration.
	 * @throws ICMException if a problem is encountered generating the output.
	 */
	private XSDElementDeclaration createElementWithSimpleType(ICMInputSimpleDataType field, StringBuilder typeAsText) throws ICMException {
		XSDElementDeclaration element = createElement(field.getName());

		XSDSimpleTypeDefinition anonSimpleType = createSimpleType(field);
		
		/* Store the type mapping for our own purposes on the way in. */
		typeAsText.append(ANNOTATION_SHORT_ICM_DATA_ELEMENT).append(",").append(ANNOTATION_SHORT_TYPE).append("=").append(field.getType().getCode()).append(",").append(ANNOTATION_SHORT_LAR).append("=").append(field.getLar()).append(",").append(ANNOTATION_SHORT_FRACTION_DIGITS).append("=").append(field.getFractionDigits());

		element.setAnonymousTypeDefinition(anonSimpleType);

		return element;
	}

	/**
	 * Adds a comment to something, This can be an element declaration, a type definition, the schema itself, or a model group.
	 * @param comment the comment to add.
	 * @param element the element to which the comment must be added. This can be an XSDElementDeclaration, an XSDTypeDefinition,
	 * an XSDSchema or an XSDModelGroup, and this method adds the comment appropriately.
	 * @param documentation for the purposes of handling the comments feature; if true, we'll be creating a documentation annotation. If false,
	 * we'll be creating an application information annotation.
	 */
	private void addComment(String comment, Object element, boolean documentation) {
		XSDAnnotation annotation = this.xsdFactory.createXSDAnnotation();
		
		// An element declaration keeps its existing annotation, so comments accumulate on it. Type
		// definitions and model groups have any existing annotation replaced.
		if (element instanceof XSDElementDeclaration) {
			if (((XSDElementDeclaration)element).getAnnotation() != null) {
				annotation = ((XSDElementDeclaration)element).getAnnotation();
			} else {
				((XSDElementDeclaration)element).setAnnotation(annotation);
			}
		} else if (element instanceof XSDTypeDefinition) {
			((XSDTypeDefinition)element).setAnnotation(annotation);
		} else if (element instanceof XSDSchema) {
			((XSDSchema)element).getContents().add(annotation);
		} else if (element instanceof XSDModelGroup) {
			((XSDModelGroup)element).setAnnotation(annotation);
		} else {
			throw new ICMRuntimeException("INTERNAL ERROR: Bad type: " + element.getClass());
		}

		/* Add the information that we've been asked to add. */
		Element el = null;
		// Documentation produces xsd:documentation and otherwise xsd:appinfo. Both use
		// URI_FOR_COMMENTS as their source, which is what processSuppressionAnnotation looks up.
		if (documentation) {
			el = annotation.createUserInformation(URI_FOR_COMMENTS);
		} else {
			el = annotation.createApplicationInformation(URI_FOR_COMMENTS);
		}
		annotation.getElement().appendChild(el);
		el.appendChild(el.getOwnerDocument().createTextNode(comment));
	}

	/**
	 * Creates a simple type, given the parameters.
	 * @param field the field from which the requirement arises; this will be used with the type.
	 * @return the simple type that was created.
	 * @throws ICMException if a problem is encountered generating the output.
	 */
	private XSDSimpleTypeDefinition createSimpleType(ICMInputSimpleDataType field) throws ICMException {
		XSDSimpleTypeDefinition simpleType = null;

		switch (field.getType()) {
		case HEX_ARRAY:
			simpleType = createHexBinary(field.getLar());
			break;

		case BYTE:
		case UNSIGNED_BYTE:
		case SHORT:
		case UNSIGNED_SHORT:
		case INT:
		case UNSIGNED_INT:
		case LONG:
		case UNSIGNED_LONG:
			simpleType = createNumeric(field.getType(), field.getLar());
			break;

		case BOOLEAN:
			simpleType = createBoolean();
			break;

		case DECIMAL:
		case UNSIGNED_DECIMAL:
		case ZONED:
		case UNSIGNED_ZONED:
			simpleType = createDecimal(field.getType(), field.getLar(), field.getFractionDigits());
			break;

		case WIDE_CHAR_ARRAY:
		case UTF16_CHAR_ARRAY:
			simpleType = createString(field.getLar(), field.getMinLength(), field.getMappingStrategy());
			break;
				
		case CHAR_ARRAY:
			// A fixed-length binary CHAR_ARRAY maps to base64Binary of exact length. Every other
			// CHAR_ARRAY becomes a string with a maximum length.
			if (field.getMappingStrategy().equals(ICM.VaryingLength.FIXED_LENGTH_BINARY)) {
				simpleType = createBase64Binary(field.getLar());
			} else {
				simpleType = createString(field.getLar(), field.getMinLength(), field.getMappingStrategy());
			}
			break;

		case BFP_FLOAT:
		// HFP and BFP types share the XSD float and double types. The float-type annotation
		// distinguishes them.
		case HFP_SHORT:
			simpleType = createFloat();
			break;

		case BFP_DOUBLE:
		case HFP_LONG:
			simpleType = createDouble();
			break;

		case ABSTIME:
			simpleType = createDateTime();
			break;
	
		default:
			throw new ICMException("INTERNAL ERROR: Illegal type value: " + field.getType());
		}

		return simpleType;
	}

	/**
	 * Creates a string type, given the parameters.
	 * @param maxLength the maximum length.
	 * @param minLength the minimum length.
	 * @param mappingStrategy the mapping strategy; WHITESPACE_COLLAPSE collapses whitespace, anything else preserves it.
	 * @throws ICMException if the maximum length is invalid.
	 */
	private XSDSimpleTypeDefinition createString(int maxLength, int minLength, ICM.VaryingLength mappingStrategy) throws ICMException {
		XSDSimpleTypeDefinition simpleType = this.xsdFactory.createXSDSimpleTypeDefinition();
		simpleType.setBaseTypeDefinition(this.schema.getSchemaForSchema().resolveSimpleTypeDefinition("string"));

		if (maxLength < 1) {
			throw new ICMException("INTERNAL ERROR: Invalid LAR value for a CHAR_ARRAY: " + maxLength);
		}
		
		// maxLength is always written. minLength is written only when it is positive, so 0 leaves
		// no lower bound.
		addMaxLengthFacet(simpleType, maxLength);

		if (minLength > 0) {
			addMinLengthFacet(simpleType, minLength);
		}
		
		XSDWhiteSpaceFacet ws = this.xsdFactory.createXSDWhiteSpaceFacet();
		if (mappingStrategy.equals(VaryingLength.WHITESPACE_COLLAPSE)) {
			ws.setLexicalValue("collapse");
		} else {
			ws.setLexicalValue("preserve");
		}
		
		simpleType.getFacetContents().add(ws);
		
		return simpleType;
	}

	/**
	 * Creates a restriction of base64Binary.
	 * @param lar the length.
	 * @throws ICMException if the length is invalid.
	 */
	private XSDSimpleTypeDefinition createBase64Binary(int lar) throws ICMException {
		XSDSimpleTypeDefinition simpleType = this.xsdFactory.createXSDSimpleTypeDefinition();
		simpleType.setBaseTypeDefinition(this.schema.getSchemaForSchema().resolveSimpleTypeDefinition("base64Binary"));

		if (lar < 1) {
			throw new ICMException("INTERNAL ERROR: Invalid LAR value for a CHAR_ARRAY: " + lar);
		}
	
		// For base64Binary the length facet counts octets, not encoded characters.
		addLengthFacet(simpleType, lar);

		return simpleType;
	}

	/**
	 * Creates a restriction of hexBinary for a HEX_ARRAY.
	 * @param lar the length.
	 * @throws ICMException if the length is invalid.
	 */
	private XSDSimpleTypeDefinition createHexBinary(int lar) throws ICMException {
		XSDSimpleTypeDefinition simpleType = this.xsdFactory.createXSDSimpleTypeDefinition();
		simpleType.setBaseTypeDefinition(this.schema.getSchemaForSchema().resolveSimpleTypeDefinition("hexBinary"));

		if (lar < 1) {
			throw new ICMException("INTERNAL ERROR: Invalid LAR value for a HEX_ARRAY: " + lar);
		}
	
		// For hexBinary the length facet counts octets, so LAR 4 allows exactly 8 hex digits.
		addLengthFacet(simpleType, lar);

		return simpleType;
	}

	/**
	 * Creates a numeric type, given the parameters.
	 * @param type the ICM type.
	 * @param lar the number of digits; if 0 or less, no range facets are added.
	 * @return the simple type that was created.
	 * @throws ICMException if the type is not numeric.
	 */
	private XSDSimpleTypeDefinition createNumeric(ICM.ICMDataType type, int lar) throws ICMException {
		XSDSimpleTypeDefinition simpleType = this.xsdFactory.createXSDSimpleTypeDefinition();

		String typeStr = null;
		long maxVal = Long.MAX_VALUE;

		boolean unsigned = false;
		
		switch (type) {
		case BYTE:
			typeStr = "byte";
			maxVal = 127;
			break;
		case UNSIGNED_BYTE:
			typeStr = "unsignedByte";
			maxVal = 255;
			unsigned = true;
			break;
		case SHORT:
			typeStr = "short";
			maxVal = 32767;
			break;
		case UNSIGNED_SHORT:
			typeStr = "unsignedShort";
			maxVal = 65535;
			unsigned = true;
			break;
		case INT:
			typeStr = "int";
			maxVal = 2147483647;
			break;
		case UNSIGNED_INT:
			typeStr = "unsignedInt";
			maxVal = 4294967295L;
			unsigned = true;
			break;
		case LONG:
			typeStr = "long";
			maxVal = Long.MAX_VALUE;
			break;
		case UNSIGNED_LONG:
			typeStr = "unsignedLong";
			maxVal = Long.MAX_VALUE; /* Ok, not a great idea to have 2* MAX_VALUE and get overflow! */
			unsigned = true;
			break;
		default:
			throw new ICMException("INTERNAL ERROR: Invalid numeric type: " + type);
		}

		simpleType.setBaseTypeDefinition(this.schema.getSchemaForSchema().resolveSimpleTypeDefinition(typeStr));

		/* If LAR is 0, do nothing. */
		if (lar > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < lar; i++) {
				sb.append("9");
			}

			String maxStr = sb.toString();
			String minStr = null;
			
			if (unsigned) {
				minStr = "0";
			} else {
				minStr = "-" + maxStr;
			}

			// LAR is a digit count, so the range is all nines. For example, LAR 4 on INT gives
			// 9999 and -9999.
			long desiredMaxValue = Long.parseLong(maxStr);

			// When the digits exceed the type, the range is clamped to the type. For example, LAR
			// 3 on BYTE gives max 127 and min -128, and LAR 5 on UNSIGNED_SHORT gives max 65535
			// and min 0.
			if (desiredMaxValue > maxVal) {

				maxStr = Long.toString(maxVal);
				
				if (!(minStr.equals("0"))) {
					// For signed types the minimum is one below the negated maximum, matching
					// two's complement: 127 gives -128, and 32767 gives -32768.
					long minVal = 0 - maxVal;
					minVal = minVal - 1;		
					minStr = Long.toString(minVal);
				}
			}
			
			this.addMaxInclusiveFacet(simpleType, maxStr);
			this.addMinInclusiveFacet(simpleType, minStr);
			
		}

		return simpleType;

	}

	/**
	 * Creates a decimal type, given the parameters.
	 * @param type the ICM type.
	 * @param nonFractionDigits the number of non-fraction digits.
	 * @param fractionDigits the number of fraction digits.
	 * @return the simple type that was created.
	 */
	private XSDSimpleTypeDefinition createDecimal(ICM.ICMDataType type, int nonFractionDigits, int fractionDigits) {

		XSDSimpleTypeDefinition simpleType = this.xsdFactory.createXSDSimpleTypeDefinition();
		simpleType.setBaseTypeDefinition(this.schema.getSchemaForSchema().resolveSimpleTypeDefinition("decimal"));

		// totalDigits covers both parts. For example, LAR 7 with 2 fraction digits gives
		// totalDigits 9 and fractionDigits 2, so the largest value is 9999999.99.
		addTotalDigitsFacet(simpleType, Integer.toString(nonFractionDigits + fractionDigits));
		addFractionDigitsFacet(simpleType, Integer.toString(fractionDigits));

		if (type.equals(ICM.ICMDataType.UNSIGNED_DECIMAL) || type.equals(ICM.ICMDataType.UNSIGNED_ZONED)) {
			addMinInclusiveFacet(simpleType, "0");
		}
			
		return simpleType;
	}

	/**
	 * Creates a boolean type.
	 * @return the simple type that was created.
	 */
	private XSDSimpleTypeDefinition createBoolean() {

		XSDSimpleTypeDefinition simpleType = this.xsdFactory.createXSDSimpleTypeDefinition();
		simpleType.setBaseTypeDefinition(this.schema.getSchemaForSchema().resolveSimpleTypeDefinition("boolean"));

		return simpleType;
	}

	/**
	 * Creates a float type.
	 * @return the simple type that was created.
	 */
	private XSDSimpleTypeDefinition createFloat() {

		XSDSimpleTypeDefinition simpleType = this.xsdFactory.createXSDSimpleTypeDefinition();
		simpleType.setBaseTypeDefinition(this.schema.getSchemaForSchema().resolveSimpleTypeDefinition("float"));

		return simpleType;
	}

	/**
	 * Creates a double type.
	 * @return the simple type that was created.
	 */
	private XSDSimpleTypeDefinition createDouble() {

		XSDSimpleTypeDefinition simpleType = this.xsdFactory.createXSDSimpleTypeDefinition();
		simpleType.setBaseTypeDefinition(this.schema.getSchemaForSchema().resolveSimpleTypeDefinition("double"));

		return simpleType;
	}
	
	private XSDSimpleTypeDefinition createDateTime() {
		XSDSimpleTypeDefinition simpleType = this.xsdFactory.createXSDSimpleTypeDefinition();
		simpleType.setBaseTypeDefinition(this.schema.getSchemaForSchema().resolveSimpleTypeDefinition("dateTime"));

		return simpleType;
	}

	/**
	 * Adds a length facet to a simple type definition.
	 * @param type the type to update.
	 * @param length the length to add.
	 */
	private void addLengthFacet(XSDSimpleTypeDefinition type, int length) {

		XSDLengthFacet len = this.xsdFactory.createXSDLengthFacet();
		len.setLexicalValue(Integer.toString(length));
		type.getFacetContents().add(len);
	}

	/**
	 * Adds a max length facet to a simple type definition.
	 * @param type the type to update.
	 * @param maxLength the maximum length to add.
	 */
	private void addMaxLengthFacet(XSDSimpleTypeDefinition type, int maxLength) {

		XSDMaxLengthFacet len = this.xsdFactory.createXSDMaxLengthFacet();
		len.setLexicalValue(Integer.toString(maxLength));
		type.getFacetContents().add(len);
	}

	/**
	 * Adds a min length facet to a simple type definition.
	 * @param type the type to update.
	 * @param minLength the minimum length to add.
	 */
	private void addMinLengthFacet(XSDSimpleTypeDefinition type, int minLength) {

		XSDMinLengthFacet len = this.xsdFactory.createXSDMinLengthFacet();
		len.setLexicalValue(Integer.toString(minLength));
		type.getFacetContents().add(len);
	}

	/**
	 * Adds a max inclusive facet to a simple type definition.
	 * @param type the type to update.
	 * @param maxInclusive the maximum inclusive value to add.
	 */
	private void addMaxInclusiveFacet(XSDSimpleTypeDefinition type, String maxInclusive) {

		XSDMaxInclusiveFacet len = this.xsdFactory.createXSDMaxInclusiveFacet();
		len.setLexicalValue(maxInclusive);
		type.getFacetContents().add(len);
	}
	
	/**
	 * Adds a min inclusive facet to a simple type definition.
	 * @param type the type to update.
	 * @param minInclusive the minimum inclusive value to add.
	 */
	private void addMinInclusiveFacet(XSDSimpleTypeDefinition type, String minInclusive) {

		XSDMinInclusiveFacet len = this.xsdFactory.createXSDMinInclusiveFacet();
		len.setLexicalValue(minInclusive);
		type.getFacetContents().add(len);
	}
	
	/**
	 * Adds a total digits facet to a simple type definition.
	 * @param type the type to update.
	 * @param totalDigits the total digits to add.
	 */
	private void addTotalDigitsFacet(XSDSimpleTypeDefinition type, String totalDigits) {

		XSDTotalDigitsFacet len = this.xsdFactory.createXSDTotalDigitsFacet();
		len.setLexicalValue(totalDigits);
		type.getFacetContents().add(len);
	}
	
	/**
	 * Adds a fraction digits facet to a simple type definition.
	 * @param type the type to update.
	 * @param fractionDigits the fraction digits to add.
	 */
	private void addFractionDigitsFacet(XSDSimpleTypeDefinition type, String fractionDigits) {

		XSDFractionDigitsFacet len = this.xsdFactory.createXSDFractionDigitsFacet();
		len.setLexicalValue(fractionDigits);
		type.getFacetContents().add(len);
	}

	/**
	 * Creates a complex type and makes its model group the current one.
	 * @param name the name. This may be null, in which case the type is anonymous.
	 * @param occurs the number of occurrences; only applied when greater than 1.
	 * @return the resulting complex type definition.
	 */
	private XSDComplexTypeDefinition createComplexType(String name, int occurs) {
		XSDComplexTypeDefinition complexType = this.xsdFactory.createXSDComplexTypeDefinition();

		if (name != null) {
			complexType.setName(name);
		
			complexType.setAbstract(false);

			/* Ensure that this type can't be used to substitute an element that was declared to be of a particular type. */
			complexType.getBlock().add(XSDProhibitedSubstitutions.ALL_LITERAL);

			/* The final attribute controls type derivations; ALL prevents derivation by both extension and restriction. */
			complexType.getLexicalFinal().add(XSDComplexFinal.ALL_LITERAL);
		}
	
		/* Derivation method */
		complexType.setDerivationMethod(XSDDerivationMethod.RESTRICTION_LITERAL);

		/* Mixed. */
		complexType.setMixed(false);

		/* Particle. */		
		XSDParticle particle = this.xsdFactory.createXSDParticle();
		complexType.setContent(particle);

		// When occurs is 1 or less, the particle keeps the XSD default of exactly one.
		if (occurs > 1) {
			particle.setMaxOccurs(occurs);
			particle.setMinOccurs(occurs);
		}

		/* Model Group. */
		XSDModelGroup modelGroup = xsdFactory.createXSDModelGroup();
		modelGroup.setCompositor(XSDCompositor.SEQUENCE_LITERAL);
		particle.setContent(modelGroup);

		/* Update the current model group. */
		this.currentModelGroup = modelGroup;

		return complexType;
	}

	/**
	 * Not supported by this implementation.
	 * @param wsdlPartNameSpace the namespace of the WSDL part.
	 * @param wsdlPartName the name of the WSDL part.
	 * @param target the target, a global element reference.
	 * @throws ICMException always.
	 */
	public void addElementDeclaration(String wsdlPartNameSpace, String wsdlPartName, QName target, boolean validate) throws ICMException {

		throw new ICMException("INTERNAL ERROR: Invalid use of method.");
	}


	/**
	 * Not supported by this implementation.
	 * @param wsdlPartNameSpace the namespace of the WSDL part.
	 * @param wsdlPartName the name of the WSDL part.
	 * @param target the target, a global type reference.
	 * @throws ICMException always.
	 */
	public void addTypeDefinition(String wsdlPartNameSpace, String wsdlPartName, QName target) throws ICMException {
		throw new ICMException("INTERNAL ERROR: Invalid use of method.");
	}

	/**
	 * Gets the logger in use, as a PrintStream, to which messages may be output.
	 * @return the logger, which may be null.
	 */
	private PrintStream getLogger() {
		return this.logger;
	}
	
	/**
	 * Get an indication of whether tracing is in effect.
	 * @return true if tracing is in effect, or false otherwise.
	 */
	private boolean isTrace() {
		return this.trace;
	}

	/**
	 * Generate a byte array for writing out, from the delegate ICM.
	 * @return the byte array.
	 * @throws IOException if a problem is encountered writing the output.
	 * @throws ICMException if the ICM is not complete or a problem is encountered writing the output.
	 */
	public byte[] toByteArray() throws IOException, ICMException{

		if (!this.complete) {
			throw new ICMException("INTERNAL ERROR: ICM is not complete.");
		}

		return this.delegate_ICM.toByteArray();
	}

	/**
	 * Generates an XML element for inclusion at a particular point in the structure.
	 * @return the element.
	 * @throws ICMException if a problem is encountered generating the output.
	 */
	public Element toXMLElement() throws ICMException {
		
		if (!this.complete) {
			throw new ICMException("INTERNAL ERROR: ICM is not complete.");
		}

		Element element = this.schema.getElement();
		if (element == null) {
			this.schema.updateElement();
		}
		return this.schema.getElement();
	}

	/**
	 * Indicates that the ICM is complete.
	 * @throws ICMException if an error occurs.
	 * @throws IOException if an error occurs.
	 */
	public void completedICM() throws ICMException, IOException {
		
		if (this.complete) {
			throw new ICMException("INTERNAL ERROR: completedICM() called twice for the same ICM.");
		}
			
		// complete is set before the content check. A second call therefore fails as a duplicate
		// even when the first call threw.
		this.complete = true;

		if (!this.content_found) {
			throw new ICMException(MessageHandler.getMessage("DFHPI9031E"));
		}

		if (parms.isComplexChannelBased()) {
			/* Import it. */
			XSDImport channelNS = xsdFactory.createXSDImport();
			channelNS.setNamespace(SCHEMA_FOR_CHANNEL_INSTANCE);
			// XSD requires imports before every other top-level component except annotations. With
			// a non-zero mapling level the schema contents begin with two annotations, the CICS
			// info comment and the mapping-level properties, so the import goes at index 2.
			// Otherwise the contents begin with the ProgramInterface type, whose comment is
			// attached to the type itself, so the import goes first.
			this.schema.getContents().add(parms.getMappingLevel() != 0 ? 2 : 0, channelNS);
		}
		
		// Resource-set validation is skipped whenever an ICM interceptor is present.
		if (parms.getICMInterceptor() != null) {
			/* No validation. */
		} else {
			this.builder.validateResourceSet(this.schema);
		}

		// The delegate ICM is built from the finished schema. The accessors below forward to it,
		// which is why they check complete first.
		ICMBuilder newBuilder = new ICMBuilderImpl(this.schema, parms.getLang(), this.logger);
		
		/* We mustn't have multiple char-varying settings. */
		ICM.VaryingLength charVarying = parms.getDefaultCharVarying();
		
		if (charVarying.equals(ICM.VaryingLength.FIXED_LENGTH_BINARY) || charVarying.equals(VaryingLength.WHITESPACE_COLLAPSE)) {
			charVarying = ICM.VaryingLength.FIXED_LENGTH_ARRAY;
		}

		this.delegate_ICM = newBuilder.createICM(parms);

		// This must match the wrapper element name chosen in initialiseSchema: the operation local
		// part, with "Response" appended only for SOAP_RESPONSE.
		String accessorElementName =  parms.getWsdlOperation().getLocalPart();
		if (parms.getMessageType().equals(ICM.XMLContentType.SOAP_RESPONSE)) {
			accessorElementName = accessorElementName + "Response";
		}
		
		QName name = new QName(parms.getWsdlOperation().getNamespaceURI(), accessorElementName);
		this.delegate_ICM.addElementDeclaration("", "", name, false);
		delegate_ICM.completedICM();
		
	}
	
	/**
	 * Gets the array lists of contents of this ICM.
	 * @return the array list of entries.
	 * @throws ICMException if an error occurs.
	 */
	public List<ICMEntry> getContents() throws ICMException {
		if (!this.complete) {
			throw new ICMException("INTERNAL ERROR: ICM is not complete.");
		}
		
		return this.delegate_ICM.getContents();
	}

	/**
	 * Processes any additional comments for an element.
	 * @param element the element.
	 * @param field the field from which the element was created.
	 * @param commentsAsString the short form of the comments, which is appended to.
	 * @throws ICMException if a problem is encountered generating the output.
	 */
	private void handleComments(XSDElementDeclaration element, ICMInputSimpleDataType field, StringBuilder commentsAsString) throws ICMException {

		if ((field.getComment() != null) && !(field.getComment().equals(""))) {
			this.addComment(field.getComment(), element, DOCUMENTATION_ANNOTATION);
		}

		Properties p = new Properties();

		/* Alignment is only recorded where it differs from the default for the language. */
		if ((this.parms.getLang() == 2) || 
			(this.parms.getLang() == 6) || 
			(this.parms.getLang() == 7) ) {

			/* For these languages, data elements are assumed not to be aligned. */
			if (field.isAligned()) {
				processIndividualComment(p, commentsAsString, PROPERTY_FOR_ALLIGNMENT, ANNOTATION_SHORT_PROPERTY_FOR_ALLIGNMENT, TRUE);				
			}
		} else {

			/* For other languages, data elements are assumed to be aligned. */
			if (field.isAligned()) {
				/* Do nothing. */
			} else {
				processIndividualComment(p, commentsAsString, PROPERTY_FOR_ALLIGNMENT, ANNOTATION_SHORT_PROPERTY_FOR_ALLIGNMENT, FALSE);				
			}
		}

		if (field.getType().equals(ICM.ICMDataType.WIDE_CHAR_ARRAY)) {
			processIndividualComment(p, commentsAsString, PROPERTY_FOR_WIDECHARS, ANNOTATION_SHORT_PROPERTY_FOR_WIDECHARS, TRUE);		
		}

		/* Does this element have a variable length marker? */
		int mappingLevel = this.parms.getMappingLevel();
		if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
			switch (field.getMappingStrategy()) {
			case WHITESPACE_COLLAPSE:
			case FIXED_LENGTH_BINARY:
			case FIXED_LENGTH_ARRAY:
				processIndividualComment(p, commentsAsString, PROPERTY_FOR_VARIABLE_LENGTH, ANNOTATION_SHORT_PROPERTY_FOR_VARIABLE_LENGTH, ANNOTATION_VALUE_FOR_VARIABLE_LENGTH_FIXED);
				break;
				
			case NULL_TERMINATED_CHAR_ARRAY:
				processIndividualComment(p, commentsAsString, PROPERTY_FOR_VARIABLE_LENGTH, ANNOTATION_SHORT_PROPERTY_FOR_VARIABLE_LENGTH, ANNOTATION_VALUE_FOR_VARIABLE_LENGTH_NULL);				
				break;
				
			case VARYING_ARRAY:
				processIndividualComment(p, commentsAsString, PROPERTY_FOR_VARIABLE_LENGTH, ANNOTATION_SHORT_PROPERTY_FOR_VARIABLE_LENGTH, ANNOTATION_VALUE_FOR_VARIABLE_LENGTH_VARYING);				
				break;
				
			case NO_VARYING_STRATEGY:
				break;
							
			default:
				throw new ICMException("INTERNAL ERROR: Bad mapping strategy: " + field.getMappingStrategy());
			}
		
		} else if (MappingLevelHelper.supportsMappingLevel_1_1(mappingLevel)){
			if (field.getMappingStrategy().equals(VaryingLength.FIXED_LENGTH_ARRAY)) {
				// At level 1.1 only, a fixed-length marker is written just when the LAR exceeds
				// the char-varying limit. For example, with a limit of 255, LAR 300 is marked and
				// LAR 200 is not.
				if ((field.getLar() > this.parms.getCharVaryingLimit())) {
					processIndividualComment(p, commentsAsString, PROPERTY_FOR_VARIABLE_LENGTH, ANNOTATION_SHORT_PROPERTY_FOR_VARIABLE_LENGTH, ANNOTATION_VALUE_FOR_VARIABLE_LENGTH_FIXED);				
				}
			}
		}

		if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
			if (field.getType().equals(ICM.ICMDataType.DECIMAL) || field.getType().equals(ICM.ICMDataType.UNSIGNED_DECIMAL)) {
				processIndividualComment(p, commentsAsString, PROPERTY_FOR_DECIMAL_TYPE, ANNOTATION_SHORT_PROPERTY_FOR_DECIMAL_TYPE, VALUE_FOR_DECIMAL_PACKED);
			}

			if (field.getType().equals(ICM.ICMDataType.ZONED) || field.getType().equals(ICM.ICMDataType.UNSIGNED_ZONED)) {
				processIndividualComment(p, commentsAsString, PROPERTY_FOR_DECIMAL_TYPE, ANNOTATION_SHORT_PROPERTY_FOR_DECIMAL_TYPE, VALUE_FOR_DECIMAL_ZONED);
			}

			if (field.isSignLeading()) {				
				processIndividualComment(p, commentsAsString, PROPERTY_FOR_SIGN_ENDIANNESS, ANNOTATION_SHORT_PROPERTY_FOR_SIGN_ENDIANNESS, VALUE_FOR_SIGN_LEADING);
			}
			
			if (field.isSeparateCharacter()) {
				processIndividualComment(p, commentsAsString, PROPERTY_FOR_SEPARATE_SIGN, ANNOTATION_SHORT_PROPERTY_FOR_SEPARATE_SIGN, VALUE_FOR_SIGN_SEPARATE_TRUE);
			}

		}

		if (MappingLevelHelper.supportsMappingLevel_4_0(mappingLevel)) {
			if (field.getType().equals(ICM.ICMDataType.HFP_LONG) || field.getType().equals(ICM.ICMDataType.HFP_SHORT)) {
				// The float type is set directly on p, so it appears in the type annotation but
				// never in the short suppression string.
				p.setProperty(PROPERTY_FOR_FLOAT_TYPE, VALUE_FOR_FLOAT_TYPE_HEX);
			}

			if (field.getType().equals(ICM.ICMDataType.BFP_DOUBLE) || field.getType().equals(ICM.ICMDataType.BFP_FLOAT)) {
				p.setProperty(PROPERTY_FOR_FLOAT_TYPE, VALUE_FOR_FLOAT_TYPE_IEEE);				
			}

			if (field.getODOTarget() != null) {
				processIndividualComment(p, commentsAsString, PROPERTY_FOR_ODO, ANNOTATION_SHORT_PROPERTY_FOR_ODO, field.getODOTarget().getName());
			}

			if (field.isODOTarget()) {
				processIndividualComment(p, commentsAsString, PROPERTY_FOR_ODO_TARGET, ANNOTATION_SHORT_PROPERTY_FOR_ODO_TARGET, field.getName());
			}

			// WIDE_CHAR_ARRAY records neither value here. Only UTF16_CHAR_ARRAY and CHAR_ARRAY get
			// an explicit UTF-16 flag.
			if (field.getType().equals(ICM.ICMDataType.UTF16_CHAR_ARRAY)) {
				processIndividualComment(p, commentsAsString, PROPERTY_FOR_UTF16, ANNOTATION_SHORT_PROPERTY_FOR_UTF16, TRUE);
			} else if (field.getType().equals(ICM.ICMDataType.CHAR_ARRAY)) {
				processIndividualComment(p, commentsAsString, PROPERTY_FOR_UTF16, ANNOTATION_SHORT_PROPERTY_FOR_UTF16, FALSE);
			}
		
		}

		/* Add the properties to the type, unless the field is suppressed, in which case the short form is recorded by the caller. */
		if (!(field.isSuppressed())) {
			// A suppressed field gets no type annotation. Its properties reach the schema only
			// through the short string that the caller attaches to the previous element.
			this.addPropertiesComment(p, element.getTypeDefinition());
		}
			
	}

	/**
	 * Adds a properties comment to an XSDTypeDefinition, XSDElementDeclaration or XSDSchema.
	 * @param p the properties
	 * @param element the object to which to add the comments.
	 * @throws ICMException in the unlikely event of an error.
	 */
	private void addPropertiesComment(Properties p, Object element) throws ICMException {
		// An empty set adds nothing, so no empty appinfo is created.
		if (!(p.isEmpty())) {

			String propertiesAsString = null;
			
			/* Mapping level 2 changes the comments. */
			if (MappingLevelHelper.supportsMappingLevel_2(this.parms.getMappingLevel())) {
				StringBuilder sb = new StringBuilder();
				Iterator<Object> keys = p.keySet().iterator();
				while (keys.hasNext()) {
					String key = (String)keys.next();
					String value = p.getProperty(key);

					sb.append(LINE_SEPARATOR).append(key).append("=").append(value);
				}

				propertiesAsString = sb.toString();
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
				try {
					// Properties.store writes a timestamp comment line and escapes characters
					// outside ISO 8859-1. The bytes are therefore decoded with that charset.
					p.store(baos, null);
				} catch (IOException ioe) {
					ICMException icme = new ICMException("INTERNAL ERROR: Problem encountered storing properties");
					icme.initCause(ioe);
					throw icme;
				}
				
				propertiesAsString = new String(baos.toByteArray(), CHARSET_ISO8859_1);
			}

			/* Add the comment as an application information annotation. */
			this.addComment(propertiesAsString, element, APPLICATION_ANNOTATION);
		}
		
	}
	
	/**
	 * Creates a complex type to be used as the parent of a channel-based char or byte container.
	 * @param contentTypeName the name of the content type to be created.
	 * @param baseTypeName the name of the type that will be extended.
	 * @param baseDataType the name of the base payload data type.
	 * @return the XSDComplexTypeDefinition.
	 */
	private XSDComplexTypeDefinition createDefinitionForCICSType(String contentTypeName, String baseTypeName, String baseDataType) {
		XSDComplexTypeDefinition type = XSDFactory.eINSTANCE.createXSDComplexTypeDefinition();
		
		type.setName(contentTypeName);
		type.setTargetNamespace(SCHEMA_FOR_CHANNEL_INSTANCE);
		
		XSDComplexTypeDefinition parentType = XSDFactory.eINSTANCE.createXSDComplexTypeDefinition();
		parentType.setName(baseTypeName);
		parentType.setDerivationMethod(XSDDerivationMethod.EXTENSION_LITERAL);
		XSDAnnotation annotation = XSDFactory.eINSTANCE.createXSDAnnotation();
		parentType.setAnnotation(annotation);
		
		XSDSimpleTypeDefinition anonymousSimpleTypeDefinition = XSDFactory.eINSTANCE.createXSDSimpleTypeDefinition();

		/* Generate the simple content. */		
		parentType.setBaseTypeDefinition(schema.getSchemaForSchema().resolveSimpleTypeDefinition(baseDataType));
		parentType.setContent(anonymousSimpleTypeDefinition);
		
		type.setBaseTypeDefinition(parentType);
		type.setDerivationMethod(XSDDerivationMethod.EXTENSION_LITERAL);

		return type;
	}

	/**
	 * Adds an entry in the wrapper element represented by this ICM implementation for a container.
	 * @param inputParameters the parameters representing the container.
	 * @throws ICMException if a problem occurs.
	 */
	public void addContainerEntry(ICMInputContainerDataType inputParameters) throws ICMException {

		/* Choose the base type for the container. */
		XSDComplexTypeDefinition base = this.stringContainer;

		// Any container type other than BIT uses the string container base.
		if (inputParameters.getType() == ICM.ContainerDataType.CONT_TYPE_BIT) {
			base = this.bitContainer;
		}

		/* Let's start to actually output something. */
		XSDParticle elementParticle = this.xsdFactory.createXSDParticle();
		
		// Optional containers get minOccurs 0. Otherwise the XSD default of one applies.
		if (inputParameters.getUsage() == ICM.ContainerUsage.CONT_USE_OPTIONAL) {
			elementParticle.setMinOccurs(0);
		}
		
		XSDElementDeclaration element = this.xsdFactory.createXSDElementDeclaration();
		element.setName(inputParameters.getName());
		element.setNillable(false);
		
		elementParticle.setContent(element);
		
		XSDComplexTypeDefinition typeDef = this.xsdFactory.createXSDComplexTypeDefinition();
		typeDef.setMixed(false);
		element.setAnonymousTypeDefinition(typeDef);
		
		typeDef.setBaseTypeDefinition(base);
		
		typeDef.setDerivationMethod(XSDDerivationMethod.EXTENSION_LITERAL);
		
		this.currentModelGroup.getContents().add(elementParticle);

	}

	
	/**
	 * Adds an entry in the wrapper element represented by this ICM implementation for a data element.
	 * @param field the parameters representing the entry to add.
	 * @throws ICMException if a problem occurs.
	 */
	public void addDataElementEntry(ICMInputSimpleDataType field) throws ICMException {
	
		if (this.startingFromWSDL) {
			throw new ICMException("INTERNAL ERROR: Invalid method call.");
		}
	
		if (this.isTrace()) {
			this.getLogger().println("Adding a Data Element entry. " + field);
		}

		/* Create the element and add it to the wrapper element. */
		this.addElementToWSDL(field);

	}

	/**
	 * Creates simple type element and adds it to the schema under construction.
	 * @param field the field from which to create this type.
	 * @throws ICMException if an error occurs.
	 */
	private void addElementToWSDL(ICMInputSimpleDataType field) throws ICMException {

		/* Create the element. */
		StringBuilder suppressionComment = new StringBuilder();
		XSDElementDeclaration element = this.createElementWithSimpleType(field, suppressionComment);

		// A suppressed field is never added to the model group. This keeps the previous sibling as
		// the last particle, so its suppression comment lands on the right element.
		if (!(field.isSuppressed())) {
			/* Put the element into a particle and add to current model group. */
			XSDParticle particle;
			// A non-structural fixed repeat at mapping level 4.1 or later leaves a particle
			// already carrying its min and max occurs. The next data element takes that particle,
			// so the array appears as a repeating element rather than a wrapper element.
			if (this.currentParticle != null) {
				particle = this.currentParticle;
			} else {
				particle = this.xsdFactory.createXSDParticle();
			}

			particle.setContent(element);
			this.currentModelGroup.getContents().add(particle);

			/* Handle any additional accumulated annotations. */
			if (this.currentAnnotations != null) {
				// Held annotations, such as an ODO property from the repeat, go on the element
				// that takes the held particle. They are then cleared so that later elements do
				// not receive them.
				this.addPropertiesComment(this.currentAnnotations, particle.getContent());
				this.currentAnnotations = null;
			}
		}

		/* Any comments? */
		this.handleComments(element, field, suppressionComment);

		/* Suppressed fields are recorded against the previous element; others count as content. */
		if (field.isSuppressed()) {
			this.addSuppressionCommentToPreviousElement(suppressionComment.toString());
		} else {
			this.content_found = true;
		}

	}

	/**
	 * Adds a fixed repeat entry to the list of entries represented by this ICM implementation.
	 * @param arrayParameters the parameters representing the entry to add.
	 * @throws ICMException if a problem occurs.
	 */
	public void addFixedRepeatEntry(ICMInputArrayStartDataType arrayParameters) throws ICMException {
	
		if (this.startingFromWSDL) {
			throw new ICMException("INTERNAL ERROR: Invalid method call.");
		}

		if (this.isTrace()) {
			this.getLogger().println("Adding a Fixed Repeat entry. Name: '" + arrayParameters);
		}
		
		/* Check for events that shouldn't occur. */
		if (this.currentParticle != null) {
			throw new RuntimeException("Assertion error: Current Particle not equal to null: " + this.currentParticle);
		}
		if (this.currentAnnotations != null) {
			throw new RuntimeException("Assertion error: Current Annotations not equal to null: " + this.currentAnnotations);
		}

		/* If we're suppressed then the current element gets a comment and nothing else. */
		if (arrayParameters.isSuppressed()) {			
			this.addSuppressionCommentToPreviousElement(ANNOTATION_SHORT_ICM_FIXED_REPEAT + "," + ANNOTATION_SHORT_ICM_OCCURENCES + "=" + arrayParameters.getOccurs());
		} else {
		
			/* Create the array as a complex type. */
			this.content_found = false;
			// createParticleForComplexType makes the new inner sequence current. The particle must
			// therefore be added to the enclosing group saved here.
			XSDModelGroup localModelGroupCopy = this.currentModelGroup;

			Properties annotationsToAdd = new Properties();
			
			XSDParticle particle;
			// A structural repeat, or any repeat below mapping level 4.1, becomes its own wrapper
			// element with the occurrences. Otherwise the occurrences are held for the next data
			// element.
			if (arrayParameters.isStructural() || !(MappingLevelHelper.supportsMappingLevel_4_1(this.parms.getMappingLevel()))) {
				/* The array becomes an element of its own. */
				int minOccurs = arrayParameters.getMinOccurs();
				
				// Truncation applies only to structural arrays at level 4.1 or later that have no
				// ODO target and when TRUNCATE-NULL-ARRAYS is ENABLED. It makes the array optional
				// and records both truncation properties.
				if (arrayParameters.isStructural() && MappingLevelHelper.supportsMappingLevel_4_1(this.parms.getMappingLevel()) && 
						arrayParameters.getODOTarget() == null && "ENABLED".equalsIgnoreCase(this.parms.getInputParameters().getProperty("TRUNCATE-NULL-ARRAYS"))) {
					/* The array may be truncated on null, so it becomes optional. */
					minOccurs = 0;					
					// The short form goes to a throwaway builder, because fixed repeats carry no
					// per-field short string.
					this.processIndividualComment(annotationsToAdd, new StringBuilder(), PROPERTY_FOR_TRUNCATE_NULL_ARRAYS, ANNOTATION_SHORT_PROPERTY_FOR_TRUNCATE_NULL_ARRAYS, "true");
					this.processIndividualComment(annotationsToAdd, new StringBuilder(), PROPERTY_FOR_TRUNCATE_NULL_ARRAY_VALUES, ANNOTATION_SHORT_PROPERTY_FOR_TRUNCATE_NULL_ARRAY_VALUES, this.parms.getInputParameters().getProperty("TRUNCATE-NULL-ARRAY-VALUES"));
				} 
				
				particle = this.createParticleForComplexType(arrayParameters.getName(), minOccurs, arrayParameters.getOccurs(), false, arrayParameters.getODOTarget());
				localModelGroupCopy.getContents().add(particle);				
			} else {
				/* The occurrences are carried by the particle of the next data element. */
				particle = this.xsdFactory.createXSDParticle();								

				// Occurrence attributes are set only when they differ from 1/1, leaving the XSD
				// defaults otherwise. For example, minOccurs 0 with occurs 5 gives minOccurs="0"
				// maxOccurs="5".
				if ((arrayParameters.getMinOccurs() != 1) || (arrayParameters.getOccurs() != 1)) {
					particle.setMinOccurs(arrayParameters.getMinOccurs());
					particle.setMaxOccurs(arrayParameters.getOccurs());
				}
				currentParticle = particle;
			}						

			if (arrayParameters.getODOTarget() != null) {
				this.processIndividualComment(annotationsToAdd, new StringBuilder(), PROPERTY_FOR_ODO, ANNOTATION_SHORT_PROPERTY_FOR_ODO, arrayParameters.getODOTarget().getName());
				
				// With an inline repeat the particle has no element yet. The ODO annotation is
				// therefore held until the data element arrives.
				if (this.currentParticle != null) {
					this.currentAnnotations = annotationsToAdd;
				}
			}
			
			// Annotations are written straight away only when the repeat has its own element.
			// Otherwise they stay held in currentAnnotations.
			if ((annotationsToAdd.size() > 0) && (this.currentParticle == null)) {
				this.addPropertiesComment(annotationsToAdd, particle.getContent());
			} else {
				/* Hold it for later, when we actually create the relevant DE. */
			}
		}

	}

	/**
	 * Adds an end repeat/structure entry to the list of entries represented by this ICM implementation.
	 * @param fieldParms the parameters representing the entry to add.
	 * @throws ICMException if a problem occurs.
	 */
	public void addEndRepeatEntry(ICMInputArrayEndDataType fieldParms) throws ICMException {
		this.sendStructEnd(fieldParms);
	}
	
	/**
	 * Adds the start of a structure entry to the list represented by this ICM implementation.
	 * @param structureParms the parameters representing the entry to add.
	 * @throws ICMException if a problem occurs.
	 */
	public void sendStructStart(ICMInputStructureStartDataType structureParms) throws ICMException {
	
		if (this.startingFromWSDL) {
			throw new ICMException("INTERNAL ERROR: Invalid method call.");
		}

		if (this.isTrace()) {
			this.getLogger().println("Adding a structural entry. " + structureParms);
		}

		/* If we're suppressed then the current element gets a comment and nothing else. */
		if (structureParms.isSuppressed()) {			
			this.addSuppressionCommentToPreviousElement(ANNOTATION_SHORT_ICM_STRUCTURE);

		} else {
			/* Create the structure as a complex type. */
			this.content_found = false;
			XSDModelGroup localModelGroupCopy = this.currentModelGroup;
			// Any structure type other than STANDARD is built as a channel container.
			XSDParticle particle = this.createParticleForComplexType(structureParms.getName(), 1, 1, (structureParms.getType() != ICM.StructureType.STRUCTURE_STANDARD), null);
			
			// This overrides the 1/1 passed above, so an optional container may be absent.
			if (structureParms.getType() == ICM.StructureType.STRUCTURE_CONTAINER_OPTIONAL) {
				particle.setMinOccurs(0);
			}
			localModelGroupCopy.getContents().add(particle);			
		}
	}

	/**
	 * Adds the end of a structure entry to the list represented by this ICM implementation.
	 * @param field the parameters representing the entry to add.
	 * @throws ICMException if a problem occurs.
	 */
	public void sendStructEnd(ICMInputStructureEndDataType field) throws ICMException {
	
		if (this.startingFromWSDL) {
			throw new ICMException("INTERNAL ERROR: Invalid method call.");
		}

		if (this.isTrace()) {
			this.getLogger().println("Adding an end structural/repeat entry. " + field);
		}

		/* If we're suppressed then the current element gets a comment and nothing else. */
		if (field.isSuppressed()) {
			// A suppressed start never switched the current model group, so the matching
			// suppressed end must not climb out of it either.
			this.addSuppressionCommentToPreviousElement(ANNOTATION_SHORT_ICM_END_REPEAT);
		} else {

			/* The structure or repeat must have had some content. */
			if (!this.content_found) {
				throw new ICMException(MessageHandler.getMessage("DFHPI9031E")); //$NON-NLS-1$
			}

			// An inline repeat opened no model group of its own, because its occurrences sit on a
			// held particle. Closing it only drops the held particle and annotations; it must not
			// climb.
			if (this.currentParticle != null) {
				this.currentParticle = null;
				this.currentAnnotations = null;
			} else {
				// This climbs from the sequence of the structure or repeat being closed back to
				// the sequence that encloses it. It mirrors how createParticleForComplexType,
				// createElementWithComplexType and createComplexType nest: sequence, then
				// particle, then anonymous complex type, then element, then particle, then the
				// outer sequence. Changing that nesting means changing the number of steps here.
				XSDConcreteComponent comp  = this.currentModelGroup.getContainer();/* Particle. */
				comp = comp.getContainer();/* Type. */
				comp = comp.getContainer();/* Element. */
				comp = comp.getContainer();/* Particle. */
				comp = comp.getContainer();/* Modelgroup. */
	
				if (comp instanceof XSDModelGroup) {
					this.currentModelGroup = (XSDModelGroup)comp;
				} else {
					throw new ICMException("INTERNAL ERROR: Schema Integrity error detected");
				}
			}
		}

	}

	/**
	 * Gets a string representation of this ICM, from the delegate ICM.
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		if (!this.complete) {
			return "INTERNAL ERROR: ICM is not complete";
		}

		return this.delegate_ICM.toString();
	}

	/**
	 * Returns an empty array because no messages are ever returned.
	 * @see com.ibm.cics.schema.ICM#getMessages()
	 */
	public String[] getMessages() {
		// This always returns a new empty array.
		return new String[0];
	}

	/**
	 * Gets the length of the calculated COMMAREA/channel contents.
	 * @return the length.
	 */
	public long getCommAreaLength() throws ICMException {
		if (!this.complete) {
			throw new ICMException("INTERNAL ERROR: ICM is not complete.");
		}

		return this.delegate_ICM.getCommAreaLength();
	}

	/**
	 * Returns the ICM length of the delegate ICM.
	 * @see com.ibm.cics.schema.ICM#getICMLength()
	 */
	public long getICMLength() {
		return this.delegate_ICM.getICMLength();
	}

	/**
	 * Gets the target namespace.
	 * @return the namespace.
	 */
	public String getTargetNameSpace() {
		return this.parms.getWsdlOperation().getNamespaceURI();
	}

	/**
	 * Gets the local name of the wrapper element in use by this ICM.
	 * @return the name.
	 */
	public String getTopLevelElementLocalName() {
		return this.localNameForWrapperElement;
	}

	/**
	 * Adds or updates the comment for the suppressed field.
	 * @param comment the comment. It would have _EITHER_ the data element description _OR_ the identifier for the item concerned, i.e. one of the following: ER, FR, ST.
	 */
	private void addSuppressionCommentToPreviousElement(String comment) {

		// Suppressed entries leave no element of their own. Their short form is attached to the
		// last element in the current group, or to the group itself when the group is still empty.
		if (!(this.currentModelGroup.getContents().isEmpty())) {
			// Every particle this class adds to a model group holds an element declaration, so the
			// cast holds for those.
			XSDParticle prevParticle = (XSDParticle)this.currentModelGroup.getContents().get(this.currentModelGroup.getContents().size()  - 1);
			XSDElementDeclaration prevElement = (XSDElementDeclaration)prevParticle.getContent();
			
			XSDAnnotation prevAnnotation = prevElement.getAnnotation();
			if (prevAnnotation == null) {
				this.addComment("", prevElement, APPLICATION_ANNOTATION);
				prevAnnotation = prevElement.getAnnotation();
			}

			this.processSuppressionAnnotation(prevAnnotation, comment);
		} else {
			/* No previous element, so the comment goes on the model group. */
			XSDAnnotation annotation = this.currentModelGroup.getAnnotation();
			if (annotation == null) {				
				this.addComment("", this.currentModelGroup, APPLICATION_ANNOTATION);
				annotation = this.currentModelGroup.getAnnotation();
			}

			this.processSuppressionAnnotation(annotation, comment);
		}
	
	}

	/**
	 * Helper method for adding a suppression comment to an annotation.
	 * @param annotation the annotation to update.
	 * @param comment the comment representing the suppression.
	 */
	private void processSuppressionAnnotation(XSDAnnotation annotation, String comment) {

		// This relies on the annotation already holding an appinfo element with the comments
		// source. The caller creates one with an empty comment when there is no annotation at all.
		Element firstElement = (Element)annotation.getApplicationInformation(URI_FOR_COMMENTS).get(0);
		// The appinfo element already holds at least the text node from its creation, so the first
		// suppression gets suffix 1, the next 2, and so on. This gives distinct keys such as
		// "...suppressedField1=DE,de1=...,de2=8,de3=0" followed by "...suppressedField2=ER".
		int total = firstElement.getChildNodes().getLength();
			
		StringBuilder sb = new StringBuilder();
		sb.append(LINE_SEPARATOR).append(PROPERTY_FOR_SUPPRESSED_FIELD).append(total).append("=").append(comment);
		
		/* Append. */
		firstElement.appendChild(annotation.getElement().getOwnerDocument().createTextNode(sb.toString()));
	}

	/**
	 * Helper method to add an individual comment. This method also adds the property to the Properties object.
	 * @param p the Properties object to which the property is to be added.
	 * @param commentsAsString the comment string to which to add the property.
	 * @param property the fully-qualified property.
	 * @param shortProperty its short counterpart.
	 * @param value its value. The form is the same for full and short, but note that STRINGs are not surrounded in any quotes.
	 */
	private void processIndividualComment(Properties p, StringBuilder commentsAsString, String property, String shortProperty, String value) {
		
		p.setProperty(property, value);
		commentsAsString.append(",").append(shortProperty).append("=").append(value);

	}
	
	/**
	 * Creates a particle holding a simple-typed element from a suppression string.
	 * @param st the string tokenized from the comment within an ICM.
	 * @param p the Properties object used to hold the properties found.
	 * @return the new particle.
	 * @throws ICMException if a problem is encountered generating the output.
	 */
	protected XSDParticle createDataElementFromSuppressionString(StringTokenizer st, Properties p) throws ICMException {

		XSDParticle particle = XSDFactory.eINSTANCE.createXSDParticle();
		
		int lar = -1;
		ICM.ICMDataType type = null;
		int fractionDigits = -1;
		
		while (st.hasMoreTokens()) {

			String token = st.nextToken();

			if (ANNOTATION_SHORT_TYPE.equals(token)) {
				// Tokens are read as key then value pairs, so the tokenizer must split on both ','
				// and '='. The leading "DE" marker and unknown keys fall into the ignore branch.
				type = ICMDataType.get(Integer.parseInt(st.nextToken()));
			} else if (ANNOTATION_SHORT_LAR.equals(token)) {
				lar = Integer.parseInt(st.nextToken());
			} else if (ANNOTATION_SHORT_FRACTION_DIGITS.equals(token)) {
				fractionDigits = Integer.parseInt(st.nextToken());
			} else if (ANNOTATION_SHORT_PROPERTY_FOR_ALLIGNMENT.equals(token)) {
				p.put(PROPERTY_FOR_ALLIGNMENT, st.nextToken());
			} else if (ANNOTATION_SHORT_PROPERTY_FOR_DECIMAL_TYPE.equals(token)) {
				p.put(PROPERTY_FOR_DECIMAL_TYPE, st.nextToken());
			} else if (ANNOTATION_SHORT_PROPERTY_FOR_MAPPING_LEVEL.equals(token)) {
				p.put(PROPERTY_FOR_MAPPING_LEVEL, st.nextToken());
			} else if (ANNOTATION_SHORT_PROPERTY_FOR_SEPARATE_SIGN.equals(token)) {
				p.put(PROPERTY_FOR_SEPARATE_SIGN, st.nextToken());
			} else if (ANNOTATION_SHORT_PROPERTY_FOR_SIGN_ENDIANNESS.equals(token)) {
				p.put(PROPERTY_FOR_SIGN_ENDIANNESS, st.nextToken());
			} else if (ANNOTATION_SHORT_PROPERTY_FOR_VARIABLE_LENGTH.equals(token)) {
				p.put(PROPERTY_FOR_VARIABLE_LENGTH, st.nextToken());
			} else if (ANNOTATION_SHORT_PROPERTY_FOR_WIDECHARS.equals(token)) {
				p.put(PROPERTY_FOR_WIDECHARS, st.nextToken());
			} else if (ANNOTATION_SHORT_PROPERTY_FOR_ODO.equals(token)) {
				p.put(PROPERTY_FOR_ODO, st.nextToken());
			} else if (ANNOTATION_SHORT_PROPERTY_FOR_ODO_TARGET.equals(token)) {
				p.put(PROPERTY_FOR_ODO_TARGET, st.nextToken());
			} else if (ANNOTATION_SHORT_PROPERTY_FOR_UTF16.equals(token)) {
				p.put(PROPERTY_FOR_UTF16, st.nextToken());
			} else {
				/* Ignore any other token. */
			}

		}

		// Fields missing from the string keep -1. The mapping strategy always comes from the
		// default char-varying setting, even when an "a4" value was read into p.
		ICMInputSimpleDataType field = new ICMInputSimpleDataTypeImpl(ANNOTATION_SUPPRESSED_FIELD_NAME, type);
		field.setLar(lar);
		field.setFractionDigits(fractionDigits);
		field.setMappingStrategy(this.parms.getDefaultCharVarying());
		
		XSDElementDeclaration newEl = this.createElementWithSimpleType(field, new StringBuilder());
		
		particle.setContent(newEl);

		return particle;

	}
	
	/**
	 * Creates a particle with a complex type for the given name, occurrence count and container flag.
	 * @param name the name of the new element.
	 * @param minOccurs the number of (min occurs) occurrences. If this is equal to 1 AND the occurs count is 1, this is ignored.
	 * @param occurs the total number of occurrences.
	 * @param container if we are expecting this to become a container.
	 * @param odoTarget if there is an ODO target apparent, it is the field that this element controls.
	 * @return the new particle.
	 * @throws ICMException if a problem is encountered generating the output.
	 */
	private XSDParticle createParticleForComplexType(String name, int minOccurs, int occurs, boolean container, ICMInputSimpleDataType odoTarget) throws ICMException {

		// The occurrence count is passed as 1 so that the type's own particle never repeats. The
		// occurrences go on the outer particle instead.
		XSDElementDeclaration element = this.createElementWithComplexType(name, 1, container);

		XSDParticle particle = this.xsdFactory.createXSDParticle();
		particle.setContent(element);

		// Occurrence attributes are written only when they differ from 1/1. For example, 0/4 gives
		// minOccurs="0" maxOccurs="4".
		if ((occurs != 1) || (minOccurs != 1)) {						
			particle.setMaxOccurs(occurs);
			particle.setMinOccurs(minOccurs);
		}

		return particle;

	}
	
	/**
	 * Creates a particle with a complex type for the purposes of fixed repeat processing.
	 * @param st the string tokenized from the comment within an ICM.
	 * @return the new particle.
	 * @throws ICMException if a problem is encountered generating the output.
	 */
	protected XSDParticle createFixedRepeatFromSuppressionString(StringTokenizer st) throws ICMException {
		int occurs = -1;
		
		while (st.hasMoreTokens()) {

			String token = st.nextToken();

			if (ANNOTATION_SHORT_ICM_OCCURENCES.equals(token)) {
				occurs = Integer.parseInt(st.nextToken());
			}
			
		}

		// Min and max occurs are both the recorded count, so "oc=3" gives minOccurs="3"
		// maxOccurs="3".
		return createParticleForComplexType("filler", occurs, occurs, false, null);
	}

	/**
	 * Creates a particle with a complex type for the purposes of structural processing.
	 * @return the new particle.
	 * @throws ICMException if a problem is encountered generating the output.
	 */
	protected XSDParticle createStructuralFromSuppressionString() throws ICMException {
		// With 1/1, createParticleForComplexType writes no occurrence attributes.
		return createParticleForComplexType("filler", 1, 1, false, null);
	}

	/**
	 * Get a reference to the current model group.
	 * @return the current model group.
	 */
	protected XSDModelGroup getCurrentModelGroup() {
		return this.currentModelGroup;
	}

	/**
	 * Not supported by this implementation.
	 * @param targetQName the global type definition to which to refer.
	 * @param nillable whether the element is nillable.
	 * @throws ICMException always.
	 */
	public void addGlobalTypeDefinition(QName targetQName, boolean nillable) throws ICMException {
		throw new ICMException("INTERNAL ERROR: Invalid use of method.");
	}

	@Override
	public IPlatform.EndianType getEndianType() {
		/* We might have a platform, in which case it is the correct one. */
		if (this.parms.getPlatform() != null) {
			return this.parms.getPlatform().getEndianness();
		} else {
			/* Otherwise big endian is assumed. */
			return IPlatform.EndianType.BIG_ENDIAN;
		}		
	}
	
	@Override
	public IPlatform.ZonedEncodingType getZonedEncodingType() {
		/* We might have a platform, in which case it is the correct one. */
		if (this.parms.getPlatform() != null) {
			return this.parms.getPlatform().getZonedEncoding();
		} else {
			/* Otherwise ZONED_EBCDIC is assumed. */
			return IPlatform.ZonedEncodingType.ZONED_EBCDIC;
		}		
	}
}
