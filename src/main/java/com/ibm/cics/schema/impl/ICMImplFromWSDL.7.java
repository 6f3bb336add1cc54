package com.ibm.cics.schema.impl;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMChoiceGroupEntry;
import com.ibm.cics.schema.ICMCreationParameters;
import com.ibm.cics.schema.ICMEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMRawXMLElementEntry;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.xml.namespace.QName;

import org.eclipse.xsd.XSDAnnotation;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDCompositor;
import org.eclipse.xsd.XSDDerivationMethod;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDModelGroup;
import org.eclipse.xsd.XSDModelGroupDefinition;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;

public class ICMImplFromWSDL implements ICM {

    @SuppressWarnings("unused")
    private boolean trace = false;

    @SuppressWarnings("unused")
    private PrintStream logger = null;

    @SuppressWarnings("unused")
    private int indent = 1;

    @SuppressWarnings("unused")
    private ICMContentHolder ich = null;

    @SuppressWarnings("unused")
    private ICMCreationParameters parms = null;

    @SuppressWarnings("unused")
    private Set<QName> subTypesForAbstractDataType = null;

    private Set<QName> nillableSubTypesForAbstractDataType = null;

    private Stack<StringBuilder> choiceElementName = new Stack<StringBuilder>();
    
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
        	totalNumberOfOptions = totalNumberOfOptions + choiceStart.getTotalOptions() - 1;
        }
        
        if (choiceStart != null) {
        	choiceStart.setTotalOptions(totalNumberOfOptions);
        }
        
        if (choiceStart != null && totalNumberOfOptions > 255) {
            throw new ICMException(MessageHandler.buildMessage("DFHPI9038E", new Object[0]));
        }
        
        while (it.hasNext()) {

            if (isTrace()) {
                getLogger().println("");
            }
            
            choiceElementName.push(new StringBuilder(""));

            XSDParticle particle = it.next();

            indent++;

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
	            	offsetCGES = state.getChoiceLevel().getTotalLength();
	            }
	            
	            if (!(particle.getContent() instanceof XSDModelGroup) && !(particle.getContent() instanceof XSDModelGroupDefinition)) {
	            	cge = ich.addChoiceGroupEntryStartEntry(null, null, offsetCGES, choiceStart, state.getThisChoice());
	            	cge.setMgName(structureName);
	            }
	            if (processingMGWithinChoice && localThisChoice == state.getThisChoice()) {
	            	// same option as before: switch the level state template
	                state.getCurrentLevelState().switchTemplate();
	            } else {            
		            // Create a new structure template for the choice option
		            boolean pushBackSlackBytes = false;
		            if (parms.getLang() == 1) {
		            	pushBackSlackBytes = true;
		            } 
		            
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

            if (cge != null) {
            	cge.setStructureName(choiceElementName.pop().toString());
            	
            	cge.setXmlTemplate(state.getCurrentLevelState().getTemplate()); // save the current level state template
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

        if (!processingSuperType) {
            findAttributes(typed, attrsList);

            if (isStructuralComplexType(typed)) {
                consumeAttributes(attrsList, state.getCurrentLevelState(), state.getNillable());
            }
        	
        	// Check references to the Channel and container instance definitions
        	XSDTypeDefinition parent = typed.getBaseType();
        	testCicsContainerInstanceAttribute(parent, state, "channelType", "channel");
        	testCicsContainerInstanceAttribute(parent, state, "charContainerTypeWithAttribute", "charContainer");
        	testCicsContainerInstanceAttribute(parent, state, "bitContainerTypeWithAttribute", "bitContainer");
        	testCicsContainerInstanceAttribute(parent, state, "structuredContainerTypeWithAttribute", "structuredContainer");
        }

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

}
