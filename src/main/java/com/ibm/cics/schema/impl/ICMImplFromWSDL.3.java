package com.ibm.cics.schema.impl;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMCreationParameters;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMRuntimeException;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDVariety;
import org.eclipse.xsd.XSDWhiteSpace;
import org.eclipse.xsd.XSDWhiteSpaceFacet;

public class ICMImplFromWSDL implements ICM {
	private PrintStream logger = null;
	private int indent = 1;
	private ICMContentHolder ich = null;
	private List<String> warnings = new LinkedList<String>();
	private ICMCreationParameters parms = null;
	private boolean jsonMessages;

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

		state.setChoiceProcessing(false);

		if (state.getReplacementForSuppressedElement()) {
			if (state.getOverRideProperties().isEmpty()) {
				throw new ICMRuntimeException("Internal Error: suppressed properties missing");
			}
		}

		int mappingLevel = parms.getMappingLevel();
		int lang = parms.getLang();
		EncodingType encoding  = EncodingType.SBCS;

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

			if (!state.getReplacementForSuppressedElement()) {
				xmlName = state.getCurrentLevelState().getTemplate().addVariable(null, null, state.getTypeName());
			}

		} else {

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

		Properties p = ICMBuilderImpl.getAnnotationsAsProperties(typed.getAnnotations(),logger);

		if (state.getOverRideProperties() != null) {

			p = (Properties) state.getOverRideProperties().get(0);

			state.getOverRideProperties().remove(p);
		}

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
		int LAR = -1;
		long levelOffset = -1;
		long maxPermittableValue = Long.MAX_VALUE;
		int fractionDigits = -1;
		VaryingLength variableMappingStrategy = VaryingLength.NO_VARYING_STRATEGY;

		if (state.getXpath() != null) {

			if (jsonMessages) {
				comments.add(0, MessageHandler.buildMessage("HLL_COMMENT_JSON_HINT", new Object[] {ich.getJsonKeyword(state.getXpath().toString())}));
			} else {
				comments.add(0, MessageHandler.buildMessage("HLL_COMMENT_SOAP_HINT", new Object[] {ich.getSimpleXpath(state.getXpath().toString())}));
			}
		}

		if (typed.getVariety().getValue() == XSDVariety.ATOMIC) {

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

			LAR = 0;
			levelOffset = state.getCurrentLevelState().addBooleanAlignedEntry(aligned, lang, indent, state.getTypeName());
		} else if (typeNameStr.equals("DECIMAL")) {
			if ( ! (lang == 1 || lang == 2 || lang == 6 || lang == 7) ) {
				dataType = ICMDataType.CHAR_ARRAY;
				LAR = 32;
				variableLengthSupportNeeded = true;
			} else {
				int maxLength = getMaxPackedDecimalLength(lang);
				if (!decimalTypeIsPacked) {
					maxLength = Integer.MAX_VALUE;
				}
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
					LAR = -1 - LAR;
				}

				if (decimalTypeIsPacked) {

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
			if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
				LAR = calculateLARForCharArrayType( typed, 0x00FFFFFF, EncodingType.SBCS);
			} else {
				LAR = calculateLARForCharArrayType( typed, EncodingType.SBCS);
			}
			variableLengthSupportNeeded = true;
		} else if (typeNameStr.equals("BASE64BINARY")) {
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
			dataType = ICMDataType.LONG;
			maxPermittableValue = Long.MAX_VALUE;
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

		if (variableLengthSupportNeeded) {
			if (containerName != null) {
				variableLengthStrategy = VaryingLength.VARYING_NAMED_CONTAINER;
			}
			extraInfo = handleVariableMappingStrategy(typed, list || union,encoding,dataType,mappingLevel,LAR,state.getTypeName(),aligned,state.getCurrentLevelState(),variableLengthStrategy,variableLengthStrategyOverriden);
			levelOffset = extraInfo.getLevelOffset();
			variableMappingStrategy = extraInfo.getMappingStrategy();
		}

		if (variableMappingStrategy.equals(VaryingLength.VARYING_CONTAINER) || variableMappingStrategy.equals(VaryingLength.VARYING_NAMED_CONTAINER)) {
			LAR = 0x00FFFFFF;
		}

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

}
