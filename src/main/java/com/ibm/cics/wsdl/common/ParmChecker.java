package com.ibm.cics.wsdl.common;

import com.ibm.cics.gen.api.IPlatform;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMInterceptor;
import com.ibm.cics.schema.util.CodePageHelper;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.WSDLInvalidParamsException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Reads the parameters of an assistant (from a parameter file of KEYWORD=value lines, or from the
 * Properties built by CICSAssistant), checks them for the tool that runs, and derives the values
 * the tools read: the mapping level, the bind file version and the internal properties.
 */
public class ParmChecker {

	/** Names of the tools, indexed by the tool number of GenericSetup.commonExecute */
	public static final String[] TOOL_NAMES = { "DFHWS2LS", "DFHLS2WS", "DFHSC2LS", "DFHLS2SC", "DFHLS2JS", "DFHJS2LS" };

	/** Build level from the manifest of the jar, "Not Found" when there is none */
	public static final String BUILD_LEVEL_NAME = getBuildLevel(true);

	/** Release from the manifest of the jar, "Not Found" when there is none */
	public static final String BUILD_LEVEL_RELEASE = getBuildLevel(false);

	private static final int WS2LS = 0;
	private static final int LS2WS = 1;
	private static final int SC2LS = 2;
	private static final int LS2SC = 3;
	private static final int LS2JS = 4;
	private static final int JS2LS = 5;

	/** Longer lines of a parameter file are cut to this length */
	static final int MAX_LINE_LENGTH = 1024;

	private static final int MAX_CHAR_ARRAY_SIZE = 32767;
	private static final int MAX_CHAR_ARRAY_SIZE_LARGE = 16777214;
	private static final int DEFAULT_LEVEL_INCREMENT = 5;

	private static final int ALL = 0x3F;
	private static final int WSBIND_TOOLS = bits(WS2LS, LS2WS, LS2JS, JS2LS);

	/** The keywords each tool accepts, as a bit mask of tool numbers */
	private static final Map<String, Integer> KEYWORDS = new HashMap<String, Integer>();

	/** Properties derived by this class (or set by the tools); accepted without a check */
	private static final Set<String> INTERNAL_KEYS = new HashSet<String>(Arrays.asList(
			"INTERNAL_TOOLNAME", "INTERNAL_PGMNAME", "URI_RELATIVE", "URI_ABSOLUTE", "REQUEST_STRUCT",
			"RESPONSE_STRUCT", "UTF-16", "LESS-DUP-NAMES", "UNDERSCORES-AS-HYPHENS", "HYPHENS-AS-UNDERSCORES",
			"NO-ARRAY-NAME-INDEXING", "SAME-AS-MAPPING-LEVEL", "STYLE", "ENDPOINT"));

	/** Keywords whose values are lists; a keyword repeated in the file adds to its list */
	private static final Set<String> LIST_KEYWORDS = new HashSet<String>(Arrays.asList(
			"OPERATIONS", "ELEMENTS", "TYPES", "MAPPING-OVERRIDES", "HTTP-METHODS"));

	private static final List<String> MAPPING_OVERRIDES = Arrays.asList(
			"SAME-AS-MAPPING-LEVEL", "LESS-DUP-NAMES", "UNDERSCORES-AS-HYPHENS", "HYPHENS-AS-UNDERSCORES",
			"NO-ARRAY-NAME-INDEXING");

	static {
		keywords(ALL, "LOGFILE", "LANG", "PDSLIB", "PDSCP", "MAPPING-LEVEL", "MINIMUM-RUNTIME-LEVEL", "CCSID",
				"DATETIME", "DATA-TRUNCATION", "DATA-SCREENING", "MAPPING-OVERRIDES", "OVERWRITE-OUTPUT",
				"STRUCTURE", "HTTPPROXY", "HTTPPROXY-USERNAME", "HTTPPROXY-PASSWORD", "ALLOW-NON-EBCDIC",
				"DISABLE-CONTAINERS", "CHAR-VARYING", "CHAR-VARYING-LIMIT", "CHAR-MULTIPLIER", "CHAR-WHITESPACE",
				"CHAR-OCCURS", "CHAR-USAGE", "DEFAULT-CHAR-MAXLENGTH", "INLINE-MAXOCCURS-LIMIT",
				"DEFAULT-FRACTION-DIGITS", "WIDE-COMP3", "NAME-TRUNCATION", "TRUNCATE-NULL-ARRAYS",
				"TRUNCATE-NULL-ARRAY-VALUES", "SSL-KEYSTORE", "SSL-KEYPWD", "SSL-TRUSTSTORE", "SSL-TRUSTPWD", "IO");
		keywords(WSBIND_TOOLS, "WSBIND", "PGMNAME", "PGMINT", "URI", "CONTID", "TRANSACTION", "USERID",
				"SYNCONRETURN", "REQMEM", "RESPMEM");
		keywords(bits(WS2LS, SC2LS, LS2SC, LS2JS, JS2LS), "PDSMEM");
		keywords(bits(WS2LS), "BINDING", "WSDL-SERVICE", "OPERATIONS", "XML-ONLY", "WSADDR-EPR-ANY", "WSRR-NAME",
				"WSRR-NAMESPACE", "VENDOR-APP-INTERFACE-LENGTH");
		keywords(bits(WS2LS, LS2WS), "SERVICE", "WSRR-SERVER", "WSRR-USERNAME", "WSRR-PASSWORD", "WSRR-VERSION");
		keywords(bits(WS2LS, LS2WS, SC2LS), "WSDL");
		keywords(bits(WS2LS, SC2LS), "VENDOR-CONVERTER-NAME");
		keywords(bits(LS2WS), "WSDL_1.1", "WSDL_2.0", "WSDLCP", "SOAPVER", "WSDL-NAMESPACE", "BINDING-NAME",
				"PORT-NAME", "SERVICE-NAME", "WSRR-DESCRIPTION", "WSRR-LOCATION", "WSRR-ENCODING");
		keywords(bits(LS2WS, LS2JS), "REQUEST-CHANNEL", "RESPONSE-CHANNEL", "REQUEST-NAMESPACE",
				"RESPONSE-NAMESPACE", "OPERATION-NAME");
		keywords(bits(SC2LS), "ELEMENTS", "TYPES", "BOOTSTRAP-ICM");
		keywords(bits(SC2LS, LS2SC), "SCHEMA", "XSDBIND");
		keywords(bits(LS2SC), "NAMESPACE");
		keywords(bits(SC2LS, LS2SC, LS2JS, JS2LS), "BUNDLE", "XMLCP");
		keywords(bits(LS2JS, JS2LS), "JSON-SCHEMA", "JSONTRANSFRM", "JSON-SCHEMA-REQUEST", "JSON-SCHEMA-RESPONSE",
				"JSON-SCHEMA-CODEPAGE", "DEFAULT-ARRAY-MAXITEMS", "ADDITIONAL-PROPERTIES-DEFAULT",
				"ADDITIONAL-PROPERTIES-MAX", "ADDITIONAL-PROPERTIES-SIZE");
		keywords(bits(JS2LS), "JSON-SCHEMA-RESTFUL", "HTTP-METHODS");
	}

	private final int tool;
	private final IPlatform platform;
	private final Properties p = new Properties();

	/** keywords in the order they were read, for the list of parameters in the log */
	private final List<String> keywordOrder = new ArrayList<String>();

	/** the properties were checked before (a JSON proxy runs on the properties of its tool) */
	private boolean recheck = false;

	private boolean errorFound = false;
	private String firstError = null;

	private int mappingLevel = 0;
	private String runtimeValue = null;
	private int explicitRuntimeLevel = -1;
	private boolean currentRuntimeLevel = false;
	private int featureRuntimeLevel = 0;
	private byte wsBindVer = WSBind.MAJOR_VERSION_1;

	private ICM.VaryingLength charVarying = ICM.VaryingLength.NO_VARYING_STRATEGY;
	private int charVaryingLimit = 32767;
	private int charMultiplier = 1;
	private int defaultCharMaxLength = 255;
	private int inlineMaxOccursLimit = 1;
	private int defaultArrayMaxItems = -1;
	private int defaultFractionDigits = 3;

	private boolean xmlOnly = false;
	private boolean syncOnReturn = false;
	private boolean wsdlEncodingRequired = false;

	private final List<String> operationNames = new ArrayList<String>();
	private final List<String> schemaElements = new ArrayList<String>();
	private final List<String> schemaTypes = new ArrayList<String>();
	private final Map<String, String> userProperties = new LinkedHashMap<String, String>();

	/**
	 * @param propertiesOrFileName the name of the parameter file, or the Properties of an API call
	 * @param tool the tool number (0 DFHWS2LS .. 5 DFHJS2LS)
	 * @param vendorMetaData the meta data of a vendor bind file, or null
	 * @param platform the target platform, or null for the default
	 */
	public ParmChecker(Object propertiesOrFileName, int tool, byte[] vendorMetaData, IPlatform platform) {
		this.tool = tool;
		this.platform = platform;

		if (propertiesOrFileName instanceof Properties) {
			Properties in = (Properties) propertiesOrFileName;
			p.putAll(in);
			recheck = in.containsKey("INTERNAL_TOOLNAME");
			List<String> names = new ArrayList<String>(in.stringPropertyNames());
			Collections.sort(names);
			keywordOrder.addAll(names);
		} else {
			readParmsFile((String) propertiesOrFileName);
		}

		if (!recheck && !errorFound) {
			openLogFile();
			for (String keyword : keywordOrder) {
				String value = value(keyword);
				if (value != null) {
					if (keyword.endsWith("PASSWORD") || keyword.endsWith("PWD")) {
						value = "********";
					}
					Logging.writeMessage(1, MessageHandler.MSG_VALUE_OF_PARM, new Object[] { keyword, value });
				}
			}
		}
	}

	/** @return the parameters; after checkAssistantParms they include the derived values */
	public Properties getProperties() {
		return p;
	}

	/**
	 * Checks the parameters for the tool and derives the values the tools read. An unreadable
	 * parameter file or LOGFILE, reported when this object was built, ends the check here.
	 *
	 * @param timestamp the time of the run
	 * @return the checked parameters
	 * @throws WSDLInvalidParamsException if a parameter is missing, not valid or clashes with another
	 */
	public Properties checkAssistantParms(Date timestamp) throws WSDLInvalidParamsException {
		throwIfErrors();
		if (!recheck) {
			checkKeywords();
		}
		checkLanguage();
		checkLevels();
		checkRequired();
		checkValues();
		throwIfErrors();

		derive();
		computeRuntimeLevel();
		throwIfErrors();
		return p;
	}

	/**
	 * Makes sure the bind file is at least at the given level (called for WSDL 2.0). A
	 * MINIMUM-RUNTIME-LEVEL that was set to a lower level is raised with a warning.
	 *
	 * @param level the bind file version needed
	 */
	public void checkMinRuntimeLevel_2_0(int level) {
		if (wsBindVer < level) {
			if (explicitRuntimeLevel >= 0) {
				Logging.writeMessage(4, MessageHandler.MSG_UPPED_RUNTIME_WSDL_2_0, null);
			}
			wsBindVer = (byte) level;
		}
	}

	/** @return the mapping level as the index into ICM.MAPPING_LEVELS (0: not set) */
	public int getMappingLevel() {
		return mappingLevel;
	}

	/** @return the version of the bind file to write (WSBind.MAJOR_VERSION_*) */
	public byte getWSBindVerNumber() {
		return wsBindVer;
	}

	/** @return the increment of the level numbers of generated COBOL structures */
	public int getLevelIncrementSize() {
		return DEFAULT_LEVEL_INCREMENT;
	}

	public ICM.VaryingLength getCharVarying() {
		return charVarying;
	}

	public int getCharVaryingLimit() {
		return charVaryingLimit;
	}

	public int getCharMultiplier() {
		return charMultiplier;
	}

	public int getDefaultCharMaxLength() {
		return defaultCharMaxLength;
	}

	public int getInlineMaxOccursLimit() {
		return inlineMaxOccursLimit;
	}

	/** @return the DEFAULT-ARRAY-MAXITEMS value, -1 when it is not set */
	public int getDefaultArrayMaxItems() {
		return defaultArrayMaxItems;
	}

	public int getDefaultFractionDigits() {
		return defaultFractionDigits;
	}

	/** @return false when the target platform uses IEEE floating point */
	public boolean isHexFloat() {
		return platform == null || platform.getFloatStyle() != IPlatform.FloatStyle.IEEE_754_FLOAT;
	}

	public boolean isVendorBindFile() {
		return value("VENDOR-CONVERTER-NAME") != null;
	}

	public boolean isSyncOnReturn() {
		return syncOnReturn;
	}

	public boolean isXmlOnly() {
		return xmlOnly;
	}

	/** @return the OPERATIONS list (empty when not set) */
	public List<String> getOperationNames() {
		return operationNames;
	}

	/** @return the ELEMENTS list (empty when not set); callers may change it */
	public List<String> getSchemaElements() {
		return schemaElements;
	}

	/** @return the TYPES list (empty when not set); callers may change it */
	public List<String> getSchemaTypes() {
		return schemaTypes;
	}

	/** @return the parameters that are not known, as custom properties for the service registry */
	public Map<String, String> getUserProperties() {
		return userProperties;
	}

	/** @return null: CICSAssistant hands its interceptor to the tool directly, not through the parameters */
	public ICMInterceptor getICMInterceptor() {
		return null;
	}

	/** @return the hidden bootstrap ICM option of DFHSC2LS (file;module;release), or null */
	public String getBootStrapICM() {
		return value("BOOTSTRAP-ICM");
	}

	/** @return true when the language structures are members of a partitioned data set */
	public boolean usePDSFiles() {
		String pdslib = value("PDSLIB");
		return "PDS".equals(value("IO")) || (pdslib != null && pdslib.startsWith("//"));
	}

	public boolean getWSDLEncodingRequired() {
		return wsdlEncodingRequired;
	}

	public void setWSDLEncodingRequired(boolean required) {
		wsdlEncodingRequired = required;
	}

	/**
	 * @param props the parameters of the run
	 * @return the longest fixed-length character field: Enterprise PL/I at mapping level 4.2 and above
	 *         allows 16777214, otherwise 32767
	 */
	public static int getMaxCharArraySize(Properties props) {
		int level = parseMappingLevel(props.getProperty("MAPPING-LEVEL"));
		if (Util.getLanguage(props.getProperty("LANG")) == 2 && level > 0 && levelRank(level) >= runtimeIndex("4.2")) {
			return MAX_CHAR_ARRAY_SIZE_LARGE;
		}
		return MAX_CHAR_ARRAY_SIZE;
	}

	// ------------------------------------------------------------------ reading

	private void readParmsFile(String fileName) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(fileName));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() > MAX_LINE_LENGTH) {
					line = line.substring(0, MAX_LINE_LENGTH);
					Logging.writeMessage(4, MessageHandler.MSG_TRUNCATED_LINE, new Object[] { line });
				}
				line = line.trim();
				if (line.length() == 0 || line.startsWith("*") || line.startsWith("#")) {
					continue;
				}
				int equals = line.indexOf('=');
				if (equals < 1) {
					Logging.writeMessage(1, MessageHandler.MSG_PARM_NOT_KNOWN, new Object[] { line });
					continue;
				}
				String keyword = line.substring(0, equals).trim().toUpperCase(Locale.ENGLISH);
				String value = line.substring(equals + 1).trim();
				if (value.length() == 0) {
					continue;
				}
				String previous = p.getProperty(keyword);
				if (previous != null && LIST_KEYWORDS.contains(keyword)) {
					value = previous + " " + value;
				}
				if (previous == null) {
					keywordOrder.add(keyword);
				}
				p.setProperty(keyword, value);
			}
		} catch (IOException e) {
			error(MessageHandler.MSG_PARMS_FILE_NOT_FOUND, fileName);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// nothing more to read
				}
			}
		}
	}

	private void openLogFile() {
		String logFile = value("LOGFILE");
		if (logFile != null) {
			try {
				Logging.setLogFile(logFile);
			} catch (IOException e) {
				error(MessageHandler.MSG_LOG_FILE_NOT_WRITABLE, logFile);
			}
		}
	}

	// ------------------------------------------------------------------ checking

	/** An unknown keyword is reported and kept as a custom property; one of another tool is an error. */
	private void checkKeywords() {
		for (String keyword : p.stringPropertyNames()) {
			Integer tools = KEYWORDS.get(keyword);
			if (tools == null) {
				if (!INTERNAL_KEYS.contains(keyword)) {
					Logging.writeMessage(1, MessageHandler.MSG_PARM_NOT_KNOWN, new Object[] { keyword });
					userProperties.put(keyword, p.getProperty(keyword));
				}
			} else if ((tools.intValue() & bits(tool)) == 0) {
				error(MessageHandler.MSG_WRONG_PARM, keyword);
			}
		}
	}

	private void checkLanguage() {
		String lang = upper("LANG");
		if (lang == null) {
			return;
		}
		int code = Util.getLanguage(lang);
		boolean bottomUp = tool == LS2WS || tool == LS2SC || tool == LS2JS;
		if (code == -1 || (code == 7 && bottomUp)) {
			error(MessageHandler.MSG_BAD_LANG_VAL, value("LANG"));
		}
	}

	private void checkLevels() {
		String level = value("MAPPING-LEVEL");
		if (level != null) {
			mappingLevel = parseMappingLevel(level);
			if (mappingLevel < 1) {
				error(MessageHandler.MSG_BAD_MAPPING_LEVEL, level);
				mappingLevel = 0;
			}
		}

		runtimeValue = upper("MINIMUM-RUNTIME-LEVEL");
		if (runtimeValue != null && !"MINIMUM".equals(runtimeValue)) {
			if ("CURRENT".equals(runtimeValue)) {
				currentRuntimeLevel = true;
			} else {
				explicitRuntimeLevel = runtimeIndex(runtimeValue);
				if (explicitRuntimeLevel < 0) {
					error(MessageHandler.MSG_BAD_MIN_RUN_LEVEL, runtimeValue);
				}
			}
		}
	}

	private void checkRequired() {
		boolean vendor = isVendorBindFile();
		switch (tool) {
		case WS2LS: {
			required("WSDL");
			required("WSBIND");
			boolean xml = isTrue("XML-ONLY");
			if (!xml && !vendor) {
				required("LANG");
				required("PDSLIB");
				required("REQMEM");
				required("RESPMEM");
			}
			if (isProvider()) {
				required("URI");
			}
			if (vendor) {
				required("VENDOR-APP-INTERFACE-LENGTH");
				if (xml) {
					error(MessageHandler.MSG_INVALID_XML_ONLY_PARAM, "VENDOR-CONVERTER-NAME");
				}
			}
			if (value("WSRR-SERVER") != null) {
				required("WSRR-NAME");
			}
			break;
		}
		case LS2WS: {
			required("LANG");
			required("PGMNAME");
			required("URI");
			required("WSBIND");
			clash("WSDL", "WSDL_1.1");
			if (value("WSDL") == null && value("WSDL_1.1") == null) {
				required("WSDL_2.0");
			}
			requiredStructures();
			break;
		}
		case SC2LS: {
			clash("SCHEMA", "WSDL");
			if (value("WSDL") == null) {
				required("SCHEMA");
			}
			required("XSDBIND");
			if (!vendor) {
				required("LANG");
				required("PDSLIB");
				required("PDSMEM");
				if (value("TYPES") == null) {
					required("ELEMENTS");
				}
			}
			break;
		}
		case LS2SC: {
			required("LANG");
			required("PDSLIB");
			required("PDSMEM");
			required("SCHEMA");
			required("XSDBIND");
			break;
		}
		case LS2JS: {
			required("LANG");
			required("PDSLIB");
			if (value("BUNDLE") != null) {
				required("PDSMEM");
				required("JSON-SCHEMA");
				required("JSONTRANSFRM");
				clash("BUNDLE", "WSBIND");
				clash("BUNDLE", "JSON-SCHEMA-REQUEST");
			} else {
				required("PGMNAME");
				required("URI");
				required("WSBIND");
				required("JSON-SCHEMA-REQUEST");
				required("JSON-SCHEMA-RESPONSE");
				requiredStructures();
			}
			break;
		}
		case JS2LS: {
			required("LANG");
			required("PDSLIB");
			if (value("BUNDLE") != null) {
				required("JSON-SCHEMA");
				required("PDSMEM");
				required("JSONTRANSFRM");
				clash("BUNDLE", "WSBIND");
				clash("BUNDLE", "JSON-SCHEMA-REQUEST");
				clash("BUNDLE", "JSON-SCHEMA-RESTFUL");
			} else if (value("JSON-SCHEMA-RESTFUL") != null) {
				required("PDSMEM");
				required("WSBIND");
				required("URI");
				clash("JSON-SCHEMA-RESTFUL", "JSON-SCHEMA-REQUEST");
				clash("JSON-SCHEMA-RESTFUL", "JSON-SCHEMA-RESPONSE");
			} else {
				required("JSON-SCHEMA-REQUEST");
				required("JSON-SCHEMA-RESPONSE");
				required("REQMEM");
				required("RESPMEM");
				required("WSBIND");
				if (isProvider()) {
					required("URI");
				}
			}
			if (value("HTTP-METHODS") != null && value("JSON-SCHEMA-RESTFUL") == null) {
				required("JSON-SCHEMA-RESTFUL");
			}
			break;
		}
		default:
			throw new RuntimeException("INTERNAL ERROR: Unsupported tool variety - " + tool);
		}

		// the registry parameters
		if (value("WSRR-SERVER") == null) {
			for (String keyword : p.stringPropertyNames()) {
				if (keyword.startsWith("WSRR-") && KEYWORDS.containsKey(keyword)) {
					error(MessageHandler.MSG_WSRR_INVALID_PARM, keyword);
				}
			}
		} else {
			if (value("WSRR-USERNAME") != null) {
				required("WSRR-PASSWORD");
			}
			if (value("WSRR-PASSWORD") != null) {
				required("WSRR-USERNAME");
			}
		}
	}

	/** the request (and response) of DFHLS2WS and DFHLS2JS: a structure or a channel description */
	private void requiredStructures() {
		clash("REQMEM", "REQUEST-CHANNEL");
		clash("RESPMEM", "RESPONSE-CHANNEL");
		if (value("REQUEST-CHANNEL") == null) {
			required("REQMEM");
		}
		if (value("REQMEM") != null || value("RESPMEM") != null) {
			required("PDSLIB");
		}
	}

	private void checkValues() {
		boolean topDown = tool == WS2LS || tool == SC2LS || tool == JS2LS;

		// program interface
		String pgmint = upper("PGMINT");
		if (pgmint != null && !"CHANNEL".equals(pgmint) && !"COMMAREA".equals(pgmint) && !"NA".equals(pgmint)) {
			invalid("PGMINT");
		}
		if ("COMMAREA".equals(pgmint) && (value("REQUEST-CHANNEL") != null || value("RESPONSE-CHANNEL") != null)) {
			Logging.writeMessage(4, MessageHandler.MSG_BAD_PGMINT, new Object[] { pgmint });
			p.setProperty("PGMINT", "CHANNEL");
		}

		// enumerations
		// true or false in any case; kept as given ("true" from CICSAssistant is compared as it is)
		for (String keyword : new String[] { "XML-ONLY", "WSADDR-EPR-ANY", "ALLOW-NON-EBCDIC", "DISABLE-CONTAINERS", "ADDITIONAL-PROPERTIES-DEFAULT" }) {
			String value = value(keyword);
			if (value != null && !"TRUE".equalsIgnoreCase(value) && !"FALSE".equalsIgnoreCase(value)) {
				invalid(keyword);
			}
		}
		oneOf("SYNCONRETURN", "YES", "NO");
		oneOf("WIDE-COMP3", "YES", "NO");
		oneOf("OVERWRITE-OUTPUT", "YES", "NO");
		oneOf("DATA-TRUNCATION", "ENABLED", "DISABLED");
		oneOf("DATA-SCREENING", "ENABLED", "DISABLED");
		oneOf("TRUNCATE-NULL-ARRAYS", "ENABLED", "DISABLED");
		oneOf("DATETIME", "UNUSED", "PACKED15", "STRING");
		oneOf("NAME-TRUNCATION", "LEFT", "RIGHT");
		oneOf("CHAR-OCCURS", "STRING", "ARRAY");
		oneOf("CHAR-USAGE", "DBCS", "NATIONAL");
		oneOf("CHAR-WHITESPACE", "COLLAPSE", "PRESERVE", "REPLACE");
		oneOf("XMLCP", "LOCAL", "UTF-8", "EBCDIC-CP-US");
		oneOf("WSDLCP", "LOCAL", "UTF-8", "EBCDIC-CP-US");
		oneOf("JSON-SCHEMA-CODEPAGE", "LOCAL", "UTF-8", "EBCDIC-CP-US");
		oneOf("IO", "PDS", "FILE");

		String soapver = upper("SOAPVER");
		if (soapver != null && !"1.1".equals(soapver) && !"1.2".equals(soapver) && !"ALL".equals(soapver)) {
			error(MessageHandler.MSG_BAD_SOAPVER, value("SOAPVER"));
		}

		String varying = upper("CHAR-VARYING");
		if (varying != null) {
			if ("NO".equals(varying)) {
				charVarying = ICM.VaryingLength.FIXED_LENGTH_ARRAY;
			} else if ("NULL".equals(varying)) {
				charVarying = ICM.VaryingLength.NULL_TERMINATED_CHAR_ARRAY;
			} else if (topDown && "YES".equals(varying)) {
				charVarying = ICM.VaryingLength.VARYING_ARRAY;
			} else if (!topDown && "COLLAPSE".equals(varying)) {
				charVarying = ICM.VaryingLength.WHITESPACE_COLLAPSE;
			} else if (!topDown && "BINARY".equals(varying)) {
				charVarying = ICM.VaryingLength.FIXED_LENGTH_BINARY;
			} else {
				error(topDown ? MessageHandler.MSG_BAD_CHAR_VAR_WS2LS : MessageHandler.MSG_BAD_CHAR_VAR_LS2WS, value("CHAR-VARYING"));
			}
		} else if (!topDown && MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
			// the bottom-up default: fixed length, null-terminated for C and C++
			int lang = Util.getLanguage(value("LANG"));
			charVarying = (lang == 3 || lang == 4) ? ICM.VaryingLength.NULL_TERMINATED_CHAR_ARRAY : ICM.VaryingLength.FIXED_LENGTH_ARRAY;
		}

		listOf("MAPPING-OVERRIDES", MAPPING_OVERRIDES);
		listOf("HTTP-METHODS", Arrays.asList("GET", "POST", "PUT", "DELETE", "HEAD"));

		// numbers
		charVaryingLimit = number("CHAR-VARYING-LIMIT", 0, Integer.MAX_VALUE, charVaryingLimit);
		charMultiplier = number("CHAR-MULTIPLIER", 1, Integer.MAX_VALUE, charMultiplier);
		defaultCharMaxLength = number("DEFAULT-CHAR-MAXLENGTH", 1, Integer.MAX_VALUE, defaultCharMaxLength);
		inlineMaxOccursLimit = number("INLINE-MAXOCCURS-LIMIT", 0, 32767, inlineMaxOccursLimit);
		defaultArrayMaxItems = number("DEFAULT-ARRAY-MAXITEMS", 1, Integer.MAX_VALUE, defaultArrayMaxItems);
		defaultFractionDigits = number("DEFAULT-FRACTION-DIGITS", 0, 31, defaultFractionDigits);
		number("VENDOR-APP-INTERFACE-LENGTH", 1, Integer.MAX_VALUE, 0);
		number("ADDITIONAL-PROPERTIES-MAX", 0, Integer.MAX_VALUE, 0);
		number("ADDITIONAL-PROPERTIES-SIZE", 1, Integer.MAX_VALUE, 0);

		// lengths of the fields of the bind file
		maxLength("PGMNAME", 8);
		maxLength("TRANSACTION", 4);
		maxLength("USERID", 8);
		maxLength("CONTID", 16);
		maxLength("URI", 255);
		maxLength("WSBIND", 255);
		maxLength("BINDING", 255);
		maxLength("OPERATION-NAME", 255);
		maxLength("VENDOR-CONVERTER-NAME", 8);
		maxLength("REQUEST-CHANNEL", 256);
		maxLength("RESPONSE-CHANNEL", 256);
		if (tool == WS2LS || tool == LS2WS) {
			maxLength("WSDL", 255);
			maxLength("WSDL_1.1", 255);
			maxLength("WSDL_2.0", 255);
		}
		String contid = value("CONTID");
		if (contid != null && !Util.isValidContainerName(contid)) {
			errorFound();
		}

		// code pages
		String ccsid = value("CCSID");
		if (ccsid != null) {
			boolean valid = ccsid.matches("[0-9]+");
			if (valid) {
				try {
					valid = CodePageHelper.resolveCCSID(ccsid) != null;
				} catch (RuntimeException e) {
					valid = false;
				}
			}
			if (!valid) {
				error(MessageHandler.MSG_BAD_CCSID, ccsid);
			} else if (CodePageHelper.getApplicationCCSID(ccsid) == 1200) {
				requireMappingLevel("CCSID", "4.0");
			}
		}
		String pdscp = value("PDSCP");
		if (pdscp != null) {
			boolean supported;
			try {
				supported = Charset.isSupported(pdscp);
			} catch (IllegalArgumentException e) {
				supported = false;
			}
			if (!supported) {
				error(MessageHandler.MSG_BAD_CODEPAGE, pdscp);
			}
		}

		// HTTPPROXY=host:port
		String proxy = value("HTTPPROXY");
		if (proxy != null) {
			String[] parts = proxy.split(":", -1);
			if (parts.length != 2 || parts[0].trim().length() == 0 || !parts[1].trim().matches("[0-9]+")) {
				error(MessageHandler.MSG_BAD_PROXY);
			}
		}

		checkURI();
		checkStructure();

		String bootStrap = value("BOOTSTRAP-ICM");
		if (bootStrap != null && new StringTokenizer(bootStrap, ";").countTokens() != 3) {
			invalid("BOOTSTRAP-ICM");
		}

		// options that need a mapping level
		if (value("INLINE-MAXOCCURS-LIMIT") != null) {
			requireMappingLevel("INLINE-MAXOCCURS-LIMIT", "2.1");
		}
		if ("PACKED15".equals(upper("DATETIME"))) {
			requireMappingLevel("DATETIME", "3.0");
		}
		if ("ENABLED".equals(upper("DATA-TRUNCATION"))) {
			requireMappingLevel("DATA-TRUNCATION", "3.0");
		}
		if (value("TRUNCATE-NULL-ARRAYS") != null) {
			requireMappingLevel("TRUNCATE-NULL-ARRAYS", "4.1");
		}
		for (String keyword : new String[] { "ADDITIONAL-PROPERTIES-DEFAULT", "ADDITIONAL-PROPERTIES-MAX", "ADDITIONAL-PROPERTIES-SIZE" }) {
			if (value(keyword) != null) {
				requireMappingLevel(keyword, "4.2");
			}
		}
	}

	/** URI: a path, or an absolute http(s) URI */
	private void checkURI() {
		String uri = value("URI");
		if (uri == null) {
			return;
		}
		if (!Util.isValidURIChars(uri)) {
			errorFound();
			return;
		}
		if (uri.indexOf("://") > -1) {
			try {
				URI parsed = new URI(uri);
				if (parsed.getHost() == null) {
					error(MessageHandler.MSG_BAD_URI, uri, "no host");
				}
			} catch (URISyntaxException e) {
				error(MessageHandler.MSG_BAD_URI, uri, e.getLocalizedMessage());
			}
		}
	}

	/** STRUCTURE=(request,response), or one name for the XML assistants */
	private void checkStructure() {
		String structure = value("STRUCTURE");
		if (structure == null) {
			return;
		}
		String names = structure;
		boolean open = names.startsWith("(");
		boolean close = names.endsWith(")");
		if (open != close || names.indexOf('(', 1) > -1 || names.indexOf(')') > -1 && names.indexOf(')') < names.length() - 1) {
			error(MessageHandler.MSG_STRUCTURE_BAD_BRACKETS, structure);
			return;
		}
		if (open) {
			names = names.substring(1, names.length() - 1);
		}
		String[] parts = names.split(",", -1);
		int allowed = (tool == SC2LS || tool == LS2SC) ? 1 : 2;
		if (parts.length > allowed || names.trim().length() == 0) {
			error(MessageHandler.MSG_STRUCTURE_BAD_VALUE, structure);
			return;
		}
		String request = parts[0].trim();
		if (request.length() > 0) {
			p.setProperty("REQUEST_STRUCT", request);
		}
		if (parts.length > 1 && parts[1].trim().length() > 0) {
			p.setProperty("RESPONSE_STRUCT", parts[1].trim());
		}
	}

	// ------------------------------------------------------------------ deriving

	private void derive() {
		p.setProperty("INTERNAL_TOOLNAME", TOOL_NAMES[tool]);

		xmlOnly = isTrue("XML-ONLY");
		p.put("XML-ONLY", Boolean.valueOf(xmlOnly));
		p.put("WSADDR-EPR-ANY", Boolean.valueOf(isTrue("WSADDR-EPR-ANY")));
		syncOnReturn = "YES".equals(upper("SYNCONRETURN"));

		boolean bundle = value("BUNDLE") != null;
		boolean channels = value("REQUEST-CHANNEL") != null || value("RESPONSE-CHANNEL") != null;
		if (tool != SC2LS && tool != LS2SC && !bundle) {
			// tools that write a .wsbind: the program interface is always set
			String pgmint = upper("PGMINT");
			if ((tool == WS2LS || tool == JS2LS) && !isProvider()) {
				if (pgmint != null && !"NA".equals(pgmint)) {
					Logging.writeMessage(4, MessageHandler.MSG_PARM_IGNORED, new Object[] { "PGMINT" });
				}
				pgmint = "NA";
			} else if (pgmint == null) {
				pgmint = (tool == WS2LS || tool == JS2LS || channels) ? "CHANNEL" : "COMMAREA";
			}
			p.setProperty("PGMINT", pgmint);
			if (value("CONTID") != null && !"CHANNEL".equals(pgmint)) {
				Logging.writeMessage(4, MessageHandler.MSG_CONTID_IGNORED, null);
				p.remove("CONTID");
			}

			String pgmname = value("PGMNAME");
			p.setProperty("INTERNAL_PGMNAME", pgmname == null ? " " : pgmname);
			if (tool != WS2LS && value("STYLE") == null) {
				p.setProperty("STYLE", "WRAPPED");
			}
		}

		if (tool == LS2WS && value("SOAPVER") == null) {
			boolean wsdl11 = value("WSDL") != null || value("WSDL_1.1") != null;
			p.setProperty("SOAPVER", wsdl11 ? "1.1" : "1.2");
		}

		// URI_RELATIVE and URI_ABSOLUTE
		String uri = value("URI");
		if (uri != null) {
			String relative = uri;
			if (uri.indexOf("://") > -1) {
				p.setProperty("URI_ABSOLUTE", uri);
				relative = URI.create(uri).getRawPath();
				String query = URI.create(uri).getRawQuery();
				if (query != null) {
					relative = relative + "?" + query;
				}
			}
			if (!relative.startsWith("/")) {
				relative = "/" + relative;
			}
			p.setProperty("URI_RELATIVE", relative);
		}

		// MAPPING-OVERRIDES flags
		List<String> overrides = tokens(upper("MAPPING-OVERRIDES"));
		if (overrides.isEmpty()) {
			overrides.add("SAME-AS-MAPPING-LEVEL");
		}
		for (String override : overrides) {
			p.setProperty(override, "YES");
		}

		// CCSID=1200: UTF-16; the bottom-up tools take it as the CCSID of all character data
		if (CodePageHelper.getApplicationCCSID(value("CCSID")) == 1200) {
			p.setProperty("UTF-16", Boolean.TRUE.toString());
			if (tool == LS2WS || tool == LS2SC || tool == LS2JS) {
				p.remove("CCSID");
			}
		}

		// defaults of values the language code reads without a check
		if (value("CHAR-USAGE") == null) {
			p.setProperty("CHAR-USAGE", levelRank(mappingLevel) >= runtimeIndex("4.0") ? "NATIONAL" : "DBCS");
		}
		if (value("WIDE-COMP3") == null) {
			p.setProperty("WIDE-COMP3", "NO");
		}
		if (value("NAME-TRUNCATION") == null) {
			p.setProperty("NAME-TRUNCATION", "RIGHT");
		}

		operationNames.clear();
		operationNames.addAll(tokens(value("OPERATIONS")));
		schemaElements.clear();
		schemaElements.addAll(tokens(value("ELEMENTS")));
		schemaTypes.clear();
		schemaTypes.addAll(tokens(value("TYPES")));
	}

	/**
	 * The bind file version: MINIMUM (the default) takes the lowest version that supports the
	 * mapping level and the options; CURRENT the latest; an explicit level must not be below the
	 * mapping level, and is raised (with a warning) for the options that need more.
	 */
	private void computeRuntimeLevel() {
		if (tool != WS2LS && tool != LS2WS) {
			needsRuntimeLevel("3.0");
		}
		if (syncOnReturn || isTrue("WSADDR-EPR-ANY") || value("REQUEST-CHANNEL") != null
				|| value("RESPONSE-CHANNEL") != null) {
			needsRuntimeLevel("3.0");
		}
		if (xmlOnly) {
			needsRuntimeLevel("2.1");
		}
		if (tool == LS2WS && (value("WSDL_2.0") != null || !"1.1".equals(value("SOAPVER")))) {
			needsRuntimeLevel("2.0");
		}
		if (value("UTF-16") != null) {
			needsRuntimeLevel("4.0");
		} else if (value("CCSID") != null) {
			needsRuntimeLevel("1.2");
		}

		int mappingRuntime = levelRank(mappingLevel);
		int level;
		if (currentRuntimeLevel) {
			level = WSBind.MAJOR_VER_AS_STRING.length - 1;
		} else if (explicitRuntimeLevel >= 0) {
			level = explicitRuntimeLevel;
			if (level < mappingRuntime) {
				error(MessageHandler.MSG_INCOMPAT_RUNTIME_LEVEL, runtimeValue, "MAPPING-LEVEL=" + ICM.MAPPING_LEVELS[mappingLevel]);
			} else if (level < featureRuntimeLevel) {
				level = featureRuntimeLevel;
				Logging.writeMessage(4, MessageHandler.MSG_UPPED_RUNTIME_LEVEL, new Object[] { WSBind.MAJOR_VER_AS_STRING[level] });
			}
		} else {
			level = Math.max(mappingRuntime, featureRuntimeLevel);
		}
		wsBindVer = (byte) level;
	}

	private void needsRuntimeLevel(String level) {
		featureRuntimeLevel = Math.max(featureRuntimeLevel, runtimeIndex(level));
	}

	// ------------------------------------------------------------------ helpers

	/** @return the value of a parameter as a String (Boolean values as "true"/"false"), or null */
	private String value(String keyword) {
		Object value = p.get(keyword);
		return value == null ? null : value.toString();
	}

	/** @return the value in upper case, stored back so that the tools can compare it */
	private String upper(String keyword) {
		Object value = p.get(keyword);
		if (!(value instanceof String)) {
			return value == null ? null : value.toString().toUpperCase(Locale.ENGLISH);
		}
		String upper = ((String) value).toUpperCase(Locale.ENGLISH);
		p.setProperty(keyword, upper);
		return upper;
	}

	private boolean isTrue(String keyword) {
		return "TRUE".equalsIgnoreCase(value(keyword));
	}

	private boolean isProvider() {
		String pgmname = value("PGMNAME");
		return pgmname != null && pgmname.trim().length() > 0;
	}

	private void required(String keyword) {
		if (value(keyword) == null) {
			error(MessageHandler.MSG_MISSING_PARM, keyword);
		}
	}

	private void clash(String keyword1, String keyword2) {
		if (value(keyword1) != null && value(keyword2) != null) {
			error(MessageHandler.MSG_PARM_CLASH, keyword1, keyword2);
		}
	}

	private void invalid(String keyword) {
		error(MessageHandler.MSG_INVALID_VALUE, value(keyword), keyword);
	}

	private void oneOf(String keyword, String... values) {
		String value = upper(keyword);
		if (value != null && !Arrays.asList(values).contains(value)) {
			invalid(keyword);
		}
	}

	private void listOf(String keyword, List<String> values) {
		for (String token : tokens(upper(keyword))) {
			if (!values.contains(token)) {
				error(MessageHandler.MSG_INVALID_VALUE, token, keyword);
			}
		}
	}

	private int number(String keyword, int min, int max, int defaultValue) {
		String value = value(keyword);
		if (value == null) {
			return defaultValue;
		}
		try {
			int number = Integer.parseInt(value.trim());
			if (number >= min && number <= max) {
				return number;
			}
		} catch (NumberFormatException e) {
			// reported below
		}
		invalid(keyword);
		return defaultValue;
	}

	private void maxLength(String keyword, int max) {
		String value = value(keyword);
		if (value != null && value.length() > max) {
			error(MessageHandler.MSG_PARM_TOO_LONG, keyword, Integer.toString(max));
		}
	}

	private void requireMappingLevel(String keyword, String level) {
		if (levelRank(mappingLevel) < runtimeIndex(level)) {
			error(MessageHandler.MSG_BAD_PARM_MAPPING, keyword, level);
		}
	}

	private void error(String key, Object... args) {
		String message = MessageHandler.buildMessage(key, args);
		Logging.writePreFormattedMessage(12, message);
		if (firstError == null) {
			firstError = message;
		}
		errorFound = true;
	}

	/** an error that Util has reported already */
	private void errorFound() {
		if (firstError == null) {
			firstError = MessageHandler.getMessage(MessageHandler.MSG_BAD_PARMS);
		}
		errorFound = true;
	}

	private void throwIfErrors() throws WSDLInvalidParamsException {
		if (errorFound) {
			throw new WSDLInvalidParamsException(firstError);
		}
	}

	/** @return the words of a list value, separated by blanks or commas */
	private static List<String> tokens(String value) {
		List<String> tokens = new ArrayList<String>();
		if (value != null) {
			for (String token : value.split("[\\s,]+")) {
				if (token.length() > 0) {
					tokens.add(token);
				}
			}
		}
		return tokens;
	}

	/** "2" is taken as "2.0" */
	private static String levelString(String level) {
		String trimmed = level.trim();
		return trimmed.indexOf('.') == -1 ? trimmed + ".0" : trimmed;
	}

	/** @return the index of a MAPPING-LEVEL value in ICM.MAPPING_LEVELS, 0 if null, -1 if not valid */
	private static int parseMappingLevel(String level) {
		if (level == null) {
			return 0;
		}
		String normalized = levelString(level);
		for (int i = 1; i < ICM.MAPPING_LEVELS.length; i++) {
			if (ICM.MAPPING_LEVELS[i].equals(normalized)) {
				return i;
			}
		}
		return -1;
	}

	/** @return the bind file version of a runtime level ("1.0" is 0), -1 if not valid */
	private static int runtimeIndex(String level) {
		return Arrays.asList(WSBind.MAJOR_VER_AS_STRING).indexOf(levelString(level));
	}

	/** @return the bind file version that a mapping level needs (the versions and levels run in step) */
	private static int levelRank(int mappingLevel) {
		return runtimeIndex(ICM.MAPPING_LEVELS[mappingLevel]);
	}

	private static int bits(int... tools) {
		int bits = 0;
		for (int t : tools) {
			bits |= 1 << t;
		}
		return bits;
	}

	private static void keywords(int tools, String... names) {
		for (String name : names) {
			KEYWORDS.put(name, Integer.valueOf(tools));
		}
	}

	private static String getBuildLevel(boolean name) {
		Package pkg = ParmChecker.class.getPackage();
		String level = null;
		if (pkg != null) {
			level = name ? pkg.getImplementationVersion() : pkg.getSpecificationVersion();
		}
		return level == null ? "Not Found" : level;
	}
}
