/*
 * Turns message keys into display text for callers by looking them up in one resource bundle. A
 * static initializer loads that bundle into a shared static field when the class is first
 * initialized, which happens before either lookup method can run. The long run of string constants
 * are the keys callers pass in. The MSG_ group uses message identifiers as keys, while the WSDL,
 * schema, policy, default and HLL groups use keys spelled exactly like their own constant names.
 * getMessage returns the stored text for a key, and buildMessage passes that text to MessageFormat
 * to fill in numbered placeholders from an argument array. The bundle is not reloaded afterwards,
 * so a key keeps mapping to the same stored text for the life of the class.
 */
package com.ibm.cics.schema.utils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * This class is responsible for handling the messages and reading the appropriate
 * resource bundle property. 
 */
public class MessageHandler 
{
	static final String COPYRIGHT = 
	    "Licensed Materials - Property of Example Corp " +
	    "5655-Y04 " +
	    "(c) Copyright Example Corp. 2005, 2015 " +
	    "All Rights Reserved. US Government Users Restricted Rights " +
	    "- Use, duplication or disclosure restricted by GSA ADP " +
	    "Schedule Contract with Example Corp.";

    private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

    //The message resource bundle used to obtain messages
    private static final String RESOURCE_BUNDLE_NAME = "com.ibm.cics.schema.utils.WSAssistantMessages";  
    /**
     * Shared by both lookup methods. It is private and not final, so only this class can replace
     * it, and the static initializer below is the only place here that assigns it. getMessage
     * tests it for null and falls back to the not-found prefix instead of dereferencing it.
     */
    private static ResourceBundle bundle = null;

	/**
	 * Runs once, on the first call to getMessage or buildMessage. Reading one of the string
	 * constants from another class does not trigger it, because each is a compile-time constant
	 * copied into the caller. ResourceBundle.getBundle(String) picks the bundle for the JVM
	 * default locale at that moment, so later changes to the default locale do not change which
	 * bundle is used. If no bundle of this base name exists it throws MissingResourceException.
	 * That fails class initialization: the first call gets ExceptionInInitializerError and later
	 * calls get NoClassDefFoundError.
	 */
	static
	{
		//Get the messages from the resources.
		bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);
	}

	// Prefix returned in place of a message when no resource bundle is available
	private static final String MSG_BUNDLE_NOT_FOUND = "DFHPI9000E ResourceBundle not found issuing message: "; 

	//------------------------------------------Messages----------------------------------------------

 	public final static String MSG_OP_NAME_TOO_LONG = "DFHPI9002E";
 	/**
 	 * Each MSG_ value is the exact key looked up in the bundle, trailing letter included, so
 	 * DFHPI9003E and DFHPI9003 would be different keys. Renaming a constant is harmless. Changing
 	 * its value needs the same change to the key in the properties file, or getString throws
 	 * MissingResourceException.
 	 */
 	public final static String MSG_PART_NAME_TOO_LONG = "DFHPI9003E";
 	public final static String MSG_DOC_LIT_TYPE = "DFHPI9004E";
 	/**
 	 * The numbers here jump from 9004 to 9010, and the values skip numbers elsewhere too. A key
 	 * should therefore be taken from its constant, not computed by adding to a neighbour's number.
 	 */
 	public final static String MSG_ATOMIC_ONLY = "DFHPI9010E";
 	public final static String MSG_SUPER_BAD_TYPE = "DFHPI9011E";
 	public final static String MSG_NO_ANY_SUPPORT = "DFHPI9012E";
 	public final static String MSG_NO_VAR_CARD_MGS = "DFHPI9013E";
 	public final static String MSG_NO_MODEL_GROUP = "DFHPI9014E";
 	public final static String MSG_BAD_PARTICLE = "DFHPI9015E";
 	public final static String MSG_ELEMENT_NOT_FOUND = "DFHPI9016E";
 	public final static String MSG_ATTRIBUTE_NOT_SUPPORTED = "DFHPI9017E";
 	public final static String MSG_NO_TYPE_DEF = "DFHPI9018E";
 	public final static String MSG_TYPE_NOT_SUPPORTED = "DFHPI9019E";
 	public final static String MSG_ATTRIBUTES_NOT_SUPPORTED = "DFHPI9020W";
 	public final static String MSG_BAD_COMPLEX_TYPE = "DFHPI9021E";
 	public final static String MSG_RESTRICT_RESPONSE = "DFHPI9022W";
 	public final static String MSG_RESTRICT_LEN = "DFHPI9023W";
 	public final static String MSG_NO_RECURRSION = "DFHPI9024E";
 	public final static String MSG_TYPE_NOT_FOUND = "DFHPI9025E";
 	public final static String MSG_URI_RESOLVE_ERROR = "DFHPI9026E";
 	public final static String MSG_PARSER_ERROR = "DFHPI9027E";
 	public final static String MSG_ELEMENT_TOO_LONG = "DFHPI9028E";
 	public final static String MSG_PADDING_FIELD = "DFHPI9029E";
 	public final static String MSG_PADDING_STRUC = "DFHPI9030E";
 	public final static String MSG_STRUC_EMPTY = "DFHPI9031E";
 	public final static String MSG_ANY_ATTRIBUTE = "DFHPI9032W";
 	public final static String MSG_DUPLICATE_ELEMENT = "DFHPI9033E";
 	public final static String MSG_RESTRICT_NOT_SOAP = "DFHPI9034W";
 	public final static String MSG_NOT_SCHEMA = "DFHPI9035E";	
 	public final static String MSG_NO_ABSTRACT_TYPE = "DFHPI9036W";
 	public final static String MSG_NO_OPTIONAL_STRUCTURES = "DFHPI9037E";
 	public final static String MSG_MAX_CHOICE_ENTRIES = "DFHPI9038E";
 	public final static String MSG_SG_WITHIN_CHOICE = "DFHPI9039E";	
 	public final static String MSG_ARRAY_TOO_LARGE = "DFHPI9040E";	

 	/**
 	 * A second range starts at 9500. The 9000 identifier appears only inside the not-found
 	 * fallback text, not as the value of any constant here.
 	 */
 	public final static String MSG_INTERNAL_ERROR = "DFHPI9500E";
 	public final static String MSG_BAD_PROXY = "DFHPI9501E";
 	public final static String MSG_BAD_PARMS = "DFHPI9502E";
 	public final static String MSG_MISSING_PARM = "DFHPI9503E";
 	public final static String MSG_WRONG_PARM = "DFHPI9504E";
 	public final static String MSG_BAD_LANG_VAL = "DFHPI9505E";
 	public final static String MSG_PARM_TOO_LONG = "DFHPI9506E";
 	public final static String MSG_PARM_IGNORED = "DFHPI9507W";
 	public final static String MSG_BAD_CHARS = "DFHPI9509E";
 	public final static String MSG_BAD_PGMINT = "DFHPI9510W";
 	public final static String MSG_MISSING_CONTID = "DFHPI9511W";
 	public final static String MSG_CONTID_IGNORED = "DFHPI9512W";
 	public final static String MSG_WSBIND_EXT   = "DFHPI9513W";
 	public final static String MSG_BAD_WSBIND_EXT = "DFHPI9514W";
 	public final static String MSG_BAD_PDS = "DFHPI9515E";
 	public final static String MSG_PDS_READ_PROB = "DFHPI9516E";
 	public final static String MSG_PDS_WRITE_ERROR = "DFHPI9517E";
 	public final static String MSG_PDS_LRECL = "DFHPI9518W";
 	public final static String MSG_BAD_CODEPAGE = "DFHPI9519E";
 	public final static String MSG_PARM_CLASH = "DFHPI9520E";	
 	public final static String MSG_FB_80 = "DFHPI9521E";	
 	public final static String MSG_CANT_READ_FILE = "DFHPI9522E";	
 	public final static String MSG_FILE_EXC = "DFHPI9523E";
 	public final static String MSG_CANT_WRITE_FILE = "DFHPI9524E";
 	public final static String MSG_DIR_NOT_EXIST = "DFHPI9525E";
 	public final static String MSG_DIR_NOT_WRITABLE = "DFHPI9526E";
 	public final static String MSG_LOG_FILE_NOT_WRITABLE = "DFHPI9527E";
 	public final static String MSG_PARMS_FILE_NOT_FOUND = "DFHPI9528E";
 	public final static String MSG_TRUNCATED_LINE = "DFHPI9529W";
 	public final static String MSG_PARM_NOT_KNOWN = "DFHPI9530I";
 	public final static String MSG_STRUCTURE_BAD_BRACKETS = "DFHPI9531E";
 	public final static String MSG_STRUCTURE_BAD_VALUE = "DFHPI9532E";
 	public final static String MSG_INVALID_CHARACTER = "DFHPI9533E";
 	public final static String MSG_NON_UNIQUE_OP_SIG = "DFHPI9534E";
 	public final static String MSG_OP_SIG_TOO_LONG = "DFHPI9535E";
 	public final static String MSG_USER_DEF_TYPE_NOT_FOUND = "DFHPI9536E";
 	public final static String MSG_COMPILER_DIRECTIVE_IGNORED = "DFHPI9537W";
 	public final static String MSG_MISSING_STRUCT = "DFHPI9538E";
 	public final static String MSG_INVALID_CHAR_IN_HEADER = "DFHPI9539E";
 	public final static String MSG_INVALID_KEYWORD_IN_HEADER = "DFHPI9540E";
 	public final static String MSG_FIXED_POINT_DECIMAL = "DFHPI9541E";
 	public final static String MSG_UNSUPPORTED_MACRO_IN_HEADER = "DFHPI9542E";
 	public final static String MSG_VARIABLE_IN_ARRAY_DIM = "DFHPI9543E";
 	public final static String MSG_KEYWORD_IGNORED_IN_HEADER = "DFHPI9544W";
 	public final static String MSG_ASSIGNMENT_OPERATOR_IGNORED = "DFHPI9545W";
 	public final static String MSG_INIT_OPERATOR_IGNORED = "DFHPI9546W";
 	public final static String MSG_TOP_LEVEL_VAR = "DFHPI9547E";
 	public final static String MSG_TOP_LEVEL_STRUC_NAME = "DFHPI9548E";
 	public final static String MSG_BAD_TYPE_DEF = "DFHPI9549E";
 	public final static String MSG_DUP_TYPE_NAME = "DFHPI9550E";
 	public final static String MSG_STRUC_NOT_FOUND = "DFHPI9551E";
 	public final static String MSG_NOT_A_NUMBER = "DFHPI9552E";
 	public final static String MSG_PIC_MISMATCH = "DFHPI9553E";
 	public final static String MSG_PIC_NOT_SUPPORTED = "DFHPI9554E";
 	public final static String MSG_TOP_LEVEL_IN_MAIN_STRUC = "DFHPI9555E";
 	public final static String MSG_FAILURE_WRITING_FILE = "DFHPI9556E";
 	public final static String MSG_PROCESSED_ERROR_WARN = "DFHPI9557E";
 	public final static String MSG_PROCESSED_ERROR = "DFHPI9558E";	
 	public final static String MSG_BAD_INIT_CHAR = "DFHPI9559W";
 	public final static String MSG_BAD_CHAR = "DFHPI9560W";
 	public final static String MSG_NAME_CLASH = "DFHPI9561I";
 	public final static String MSG_TOO_MUCH_DATA = "DFHPI9562E";
 	public final static String MSG_BAD_PLI_AT_LINE = "DFHPI9563E";
 	public final static String MSG_MISSING_TERMINATOR = "DFHPI9564W";
 	public final static String MSG_NO_ALIGN_FOR_STRUC = "DFHPI9565E";
 	public final static String MSG_DEFAULT_FLOAT_NOT_SUP =  "DFHPI9566E";
 	public final static String MSG_TOO_MANY_DIGITS = "DFHPI9567E";
 	public final static String MSG_UNSIGNED_ATTR = "DFHPI9568E";
 	public final static String MSG_BAD_PLI_AFTER_LINE = "DFHPI9569E";
 	public final static String MSG_FIXED_BIN_GR_31 = "DFHPI9570E";
 	public final static String MSG_BAD_ORDINAL = "DFHPI9571W";
 	public final static String MSG_ORDINAL_NOT_SUPPORTED = "DFHPI9572E";
 	public final static String MSG_BITS_IN_GROUPS_OF_8 = "DFHPI9573E";
 	public final static String MSG_ARRAY_LEN_0 = "DFHPI9574E";
 	public final static String MSG_PIC_LEN_NOT_FOUND = "DFHPI9575E";
 	public final static String MSG_FLOAT_NOT_SUPPORTED = "DFHPI9576E";
 	public final static String MSG_PRECISION_TOO_HIGH = "DFHPI9577E";
 	public final static String MSG_BAD_SCALING_FACTOR = "DFHPI9578E";
 	public final static String MSG_SCALING_FACTOR_LOW = "DFHPI9579E";	
 	public final static String MSG_REPLACED_PDS_MEMBER = "DFHPI9580I";
 	public final static String MSG_EXCEPTION_PDS_WRITE = "DFHPI9581E";
 	public final static String MSG_REPLACED_FILE = "DFHPI9582I";
 	public final static String MSG_VAR_REPEAT_IN_COMMAREA = "DFHPI9583E";
 	public final static String MSG_NO_REQMEM = "DFHPI9584E";
 	public final static String MSG_NO_RESPMEM = "DFHPI9585E";
 	public final static String MSG_MANGALED_WORD = "DFHPI9586W";
 	public final static String MSG_COMPLETED_SUCCESSFULLY = "DFHPI9587I";
 	public final static String MSG_NO_OPERATIONS = "DFHPI9588E";
 	public final static String MSG_TOO_MUCH_DATA_FOR_CA = "DFHPI9589E";
 	public final static String MSG_MISSING_STYLE = "DFHPI9590E";
 	public final static String MSG_NO_INPUT_MESSAGE = "DFHPI9591E";
 	public final static String MSG_NO_SOAP_ACTION = "DFHPI9592W";
 	public final static String MSG_EXTRA_SOAP_ACTION = "DFHPI9593W";
 	public final static String MSG_EXTRA_SOAP_ACTION_NONHTTP = "DFHPI9594W";
 	public final static String MSG_MIXED_STYLES = "DFHPI9595E";
 	public final static String MSG_NO_INPUT_OP = "DFHPI9596E";
 	public final static String MSG_WSDL_NOT_LITERAL = "DFHPI9597E";
 	public final static String MSG_TOO_MANY_PROTOCOLS = "DFHPI9598E";
 	public final static String MSG_NOT_TRANSPORT_SET = "DFHPI9599E";
 	public final static String MSG_MULTIPLE_BINDINGS = "DFHPI9600E";
 	public final static String MSG_BAD_BINDING = "DFHPI9601E";
 	public final static String MSG_NOT_A_SOAP_BINDING = "DFHPI9602E";
 	public final static String MSG_TOO_MANY_SERVICES = "DFHPI9603E";
 	public final static String MSG_WSDL_INVALID = "DFHPI9604E";
 	public final static String MSG_ENCODING_BAD = "DFHPI9605E";
 	public final static String MSG_ENCODING_BAD_EBCDIC = "DFHPI9606E";
 	public final static String MSG_EXC_FOR_OPERATION = "DFHPI9607E";
 	public final static String MSG_PROCESSED_WARNING = "DFHPI9608W";
 	public final static String MSG_VALUE_OF_PARM = "DFHPI9609I";
 	public final static String MSG_BAD_OS = "DFHPI9610W";
 	public final static String MSG_TRUNC_AT_TERMINATOR = "DFHPI9611W";
 	public final static String MSG_TOO_MANY_OPS = "DFHPI9612E";
 	public final static String MSG_BAD_MAPPING_LEVEL = "DFHPI9613E";
 	public final static String MSG_OLD_MAPPING_LEVEL = "DFHPI9614I";
 	public final static String MSG_BAD_JAVA_VER = "DFHPI9615E";	
 	public final static String MSG_NAT_CHARS = "DFHPI9616W";	
 	public final static String MSG_NEEDS_CONT = "DFHPI9617E";	
 	public final static String MSG_NA_OLD_PLI = "DFHPI9618E";	
 	public final static String MSG_BAD_PARM_MAPPING = "DFHPI9619E";
 	public final static String MSG_BAD_CCSID = "DFHPI9620E";
 	public final static String MSG_NON_EBCDIC = "DFHPI9621W";
 	public final static String MSG_BAD_CHAR_LEN = "DFHPI9622E";
 	public final static String MSG_BAD_CHAR_VAR_WS2LS = "DFHPI9623E";
 	public final static String MSG_BAD_FLOAT = "DFHPI9624E";
 	public final static String MSG_BAD_CHAR_VAR_LS2WS = "DFHPI9625E";
 	public final static String MSG_INCOMP_PARMS = "DFHPI9626W";
 	public final static String MSG_BAD_MIN_RUN_LEVEL = "DFHPI9627E";	
 	public final static String MSG_INCOMPAT_RUNTIME_LEVEL = "DFHPI9628E";	
 	public final static String MSG_MIN_RUNTIME_LEVEL = "DFHPI9629I";
 	public final static String MSG_UPPED_RUNTIME_LEVEL = "DFHPI9630W";
 	public final static String MSG_ARRAY_TOO_LONG = "DFHPI9631E";
 	public final static String MSG_BAD_URI = "DFHPI9632E";
 	public final static String MSG_BAD_SOAPVER = "DFHPI9633E";
 	public final static String MSG_SERVICE_NOT_FOUND = "DFHPI9634E";
 	public final static String MSG_NO_REUSABLE_SERVICE = "DFHPI9635E";
 	public final static String MSG_OPERATION_NOT_FOUND = "DFHPI9636E";
 	public final static String MSG_MISSING_OPS = "DFHPI9637W";
 	public final static String MSG_UPPED_RUNTIME_WSDL_2_0 = "DFHPI9638W";
 	public final static String MSG_BAD_RUNTIME_WSDL_2_0 = "DFHPI9639E";
 	public final static String MSG_SOAP_LEVEL_REQ = "DFHPI9640I";
 	public final static String MSG_BAD_CONTENT_MODEL = "DFHPI9641E";
 	public final static String MSG_BAD_MEP = "DFHPI9642E";
 	public final static String MSG_REQ_FEATURE = "DFHPI9643I";
 	public final static String MSG_SUP_FEATURE = "DFHPI9644I";
	public final static String MSG_REQ_OP_FEATURE = "DFHPI9645I";
 	public final static String MSG_SUP_OP_FEATURE = "DFHPI9646I";
	public final static String MSG_REQ_REQ_OP_FEATURE = "DFHPI9647I";
 	public final static String MSG_SUP_REQ_OP_FEATURE = "DFHPI9648I";
	public final static String MSG_REQ_RES_OP_FEATURE = "DFHPI9649I";
 	public final static String MSG_SUP_RES_OP_FEATURE = "DFHPI9650I";
 	public final static String MSG_PARM_VALUE_CLASH = "DFHPI9651E";
 	public final static String MSG_REQ_EXTEN_EL = "DFHPI9652W";
 	public final static String MSG_BAD_POLICY_REF = "DFHPI9653W";
 	public final static String MSG_UNSUPPORTED_POLICY = "DFHPI9654W";
 	public final static String MSG_BAD_MEP_CA = "DFHPI9655E";
 	public final static String MSG_NO_BINDINGS = "DFHPI9656E";
 	public final static String MSG_NO_POLICY_DIR = "DFHPI9657W";
 	public final static String MSG_DIR_NOT_READABLE = "DFHPI9658E";
 	public final static String MSG_NOT_DIRECTORY = "DFHPI9659E";
 	public final static String MSG_POLICY_PROCESSED = "DFHPI9660I";
 	public final static String MSG_NOT_POLICY_FILE = "DFHPI9661E";
 	public final static String MSG_EXC_DURING_POLICY = "DFHPI9662E";
 	public final static String MSG_HTTP_GET = "DFHPI9663E";
 	public final static String MSG_INVALID_VALUE = "DFHPI9664E";	
 	public final static String MSG_BAD_BIND_MESSAGE = "DFHPI9665E";
 	public final static String MSG_DUPLICATE_ANY = "DFHPI9666E";
 	public final static String MSG_RAW_XML_IN_COMMAREA = "DFHPI9667E";
 	public final static String MSG_INVALID_XML_ONLY_PARAM = "DFHPI9668E";
 	public final static String MSG_BAD_GLOB_ELEMENT = "DFHPI9669E";
 	public final static String MSG_NONE_PROCESSED = "DFHPI9670E";
 	public final static String MSG_ADDRESSING_ACTION_MISMATCH = "DFHPI9671E";
 	public final static String MSG_ADDRESSING_ADDRESS_MISMATCH_1_1 = "DFHPI9672E";
 	public final static String MSG_ADDRESSING_ADDRESS_MISMATCH_2_0 = "DFHPI9673E";
 	public final static String MSG_BAD_GLOB_TYPE = "DFHPI9674E";
 	public final static String MSG_ADDRESSING_MULTIPLE_EPRS = "DFHPI9675E";
 	public final static String MSG_NO_CHANNEL = "DFHPI9676E";
 	public final static String MSG_INVALID_EPR = "DFHPI9677E";
 	/**
 	 * This value follows 9677 directly with 9679. The string value, not its position in this list,
 	 * decides which bundle entry is read.
 	 */
 	public final static String MSG_INVALID_EPR_NO_ADDRESS = "DFHPI9679E";
 	public final static String MSG_ADDRESSING_RUNTIME_TOO_LOW = "DFHPI9680W";
 	public final static String MSG_INVALID_WSADDR_EPR_ANY_PARAM = "DFHPI9681E";
 	public final static String MSG_DFH_CONTAINER = "DFHPI9682W";
 	public final static String MSG_BUNDLE_CLASH = "DFHPI9683W";
 	public final static String MSG_XSDBIND_PATH_IGNORED = "DFHPI9684W";
 	public final static String MSG_TERMINATOR_OR_BRACKETS = "DFHPI9685E";
 	public final static String MSG_CHAR_STRUCT_CONT = "DFHPI9686W";
 	public final static String MSG_BAD_COLUMN = "DFHPI9687W";
 	public final static String MSG_UNEXPECTED_EOL = "DFHPI9688E";	
 	public final static String MSG_BUNDLE_NOT_REPLACE = "DFHPI9689E";	
 	public final static String MSG_JSON_SCHEMA_INVALID = "DFHPI9690E";	
 	public final static String MSG_JSON_SCHEMA_NOT_OBJECT = "DFHPI9691E";	
 	public final static String MSG_JSON_SCHEMA_NO_TYPE = "DFHPI9692E";	
 	public final static String MSG_JSON_SCHEMA_TYPE_INVALID = "DFHPI9693E";	
 	public final static String MSG_JSON_SCHEMA_TYPE_UNSUPPORTED = "DFHPI9694E";	
 	public final static String MSG_JSON_SCHEMA_OBJECT_NO_PROPERTIES = "DFHPI9695E";	
 	public final static String MSG_JSON_SCHEMA_PROPERTIES_INVALID = "DFHPI9696E";	
 	public final static String MSG_JSON_SCHEMA_REQUIRED_INVALID = "DFHPI9697E";	
 	public final static String MSG_JSON_SCHEMA_ARRAY_NO_ITEMS = "DFHPI9698E";	
 	public final static String MSG_BAD_PIC_COMP_12 = "DFHPI9699E";	
 	public final static String MSG_JSON_SCHEMA_OBJECT_NO_ADDITIONAL_PROPERTIES = "DFHPI9700E";	
 	public final static String MSG_JSON_SCHEMA_INVALID_KEYWORD = "DFHPI9701E";	
 	public final static String MSG_JSON_SCHEMA_ARRAY_NO_ADDITIONAL_ITEMS = "DFHPI9702E";	
 	public final static String MSG_JSON_SCHEMA_PRE_REQUIRED_KEYWORD = "DFHPI9703E";	
 	public final static String MSG_JSON_SCHEMA_UNKNOWN_KEYWORD = "DFHPI9704W";
 	public final static String MSG_JSON_SCHEMA_MISSING_REQUIRED = "DFHPI9705E";
 	public final static String MSG_JSON_SCHEMA_ARRAY_BAD_LIMIT = "DFHPI9706E";
 	public final static String MSG_JSON_SCHEMA_INTEGER_BAD_LIMIT = "DFHPI9707E";
 	public final static String MSG_JSON_SCHEMA_UNKNOWN_FORMAT = "DFHPI9708W";
 	public final static String MSG_JSON_SCHEMA_STRING_BAD_LIMIT = "DFHPI9709E";
 	public final static String MSG_JSON_SCHEMA_FORMAT_BAD_KEYWORDS = "DFHPI9710E";	
 	public final static String MSG_JSON_SCHEMA_BAD_INTEGER = "DFHPI9711W";
 	public final static String MSG_JSON_SCHEMA_DECIMAL_PRECISION = "DFHPI9712W";
 	public final static String MSG_JSON_SCHEMA_BAD_DECIMAL = "DFHPI9713E";
 	public final static String MSG_JSON_SCHEMA_ARRAY_OF_ARRAYS = "DFHPI9714E";
 	public final static String MSG_MISSING_KEYWORD = "DFHPI9715E";
 	public final static String MSG_ODO_TARGET_NOT_FOUND = "DFHPI9716E";
 	public final static String MSG_ODO_NOT_AT_END = "DFHPI9717E";
 	public final static String MSG_ODO_TRUNC_NEEDED = "DFHPI9718E";
 	public final static String MSG_ODO_NOT_AT_END_STRUCT = "DFHPI9719E";
 	public final static String MSG_OCCURS_UNBOUNDED_NOT_SUPPORTED = "DFHPI9720E";
 	public final static String MSG_CCSID_1200_BOTTOM_UP = "DFHPI9721W";
 	public final static String MSG_BAD_CHAR_MULT_UNICODE = "DFHPI9722E";
 	public final static String MSG_PLI_OTHER_UNICODE = "DFHPI9723E";
 	public final static String MSG_BAD_TYPE_AT_MAPPING_LEVEL = "DFHPI9724E";
 	public final static String MSG_ABSTIME_WARN = "DFHPI9725W";
 	public final static String MSG_MIN_GT_MAX = "DFHPI9726E";
 	public final static String MSG_MIN_GT_NEG = "DFHPI9727E";
 	public final static String MSG_JSON_REF = "DFHPI9728E";
 	public final static String MSG_JSON_REF_NOT_FOUND = "DFHPI9729E";
 	public final static String MSG_CONTAINER_FORBIDDEN = "DFHPI9730E";
 	public final static String MSG_ENUM_EMPTY= "DFHPI9731E";
 	public final static String MSG_ENUM_BAD_TYPE= "DFHPI9732E";
 	public final static String MSG_ENUM_MISMATCH= "DFHPI9733E";
 	public final static String MSG_ENUM_EXCEPTION= "DFHPI9734E";
 	public final static String MSG_MISMATCHED_TYPE = "DFHPI9735E";
 	public final static String MSG_PROPERTIES_EXCEPTION = "DFHPI9736E";
 	public final static String MSG_MULTIPLE_PROPERTIES = "DFHPI9737W";
 	public final static String MSG_MULTIPLE_TYPES = "DFHPI9738W";
 	public final static String MSG_INVALID_COBOL_LEVEL = "DFHPI9739E";
 	public final static String MSG_JSON_SCHEMA_IS_RECURSIVE = "DFHPI9740E";
 	
 	//WSRR messages
 	public final static String MSG_WSRR_UNINITIALIZED = "DFHPI9800E";
 	/**
 	 * The WSRR keys use their own range starting at 9800. They are read through the same bundle
 	 * and the same two methods as every other key, so their entries must live in the same
 	 * properties file.
 	 */
 	public final static String MSG_WSRR_ALREADY_PUBLISHED = "DFHPI9801E";
 	public final static String MSG_WSRR_ENDPOINT_SETUP_FAILED = "DFHPI9802E";
 	public final static String MSG_WSRR_CUSTOM_PROP_COUNT = "DFHPI9803W";
 	public final static String MSG_WSRR_RETRIEVE_FAULT = "DFHPI9804E";
 	public final static String MSG_WSRR_RETRIEVE_FAILED = "DFHPI9805E";
 	public final static String MSG_WSRR_FILE_NOT_FOUND = "DFHPI9806E";
 	public final static String MSG_WSRR_BAD_FILE_ENCODING = "DFHPI9807E";
 	public final static String MSG_WSRR_FILEIO_FAILED = "DFHPI9808E";
 	public final static String MSG_WSRR_QUERY_FAULT = "DFHPI9809E";
 	public final static String MSG_WSRR_QUERY_FAILED = "DFHPI9810E";
 	public final static String MSG_WSRR_DOCUMENT_FOUND = "DFHPI9811I";
 	public final static String MSG_WSRR_MULTIPLE_FOUND = "DFHPI9812W";
 	public final static String MSG_WSRR_PUBLISH_FAULT = "DFHPI9813E";
 	public final static String MSG_WSRR_PUBLISH_FAILED = "DFHPI9814E";
 	public final static String MSG_WSRR_REQUEST_START = "DFHPI9815I";
 	public final static String MSG_WSRR_REQUEST_COMPLETE = "DFHPI9816I";
 	public final static String MSG_WSRR_SERVER_PROP = "DFHPI9817I";
 	public final static String MSG_WSRR_CUSTOM_PROP = "DFHPI9818I";
 	public final static String MSG_WSRR_WRITE_FILE = "DFHPI9819I";
 	public final static String MSG_WSRR_WRITE_FILE_FAIL = "DFHPI9820E";
   	public final static String MSG_WSRR_NO_MATCHES = "DFHPI9821E";
  	public final static String MSG_WSRR_INVALID_PARM = "DFHPI9822E";
  	public final static String MSG_WSRR_WSDL2_PUBLISH = "DFHPI9823W";
 	
 	//------------------------------------------WSDL comments----------------------------------------------
 	
 	public final static String WSDL_COMMENT_SOAP11 = "WSDL_COMMENT_SOAP11";
 	/**
 	 * From here on the values are not message identifiers but keys equal to the constant's own
 	 * name. The properties file must hold an entry with exactly that spelling, and getMessage
 	 * returns its text as stored, with no identifier or prefix added.
 	 */
 	public final static String WSDL_COMMENT_SOAP12 = "WSDL_COMMENT_SOAP12";
 	public final static String WSDL_COMMENT_HTTP_TRANSPORT = "WSDL_COMMENT_HTTP_TRANSPORT";
 	public final static String WSDL_COMMENT_HTTPS_TRANSPORT = "WSDL_COMMENT_HTTPS_TRANSPORT";
 	public final static String WSDL_COMMENT_MQS_TRANSPORT = "WSDL_COMMENT_MQS_TRANSPORT";
 	public final static String WSDL_COMMENT_HTTP_HOSTNAME = "WSDL_COMMENT_HTTP_HOSTNAME";
 	public final static String WSDL_COMMENT_HTTP_PORT = "WSDL_COMMENT_HTTP_PORT";
 	public final static String WSDL_COMMENT_MQS_QUEUE = "WSDL_COMMENT_MQS_QUEUE";
 	public final static String WSDL_COMMENT_CICS_INFO = "WSDL_COMMENT_CICS_INFO";
 	public final static String SCHEMA_COMMENT_CICS_INFO = "SCHEMA_COMMENT_CICS_INFO";
 	public final static String WSDL_COMMENT_MAPPING_LEVEL = "WSDL_COMMENT_MAPPING_LEVEL";
 	/**
 	 * These three keys sit in the same bundle as the comment texts and are fetched the same way.
 	 * As with every key here, a missing entry surfaces as MissingResourceException from getString
 	 * rather than as a null or empty result.
 	 */
 	public final static String DEFAULT_HOST = "DEFAULT_HOST";
 	public final static String DEFAULT_PORT = "DEFAULT_PORT";
 	public final static String DEFAULT_QUEUE = "DEFAULT_QUEUE";
 	public final static String POLICY_COMMENT_CICS_INFO = "POLICY_COMMENT_CICS_INFO";
 	
 	//------------------------------------------HLL comments----------------------------------------------
 	public final static String HLL_COMMENT_FIELD_COMMENT = "HLL_COMMENT_FIELD_COMMENT";
 	/**
 	 * The HLL keys are also plain names. Any whose text holds placeholders such as {0} must be
 	 * fetched with buildMessage, because getMessage hands back the template unformatted, with
 	 * braces and doubled apostrophes still in it.
 	 */
 	public final static String HLL_COMMENT_EMPTY_STRUC = "HLL_COMMENT_EMPTY_STRUC";
 	public final static String HLL_COMMENT_STRUC_COMMENT = "HLL_COMMENT_STRUC_COMMENT";
 	public final static String HLL_COMMENT_CHOICE_OPTION = "HLL_COMMENT_CHOICE_OPTION";
 	public final static String HLL_COMMENT_CONT = "HLL_COMMENT_CONT";
 	public final static String HLL_COMMENT_ARRAY = "HLL_COMMENT_ARRAY";
 	public final static String HLL_COMMENT_JSON_CONT = "HLL_COMMENT_JSON_CONT";
 	public final static String HLL_COMMENT_JSON_ARRAY = "HLL_COMMENT_JSON_ARRAY";
 	public final static String HLL_COMMENT_JSON_OPT = "HLL_COMMENT_JSON_OPT";
 	public final static String HLL_COMMENT_CHOICE_NUM = "HLL_COMMENT_CHOICE_NUM";
 	public final static String HLL_COMMENT_CHOICE_ONE = "HLL_COMMENT_CHOICE_ONE";
 	public final static String HLL_COMMENT_CHOICE_CARD = "HLL_COMMENT_CHOICE_CARD";
 	public final static String HLL_COMMENT_VAR_MIN = "HLL_COMMENT_VAR_MIN";
 	public final static String HLL_COMMENT_VAR_MAX = "HLL_COMMENT_VAR_MAX";
 	public final static String HLL_COMMENT_VAR_MAX2 = "HLL_COMMENT_VAR_MAX2";
 	public final static String HLL_COMMENT_EMPTY = "HLL_COMMENT_EMPTY";
 	public final static String HLL_COMMENT_TITLE_REQ = "HLL_COMMENT_TITLE_REQ";
 	public final static String HLL_COMMENT_TITLE_RES = "HLL_COMMENT_TITLE_RES";
 	public final static String HLL_COMMENT_TITLE_ELE = "HLL_COMMENT_TITLE_ELE";
 	public final static String HLL_COMMENT_TITLE_TYP = "HLL_COMMENT_TITLE_TYP";
 	public final static String HLL_COMMENT_TITLE_JSON_REQUEST = "HLL_COMMENT_TITLE_JSON_REQUEST";
 	public final static String HLL_COMMENT_TITLE_JSON_RESPONSE = "HLL_COMMENT_TITLE_JSON_RESPONSE";
 	public final static String HLL_COMMENT_TITLE_JSON_RESTFUL = "HLL_COMMENT_TITLE_JSON_RESTFUL";
 	public final static String HLL_COMMENT_TITLE_JSON_ELEMENT = "HLL_COMMENT_TITLE_JSON_ELEMENT";
 	public final static String HLL_COMMENT_TITLE_JSON_TYPE = "HLL_COMMENT_TITLE_JSON_TYPE";
 	public final static String HLL_COMMENT_SOAP_HINT = "HLL_COMMENT_SOAP_HINT";
 	public final static String HLL_COMMENT_JSON_HINT = "HLL_COMMENT_JSON_HINT";
 	public final static String HLL_COMMENT_SCHEMA_TYPE = "HLL_COMMENT_SCHEMA_TYPE";
 	public final static String HLL_COMMENT_JSON_DATA_TYPE = "HLL_COMMENT_JSON_DATA_TYPE";
 	public final static String HLL_COMMENT_FACET = "HLL_COMMENT_FACET";
 	public final static String HLL_COMMENT_JSON_SCHEMA_KEYWORD_VALUE = "HLL_COMMENT_JSON_SCHEMA_KEYWORD_VALUE";
 	public final static String HLL_COMMENT_LIST_SIMPLE = "HLL_COMMENT_LIST_SIMPLE";
 	public final static String HLL_COMMENT_LIST_UNION = "HLL_COMMENT_LIST_UNION";
 	public final static String HLL_COMMENT_UNION = "HLL_COMMENT_UNION";
 	public final static String HLL_COMMENT_FACET_TYPE = "HLL_COMMENT_FACET_TYPE";
 	public final static String HLL_COMMENT_MAPPING_LEVEL  = "HLL_COMMENT_MAPPING_LEVEL";
 	public final static String HLL_COMMENT_ATTR_EB_NS = "HLL_COMMENT_ATTR_EB_NS";
 	public final static String HLL_COMMENT_ATTR_EB = "HLL_COMMENT_ATTR_EB";
 	public final static String HLL_COMMENT_ATTR_OPT_NS = "HLL_COMMENT_ATTR_OPT_NS";
 	public final static String HLL_COMMENT_ATTR_OPT = "HLL_COMMENT_ATTR_OPT";
 	public final static String HLL_COMMENT_ATTR_REQ_NS = "HLL_COMMENT_ATTR_REQ_NS";
 	public final static String HLL_COMMENT_ATTR_REQ = "HLL_COMMENT_ATTR_REQ";
 	public final static String HLL_COMMENT_ATTR_EB_BOOL = "HLL_COMMENT_ATTR_EB_BOOL";
 	public final static String HLL_COMMENT_ATTR_NILL = "HLL_COMMENT_ATTR_NILL";
 	public final static String HLL_COMMENT_DEF_VALUE = "HLL_COMMENT_DEF_VALUE";
 	public final static String HLL_COMMENT_BOOL = "HLL_COMMENT_BOOL";
 	public final static String HLL_COMMENT_CONT_MAPPING = "HLL_COMMENT_CONT_MAPPING";
 	public final static String HLL_COMMENT_PADDING = "HLL_COMMENT_PADDING";
 	public final static String HLL_COMMENT_NULL_TERM_MAPPING  = "HLL_COMMENT_NULL_TERM_MAPPING";
 	public final static String HLL_COMMENT_VARYING_MAPPING = "HLL_COMMENT_VARYING_MAPPING";
 	public final static String HLL_COMMENT_FLOAT_IEEE = "HLL_COMMENT_FLOAT_IEEE";
 	public final static String HLL_COMMENT_FLOAT_HEX = "HLL_COMMENT_FLOAT_HEX";
 	public final static String HLL_COMMENT_MEP_INONLY = "HLL_COMMENT_MEP_INONLY";
 	public final static String HLL_COMMENT_MEP_ROBUST_INONLY = "HLL_COMMENT_MEP_ROBUST_INONLY";
 	public final static String HLL_COMMENT_MEP_INOPTOUT = "HLL_COMMENT_MEP_INOPTOUT";
 	public final static String HLL_COMMENT_MEP_INOUT = "HLL_COMMENT_MEP_INOUT";
 	public final static String HLL_COMMENT_OPTIONAL_OPTION = "HLL_COMMENT_OPTIONAL_OPTION";
 	public final static String HLL_COMMENT_OPTIONAL_NUM = "HLL_COMMENT_OPTIONAL_NUM";
 	public final static String HLL_COMMENT_OPTIONAL_ALL_NONE = "HLL_COMMENT_OPTIONAL_ALL_NONE";
 	public final static String HLL_COMMENT_CONT_ANY = "HLL_COMMENT_CONT_ANY";
 	public final static String HLL_COMMENT_CONT_ANY_JSON = "HLL_COMMENT_CONT_ANY_JSON";
 	public final static String HLL_COMMENT_CONT_ANYNS = "HLL_COMMENT_CONT_ANYNS";
 	public final static String HLL_COMMENT_CHOICE_START = "HLL_COMMENT_CHOICE_START";
 	public final static String HLL_COMMENT_CHOICE_EMPTY = "HLL_COMMENT_CHOICE_EMPTY";
 	public final static String HLL_COMMENT_CHOICE_ENUM = "HLL_COMMENT_CHOICE_ENUM";
 	public final static String HLL_COMMENT_CHOICE_STRUCTURE = "HLL_COMMENT_CHOICE_STRUCTURE";
 	public final static String HLL_COMMENT_ABSTRACT_ENUM  = "HLL_COMMENT_ABSTRACT_ENUM"; 
 	
	/** 
	 * <p/> 
	 * lookup an internationalized message based on a message key. 
	 * 
	 * @param key The message identifier to retrieve. 
	 * This is the key in the properties file for the WSAssistantMessages.properties file. 
	 *  
	 * @return the internationalized message.  
	 *  
	 */ 
	public static String getMessage(String key) 
	{		
		//try to read the message from the resource bundle
		//if there is no bundle return a text saying so, followed by the key
		if (bundle == null)
		{
			// This is the fallback when the bundle field is null: the key is appended to the fixed
			// prefix instead of being looked up. For example, key DFHPI9002E yields "DFHPI9000E
			// ResourceBundle not found issuing message: DFHPI9002E". A null key yields the prefix
			// followed by the word null, since string concatenation converts null that way.
			return MSG_BUNDLE_NOT_FOUND + key;		
		}
		else
		{
			// ResourceBundle.getString throws NullPointerException for a null key and
			// MissingResourceException when neither this bundle nor its parent chain has the key.
			// It throws ClassCastException when the stored object is not a String. None of these
			// is caught here, so each reaches the caller of getMessage, or of buildMessage through
			// it.
			String msg = bundle.getString(key);
	
			// The text is returned exactly as stored, with any {n} placeholders and MessageFormat
			// quoting left in place; only buildMessage substitutes them.
			return msg;
		}
	}
	
	/** 
	 * <p/> 
	 * build up an internationalized message based on a message key and custom
	 * content
	 * 
	 * @param key The message identifier to retrieve. 
	 * This is the key in the properties file for the WSAssistantMessages.properties file. 
	 * 
	 * @param params array of objects which are the values of any substitution 
	 * parameters eg "{0}" in the message.
	 *  
	 * @return the internationalized message.  
	 *  
	 */ 
	public static String buildMessage(String key, Object[] params) 
	{	
		// Going through getMessage means the null-bundle fallback and every lookup exception
		// described there apply here too. In the fallback case, the prefix-plus-key text becomes
		// the pattern, and it comes back unchanged unless the key itself holds braces or
		// apostrophes.
		String msgTemplate = getMessage(key);
		
		// MessageFormat.format replaces each {n} with params[n], formatting numbers for the
		// current default locale: template "{0} of {1}" with params {"a", 1234} gives "a of 1,234"
		// under an English locale. A placeholder whose index is past the end of params, or any
		// placeholder when params is null, is left as literal {n}. A lone apostrophe opens quoted
		// text, so it vanishes and placeholders after it stay literal; write two for one. An
		// unclosed brace throws IllegalArgumentException.
		return MessageFormat.format(msgTemplate, params);
	}
	
}
