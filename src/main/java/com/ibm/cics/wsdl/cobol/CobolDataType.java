/*
 * Parses one COBOL data description entry, given as tokens, into ICM type attributes: the type,
 * digit or character length, fraction digits, occurrence bounds, the DEPENDING ON target, sign
 * flags and the sync flag. The constructor stores its settings and calls parseTokens. parseTokens
 * joins the tokens into one upper-case line padded with spaces, then takes the usage category from
 * categoryRecogniser and gives the PICTURE string to pictureFormatRecogniser through
 * findPictureType. After that it reads OCCURS, scans for ignored and unsupported keywords and
 * notes SYNC. findOccurs must run after the picture is recognised, because it reads length and
 * type to fold an occurring one-character field into a single string.
 */
package com.ibm.cics.wsdl.cobol;

import com.ibm.cics.gen.api.IPlatform;
import com.ibm.cics.schema.ICM.EncodingType;
import com.ibm.cics.schema.ICM.ICMDataType;
import com.ibm.cics.schema.ICM.VaryingLength;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.Logging;
import com.ibm.cics.wsdl.common.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Describes the details of a data type in Cobol
 */
public class CobolDataType {
    
    /**
     * Copyright for this file.
     */
    static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 " +
    		"(c) Copyright IBM Corp. 2004, 2016 All Rights Reserved. US Government Users " +
    		"Restricted Rights - Use, duplication or disclosure restricted by GSA ADP " +
    		"Schedule Contract with IBM Corp.";
    
    private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

    /**
     * Category tags that categoryRecogniser returns and the parser compares with equals; DISPLAY
     * is the fallback when no usage keyword is found.
     */
    private static final String DISPLAY = "DISPLAY";
    private static final String PACKEDDECIMAL = "DECIMAL";
    private static final String BINARY = "BINARY";
    private static final String FLOAT = "FLOAT";
    private static final String DOUBLE = "DOUBLE";
    /**
     * Returned for COMP-1 or COMP-2 below mapping level 1.2, which makes findPictureType skip the
     * picture and report no data.
     */
    private static final String UNSUPPORTED = "UNSUPPORTED";

    /**
     * Stays null until a picture or a COMP-1/COMP-2 usage is recognised, so a group item without
     * either keeps a null type and hasData false.
     */
    private ICMDataType type;
    /**
     * Number of digits after the implied decimal point V; 0 for integers and for the 999V forms.
     */
    private int fractionDigits;
    /**
     * Integer digits for decimal and display numbers, characters for string types, and 0 for
     * binary integers, whose size comes from the chosen type; for S9(5)V9(2) it is 5, not 7.
     */
    private int length;
    /**
     * Set only when findOccurs folds an occurring single character into a string; 0 there means
     * the string has a fixed length.
     */
    private int minLength;
    /**
     * Both bounds start at 1 and change only when an OCCURS clause is found.
     */
    private int maxOccurs;
    private int minOccurs;
    /**
     * Data name that follows DEPENDING ON, or null when the entry has no such clause.
     */
    private String odoTarget = null;
    /**
     * Becomes true only when a picture or a COMP-1/COMP-2 usage yields a type.
     */
    private boolean hasData;
    /**
     * Both sign flags are set by categoryRecogniser, and only at mapping level 1.2 or above.
     */
    private boolean isSignLeading;
    private boolean isSignSeparate;
    /**
     * Stays NO_VARYING_STRATEGY for every type except the three character array types.
     */
    private VaryingLength mappingStrategy = VaryingLength.NO_VARYING_STRATEGY;
    private int mappingLevel = 0;
    
    // list of key words we don't support in input COBOL - if we find any then we flag an error
    private static List<String> NOT_SUPPORTED_KEYWORDS = new ArrayList<String>();

    static {
		// Each entry has spaces on both sides, so it matches only a whole keyword in the
		// space-separated line that notSupported scans; a match is reported, but parsing carries
		// on.
		NOT_SUPPORTED_KEYWORDS.add(" FUNCTION-POINTER ");
		NOT_SUPPORTED_KEYWORDS.add(" POINTER ");
		NOT_SUPPORTED_KEYWORDS.add(" OBJECT REFERENCE ");
		NOT_SUPPORTED_KEYWORDS.add(" PROCEDURE-POINTER ");
		NOT_SUPPORTED_KEYWORDS.add(" REDEFINES ");
		NOT_SUPPORTED_KEYWORDS.add(" RENAMES ");
		NOT_SUPPORTED_KEYWORDS.add(" DATE FORMAT ");
    }
    
    // list of key words we don't honour but that have been specified in the Cobol - if we find any then we log a warning
    private static List<String> IGNORED_KEYWORDS = new ArrayList<String>();
    
    static {
    	// Matched the same way by notHonoured, which logs a warning for each entry it finds and
    	// otherwise leaves the parse unchanged.
    	IGNORED_KEYWORDS.add(" BLANK WHEN ZERO");
    	IGNORED_KEYWORDS.add(" BLANK ZERO");
		IGNORED_KEYWORDS.add(" JUSTIFIED ");
		IGNORED_KEYWORDS.add(" JUST ");
		IGNORED_KEYWORDS.add(" VALUE ");
	}
    
    /**
     * Set when SYNC or SYNCHRONIZED appears as a whole word anywhere on the line.
     */
    private boolean synced = false;
    /**
     * When true, a packed signed decimal with 15 integer digits becomes ABSTIME at mapping level
     * 3.0 or above.
     */
    private boolean useAbstimeDates = false;

    // pure DBCS in PIC: G(2), N(2) 
	private static final Pattern simplePureDbcsPattern = Pattern.compile("^[Gg]+$");
	/**
	 * Every pattern is anchored with ^ and $, so it has to match the whole picture string;
	 * lower-case letters are allowed, although parseTokens has already upper-cased the line.
	 */
	private static final Pattern simpleNationalDbcsPattern = Pattern.compile("^[Nn]+$");
	private static final Pattern bracketedPureDbcsPattern = Pattern.compile("^[Gg]\\(\\d+\\)$");
	private static final Pattern bracketedNationalDbcsPattern = Pattern.compile("^[Nn]\\(\\d+\\)$");

    // char strings in PIC: X(2) or AXA
	private static final Pattern simpleCharsPattern = Pattern.compile("^[AaXx]+$");
	/**
	 * The bracketed form takes exactly one letter before the count, so X(3) matches but XX(3) does
	 * not.
	 */
	private static final Pattern bracketedCharsPattern = Pattern.compile("^[AaXx]\\(\\d+\\)$");

	// signed and unsigned integers in PIC (no decimal point): S9(2), 999, S99, 9 etc.
	private static final Pattern simpleSignedNumberPattern = Pattern.compile("^[Ss]9+$");
	/**
	 * For the simple forms the digit count is the string length, less one when an S is present:
	 * 999 gives 3 and S99 gives 2.
	 */
	private static final Pattern simpleUnsignedNumberPattern = Pattern.compile("^9+$");
	private static final Pattern bracketedSignedNumberPattern = Pattern.compile("^[Ss]9\\(\\d+\\)$");
	/**
	 * Only one 9 may precede the bracket; pictures with Z have already been rewritten by mergeZ
	 * into this single-9 form.
	 */
	private static final Pattern bracketedUnsignedNumberPattern = Pattern.compile("^9\\(\\d+\\)$");
	
	// signed and unsigned decimal numbers in PIC: S99V9, 999V99, 9(3)V9(2) etc.  with matching pairs of 9 or 9() either side of the V
	private static final Pattern simpleDecimalSignedNumberPattern = Pattern.compile("^[Ss]9+[Vv]9+$");
	/**
	 * The simple decimal forms are split on V to count the digits: S99V9 gives 2 integer digits
	 * and 1 fraction digit.
	 */
	private static final Pattern simpleDecimalUnsignedNumberPattern = Pattern.compile("^9+[Vv]9+$");
	private static final Pattern bracketedDecimalSignedNumberPattern = Pattern.compile("^[Ss]9\\(\\d+\\)[Vv]9\\(\\d+\\)$");
	private static final Pattern bracketedDecimalUnsignedNumberPattern = Pattern.compile("^9\\(\\d+\\)[Vv]9\\(\\d+\\)$");
	
	// decimal numbers with brackets on one side and 9s on the other: S9(4)V99, 99V9(3)
	private static final Pattern mixedBracketedFirstDecimalSignedNumberPattern = Pattern.compile("^[Ss]9\\(\\d+\\)[Vv]9+$"); // e.g. S9(3)V99
	/**
	 * Mixed forms take a bracketed count on one side of the V and count the 9s on the other.
	 */
	private static final Pattern mixedBracketedFirstDecimalUnsignedNumberPattern = Pattern.compile("^9\\(\\d+\\)[Vv]9+$");   // e.g. 9(3)V99
	private static final Pattern mixedBracketedLastDecimalSignedNumberPattern = Pattern.compile("^[Ss]9+[Vv]9\\(\\d+\\)$");  // e.g. S99V9(3)
	private static final Pattern mixedBracketedLastDecimalUnsignedNumberPattern = Pattern.compile("^9+[Vv]9\\(\\d+\\)$");    // e.g. 99V9(3)
	
	// bracketed implied scaling unsigned/signed num forms: V9(3), 9(3)V, SV9(3), S9(3)V
	private static final Pattern unSignedVNineBracketedQ = Pattern.compile("^[Vv]9\\(\\d+\\)$");
	/**
	 * Implied-scaling forms with an empty side: V9(3) has only fraction digits, and 9(3)V has only
	 * integer digits.
	 */
	private static final Pattern unSignedNineBracketedPV = Pattern.compile("^9\\(\\d+\\)[Vv]$");
	private static final Pattern signedVNineBracketedQ = Pattern.compile("^[Ss][Vv]9\\(\\d+\\)$");
	private static final Pattern signedNineBracketedPV = Pattern.compile("^[Ss]9\\(\\d+\\)[Vv]$");
	
	// implied scaling unsigned/signed num forms: V999, 999V, SV999, S999V 
	private static final Pattern unSignedVNines = Pattern.compile("^[Vv]9+$");
	/**
	 * Unbracketed implied-scaling forms; V999 gives 3 fraction digits and 999V gives 3 integer
	 * digits.
	 */
	private static final Pattern unSignedNinesV = Pattern.compile("^9+[Vv]$");
	private static final Pattern signedVNines = Pattern.compile("^[Ss][Vv]9+$");
	private static final Pattern signedNinesV = Pattern.compile("^[Ss]9+[Vv]$");

	/**
	 * Passed to Util.stringToInt with every number parsed from the entry.
	 */
	private String fileName = null;
    
    /**
     * Strategy that applyMappingStrategy gives to character array fields.
     */
    private VaryingLength defaultMappingStrategy;
    /**
     * Read for DATA-TRUNCATION, CHAR-OCCURS and CHAR-USAGE; written with UTF-16 set to true when a
     * national picture maps to UTF-16. That write can be seen by anyone else who holds the same
     * Properties object.
     */
    private Properties props;
    /**
     * SBCS unless the usage clause names NATIONAL or DISPLAY-1; it decides whether an N picture
     * maps to wide characters or to UTF-16.
     */
    private EncodingType encodingOverride = EncodingType.SBCS;
    /**
     * Kept only so getUnmodifiedFieldName can return it; parsing does not use it.
     */
    private String unmodifiedFieldName;

	/**
	 * Source of the float style; when it is null, COMP-1 and COMP-2 map to hexadecimal floating
	 * point.
	 */
	private IPlatform platform;

    /**
     * Create and parse the datatype
     */
    CobolDataType(String xmlName, StringTokenizer tokens, VaryingLength defaultMappingStrategy, int mappingLevel, 
    		String fileName, boolean useAbstimeDates, Properties props, String unmodifiedFieldName, IPlatform platform) throws CICSWSDLException {
    	// Every result field is reset first, because parseTokens sets only the fields that the
    	// entry's clauses touch. The object is fully parsed when the constructor returns, and any
    	// CICSWSDLException raised while parsing passes through it.
    	this.maxOccurs = 1;
        this.minOccurs = 1;
        this.type = null;
        this.fractionDigits = 0;
        this.length = 0;
        this.hasData = false;
        this.mappingStrategy = VaryingLength.NO_VARYING_STRATEGY;
        this.mappingLevel = mappingLevel;
        this.isSignLeading = false;
        this.isSignSeparate = false;
        this.fileName = fileName;
        this.useAbstimeDates = useAbstimeDates;
        this.defaultMappingStrategy = defaultMappingStrategy;
        this.props = props;
        this.unmodifiedFieldName = unmodifiedFieldName;
        this.platform = platform;
        // parseTokens uses up the tokenizer, so the caller cannot read those tokens again.
        parseTokens(tokens, xmlName);
    }

    /**
     * parseTokens parses the tokens of the input line
     */
    private void parseTokens(StringTokenizer tokens, String fieldNameXML) throws CICSWSDLException {

        // makeString puts a space in front of each token and one at the end, so keyword searches
        // such as " PIC " match only whole words; the tokens A PIC X(3) become "  A PIC X(3) ".
        String line = makeString(tokens).toUpperCase(Locale.ENGLISH);
        int idx = line.indexOf(" PIC ");
        // PIC is looked for first and PICTURE only when PIC is absent.
        if (idx == -1) { idx = line.indexOf(" PICTURE "); }

        // With a picture, the picture decides the type, and the mapping strategy is applied only
        // once a type has been recognised.
        if (idx != -1) {
            if (findPictureType(line, fieldNameXML)) {
                hasData = true;
                // Safe to call here because findPictureType returns true only after
                // pictureFormatRecogniser has matched and set a type.
                applyMappingStrategy(defaultMappingStrategy);
            }
        } else {
            // Without a picture only COMP-1 and COMP-2 give data; any other entry, such as a group
            // item, leaves hasData false and type null.
            String cat = categoryRecogniser(line);
            if (cat.equals(FLOAT) || cat.equals(DOUBLE)) {
                hasData = true;
                if (cat.equals(FLOAT)) {
                    // IEEE binary float is used only when a platform is given and it reports
                    // IEEE_754_FLOAT; otherwise the hexadecimal float types are used.
                    if (platform != null && IPlatform.FloatStyle.IEEE_754_FLOAT.equals(platform.getFloatStyle()))
                        type = ICMDataType.BFP_FLOAT;
                    else
                        type = ICMDataType.HFP_SHORT;
                } else if (cat.equals(DOUBLE)) {
                    if (platform != null && IPlatform.FloatStyle.IEEE_754_FLOAT.equals(platform.getFloatStyle()))
                        type = ICMDataType.BFP_DOUBLE;
                    else
                        type = ICMDataType.HFP_LONG;
                }
            }
        }
        
        // OCCURS is handled after the picture, because findOccurs reads length and type to decide
        // whether to fold a repeated single character into a string.
        idx = line.indexOf(" OCCURS ");
        if (idx != -1) {
            // The substring starts at the space before OCCURS, so the first token findOccurs skips
            // is OCCURS itself.
            findOccurs(line.substring(idx));
        }

		// Both scans only write messages and never throw, so a keyword they flag does not stop the
		// result being built.
		notHonoured(line);
		notSupported(line);

        if (line.indexOf(" SYNC ") != -1 || line.indexOf(" SYNCHRONIZED ") != -1) {
            synced = true;
        }
    }
 
    /*
     * Applying mapping strategy requires checking that the field is of the right type to start with; i.e. char array
     */
    private void applyMappingStrategy(VaryingLength defaultMappingStrategy) {
    	
    	// Only character arrays take a varying strategy. For a null-terminated string one
    	// character of the declared length is kept for the terminator, so PIC X(10) leaves length
    	// 9.
    	if (type.equals(ICMDataType.CHAR_ARRAY) || type.equals(ICMDataType.WIDE_CHAR_ARRAY) || type.equals(ICMDataType.UTF16_CHAR_ARRAY)) {
			mappingStrategy = defaultMappingStrategy;
			if (mappingStrategy.equals(VaryingLength.NULL_TERMINATED_CHAR_ARRAY)) {
				length--;
				// A one-character field has no room for data plus a terminator, so it keeps length
				// 1 and falls back to a fixed-length array; for example, PIC X gives length 0
				// after the decrement, which becomes 1 and FIXED_LENGTH_ARRAY.
				if (length == 0) {
					length = 1;
					mappingStrategy = VaryingLength.FIXED_LENGTH_ARRAY;
				}
			}
		}
    	
    }    

    
    /**
     * Holds NO_VARYING_STRATEGY for numeric and float types, because applyMappingStrategy changes
     * only character arrays.
     */
    protected VaryingLength getMappingStrategy() {
    	return mappingStrategy;
    }
    
    /**
     * findPictureType finds the picture clause, the usage clause (if present)
     * and then passes the string to pictureFormatRecogniser
     *
     * If the usage clause is not present then the default (display) is recognised
     * and the second token is passed to pictureFormatRecogniser.
     */
    private boolean findPictureType(String line, String fieldName) throws CICSWSDLException {
    	
        StringTokenizer t = new StringTokenizer(line);        
        String dataType = "";
        String cat = "DISPLAY";
 
        // The category is taken from the whole line before the picture string is read; UNSUPPORTED
        // skips the picture entirely, so the method returns false.
        cat = categoryRecogniser(line);
        
        if (!cat.equals(UNSUPPORTED)) {        
            // Tokens are skipped up to the PIC or PICTURE keyword; the next token is normally the
            // picture string.
            while (t.hasMoreTokens()) {
                dataType = t.nextToken();
                if (dataType.equalsIgnoreCase("PIC") || dataType.equalsIgnoreCase("PICTURE")) {
                    break;
                }
            }
            // part of whatever is next token is our data type
            if (t.hasMoreTokens()) {
                dataType = t.nextToken();
            }
            // Optional words after PIC are skipped in the order USAGE, then IS; for "PIC IS S9(4)"
            // the token IS is dropped and S9(4) is parsed.
            if (dataType.equalsIgnoreCase("USAGE")) {                
                if (t.hasMoreTokens()) {
                    // if USAGE then update dataType to next token
                    dataType = t.nextToken();               
                }
            }
            if (dataType.equalsIgnoreCase("IS")) {                
                if (t.hasMoreTokens()) {
                    // if IS then update dataType to next token
                    dataType = t.nextToken();                
                }
            }
            // recognise the picture string
            if (pictureFormatRecogniser(dataType, cat, fieldName)) {
                hasData = true;
            } 
        }  
        // Returns the hasData field, which stays false when the picture was not recognised.
        return hasData;
    }

    /**
     * makeString converts a tokenized string into a normal string
     */
    private String makeString(StringTokenizer t) {

        // Starting with a space gives the result a leading double space, which keeps the first
        // token matchable as " WORD ".
        StringBuilder s = new StringBuilder(" ");
        while (t.hasMoreTokens()) {
            s.append(" ");
            s.append(t.nextToken());
        }
        s.append(" ");

        return s.toString();
    }

    /**
     * categoryRecogniser tries to recognise the usage clause
     *
     * It searches the string for these forms
     * COMP-[1-5] (COMPUTATIONAL-[1-5])
     * BINARY
     * COMP (default)
     * COMPUTATIONAL *default)
     * PACKED-DECIMAL
     * if not found assume DISPLAY.
     *
     * it also checks for SIGN LEADING SIGN TRAILING
     * SIGN IS LEADING, SIGN IS TRAILING
     * LEADING TRAILING
     * Sign separate SEPARATE CHARACTER
     */
    private String categoryRecogniser(String s) {
        // DISPLAY is returned when no usage keyword is found, for example for a plain PIC X(8)
        // entry.
        String category = "DISPLAY";
 
        // The appended space lets "COMP " and "COMPUTATIONAL " match when the keyword ends the
        // line.
        s = s.toUpperCase(Locale.ENGLISH) + " ";
        // Binary is checked first. The trailing space in "COMP " keeps COMP-1, COMP-2 and COMP-3
        // from being taken as plain COMP, so PIC S9(4) COMP is BINARY while COMP-3 falls through
        // to packed decimal.
        if ((s.indexOf("COMP-4") >= 0) ||(s.indexOf("COMPUTATIONAL-4") >= 0) ||
            (s.indexOf("COMP ") >= 0) || (s.indexOf("COMPUTATIONAL-4") >= 0) ||
            (s.indexOf("COMPUTATIONAL-5") >= 0) ||(s.indexOf("BINARY") >= 0) ||
            (s.indexOf("COMP-5") >= 0) ||(s.indexOf("COMPUTATIONAL ") >= 0)) {
         category = BINARY;
		}
         else {
            // PACKED-DECIMAL, COMP-3 and COMPUTATIONAL-3 all give the packed decimal category.
            if ((s.indexOf("PACKED-DECIMAL") >= 0) || (s.indexOf("COMP-3") >= 0) ||
                (s.indexOf("COMPUTATIONAL-3") >= 0)) {
               category = PACKEDDECIMAL;
            }    
            else {
                // COMP-1 gives FLOAT and COMP-2 gives DOUBLE only at mapping level 1.2 or above;
                // below that an error message is written and UNSUPPORTED is returned.
                if ((s.indexOf("COMP-1") >= 0) || (s.indexOf("COMPUTATIONAL-1") >= 0)) {
                    if (!MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)){
                    	Logging.writeMessage(12, "DFHPI9540E", new Object[] {s});
                    	category = UNSUPPORTED;
                    } else {
                    	category = FLOAT;
                    }
                }
                else if ((s.indexOf("COMP-2") >= 0) || (s.indexOf("COMPUTATIONAL-2") >= 0)) {
                    if (!MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)){
                    	Logging.writeMessage(12, "DFHPI9540E", new Object[] {s});
                    	category = UNSUPPORTED;
                    } else {
                    	category = DOUBLE;
                    }
                }
            }
        }
        // Any occurrence of LEADING sets the flag at mapping level 1.2 or above; below that a
        // message is written and the flag stays false.
        if ((s.indexOf("SIGN LEADING") >= 0) || (s.indexOf("SIGN IS LEADING") >= 0) || s.indexOf("LEADING") >= 0 ) {        	
        	if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
        		isSignLeading = true;
        	} else {
            	Logging.writeMessage(12, "DFHPI9540E", new Object[] {"SIGN LEADING"});
        	}
        } 
        // This test runs after the LEADING test, so a line that has both words ends with
        // isSignLeading false.
        if ((s.indexOf("SIGN TRAILING") >= 0) || (s.indexOf("SIGN IS TRAILING") >= 0) || (s.indexOf("TRAILING") >=0)) { 
            isSignLeading = false;
        }
        // SEPARATE on its own is enough to set the flag, under the same mapping level rule as
        // LEADING.
        if (s.indexOf("SEPARATE CHARACTER") >= 0 || (s.indexOf("SEPARATE") >=  0)) {   
            if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
            	isSignSeparate = true;
            } else {
            	Logging.writeMessage(12, "DFHPI9540E", new Object[] {"SEPARATE CHARACTER"});
            }
        }
        // NATIONAL makes N pictures map to UTF-16 big-endian, and DISPLAY-1 makes them map to
        // DBCS; pictureFormatRecogniser reads this override afterwards.
        if (s.contains("USAGE IS NATIONAL") || s.contains("USAGE NATIONAL")) {
        	encodingOverride = EncodingType.UTF16BE;
        } else if (s.contains("USAGE IS DISPLAY-1") || s.contains("USAGE DISPLAY-1")) {
        	encodingOverride = EncodingType.DBCS;
        }
        
        return category;
    }

    /**
     * findOccurs recognises the OCCURS clause and its various forms
     */
    private void findOccurs(String line) throws CICSWSDLException {
    	int x = 0;
        int y = 0;
    	
    	// A DEPENDING anywhere after OCCURS needs mapping level 4.0; below that the entry is
    	// rejected before any count is read.
    	if (line.indexOf(" DEPENDING ") != -1 && !MappingLevelHelper.supportsMappingLevel_4_0(mappingLevel)) {
    		throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9540E", new Object[] {"DEPENDING"}));
    	}
    	
    	// An UNBOUNDED count is always rejected.
    	if (line.indexOf("UNBOUNDED") != -1) {
    		throw new CICSWSDLException(MessageHandler.getMessage("DFHPI9720E"));
    	}
        
        StringTokenizer t = new StringTokenizer(line);
        // The first token is OCCURS itself, and the one after it is the first count.
        t.nextToken();
        String s1 = t.nextToken();
        
        x = Util.stringToInt(s1, -1, true, fileName);
        if (t.hasMoreTokens()) {
            s1 = t.nextToken();
        }
        
        // For OCCURS 1 TO 10 TIMES, x becomes 1 and y becomes 10; without TO, y stays 0.
        if (s1.equalsIgnoreCase("TO")) {
            s1 = t.nextToken();
            y = Util.stringToInt(s1, -1, true, fileName);
            if (t.hasMoreTokens()) {
                s1 = t.nextToken();
            }
        }
        // TIMES is optional and is simply stepped over.
        if (s1.equalsIgnoreCase("TIMES")) {
            if (t.hasMoreTokens()) {
                s1 = t.nextToken();
            }
        }
        // The ON after DEPENDING is optional; the next token is taken as the target name.
        if (s1.equalsIgnoreCase("DEPENDING")) {
        	if (t.hasMoreTokens()) {                
                s1 = t.nextToken();
            }
        	if (s1.equals("ON")) {                
                if (t.hasMoreTokens()) {                
                    s1 = t.nextToken();
                }
            }            	
        	odoTarget = s1;

        	// a qualified (OF) target is not supported
        	if (line.indexOf(" OF ") != -1) {
        	    throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9540E", new Object[] {"OF"}));
        	}
        	
            // A DEPENDING clause needs the DATA-TRUNCATION property to equal ENABLED; a missing
            // property is rejected as well.
            String dt = props.getProperty("DATA-TRUNCATION");
        	if (!"ENABLED".equals(dt)) {
                    throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9718E", new Object[]{}));
        	}

        }
                
        // if occurs is (x to y) then x is the minCount and y is the maxCount
        if (y > 0) {
        	// Below mapping level 4.0 a range is fixed at its upper bound: OCCURS 2 TO 5 gives
        	// minOccurs 5 and maxOccurs 5, while at level 4.0 it gives 2 and 5.
        	maxOccurs = y;
			if (MappingLevelHelper.supportsMappingLevel_4_0(mappingLevel)) {
                minOccurs = x;
			} else {
				minOccurs = y;
			}
        } else {
        	// A single count gives equal bounds: OCCURS 3 gives 3 and 3. At level 4.0 with a
        	// DEPENDING target, minOccurs becomes 1 instead.
        	maxOccurs = x;
			if (MappingLevelHelper.supportsMappingLevel_4_0(mappingLevel) & odoTarget != null) {
				minOccurs = 1;
			} else {
				minOccurs = x;
			}
        }

        // The checks run on the final bounds; OCCURS 5 TO 2 fails the first check.
        if (minOccurs > maxOccurs) {
        	throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9726E", new Object[] {minOccurs, maxOccurs}));
        }
        if (minOccurs < 0) {
        	throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9727E", new Object[] {minOccurs}));
        }

        // encode an occurring single character as a char array rather than multiple single chars
        if (MappingLevelHelper.supportsMappingLevel_4_0(mappingLevel) && "STRING".equals(props.getProperty("CHAR-OCCURS")) && length == 1 &&
        		(type.equals(ICMDataType.CHAR_ARRAY) || type.equals(ICMDataType.WIDE_CHAR_ARRAY) || type.equals(ICMDataType.UTF16_CHAR_ARRAY))) {
        	 	// With CHAR-OCCURS set to STRING at level 4.0, a one-character field becomes one
        	 	// string. PIC X OCCURS 1 TO 10 gives length 10, minLength 1 and occurrence bounds
        	 	// of 1, whereas OCCURS 10 gives minLength 0.
        	 	length = maxOccurs;
        		if (minOccurs == maxOccurs) {
        			minLength = 0;
        		} else {
        			minLength = minOccurs;
        		}
        	    maxOccurs = 1;
                minOccurs = 1;
                // The mapping strategy is applied again on the new length; with a null-terminated
                // strategy, the 10-character example above ends with length 9.
                applyMappingStrategy(defaultMappingStrategy);
        	}

    }

    /**
     * getNumberInBrackets is a utility method for pictureFormatRecogniser to 
     * help break down various patterns
     */
    private int getNumberInBrackets(String s) throws CICSWSDLException {
    	// Returns the digits between the first "(" and the first ")": S9(7) gives 7 and X(12)
    	// gives 12. Only one character, or S plus one character, is allowed before the bracket;
    	// any other shape throws an internal error.
    	int num = 0;
    	
    	if (s.matches("^[sS].\\(.+\\)$") || s.matches("^.\\(.+\\)$") ) {
	    	String numString = s.substring(s.indexOf("(") + 1, s.indexOf(")"));
	    	num = Util.stringToInt(numString, -1, true, fileName);
	    } else {
	    	throw new CICSWSDLException("INTERNAL_ERROR: value does not contain brackets in expected format: " + s);
	    }
    	
    	return num;
    }
    
    /**
     * Turns Z into 9, then writes each run of digits as one bracketed count, so the later patterns
     * can match. ZZ9V99 becomes 999V99: three 9s give "9(3)", V is added, and the two trailing 9s
     * give "9(2)", so the result is 9(3)V9(2).
     */
    private String mergeZ(String orgDataType) throws CICSWSDLException {
		String dataType = orgDataType.replace('Z', '9');
		
		StringBuilder dataBuf = new StringBuilder();
		int nineCount = 0;
		
		for (int i = 0; i < dataType.length(); i++) {
			char c = dataType.charAt(i);
			switch (c) {
			case '9':
				nineCount++;
				break;

			case 'V':
				// The count before the V is flushed together with the V, and counting starts again
				// for the fraction digits.
				dataBuf.append("9(" + nineCount + ")V");
				nineCount = 0;
				break;
				
			case '(':
				// look ahead to see what is in brackets
				String numString = dataType.substring(i + 1, i + 1 + dataType.substring(i + 1).indexOf(")"));
				// Z(5) becomes 9(5): the 9 counts 1, and the bracket adds 5 minus 1, giving 9(5).
				int num = Util.stringToInt(numString, -1, true, fileName);
				
				// -1 because the 9 before the bracket has already been counted
				nineCount += num - 1;
				
				// move onto ")" so the next cycle continues after it
				i += dataType.substring(i + 1).indexOf(")") + 1;
				
				break;
			case ')':
				// shouldn't really get here
				break;
			// Characters that are not digits or brackets, such as a leading S, are copied
			// unchanged, so SZZ9 becomes S9(3).
			default:
				dataBuf.append(c);
				break;
			}
		}
		
		if (nineCount != 0) {
			dataBuf.append("9(" + nineCount + ")");
		}
		
		return dataBuf.toString();
	}

    /**
     * pictureFormatRecogniser tries to recognise the picture clause
     *
     * It matches the string against the known picture patterns
     *
     * Findings:-
     * length : Number of digits or characters of the data type
     * type : Enum for full data type
     * fractionDigits : Number of decimal places on decimals
     */
    private boolean pictureFormatRecogniser(String dataType, String cat, String fieldName)
            throws CICSWSDLException {
        
    	// Unsigned is assumed only when an integer pattern without S matches; decimal forms set
    	// their type directly.
    	boolean signed = true;
    	int numLength = 0;
        boolean alreadyDoneThis = false;
        // The text as written is kept for error messages, because mergeZ may rewrite dataType.
        String originalDataType = dataType;

        // float and double can't have a picture clause
        if (!cat.equals(FLOAT) && !cat.equals(DOUBLE)) {
            
           // The patterns are tried in a fixed order, each only when nothing has matched yet, so
           // the first match decides the type and lengths.
           boolean matched = false;
            // replace Z with 9
            if (dataType.indexOf('Z') != -1) {
                // Only pictures that contain a Z are rewritten; mergeZ turns ZZ9 into 9(3).
                dataType = mergeZ(dataType);
            }

           // first the integer forms: S9(7), S99, 999, 9(8) etc.
             if (!matched) {
                  Matcher m = simpleSignedNumberPattern.matcher(dataType);
                  if (m.matches()) {
                        // The S is not counted: S9999 gives 4 digits.
                        numLength = dataType.length() - 1;
                        matched = true;
                      } 
              } 
            
              if (!matched) {
                  Matcher m = simpleUnsignedNumberPattern.matcher(dataType);
                   if (m.matches()) {
                        numLength =  dataType.length();
                        signed = false;
                        matched = true;
                      } 
              } 

              if (!matched) {
                  Matcher m = bracketedSignedNumberPattern.matcher(dataType);
                    if (m.matches()) {
                       numLength = getNumberInBrackets(dataType);
                       matched = true;
                    } 
              } 

              if (!matched) {
                  Matcher m = bracketedUnsignedNumberPattern.matcher(dataType);
                    if (m.matches()) {
                       numLength =  getNumberInBrackets(dataType);
                       signed = false;
                       matched = true;
                    } 
              } 
              // The storage length for integers: binary sizes come from the type, so length is 0,
              // while display and packed keep the digit count.
              if (matched) {
                if (cat.equals(BINARY)) {
                    length = 0;
                } else if (cat.equals(DISPLAY)) {
                   length = numLength;
                } else if (cat.equals(FLOAT) || cat.equals(DOUBLE)) {
                    length = 0;
                } else {
                    length = numLength;
                    fractionDigits = 0;
                }
                // set type
                if (cat.equals(BINARY) || cat.equals(DISPLAY)) {
                    // The digit count chooses the integer width: S9(4) gives SHORT, S9(9) gives
                    // INT and S9(10) gives LONG; the unsigned forms use the same limits.
                    if (signed) {
                        // signed
                        if (numLength < 5) {
                            type = ICMDataType.SHORT;
                        } else if (numLength < 10) {
                            type = ICMDataType.INT;
                        } else {
                            type = ICMDataType.LONG;
                        }
                    } else {
                        // unsigned
                        if (numLength < 5) {
                            type = ICMDataType.UNSIGNED_SHORT;
                        } else if (numLength < 10) {
                            type = ICMDataType.UNSIGNED_INT;
                        } else {
                            type = ICMDataType.UNSIGNED_LONG;
                        }
                    }
                } else if (cat.equals(PACKEDDECIMAL)) {
                    if (signed) {
                        type = ICMDataType.DECIMAL;
                    } else {
                        type = ICMDataType.UNSIGNED_DECIMAL;
                    }
                } else if (cat.equals(FLOAT)) {
                    type = ICMDataType.HFP_SHORT;    
                } else if (cat.equals(DOUBLE)) {
                    type = ICMDataType.HFP_LONG;
                }
              }

              // Decimal forms set DECIMAL or UNSIGNED_DECIMAL whatever the category; the check
              // after the last decimal pattern rejects the categories that cannot hold them.
              // S9(5)V9(2) splits on V into S9(5), giving length 5, and 9(2), giving 2 fraction
              // digits.
              if (!matched) {
                Matcher m = bracketedDecimalSignedNumberPattern.matcher(dataType); 
                  if (m.matches()) {
                    type = ICMDataType.DECIMAL;
                      StringTokenizer st = new StringTokenizer(dataType.toUpperCase(Locale.ENGLISH), "V");
                    String s1 = st.nextToken();
                    length = getNumberInBrackets(s1);
                        s1 = st.nextToken();
                    fractionDigits = getNumberInBrackets(s1);
                     matched = true;
              } 
              }
              
              if (!matched) {
                Matcher m = unSignedVNineBracketedQ.matcher(dataType);
                  if (m.matches()) {
                    type = ICMDataType.UNSIGNED_DECIMAL;
                    length = 0;
                      // The leading V is dropped so getNumberInBrackets sees 9(3); V9(3) gives 3
                      // fraction digits and length 0.
                      String s1 = dataType.substring(1);
                    fractionDigits = (getNumberInBrackets(s1));
                    matched = true;
                } 
              } 
              
              if (!matched) {
                Matcher m = unSignedNineBracketedPV.matcher(dataType);
                  if (m.matches()) {
                    type = ICMDataType.UNSIGNED_DECIMAL;
                      // Only the 9(n) part, up to its closing bracket, is passed on: 9(4)V gives
                      // length 4.
                      String s1 = dataType.substring(dataType.indexOf("9"), dataType.indexOf(")") + 1);
                    length = (getNumberInBrackets(s1));
                    fractionDigits = 0;
                     matched = true;
                } 
               } 
              
               if (!matched) {
                Matcher m = signedVNineBracketedQ.matcher(dataType);
                  if (m.matches()) {
                    type = ICMDataType.DECIMAL;
                    length = 0;
                      // The S and V are cut off in front of the 9: SV9(2) gives 2 fraction digits.
                      String s1 = dataType.substring(dataType.indexOf("9"), dataType.indexOf(")") + 1);
                   fractionDigits = (getNumberInBrackets(s1));
                     matched = true;
                    } 
               } 
              if (!matched) {
                Matcher m = signedNineBracketedPV.matcher(dataType);
                  if (m.matches()) {
                    type = ICMDataType.DECIMAL;
                      String s1 = dataType.substring(dataType.indexOf("9"), dataType.indexOf(")") + 1);
                    length = (getNumberInBrackets(s1));
                    fractionDigits = 0;
                     matched = true;
                    } 
              } 
              if (!matched) {
                Matcher m = unSignedVNines.matcher(dataType);
                  if (m.matches()) {
                    type = ICMDataType.UNSIGNED_DECIMAL;
                    length = 0;
                    // V999 gives 3 fraction digits; the V is not counted.
                    fractionDigits = dataType.length() - 1;
                     matched = true;
                } 
              }
              if (!matched) {
                Matcher m = unSignedNinesV.matcher(dataType);
                if (m.matches()) {
                    type = ICMDataType.UNSIGNED_DECIMAL;
                    length = dataType.length() - 1;
                    fractionDigits = 0;
                    matched = true;
                  } 
               } 
              if (!matched) {
                Matcher m = signedVNines.matcher(dataType);
                if (m.matches()) {
                    type = ICMDataType.DECIMAL;
                    length = 0;
                    // SV99 gives 2 fraction digits, because both S and V are subtracted.
                    fractionDigits = dataType.length() - 2;
                    matched = true;
                    
                } 
              } 
              if (!matched) {
                Matcher m = signedNinesV.matcher(dataType);
                if (m.matches()) { 
                    type = ICMDataType.DECIMAL;
                    // S999V gives length 3, with both S and V subtracted.
                    length = dataType.length() - 2;
                    fractionDigits = 0;
                    matched = true;
                } 
               } 
               
              if (!matched) {
                 Matcher m = bracketedDecimalUnsignedNumberPattern.matcher(dataType); 
                   if (m.matches()) {
                     type = ICMDataType.UNSIGNED_DECIMAL;
                      StringTokenizer st = new StringTokenizer(dataType.toUpperCase(Locale.ENGLISH), "V");
                     String s1 = st.nextToken();
                     length = getNumberInBrackets(s1);
                    s1 = st.nextToken();
                    fractionDigits = getNumberInBrackets(s1);
                    matched = true;
                } 
              }
             
              if (!matched) {
                Matcher m = simpleDecimalSignedNumberPattern.matcher(dataType); 
                   if (m.matches()) {
                     type = ICMDataType.DECIMAL;
                      StringTokenizer st = new StringTokenizer(dataType.toUpperCase(Locale.ENGLISH), "V");
                     // S99V9 splits into S99 and 9, giving length 2 (the S is not counted) and
                     // fractionDigits 1.
                     length = st.nextToken().length() - 1;
                     fractionDigits = st.nextToken().length();  
                     matched = true;
               } 
              }
             
              if (!matched) {
                Matcher m = simpleDecimalUnsignedNumberPattern.matcher(dataType); 
                   if (m.matches()) {
                     type = ICMDataType.UNSIGNED_DECIMAL;
                     StringTokenizer st = new StringTokenizer(dataType.toUpperCase(Locale.ENGLISH), "V");
                     length = st.nextToken().length();
                     fractionDigits = st.nextToken().length();
                     matched = true;
                } 
              }
          
          if (!matched) {
                Matcher m = mixedBracketedFirstDecimalSignedNumberPattern.matcher(dataType); 
                   if (m.matches()) {
                     type = ICMDataType.DECIMAL;
                      StringTokenizer st = new StringTokenizer(dataType.toUpperCase(Locale.ENGLISH), "V");
                      String s1 = st.nextToken();
                      // S9(3)V99 gives length 3 from the brackets and fractionDigits 2 from the
                      // count of 9s.
                      length = getNumberInBrackets(s1);
                      fractionDigits = st.nextToken().length();
                      matched = true;
                } 
              }
          
          if (!matched) {
                Matcher m = mixedBracketedFirstDecimalUnsignedNumberPattern.matcher(dataType); 
                   if (m.matches()) {
                     type = ICMDataType.UNSIGNED_DECIMAL;
                     StringTokenizer st = new StringTokenizer(dataType.toUpperCase(Locale.ENGLISH), "V");
                    String s1 = st.nextToken();
                    length = getNumberInBrackets(s1);
                    fractionDigits = st.nextToken().length();    
                    matched = true;
                } 
              }
        
              if (!matched) {
                   Matcher m = mixedBracketedLastDecimalSignedNumberPattern.matcher(dataType); 
                   if (m.matches()) {
                       type = ICMDataType.DECIMAL;
                      StringTokenizer st = new StringTokenizer(dataType.toUpperCase(Locale.ENGLISH), "V");
                      // S99V9(3) gives length 2 and fractionDigits 3.
                      length = st.nextToken().length() - 1;
                     String s1 = st.nextToken();
                     fractionDigits = getNumberInBrackets(s1);
                     matched = true;
                } 
              }
              
              if (!matched) {
                Matcher m = mixedBracketedLastDecimalUnsignedNumberPattern.matcher(dataType); 
                   if (m.matches()) {
                     type = ICMDataType.UNSIGNED_DECIMAL;
                     StringTokenizer st = new StringTokenizer(dataType.toUpperCase(Locale.ENGLISH), "V");
                      length = st.nextToken().length();
                      String s1 = st.nextToken();
                     fractionDigits = getNumberInBrackets(s1);
                     matched = true;
                } 
              }
              
              // A picture with a decimal point is accepted as packed decimal, or as DISPLAY at
              // mapping level 1.2 or above, where it becomes zoned later. With a binary usage it
              // is always rejected, so S9(3)V99 COMP throws.
              if (matched &&
                (type.equals(ICMDataType.DECIMAL) || type.equals(ICMDataType.UNSIGNED_DECIMAL)) &&
                ((cat.equals(DISPLAY) && !MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) || cat.equals(BINARY))) {
            
                     throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9553E", new Object[]{originalDataType}));
                } 
                
              
            // alphanumeric strings: X and A
                if (!matched) {
                 // Alphanumeric pictures map to a character array whose length is the number of
                 // characters: XXX gives 3 and X(10) gives 10.
                 Matcher m = simpleCharsPattern.matcher(dataType);
                    if (m.matches()) {
                        type = ICMDataType.CHAR_ARRAY;
                        length = dataType.length();
                        matched = true;
                    } 
                   } 
                  
                if (!matched) {
                   Matcher m = bracketedCharsPattern.matcher(dataType);
                    if (m.matches()) {
                        type = ICMDataType.CHAR_ARRAY;
                        length = getNumberInBrackets(dataType);
                        matched = true;
                    } 
                 } 
         
            // DBCS strings: G and N
              if (!matched) {
                  // G pictures always map to wide characters, whatever the usage override.
                  Matcher m = simplePureDbcsPattern.matcher(dataType);
                    if (m.matches()) {
                        type = ICMDataType.WIDE_CHAR_ARRAY;
                        length = dataType.length();
                        matched = true;
                    }
                
                } 
              
                if (!matched) {
                    Matcher m = bracketedPureDbcsPattern.matcher(dataType);
                    if (m.matches()) {
                        type = ICMDataType.WIDE_CHAR_ARRAY;
                        length = getNumberInBrackets(dataType);
                        matched = true;
                    } 
                }
                
                // N pictures map to wide characters when CHAR-USAGE is DBCS and the usage is not
                // NATIONAL, or when the usage is DISPLAY-1. Any other case maps to UTF-16, which
                // needs mapping level 4.0.
                if (!matched) {
                    Matcher m = simpleNationalDbcsPattern.matcher(dataType);
                    if (m.matches()) {
                        length = dataType.length();
                        matched = true;
                        if ((props.get("CHAR-USAGE").equals("DBCS") && encodingOverride != EncodingType.UTF16BE) || 
                        		encodingOverride == EncodingType.DBCS) {
                        	type = ICMDataType.WIDE_CHAR_ARRAY;

                        	// Below level 4.0 the wide-character mapping is still used, but a
                        	// warning is written.
                        	if(!MappingLevelHelper.supportsMappingLevel_4_0(mappingLevel)) {
        						Logging.writeMessage(4, "DFHPI9616W", new Object[] {dataType});
        					}
                        	
                        } else {
                        	if(!MappingLevelHelper.supportsMappingLevel_4_0(mappingLevel)) {
								throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9540E", new Object[] {"USAGE NATIONAL"}));
                        	}
        					// Marks the shared properties so that UTF-16 has been used by at least
        					// one field.
        					props.setProperty("UTF-16", Boolean.TRUE.toString());
							type = ICMDataType.UTF16_CHAR_ARRAY;
                        }
                    }
                } 
                            
                if (!matched) {
                  Matcher m = bracketedNationalDbcsPattern.matcher(dataType);
                    if (m.matches()) {

                        // Same choice as the unbracketed N form; N(6) gives length 6.
                        length = getNumberInBrackets(dataType);
                        matched = true;

                        if ((props.get("CHAR-USAGE").equals("DBCS")&& encodingOverride != EncodingType.UTF16BE) ||
                        		encodingOverride == EncodingType.DBCS) {
                        	type = ICMDataType.WIDE_CHAR_ARRAY;
                        	if(!MappingLevelHelper.supportsMappingLevel_4_0(mappingLevel)) {
        						Logging.writeMessage(4, "DFHPI9616W", new Object[] {dataType});
        					}
                        
                        } else {
                        	if(!MappingLevelHelper.supportsMappingLevel_4_0(mappingLevel)) {
								throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9540E", new Object[] {"USAGE NATIONAL"}));
                        	}
        					props.setProperty("UTF-16", Boolean.TRUE.toString());
							type = ICMDataType.UTF16_CHAR_ARRAY;
                        }
                     }
                } 
        
                // Character and wide-character arrays shorter than 1 get an error message and are
                // given length 1, so no zero-length array is produced.
                if (type != null) {
                    if ((type.equals(ICMDataType.CHAR_ARRAY) ||
                        type.equals(ICMDataType.WIDE_CHAR_ARRAY)) &&
                        length < 1) {
                    Logging.writeMessage(12, "DFHPI9574E", new Object[]{dataType});
                    length = 1;
                    }
                }
                // At mapping level 1.2 and above, DISPLAY decimals become zoned; PIC S9(3)V99 with
                // no usage becomes ZONED. Display integers already have integer types and are not
                // affected.
                if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)
                    && cat.equals(DISPLAY)) {
                    // display decimals are zoned
                    if (type == ICMDataType.DECIMAL) {
                    type = ICMDataType.ZONED;
                    } else if (type == ICMDataType.UNSIGNED_DECIMAL) {
                    type = ICMDataType.UNSIGNED_ZONED;
                    }
                }
                // Only the signed packed form is checked, and only its integer digits: PIC S9(15)
                // COMP-3 becomes ABSTIME at level 3.0 when useAbstimeDates is set.
                if (type != null && type.equals(ICMDataType.DECIMAL) && length == 15
                	&& MappingLevelHelper.supportsMappingLevel_3_0(mappingLevel)
                	&& useAbstimeDates) {
                    type = ICMDataType.ABSTIME;
                }
                // a packed decimal may have at most 31 digits
               if (( type == ICMDataType.DECIMAL || type == ICMDataType.UNSIGNED_DECIMAL ) &&
                   length + fractionDigits > 31) {                
                  // An error message is written, but the field keeps its type; S9(25)V9(10) COMP-3
                  // reports 35. Zoned fields were converted above, so this check applies only to
                  // packed fields.
                  Logging.writeMessage(12, "DFHPI9567E", new Object[]{ Integer.valueOf(length + fractionDigits)});
               }

            // An unrecognised picture is reported here and false is returned, so the caller leaves
            // hasData false.
            if (!matched  && !alreadyDoneThis) {
                Logging.writeMessage(12, "DFHPI9554E", new Object[]{originalDataType});
            }
        
            return matched;
        }
        // Reached only when the category is FLOAT or DOUBLE, because COMP-1 and COMP-2 cannot have
        // a picture; PIC 9 COMP-1 throws here.
        throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9699E", new Object[]{fieldName}));
    }
    
    protected final ICMDataType getType() {
        return type;
    }

    protected final int getFractions() {
        return fractionDigits;
    }

   /**
    * Returns length: digits for numeric types, characters for string types, and 0 for binary
    * integers and float types.
    */
   protected final int getLAR() {
      return length;
   }

    protected final int getMaxOccurs() {
        return maxOccurs;
    }

    protected final int getMinOccurs() {
        return minOccurs;
    }

    protected final boolean getSync() {
        return synced;
    }

    /**
     * False for entries with no recognised picture and no COMP-1 or COMP-2 usage; the other
     * getters only mean something when this is true.
     */
    protected final boolean hasData() {
        return hasData;
    }

    protected final boolean isSignLeading() {
        return isSignLeading;
    }
    
    protected final boolean isSignSeparate() {
        return isSignSeparate;
    }
    
    /**
     * Not 0 only after findOccurs has folded an occurring character with a range into a string.
     */
    protected final int getMinLength() {
    	return minLength;
    }
    
    /**
     * Null unless the OCCURS clause had DEPENDING.
     */
    protected final String getOdoTarget() {
    	return odoTarget;
    }
    
    protected final String getUnmodifiedFieldName() {
		return unmodifiedFieldName;
	}

	/**
	 * The line is padded again so a keyword at either end still has spaces around it. Each ignored
	 * keyword found, such as VALUE, gets a warning, and nothing else changes.
	 */
	private void notHonoured(String line) {
		line = " " + line + " ";
		String word = "";
		for (int i = 0; i < IGNORED_KEYWORDS.size(); i++) {
			word = IGNORED_KEYWORDS.get(i);
			if (line.indexOf(word) > -1) {
				Logging.writeMessage(4, "DFHPI9544W", new Object[]{word});
			}
		}		
	}

	/**
	 * Each unsupported keyword found, such as REDEFINES, gets an error-level message, but nothing
	 * is thrown, so the parsed result is still returned to the caller.
	 */
	private void notSupported(String line) {
		line = " " + line + " ";
		String word = "";
		for (int i = 0; i < NOT_SUPPORTED_KEYWORDS.size(); i++) {
		word = NOT_SUPPORTED_KEYWORDS.get(i);
			if (line.indexOf(word) > -1) {
				Logging.writeMessage(12, "DFHPI9540E", new Object[] { word });
			}
		}
	}
    
}
