package com.ibm.cics.wsdl.c;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.CICSWSDLParseException;
import com.ibm.cics.wsdl.common.Logging;
import com.ibm.cics.wsdl.common.Util;
import com.ibm.cics.wsdl.ls2ws.LangStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses C structure declarations into members of mainStruct and a map of named types, then
 * generates ICM from the target structure.
 */
public class LangStruct_C extends LangStruct {

	static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. All Rights Reserved.";

	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	private static final String PACKED_KEYWORD = "_PACKED";

	private static final String STRUCT_KEYWORD = "STRUCT";

	private static final String TYPEDEF_KEYWORD = "TYPEDEF";

	private static final String DFHREQUEST = "DFHREQUEST";

	private static final String DFHRESPONSE = "DFHRESPONSE";

	private static final String DFHDATA = "DFHDATA";

	/**
	 * Target structure name, set afresh at the start of each processLangStructure call.
	 */
	private String DFHCOMMAREA;

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private static final int MAX_LINE_LENGTH = 72;

	private static final Pattern singleLineCommentPattern = Pattern.compile("//.*[^/*//]");

	private static final Pattern commentBlockPattern = Pattern.compile("/\\*.*?\\*/");

	private static final Pattern structTagPattern = Pattern.compile("^\\s*(struct\\s*[^\\s{]+)\\s*", Pattern.CASE_INSENSITIVE);

	private static final Pattern nameTagPattern = Pattern.compile("\\s*struct \\s*", Pattern.CASE_INSENSITIVE);

	/**
	 * Captures the instance list between the last '}' and the final ';'. "} a, b[2];" gives "a,
	 * b[2]".
	 */
	private static final Pattern structInstancePattern = Pattern.compile("\\}\\s*([^}]*)\\s*;\\s*$");

	private static final Pattern variablesPattern = Pattern.compile("([^}]\\S+?)\\s*[,;]");

	private static final Pattern typedefPattern = Pattern.compile(TYPEDEF_KEYWORD + "\\s*", Pattern.CASE_INSENSITIVE);

	/**
	 * "rec[3][4]" gives name "rec" and dimensions "[3][4]".
	 */
	private static final Pattern nameDimensionPattern = Pattern.compile("(\\S+?)(\\[\\S+)");

	private static final Pattern dimensionPattern = Pattern.compile("\\[\\s*(\\S+?)\\s*\\]");

	private static final Pattern keywordPattern = Pattern.compile("(auto|static|register|const|mutable|volatile)", Pattern.CASE_INSENSITIVE);

	// Fixed point 'decimal' types are not supported
	private static final Pattern fixedPointPattern = Pattern.compile("decimal" + "\\s*\\(", Pattern.CASE_INSENSITIVE);

	private static final Pattern compilerDirectivePattern = Pattern.compile("(^\\s*#.*)");

	// Pattern to check for any assignments to items in the data dictionary
	private static final Pattern assignmentPattern1 = Pattern.compile("(\\s*=\\s*\\S+\\s*);");

	private static final Pattern assignmentPattern2 = Pattern.compile("(\\s*=\\s*\\S+\\s*),");

	private static final Pattern macroPattern = Pattern.compile("(__\\S+__)");

	/**
	 * Finds a nested struct with a body, named or not, such as "struct {" or "struct inner {".
	 */
	private static final Pattern middleStructPattern = Pattern.compile("struct\\s*\\S*?\\s*\\{", Pattern.CASE_INSENSITIVE);

	// Maintains a counter for unnamed structures
	private static int generatedName = 0;

	private boolean foundCommArea = false;

	// We do not support many keywords such as union, extern etc
	private static final Pattern illegalKeywordPattern = Pattern.compile(
					"(extern |union |enum |using |friend |virtual |explicit |_export |inline |namespace |operator |template |typeid |typename |_callback |_cdecl)",
					Pattern.CASE_INSENSITIVE);

	// We cannot support any of these constructs
	// Note that * is illegal just because the way this is being tested is by splitting
	// on 'struct' in between the braces, pointers will get the count of structs wrong
	private static final List<String> illegalCharacters = new ArrayList<String>();
	static {
		illegalCharacters.add("'");
		illegalCharacters.add("\"");
		illegalCharacters.add("*");
		illegalCharacters.add(":");
	}

	// Use a default struct to hold it all together
	private LanguageStruct mainStruct = new LanguageStruct("MAIN");

	// This stores the names and dimensions of an instance
	private List<String> nameDim = new ArrayList<String>();

	private static final int LAR = 0;

	// Map of known type names to their UserTypes
	private Map<String, UserType> userTypes = new HashMap<String, UserType>();

	private static UserType CHAR, SIGNED_CHAR, SHORT, UNSIGNED_SHORT, INT, UNSIGNED_INT, LONG, UNSIGNED_LONG;
	private static UserType LONG_LONG, UNSIGNED_LONG_LONG;
	private static UserType BOOL;

	private static UserType HFP_SHORT, HFP_LONG, BFP_FLOAT, BFP_DOUBLE;

	static {

		// Create Primitive UserTypes here
		CHAR =
						new Primitive("char", ICM.ICMDataType.UNSIGNED_BYTE, 0,
										ICM.VaryingLength.NO_VARYING_STRATEGY);
		SIGNED_CHAR =
						new Primitive("signed char", ICM.ICMDataType.BYTE, 0,
										ICM.VaryingLength.NO_VARYING_STRATEGY);
		SHORT =
						new Primitive("short", ICM.ICMDataType.SHORT, 0, ICM.VaryingLength.NO_VARYING_STRATEGY);
		UNSIGNED_SHORT =
						new Primitive("unsigned short", ICM.ICMDataType.UNSIGNED_SHORT, 0, ICM.VaryingLength.NO_VARYING_STRATEGY);
		INT =
						new Primitive("int", ICM.ICMDataType.INT, 0, ICM.VaryingLength.NO_VARYING_STRATEGY);
		UNSIGNED_INT =
						new Primitive("unsigned int", ICM.ICMDataType.UNSIGNED_INT, 0,
										ICM.VaryingLength.NO_VARYING_STRATEGY);
		LONG =
						new Primitive("long", ICM.ICMDataType.INT, 0, ICM.VaryingLength.NO_VARYING_STRATEGY);
		UNSIGNED_LONG =
						new Primitive("unsigned long", ICM.ICMDataType.UNSIGNED_INT, 0, ICM.VaryingLength.NO_VARYING_STRATEGY);

		LONG_LONG =
						new Primitive("long long", ICM.ICMDataType.LONG, 0, ICM.VaryingLength.NO_VARYING_STRATEGY);
		UNSIGNED_LONG_LONG =
						new Primitive("unsigned long long", ICM.ICMDataType.UNSIGNED_LONG, 0, ICM.VaryingLength.NO_VARYING_STRATEGY);

		BOOL =
						new Primitive("bool", ICM.ICMDataType.BOOLEAN, 0, ICM.VaryingLength.NO_VARYING_STRATEGY);
		HFP_SHORT =
						new Primitive("hexShort", ICM.ICMDataType.HFP_SHORT, 0, ICM.VaryingLength.NO_VARYING_STRATEGY);
		HFP_LONG =
						new Primitive("hexLong", ICM.ICMDataType.HFP_LONG, 0, ICM.VaryingLength.NO_VARYING_STRATEGY);
		BFP_FLOAT =
						new Primitive("IEEEFloat", ICM.ICMDataType.BFP_FLOAT, 0, ICM.VaryingLength.NO_VARYING_STRATEGY);
		BFP_DOUBLE =
						new Primitive("IEEEDouble", ICM.ICMDataType.BFP_DOUBLE, 0, ICM.VaryingLength.NO_VARYING_STRATEGY);

	}

	/*
	 * Constructors
	 * 
	 * @param useAbstimeDates boolean Flag to say whether 8-Byte fields should be generated as ABSTIME dates
	 */
	public LangStruct_C(boolean useAbstimeDates) {
		super(true, useAbstimeDates);
	}

	// Get a named UserType out of the userTypes Map
	final UserType getUserType(String userTypeName) throws CICSWSDLParseException {
		// Default floating point to BFP unless option set
		// FLOAT is a synonym for short real, DOUBLE a synonym for real.
		if ("float".equals(userTypeName)) {
			// float and double need mapping level 1.2 or above; useHexFloat picks hexadecimal over
			// binary floating point.
			if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
				if (useHexFloat)
					return HFP_SHORT;
				else
					return BFP_FLOAT;
			} else
				throw new CICSWSDLParseException(MessageHandler.buildMessage("DFHPI9540E", new Object[] { "float" }));
		} else if ("double".equals(userTypeName)) {
			if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
				if (useHexFloat)
					return HFP_LONG;
				else
					return BFP_DOUBLE;
			} else
				throw new CICSWSDLParseException(MessageHandler.buildMessage("DFHPI9540E", new Object[] { "double" }));
		}

		UserType result;

		String modifiedTypeName = userTypeName;

		boolean packed = false;

		// check for packed variant
		if (userTypeName.startsWith("_Packed")) {
			packed = true;
			modifiedTypeName = modifiedTypeName.replaceFirst("_Packed ", "").trim();
		}
		result = userTypes.get(modifiedTypeName);
		// if required, set the packed flag.
		// could be unexpected behaviour (an int never packed), but at the
		// end of the day, only structs can be packed
		if (result instanceof LanguageStruct && packed) {
			((LanguageStruct) result).setPacked(packed);
		}
		if (result == null) {
			throw new CICSWSDLParseException(MessageHandler.buildMessage("DFHPI9536E", new Object[] { modifiedTypeName }));

		}
		return result;
	}

	// Add a UserType to the userTypes Map; returns false if the tag is already present
	final boolean addUserType(String tag, UserType myType) {
		// The first registration of a name is kept. parseStruct turns a false return into an
		// error, while the typedef and char array callers ignore it.
		if (userTypes.containsKey(tag)) {
			return false;
		}
		userTypes.put(tag, myType);
		return true;
	}

	// This will clean up the line by truncating anything after column 72, ignoring normal comments,
	// and warning of preprocessor directives and then ignoring them
	@Override
	protected final String preProcessLine(String line) {
		String theLine = line;
		// Columns past 72 are dropped before anything else, so text there is never read as code or
		// as a comment.
		if (theLine.length() > MAX_LINE_LENGTH) {
			theLine = theLine.substring(0, MAX_LINE_LENGTH).trim();
		}
		theLine = singleLineCommentPattern.matcher(theLine).replaceAll("");
		Matcher compilerDirectiveMatcher = compilerDirectivePattern.matcher(theLine);

		if (compilerDirectiveMatcher.find()) {
			Logging.writeMessage(4, "DFHPI9537W", new Object[] { compilerDirectiveMatcher.group(1) });
			// After the warning names the directive, the directive text is removed from the line.
			theLine = compilerDirectivePattern.matcher(theLine).replaceAll("");
		}

		return theLine;
	}

	// Create the userTypes Map
	private void initialiseUserTypes() {
		// Cleared and refilled on every call so types defined by an earlier input are not visible
		// to the next.
		userTypes.clear();
		userTypes.put("char", CHAR);
		userTypes.put("signed char", SIGNED_CHAR);
		userTypes.put("short", SHORT);
		userTypes.put("unsigned short", UNSIGNED_SHORT);
		userTypes.put("int", INT);
		userTypes.put("unsigned int", UNSIGNED_INT);
		// Difference between int and long not implemented
		userTypes.put("long", INT);
		userTypes.put("unsigned long", UNSIGNED_INT);
		userTypes.put("long long", LONG_LONG);
		userTypes.put("unsigned long long", UNSIGNED_LONG_LONG);
		userTypes.put("bool", BOOL);
		// Add all short hand type defs here
		userTypes.put("long int", LONG);
		userTypes.put("short int", SHORT);
		userTypes.put("unsigned char", CHAR);
		userTypes.put("signed int", INT);
		userTypes.put("signed long int", LONG);
		userTypes.put("signed short int", SHORT);
		userTypes.put("signed short", SHORT);
		userTypes.put("signed long", LONG);
		userTypes.put("unsigned short int", UNSIGNED_SHORT);
		userTypes.put("unsigned long int", UNSIGNED_LONG);
	}

	// Entry point called by the LangStruct super class
	@Override
	protected final void processLangStructure(String input, String structureName, String fileName) throws CICSWSDLException {
		String theInput = input;

		initialiseUserTypes();
		// Set the DFHCOMMAREA depending on the structure name passed in and whether the message input is a
		// request,
		// response or data
		DFHCOMMAREA = null;
		// With no structure name, the target is chosen by message type: DFHREQUEST for requests,
		// DFHRESPONSE for responses and DFHDATA for XML.
		if (null == structureName || 0 == structureName.length()) {
			switch (super.msgType) {
			case SOAP_REQUEST:
				DFHCOMMAREA = DFHREQUEST;
				break;
			case SOAP_RESPONSE:
				DFHCOMMAREA = DFHRESPONSE;
				break;
			case XML_ELEMENT:
			case XML_TYPE:
				DFHCOMMAREA = DFHDATA;
				break;
			default:
				throw new RuntimeException("INTERNAL ERROR: bad message type - " + super.msgType);
			}
		} else {
			DFHCOMMAREA = structureName;
		}

		// Comment blocks are removed before the scans so that words inside them raise no errors or
		// warnings.
		theInput = commentBlockPattern.matcher(theInput).replaceAll("");

		// Scan for words that had errors or warnings
		scanForErrors(theInput);
		theInput = scanForWarnings(theInput);
		// Replace the ??( and ??) trigraphs with [ and ]
		theInput = theInput.replaceAll("\\?\\?\\(", "[");
		theInput = theInput.replaceAll("\\?\\?\\)", "]");

		// When the target structure is missing, an error has already been logged and no ICM is
		// generated.
		if (!findMainObjects(theInput, fileName)) {
			return;
		}

		// Now those members which are structs or instances of structs
		// need to have the right attributes for their member.
		// This is done in a recursive method using the DFHCOMMAREA member
		// of the mainStruct.
		resolveMainStruct();
	}

	// Check for unrecoverable errors
	private void scanForErrors(String inputFile) {
		// Lets just scan for words that will cause problems
		// both for not recognising the different types, and for miscounting them.
		String upperInput = inputFile.toUpperCase(Locale.ENGLISH);

		// they should provide a comm area
		if (upperInput.indexOf(STRUCT_KEYWORD) == -1) {
			Logging.writeMessage(12, "DFHPI9538E", null);
		}
		String currentKeyword;
		Iterator<String> it = illegalCharacters.iterator();
		while (it.hasNext()) {
			currentKeyword = it.next();
			if (upperInput.indexOf(currentKeyword) != -1) {
				Logging.writeMessage(12, "DFHPI9539E", new Object[] { currentKeyword });
			}
		}

		Matcher illegalKeywordMatcher = illegalKeywordPattern.matcher(inputFile);
		while (illegalKeywordMatcher.find()) {
			Logging.writeMessage(12, "DFHPI9540E", new Object[] { illegalKeywordMatcher.group(1) });
		}

		Matcher fixedPointMatcher = fixedPointPattern.matcher(inputFile);
		if (fixedPointMatcher.find()) {
			Logging.writeMessage(12, "DFHPI9541E", null);
		}

		Matcher macroMatcher = macroPattern.matcher(inputFile);
		if (macroMatcher.find()) {
			Logging.writeMessage(12, "DFHPI9542E", new Object[] { macroMatcher.group(1) });
		}
		// All dimensions are found through this pattern;
		// we just check to ensure that they are all numeric,
		// no symbolic dimension
		boolean numeric = true;
		String dim;
		Matcher dimensionMatcher = dimensionPattern.matcher(inputFile);
		while (dimensionMatcher.find()) {
			dim = dimensionMatcher.group(1);

			// Every character of a dimension must be a digit. "[10]" passes, while "[MAX]" is
			// reported once, at its first non-digit.
			for (int i = 0; i < dim.length(); i++) {
				numeric = Character.isDigit(dim.charAt(i));
				if (!numeric) {
					Logging.writeMessage(12, "DFHPI9543E", new Object[] { dim });
					break;
				}
			}
		}
	}

	// Warn of permissible errors that are either unimportant, or not too hard to fix.
	private String scanForWarnings(String inputString) {
		// remove any keywords that are ignored and warn about them
		Matcher keywordMatcher = keywordPattern.matcher(inputString);
		while (keywordMatcher.find()) {
			Logging.writeMessage(4, "DFHPI9544W", new Object[] { keywordMatcher.group(1) });
		}
		// replaceAll resets the matcher, so every ignored keyword is removed even though the
		// warning loop already ran to the end.
		String outputString = keywordMatcher.replaceAll("");

		// Only the instances with assignments are modified rather than the "=" sign alone
		Matcher assignmentMatcher1 = assignmentPattern1.matcher(outputString);
		if (assignmentMatcher1.find()) {
			Logging.writeMessage(4, "DFHPI9545W", null);
		}
		// Initialisers are stripped but the terminator is kept. "int a = 5;" becomes "int a;", and
		// the next step turns "int a = 1, b;" into "int a, b;".
		outputString = assignmentMatcher1.replaceAll(";");
		// Handling for instances with assignments followed by a comma
		Matcher assignmentMatcher2 = assignmentPattern2.matcher(outputString);
		if (assignmentMatcher2.find()) {
			Logging.writeMessage(4, "DFHPI9546W", null);
		}
		outputString = assignmentMatcher2.replaceAll(",");

		return outputString;
	}

	// This will now load mainStruct with members
	private boolean findMainObjects(String input, String fileName) throws CICSWSDLParseException {
		log.println(LINE_SEPARATOR + LINE_SEPARATOR + "Scanning for Top-level Structures");
		log.println("---------------------------------");
		int lastSplit = 0;
		int openCount = 0;
		int closeCount = 0;
		char current;
		String tempUpper;
		for (int i = 0; i < input.length(); i++) {
			current = input.charAt(i);

			if (current == '{') {
				openCount++;
			} else if (current == '}') {
				closeCount++;
			}
			// A ';' only ends a top-level declaration when the braces seen so far balance. This
			// way the ';' after each member inside a struct does not split it.
			if (openCount == closeCount && current == ';') {
				String objectString = input.substring(lastSplit, i + 1).trim();
				log.println("Top Level Object: " + objectString);
				tempUpper = objectString.toUpperCase(Locale.ENGLISH);
				// If there is a struct with members in braces
				if (tempUpper.indexOf(PACKED_KEYWORD) == 0 && tempUpper.indexOf(STRUCT_KEYWORD) >= 0 &&
								tempUpper.indexOf("{") != -1) {
					// This is a partial structure represented by all the members
					// contained in the curly braces
					parseStruct(objectString, mainStruct, 0, 0, fileName);
				} else if (tempUpper.indexOf(STRUCT_KEYWORD) == 0 && tempUpper.indexOf("{") != -1) {
					// This is a partial structure represented by all the members
					// contained in the curly braces

					parseStruct(objectString, mainStruct, 0, 0, fileName);
				} else if (tempUpper.indexOf(TYPEDEF_KEYWORD) == 0) {
					// This could be an instance of a type that might be defined
					// in this file - means it might be defined by this a
					// struct, but will definitely have an instance
					if (!parseDefinition(objectString, fileName)) {
						return false;
					}
				} else {
					// This could be any one of many things  - None of which are significant
					Logging.writeMessage(4, "DFHPI9547E", new Object[] { objectString });
				}
				// The next declaration starts just after this ';'.
				lastSplit = i + 1;
			}
		}

		// See if we have met DFHCOMMAREA
		if (!foundCommArea) {
			String structType;
			
			// Only picks the word naming the missing structure in the error message.
			switch (super.msgType) {
			case SOAP_REQUEST:
				structType = "Request";
				break;
			case SOAP_RESPONSE:
				structType = "Response";
				break;
			case XML_ELEMENT:
			case XML_TYPE:
				structType = "input";
				break;
			default:
				throw new RuntimeException("INTERNAL ERROR: bad message type - " + super.msgType);
			}
			Logging.writeMessage(12, "DFHPI9548E", new Object[] { structType, DFHCOMMAREA });
			return false;
		}
		return true;
	}

	// This definition might not have structs, as they may just be definitions
	// This method can either support the handling of the definition or pass it on to be
	// handled as a struct
	private boolean parseDefinition(String input, String fileName) throws CICSWSDLParseException {
		String output = null;
		// Here the definition could be one of many,  - It could either be a TYPEDEF for an instance
		if (input.indexOf('{') == -1) {
			parseAliasTypedef(input, fileName);
		} else {
			Matcher typedefMatcher = typedefPattern.matcher(input);
			output = typedefMatcher.replaceAll("");
			Matcher typedefTagMatcher = structTagPattern.matcher(output);

			String tag = null;
			if (typedefTagMatcher.find()) {
				// if found set it to get the group
				tag = typedefTagMatcher.group(1);
			}

			Matcher typedefInstanceMatcher = structInstancePattern.matcher(output);
			String rawNames = null;
			if (typedefInstanceMatcher.find()) {
				rawNames = typedefInstanceMatcher.group(1);
			}
			// With neither a tag nor a name after the closing brace, nothing can refer to the
			// struct, so processing stops.
			if (tag == null && rawNames == null) {
				Logging.writeMessage(12, "DFHPI9549E", null);
				return false;
			} else if (tag != null && rawNames == null) {
				// If there is a tag and no name, this is a struct definition with no instance
				parseStruct(output, mainStruct, 0, 0, fileName);
				return true;
			}
			// mark the third param to 1 to indicate a definition
			List<Member> typedefMembers = parseStruct(output, mainStruct, 1, 0, fileName);
			Iterator<Member> typeIT = typedefMembers.iterator();
			while (typeIT.hasNext()) {
				Member member = typeIT.next();
				addUserType(member.getInstanceName(), member.getType());
			}
		}
		return true;
	}

	// This is an alias TYPEDEF
	private void parseAliasTypedef(String input, String fileName) {
		// For "typedef char NAME [10];" NAME gets an alias of type "char" with dimension [10].
		String output = input.replaceAll("\\s+\\[", "[");
		String name = "";
		String dimension = "";
		String type = "";
		nameDim.clear();
		Matcher variablesMatcher = variablesPattern.matcher(output);
		while (variablesMatcher.find()) {
			nameDim.add(variablesMatcher.group(1));
		}

		output = variablesMatcher.replaceAll("");

		Matcher typedefMatcher = typedefPattern.matcher(output);
		output = typedefMatcher.replaceAll("");

		type = output.trim();
		String current;
		for (Iterator<String> it = nameDim.iterator(); it.hasNext();) {
			current = it.next();
			Matcher nameMatcher = nameDimensionPattern.matcher(current);
			if (nameMatcher.find()) {
				name = nameMatcher.group(1);
				dimension = nameMatcher.group(2);
			} else {
				name = current;
			}
			name = name.trim();
			List<Integer> dims = parseDimensions(dimension, fileName);
			addUserType(name, new AliasType(name, type, dims));
		}
	}

	// Parse the dimensions and return a List containing them all
	private List<Integer> parseDimensions(String dimensions, String fileName) {
		List<Integer> dims = new ArrayList<Integer>();
		Matcher dimMatcher = dimensionPattern.matcher(dimensions);
		String dim;
		int dimension;
		while (dimMatcher.find()) {
			dim = dimMatcher.group(1);
			dimension = Util.stringToInt(dim, 1, fileName);
			// A dimension below 1 is reported and then counted as 1 so parsing can continue.
			if (dimension < 1) {
				Logging.writeMessage(12, "DFHPI9574E", new Object[] { dimensions });
				dimension = 1;
			}
			dims.add(dimension);
		}
		return dims;
	}

	// This parses struct definitions including structs within structs
	// Set source = 1 if this is part of a typedef.
	private List<Member> parseStruct(String input, LanguageStruct parent, int source, int memberPosition, String fileName) throws CICSWSDLParseException {
		LanguageStruct myStruct = new LanguageStruct();
		// Whitespace after commas is removed so instance lists split on ',' with no leading
		// blanks.
		String output = input.replaceAll(",\\s*", ",");
		if (output.indexOf("_Packed ") == 0) {
			myStruct.setPacked(true);
			output = output.replaceFirst("_Packed ", "").trim();
		}

		Matcher structTagMatcher = structTagPattern.matcher(output);
		String typeTag = null;
		if (structTagMatcher.find()) {
			// get this tag
			typeTag = structTagMatcher.group(1);
		} else {
			// add this tag to the name
			typeTag = generateTag();
		}
		myStruct.setTypeName(typeTag);
		// Match the instances of this structure
		Matcher structInstanceMatcher = structInstancePattern.matcher(output);
		String rawStructNames = "";
		if (structInstanceMatcher.find()) {
			// get the structs
			rawStructNames = structInstanceMatcher.group(1);
		}

		// Well if the nameTag matches the DFHCOMMAREA,  don't use an instance of this
		// the struct will be used as the instance
		Matcher nameTagMatcher = nameTagPattern.matcher(typeTag);
		String nameTag = nameTagMatcher.replaceAll("");
		// Only a struct outside a typedef (source 0) sets the flag that the target structure was
		// found.
		if (source == 0 && nameTag.equalsIgnoreCase(DFHCOMMAREA)) {
			foundCommArea = true;
		}

		List<Member> instances = null;
		// A struct whose tag equals the target name becomes its own single instance named after
		// the tag, and names after its closing brace are ignored. "struct DFHREQUEST {...} x;"
		// yields a member DFHREQUEST.
		if (nameTag.equalsIgnoreCase(DFHCOMMAREA)) {
			instances = parseInstances(typeTag, nameTag, fileName);
		} else {
			instances = parseInstances(typeTag, rawStructNames, fileName);
		}

		// Instances from a typedef (source 1) are not added to the parent. parseDefinition
		// registers them as type names instead.
		if (source == 0) {
			Iterator<Member> memberIT = instances.iterator();
			while (memberIT.hasNext()) {
				parent.addMember(memberIT.next(), memberPosition);
			}
		}
		// Use these last few steps to remove trailing characters and get members
		// Removing structInstance from output string
		output = structInstanceMatcher.replaceAll("");

		// trim off the name tag, and wrappers
		output = output.replaceAll("^struct\\s*[^\\s{]*\\s*\\{", "");
		output = output.trim();

		// Look for explicit Middle Structures

		int iterations = 0;
		boolean structsRemaining = true;
		int middleStructsFound = 0;
		int structPos;
		int openCount;
		int closeCount;
		String counterString;
		char current;
		int internalPosition;
		String structString;
		while (structsRemaining) {
			// Escape the potential for an infinite loop.
			if (++iterations > 5000) {
				throw new CICSWSDLParseException(MessageHandler.buildMessage("DFHPI9685E", new Object[] {}));
			}
			Matcher middleStructMatcher = middleStructPattern.matcher(output);
			if (middleStructMatcher.find()) {

				structPos = middleStructMatcher.start();
				// Accounting for a potential _Packed before a middle struct.
				// Check from the position of the struct back to the start of the previous word, compare it
				// to _Packed - if it is, adjust the structPos accordingly
				final String PACKED = "_Packed";
				// First work back looking for a potential start of the word,
				// (space or start of the line)
				int structPosPreviousWord = structPos - 1;
				while (structPosPreviousWord > -1 &&
								Character.isWhitespace(output.charAt(structPosPreviousWord)))
					structPosPreviousWord--;
				// Steps back to the end of the preceding word so that a "_Packed" just before this
				// struct moves structPos onto it. In "int a; _Packed struct {" the struct starts
				// at 15, the scan stops on 'd' at 13, this gives 14, and 14 - 7 = 7 is where
				// "_Packed" begins.
				structPosPreviousWord++;
				if ((structPosPreviousWord - PACKED.length()) > -1) {
					String candidate = output.substring(structPosPreviousWord - PACKED.length(), structPosPreviousWord);
					if (PACKED.equals(candidate)) {
						// We have found a _Packed that belongs with this struct. Reset
						// Struct position.
						structPos = structPosPreviousWord - PACKED.length();
					}
				}
				openCount = 0;
				closeCount = 0;
				counterString = output.substring(0, structPos);
				// Count the number of ';' that have already occurred
				// but we don't have to test the count as this will be
				// the internal position...
				internalPosition = 0 + middleStructsFound;
				for (int i = 0; i < counterString.length(); i++) {
					if (counterString.charAt(i) == ';') {
						internalPosition++;
					}
				}
				middleStructsFound++;
				int i = structPos;
				while (i < output.length()) {
					current = output.charAt(i);
					if (current == '{') {
						openCount++;
					} else if (current == '}') {
						closeCount++;
					}
					if (openCount == closeCount && current == ';') {
						// We've found it - turn it into a member
						structString = output.substring(structPos, i + 1);
						parseStruct(structString, myStruct, 0, internalPosition, fileName);
						// Remove the remains of middle-struct, after its completion,  from the 
						// outer struct definition. Otherwise, we'll try to parse the '}'
						// as a member.

						output = output.substring(0, structPos) + output.substring(i + 1);
						break;
					}
					i++;
				}
			} else {
				structsRemaining = false;
			}
		}

		// Only plain members remain. Splitting on ';' drops the terminators, which parseMember
		// adds back.
		String[] members = output.trim().split(";");

		for (int i = 0; i < members.length; i++) {
			parseMember(members[i], myStruct, fileName);
		}

		boolean added = addUserType(myStruct.getTypeName(), myStruct);
		if (false == added) {
			throw new CICSWSDLParseException(MessageHandler.buildMessage("DFHPI9550E", new Object[] { myStruct.getTypeName() }));
		}

		return instances;
	}

	// This creates instances of the struct
	private List<Member> parseInstances(String typeTag, String rawInstanceNames, String fileName) {
		List<Member> instanceMembers = new ArrayList<Member>();
		// An empty name list splits into one empty string, which the check below skips, so no
		// instances result.
		String instances[] = rawInstanceNames.split(",");

		// For each instance, parse the name, and any dimensions it might have.
		for (int i = 0; i < instances.length; i++) {
			// disregard the ""s sometimes caused be near boundary additions to the arrays
			if (!instances[i].equals("")) {
				String name = "";
				String dimension = "";
				// Certainly an instance
				instances[i] = instances[i].trim();
				// Remove whitespace between name and dimension
				instances[i] = instances[i].replaceAll("\\s+\\[", "[");
				// Check for a dimension
				Matcher nameMatcher = nameDimensionPattern.matcher(instances[i]);
				if (nameMatcher.find()) {
					// As we have found it, match what's in the brackets
					name = nameMatcher.group(1);
					dimension = nameMatcher.group(2);
				} else {
					// Otherwise,  set whole thing as name
					name = instances[i];
				}
				// If we are here - name should be set to the instance
				// name,  which might have been set to the whole thing if no
				// dimension has been found. Normally it should be the name, dimensions
				// would be set next
				List<Integer> dims = parseDimensions(dimension, fileName);
				instanceMembers.add(new Member(this, name, typeTag, dims));
			}
		}
		return instanceMembers;
	}

	// This parses the member, determining the name, the type, and any dimensions
	private void parseMember(String inMember, LanguageStruct parent, String fileName) throws CICSWSDLParseException {

		String dimension = "";
		String type = "";
		String name = "";

		// Don't change the original member string
		String member = inMember;
		// nameDim is shared with parseAliasTypedef, so it is cleared before each member.
		nameDim.clear();
		// Always remember the ;
		if (member.indexOf(";") == -1) {
			// variablesPattern needs a ',' or ';' after each name, so the terminator lost in the
			// split is restored.
			member = member + ";";
		}

		// Remove spaces before '['s, ie: treat a[ ] [ 2] as a[][2];
		member = member.replaceAll("\\s+\\[", "[");

		Matcher variablesMatcher = variablesPattern.matcher(member);

		while (variablesMatcher.find()) {
			nameDim.add(variablesMatcher.group(1));
		}

		// At this point  - we have extracted the name(s) and dimensions;
		// what remains is the type

		member = variablesMatcher.replaceAll("");

		type = member.trim();

		// remove excess whitespace
		String[] typeTokens = type.split(" ");
		StringBuilder temp = new StringBuilder();
		for (int i = 0; i < typeTokens.length; i++) {
			if (!typeTokens[i].equals("")) {
				temp.append(typeTokens[i] + " ");
			}
		}
		type = temp.toString().trim();

		String current;
		String memberType = type;

		for (Iterator<String> it = nameDim.iterator(); it.hasNext();) {
			current = it.next();
			// Restored for every name, because the char array branch replaces type with a
			// generated tag. In "char a[5], b[6];" both names start from "char".
			type = memberType;
			Matcher nameMatcher = nameDimensionPattern.matcher(current);
			if (nameMatcher.find()) {
				// As we have found it, match what's in the brackets, which will be a dimension
				name = nameMatcher.group(1).trim();
				dimension = nameMatcher.group(2);
			} else {
				// Otherwise it's just a name
				name = current.trim();
				dimension = "";
			}
			List<Integer> dims = parseDimensions(dimension, fileName);
			// A char16_t without a dimension is treated as a single-element array
			if (type.equals("char16_t") && dims.size() == 0)
				dims.add(new Integer(1));
			// indexOf matches any type containing "char", so "unsigned char", "wchar_t" and
			// "char16_t" arrays all come here. A char with no dimension keeps its type name.
			if (type.indexOf("char") != -1 && dims.size() > 0) {
				ICM.ICMDataType dataType =
					ICM.ICMDataType.CHAR_ARRAY;

				if (type.indexOf("wchar") != -1)
					dataType =
						ICM.ICMDataType.WIDE_CHAR_ARRAY;
				else if (type.contains("char16_t")) {
					if (!MappingLevelHelper.supportsMappingLevel_4_0(mappingLevel)) {
						// char16_t types are supported only in Mapping Level 4.0 and above.
						throw new CICSWSDLParseException(MessageHandler.buildMessage("DFHPI9724E",
								new Object[] { "char16_t", ICM.MAPPING_LEVELS[8], ICM.MAPPING_LEVELS[mappingLevel] }));
					}
					dataType = ICM.ICMDataType.UTF16_CHAR_ARRAY;
					props.setProperty("UTF-16", Boolean.TRUE.toString());
				}

				// Create a new primitive type for the character array
				type = generateTag();

				if (dataType.equals(ICM.ICMDataType.CHAR_ARRAY)) {
					// Mapping level 3 supports dates.
					if (dims.get(dims.size() - 1).equals(8) && MappingLevelHelper.supportsMappingLevel_3_0(mappingLevel) && useAbstimeDates) {
						dataType = ICM.ICMDataType.ABSTIME;
					}
				}

				// The last dimension becomes the length of the primitive
				int lastDimension = dims.size() - 1;

				// The last dimension becomes the string length and is removed from the member's
				// dimensions. "char n[3][10]" gives a primitive of length 10 and a member with
				// dimension [3].
				addUserType(type, new Primitive(type, dataType, dims.remove(lastDimension).intValue(), mappingStrategy));
			}

			parent.addMember(new Member(this, name, type, dims));
		}
	}

	/**
	 * Find all the CICS Provided fields and resolve them.
	 * 
	 * @throws CICSWSDLException
	 */
	private void resolveMainStruct() throws CICSWSDLException {
		boolean foundMainStruct = false;
		// Only the first top-level member whose name matches the target, ignoring case, is
		// generated; other members are left out.
		Iterator<Member> it = mainStruct.getOrderedMembers().iterator();
		Member member;
		String dfhcommarea;
		while (it.hasNext()) {
			// take the commarea member
			member = it.next();
			dfhcommarea = member.getInstanceName();
			// then match it, if equal to dfhcommarea. This is the main struct. if not,  we'll allow for a
			// partial program_interface
			if (dfhcommarea.equalsIgnoreCase(DFHCOMMAREA)) {
				log.println(LINE_SEPARATOR + "Found Main-Structure '" + DFHCOMMAREA + "'.");
				foundMainStruct = true;
				// ICM generation starts at the target, with an empty set and the packed flag of
				// mainStruct.
				member.generateICM(DFHCOMMAREA, this, new HashSet<>(), mainStruct.isPacked());
				break;
			}
		}
		if (!foundMainStruct) {
			throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9551E", new Object[] { DFHCOMMAREA }));
		}
	}

	// This method will generate a unique tag and return it
	private static String generateTag() {
		// The counter is static, so tags keep rising across every instance of this class:
		// dfh_reserved0, dfh_reserved1 and so on.
		String generated = "dfh_reserved" + generatedName;
		generatedName++;
		return generated;
	}

}
