/*
 * Turns the structure that MakeLang walks into PL/1 or PL/X declaration text, through overridden
 * hooks that either return a line or append one to the shared block. Each field line joins
 * formatLevel's indented level number, formatName's padded name with any dimensions, buildPL1's
 * type attributes and a trailing comma. The PLIType chosen at construction selects attribute
 * spellings, alignment words and length limits throughout. Name hooks make identifiers legal
 * (ensureValidInLang), shorten them with shrinkToFit limits and add suffixes such as _value or
 * _cont. markEnd and closeOuterBlock turn the last trailing comma into the semicolon that ends the
 * statement, and the header hooks wrap descriptive text in a comment banner.
 */
package com.ibm.cics.wsdl.pl1;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMFixedRepeatEntry;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.ParmChecker;
import com.ibm.cics.wsdl.ws2ls.Element;
import com.ibm.cics.wsdl.ws2ls.MakeLang;

import java.text.DecimalFormat;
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
 * Generates a PL/1 (or PL/X) language structure.
 */
public class MakePL1 extends MakeLang {
    final static String COPYRIGHT =
            "Licensed Materials - Property of Example Corp " + "5655-Y04 (c) Copyright Example Corp. 2004, 2016 All Rights Reserved. "
                    + "US Government Users Restricted Rights - Use, duplication or disclosure "
                    + "restricted by GSA ADP Schedule Contract with Example Corp.";

    private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

    /**
     * Width that formatName pads each name to, so that type attributes line up in one column; it
     * also bounds container ID names, less the space reserved in ensureValidContainerIDLength.
     */
    public static final int MAX_VARIABLE_LENGTH = 31;

    /**
     * Spaces before the level number; each nesting level adds two more.
     */
    private static final int LANGSTRUCT_INDENT = 2;

    /**
     * Maximum length of a generated line
     */
    private static final int MAX_LINE_LENGTH = 71;

    /**
     * Returned unchanged by getCommentAdjustment for the superclass's comment layout.
     */
    private static final int COMMENT_FORMAT_ADJUSTMENT = 3;

    @SuppressWarnings({"unused"})
    private static final String PLI_OFFSET = " ";

    /**
     * Put in place of the last comma by replaceComma, so that the whole DCL statement ends with a
     * semicolon.
     */
    private static final String STATEMENT_TERMINATOR = ";";

    /**
     * Ends every member line, because PL/1 separates the members of one declaration with commas.
     */
    private static final String LINE_TERMINATOR = ",";

    /**
     * Joins name parts such as a member prefix and its suffix, as in name_value or attr_x_exist.
     */
    private static final String NATURAL_SEPERATOR = "_";

    /**
     * Selects the dialect for buildPL1, buildContainerNumberLine, formatting and naming; PLX gets
     * BDY() boundary attributes in place of ALIGNED/UNALIGNED.
     */
    public enum PLIType {
        /**
         * Use idomatic PL/1
         */
        PLI_ENTERPRISE,

        /**
         * Use non-idomatic PL/1
         */
        PLI_OTHER,

        /**
         * Use PL/X
         */
        PLX;
    }

    /**
     * Matches any one character other than a letter, digit, $, @, # or underscore;
     * ensureValidInLang replaces each match with X.
     */
    private static final Pattern invalidCharsPattern = Pattern.compile("[^a-zA-Z0-9$@#_]");

    /**
     * Matches only the first character, and only when it is not a letter, so the name keeps its
     * length when that character becomes X.
     */
    private static final Pattern firstCharAlphabeticPattern = Pattern.compile("^[^a-zA-Z]");

    /**
     * Matches a single underscore at the very end of the name.
     */
    private static final Pattern underscorePattern = Pattern.compile("_$");

    /**
     * Used only when hyphens are to become underscores, at mapping level 4.2 or with
     * HYPHENS-AS-UNDERSCORES=YES.
     */
    private static final Pattern hyphenPattern = Pattern.compile("-");

    /**
     * Handed to the superclass constructor as its keyword table; no entry is put into it in this
     * class.
     */
    private static final Map<String, Boolean> internalKeywords = new HashMap<String, Boolean>();

    /**
     * Field initializers and the constructor's assignment run only after the superclass
     * constructor returns, so any override invoked during that constructor sees null here;
     * ensureValidInLang guards against that.
     */
    private PLIType pliType = PLIType.PLI_ENTERPRISE;

    /**
     * Default maximum length of a character array in bytes.
     */
    private static final int MAX_CHAR_ARRAY_LENGTH = 32767;

    /**
     * Passes all settings except pliType through to MakeLang, along with this class's keyword map
     * and false; the dialect is stored afterwards, once super has returned.
     */
    public MakePL1(ICM.XMLContentType messageType, QName artifactName, String pdsName, String structName, PLIType pliType,
            int mappingLevel, int mep, int langStructIncrement, boolean runZOS, int tool,
            Map<QName, String> typeMemberNameMap, Properties theInputParms) {
        super(messageType, artifactName, pdsName, structName, internalKeywords, false, mappingLevel, mep,
                langStructIncrement, runZOS, tool, typeMemberNameMap, theInputParms);
        this.pliType = pliType;
    }

    @Override
    protected final void gotFixedRepeat(ICMFixedRepeatEntry fixRepeat, boolean isStructural)
            throws CICSWSDLException {
        // The superclass receives 0 when the mapping level requires level-1 behaviour and 1
        // otherwise, so every PL/1 repeat goes through one path with the mapping-level choice made
        // here.
        if (MappingLevelHelper.requiresMappingLevel_1(mappingLevel)) {
            super.gotFixedRepeat(fixRepeat, isStructural, 0);
        } else {
            super.gotFixedRepeat(fixRepeat, isStructural, 1);
        }
    }

    @Override
    protected String buildDataLine(String name, ICM.ICMDataType type, int lar, int fractions, boolean aligned,
            int level, Stack<ICMFixedRepeatEntry> repeatStack, ICM.VaryingLength mappingStrategy, boolean signLeading,
            boolean separateChar, String odoTargetFieldName, int minLength) throws CICSWSDLException {
        // Build the pli
        String pl1 = buildPL1(type, lar, fractions, aligned, pliType, mappingStrategy, name);

        // Format the level
        String levelValue = formatLevel(level);

        // Format the name
        StringBuilder formattedName = new StringBuilder(name);

        // Add a space for occurences
        formattedName.append(" ");

        // Build any occurs statements
        while (!repeatStack.empty()) {
            // Popping empties the caller's stack, so each pending repeat is used by exactly one
            // line; dimensions come out top of stack first, so pushes of 5 then 3 give "name
            // (3)(5)".
            int dimension = repeatStack.pop().getOccurances();
            // formatOccurs adds nothing for a count of 1 or less, so a single occurrence leaves
            // the name undimensioned.
            formattedName.append(formatOccurs(dimension));
        }
        // The trailing space added before the dimensions is part of the padded text, so short
        // names still reach the 31-column type column.
        String formattedNameStr = formatName(formattedName.toString());

        // Example: level 1, name "cust", type INT, enterprise, unaligned gives "    Dcl 01 cust"
        // padded to 31 characters, then "SIGNED FIXED BINARY(31) UNALIGNED,".
        return levelValue + formattedNameStr + pl1 + LINE_TERMINATOR;

    }

    @Override
    protected boolean supportsVarMappingAsOneField() {
        return true;
    }

    @Override
    protected void buildStructLine(String name, int level, Stack<ICMFixedRepeatEntry> repeatStack) {

        // Format the level
        String levelValue = formatLevel(level);

        // Format the name
        StringBuilder formattedName = new StringBuilder(name);

        // Add a space for occurences
        formattedName.append(" ");

        // Build any occurs statements
        while (!repeatStack.empty()) {
            // As in buildDataLine, this drains the stack, so the dimensions belong to this group
            // line only.
            int dimension = repeatStack.pop().getOccurances();
            formattedName.append(formatOccurs(dimension));
        }
        // The padded name is trimmed again below, so group lines carry no padding and end straight
        // after the name or dimensions.
        String formattedNameStr = formatName(formattedName.toString());

        // Do the terminator line;

        String line = levelValue + formattedNameStr.trim() + LINE_TERMINATOR;

        // Unlike the data-line hooks, this appends straight to the current block and returns
        // nothing.
        block.addElement(line);

    }

    /**
     * Builds the line holding the number of containers.
     * 
     * @param contid
     *            container name
     * @return the declaration line
     */
    @Override
    protected String buildContainerNumberLine(String contid, int level) {

        // The occurrence count is a 32-bit unsigned field in enterprise PL/1 and PL/X, but a
        // signed 31-bit field in other PL/1; every variant is byte-aligned.
        String pl1 = null;
        switch (pliType) {
            case PLI_OTHER:
                pl1 = "FIXED BINARY(31) UNALIGNED";
                break;
            case PLI_ENTERPRISE:
                pl1 = "UNSIGNED FIXED BINARY(32) UNALIGNED";
                break;
            case PLX:
                pl1 = "FIXED BIN(32) BDY(BYTE)";
                break;
        }

        // The name comes from the superclass's unique-name helper, called with true, so repeated
        // container IDs do not clash.
        String varName = getContainerOccurencesUniqueFieldName(contid, true);
        return formatLevel(level) + formatName(varName) + pl1 + LINE_TERMINATOR;

    }

    /**
     * Builds the line holding the container name.
     * 
     * @param contid
     *            container name
     * @return the declaration line
     */
    @Override
    protected String buildContainerNameLine(String contid, int level) {

        // Container names are held in a fixed 16-character field whatever the dialect.
        String pl1 = "CHAR(16)";
        String varName = getContainerUniqueFieldName(contid, true);
        return formatLevel(level) + formatName(varName) + pl1 + LINE_TERMINATOR;
    }

    /**
     * Builds the line holding the descriminator.
     * 
     * @param contid
     *            container name
     * @return the declaration line
     */
    @Override
    protected String buildDescriminatorNameLine(String contid, int level) {

        // The discriminator is a single character.
        String pl1 = "CHAR(1)";
        String varName = getDescriminatorUniqueFieldName(contid, true);
        return formatLevel(level) + formatName(varName) + pl1 + LINE_TERMINATOR;
    }

    /**
     * Pads a name with spaces to the maximum variable length
     * 
     * @param name
     *            The name to format
     * 
     * @return String the padded name
     */
    private String formatName(String name) {

        // A name of 31 characters or more gets no padding and is never cut, so its type attribute
        // simply follows it.
        int currentLength = name.length();
        int amountToAdd = MAX_VARIABLE_LENGTH - currentLength;
        StringBuilder localName = new StringBuilder(name);
        for (int i = 0; i < amountToAdd; i++) {
            localName.append(" ");
        }

        return localName.toString();
    }

    /**
     * Pretty print a level to the correct number of spaces to make the code
     * look readable. initial 2 spaces are associated with the margin; then a
     * space; then two digits representing the level;
     * 
     * @param level
     * @return
     */
    private String formatLevel(int level) {
        // The two-digit pattern makes level 1 print as 01 and level 5 as 05.
        DecimalFormat myFormatter = new DecimalFormat("00");

        // Level 1, and any level at or below it, always becomes 01; a deeper level is scaled by
        // langstructIncrement, so with an increment of 5, level 3 gives (3-1)*5 = 10.
        int number = 1;
        if (level > 1) {
            number = (level - 1) * langstructIncrement;
        }

        String output = myFormatter.format(number);
        // The DCL keyword is added whenever the computed number is 1, which always happens at
        // level 1 and starts the declaration.
        if (number == 1) {
            output = "Dcl " + output;
        }

        // Now add in white space to line up with parent.
        int numToIndent = LANGSTRUCT_INDENT + (2 * level);

        // Adds 2 + 2*level leading spaces, so level 1 gives "    Dcl 01 " and level 2 with
        // increment 5 gives "      05 ".
        for (int i = 0; i < numToIndent; i++) {
            output = " " + output;
        }

        return (output + " ");
    }

    /**
     * Builds a dimension based on the number of repeats.
     * 
     * @param o
     *            the number of repeats
     * @return a String representation
     */
    @Override
    protected String formatOccurs(int o) {
        // A count of 1 or less gives an empty string, so single items are declared without a
        // dimension.
        String s = "";
        if (o > 1) {
            s = "(" + o + ")";
        }
        return s;
    }

    private void replaceComma() {

        // Without a block nothing has been emitted, so there is no comma to replace.
        if (block == null) {
            return;
        }
        Element e = block.getLastLineWithCommaAtEnd();

        if (e != null) {
            String line = e.getLine();
            int pos;
            // Only the last comma on the line is replaced, and any text after it is dropped; a
            // comma in column 0 is left as it is.
            if ((pos = line.lastIndexOf(',')) > 0) {
                line = line.substring(0, pos) + STATEMENT_TERMINATOR;
                e.setLine(line);
            }
        }
    }

    /**
     * Builds the type-specific PL/1 code to represent the data in this ICM
     * block.
     * 
     * @param type
     * @param lar
     * @param fractions
     * @param aligned
     * @param pliType
     * @param mappingStrategy
     * @param name
     * @return
     * @throws CICSWSDLException
     */
    private String buildPL1(ICM.ICMDataType type, int lar, int fractions, boolean aligned, PLIType pliType,
        ICM.VaryingLength mappingStrategy, String name) throws CICSWSDLException {

        // The original length is kept for the byte-limit check and for the error message, because
        // the VARYINGZ branch declares lar-1 and not lar.
        int localLAR = lar;
        String result = null;
        switch (type) {
            case DECIMAL:
            case UNSIGNED_DECIMAL:
            case ABSTIME:
                // Digits before and after the point together, for example lar 5 and fractions 2
                // give "FIXED DECIMAL (7,2)".
                int totalDigits = lar + fractions;
                switch (pliType) {
                    case PLI_OTHER:
                    case PLI_ENTERPRISE:
                        result = "FIXED DECIMAL (" + totalDigits + "," + fractions + ")";
                        break;
                    case PLX:
                        // PL/X: reserve the number of bytes the packed digits need
                        int packedDecimalDigits = totalDigits / 2 + 1;
                        // Packed decimal holds two digits per byte plus a sign nibble, so 7 digits
                        // need 7/2+1 = 4 bytes and 8 digits need 8/2+1 = 5.
                        result = "CHAR(" + packedDecimalDigits + ")";
                        break;
                }
                break;
            case BIT_ARRAY:
                // A string of bits
                result = "BIT (" + lar + ")";
                break;
            case BOOLEAN:
            case BYTE:
                switch (pliType) {
                    case PLI_OTHER:
                        result = "FIXED BINARY (7)";
                        break;
                    case PLI_ENTERPRISE:
                        result = "SIGNED FIXED BINARY (7)";
                        break;
                    case PLX:
                        result = "FIXED BIN(7)";
                        break;
                }
                break;
            case UNSIGNED_BYTE:
                switch (pliType) {
                    case PLI_OTHER:
                        result = "FIXED BINARY(8)";
                        break;
                    case PLI_ENTERPRISE:
                        result = "UNSIGNED FIXED BINARY (8)";
                        break;
                    case PLX:
                        result = "FIXED BIN(8)";
                        break;
                }
                break;
            case WIDE_CHAR_ARRAY:
            case CHAR_ARRAY:
            case UTF16_CHAR_ARRAY:
                // CHAR for single-byte text, WIDECHAR for UTF-16 and G (graphic) for
                // WIDE_CHAR_ARRAY; the length in parentheses is a character count.
                String prefix = null;
                if (type.equals(ICM.ICMDataType.CHAR_ARRAY)) {
                    prefix = "CHAR(";
                } else {
                    if (type.equals(ICM.ICMDataType.UTF16_CHAR_ARRAY)) {
                        prefix = "WIDECHAR(";
                    } else {
                        prefix = "G(";
                    }
                }

                // The default limit is kept for every case except enterprise PL/1 with fixed or
                // null-terminated arrays, which take the limit from the input parameters.
                int effectiveMaxLength = MAX_CHAR_ARRAY_LENGTH;

                // Is it fixed or varying length?
                if (mappingStrategy.equals(ICM.VaryingLength.FIXED_LENGTH_ARRAY)) {
                    result = prefix + lar + ")";

                    if (pliType == PLIType.PLI_ENTERPRISE) {
                        effectiveMaxLength = ParmChecker.getMaxCharArraySize(this.inputParms);
                    }
                } else {
                    if (mappingStrategy.equals(ICM.VaryingLength.NULL_TERMINATED_CHAR_ARRAY)) {
                        switch (pliType) {
                            case PLI_OTHER:
                            case PLX:
                                result = prefix + lar + ")";
                                break;
                            case PLI_ENTERPRISE:

                                // VARYINGZ stores its own terminator, so one character is taken
                                // off the declared length: lar 10 gives "CHAR(9) VARYINGZ".
                                result = prefix + (lar - 1) + ") VARYINGZ";

                                // Raising the parameter limit by the terminator (and by one more
                                // byte for wide text) lets the check below compare it with lar,
                                // which still counts the terminator.
                                effectiveMaxLength = ParmChecker.getMaxCharArraySize(this.inputParms);

                                // Allow for the null terminator
                                effectiveMaxLength += 1;

                                // A wide character terminator takes one more byte
                                if (type.equals(ICM.ICMDataType.WIDE_CHAR_ARRAY)) {
                                    effectiveMaxLength += 1;
                                }

                                break;
                        }
                    } else {
                        if (mappingStrategy.equals(ICM.VaryingLength.VARYING_ARRAY)) {
                            // VARYING declares the full lar as its maximum length, with PL/1
                            // keeping the current length in its own prefix.
                            result = prefix + lar + ") VARYING";
                        } else {
                            throw new CICSWSDLException(
                                    "Internal error: unknown mapping strategy: " + mappingStrategy);
                        }
                    }
                }

                // Compare the length in bytes with the limit
                int lenInBytes = localLAR;
                // Example: a WIDE_CHAR_ARRAY of 20000 characters is 40000 bytes, which fails
                // against 32767 and is reported with a limit of 32767/2 = 16383 characters.
                if (type.equals(ICM.ICMDataType.WIDE_CHAR_ARRAY)) {
                    // Wide array - 2 bytes to the character
                    lenInBytes *= 2;
                }
                if (lenInBytes > effectiveMaxLength) {
                    // The index picks the language label for the error message from
                    // ICM.LANGUAGE_TYPES, according to the dialect.
                    int lang = 2;
                    switch (pliType) {
                        case PLI_OTHER:
                            lang = 6;
                            break;
                        case PLI_ENTERPRISE:
                            lang = 2;
                            break;
                        case PLX:
                            lang = 7;
                            break;
                    }

                    int max = effectiveMaxLength;

                    if (type.equals(ICM.ICMDataType.WIDE_CHAR_ARRAY)) {
                        // Report the limit in characters
                        max /= 2;
                    }

                    // The message carries the field name, the requested length before any VARYINGZ
                    // adjustment, the language label and the limit.
                    throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9631E", new Object[] {name,
                            Integer.toString(localLAR), ICM.LANGUAGE_TYPES[lang], Integer.toString(max)}));
                }

                break;
            case BASE64_ARRAY:
            case HEX_ARRAY:
                if (mappingStrategy.equals(ICM.VaryingLength.FIXED_LENGTH_ARRAY)) {
                    // A string of bits, when short enough
                    if (!MappingLevelHelper.supportsMappingLevel_1_2(this.mappingLevel) && lar <= 4095) {
                        result = "BIT(" + (lar * 8) + ")";
                    } else {
                        result = "CHAR(" + lar + ")";
                    }
                } else {
                    if (mappingStrategy.equals(ICM.VaryingLength.VARYING_ARRAY)) {
                        result = "CHAR(" + lar + ") VARYING";
                    } else {
                        // Null-terminated mapping is not accepted for binary data; only fixed and
                        // varying arrays are.
                        throw new CICSWSDLException(
                                "INTERNAL_ERROR: unexpected mapping strategy: " + mappingStrategy);
                    }
                }
                break;
            case SHORT:
                switch (pliType) {
                    case PLI_OTHER:
                        result = "FIXED BINARY (15)";
                        break;
                    case PLI_ENTERPRISE:
                        result = "SIGNED FIXED BINARY (15)";
                        break;
                    case PLX:
                        result = "FIXED BIN(15)";
                        break;
                }
                break;
            case UNSIGNED_SHORT:
                switch (pliType) {
                    case PLI_OTHER:
                        result = "FIXED BINARY(16)";
                        break;
                    case PLI_ENTERPRISE:
                        result = "UNSIGNED FIXED BINARY(16)";
                        break;
                    case PLX:
                        result = "FIXED BIN(16)";
                        break;
                }
                break;
            case INT:
                switch (pliType) {
                    case PLI_OTHER:
                        result = "FIXED BINARY(31)";
                        break;
                    case PLI_ENTERPRISE:
                        result = "SIGNED FIXED BINARY(31)";
                        break;
                    case PLX:
                        result = "FIXED BIN(31)";
                        break;
                }
                break;
            case UNSIGNED_INT:
                switch (pliType) {
                    case PLI_OTHER:
                        // Mapped to a bit string of the same length
                        result = "BIT(32)";
                        break;
                    case PLI_ENTERPRISE:
                        result = "UNSIGNED FIXED BINARY(32)";
                        break;
                    case PLX:
                        result = "FIXED BIN(32)";
                        break;
                }
                break;
            case LONG:
                switch (pliType) {
                    case PLI_OTHER:
                        // Mapped to a bit string of the same length
                        result = "BIT(64)";
                        break;
                    case PLI_ENTERPRISE:
                        result = "SIGNED FIXED BINARY(63)";
                        break;
                    case PLX:
                        // Mapped to a bit string of the same length
                        result = "BIT(64)";
                        break;
                }
                break;
            case UNSIGNED_LONG:
                switch (pliType) {
                    case PLI_OTHER:
                        // Mapped to a bit string of the same length
                        result = "BIT(64)";
                        break;
                    case PLI_ENTERPRISE:
                        result = "UNSIGNED FIXED BINARY(64)";
                        break;
                    case PLX:
                        // Mapped to a bit string of the same length
                        result = "BIT(64)";
                        break;
                }
                break;
            
            case HFP_SHORT:
                switch (pliType) {
                    case PLI_OTHER:
                        result = "DECIMAL FLOAT(6)";
                        break;
                    case PLI_ENTERPRISE:
                        result = "DECIMAL FLOAT(6) HEXADEC";
                        break;
                    case PLX:
                        result = "BIT(32)";
                        break;
                }
                break;
            case HFP_LONG:
                switch (pliType) {
                    case PLI_OTHER:
                        result = "DECIMAL FLOAT(16)";
                        break;
                    case PLI_ENTERPRISE:
                        result = "DECIMAL FLOAT(16) HEXADEC";
                        break;
                    case PLX:
                        result = "BIT(64)";
                        break;
                }
                break;
            case BFP_FLOAT:
                // IEEE float is declared only for enterprise PL/1 at mapping level 1.2 or above;
                // every other combination fails.
                if (pliType == PLIType.PLI_ENTERPRISE && MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
                    result = "DECIMAL FLOAT(6) IEEE"; // IEEE short precision
                } else {
                    throw new CICSWSDLException("INTERNAL_ERROR: An attempt has been made to use IEEE floating point "
                            + "numbers in a scenario that doesn't support them");
                }
                break;
            case BFP_DOUBLE:
                if (pliType == PLIType.PLI_ENTERPRISE && MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
                    result = "DECIMAL FLOAT(16) IEEE"; // IEEE long precision
                } else {
                    throw new CICSWSDLException("INTERNAL_ERROR: An attempt has been made to use IEEE floating point "
                            + "numbers in a scenario that doesn't support them");
                }
                break;
            default:
                throw new CICSWSDLException(
                        "INTERNAL_ERROR: Internal problem. ICM Type '" + type + "' not recognised.");
        }

        // Finally, append the align/unalign statement (maybe)
        if ((type.equals(ICM.ICMDataType.SHORT) || type.equals(ICM.ICMDataType.UNSIGNED_SHORT)
                || type.equals(ICM.ICMDataType.INT) || type.equals(ICM.ICMDataType.UNSIGNED_INT)
                || type.equals(ICM.ICMDataType.LONG) || type.equals(ICM.ICMDataType.UNSIGNED_LONG)
                || type.equals(ICM.ICMDataType.HFP_SHORT) || type.equals(ICM.ICMDataType.HFP_LONG)
                || type.equals(ICM.ICMDataType.BFP_FLOAT) || type.equals(ICM.ICMDataType.BFP_DOUBLE)) && lar == 0) {
            // The numeric and floating types reach this point only with lar 0; PL/X marks
            // unaligned fields with BDY(BYTE) and gets no word for aligned ones.
            if (aligned) {
                // PL/X gets no ALIGNED attribute
                if (pliType != PLIType.PLX) {
                    result += " ALIGNED";
                }
            } else {
                // pop in the unaligned
                if (pliType != PLIType.PLX) {
                    result += " UNALIGNED";
                } else {
                    result += " BDY(BYTE)";
                }
            }
        }

        // Only non-enterprise PL/1 marks single-byte fields, and booleans only below mapping level
        // 1.2.
        if (pliType == PLIType.PLI_OTHER && (type.equals(ICM.ICMDataType.BYTE)
                || type.equals(ICM.ICMDataType.UNSIGNED_BYTE) || (type.equals(ICM.ICMDataType.BOOLEAN)
                        && !MappingLevelHelper.supportsMappingLevel_1_2(this.mappingLevel)))) {
            if (aligned) {
                result += " ALIGNED";
            } else {
                result += " UNALIGNED";
            }
        }

        // VARYING arrays carry a length prefix, so their alignment is stated in the same way as
        // for binary numbers.
        if ((type.equals(ICM.ICMDataType.CHAR_ARRAY) || (type.equals(ICM.ICMDataType.BASE64_ARRAY)
                || type.equals(ICM.ICMDataType.HEX_ARRAY)))
                && mappingStrategy.equals(ICM.VaryingLength.VARYING_ARRAY)) {
            if (aligned) {
                // PL/X gets no ALIGNED attribute
                if (pliType != PLIType.PLX) {
                    result += " ALIGNED";
                }
            } else {
                // pop in the unaligned
                if (pliType != PLIType.PLX) {
                    result += " UNALIGNED";
                } else {
                    result += " BDY(BYTE)";
                }
            }
        }

        return result;
    }

    @Override
    protected final void markEnd() {
        // Closes the declaration by turning the last trailing comma in the block into a semicolon.
        replaceComma();
    }

    /**
     * Ensures that all characters are alphanumeric only and that the name starts
     * with an alhpha character.
     * 
     * @param basename
     * @return
     */
    @Override
    protected final String ensureValidInLang(String basename) {

        // A lone "*" is the filler name for these dialects (see getNameToUseForFillerFields), so
        // it must not be turned into X.
        if (pliType != null) {
            switch (pliType) {
                case PLI_ENTERPRISE:
                case PLX:
                    // "*" is left alone for these languages
                    if ("*".equals(basename)) {
                        return basename;
                    }
                    break;
            }
        }

        String validName = basename;

        /*
         * Turn "-" into an underscore at mapping level 4.2 or when
         * HYPHENS-AS-UNDERSCORES is set to YES
         */
        if (MappingLevelHelper.supportsMappingLevel_4_2(this.mappingLevel)
                || this.inputParms.getProperty("HYPHENS-AS-UNDERSCORES") != null
                        && "YES".equals(this.inputParms.getProperty("HYPHENS-AS-UNDERSCORES"))) {
            // Hyphen replacement runs first, so the hyphens become underscores and not X.
            Matcher hyphenMatcher = hyphenPattern.matcher(basename);
            validName = hyphenMatcher.replaceAll("_");
        }

        // Make characters not in the alpha set be X
        Matcher invalidMatcher = invalidCharsPattern.matcher(validName);
        // Each invalid character becomes one X, so the length is unchanged; $, @ and # are kept.
        validName = invalidMatcher.replaceAll("X");

        // First character must be alphabetic
        Matcher firstCharAlphabeticMatcher = firstCharAlphabeticPattern.matcher(validName);
        // Example at mapping level 4.2: "1st-name_" becomes "1st_name_", then "Xst_name_" here,
        // then "Xst_nameX" in the next step.
        validName = firstCharAlphabeticMatcher.replaceAll("X");

        // Last character must not be an underscore
        Matcher underscoreMatcher = underscorePattern.matcher(validName);
        // Only one trailing underscore is replaced, so the name keeps its length; an empty name
        // passes through all three steps unchanged.
        validName = underscoreMatcher.replaceAll("X");

        return validName;
    }

    /**
     * Shrinks the name so it fits into a PL/1 variable name.
     * 
     * @param basename
     * @return
     */
    @Override
    protected final String ensureValidVariableLength(String basename) {
        // The limit passed to shrinkToFit for field names is 29.
        return shrinkToFit(basename, 29);
    }

    @Override
    protected final String ensureValidContainerIDLength(String basename) {
        // Seven characters are held back from the 31 for the suffixes that container field names
        // append, leaving a limit of 24.
        final int RESERVED_SPACE = 7;
        return shrinkToFit(basename, MAX_VARIABLE_LENGTH - RESERVED_SPACE);
    }

    @Override
    protected final int getInitialNestingLevel() {
        return 1;
    }

    @Override
    protected final String generateIndentForComments() {

        // Comments line up with the children of the current nesting level, using the same 2 +
        // 2*level spacing as formatLevel.
        int newLevel = block.getNestingLevel() + 1;

        // Now add in white space to line up with parent.
        int numToIndent = LANGSTRUCT_INDENT + (2 * (newLevel));

        StringBuilder format = new StringBuilder();

        for (int i = 0; i < numToIndent; i++) {
            format.append(" ");
        }
        return format.toString();
    }

    @Override
    protected final int getMaxLineLength() {
        return MAX_LINE_LENGTH;
    }

    @Override
    protected final List<String> removeCommentsFromStringList(List<String> input) {

        List<String> output = new ArrayList<String>();

        boolean commentStarted = false;

        Iterator<String> it = input.iterator();
        while (it.hasNext()) {

            String line = it.next();

            if (line.trim().startsWith("/*") || commentStarted) {
                commentStarted = true;
            } else {
                output.add(line);
            }
            if (line.indexOf("*/") != -1) {
                commentStarted = false;
            }
        }

        // Inserting at index 0 twice means the closing banner comes first and the blank line
        // second, ahead of the kept lines.
        output.add(0, " ");

        output.add(0, " ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/");

        return output;
    }

    @Override
    protected final List<String> addHeaderFormatting(List<String> input) {

        // Replace comment marks
        for (int i = 0; i < input.size(); i++) {

            String line = input.get(i);
            // Inner comment marks are swapped for <* and *>, so that header text cannot end the
            // enclosing comment early.
            line = line.replaceAll("/\\*", "<*");
            line = line.replaceAll("\\*/", "*>");
            // The regex ";" matches a literal semicolon, so every semicolon is removed from the
            // header text.
            line = line.replaceAll(STATEMENT_TERMINATOR, "");

            // Remove the three spaces
            if (line.startsWith("   ")) {
                // Takes off exactly three leading spaces, the three-character shift that
                // COMMENT_FORMAT_ADJUSTMENT also reports.
                line = line.substring(3);
            }

            // Overwite existing line
            line = " | " + line;
            // Replacing the line in place keeps the loop index valid, because the list size does
            // not change.
            input.remove(i);
            input.add(i, line);
        }

        // Now add the start comment
        input.add(0, " /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        return input;
    }

    /**
     * Prefixes the name with the member name.
     * 
     * @param baseName
     * @return
     */
    @Override
    protected String getTopLevelStrucName(String baseName) {
        // The member name and an underscore are put in front of the base name, for example a
        // member name of M and base Req give M_Req.
        return getMemberName() + NATURAL_SEPERATOR + baseName;
    }

    /**
     * Shrinks the name and appends "_value".
     * 
     * @param baseName
     * @return
     */
    @Override
    protected String getContentName(String baseName) {

        // Shortened to 20 so that, with the six-character "_value", the name is at most 26
        // characters.
        baseName = shrinkToFit(baseName, 20);

        return baseName + NATURAL_SEPERATOR + "value";

    }

    @Override
    protected String getAttributeName(String localName, String elName, boolean nil) {
        // With nil set, the element name is also added, with its own limit of 13, between the
        // attribute name and the suffix.
        localName = shrinkToFit(localName, 17);
        if (nil) {
            elName = shrinkToFit(elName, 13);
            return "attr" + NATURAL_SEPERATOR + localName + NATURAL_SEPERATOR + elName + NATURAL_SEPERATOR + "value";
        }
        return "attr" + NATURAL_SEPERATOR + localName + NATURAL_SEPERATOR + "value";
    }

    @Override
    protected String getAttributeExistenceByteName(String localName, String elName, boolean nil) {
        localName = shrinkToFit(localName, 17);
        if (nil) {
            elName = shrinkToFit(elName, 13);
            return "attr" + NATURAL_SEPERATOR + localName + NATURAL_SEPERATOR + elName + NATURAL_SEPERATOR + "exist";
        }
        return "attr" + NATURAL_SEPERATOR + localName + NATURAL_SEPERATOR + "exist";
    }

    @Override
    protected String getContainerFieldName(String baseName) {
        // The container name is shortened only at mapping levels that support 1.1; below that the
        // base name is used as it is.
        if (MappingLevelHelper.supportsMappingLevel_1_1(mappingLevel)) {
            baseName = shrinkToFit(baseName, 22);
        }
        return baseName + NATURAL_SEPERATOR + "cont";
    }

    @Override
    protected String getDescriminatorFieldName(String baseName) {
        // Shortened to 22 at every mapping level, so a name with "_enum" is at most 27 characters.
        baseName = shrinkToFit(baseName, 22);
        return baseName + NATURAL_SEPERATOR + "enum";
    }

    @Override
    protected String buildEnumerationValueLine(String name, String value) {
        // No enumeration value lines are generated for PL/1
        return null;
    }

    @Override
    protected String getContainerOccurencesFieldName(String baseName) {
        // Shortened only at mapping levels that support 1.1, as in getContainerFieldName, before
        // "_num" is added.
        if (MappingLevelHelper.supportsMappingLevel_1_1(mappingLevel)) {
            baseName = shrinkToFit(baseName, 22);
        }
        return baseName + NATURAL_SEPERATOR + "num";
    }

    @Override
    protected int getCommentAdjustment() {
        return COMMENT_FORMAT_ADJUSTMENT;
    }

    @Override
    protected String getLineTerminator() {
        return LINE_TERMINATOR;
    }

    @Override
    protected String getNaturalSeperator() {
        return NATURAL_SEPERATOR;
    }

    @Override
    protected void buildOuterStructLine(String name) {

        if (pliType == PLIType.PLX) {
            // The outer line has no name padding; PL/X declares the structure BASED with
            // doubleword alignment.
            block.addElement(formatLevel(block.getNestingLevel()) + name + " BASED BDY(DWORD)" + LINE_TERMINATOR);
        } else {
            block.addElement(formatLevel(block.getNestingLevel()) + name + LINE_TERMINATOR);
        }
    }

    @Override
    protected void closeOuterBlock() {
        // The outer block ends the statement, so its last comma becomes a semicolon.
        replaceComma();
    }

    /**
     * Inner groups need no closing line, because their members are simply followed by more
     * comma-separated members.
     */
    @Override
    protected void closeInnerBlock() {
    }

    @Override
    protected String getVaryingLengthCountName(String baseName) {
        // Shortened to 20 so that, with "_length", the name is at most 27 characters.
        baseName = shrinkToFit(baseName, 20);

        return baseName + NATURAL_SEPERATOR + "length";
    }

    @Override
    protected boolean requiresTwoPartBoolean() {
        // Booleans become two-part fields from mapping level 1.2 upward, which is also why
        // buildPL1 adds alignment to booleans only below that level.
        if (MappingLevelHelper.supportsMappingLevel_1_2(this.mappingLevel)) {
            return true;
        }
        return false;
    }

    @Override
    protected String getNameToUseForFillerFields() {

        // Non-enterprise PL/1 names filler fields "filler"; every other dialect uses "*", which
        // ensureValidInLang leaves alone for those dialects.
        switch (pliType) {
            case PLI_OTHER:
                return "filler";
            default:
                return "*";
        }

    }

    @Override
    protected boolean mustBeUnique(String varName) {
        // Several "*" fillers may share the name, so only "*" is exempt from being made unique;
        // "filler" is not.
        if ("*".equals(varName)) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean supportsPureDBCS() {
        return true;
    }

}
