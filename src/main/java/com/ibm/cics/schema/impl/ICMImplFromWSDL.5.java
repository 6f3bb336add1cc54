package com.ibm.cics.schema.impl;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMCreationParameters;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMFixedRepeatEntry;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.UniqueNameGenerator;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.eclipse.xsd.XSDAnnotation;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.XSDWildcard;

public class ICMImplFromWSDL implements ICM {
	private boolean trace = false;                                  // Should program trace be displayed
	private PrintStream logger = null;                              // PrintStream into which logging and trace should be placed
	private int indent = 1;                                         // What level within the schema are we at
	private ICMContentHolder ich = null;                            // ContentHolder for storing ICMEntrys
	private Set<String> allStructures = new HashSet<String>();      // Set of all top level structures after suffixing
	private ICMCreationParameters parms = null;                     // Parameters from the build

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

		XSDAnnotation comments = null;
		String simpleNamedContainer = null;
		String structuralNamedContainer = null;
		boolean innerArray = false;

		/* 1. Is it a container named in a flat_wsdl sense */
		if (particle.getContent() != null && particle.getContent() instanceof XSDElementDeclaration) {
			XSDElementDeclaration el = (XSDElementDeclaration) particle.getContent();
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

		long start = state.getCurrentLevelState().getAbsoluteOffset();
		/* Add a count field for the number of entries in the varying array unless it is a named container */
		if (simpleNamedContainer == null && structuralNamedContainer == null) {
			start = state.getCurrentLevelState().addIntAlignedEntry(isAligned(lang), lang, indent, "instances count field");
		}

		// Inline if the mapping level supports it (2.1 or later) and maxOccurs is bounded and within the inline limit
		if ((MappingLevelHelper.supportsMappingLevel_2_1(parms.getMappingLevel())) &&
				(particle.getMaxOccurs() != -1) &&
				(particle.getMaxOccurs() <= parms.getInlineMaxOccursLimit()) && (simpleNamedContainer == null && structuralNamedContainer == null)) {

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
		XSDAnnotation comments = null;
		String elementName = getElementName(particle, state.getDelegate(),state.getTypeName());
		String nameSpaceName = getElementNameSpace(particle, state.getDelegate(),state.getTypeName());

		String newXpath = state.getXpath().toString();

		int occurs = particle.getMaxOccurs();
		if (state.getTreatAsStructure()) {
			occurs = 1;
		}

		boolean localSuppressPaddingMessage = state.getSupressSuffixedPaddingMessage();
		if (occurs > 1)		
			state.setSupressSuffixedPaddingMessage(false);

		StringBuilder tmp = new StringBuilder(state.getXpath().toString());
		extendXPATH(tmp,nameSpaceName,elementName);
		newXpath = tmp.toString();

		ICMSlackBytesElementEntryImpl odoTarget = null;
		boolean truncatableArray = false;
		String truncatableValues = null;
		boolean innerArray = false;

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
			entry = ich.addFixedRepeatsEntry(occurs, newXpath, ich.getSimpleXpath(newXpath), state.getCurrentLevelState().getTotalLength(), state.getMixedContent(),
				state.getInLineVariablyRepeating(),particle.getMinOccurs(),particle.getMaxOccurs(),state.getThisChoice(),state.getTotalChoices(),state.getOptionalModelGroup(),
				state.getOffsetOfCountField(),odoTarget,truncatableArray,truncatableValues,state.isOptionalArray(),innerArray);
		} else {
			entry = ich.addSlackBytesFixedRepeatsEntry(occurs, newXpath, ich.getSimpleXpath(newXpath), state.getCurrentLevelState().getTotalLength(), state.getMixedContent());
		}

		ProcessRepeatICMEntryReturnType returnVal = processRepeatICMEntry(entry, particle, state, state.getCurrentLevelState().getAbsoluteOffset());
		long length = returnVal.getLength();
		comments = returnVal.getComments();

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
		state.setRepeat(repeat);                                          // Set this as the current repeat
		String elementName = getElementName(particle, state.getDelegate(),state.getTypeName());            
		String xmlName = elementName;
		if (!state.getReplacementForSuppressedElement()) {
			xmlName = state.getCurrentLevelState().getTemplate().addVariable(null, null, elementName);
		}
		int mappingLevel = parms.getMappingLevel();

		if(!MappingLevelHelper.supportsMappingLevel_2(mappingLevel)) {
			elementName = xmlName;
		}

		String defNS = state.getCurrentLevelState().getTemplate().getCurrentDefaultNameSpace();
		ICMLevelState newLogicalLevel = null;                              // Level state for parsing the subentries here

		boolean paddingBeforeStructure = false;     // Do we need to pad before the structure
		int lang = parms.getLang();
		if (lang == 3 || lang == 4) {
			paddingBeforeStructure = true;
		}

		boolean pushBackSlackBytes = false;             // Do we need to push back slack bytes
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
		if (slackBytesNeeded > 0 && (particle.getMaxOccurs() > 1 || particle.getMaxOccurs() == -1 || lang != 1 )) {
			ich.addSlackBytesDataElement(slackBytesNeeded, newLogicalLevel.getTotalLength());                   // Add the suffix slack bytes as a data element
		}

		if (paddingBeforeStructure) {
			slackBytesNeeded = (int) newLogicalLevel.getPrefixSlackBytesNeeded(lang,newLevelState,xmlName);    // get padding as if it was being added here we only add the correction to the offset and before field but not the templates etc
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

		if ((((parms.getLang() == 2) || (parms.getLang() == 1)) && ((inputParameters.getProperty("NO-ARRAY-NAME-INDEXING")) != null) && ("YES".equals(inputParameters.getProperty("NO-ARRAY-NAME-INDEXING"))))) {
			structureName = UniqueNameGenerator.ensureUnique(allStructures, structureName, true,mappingLevel, false,!state.getTreatAsStructure(),state.getXpath().toString()).getName(); // Ensure the name is unique
		} else {
			structureName = UniqueNameGenerator.ensureUnique(allStructures, structureName, true,mappingLevel, false).getName(); // Ensure the name is unique
		}
		repeat.setStructureName(structureName);               

		if (!state.getReplacementForSuppressedElement()) {
			ich.addEndRepeatsEntry(repeat);
		} else {
			ich.addSlackBytesEndRepeatsEntry(repeat);
		}

		state.setRepeat(null);                           // reset the variable

		ProcessRepeatICMEntryReturnType returnVar = new ProcessRepeatICMEntryReturnType(repeat.getStructureSize(),comments);	
		return returnVar;
	}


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

	private String getElementNameSpace(XSDParticle particle, XSDElementDeclaration delegate, String typeName) throws ICMException {
		XSDElementDeclaration ed = getEffectiveElement(particle, delegate, typeName);
		if (ed == null) {
			return "";
		} else {
			return ed.getTargetNamespace();
		}

	}

}
