package com.ibm.cics.wsdl.c;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMFixedRepeatEntry;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.ws2ls.MakeLang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

/**
 * Class contains the C specific aspects of language structure
 * generation. This class is based on the MakeLang provider class and 
 * uses this as a starting point. This class generates C and C++ structures.
 * 
 * @see MakeLang
 */
public class MakeC extends MakeLang {

	static final String COPYRIGHT =
		"Licensed Materials - Property of Example 5655-Y04 (c) Copyright Example Corp. 2004, 2015 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	private static final String SCCSID =
		"@(#) ,COM2-201910171409 %I% %E% %U%";



	/*
	 * Number of spaces per nesting level
	 */
	private static final int LANGSTRUCT_INDENT = 2;

	/*
	 * Extra spaces of indent for data lines
	 */
	private static final int LANGSTRUCT_LINE = 2;

	/*
	 * Max length of a line for this language in characters
	 */

	private static final int MAX_LINE_LENGTH = 79;

	/*
	 * Max length of a variable/field/struct name
	 */
	public static final int MAX_VARIABLE_LENGTH = 50;
	
	/**
	 * Max length of a variable assuming the name used for a container
	 */
	public static final int MAX_VARIABLE_LENGTH_FOR_CONTAINER_NAMES = 44; // allow up to '_num'/'_cont' suffixes, which is the most we need to consider
	public static final int MAX_VARIABLE_LENGTH_FOR_CONTAINER_NAMES_OLD = 45; // allow up to '_num'/'_cont' suffixes, which is the most we need to consider
	
	/*
	 * Line termination character
	 */
	private static final String LINE_TERMINATOR = ";";

	/*
	 * Natural name seperator character
	 */
	private static final String NATURAL_SEPERATOR = "_";

	/*
	 * Pattern used to identify invalid characters in naming
	 * for this language
	 */
	private static final Pattern illegalCharsPattern =
		Pattern.compile("(\\W)");

	/*
	 * Pattern used to identify invalid first character
	 * in naming for this language
	 */
	private static final Pattern firstCharPattern =
		Pattern.compile("^[^a-zA-Z]");

	private boolean isC;

	/*
	 * Comment block alignment fixup
	 */
	private static final int COMMENT_FORMAT_ADJUSTMENT = 2;

	/*
	 * Internal keywords help avoid overlaps with reserved words
	 */
	private static final Map<String, Boolean> internalKeywords = new HashMap<String, Boolean>();
	static {
		internalKeywords.put("auto", Boolean.TRUE);
		internalKeywords.put("break", Boolean.TRUE);
		internalKeywords.put("case", Boolean.TRUE);
		internalKeywords.put("char", Boolean.TRUE);
		internalKeywords.put("const", Boolean.TRUE);
		internalKeywords.put("continue", Boolean.TRUE);
		internalKeywords.put("default", Boolean.TRUE);
		internalKeywords.put("do", Boolean.TRUE);
		internalKeywords.put("double", Boolean.TRUE);
		internalKeywords.put("else", Boolean.TRUE);
		internalKeywords.put("enum", Boolean.TRUE);
		internalKeywords.put("extern", Boolean.TRUE);
		internalKeywords.put("float", Boolean.TRUE);
		internalKeywords.put("for", Boolean.TRUE);
		internalKeywords.put("goto", Boolean.TRUE);
		internalKeywords.put("if", Boolean.TRUE);
		internalKeywords.put("int", Boolean.TRUE);
		internalKeywords.put("long", Boolean.TRUE);
		internalKeywords.put("register", Boolean.TRUE);
		internalKeywords.put("return", Boolean.TRUE);
		internalKeywords.put("short", Boolean.TRUE);
		internalKeywords.put("signed", Boolean.TRUE);
		internalKeywords.put("sizeof", Boolean.TRUE);
		internalKeywords.put("static", Boolean.TRUE);
		internalKeywords.put("struct", Boolean.TRUE);
		internalKeywords.put("switch", Boolean.TRUE);
		internalKeywords.put("typedef", Boolean.TRUE);
		internalKeywords.put("union", Boolean.TRUE);
		internalKeywords.put("unsigned", Boolean.TRUE);
		internalKeywords.put("void", Boolean.TRUE);
		internalKeywords.put("volatile", Boolean.TRUE);
		internalKeywords.put("while", Boolean.TRUE);
		internalKeywords.put("and", Boolean.TRUE);
		internalKeywords.put("and_eq", Boolean.TRUE);
		internalKeywords.put("bitand", Boolean.TRUE);
		internalKeywords.put("bitor", Boolean.TRUE);
		internalKeywords.put("compl", Boolean.TRUE);
		internalKeywords.put("not", Boolean.TRUE);
		internalKeywords.put("not_eq", Boolean.TRUE);
		internalKeywords.put("or", Boolean.TRUE);
		internalKeywords.put("or_eq", Boolean.TRUE);
		internalKeywords.put("xor", Boolean.TRUE);
		internalKeywords.put("xor_eq", Boolean.TRUE);
		internalKeywords.put("asm", Boolean.TRUE);
		internalKeywords.put("bool", Boolean.TRUE);
		internalKeywords.put("class", Boolean.TRUE);
		internalKeywords.put("const_cast", Boolean.TRUE);
		internalKeywords.put("delete", Boolean.TRUE);
		internalKeywords.put("dynamic_cast", Boolean.TRUE);
		internalKeywords.put("explicit", Boolean.TRUE);
		internalKeywords.put("export", Boolean.TRUE);
		internalKeywords.put("false", Boolean.TRUE);
		internalKeywords.put("friend", Boolean.TRUE);
		internalKeywords.put("inline", Boolean.TRUE);
		internalKeywords.put("mutable", Boolean.TRUE);
		internalKeywords.put("namespace", Boolean.TRUE);
		internalKeywords.put("new", Boolean.TRUE);
		internalKeywords.put("operator", Boolean.TRUE);
		internalKeywords.put("private", Boolean.TRUE);
		internalKeywords.put("protected", Boolean.TRUE);
		internalKeywords.put("public", Boolean.TRUE);
		internalKeywords.put("reinterpret_cas", Boolean.TRUE);
		internalKeywords.put("static_cast", Boolean.TRUE);
		internalKeywords.put("template", Boolean.TRUE);
		internalKeywords.put("this", Boolean.TRUE);
		internalKeywords.put("throw", Boolean.TRUE);
		internalKeywords.put("true", Boolean.TRUE);
		internalKeywords.put("try", Boolean.TRUE);
		internalKeywords.put("typeid", Boolean.TRUE);
		internalKeywords.put("typename", Boolean.TRUE);
		internalKeywords.put("using", Boolean.TRUE);
		internalKeywords.put("virtual", Boolean.TRUE);
		internalKeywords.put("wchar_t", Boolean.TRUE);
	};

	public MakeC(ICM.XMLContentType messageType,
			QName artifactName,
			String pdsName,
			String structName,
			boolean isCLang,
			int mappingLevel,
			int mep,
			int langStructIncrement,
			boolean runZOS,
			int tool,
			Map<QName, String> typeMemberNameMap,
			Properties theInputParms) {
		super(
				messageType,
				artifactName,
				pdsName,
				structName,
				internalKeywords,
				true,
				mappingLevel,
				mep ,
				langStructIncrement,
				runZOS,
				tool,
				typeMemberNameMap,
				theInputParms);
		isC = isCLang;
	}

	protected final void gotFixedRepeat(ICMFixedRepeatEntry fixRepeat,
			boolean isStructural) throws CICSWSDLException {
		super.gotFixedRepeat(fixRepeat, isStructural, 99999);
	}

	/**
	 * Adds the opening lines of the outer structure to the current block.
	 * 
	 * @param name
	 *            The name of the structure
	 */
	protected void buildOuterStructLine(String name) {
		block.addElement("struct " + name);
		block.addElement("{ ");
	}

	/**
	 * Adds the opening lines of an inner structure to the current block.
	 * 
	 * @param name
	 *            The name of the structure
	 */
	protected void buildStructLine(
			String name,
			int level,
			Stack<ICMFixedRepeatEntry> repeatStack) {

		StringBuilder line = new StringBuilder();
		for (int i = 0; i <= (block.getNestingLevel() * LANGSTRUCT_INDENT); i++) {
			line.append(" ");
		}
		String copyIndent = line.toString();

		block.addElement(copyIndent + "struct");
		block.addElement(copyIndent + "{ ");
	}

	/**
	 * Returns a string containing the formatted occurs clause
	 * @param o the occurrences number
	 * @return the occurrences formatted appropriately for the language
	 */
	protected String formatOccurs(int o) {

		String s = "";

		if (o > 1) {
			if (!runZOS) {
				s = "[" + o + "]";
			} else {
				s = "??(" + o + "??)";
			}
		}

		return s;
	}

	/**
	 * Builds the declaration line for a data element.
	 * 
	 * @param name
	 *            The name of the data element in naturals
	 * @param type
	 *            type of the variable
	 * @param lar
	 *            lar of the variable
	 * @param digits
	 *            number of digits (ignored for C)
	 * @param packedFlag
	 *            is the field packed (ignored for C)
	 * @param scale
	 *            scale of the variable (ignored for C)
	 */
	protected String buildDataLine(
			String name,
			ICM.ICMDataType type,
			int lar,
			int digits,
			boolean packedFlag,
			int scale,
			Stack<ICMFixedRepeatEntry> repeatStack,
			ICM.VaryingLength mappingStrategy,
			boolean signLeading,
			boolean separateChar,
			String odoTargetFieldName,
			int minLength) throws CICSWSDLException {

		StringBuilder line = new StringBuilder();
		for (int i = 0; i <= (block.getNestingLevel() * LANGSTRUCT_INDENT + LANGSTRUCT_LINE); i++) {

			line.append(" ");
		}

		line.append(buildC(name, type, lar, repeatStack));

		return line.toString();
	}

	/**
	 * Builds the C declaration for a data element, including array dimensions.
	 * 
	 * @param name
	 *            The name of the data element in naturals
	 * @param dataType
	 *            type of the variable
	 * @param lar
	 *            lar of the variable
	 */
	private String buildC(
			String name,
			ICM.ICMDataType dataType,
			int lar,
			Stack<ICMFixedRepeatEntry> repeatStack)
	throws CICSWSDLException {

		StringBuilder result = new StringBuilder();
		String larBit = null;

		switch (dataType) {
		case CHAR_ARRAY:
		case HEX_ARRAY:
		case BASE64_ARRAY:
		case ABSTIME:
		case UTF16_CHAR_ARRAY:
		{
			if (dataType
					.equals(ICM.ICMDataType.ABSTIME)) {
				lar = 8;
			}
			if (dataType.equals(ICM.ICMDataType.UTF16_CHAR_ARRAY)) {
				result.append("char16_t ");
			} else {
				result.append("char ");
			}

			result.append(name);
			if (!runZOS) {
				larBit = "[" + lar + "]";
			} else {
				larBit = "??(" + lar + "??)";
			}
			break;
		}
		case BYTE:
			result.append("signed char " + name);
			break;
		case UNSIGNED_BYTE:
			result.append("char " + name);
			break;
		case SHORT:
			result.append("short " + name);
			break;
		case UNSIGNED_SHORT:
			result.append("unsigned short " + name);
			break;
		case INT:
			result.append("int " + name);
			break;
		case UNSIGNED_INT:
			result.append("unsigned int " + name);
			break;
		case LONG:
			result.append("long long " + name);
			break;
		case UNSIGNED_LONG:
			result.append("unsigned long long " + name);
			break;
		case BOOLEAN:
			if (isC) {
				if (MappingLevelHelper.supportsMappingLevel_1_2(this.mappingLevel)) {
					result.append("char " + name);
				} else {
					result.append("short " + name);
				}
			} else {
				result.append("bool " + name);
			}
			break;
		case HFP_SHORT:
		case BFP_FLOAT:
			result.append("float " + name);
			break;
		case HFP_LONG:
		case BFP_DOUBLE:
			result.append("double " + name);
			break;
		default:
			// should never happen 
			throw new CICSWSDLException(
					"INTERNAL_ERROR: Internal problem. ICM Type '"
					+ dataType + "' not recognised.");
		}
		while (!repeatStack.empty()) {
			int dimension = repeatStack.pop().getOccurances();
			if (dimension == 1 && MappingLevelHelper.supportsMappingLevel_2_1(mappingLevel)) {
				// This is ok. Just use the inner element
			} else {
				if (!runZOS) {
					result.append("[" + dimension + "]");
				} else {
					result.append("??(" + dimension + "??)");
				}
			}
		}
		if (larBit != null) {
			result.append(larBit);
		}

		result.append(LINE_TERMINATOR);
		return result.toString();
	}

	/**
	 * Should add comments about the structure definition itself. Such as this
	 * structure is for the interface Foo and location Bar in system Foo-Bar-Baz
	 * 
	 * @param comments
	 *            comments holds details about the operation and system
	 */
	protected final void addEntireStructureComments(List<String> comments) {

		super.addEntireStructureComments(comments);

		block.addElement("struct " + structName);
		block.addElement("{ ");
	}

	protected final void markEnd() {
		block.addElement("};");
		if (!block.hasData()) {
			// this was an empty block
			blockManager.removeTopBlock(block);
		}
	}

	/**
	 * Closes a sructure. The assumption is that you have added all the fields
	 * then call this method to generate the closing of the structure. The 
	 * details of this structure are in the current topBlock.
	 */
	protected void closeInnerBlock() {
		StringBuilder line = new StringBuilder();

		for (int i = 0; i <= (block.getNestingLevel() * LANGSTRUCT_INDENT); i++) {
			line.append(" ");
		}

		line.append("} " + block.getName());

		Stack<ICMFixedRepeatEntry> dims = block.getDimensions();

		while (!dims.isEmpty()) {
			line.append(formatOccurs(dims.pop().getOccurances()));
		}
		line.append(LINE_TERMINATOR);
		block.addElement(line.toString());

		block.addElement(" ");
	}

	protected void closeOuterBlock() {
		block.addElement("};");
	}

	/**
	 * This method checks that the string passed in is valid in the language
	 * used by the current ICM. The string is converted to a usable string
	 * @param basename the string to be verified
	 * @return string that can be used a variable name based on the basename
	 * e.g. prefix added if first character is a digit
	 */
	protected final String ensureValidInLang(String basename) {

		// remove illegal characters
		Matcher illegalMatcher = illegalCharsPattern.matcher(basename);
		String validName = illegalMatcher.replaceAll("X");
		// ensure first character is not an illegal one
		Matcher firstCharMatcher = firstCharPattern.matcher(validName);
		validName = firstCharMatcher.replaceAll("X");

		return validName;
	}

	/**
	 * This method checks that the string passed in does not exceed the 
	 * maximum length permitted. The string will be truncated and format
	 * may not be consistent throughout app. Mostly used for variables/structures
	 * @param basename the string to be verified
	 * @return string that can be used a variable name based on the basename of
	 * the correct length
	 */
	protected final String ensureValidVariableLength(String basename) {

		return shrinkToFit(basename, MAX_VARIABLE_LENGTH);
	}

	/**
	 * This method checks that the string passed in does not exceed the 
	 * maximum length permitted for Container IDs. 
	 * The string will be truncated and format
	 * may not be consistent throughout app.
	 * @param basename the string to be verified
	 * @return string that can be used a variable name based on the basename of
	 * the correct length
	 */
	protected final String ensureValidContainerIDLength(String basename) {
		return shrinkToFit(basename, MAX_VARIABLE_LENGTH);
	}

	/**
	 * This method provides the value of the initial nesting level to be used
	 * @return the value to be used as an initial nesting level for the
	 * function of this class
	 */
	protected final int getInitialNestingLevel() {
		return 0;
	}

	/*
	 * Generates the block of whitespace to precede any comment line
	 */
	protected final String generateIndentForComments() {
		StringBuilder format = new StringBuilder();

		for (int i = 0; i <= (block.getNestingLevel() * LANGSTRUCT_INDENT + LANGSTRUCT_LINE); i++) {

			format.append(" ");
		}
		return format.toString();
	}

	/*
	 * Returns the maximum length for a line in this language before it is 
	 * reformatted to fit
	 */
	protected final int getMaxLineLength() {
		return MAX_LINE_LENGTH;
	}

	/*
	 * Drops block comment lines from the input and prefixes the closing
	 * header line
	 */
	protected final List<String> removeCommentsFromStringList(List<String> input) {
		List<String> output = new ArrayList<String>();
		if (input.isEmpty()) {
			return output;
		}
		boolean commentStarted = false;

		Iterator<String> it = input.iterator();
		while (it.hasNext()) {
			String line = (String) it.next();

			if (line.trim().startsWith("/*") || (commentStarted == true)) {
				commentStarted = true;
			} else {
				output.add(line);
			}
			if (line.indexOf("*/") != -1) {
				commentStarted = false;
			}

		}
		output.add(0, " ");
		output.add(0, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/");
		return output;
	}

	/**
	 * Formats the input is such a way as to make it presentable as a header 
	 * comment in the resulting language
	 * 
	 * For c the output is as follows
	 *
	 * <pre><code>
	 * /*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 *  | This is a comment in the form of a header
	 *  +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*****
	 * </code></pre>
	 * 
	 * @param input the comment lines to be formatted
	 * @return the comment lines formatted for this language
	 */
	protected final List<String> addHeaderFormatting(List<String> input) {
		if (input.size() == 0) {
			input.add("/* " + MessageHandler.getMessage("HLL_COMMENT_EMPTY") + " */");
			return input;
		}
		for (int i = 0; i < input.size(); i++) {
			String line = (String) input.get(i);
			line = line.replaceAll("/\\*", "<*");
			line = line.replaceAll("\\*/", "*>");
			line = "| " + line;
			input.remove(i);
			input.add(i, line);
		}

		input.add(0, "/*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		return input;
	}

	protected String getTopLevelStrucName(String baseName) {
		return getMemberName() + NATURAL_SEPERATOR + baseName;
	}

	protected String getContentName(String baseName) {
		baseName = shrinkToFit(baseName, 40);
		return baseName + NATURAL_SEPERATOR + "value";
	}

	protected String getAttributeName(String localName, String elName, boolean nil) {

		localName = shrinkToFit(localName, 17); 
		if (nil) {
			elName = shrinkToFit(elName, 13);
			return "attr_" + localName + NATURAL_SEPERATOR + elName
			+ NATURAL_SEPERATOR + "value";
		} else {
			return "attr_" + localName + NATURAL_SEPERATOR + "value";
		}
	}

	protected String getAttributeExistenceByteName(String localName, String elName, boolean nil) {
		localName = shrinkToFit(localName, 17);
		if (nil) {
			elName = shrinkToFit(elName, 13);
			return "attr_" + localName + NATURAL_SEPERATOR + elName
			+ NATURAL_SEPERATOR + "exist";
		} else {
			return "attr_" + localName + NATURAL_SEPERATOR + "exist";

		}
	}


	protected String getContainerFieldName(String baseName) {

		int truncationPoint = MAX_VARIABLE_LENGTH_FOR_CONTAINER_NAMES; // allow up to '_num'/'_cont' suffixes

		if ( !MappingLevelHelper.supportsMappingLevel_2_1(mappingLevel) ) {
			truncationPoint = MAX_VARIABLE_LENGTH_FOR_CONTAINER_NAMES_OLD; 
		}

		if ( MappingLevelHelper.supportsMappingLevel_1_1( mappingLevel ) ) {
			baseName = shrinkToFit(baseName, truncationPoint);
		}

		return baseName + NATURAL_SEPERATOR + "cont";

	}

	protected String getDescriminatorFieldName(String baseName) {
		int truncationPoint = MAX_VARIABLE_LENGTH_FOR_CONTAINER_NAMES; // allow up to '_num'/'_cont' suffixes
		baseName = shrinkToFit(baseName, truncationPoint);
		return baseName + NATURAL_SEPERATOR + "enum";
	}

	protected String buildEnumerationValueLine(String name, String value) {
		// No enumeration value line is generated for C
		return null;
	}

	protected String getContainerOccurencesFieldName(String baseName) {
		int truncationPoint = MAX_VARIABLE_LENGTH_FOR_CONTAINER_NAMES; // allow up to '_num'/'_cont' suffixes, which is the most we need to consider

		if ( !MappingLevelHelper.supportsMappingLevel_2_1(mappingLevel) ) {
			truncationPoint = MAX_VARIABLE_LENGTH_FOR_CONTAINER_NAMES_OLD; 
		}

		if ( MappingLevelHelper.supportsMappingLevel_1_1( mappingLevel ) ) {
			baseName = shrinkToFit(baseName, truncationPoint);
		}

		return baseName + NATURAL_SEPERATOR + "num";
	}

	protected int getCommentAdjustment() {
		return COMMENT_FORMAT_ADJUSTMENT;
	}

	protected String getLineTerminator() {
		return LINE_TERMINATOR;
	}

	protected String getNaturalSeperator() {
		return NATURAL_SEPERATOR;
	}

	protected String buildContainerNumberLine(
			String contid,
			int level) {

		String fieldName = getContainerOccurencesUniqueFieldName(contid, true);

		return generateIndentForComments()
		+ "int "
		+ fieldName
		+ LINE_TERMINATOR;
	}

	protected String buildContainerNameLine(
			String contid,
			int level) {

		String fieldName = getContainerUniqueFieldName(contid, true);

		if (!runZOS) {
			return generateIndentForComments()
			+ "char "
			+ fieldName
			+ "[16]"
			+ LINE_TERMINATOR;
		} else {
			return generateIndentForComments()
			+ "char "
			+ fieldName
			+ "??(16??)"
			+ LINE_TERMINATOR;
		}
	}

	protected String buildDescriminatorNameLine(
			String contid,
			int level) {

		String fieldName = getDescriminatorUniqueFieldName(contid, true);

		if (!runZOS) {
			return generateIndentForComments()
			+ "char "
			+ fieldName
			+ LINE_TERMINATOR;
		} else {
			return generateIndentForComments()
			+ "char "
			+ fieldName
			+ LINE_TERMINATOR;
		}
	}

	protected String getVaryingLengthCountName(String baseName) {
		baseName = shrinkToFit(baseName, 20);
		return baseName + NATURAL_SEPERATOR + "length";
	}

	@Override
	protected boolean supportsPureDBCS() {
		return false;
	}
}
