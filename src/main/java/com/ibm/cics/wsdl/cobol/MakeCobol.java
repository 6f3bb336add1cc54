/*
 * Generates COBOL data declarations from ICM model entries by overriding the hooks of MakeLang.
 * Each declaration is assembled from up to four parts: an indented two-digit level number from
 * formatLevel, a name column padded by formatName, a PIC or USAGE clause from buildCobol or a
 * fixed clause, and a closing period. Some lines are returned to the caller, and others are
 * appended to the inherited block. The naming hooks build derived field names by adding a hyphen
 * and a suffix, first shrinking the base name so the result fits the 30-character name budget, and
 * ensureValidInLang rewrites names to COBOL's character rules. The inherited fields mappingLevel,
 * inputParms, langstructIncrement and block are shared by all the methods, so the output depends
 * on the mapping level and the input properties supplied at construction.
 */
package com.ibm.cics.wsdl.cobol;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMFixedRepeatEntry;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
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
 * MakeCobol generates Cobol language structures from ICM model entities.
 * <p>
 * The main areas of operation are:
 * <ul>
 * <li>converting ICM scalar types into their Cobol equivalents
 * <li>handling the specialized CONTAINER, VARYING and OCCURS fields
 * <li>working with indentation and autonaming rules
 * <li>the low level formatting of declarations.
 * </ul>
 */

public class MakeCobol extends MakeLang {
    final static String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2004, 2015 "
            + "All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA "
            + "ADP Schedule Contract with IBM Corp.";

    private final static String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%"; //$NON-NLS-1$

    // Used to replace underscores in names
    private final static Pattern underscorePattern = Pattern.compile("_"); //$NON-NLS-1$
    /**
     * Matches any single character that is not an ASCII letter, digit or hyphen. ensureValidInLang
     * replaces every match with X, so "my.name" becomes "myXname" and the length of the name never
     * changes.
     */
    private final static Pattern illegalCharsPattern = Pattern.compile("[^a-zA-Z0-9-]");
    /**
     * Anchored at the start, so it matches at most one character: a first character that is not a
     * letter. It runs after illegal characters have been replaced, so only a leading digit or
     * hyphen can still be caught here, for example "1abc" becomes "Xabc".
     */
    private final static Pattern firstCharPattern = Pattern.compile("^[^a-zA-Z]");
    /**
     * Matches a single hyphen at the end of the name, so "total-" becomes "totalX". Only the last
     * character is affected, and a name ending in "--" keeps its inner hyphen.
     */
    private final static Pattern hyphenPattern = Pattern.compile("-$");

    final static int SIGNED = 1;
    static final int NAME_SIZE = 30;

    /**
     * Base count of leading spaces before a level number. formatLevel adds two more spaces per
     * nesting level, so level 1 gets 9 spaces and level 3 gets 13.
     */
    private static final int LANGSTRUCT_INDENT = 7;
    /**
     * Right-hand limit reported to the superclass through getMaxLineLength.
     */
    private static final int MAX_LINE_LENGTH = 71;
    /**
     * Six spaces, an asterisk and a space, which puts the asterisk in column 7, the fixed-format
     * COBOL comment indicator. removeCommentsFromStringList and addHeaderFormatting also use this
     * exact prefix to recognise header lines.
     */
    private static final String COMMENT_START = "      * ";
    /**
     * Width of the name column padded by formatName, and the budget from which the suffix room is
     * subtracted in the name-deriving hooks, such as 30 - 10 in getContentName.
     */
    public static final int MAX_VARIABLE_LENGTH = 30;

    /**
     * Number of leading characters that addHeaderFormatting strips from an indented line. It
     * equals the eight-space indent returned by generateIndentForComments, and it is also reported
     * through getCommentAdjustment.
     */
    private static final int COMMENT_FORMAT_ADJUSTMENT = 8;
    /**
     * Period that closes every declaration line built in this class.
     */
    private static final String LINE_TERMINATOR = ".";
    /**
     * Hyphen used to join a base name to its suffix, as in "name-value" or "attr-x-exist".
     */
    private static final String NATURAL_SEPERATOR = "-";
    /**
     * Keys are upper-case reserved words and every value is TRUE, so only the presence of a key
     * matters. The map is handed to the superclass constructor, and ensureValidInLang also checks
     * names against it through ensureNotKeyword.
     */
    protected static final Map<String, Boolean> internalKeywords = new HashMap<>();

    static {

        /* Cobol reserved keywords */
        internalKeywords.put("ACCEPT", Boolean.TRUE);
        // Entries are listed alphabetically. Adding a word that is already present only overwrites
        // its TRUE value, so duplicates do no harm.
        internalKeywords.put("ACCESS", Boolean.TRUE);
        internalKeywords.put("ADD", Boolean.TRUE);
        internalKeywords.put("ADDRESS", Boolean.TRUE);
        internalKeywords.put("ADVANCING", Boolean.TRUE);
        internalKeywords.put("AFTER", Boolean.TRUE);
        internalKeywords.put("ALL", Boolean.TRUE);
        internalKeywords.put("ALLOWING", Boolean.TRUE);
        internalKeywords.put("ALPHABET", Boolean.TRUE);
        internalKeywords.put("ALPHABETIC", Boolean.TRUE);
        internalKeywords.put("ALPHABETIC-LOWER", Boolean.TRUE);
        internalKeywords.put("ALPHABETIC-UPPER", Boolean.TRUE);
        internalKeywords.put("ALPHANUMERIC", Boolean.TRUE);
        internalKeywords.put("ALPHANUMERIC-EDITED", Boolean.TRUE);
        internalKeywords.put("ALSO", Boolean.TRUE);
        internalKeywords.put("ALTER", Boolean.TRUE);
        internalKeywords.put("ALTERNATE", Boolean.TRUE);
        internalKeywords.put("AND", Boolean.TRUE);
        internalKeywords.put("ANY", Boolean.TRUE);
        internalKeywords.put("APPLY", Boolean.TRUE);
        internalKeywords.put("ARE", Boolean.TRUE);
        internalKeywords.put("AREA", Boolean.TRUE);
        internalKeywords.put("AREAS", Boolean.TRUE);
        internalKeywords.put("ARITHMETIC", Boolean.TRUE);
        internalKeywords.put("ASCENDING", Boolean.TRUE);
        internalKeywords.put("ASSIGN", Boolean.TRUE);
        internalKeywords.put("AT", Boolean.TRUE);
        internalKeywords.put("AUTHOR", Boolean.TRUE);
        internalKeywords.put("AUTOMATIC", Boolean.TRUE);
        internalKeywords.put("B-AND", Boolean.TRUE);
        internalKeywords.put("B-EXOR", Boolean.TRUE);
        internalKeywords.put("B-LESS", Boolean.TRUE);
        internalKeywords.put("B-NOT", Boolean.TRUE);
        internalKeywords.put("B-OR", Boolean.TRUE);
        internalKeywords.put("BASIS", Boolean.TRUE);
        internalKeywords.put("BEFORE", Boolean.TRUE);
        internalKeywords.put("BEGINNING", Boolean.TRUE);
        internalKeywords.put("BINARY", Boolean.TRUE);
        internalKeywords.put("BIT", Boolean.TRUE);
        internalKeywords.put("BITS", Boolean.TRUE);
        internalKeywords.put("BLANK", Boolean.TRUE);
        internalKeywords.put("BLOCK", Boolean.TRUE);
        internalKeywords.put("BOOLEAN", Boolean.TRUE);
        internalKeywords.put("BOTTOM", Boolean.TRUE);
        internalKeywords.put("BY", Boolean.TRUE);
        internalKeywords.put("CALL", Boolean.TRUE);
        internalKeywords.put("CANCEL", Boolean.TRUE);
        internalKeywords.put("CBL", Boolean.TRUE);
        internalKeywords.put("CD", Boolean.TRUE);
        internalKeywords.put("CF", Boolean.TRUE);
        internalKeywords.put("CH", Boolean.TRUE);
        internalKeywords.put("CHARACTER", Boolean.TRUE);
        internalKeywords.put("CHARACTERS", Boolean.TRUE);
        internalKeywords.put("CLASS", Boolean.TRUE);
        internalKeywords.put("CLASS-ID", Boolean.TRUE);
        internalKeywords.put("CLOCK-UNITS", Boolean.TRUE);
        internalKeywords.put("CLOSE", Boolean.TRUE);
        internalKeywords.put("COBOL", Boolean.TRUE);
        internalKeywords.put("CODE", Boolean.TRUE);
        internalKeywords.put("CODE-SET", Boolean.TRUE);
        internalKeywords.put("COLLATING", Boolean.TRUE);
        internalKeywords.put("COLUMN", Boolean.TRUE);
        internalKeywords.put("COM-REG", Boolean.TRUE);
        internalKeywords.put("COMMA", Boolean.TRUE);
        internalKeywords.put("COMMIT", Boolean.TRUE);
        internalKeywords.put("COMMON", Boolean.TRUE);
        internalKeywords.put("COMMUNICATION", Boolean.TRUE);
        internalKeywords.put("COMP", Boolean.TRUE);
        internalKeywords.put("COMP-1", Boolean.TRUE);
        internalKeywords.put("COMP-2", Boolean.TRUE);
        internalKeywords.put("COMP-3", Boolean.TRUE);
        internalKeywords.put("COMP-4", Boolean.TRUE);
        internalKeywords.put("COMP-5", Boolean.TRUE);
        internalKeywords.put("COMP-6", Boolean.TRUE);
        internalKeywords.put("COMP-7", Boolean.TRUE);
        internalKeywords.put("COMP-8", Boolean.TRUE);
        internalKeywords.put("COMP-9", Boolean.TRUE);
        internalKeywords.put("COMPUTATIONAL", Boolean.TRUE);
        internalKeywords.put("COMPUTATIONAL-1", Boolean.TRUE);
        internalKeywords.put("COMPUTATIONAL-2", Boolean.TRUE);
        internalKeywords.put("COMPUTATIONAL-3", Boolean.TRUE);
        internalKeywords.put("COMPUTATIONAL-4", Boolean.TRUE);
        internalKeywords.put("COMPUTATIONAL-5", Boolean.TRUE);
        internalKeywords.put("COMPUTATIONAL-6", Boolean.TRUE);
        internalKeywords.put("COMPUTATIONAL-7", Boolean.TRUE);
        internalKeywords.put("COMPUTATIONAL-8", Boolean.TRUE);
        internalKeywords.put("COMPUTATIONAL-9", Boolean.TRUE);
        internalKeywords.put("COMPUTE", Boolean.TRUE);
        internalKeywords.put("CONFIGURATION", Boolean.TRUE);
        internalKeywords.put("CONNECT", Boolean.TRUE);
        internalKeywords.put("CONTAINED", Boolean.TRUE);
        internalKeywords.put("CONTAINS", Boolean.TRUE);
        internalKeywords.put("CONTENT", Boolean.TRUE);
        internalKeywords.put("CONTINUE", Boolean.TRUE);
        internalKeywords.put("CONTROL", Boolean.TRUE);
        internalKeywords.put("CONTROLS", Boolean.TRUE);
        internalKeywords.put("CONVERTING", Boolean.TRUE);
        internalKeywords.put("COPY", Boolean.TRUE);
        internalKeywords.put("CORR", Boolean.TRUE);
        internalKeywords.put("CORRESPONDING", Boolean.TRUE);
        internalKeywords.put("COUNT", Boolean.TRUE);
        internalKeywords.put("CURRENCY", Boolean.TRUE);
        internalKeywords.put("CURRENT", Boolean.TRUE);
        internalKeywords.put("CYCLE", Boolean.TRUE);
        internalKeywords.put("DATA", Boolean.TRUE);
        internalKeywords.put("DATE", Boolean.TRUE);
        internalKeywords.put("DATE-COMPILED", Boolean.TRUE);
        internalKeywords.put("DATE-WRITTEN", Boolean.TRUE);
        internalKeywords.put("DAY", Boolean.TRUE);
        internalKeywords.put("DAY-OF-WEEK", Boolean.TRUE);
        internalKeywords.put("DB", Boolean.TRUE);
        internalKeywords.put("DB-ACCESS-CONTROL-KEY", Boolean.TRUE);
        internalKeywords.put("DB-DATA-NAME", Boolean.TRUE);
        internalKeywords.put("DB-EXCEPTION", Boolean.TRUE);
        internalKeywords.put("DB-RECORD-NAME", Boolean.TRUE);
        internalKeywords.put("DB-SET-NAME", Boolean.TRUE);
        internalKeywords.put("DB-STATUS", Boolean.TRUE);
        internalKeywords.put("DBCS", Boolean.TRUE);
        internalKeywords.put("DE", Boolean.TRUE);
        internalKeywords.put("DEBUG-CONTENTS", Boolean.TRUE);
        internalKeywords.put("DEBUG-ITEM", Boolean.TRUE);
        internalKeywords.put("DEBUG-LINE", Boolean.TRUE);
        internalKeywords.put("DEBUG-NAME", Boolean.TRUE);
        internalKeywords.put("DEBUG-SUB-1", Boolean.TRUE);
        internalKeywords.put("DEBUG-SUB-2", Boolean.TRUE);
        internalKeywords.put("DEBUG-SUB-3", Boolean.TRUE);
        internalKeywords.put("DEBUGGING", Boolean.TRUE);
        internalKeywords.put("DECIMAL-POINT", Boolean.TRUE);
        internalKeywords.put("DECLARATIVES", Boolean.TRUE);
        internalKeywords.put("DEFAULT", Boolean.TRUE);
        internalKeywords.put("DELETE", Boolean.TRUE);
        internalKeywords.put("DELIMITED", Boolean.TRUE);
        internalKeywords.put("DELIMITER", Boolean.TRUE);
        internalKeywords.put("DEPENDING", Boolean.TRUE);
        internalKeywords.put("DESCENDING", Boolean.TRUE);
        internalKeywords.put("DESTINATION", Boolean.TRUE);
        internalKeywords.put("DETAIL", Boolean.TRUE);
        internalKeywords.put("DISABLE", Boolean.TRUE);
        internalKeywords.put("DISCONNECT", Boolean.TRUE);
        internalKeywords.put("DISPLAY", Boolean.TRUE);
        internalKeywords.put("DISPLAY-1", Boolean.TRUE);
        internalKeywords.put("DISPLAY-2", Boolean.TRUE);
        internalKeywords.put("DISPLAY-3", Boolean.TRUE);
        internalKeywords.put("DISPLAY-4", Boolean.TRUE);
        internalKeywords.put("DISPLAY-5", Boolean.TRUE);
        internalKeywords.put("DISPLAY-6", Boolean.TRUE);
        internalKeywords.put("DISPLAY-7", Boolean.TRUE);
        internalKeywords.put("DISPLAY-8", Boolean.TRUE);
        internalKeywords.put("DISPLAY-9", Boolean.TRUE);
        internalKeywords.put("DIVIDE", Boolean.TRUE);
        internalKeywords.put("DIVISION", Boolean.TRUE);
        internalKeywords.put("DOWN", Boolean.TRUE);
        internalKeywords.put("DUPLICATE", Boolean.TRUE);
        internalKeywords.put("DUPLICATES", Boolean.TRUE);
        internalKeywords.put("DYNAMIC", Boolean.TRUE);
        internalKeywords.put("EGCS", Boolean.TRUE);
        internalKeywords.put("EGI", Boolean.TRUE);
        internalKeywords.put("EJECT", Boolean.TRUE);
        internalKeywords.put("ELSE", Boolean.TRUE);
        internalKeywords.put("EMI", Boolean.TRUE);
        internalKeywords.put("EMPTY", Boolean.TRUE);
        internalKeywords.put("ENABLE", Boolean.TRUE);
        internalKeywords.put("END", Boolean.TRUE);
        internalKeywords.put("END-ADD", Boolean.TRUE);
        internalKeywords.put("END-CALL", Boolean.TRUE);
        internalKeywords.put("END-COMPUTE", Boolean.TRUE);
        internalKeywords.put("END-DELETE", Boolean.TRUE);
        internalKeywords.put("END-DISABLE", Boolean.TRUE);
        internalKeywords.put("END-DIVIDE", Boolean.TRUE);
        internalKeywords.put("END-ENABLE", Boolean.TRUE);
        internalKeywords.put("END-EVALUATE", Boolean.TRUE);
        internalKeywords.put("END-EXEC", Boolean.TRUE);
        internalKeywords.put("END-IF", Boolean.TRUE);
        internalKeywords.put("END-INVOKE", Boolean.TRUE);
        internalKeywords.put("END-MULTIPLY", Boolean.TRUE);
        internalKeywords.put("END-OF-PAGE", Boolean.TRUE);
        internalKeywords.put("END-PERFORM", Boolean.TRUE);
        internalKeywords.put("END-READ", Boolean.TRUE);
        internalKeywords.put("END-RECEIVE", Boolean.TRUE);
        internalKeywords.put("END-RETURN", Boolean.TRUE);
        internalKeywords.put("END-REWRITE", Boolean.TRUE);
        internalKeywords.put("END-SEARCH", Boolean.TRUE);
        internalKeywords.put("END-SEND", Boolean.TRUE);
        internalKeywords.put("END-START", Boolean.TRUE);
        internalKeywords.put("END-STRING", Boolean.TRUE);
        internalKeywords.put("END-SUBTRACT", Boolean.TRUE);
        internalKeywords.put("END-TRANSCEIVE", Boolean.TRUE);
        internalKeywords.put("END-UNSTRING", Boolean.TRUE);
        internalKeywords.put("END-WRITE", Boolean.TRUE);
        internalKeywords.put("END-XML", Boolean.TRUE);
        internalKeywords.put("ENDING", Boolean.TRUE);
        internalKeywords.put("ENTER", Boolean.TRUE);
        internalKeywords.put("ENTRY", Boolean.TRUE);
        internalKeywords.put("ENVIRONMENT", Boolean.TRUE);
        internalKeywords.put("EOP", Boolean.TRUE);
        internalKeywords.put("EQUAL", Boolean.TRUE);
        internalKeywords.put("EQUALS", Boolean.TRUE);
        internalKeywords.put("ERASE", Boolean.TRUE);
        internalKeywords.put("ERROR", Boolean.TRUE);
        internalKeywords.put("ESI", Boolean.TRUE);
        internalKeywords.put("EVALUATE", Boolean.TRUE);
        internalKeywords.put("EVERY", Boolean.TRUE);
        internalKeywords.put("EXACT", Boolean.TRUE);
        internalKeywords.put("EXCEEDS", Boolean.TRUE);
        internalKeywords.put("EXCEPTION", Boolean.TRUE);
        internalKeywords.put("EXCLUSIVE", Boolean.TRUE);
        internalKeywords.put("EXEC", Boolean.TRUE);
        internalKeywords.put("EXECUTE", Boolean.TRUE);
        internalKeywords.put("EXIT", Boolean.TRUE);
        internalKeywords.put("EXTEND", Boolean.TRUE);
        internalKeywords.put("EXTERNAL", Boolean.TRUE);
        internalKeywords.put("FACTORY", Boolean.TRUE);
        internalKeywords.put("FALSE", Boolean.TRUE);
        internalKeywords.put("FD", Boolean.TRUE);
        internalKeywords.put("FETCH", Boolean.TRUE);
        internalKeywords.put("FILE", Boolean.TRUE);
        internalKeywords.put("FILE-CONTROL", Boolean.TRUE);
        internalKeywords.put("FINAL", Boolean.TRUE);
        internalKeywords.put("FIND", Boolean.TRUE);
        internalKeywords.put("FINISH", Boolean.TRUE);
        internalKeywords.put("FIRST", Boolean.TRUE);
        internalKeywords.put("FOOTING", Boolean.TRUE);
        internalKeywords.put("FOR", Boolean.TRUE);
        internalKeywords.put("FORM", Boolean.TRUE);
        internalKeywords.put("FORMAT", Boolean.TRUE);
        internalKeywords.put("FREE", Boolean.TRUE);
        internalKeywords.put("FROM", Boolean.TRUE);
        internalKeywords.put("FUNCTION", Boolean.TRUE);
        internalKeywords.put("FUNCTION-POINTERL", Boolean.TRUE);
        internalKeywords.put("GENERATE", Boolean.TRUE);
        internalKeywords.put("GET", Boolean.TRUE);
        internalKeywords.put("GIVING", Boolean.TRUE);
        internalKeywords.put("GLOBAL", Boolean.TRUE);
        internalKeywords.put("GO", Boolean.TRUE);
        internalKeywords.put("GOBACK", Boolean.TRUE);
        internalKeywords.put("GREATER", Boolean.TRUE);
        internalKeywords.put("GROUP", Boolean.TRUE);
        internalKeywords.put("GROUP-USAGE", Boolean.TRUE);
        internalKeywords.put("HEADING", Boolean.TRUE);
        internalKeywords.put("HIGH-VALUE", Boolean.TRUE);
        internalKeywords.put("HIGH-VALUES", Boolean.TRUE);
        internalKeywords.put("I-O", Boolean.TRUE);
        internalKeywords.put("I-O-CONTROL", Boolean.TRUE);
        internalKeywords.put("ID", Boolean.TRUE);
        internalKeywords.put("IDENTIFICATION", Boolean.TRUE);
        internalKeywords.put("IF", Boolean.TRUE);
        internalKeywords.put("IN", Boolean.TRUE);
        internalKeywords.put("INDEX", Boolean.TRUE);
        internalKeywords.put("INDEX-1", Boolean.TRUE);
        internalKeywords.put("INDEX-2", Boolean.TRUE);
        internalKeywords.put("INDEX-3", Boolean.TRUE);
        internalKeywords.put("INDEX-4", Boolean.TRUE);
        internalKeywords.put("INDEX-5", Boolean.TRUE);
        internalKeywords.put("INDEX-6", Boolean.TRUE);
        internalKeywords.put("INDEX-7", Boolean.TRUE);
        internalKeywords.put("INDEX-8", Boolean.TRUE);
        internalKeywords.put("INDEX-9", Boolean.TRUE);
        internalKeywords.put("INDEXED", Boolean.TRUE);
        internalKeywords.put("INDICATE", Boolean.TRUE);
        internalKeywords.put("INHERITS", Boolean.TRUE);
        internalKeywords.put("INITIAL", Boolean.TRUE);
        internalKeywords.put("INITIALIZE", Boolean.TRUE);
        internalKeywords.put("INITIATE", Boolean.TRUE);
        internalKeywords.put("INPUT", Boolean.TRUE);
        internalKeywords.put("INPUT-OUTPUT", Boolean.TRUE);
        internalKeywords.put("INSERT", Boolean.TRUE);
        internalKeywords.put("INSPECT", Boolean.TRUE);
        internalKeywords.put("INSTALLATION", Boolean.TRUE);
        internalKeywords.put("INTO", Boolean.TRUE);
        internalKeywords.put("INVALID", Boolean.TRUE);
        internalKeywords.put("INVOKE", Boolean.TRUE);
        internalKeywords.put("IS", Boolean.TRUE);
        internalKeywords.put("JNIENVPTR", Boolean.TRUE);
        internalKeywords.put("JUST", Boolean.TRUE);
        internalKeywords.put("JUSTIFIED", Boolean.TRUE);
        internalKeywords.put("KANJI", Boolean.TRUE);
        internalKeywords.put("KEEP", Boolean.TRUE);
        internalKeywords.put("KEY", Boolean.TRUE);
        internalKeywords.put("LABEL", Boolean.TRUE);
        internalKeywords.put("LAST", Boolean.TRUE);
        internalKeywords.put("LD", Boolean.TRUE);
        internalKeywords.put("LEADING", Boolean.TRUE);
        internalKeywords.put("LEFT", Boolean.TRUE);
        internalKeywords.put("LENGTH", Boolean.TRUE);
        internalKeywords.put("LESS", Boolean.TRUE);
        internalKeywords.put("LIMIT", Boolean.TRUE);
        internalKeywords.put("LIMITS", Boolean.TRUE);
        internalKeywords.put("LINAGE", Boolean.TRUE);
        internalKeywords.put("LINAGE-COUNTER", Boolean.TRUE);
        internalKeywords.put("LINE", Boolean.TRUE);
        internalKeywords.put("LINE-COUNTER", Boolean.TRUE);
        internalKeywords.put("LINES", Boolean.TRUE);
        internalKeywords.put("LINKAGE", Boolean.TRUE);
        internalKeywords.put("LOCALLY", Boolean.TRUE);
        internalKeywords.put("LOCAL-STORAGE", Boolean.TRUE);
        internalKeywords.put("LOCK", Boolean.TRUE);
        internalKeywords.put("LOW-VALUE", Boolean.TRUE);
        internalKeywords.put("LOW-VALUES", Boolean.TRUE);
        internalKeywords.put("MEMBER", Boolean.TRUE);
        internalKeywords.put("MEMORY", Boolean.TRUE);
        internalKeywords.put("MERGE", Boolean.TRUE);
        internalKeywords.put("MESSAGE", Boolean.TRUE);
        internalKeywords.put("METACLASS", Boolean.TRUE);
        internalKeywords.put("METHOD", Boolean.TRUE);
        internalKeywords.put("METHOD-ID", Boolean.TRUE);
        internalKeywords.put("MODE", Boolean.TRUE);
        internalKeywords.put("MODIFY", Boolean.TRUE);
        internalKeywords.put("MODULES", Boolean.TRUE);
        internalKeywords.put("MORE-LABELS", Boolean.TRUE);
        internalKeywords.put("MOVE", Boolean.TRUE);
        internalKeywords.put("MULTIPLE", Boolean.TRUE);
        internalKeywords.put("MULTIPLY", Boolean.TRUE);
        internalKeywords.put("NATIVE", Boolean.TRUE);
        internalKeywords.put("NATIONAL", Boolean.TRUE);
        internalKeywords.put("NATIONAL-EDITED", Boolean.TRUE);
        internalKeywords.put("NEGATIVE", Boolean.TRUE);
        internalKeywords.put("NEXT", Boolean.TRUE);
        internalKeywords.put("NO", Boolean.TRUE);
        internalKeywords.put("NORMAL", Boolean.TRUE);
        internalKeywords.put("NOT", Boolean.TRUE);
        internalKeywords.put("NULL", Boolean.TRUE);
        internalKeywords.put("NULLS", Boolean.TRUE);
        internalKeywords.put("NUMBER", Boolean.TRUE);
        internalKeywords.put("NUMERIC", Boolean.TRUE);
        internalKeywords.put("NUMERIC-EDITED", Boolean.TRUE);
        internalKeywords.put("OBJECT", Boolean.TRUE);
        internalKeywords.put("OBJECT-COMPUTER", Boolean.TRUE);
        internalKeywords.put("OCCURS", Boolean.TRUE);
        internalKeywords.put("OF", Boolean.TRUE);
        internalKeywords.put("OFF", Boolean.TRUE);
        internalKeywords.put("OMITTED", Boolean.TRUE);
        internalKeywords.put("ON", Boolean.TRUE);
        internalKeywords.put("ONLY", Boolean.TRUE);
        internalKeywords.put("OPEN", Boolean.TRUE);
        internalKeywords.put("OPTIONAL", Boolean.TRUE);
        internalKeywords.put("OR", Boolean.TRUE);
        internalKeywords.put("ORDER", Boolean.TRUE);
        internalKeywords.put("ORGANIZATION", Boolean.TRUE);
        internalKeywords.put("OTHER", Boolean.TRUE);
        internalKeywords.put("OUTPUT", Boolean.TRUE);
        internalKeywords.put("OVERFLOW", Boolean.TRUE);
        internalKeywords.put("OVERRIDE", Boolean.TRUE);
        internalKeywords.put("OWNER", Boolean.TRUE);
        internalKeywords.put("PACKED-DECIMAL", Boolean.TRUE);
        internalKeywords.put("PADDING", Boolean.TRUE);
        internalKeywords.put("PAGE", Boolean.TRUE);
        internalKeywords.put("PAGE-COUNTER", Boolean.TRUE);
        internalKeywords.put("PARAGRAPH", Boolean.TRUE);
        internalKeywords.put("PASSWORD", Boolean.TRUE);
        internalKeywords.put("PERFORM", Boolean.TRUE);
        internalKeywords.put("PF", Boolean.TRUE);
        internalKeywords.put("PH", Boolean.TRUE);
        internalKeywords.put("PIC", Boolean.TRUE);
        internalKeywords.put("PICTURE", Boolean.TRUE);
        internalKeywords.put("PLUS", Boolean.TRUE);
        internalKeywords.put("POINTER", Boolean.TRUE);
        internalKeywords.put("POSITION", Boolean.TRUE);
        internalKeywords.put("POSITIVE", Boolean.TRUE);
        internalKeywords.put("PRESENT", Boolean.TRUE);
        internalKeywords.put("PREVIOUS", Boolean.TRUE);
        internalKeywords.put("PRINTING", Boolean.TRUE);
        internalKeywords.put("PRIOR", Boolean.TRUE);
        internalKeywords.put("PROCEDURE", Boolean.TRUE);
        internalKeywords.put("PROCEDURE-POINTER", Boolean.TRUE);
        internalKeywords.put("PROCEDURES", Boolean.TRUE);
        internalKeywords.put("PROCEED", Boolean.TRUE);
        internalKeywords.put("PROCESSING", Boolean.TRUE);
        internalKeywords.put("PROGRAM", Boolean.TRUE);
        internalKeywords.put("PROGRAM-ID", Boolean.TRUE);
        internalKeywords.put("PROTECTED", Boolean.TRUE);
        internalKeywords.put("PURGE", Boolean.TRUE);
        internalKeywords.put("QUEUE", Boolean.TRUE);
        internalKeywords.put("QUOTE", Boolean.TRUE);
        internalKeywords.put("QUOTES", Boolean.TRUE);
        internalKeywords.put("RANDOM", Boolean.TRUE);
        internalKeywords.put("RD", Boolean.TRUE);
        internalKeywords.put("READ", Boolean.TRUE);
        internalKeywords.put("READY", Boolean.TRUE);
        internalKeywords.put("REALM", Boolean.TRUE);
        internalKeywords.put("RECEIVE", Boolean.TRUE);
        internalKeywords.put("RECONNECT", Boolean.TRUE);
        internalKeywords.put("RECORD", Boolean.TRUE);
        internalKeywords.put("RECORD-NAME", Boolean.TRUE);
        internalKeywords.put("RECORDING", Boolean.TRUE);
        internalKeywords.put("RECORDS", Boolean.TRUE);
        internalKeywords.put("RECURSIVE", Boolean.TRUE);
        internalKeywords.put("REDEFINES", Boolean.TRUE);
        internalKeywords.put("REEL", Boolean.TRUE);
        internalKeywords.put("REFERENCE", Boolean.TRUE);
        internalKeywords.put("REFERENCES", Boolean.TRUE);
        internalKeywords.put("RELATION", Boolean.TRUE);
        internalKeywords.put("RELATIVE", Boolean.TRUE);
        internalKeywords.put("RELEASE", Boolean.TRUE);
        internalKeywords.put("RELOAD", Boolean.TRUE);
        internalKeywords.put("REMAINDER", Boolean.TRUE);
        internalKeywords.put("REMOVAL", Boolean.TRUE);
        internalKeywords.put("RENAMES", Boolean.TRUE);
        internalKeywords.put("REPEATED", Boolean.TRUE);
        internalKeywords.put("REPLACE", Boolean.TRUE);
        internalKeywords.put("REPLACING", Boolean.TRUE);
        internalKeywords.put("REPORT", Boolean.TRUE);
        internalKeywords.put("REPORTING", Boolean.TRUE);
        internalKeywords.put("REPORTS", Boolean.TRUE);
        internalKeywords.put("REPOSITORY", Boolean.TRUE);
        internalKeywords.put("RERUN", Boolean.TRUE);
        internalKeywords.put("RESERVE", Boolean.TRUE);
        internalKeywords.put("RESET", Boolean.TRUE);
        internalKeywords.put("RETAINING", Boolean.TRUE);
        internalKeywords.put("RETRIEVAL", Boolean.TRUE);
        internalKeywords.put("RETURN", Boolean.TRUE);
        internalKeywords.put("RETURN-CODE", Boolean.TRUE);
        internalKeywords.put("RETURNING", Boolean.TRUE);
        internalKeywords.put("REVERSED", Boolean.TRUE);
        internalKeywords.put("REWIND", Boolean.TRUE);
        internalKeywords.put("REWRITE", Boolean.TRUE);
        internalKeywords.put("RF", Boolean.TRUE);
        internalKeywords.put("RH", Boolean.TRUE);
        internalKeywords.put("RIGHT", Boolean.TRUE);
        internalKeywords.put("ROLLBACK", Boolean.TRUE);
        internalKeywords.put("ROUNDED", Boolean.TRUE);
        internalKeywords.put("RUN", Boolean.TRUE);
        internalKeywords.put("SAME", Boolean.TRUE);
        internalKeywords.put("SD", Boolean.TRUE);
        internalKeywords.put("SEARCH", Boolean.TRUE);
        internalKeywords.put("SECTION", Boolean.TRUE);
        internalKeywords.put("SECURITY", Boolean.TRUE);
        internalKeywords.put("SEGMENT", Boolean.TRUE);
        internalKeywords.put("SEGMENT-LIMIT", Boolean.TRUE);
        internalKeywords.put("SELECT", Boolean.TRUE);
        internalKeywords.put("SELF", Boolean.TRUE);
        internalKeywords.put("SEND", Boolean.TRUE);
        internalKeywords.put("SENTENCE", Boolean.TRUE);
        internalKeywords.put("SEPARATE", Boolean.TRUE);
        internalKeywords.put("SEQUENCE", Boolean.TRUE);
        internalKeywords.put("SEQUENTIAL", Boolean.TRUE);
        internalKeywords.put("SERVICE", Boolean.TRUE);
        internalKeywords.put("SESSION-ID", Boolean.TRUE);
        internalKeywords.put("SET", Boolean.TRUE);
        internalKeywords.put("SHARED", Boolean.TRUE);
        internalKeywords.put("SHIFT-IN", Boolean.TRUE);
        internalKeywords.put("SHIFT-OUT", Boolean.TRUE);
        internalKeywords.put("SIGN", Boolean.TRUE);
        internalKeywords.put("SIZE", Boolean.TRUE);
        internalKeywords.put("SKIP1", Boolean.TRUE);
        internalKeywords.put("SKIP2", Boolean.TRUE);
        internalKeywords.put("SKIP3", Boolean.TRUE);
        internalKeywords.put("SORT", Boolean.TRUE);
        internalKeywords.put("SORT-CONTROL", Boolean.TRUE);
        internalKeywords.put("SORT-CORE-SIZE", Boolean.TRUE);
        internalKeywords.put("SORT-FILE-SIZE", Boolean.TRUE);
        internalKeywords.put("SORT-MERGE", Boolean.TRUE);
        internalKeywords.put("SORT-MESSAGE", Boolean.TRUE);
        internalKeywords.put("SORT-MODE-SIZE", Boolean.TRUE);
        internalKeywords.put("SORT-RETURN", Boolean.TRUE);
        internalKeywords.put("SOURCE", Boolean.TRUE);
        internalKeywords.put("SOURCE-COMPUTER", Boolean.TRUE);
        internalKeywords.put("SPACE", Boolean.TRUE);
        internalKeywords.put("SPACES", Boolean.TRUE);
        internalKeywords.put("SPECIAL-NAMES", Boolean.TRUE);
        internalKeywords.put("SQL", Boolean.TRUE);
        internalKeywords.put("STANDARD", Boolean.TRUE);
        internalKeywords.put("STANDARD-1", Boolean.TRUE);
        internalKeywords.put("STANDARD-2", Boolean.TRUE);
        internalKeywords.put("STANDARD-3", Boolean.TRUE);
        internalKeywords.put("STANDARD-4", Boolean.TRUE);
        internalKeywords.put("START", Boolean.TRUE);
        internalKeywords.put("STATUS", Boolean.TRUE);
        internalKeywords.put("STOP", Boolean.TRUE);
        internalKeywords.put("STORE", Boolean.TRUE);
        internalKeywords.put("STRING", Boolean.TRUE);
        internalKeywords.put("SUB-QUEUE-1", Boolean.TRUE);
        internalKeywords.put("SUB-QUEUE-2", Boolean.TRUE);
        internalKeywords.put("SUB-QUEUE-3", Boolean.TRUE);
        internalKeywords.put("SUB-SCHEMA", Boolean.TRUE);
        internalKeywords.put("SUBTRACT", Boolean.TRUE);
        internalKeywords.put("SUM", Boolean.TRUE);
        internalKeywords.put("SUPER", Boolean.TRUE);
        internalKeywords.put("SUPPRESS", Boolean.TRUE);
        internalKeywords.put("SYMBOLIC", Boolean.TRUE);
        internalKeywords.put("SYNC", Boolean.TRUE);
        internalKeywords.put("SYNCHRONIZED", Boolean.TRUE);
        internalKeywords.put("TABLE", Boolean.TRUE);
        internalKeywords.put("TALLY", Boolean.TRUE);
        internalKeywords.put("TALLYING", Boolean.TRUE);
        internalKeywords.put("TAPE", Boolean.TRUE);
        internalKeywords.put("TENANT", Boolean.TRUE);
        internalKeywords.put("TERMINAL", Boolean.TRUE);
        internalKeywords.put("TERMINATE", Boolean.TRUE);
        internalKeywords.put("TEST", Boolean.TRUE);
        internalKeywords.put("TEXT", Boolean.TRUE);
        internalKeywords.put("THAN", Boolean.TRUE);
        internalKeywords.put("THEN", Boolean.TRUE);
        internalKeywords.put("THROUGH", Boolean.TRUE);
        internalKeywords.put("THRU", Boolean.TRUE);
        internalKeywords.put("TIME", Boolean.TRUE);
        internalKeywords.put("TIMEOUT", Boolean.TRUE);
        internalKeywords.put("TIMES", Boolean.TRUE);
        internalKeywords.put("TITLE", Boolean.TRUE);
        internalKeywords.put("TO", Boolean.TRUE);
        internalKeywords.put("TOP", Boolean.TRUE);
        internalKeywords.put("TRACE", Boolean.TRUE);
        internalKeywords.put("TRAILING", Boolean.TRUE);
        internalKeywords.put("TRANSCEIVE", Boolean.TRUE);
        internalKeywords.put("TRUE", Boolean.TRUE);
        internalKeywords.put("TYPE", Boolean.TRUE);
        internalKeywords.put("UNEQUAL", Boolean.TRUE);
        internalKeywords.put("UNIT", Boolean.TRUE);
        internalKeywords.put("UNSTRING", Boolean.TRUE);
        internalKeywords.put("UNTIL", Boolean.TRUE);
        internalKeywords.put("UP", Boolean.TRUE);
        internalKeywords.put("UPDATE", Boolean.TRUE);
        internalKeywords.put("UPON", Boolean.TRUE);
        internalKeywords.put("USAGE", Boolean.TRUE);
        internalKeywords.put("USAGE-MODE", Boolean.TRUE);
        internalKeywords.put("USE", Boolean.TRUE);
        internalKeywords.put("USING", Boolean.TRUE);
        internalKeywords.put("VALID", Boolean.TRUE);
        internalKeywords.put("VALIDATE", Boolean.TRUE);
        internalKeywords.put("VALUE", Boolean.TRUE);
        internalKeywords.put("VALUES", Boolean.TRUE);
        internalKeywords.put("VARYING", Boolean.TRUE);
        internalKeywords.put("WAIT", Boolean.TRUE);
        internalKeywords.put("WHEN", Boolean.TRUE);
        internalKeywords.put("WHEN-COMPILED", Boolean.TRUE);
        internalKeywords.put("WITH", Boolean.TRUE);
        internalKeywords.put("WITHIN", Boolean.TRUE);
        internalKeywords.put("WORDS", Boolean.TRUE);
        internalKeywords.put("WORKING-STORAGE", Boolean.TRUE);
        internalKeywords.put("WRITE", Boolean.TRUE);
        internalKeywords.put("WRITE-ONLY", Boolean.TRUE);
        internalKeywords.put("XML", Boolean.TRUE);
        internalKeywords.put("XML-CODE", Boolean.TRUE);
        internalKeywords.put("XML-EVENT", Boolean.TRUE);
        internalKeywords.put("XML-NTEXT", Boolean.TRUE);
        internalKeywords.put("XML-TEXT", Boolean.TRUE);
        internalKeywords.put("ZERO", Boolean.TRUE);
        internalKeywords.put("ZEROES", Boolean.TRUE);
        internalKeywords.put("ZEROS", Boolean.TRUE);
    }

    /**
     * Forwards every argument to MakeLang unchanged, placing the reserved-word map and a fixed
     * false flag between structName and mappingLevel. No instance state is declared in this class
     * itself.
     */
    public MakeCobol(ICM.XMLContentType messageType, QName artifactName, String pdsName, String structName,
            int mappingLevel, int mep, int langStructIncrement, boolean runZOS, int tool,
            Map<QName, String> typeMemberNameMap, Properties theInputParms) {
        super(messageType, artifactName, pdsName, structName, internalKeywords, false, mappingLevel, mep,
                langStructIncrement, runZOS, tool, typeMemberNameMap, theInputParms);
    }

    @Override
    protected final void gotFixedRepeat(ICMFixedRepeatEntry fixRepeat, boolean isStructural) throws CICSWSDLException {
        // Picks the third argument of the superclass form: 0 when the mapping level requires
        // level-1 behaviour and 1 otherwise. How that value is used is decided entirely in
        // MakeLang.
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

        // Builds the type clause first; it throws for an unsupported type or a zero-length numeric
        // before any text is assembled. For example, an INT with lar 0 that is not aligned yields
        // "PIC S9(9) COMP-5".
        String cobol = buildCobol(type, lar, fractions, aligned, signLeading, separateChar, odoTargetFieldName,
                minLength);
        // With langstructIncrement 5, level 2 gives 11 spaces followed by "05 ", and the name
        // padded to 30 columns then follows directly.
        String levelValue = formatLevel(level);
        StringBuilder formattedName = new StringBuilder(name);
        formattedName.append(" "); // $NLS-StringFormat-1
        // Pops every entry, so the caller's stack is empty afterwards and must be rebuilt for the
        // next line. Entries with a count of one add nothing, because formatOccurs returns an
        // empty string for them.
        while (!repeatStack.empty()) {
            int dimension = repeatStack.pop().getOccurances();
            formattedName.append(formatOccurs(dimension));
        }

        // The space added after the name is counted in the padding. "amount " (7 characters) gets
        // 23 more spaces, so the type clause always starts at the same column unless the name plus
        // its OCCURS text reaches 30 characters.
        String formattedNameString = formatName(formattedName.toString());

        return levelValue + formattedNameString + cobol + LINE_TERMINATOR;
    }

    @Override
    protected void buildStructLine(String name, int level, Stack<ICMFixedRepeatEntry> repeatStack)
            throws CICSWSDLException {
        // Group items carry no PIC clause. The line ends after the name or the OCCURS clause, and
        // it is stored in block rather than returned.
        String levelValue = formatLevel(level);
        StringBuilder formattedName = new StringBuilder(name);
        formattedName.append(" "); // $NLS-StringFormat-1
        while (!repeatStack.empty()) {
            ICMFixedRepeatEntry entry = repeatStack.pop();
            // An entry with an object-depends-on target produces a variable table, for example
            // "OCCURS 0 TO 10 DEPENDING ON count". The target's local name is used as written,
            // without any validation here.
            if (entry.getODOTarget() != null) {
                formattedName.append("OCCURS "); // $NLS-StringFormat-1
                formattedName.append(entry.getMinOccurance());
                formattedName.append(" TO "); // $NLS-StringFormat-1
                formattedName.append(entry.getMaxOccurance());
                formattedName.append(" DEPENDING ON "); // $NLS-StringFormat-1
                formattedName.append(entry.getODOTarget().getLocalName());
            } else {
                // A fixed repeat only emits "OCCURS n" when n is above 1, through formatOccurs.
                formattedName.append(formatOccurs(entry.getOccurances()));
            }
        }

        String formattedNameString = formatName(formattedName.toString());
        // trim drops the padding that formatName added, so group lines have no trailing spaces
        // before the period. The indentation is kept because it is part of levelValue, not of the
        // name.
        String line = levelValue + formattedNameString.trim() + LINE_TERMINATOR;

        // Unlike buildDataLine, the line goes straight into the shared block, so calls must happen
        // in the order the structure is to appear in the output.
        block.addElement(line);
    }

    @Override
    protected String buildContainerNumberLine(String contid, int level) throws CICSWSDLException {
        // Fixed four-byte signed binary counter, aligned by SYNC, used for the number of container
        // occurrences whatever the contid.
        String cobol = "PIC S9(9) COMP-5 SYNC";
        // The name comes from the inherited unique-name helper with true passed as its flag, then
        // is padded to the name column like any data item.
        String varName = getContainerOccurencesUniqueFieldName(contid, true);
        return formatLevel(level) + formatName(varName) + cobol + LINE_TERMINATOR;
    }

    @Override
    protected String buildContainerNameLine(String contid, int level) throws CICSWSDLException {
        // A sixteen-character alphanumeric field that holds a container name.
        String cobol = "PIC X(16)";
        String varName = getContainerUniqueFieldName(contid, true);
        return formatLevel(level) + formatName(varName) + cobol + LINE_TERMINATOR;
    }

    @Override
    protected String buildDescriminatorNameLine(String contid, int level) throws CICSWSDLException {
        // A single display byte that holds the discriminator value.
        String cobol = "PIC X DISPLAY";
        String varName = getDescriminatorUniqueFieldName(contid, true);
        return formatLevel(level) + formatName(varName) + cobol + LINE_TERMINATOR;
    }

    /**
     * This private method formats the name column in the output
     * 
     * @param name the name, padded with spaces to the width of the name column
     * @return The formatted name
     */

    private String formatName(String name) {
        StringBuilder localName = new StringBuilder(name);

        int currentLength = name.length();
        // A negative or zero amount means the name already fills or overflows the column.
        int amountToAdd = MAX_VARIABLE_LENGTH - currentLength;

        // Short names are padded to exactly 30 characters. Names of 30 or more characters get one
        // space, so the following clause is always separated from the name, for example a
        // 35-character name becomes 36 characters.
        if (amountToAdd > 0) {
            for (int i = 0; i < amountToAdd; i++)
                localName.append(" ");
        } else
            localName.append(" ");
        return localName.toString();
    }

    private String formatLevel88Name(String name) {
        String localName = name;
        // The name is validated through the inherited ensureValidName with the flags false, true
        // and false, and only then padded. This keeps the padding out of the validation.
        localName = ensureValidName(localName, false, true, false);
        localName = formatName(localName);
        return localName;
    }

    private String formatLevel(int level) throws CICSWSDLException {
        // The "00" pattern zero-pads single digits, so 1 prints as "01" and 5 as "05".
        DecimalFormat myFormatter = new DecimalFormat("00");
        int number = 1;
        // Level 1, and any level below it, maps to 01. Deeper levels step by langstructIncrement,
        // so with an increment of 5, level 2 gives 05 and level 3 gives 10.
        if (level > 1) {
            number = (level - 1) * langstructIncrement;
        }
        String output = myFormatter.format(number);
        // COBOL data levels for structure items run from 01 to 49, so any computed number above 49
        // stops generation. For example, an increment of 5 fails at level 11 (number 50), and an
        // increment of 10 fails at level 6. The message carries both the increment and the
        // offending value.
        if (number > 49) {
            String increment = myFormatter.format(langstructIncrement);
            throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9739E", new Object[] { increment, output }));
        }
        // Indentation grows by two spaces per level, so nesting is visible in the layout as well
        // as in the level numbers.
        int numToIndent = LANGSTRUCT_INDENT + 2 * level;
        for (int i = 0; i < numToIndent; i++)
            output = ' ' + output;

        // The trailing space separates the level number from the name column.
        // buildEnumerationValueLine relies on the last three characters being two digits and this
        // space.
        return (output + ' ');
    }

    @Override
    protected String formatOccurs(int occurances) {
        String formatted = ""; // $NLS-StringFormat-1
        // Counts of 1, 0 or less produce an empty string, so a single occurrence is declared as a
        // plain item with no OCCURS clause.
        if (occurances > 1) {
            formatted = "OCCURS " + occurances; //$NLS-StringFormat-1
        }
        return formatted;
    }

    /**
     * buildCobol() builds the Cobol equivalent of an ICM scalar type.
     * <p>
     * 
     * @param type
     * @param lar
     * @param fractions
     * @param aligned
     * @param signLeading
     * @param separateChar
     * @param odoTargetFieldName
     * @param minLength
     * @return The COBOL line representing this individual declaration, could be for example something like "PIC 9(10)
     *         COMP-5 SYNC".
     * @throws CICSWSDLException
     */

    private String buildCobol(ICM.ICMDataType type, int lar, int fractions, boolean aligned, boolean signLeading,
            boolean separateChar, String odoTargetFieldName, int minLength) throws CICSWSDLException {

        String result = null;

        // The value of lar is read as a digit count for numeric picture types and as a character
        // count for the string types. A zero lar selects the native binary form for the integer
        // types.
        switch (type) {
            case DECIMAL:
            case ZONED:
            case UNSIGNED_DECIMAL:
            case UNSIGNED_ZONED:
            case ABSTIME:

                // Fixed point: lar integer digits and fractions decimal digits. For example, lar 5
                // and fractions 2 give "9(5)V9(2)", and lar 0 gives "V9(2)", a value with no
                // integer part.
                if (fractions != 0) { // Cobol fixed point

                    if (lar != 0) {
                        result = "9(" + lar + ")V9(" + fractions + ")";
                    } else {
                        result = "V9(" + fractions + ")";
                    }

                } else { // Cobol integer
                    // A picture with neither integer nor fraction digits cannot be written, so
                    // generation stops here for all five of these types.
                    if (lar == 0) { // Can't do for signed type
                        throw new CICSWSDLException("INTERNAL_ERROR: 0 length signed data type required");
                    }

                    result = "9(" + lar + ")";
                }

                // The three packed types become COMP-3. The zoned types fall to the else branch,
                // where the sign placement clauses may be added.
                if (type.equals(ICM.ICMDataType.DECIMAL) || type.equals(ICM.ICMDataType.UNSIGNED_DECIMAL)
                        || type.equals(ICM.ICMDataType.ABSTIME)) {
                    result = result + " COMP-3";

                } else {
                    // LEADING and SEPARATE are appended independently, so both flags together give
                    // "DISPLAY LEADING SEPARATE".
                    result = result + " DISPLAY";
                    if (signLeading)
                        result = result + " LEADING";
                    if (separateChar)
                        result = result + " SEPARATE";
                }
                // The S prefix goes on the signed types only, after the usage has been chosen.
                // DECIMAL with lar 7 and fractions 2 gives "PIC S9(7)V9(2) COMP-3", and
                // UNSIGNED_ZONED with lar 4 gives "PIC 9(4) DISPLAY".
                if (type.equals(ICM.ICMDataType.DECIMAL) || type.equals(ICM.ICMDataType.ZONED)
                        || type.equals(ICM.ICMDataType.ABSTIME))
                    result = 'S' + result;
                result = "PIC " + result;
                break;

            case CHAR_ARRAY:
            case HEX_ARRAY:
            case BASE64_ARRAY:
                // With a depends-on target, the field is a one-byte item repeated from minLength
                // up to lar times. For example, minLength 1, lar 40 and target "name-length" give
                // "PIC X OCCURS 1 TO 40 DEPENDING ON name-length". Without a target, it is a fixed
                // X(lar).
                if (odoTargetFieldName != null) {
                    result = "PIC X OCCURS " + minLength + " TO " + lar + " DEPENDING ON " + odoTargetFieldName;
                } else {
                    result = "PIC X(" + lar + ")";
                }
                break;

            case WIDE_CHAR_ARRAY:
                // Graphic (double-byte) characters, lar of them, in DISPLAY-1 usage.
                result = "PIC G(" + lar + ") DISPLAY-1";
                break;

            case UTF16_CHAR_ARRAY:
                // National characters, lar of them, stored as UTF-16.
                result = "PIC N(" + lar + ") USAGE NATIONAL";
                break;

            case BYTE:
            case BOOLEAN:
            case UNSIGNED_BYTE:
                // All three single-byte types share one display byte, with no sign or numeric
                // picture.
                result = "PIC X DISPLAY";
                break;

            case SHORT:
                // lar 0 gives a two-byte native binary field (COMP-5 with four digits). A non-zero
                // lar gives a zoned field of exactly lar digits instead.
                if (lar == 0) // restricted length (if 0, it's a Cobol binary type)
                    result = "PIC S9999 COMP-5";
                else
                    result = "PIC S9(" + lar + ") DISPLAY";
                // SYNC is added only to the binary form and only when aligned, because a zoned
                // DISPLAY field has no alignment requirement.
                if (aligned && lar == 0)
                    result = result + " SYNC";
                break;

            case UNSIGNED_SHORT:
                // Same rules as SHORT without the sign, for example lar 0 aligned gives "PIC 9999
                // COMP-5 SYNC".
                if (lar == 0) // restricted length (if 0, it's a Cobol binary type)
                    result = "PIC 9999 COMP-5";
                else
                    result = "PIC 9(" + lar + ") DISPLAY";
                if (aligned && lar == 0)
                    result = result + " SYNC";
                break;

            case INT:
                // lar 0 gives a four-byte native binary field with nine digits. Otherwise the
                // field is zoned with lar digits, for example lar 6 gives "PIC S9(6) DISPLAY".
                if (lar == 0) // restricted length (if 0, it's a Cobol binary type)
                    result = "PIC S9(9) COMP-5";
                else
                    result = "PIC S9(" + lar + ") DISPLAY";
                if (aligned && lar == 0)
                    result = result + " SYNC";
                break;

            case UNSIGNED_INT:
                // Unsigned counterpart of INT. Only the missing S differs, and the binary size and
                // SYNC rule are unchanged.
                if (lar == 0) // restricted length (if 0, it's a Cobol binary type)
                    result = "PIC 9(9) COMP-5";
                else
                    result = "PIC 9(" + lar + ") DISPLAY";
                if (aligned && lar == 0)
                    result = result + " SYNC";
                break;

            case LONG:
                // lar 0 gives an eight-byte native binary field with eighteen digits. A non-zero
                // lar switches to zoned digits.
                if (lar == 0) // restricted length (if 0, it's a Cobol binary type)
                    result = "PIC S9(18) COMP-5";
                else
                    result = "PIC S9(" + lar + ") DISPLAY";
                if (aligned && lar == 0)
                    result = result + " SYNC";
                break;

            case UNSIGNED_LONG:
                // Unsigned eight-byte form. SYNC again applies only to the binary choice when
                // aligned.
                if (lar == 0) // restricted length (if 0, it's a Cobol binary type)
                    result = "PIC 9(18) COMP-5";
                else
                    result = "PIC 9(" + lar + ") DISPLAY";
                if (aligned && lar == 0)
                    result = result + " SYNC";
                break;

            case HFP_SHORT:
            case BFP_FLOAT:
                // Both short floating-point types map to single-precision COMP-1, which has no
                // PIC. lar and fractions are ignored.
                result = "COMP-1";
                if (aligned)
                    result = result + " SYNC";
                break;

            case HFP_LONG:
            case BFP_DOUBLE:
                // Both long floating-point types map to double-precision COMP-2, and SYNC follows
                // the aligned flag alone.
                result = "COMP-2";
                if (aligned)
                    result = result + " SYNC";
                break;

            default:
                // Any ICM type not listed above stops generation with the type's name in the
                // message.
                throw new CICSWSDLException("INTERNAL_ERROR: ICM Type '" + type + "' not recognised.");

        } // end switch

        return result;
    }

    /**
     * Intentionally empty, because COBOL needs no end-of-structure marker.
     */
    @Override
    protected void markEnd() {
    }

    @Override
    protected final String ensureValidInLang(String basename) {
        String validName = basename;

        // Underscores become hyphens from mapping level 4.0 or when requested
        if (MappingLevelHelper.supportsMappingLevel_4_0(mappingLevel)
                || inputParms.getProperty("UNDERSCORES-AS-HYPHENS") != null
                        && "YES".equals(inputParms.getProperty("UNDERSCORES-AS-HYPHENS"))) {

            Matcher underscoreMatcher = underscorePattern.matcher(basename);
            validName = underscoreMatcher.replaceAll("-"); // $NLS-StringFormat-1
            // Converting underscores can create a reserved word, for example "END_IF" becomes
            // "END-IF", so the keyword check comes after the replacement.
            validName = ensureNotKeyword(validName);

        }

        // The next three replacements each swap one character for X, so the name length is
        // preserved. "_total" at a low mapping level goes "_total" → "Xtotal", and at level 4.0
        // goes "-total" → "-total" → "Xtotal".
        Matcher illegalMatcher = illegalCharsPattern.matcher(validName);
        validName = illegalMatcher.replaceAll("X");

        // The order matters: this step runs after illegal characters are replaced, so any leading
        // character it sees is a letter, a digit or a hyphen.
        Matcher firstCharMatcher = firstCharPattern.matcher(validName);
        validName = firstCharMatcher.replaceAll("X");

        Matcher hyphenMatcher = hyphenPattern.matcher(validName);
        validName = hyphenMatcher.replaceAll("X");

        return validName;
    }

    @Override
    protected final String ensureValidVariableLength(String basename) {
        // Caps variable names at 28 characters using the inherited shrinkToFit, two fewer than the
        // 30-column name width.
        return shrinkToFit(basename, 28);
    }

    @Override
    protected final String ensureValidContainerIDLength(String basename) {
        // Container IDs are capped at 30 - 7 = 23 characters.
        final int RESERVED_SPACE = 7;

        return shrinkToFit(basename, MAX_VARIABLE_LENGTH - RESERVED_SPACE);
    }

    @Override
    protected final int getInitialNestingLevel() {
        // Nesting starts at 1, so the outermost structure is printed with level 01 by formatLevel.
        return 1;
    }

    @Override
    protected final String generateIndentForComments() {
        // Eight spaces, matching COMMENT_FORMAT_ADJUSTMENT, so addHeaderFormatting can strip
        // exactly this indent when it turns a line into a header line.
        return "        "; // $NLS-StringFormat-1
    }

    @Override
    protected final int getMaxLineLength() {
        return MAX_LINE_LENGTH;
    }

    @Override
    protected final List<String> removeCommentsFromStringList(List<String> input) {
        // Builds a new list and leaves the input unchanged. Lines beginning with COMMENT_START are
        // dropped and all others are kept in their order.
        List<String> output = new ArrayList<>();
        Iterator<String> it = input.iterator();
        while (it.hasNext()) {
            String line = it.next();

            if (!line.startsWith(COMMENT_START)) {
                // If line is not a header line
                // from previous step it can be added to the output
                // otherwise it's removed
                output.add(line);
            }
        }
        // The banner itself starts with COMMENT_START, so running this method again on its own
        // output removes the old banner and adds one new one, leaving a single banner.
        output.add(0, "      * ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        return output;
    }

    @Override
    protected final List<String> addHeaderFormatting(List<String> input) {
        // Works in place: the caller's list is modified and returned, so it must be a mutable
        // list, or set and add will throw.
        for (int i = 0; i < input.size(); i++) {
            String line = input.get(i);
            // Lines already beginning with COMMENT_START are kept as they are. Other lines become
            // header lines.
            if (!line.startsWith(COMMENT_START)) {
                // If line is not a header line
                // change it from a comment line to a header line
                // by just prefixing with a header starting comment
                // and removing the indent that it must have
                // if it is not a header
                if (line.startsWith("        ")) { // $NLS-StringComparison-1
                    // An indented comment line loses its eight leading spaces before the prefix is
                    // added, so "        Some text" becomes "      * Some text" rather than being
                    // pushed further right.
                    line = COMMENT_START + line.substring(COMMENT_FORMAT_ADJUSTMENT);
                } else {
                    line = COMMENT_START + line;
                }
            }
            input.set(i, line);
        }
        // The banner is inserted after the loop, so it is not reformatted, and every existing line
        // shifts down by one position.
        input.add(0, "      * ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        return input;
    }

    @Override
    protected String getTopLevelStrucName(String baseName) {
        // Prefixes the base name with the member name and a hyphen. No length limit is applied
        // here.
        return getMemberName() + NATURAL_SEPERATOR + baseName;
    }

    @Override
    protected String getContentName(String baseName) {
        // Shrinks the base name to 20 characters and adds "-value" (6), so the result is at most
        // 26 characters.
        baseName = shrinkToFit(baseName, MAX_VARIABLE_LENGTH - 10);
        baseName += NATURAL_SEPERATOR + "value"; // $NLS-StringFormat-1
        return baseName;
    }

    @Override
    protected String getAttributeName(String localName, String elName, boolean nil) {
        String output;
        // The local name is capped at 17 characters, so the non-nil form "attr-" + 17 + "-value"
        // is at most 28 characters. The nil form also inserts the element name, capped at 13,
        // before the suffix.
        localName = shrinkToFit(localName, MAX_VARIABLE_LENGTH - 13);
        if (nil) {
            elName = shrinkToFit(elName, MAX_VARIABLE_LENGTH - 17);
            output = "attr" + NATURAL_SEPERATOR + localName + NATURAL_SEPERATOR + elName + NATURAL_SEPERATOR + "value"; // $NLS-StringFormat-1
        } else {
            output = "attr" + NATURAL_SEPERATOR + localName + NATURAL_SEPERATOR + "value"; // $NLS-StringFormat-1
        }
        return output;
    }

    @Override
    protected String getAttributeExistenceByteName(String localName, String elName, boolean nil) {
        String output;
        // Same layout as getAttributeName, ending in "-exist" instead of "-value", so the value
        // field and its existence flag pair up by name.
        localName = shrinkToFit(localName, MAX_VARIABLE_LENGTH - 13);
        if (nil) {
            elName = shrinkToFit(elName, MAX_VARIABLE_LENGTH - 17);
            output = "attr" + NATURAL_SEPERATOR + localName + NATURAL_SEPERATOR + elName + NATURAL_SEPERATOR + "exist";
        } else {
            output = "attr" + NATURAL_SEPERATOR + localName + NATURAL_SEPERATOR + "exist";
        }
        return output;
    }

    @Override
    protected String getContainerFieldName(String baseName) {
        // From mapping level 1.1 the base name is capped at 22 characters, giving at most 27 with
        // "-cont". Below 1.1 the base name is used at full length.
        if (MappingLevelHelper.supportsMappingLevel_1_1(mappingLevel)) {
            baseName = shrinkToFit(baseName, MAX_VARIABLE_LENGTH - 8);
        }
        baseName += NATURAL_SEPERATOR + "cont";
        return baseName;
    }

    @Override
    protected String getDescriminatorFieldName(String baseName) {
        // Always caps the base name at 22 characters, whatever the mapping level, so "-enum"
        // yields at most 27 characters.
        baseName = shrinkToFit(baseName, MAX_VARIABLE_LENGTH - 8);
        baseName += NATURAL_SEPERATOR + "enum";
        return baseName;
    }

    @Override
    protected String buildEnumerationValueLine(String name, String value) throws CICSWSDLException {
        // Two levels below the current nesting fixes the indentation of the condition. Its last
        // three characters (two digits and a space) are then replaced by "88 ". With nesting 2 and
        // increment 5, formatLevel(4) gives 15 spaces and "15 ", which becomes 15 spaces and "88
        // ". formatLevel can still throw if that deeper level would exceed 49.
        String levelNum = formatLevel(block.getNestingLevel() + 2);
        levelNum = levelNum.substring(0, levelNum.length() - 3) + "88 "; // $NLS-StringFormat-1
        // Strip off the localContext from the enum value
        // if there is one
        String shortName = name.substring(name.indexOf('-') + 1);
        // A name equal to "empty", in any case, is only padded and is not passed through
        // ensureValidName like every other enumeration name.
        if (shortName.equalsIgnoreCase("empty")) {
            // The value is placed unchanged between X' and ', so it is expected to already be a
            // string of hex digits.
            return levelNum + formatName(shortName) + "VALUE X'" + value + "'" + LINE_TERMINATOR;
        } else
            return levelNum + formatLevel88Name(shortName) + "VALUE X'" + value + '\'' + LINE_TERMINATOR;
    }

    @Override
    protected String getContainerOccurencesFieldName(String baseName) {
        // Uses the same 1.1 rule as getContainerFieldName, and "-num" adds 4, so the name is at
        // most 26 characters at level 1.1 and above.
        if (MappingLevelHelper.supportsMappingLevel_1_1(mappingLevel)) {
            baseName = shrinkToFit(baseName, MAX_VARIABLE_LENGTH - 8);
        }
        baseName += NATURAL_SEPERATOR + "num";
        return baseName;
    }

    @Override
    protected void addComment(String comment) {
        // Comments go straight into the shared block, in order with the declarations, using the
        // column-7 comment prefix.
        block.addElement(COMMENT_START + comment); // $NLS-StringFormat-1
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
    protected void buildOuterStructLine(String name) throws CICSWSDLException {
        // The name is written as it is, with no padding, directly after the level number for the
        // current nesting, and then the period.
        block.addElement(formatLevel(block.getNestingLevel()) + name + LINE_TERMINATOR);

    }

    @Override
    protected void closeOuterBlock() {
        // Nothing to do, Cobol level numbers define the nesting
    }

    @Override
    protected void closeInnerBlock() {
        // Nothing to do, Cobol level numbers define the nesting
    }

    @Override
    protected boolean mustBeUnique(String varName) {
        // FILLER, compared without regard to case, may appear any number of times. Every other
        // name is reported as needing to be unique.
        if ("FILLER".equalsIgnoreCase(varName)) {
            return false;
        }

        return true;
    }

    @Override
    protected String getVaryingLengthCountName(String baseName) {

        // Caps the base name at 20 characters and adds "-length" (7), so the count field name is
        // at most 27 characters.
        baseName = shrinkToFit(baseName, MAX_VARIABLE_LENGTH - 10);

        return baseName + NATURAL_SEPERATOR + "length"; // $NLS-StringFormat-1

    }

    @Override
    protected boolean supportsPureDBCS() {
        // Pure DBCS is supported from mapping level 1.2
        if (!MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
            // Below mapping level 1.2 the answer is false. At 1.2 and above it is true.
            return false;
        }
        return true;
    }

    @Override
    protected boolean supportsNameClashes() {
        // Only the exact value "YES" enables this. A missing property, "yes", or any other value
        // gives false.
        return "YES".equals(inputParms.getProperty("NO-ARRAY-NAME-INDEXING"));
    }

}
