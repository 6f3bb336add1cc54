package com.ibm.cics.schema.impl;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMCreationParameters;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMRawJSONElementEntry;
import com.ibm.cics.schema.ICMRawXMLElementEntry;
import com.ibm.cics.schema.util.ByteArray;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.xml.namespace.QName;
import org.eclipse.xsd.XSDAttributeGroupContent;
import org.eclipse.xsd.XSDAttributeGroupDefinition;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDEnumerationFacet;
import org.eclipse.xsd.XSDLengthFacet;
import org.eclipse.xsd.XSDMaxLengthFacet;
import org.eclipse.xsd.XSDMinLengthFacet;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.XSDWildcard;
import org.eclipse.xsd.impl.type.XSDAnySimpleType;
import org.w3c.dom.Element;

public class ICMImplFromWSDL implements ICM {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    

	private ICMBuilderImpl builder = null;
	private String[] messagesCache;

		
	private int indent = 1;
	
	
	/**
	 * The ICM Entries
	 */
	private ICMContentHolder ich = null;
	
	/**
	 * The main level for the operation, we'll build any seeded levels off this
	 */
	private ICMLevelState topLevelState = null;

	/**
	 * The Operation
	 */
	private String wsdlOperationNameSpace = null;
	private String wsdlOperationName = null;

	/**
	 * The collection of all data structures (not channels) we process, including seeded types
	 */
	private Set<String> allStructures = new HashSet<String>();
	
	/**
	 * Warnings found when processing the schema
	 */
	private List<String> warnings = new LinkedList<String>();
	
	/**
	 * The byte array of this ICM in internal raw format
	 */
	private byte[] thisICM = null;
	
	/**
	 * The parameters required for this ICM.
	 */
	private ICMCreationParameters parms = null;

	private static final Charset CHARSET_CP037 = Charset.forName("Cp037");
	
	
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
		state.getCurrentLevelState().addCharArrayAlignedEntry(16, parms.getLang(), indent,
				"abstract container name", ICM.VaryingLength.NO_VARYING_STRATEGY);
	}


	/**
	 * Collects the names of all global types that are validly derived from the given type.
	 */
	private Set<QName> getDerivedDataTypes(XSDTypeDefinition parent) {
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


	private Stack<StringBuilder> choiceElementName = new Stack<StringBuilder>();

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
		if ("1200".equals(parms.getInputParameters().getProperty("CCSID"))) {
			encoding = ICM.EncodingType.UTF16BE;
		}
		
		ICMRawXMLElementEntry rxe = ich.addRawXMLEntry(state.getTypeName(), state.getTypeNameSpace(), 
				xmlName, state.getXpath().toString(),
				ich.getSimpleXpath(state.getXpath().toString()),
				state.getCurrentLevelState(), icmAny, encoding);
		
		if (ICMRawXMLElementEntry.AnyType.JSON_PROPERTY.equals(icmAny)) {
			ICMRawJSONElementEntry rje = (ICMRawJSONElementEntry)rxe;
			int sizeOfBuffer = rje.getLengthOfTargetField();
			if (ICM.EncodingType.UTF16BE.equals(rje.getEncodingType())) {
				sizeOfBuffer *= 2;
			}
			state.getCurrentLevelState().addCharArrayAlignedEntry(sizeOfBuffer, parms.getLang(), 
					indent, "raw xml container name field", ICM.VaryingLength.NO_VARYING_STRATEGY);
		} else {
			state.getCurrentLevelState().addCharArrayAlignedEntry(16, parms.getLang(), 
					indent, "raw xml container name field", ICM.VaryingLength.NO_VARYING_STRATEGY);
			
			state.getCurrentLevelState().addCharArrayAlignedEntry(16, parms.getLang(), 
					indent, "raw xml namespace container name field", ICM.VaryingLength.NO_VARYING_STRATEGY);
		}
		
		state.setXpath(localXPath);
	}

	private boolean isStructuralComplexType(XSDTypeDefinition typed) throws ICMException {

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
		if (typed.getTargetNamespace() != null && typed.getTargetNamespace().equals(
				"http://www.ibm.com/xmlns/prod/CICS/channel-instance")){
			return;
		}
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
	
	private Set<XSDTypeDefinition> allInScopeTypes = new HashSet<XSDTypeDefinition>();

	private boolean complete = false;

	private StringBuilder seededXPATH = new StringBuilder();

	private static final QNameComparator QNAME_COMPARATOR = new QNameComparator();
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
		
		if (this.parms.getICMInterceptor() != null){
			this.parms.getICMInterceptor().interceptICM(this);
		}
	}

	private int calculateLARForCharArrayType(XSDSimpleTypeDefinition typed,ICM.EncodingType encodingType) {
		return calculateLARForCharArrayType(typed, parms.getDefaultCharMaxLen(),encodingType);
	}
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

}
