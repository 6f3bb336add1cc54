package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMCreationParameters;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMRuntimeException;
import com.ibm.cics.schema.util.CodePageHelper;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.xsd.XSDAnnotation;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDMaxLengthFacet;
import org.eclipse.xsd.XSDMinLengthFacet;
import org.eclipse.xsd.XSDModelGroup;
import org.eclipse.xsd.XSDModelGroupDefinition;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDSimpleTypeDefinition;

/**
 * Implementation of {@link com.ibm.cics.schema.ICM} built from a WSDL document.
 *
 */
public class ICMImplFromWSDL implements ICM {	
		
	// the logger used for tracing and reporting
	private PrintStream logger = null;
		
	// indent level used in the trace output
	private int indent = 1;
		
	// the ICMContentHolder object managed by this ICM
	private ICMContentHolder ich = null;

	// parameters
	private ICMCreationParameters parms = null;
		
	// used to record the maximum character array size for the generated program
	private int maxCharArraySize = 0;
	
	/**
	 * Used to return two values about a mapping strategy
	 *
	 */
	private static class ValueHolder {
		private long levelOffset = -1;
		private VaryingLength mappingStrategy = VaryingLength.NO_VARYING_STRATEGY;
		protected ValueHolder(long levelOffset,VaryingLength mappingStrategy) {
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
		
		int minLength = -1;
		
		//check the Effective min length first
		
		if(definition.getEffectiveMinLengthFacet()!= null)
			minLength = definition.getEffectiveMinLengthFacet().getValue();
				
		if (minLength == -1 && definition.getMinLengthFacet() != null)
			minLength = definition.getMinLengthFacet().getValue();
			
		return minLength;
	}
	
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
	
	private boolean isNumberType(String typeName) {
		return (typeName.equals("double") || typeName.equals("float") ||typeName.equals("decimal"));
	}
	
	private boolean isStringType(String typeName) {
		return (typeName.equals("dateTime") || 
				 typeName.equals("anyURI") ||
				 typeName.equals("base64Binary") ||
				 typeName.equals("hexBinary"));
	}
	
	private boolean isIntegerType(String typeName) {
		return (typeName.endsWith("yte") || typeName.endsWith("hort") || typeName.endsWith("ong"));
	}
	
	/**
	 * 
	 * @param decodedLength The length of the decoded data
	 * @return The number of encoded characters.
	 */
	private int calculateBase64CharLength(int decodedLength) {
		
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
		int length = -1;
		boolean charContent = true;
		
		int lang = parms.getLang();
		
		if (icmDataType.equals(ICM.ICMDataType.CHAR_ARRAY))
			charContent = true;
		else
			charContent = false;
		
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
		
		if ( MappingLevelHelper.requiresMappingLevel_1(mappingLevel)) {	
			variableMappingStrategy = VaryingLength.FIXED_LENGTH_ARRAY; 
		} else if (!MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel) ){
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
		XSDAnnotation comments = null;
		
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
			
			
			String optionalArrayProperty = p.getProperty("com.ibm.cics.wsdl.properties.optionalarray");
			if ((optionalArrayProperty!=null) && (optionalArrayProperty.equals("true"))){
				state.setOptionalArray(true);
			} else {
				state.setOptionalArray(false);
			}
			doindent(indent); getLogger().println("is optional array: "+state.isOptionalArray());				
		}
		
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

}
