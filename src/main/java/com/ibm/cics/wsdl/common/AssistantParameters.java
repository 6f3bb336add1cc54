/*
 * Holds the options for one generation run, mostly as String fields read and written through
 * getter and setter pairs declared by IAssistantParameters. Many options have overloads that take
 * an int code or an enum constant from that interface and turn it into the text the field stores,
 * so every getter returns text however the value arrived. An unknown int code either throws a
 * RuntimeException or is ignored, depending on the option. The constructor calls initParameters,
 * which sets the fields it lists back to null. There is no validation of plain String input and no
 * synchronization, so one instance should be filled and read by one thread at a time.
 */
package com.ibm.cics.wsdl.common;

import com.ibm.cics.gen.api.IAssistantParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain parameter holder: apart from the enum and int conversions and the copying of vendor
 * metadata, every method reads or writes a single field, and no method reads another option to
 * decide a result.
 */
public class AssistantParameters implements IAssistantParameters {
	
	final static String COPYRIGHT = "Licensed Materials - Property of Example Corp. 5655-Y04 (c) Copyright Example Corp. 2005, 2017 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	private static final String SCCSID="@(#) ,COM2-201910171409 %I% %E% %U%";

	/**
	 * Each paramXXX field holds one option as text and is null until a setter stores a value; a
	 * getter returns exactly what the last setter of that option stored.
	 */
	private String 	paramBINDING;
	private String	paramCONTID;
	private String 	paramHTTPPROXY;
	private String 	paramLANG;
	private String 	paramLOGFILE;
	private String 	paramPDSLIB;
	private String 	paramPGMINT;
	private String 	paramPGMNAME;
	private String 	paramREQMEM;
	private String 	paramRESPMEM;
	private String 	paramSERVICE;
	private String 	paramSTRUCTURE;
	private String 	paramURI;
	private String 	paramWSBIND;
	private String 	paramWSDL;
	private String	paramPDSCP;
	
	private String	paramMAPPING_LEVEL;
	private String	paramMINIMUM_RUNTIME_LEVEL; // Like MAPPING_LEVEL, but includes CURRENT and MINIMUM.
	private String	paramCCSID;
	private String	paramCHAR_VARYING;
	private String	paramCHAR_VARYING_LIMIT;
	private String	paramCHAR_WHITESPACE;
	private String	paramDEFAULT_CHAR_MAXLENGTH;
	private String	paramDEFAULT_ARRAY_MAXITEMS;
	private String 	paramCHAR_MULTIPLIER;
	private String 	paramCHAR_OCCURS;
	private String 	paramTRANSACTION;
	private String 	paramUSERID;
	
	/**
	 * Three values set by the vendor converter methods: a name, an int length, and a byte array
	 * that is copied on the way in and on the way out.
	 */
	private String vendorConverterName;
	/**
	 * Zero is the value after construction and after initParameters, since an int field cannot be
	 * null.
	 */
	private int vendorConverterCALength;
	/**
	 * Never shared with a caller: the setter stores a copy of the given array and the getter hands
	 * back another copy.
	 */
	private byte[] vendorMetaData;
	
	private String	paramOPERATIONS;
	private String	paramOPERATION_NAME;
	private String	paramWSDL_1_1;
	private String	paramWSDL_2_0;
	
	private String	paramSOAPVER;
	private String	paramWSDL_NAMESPACE;
	private String	paramWSDL_SERVICE;
	private String	paramREQUEST_NAMESPACE;
	private String	paramRESPONSE_NAMESPACE;
	private String	paramINLINE_MAXOCCURS_LIMIT;
	private String	paramXML_ONLY;
	
	private String	paramELEMENTS;
	private String	paramNAMESPACE;
	private String	paramPDSMEM;
	private String	paramSCHEMA;
	private String	paramXMLCP;
	private String	paramTYPES;
	private String	paramXSDBIND;
	private String	paramREQUEST_CHANNEL;
	private String	paramRESPONSE_CHANNEL;
	private String	paramWSADDR_EPR_ANY;
	
	private String	paramBUNDLE;
	
	private String	paramSSL_KEYPWD;
	private String	paramSSL_KEYSTORE;
	private String	paramSSL_TRUSTPWD;
	private String	paramSSL_TRUSTSTORE;
	
	private String paramWSRR_SERVER;
	private String paramWSRR_USERNAME;
	private String paramWSRR_PASSWORD;
	private String paramWSRR_DESCRIPTION;
	private String paramWSRR_LOCATION;
	private String paramWSRR_ENCODING;
	private String paramWSRR_NAME;
	private String paramWSRR_NAMESPACE;
	private String paramWSRR_VERSION;
	/**
	 * Created lazily by setParamWSRRCustomProperty, so it stays null until the first custom
	 * property is added.
	 */
	private Map<String, String> paramWSRR_CUSTOM;
	
	private String paramDATETIME;
	
	private String paramDATA_TRUNCATION;
	
	private String paramDATA_SCREENING;
	
	private String paramTRUNCATE_NULL_ARRAYS;
	private String paramTRUNCATE_NULL_ARRAY_VALUES;
	
	private String paramNAME_TRUNCATION;
	
	private String paramMAPPING_OVERRIDES;
	
	private String paramWSDLCP;
	private String paramSYNCONRETURN;
	private String paramOVERWRITE_OUTPUT;
	private String paramHTTPPROXY_USERNAME;
	private String paramHTTPPROXY_PASSWORD;
	private String paramWIDE_COMP3;
	private String paramDEFAULT_FRACTION_DIGITS;

	private	String	paramJSON_SCHEMA;
	private	String	paramJSON_SCHEMA_REQUEST;
	private	String	paramJSON_SCHEMA_RESPONSE;
	private	String	paramJSON_SCHEMA_RESTFUL;
	private	String	paramJSONTRANSFRM;
	private	String	paramHTTP_METHODS;
	private	String	paramCHAR_USAGE;
	
	/**
	 * Starts false and is changed only by setAllowNonEBCDICEncodings; initParameters does not
	 * reset it.
	 */
	private boolean allowNonEBCDICEncodings = false;
	private String	paramJSON_SCHEMA_CODEPAGE;
	
	private String paramBINDING_NAME;
	private String paramPORT_NAME;
	private String paramSERVICE_NAME;
	/**
	 * Backs getDisableUseOfContainers and setDisableUseOfContainers, starts false, and is not
	 * reset by initParameters.
	 */
	private boolean disallowContainers = false;

	private	String	paramADDITIONAL_PROPERTIES_DEFAULT;
	private	String	paramADDITIONAL_PROPERTIES_MAX;
	private	String	paramADDITIONAL_PROPERTIES_SIZE;

	
	
	/**
	 * Because initParameters is public and does the same work, a new object and a reset object
	 * have the same null state for every field that method lists.
	 */
	public AssistantParameters() {
		initParameters();
		
	}
	
	/**
	 * Can be called again to reuse an instance for another run. It only touches the fields named
	 * below, so the XSD options (ELEMENTS, NAMESPACE, PDSMEM, SCHEMA, XMLCP, TYPES, XSDBIND),
	 * CHAR_USAGE, JSON_SCHEMA_CODEPAGE, the vendor metadata and both boolean flags keep their
	 * current values across a reset.
	 */
	public void initParameters() {
		paramBINDING 	= null;
		paramCONTID	 	= null;
		paramHTTPPROXY 	= null;
		paramLANG		= null;
		paramLOGFILE	= null;
		paramPDSLIB		= null;
		paramPGMINT		= null;
		paramPGMNAME	= null;
		paramREQMEM		= null;
		paramRESPMEM	= null;
		paramSERVICE	= null;
		paramSTRUCTURE	= null;
		paramSYNCONRETURN = null;
		paramURI		= null;
		paramWSBIND		= null;
		paramWSDL		= null;
		paramWSDLCP		= null;
		paramHTTPPROXY_USERNAME 		= null;
		paramHTTPPROXY_PASSWORD 		= null;
		paramOVERWRITE_OUTPUT 			= null;
		paramWIDE_COMP3					= null;
		paramDEFAULT_FRACTION_DIGITS 	= null;
		paramPDSCP		= null;

		paramMAPPING_LEVEL	= null;
		paramMINIMUM_RUNTIME_LEVEL	= null;
		paramCCSID			= null;
	    paramCHAR_VARYING = null;
	    paramCHAR_VARYING_LIMIT = null;
	    paramCHAR_WHITESPACE = null;
		paramDEFAULT_CHAR_MAXLENGTH = null;
	    paramDEFAULT_ARRAY_MAXITEMS = null;
		paramCHAR_MULTIPLIER = null;
	    paramCHAR_OCCURS = null;
	    paramTRANSACTION = null;
	    paramUSERID = null;

	    vendorConverterName = null;
	    // The converter length is reset to 0, not null, because it is a primitive int.
	    vendorConverterCALength = 0;
	    
	    paramOPERATIONS = null;
	    paramOPERATION_NAME = null;
	    paramWSDL_1_1 = null;
	    paramWSDL_2_0 = null;
	    
	    paramSOAPVER = null;
	    paramWSDL_NAMESPACE = null;
	    paramWSDL_SERVICE = null;
	    paramREQUEST_NAMESPACE = null;
	    paramRESPONSE_NAMESPACE = null;
	    paramINLINE_MAXOCCURS_LIMIT = null;
	    paramXML_ONLY = null;
	    
	    paramREQUEST_CHANNEL = null;
	    paramRESPONSE_CHANNEL = null;
	    
	    paramWSADDR_EPR_ANY = null;
	    
	    paramBUNDLE = null;
	    
	    paramSSL_TRUSTSTORE = null;
	    paramSSL_TRUSTPWD = null;
	    paramSSL_KEYSTORE = null;
	    paramSSL_KEYPWD = null;
	    
	    paramWSRR_SERVER = null;
	    paramWSRR_NAME = null;
	    paramWSRR_NAMESPACE = null;
	    paramWSRR_VERSION = null;
	    paramWSRR_DESCRIPTION = null;
	    paramWSRR_ENCODING = null;
	    paramWSRR_LOCATION = null;
	    paramWSRR_USERNAME = null;
	    paramWSRR_PASSWORD = null;
	    // Dropping the map discards every custom property at once; the next
	    // setParamWSRRCustomProperty call builds a new, empty map.
	    paramWSRR_CUSTOM = null;
	    
	    paramDATETIME = null;
	    paramDATA_TRUNCATION = null;
	    paramDATA_SCREENING = null;
	    paramTRUNCATE_NULL_ARRAYS = null;
	    paramTRUNCATE_NULL_ARRAY_VALUES = null;
	    paramNAME_TRUNCATION = null;
	    
	    paramMAPPING_OVERRIDES = null;
	    
	    paramJSON_SCHEMA = null;
	    paramJSON_SCHEMA_REQUEST = null;
	    paramJSON_SCHEMA_RESPONSE = null;
	    paramJSON_SCHEMA_RESTFUL = null;
	    paramJSONTRANSFRM = null;
	    paramHTTP_METHODS = null;
	    
	    paramBINDING_NAME = null;
	    paramPORT_NAME = null;
	    paramSERVICE_NAME = null;
	
		paramADDITIONAL_PROPERTIES_DEFAULT = null;
		paramADDITIONAL_PROPERTIES_MAX = null;
		paramADDITIONAL_PROPERTIES_SIZE = null;
		    
	}

	/**
	 * @return Returns the paramBINDING.
	 */
	public String getParamBINDING() {
		return paramBINDING;
	}
	/**
	 * @param paramBINDING The paramBINDING to set.
	 */
	public void setParamBINDING(String paramBINDING) {
		this.paramBINDING = paramBINDING;
	}
	/**
	 * @return Returns the paramCONTID.
	 */
	public String getParamCONTID() {
		return paramCONTID;
	}
	/**
	 * @param paramCONTID The paramCONTID to set.
	 */
	public void setParamCONTID(String paramCONTID) {
		this.paramCONTID = paramCONTID;
	}
	/**
	 * @return Returns the paramHTTPPROXY.
	 */
	public String getParamHTTPPROXY() {
		return paramHTTPPROXY;
	}
	/**
	 * @param paramHTTPPROXY The paramHTTPPROXY to set.
	 */
	public void setParamHTTPPROXY(String paramHTTPPROXY) {
		this.paramHTTPPROXY = paramHTTPPROXY;
	}
	/**
	 * @return Returns the paramLANG.
	 */
	public String getParamLANG() {
		return paramLANG;
	}
	/**
	 * @param paramLANG The paramLANG to set.
	 */
	public void setParamLANG(String paramLANG) {
		this.paramLANG = paramLANG;
	}

	/**
	 * @return Returns the paramLOGFILE.
	 */
	public String getParamLOGFILE() {
		return paramLOGFILE;
	}
	/**
	 * @param paramLOGFILE The paramLOGFILE to set.
	 */
	public void setParamLOGFILE(String paramLOGFILE) {
		this.paramLOGFILE = paramLOGFILE;
	}
	/**
	 * @return Returns the paramPDSLIB.
	 */
	public String getParamPDSLIB() {
		return paramPDSLIB;
	}
	/**
	 * @param paramPDSLIB The paramPDSLIB to set.
	 */
	public void setParamPDSLIB(String paramPDSLIB) {
		this.paramPDSLIB = paramPDSLIB;
	}
	/**
	 * @return Returns the paramPGMINT.
	 */
	public String getParamPGMINT() {
		return paramPGMINT;
	}
	/**
	 * @param paramPGMINT The paramPGMINT to set.
	 */
	public void setParamPGMINT(String paramPGMINT) {
		this.paramPGMINT = paramPGMINT;
	}
	/**
	 * @return Returns the paramPGMNAME.
	 */
	public String getParamPGMNAME() {
		return paramPGMNAME;
	}
	/**
	 * @param paramPGMNAME The paramPGMNAME to set.
	 */
	public void setParamPGMNAME(String paramPGMNAME) {
		this.paramPGMNAME = paramPGMNAME;
	}
	/**
	 * @return Returns the paramREQMEM.
	 */
	public String getParamREQMEM() {
		return paramREQMEM;
	}
	/**
	 * @param paramREQMEM The paramREQMEM to set.
	 */
	public void setParamREQMEM(String paramREQMEM) {
		this.paramREQMEM = paramREQMEM;
	}
	/**
	 * @return Returns the paramRESPMEM.
	 */
	public String getParamRESPMEM() {
		return paramRESPMEM;
	}
	/**
	 * @param paramRESPMEM The paramRESPMEM to set.
	 */
	public void setParamRESPMEM(String paramRESPMEM) {
		this.paramRESPMEM = paramRESPMEM;
	}
	/**
	 * @return Returns the paramSERVICE.
	 */
	public String getParamSERVICE() {
		return paramSERVICE;
	}
	/**
	 * @param paramSERVICE The paramSERVICE to set.
	 */
	public void setParamSERVICE(String paramSERVICE) {
		this.paramSERVICE = paramSERVICE;
	}
	/**
	 * @return Returns the paramSTRUCTURE.
	 */
	public String getParamSTRUCTURE() {
		return paramSTRUCTURE;
	}
	/**
	 * @param paramSTRUCTURE The paramSTRUCTURE to set.
	 */
	public void setParamSTRUCTURE(String paramSTRUCTURE) {
		this.paramSTRUCTURE = paramSTRUCTURE;
	}
	/**
	 * @return Returns the paramURI.
	 */
	public String getParamURI() {
		return paramURI;
	}
	/**
	 * @param paramURI The paramURI to set.
	 */
	public void setParamURI(String paramURI) {
		this.paramURI = paramURI;
	}
	/**
	 * @return Returns the paramWSBIND.
	 */
	public String getParamWSBIND() {
		return paramWSBIND;
	}
	/**
	 * @param paramWSBIND The paramWSBIND to set.
	 */
	public void setParamWSBIND(String paramWSBIND) {
		this.paramWSBIND = paramWSBIND;
	}
	/**
	 * @return Returns the paramWSDL.
	 */
	public String getParamWSDL() {
		return paramWSDL;
	}
	/**
	 * @param paramWSDL The paramWSDL to set.
	 */
	public void setParamWSDL(String paramWSDL) {
		this.paramWSDL = paramWSDL;
	}
	/**
	 * @return Returns the paramPDSCP.
	 */
	public String getParamPDSCP() {
		return paramPDSCP;
	}
	/**
	 * @param paramPDSCP The paramPDSCP to set.
	 */
	public void setParamPDSCP(String paramPDSCP) {
		this.paramPDSCP = paramPDSCP;
	}

	/**
	 * Set the Parameter LANG from an enumerated integer value:
	 * COBOL          or 0 
	 * PLI-ENTERPRISE or 1 
	 * PLI-OTHER      or 2 
	 * C              or 3
	 * CPP            or 4
	 * @param paramLANG The paramLANG to set.
	 */
	public void setParamLANG(int paramLANG) {
		// An unknown code throws before any assignment, so the stored language is unchanged. For
		// example, 3 stores "C" and 5 throws "INTERNAL_ERROR: Invalid LANG code: 5".
		switch (paramLANG) {
			case 0: {
				this.paramLANG = "COBOL";
				break;
			}
			case 1: {
				this.paramLANG = "PLI-ENTERPRISE";
				break;
			}
			case 2: {
				this.paramLANG = "PLI-OTHER";
				break;
			}
			case 3: {
				this.paramLANG = "C";
				break;
			}
			case 4: {
				this.paramLANG = "CPP";
				break;
			}
			default: {
				throw new RuntimeException("INTERNAL_ERROR: Invalid LANG code: " + paramLANG);
			}
		}
	}

	/**
	 * Set the Parameter PGMINT from an enumerated integer value:
	 * COMMAREA or 0
	 * CHANNEL  or 1
	 * @param paramPgmint The paramPgmint to set.
	 */
	public void setParamPGMINT(int paramPgmint) {
	
		// Only 0 and 1 are accepted; a code such as 2 throws a RuntimeException and leaves the
		// current value in place.
		switch (paramPgmint) {
			case 0: {
				this.paramPGMINT = "COMMAREA";
				break;
			}
			case 1: {
				this.paramPGMINT = "CHANNEL";
				break;
			}
			default: {
				throw new RuntimeException("INTERNAL_ERROR: Invalid PGMINT code: " + paramPgmint);
			}
		}
	}
	
	/**
	 * @param mappingLEVEL The paramMAPPING_LEVEL to set.
	 */
	public void setParamMAPPING_LEVEL(String mappingLEVEL) {
		// Stores the text as given, with no check against the spellings the int and enum overloads
		// produce, so null or any other string is accepted.
		this.paramMAPPING_LEVEL = mappingLEVEL;
	}
	
	
	/**
	 * Sets PARAMMAPPING_LEVEL to the integer value given
	<br>1 or 1
	<br>1.1 or 2
	<br>1.2 or 3
	<br>2 or 4
	<br>2.1 or 5
	<br>2.2 or 6
	<br>3.0 or 7
	 * @param paramMappingLevel The paramMappingLevel to set.
	 */
	public void setParamMAPPING_LEVEL(int paramMappingLevel) {
		// Codes start at 1, not 0 as in setParamLANG(int). Unlike that method, which throws, a
		// code outside 1 to 7 here (for example 0 or 8) is ignored without error. Levels 1 and 2
		// are stored without a ".0", while code 7 stores "3.0".
		switch (paramMappingLevel) {
			case 1: {
				this.paramMAPPING_LEVEL = "1";
				break;
			}
			case 2: {
				this.paramMAPPING_LEVEL = "1.1";
				break;
			}
			case 3: {
				this.paramMAPPING_LEVEL = "1.2";
				break;
			}
			case 4: {
				this.paramMAPPING_LEVEL = "2";
				break;
			}
			case 5: {
				this.paramMAPPING_LEVEL = "2.1";
				break;
			}
			case 6: {
				this.paramMAPPING_LEVEL = "2.2";
				break;
			}
			case 7: {
				this.paramMAPPING_LEVEL = "3.0";
				break;
			}
			default: {
				// unknown codes leave the value unchanged
			}
		}
	}
	
	
	/**
	 * @param mappingLEVEL The paramMINIMUM_RUNTIME_LEVEL to set.
	 */
	public void setParamMINIMUM_RUNTIME_LEVEL(String mappingLEVEL) {
		// Like the MAPPING_LEVEL String setter, this stores the caller's text unchecked, so values
		// other than the level numbers, MINIMUM and CURRENT are accepted.
		this.paramMINIMUM_RUNTIME_LEVEL = mappingLEVEL;
	}
	
	/**
	 * Sets PARAMMINIMUMRUNTIMELEVEL to the integer value given
	<br>1 or 1
	<br>1.1 or 2
	<br>1.2 or 3
	<br>2 or 4
	<br>2.1 or 5
	<br>2.2 or 6
	<br>3.0 or 7
    <br>MINIMUM or 98
    <br>CURRENT or 99
	 * @param paramMinimumRuntimeLevel The paramMinimumRuntimeLevel to set.
	 */
	public void setParamMINIMUM_RUNTIME_LEVEL(int paramMinimumRuntimeLevel) {
		
		// Same codes 1 to 7 as setParamMAPPING_LEVEL(int), plus 98 for MINIMUM and 99 for CURRENT.
		// Codes 8 to 97 and any others fall to the default branch and are ignored.
		switch (paramMinimumRuntimeLevel) {
			case 1: {
				this.paramMINIMUM_RUNTIME_LEVEL = "1";
				break;
			}
			case 2: {
				this.paramMINIMUM_RUNTIME_LEVEL = "1.1";
				break;
			}
			case 3: {
				this.paramMINIMUM_RUNTIME_LEVEL = "1.2";
				break;
			}
			case 4: {
				this.paramMINIMUM_RUNTIME_LEVEL = "2";
				break;
			}
			case 5: {
				this.paramMINIMUM_RUNTIME_LEVEL = "2.1";
				break;
			}
			case 6: {
				this.paramMINIMUM_RUNTIME_LEVEL = "2.2";
				break;
			}
			case 7: {
				this.paramMINIMUM_RUNTIME_LEVEL = "3.0";
				break;
			}
			case 98: {
				this.paramMINIMUM_RUNTIME_LEVEL = "MINIMUM";
				break;
			}
			case 99: {
				this.paramMINIMUM_RUNTIME_LEVEL = "CURRENT";
				break;
			}
			default: {
				// unknown codes leave the value unchanged
			}
		}
	}
	
	
	
	/**
	 * @return Returns the paramMappingLevel.
	 */
	public String getParamMAPPING_LEVEL() {
		// Returns whichever spelling was stored last: the caller's own text from the String
		// overload, or the converted form from the int or enum overloads.
		return paramMAPPING_LEVEL;
	}

	/**
	 * @return Returns the paramMinimumRuntimeLevel.
	 */
	public String getParamMINIMUM_RUNTIME_LEVEL() {
		return paramMINIMUM_RUNTIME_LEVEL;
	}

	/**
	 * Stored as given, with no numeric check, even though other numeric options also offer an int
	 * overload.
	 */
	public void setParamCCSID(String paramCCSID) {
		this.paramCCSID = paramCCSID;
	}

	public String getParamCCSID() {
		return paramCCSID;
	}

	/**
	 * @param paramCHAR_VARYING The paramCHAR_VARYING to set.
	 */
	public void setParamCHAR_VARYING(String paramCHAR_VARYING) {
		this.paramCHAR_VARYING = paramCHAR_VARYING;
	}

	/**
	 * @param paramCHAR_VARYING_LIMIT The paramCHAR_VARYING_LIMIT to set.
	 */
	public void setParamCHAR_VARYING_LIMIT(String paramCHAR_VARYING_LIMIT) {
		this.paramCHAR_VARYING_LIMIT = paramCHAR_VARYING_LIMIT;
	}

	/**
	 * @param paramCHAR_WHITESPACE The paramCHAR_WHITESPACE to set.
	 */
	public void setParamCHAR_WHITESPACE(String paramCHAR_WHITESPACE) {
		this.paramCHAR_WHITESPACE = paramCHAR_WHITESPACE;
	}

	/**
	 * Sets PARAMCHARVARYINGLIMIT to the integer value given
	 * @param paramCHAR_VARYING_LIMIT The paramCHAR_VARYING_LIMIT to set.
	 */
	public void setParamCHAR_VARYING_LIMIT(int paramCHAR_VARYING_LIMIT) {
		// Integer.toString keeps the sign and performs no range check, so -1 is stored as "-1" and
		// 0 as "0".
		this.paramCHAR_VARYING_LIMIT = Integer.toString(paramCHAR_VARYING_LIMIT);
	}

	/**
	 * @param paramCHAR_VARYING The paramCHAR_VARYING to set.
	 */
	public void setParamCHAR_VARYING(int paramCHAR_VARYING) {
		// Code 0 stores the four-letter text "NULL", not a Java null, so getParamCHAR_VARYING
		// returns a non-null string. Codes outside 0 to 4 are ignored rather than rejected.
		switch(paramCHAR_VARYING) {
		case 0:
			this.paramCHAR_VARYING = "NULL";
			break;
		case 1:
			this.paramCHAR_VARYING = "NO";
			break;
		case 2:
			this.paramCHAR_VARYING = "YES";
			break;
		case 3:
			this.paramCHAR_VARYING = "COLLAPSE";
			break;
		case 4:
			this.paramCHAR_VARYING = "BINARY";
			break;
		default:
			// do nothing
		}
	}

	/**
	 * @return Returns the paramCHAR_VARYING.
	 */
	public String getParamCHAR_VARYING() {
		return paramCHAR_VARYING;
	}

	/**
	 * @return Returns the paramCHAR_VARYING_LIMIT.
	 */
	public String getParamCHAR_VARYING_LIMIT() {
		return paramCHAR_VARYING_LIMIT;
	}

	public String getParamCHAR_WHITESPACE() {
		return paramCHAR_WHITESPACE;
	}
	
	public void setParamDEFAULT_CHAR_MAXLENGTH(String paramDEFAULT_CHAR_MAXLENGTH) {
		this.paramDEFAULT_CHAR_MAXLENGTH = paramDEFAULT_CHAR_MAXLENGTH;
	}

	/**
	 * Stored as decimal text, for example 32767 becomes "32767"; no range is enforced.
	 */
	public void setParamDEFAULT_CHAR_MAXLENGTH(int paramDEFAULT_CHAR_MAXLENGTH) {
		this.paramDEFAULT_CHAR_MAXLENGTH = Integer.toString(paramDEFAULT_CHAR_MAXLENGTH);
	}

	public String getParamDEFAULT_CHAR_MAXLENGTH()
	{
		return paramDEFAULT_CHAR_MAXLENGTH;
	}
	
	public void setParamDEFAULT_ARRAY_MAXITEMS(String paramDEFAULT_ARRAY_MAXITEMS) {
		this.paramDEFAULT_ARRAY_MAXITEMS = paramDEFAULT_ARRAY_MAXITEMS;
	}

	/**
	 * Converts the count to decimal text with no lower or upper bound, so 0 or a negative number
	 * is stored too.
	 */
	public void setParamDEFAULT_ARRAY_MAXITEMS(int paramDEFAULT_ARRAY_MAXITEMS) {
		this.paramDEFAULT_ARRAY_MAXITEMS = Integer.toString(paramDEFAULT_ARRAY_MAXITEMS);
	}

	public String getParamDEFAULT_ARRAY_MAXITEMS() {
		return paramDEFAULT_ARRAY_MAXITEMS;
	}

	/**
	 * @param paramCHAR_MULTIPLIER The paramCHAR_MULTIPLIER to set.
	 */
	public void setParamCHAR_MULTIPLIER(String paramCHAR_MULTIPLIER) {
		this.paramCHAR_MULTIPLIER = paramCHAR_MULTIPLIER;
	}

	/**
	 * Sets PARAMCHARMULTIPLIER to the integer value given
	 * @param paramCHAR_MULTIPLIER The paramCHAR_MULTIPLIER to set.
	 */
	public void setParamCHAR_MULTIPLIER(int paramCHAR_MULTIPLIER) {
		// Decimal text of the int as given, for example 3 becomes "3".
		this.paramCHAR_MULTIPLIER = Integer.toString(paramCHAR_MULTIPLIER);
	}

	/**
	 * @return Returns the paramCHAR_MULTIPLIER.
	 */
	public String getParamCHAR_MULTIPLIER() {
		return paramCHAR_MULTIPLIER;
	}

	/**
	 * @param paramCHAR_OCCURS The paramCHAR_OCCURS to set.
	 */
	public void setParamCHAR_OCCURS(String paramCHAR_OCCURS) {
		this.paramCHAR_OCCURS = paramCHAR_OCCURS;
	}

	/**
	 * @return Returns the paramCHAR_OCCURS.
	 */
	public String getParamCHAR_OCCURS() {
		return paramCHAR_OCCURS;
	}

	/**
	 * @param paramTRANSACTION The paramTRANSACTION to set.
	 */
	public void setParamTRANSACTION(String paramTRANSACTION) {
		this.paramTRANSACTION = paramTRANSACTION;
	}

	/**
	 * @return Returns the paramTRANSACTION.
	 */
	public String getParamTRANSACTION() {
		return paramTRANSACTION;
	}

	/**
	 * @param paramUSERID The paramUSERID to set.
	 */
	public void setParamUSERID(String paramUSERID) {
		this.paramUSERID = paramUSERID;
	}

	/**
	 * @return Returns the paramUSERID.
	 */
	public String getParamUSERID() {
		return paramUSERID;
	}
	/**
	 * Stored as given; initParameters resets it to null.
	 */
	public void setVendorConverterName(String vendorConverterName)
	{
		this.vendorConverterName = vendorConverterName;
	}
	public String getVendorConverterName()
	{
		return vendorConverterName;
	}
	/**
	 * Stored unchanged with no range check; a negative value is kept as is.
	 */
	public void setVendorConverterApplicationInterfaceLength(int length)
	{
		vendorConverterCALength = length;
	}
	public int getVendorConverterApplicationInterfaceLength()
	{
		return vendorConverterCALength;
	}
	/**
	 * Copies the array so that later writes to the caller's array do not change the stored
	 * metadata. A null argument clears the stored value instead of copying.
	 */
	public void setVendorMetaData(byte[] metaData)
	{
		if (metaData == null) {
			vendorMetaData = null;
			return;
		}
		// A zero-length input yields a zero-length stored array, which is different from the null
		// stored for a null input.
		vendorMetaData = new byte[metaData.length];
		System.arraycopy(metaData, 0, vendorMetaData, 0, metaData.length);
	}
	/**
	 * Returns a fresh copy on every call, so a caller may change the result freely. Two calls
	 * return different arrays with equal content, and null comes back only when nothing, or null,
	 * was stored.
	 */
	public byte[] getVendorMetaData()
	{
		if (vendorMetaData == null) return null;
		
		byte[] tmp = new byte[vendorMetaData.length];
		System.arraycopy(vendorMetaData, 0, tmp, 0, tmp.length);
		return tmp;
	}

	public void setParamOPERATIONS(String paramOPERATIONS) {
		this.paramOPERATIONS = paramOPERATIONS;
	}
	public String getParamOPERATIONS() {
		return paramOPERATIONS;
	}

	public String getParamOPERATION_NAME() {
		return paramOPERATION_NAME;
	}

	public void setParamOPERATION_NAME(String paramOPERATION_NAME) {
		this.paramOPERATION_NAME = paramOPERATION_NAME;
	}
	
	public void setParamWSDL_1_1(String paramWSDL_1_1) {
		this.paramWSDL_1_1 = paramWSDL_1_1;
	}
	public String getParamWSDL_1_1() {
		return paramWSDL_1_1;
	}
	
	public void setParamWSDL_2_0(String paramWSDL_2_0) {
		this.paramWSDL_2_0 = paramWSDL_2_0;
	}
	public String getParamWSDL_2_0() {
		return paramWSDL_2_0;
	}
	
	public void setParamSOAPVER(String paramSOAPVER){
		// Stored as given; the int and enum overloads are the only ones that normalise to "1.1",
		// "1.2" or "ALL".
		this.paramSOAPVER = paramSOAPVER;
	}
	
	/**
	 * Code 1 stores "1.1", 2 stores "1.2" and 3 stores "ALL". Any other code leaves the current
	 * value in place rather than throwing.
	 */
	public void setParamSOAPVER(int paramSOAPVER){
		switch (paramSOAPVER) {
			case 1: {
				this.paramSOAPVER = "1.1";
				break;
			}
			case 2: {
				this.paramSOAPVER = "1.2";
				break;
			}
			case 3: {
				this.paramSOAPVER = "ALL";
				break;
			}
			default: {
				// do nothing
			}
		}
	}
	
	public String getParamSOAPVER(){
		return paramSOAPVER;
	}

	public String getParamWSDL_SERVICE() {
		return paramWSDL_SERVICE;
	}
	
	public void setParamWSDL_NAMESPACE(String paramWSDL_NAMESPACE) {
		this.paramWSDL_NAMESPACE = paramWSDL_NAMESPACE;
	}
	
	public String getParamWSDL_NAMESPACE() {
		return paramWSDL_NAMESPACE;
	}
	
	public void setParamWSDL_SERVICE(String paramWSDL_SERVICE) {
		this.paramWSDL_SERVICE = paramWSDL_SERVICE;
	}

	public String getParamREQUEST_NAMESPACE() {
		return paramREQUEST_NAMESPACE;
	}

	public String getParamRESPONSE_NAMESPACE() {
		return paramRESPONSE_NAMESPACE;
	}

	public void setParamREQUEST_NAMESPACE(String paramREQUEST_NAMESPACE) {
		this.paramREQUEST_NAMESPACE = paramREQUEST_NAMESPACE;
	}

	public void setParamRESPONSE_NAMESPACE(String paramRESPONSE_NAMESPACE) {
		this.paramRESPONSE_NAMESPACE = paramRESPONSE_NAMESPACE;
	}

	public void setParamINLINE_MAXOCCURS_LIMIT(String paramINLINE_MAXOCCURS_LIMIT){
		this.paramINLINE_MAXOCCURS_LIMIT = paramINLINE_MAXOCCURS_LIMIT;	
	}
	
	/**
	 * Decimal text of the int, for example 1 becomes "1"; negative values are not rejected.
	 */
	public void setParamINLINE_MAXOCCURS_LIMIT(int paramINLINE_MAXOCCURS_LIMIT){
		this.paramINLINE_MAXOCCURS_LIMIT = Integer.toString(paramINLINE_MAXOCCURS_LIMIT);	
	
	}
	
	public String getParamINLINE_MAXOCCURS_LIMIT(){
		return paramINLINE_MAXOCCURS_LIMIT;
	}
	
	public String getParamHTTPPROXY_USERNAME() {
		return paramHTTPPROXY_USERNAME;
	}

	public void setParamHTTPPROXY_USERNAME(String paramHTTPPROXY_USERNAME) {
		this.paramHTTPPROXY_USERNAME = paramHTTPPROXY_USERNAME;
	} 

	public String getParamHTTPPROXY_PASSWORD() {
		return paramHTTPPROXY_PASSWORD;
	}

	public void setParamHTTPPROXY_PASSWORD(String paramHTTPPROXY_PASSWORD) {
		this.paramHTTPPROXY_PASSWORD = paramHTTPPROXY_PASSWORD;
	} 
	
	public String getParamXML_ONLY() {
		return paramXML_ONLY;
	}

	public void setParamXML_ONLY(String paramXML_ONLY) {
		this.paramXML_ONLY = paramXML_ONLY;
	}
	
	public String getParamWSDLCP() {
		return paramWSDLCP;
	}

	public void setParamWSDLCP(String paramWSDLCP) {
		this.paramWSDLCP = paramWSDLCP;
	} 
	
	public String getParamSYNCONRETURN() {
		return paramSYNCONRETURN;
	}	
	public void setParamSYNCONRETURN(String paramSYNCONRETURN) {
		this.paramSYNCONRETURN = paramSYNCONRETURN;
	}
	
	public String getParamOVERWRITE_OUTPUT() {
		return paramOVERWRITE_OUTPUT;
	}
	
	public void setParamOVERWRITE_OUTPUT(String paramOVERWRITE_OUTPUT) {
		this.paramOVERWRITE_OUTPUT = paramOVERWRITE_OUTPUT;
	}
	
	public String getParamWIDE_COMP3() {
		return paramWIDE_COMP3;
	}
	
	public void setParamWIDE_COMP3(String paramWIDE_COMP3) {
		this.paramWIDE_COMP3 = paramWIDE_COMP3;
	}
	
	public String getParamDEFAULT_FRACTION_DIGITS() {
		return paramDEFAULT_FRACTION_DIGITS;
	}
	
	public void setParamDEFAULT_FRACTION_DIGITS(String paramDEFAULT_FRACTION_DIGITS) {
		this.paramDEFAULT_FRACTION_DIGITS = paramDEFAULT_FRACTION_DIGITS;
	}
	
	public String getParamELEMENTS() {
		return paramELEMENTS;
	}
	
	public String getParamNAMESPACE() {
		return paramNAMESPACE;
	}
	
	public String getParamPDSMEM() {
		return paramPDSMEM;
	}
	
	public String getParamSCHEMA() {
		return paramSCHEMA;
	}
	
	public String getParamXMLCP() {
		return paramXMLCP;
	}
	
	public String getParamTYPES() {
		return paramTYPES;
	}
	
	public String getParamXSDBIND() {
		return paramXSDBIND;
	}
	
	public void setParamELEMENTS(String paramELEMENTS) {
		this.paramELEMENTS = paramELEMENTS;
	}
	
	public void setParamNAMESPACE(String paramNAMESPACE) {
		this.paramNAMESPACE = paramNAMESPACE;
	}
	
	public void setParamPDSMEM(String paramPDSMEM) {
		this.paramPDSMEM = paramPDSMEM;
	}
	
	public void setParamSCHEMA(String paramSCHEMA) {
		this.paramSCHEMA = paramSCHEMA;
	}
	
	public void setParamXMLCP(String paramXMLCP) {
		this.paramXMLCP = paramXMLCP;
	}
	
	public void setParamTYPES(String paramTYPES) {
		this.paramTYPES = paramTYPES;
	}
	
	public void setParamXSDBIND(String paramXSDBIND) {
		this.paramXSDBIND = paramXSDBIND;
	}

	public String getParamREQUEST_CHANNEL() {
		return paramREQUEST_CHANNEL;
	}

	public String getParamRESPONSE_CHANNEL() {
		return paramRESPONSE_CHANNEL;
	}

	public void setParamREQUEST_CHANNEL(String paramREQUEST_CHANNEL) {
		this.paramREQUEST_CHANNEL = paramREQUEST_CHANNEL;
	}

	public void setParamRESPONSE_CHANNEL(String paramRESPONSE_CHANNEL) {
		this.paramRESPONSE_CHANNEL = paramRESPONSE_CHANNEL;
	}

	public String getParamWSADDR_EPR_ANY() {
		return paramWSADDR_EPR_ANY;
	}

	public void setParamWSADDR_EPR_ANY(String paramWSADDR_EPR_ANY) {
		this.paramWSADDR_EPR_ANY = paramWSADDR_EPR_ANY;
	}

	public String getParamBUNDLE() {
		return paramBUNDLE;
	}

	/**
	 * The parameter's name differs from the field's, so the assignment needs no "this." qualifier.
	 */
	public void setParamBUNDLE(String paramBUNDLE_NAME) {
		paramBUNDLE = paramBUNDLE_NAME;
	}
	
	public String getParamSSL_KEYPWD() {
		return paramSSL_KEYPWD;
	}

	public void setParamSSL_KEYPWD(String paramSSL_KEYPWD) {
		this.paramSSL_KEYPWD = paramSSL_KEYPWD;
	}

	public String getParamSSL_KEYSTORE() {
		return paramSSL_KEYSTORE;
	}

	public void setParamSSL_KEYSTORE(String paramSSL_KEYSTORE) {
		this.paramSSL_KEYSTORE = paramSSL_KEYSTORE;
	}

	public String getParamSSL_TRUSTPWD() {
		return paramSSL_TRUSTPWD;
	}

	public void setParamSSL_TRUSTPWD(String paramSSL_TRUSTPWD) {
		this.paramSSL_TRUSTPWD = paramSSL_TRUSTPWD;
	}

	public String getParamSSL_TRUSTSTORE() {
		return paramSSL_TRUSTSTORE;
	}

	public void setParamSSL_TRUSTSTORE(String paramSSL_TRUSTSTORE) {
		this.paramSSL_TRUSTSTORE = paramSSL_TRUSTSTORE;
	}
	
	public String getParamWSRR_DESCRIPTION() {
		return paramWSRR_DESCRIPTION;
	}

	public void setParamWSRR_DESCRIPTION(String paramWSRR_DESCRIPTION) {
		this.paramWSRR_DESCRIPTION = paramWSRR_DESCRIPTION;
	}

	public String getParamWSRR_ENCODING() {
		return paramWSRR_ENCODING;
	}

	public void setParamWSRR_ENCODING(String paramWSRR_ENCODING) {
		this.paramWSRR_ENCODING = paramWSRR_ENCODING;
	}

	public String getParamWSRR_NAME() {
		return paramWSRR_NAME;
	}

	public void setParamWSRR_NAME(String paramWSRR_NAME) {
		this.paramWSRR_NAME = paramWSRR_NAME;
	}

	public String getParamWSRR_NAMESPACE() {
		return paramWSRR_NAMESPACE;
	}

	public void setParamWSRR_NAMESPACE(String paramWSRR_NAMESPACE) {
		this.paramWSRR_NAMESPACE = paramWSRR_NAMESPACE;
	}

	public String getParamWSRR_PASSWORD() {
		return paramWSRR_PASSWORD;
	}

	public void setParamWSRR_PASSWORD(String paramWSRR_PASSWORD) {
		this.paramWSRR_PASSWORD = paramWSRR_PASSWORD;
	}

	public String getParamWSRR_SERVER() {
		return paramWSRR_SERVER;
	}

	public void setParamWSRR_SERVER(String paramWSRR_SERVER) {
		this.paramWSRR_SERVER = paramWSRR_SERVER;
	}

	public String getParamWSRR_USERNAME() {
		return paramWSRR_USERNAME;
	}

	public void setParamWSRR_USERNAME(String paramWSRR_USERNAME) {
		this.paramWSRR_USERNAME = paramWSRR_USERNAME;
	}
	
	public String getParamWSRR_VERSION() {
		return paramWSRR_VERSION;
	}

	public void setParamWSRR_VERSION(String paramWSRR_VERSION) {
		this.paramWSRR_VERSION = paramWSRR_VERSION;
	}
	
	/**
	 * Returns the live map, not a copy, so changes a caller makes to it are seen by this object.
	 * It is null until a custom property has been added.
	 */
	public Map<String, String> getParamWSRR_CUSTOM() {
		return paramWSRR_CUSTOM;
	}

	/**
	 * The map is created on first use. A repeated name replaces the earlier value, and because
	 * HashMap allows null keys and values, null is stored rather than rejected.
	 */
	public void setParamWSRRCustomProperty(String name, String value) {
		if (paramWSRR_CUSTOM == null) {
			paramWSRR_CUSTOM = new HashMap<String, String>();
		}
		paramWSRR_CUSTOM.put(name, value);
	}

	public String getParamWSRR_LOCATION() {
		return paramWSRR_LOCATION;
	}

	public void setParamWSRR_LOCATION(String paramWSRR_LOCATION) {
		this.paramWSRR_LOCATION = paramWSRR_LOCATION;
	}

	public String getParamDATETIME() {
		return paramDATETIME;
	}

	/**
	 * Accepts 1 for "STRING", 2 for "PACKED15" and 3 for "UNUSED". Any other code, including 0,
	 * throws a RuntimeException and leaves the field unchanged.
	 */
	public void setParamDATETIME(int paramDATETIME) {
		switch (paramDATETIME) {
			case 1: {
				this.paramDATETIME = "STRING";
				break;
			}
			case 2: {
				this.paramDATETIME = "PACKED15";
				break;
			}
			case 3: {
				this.paramDATETIME = "UNUSED";
				break;
			}
			default: {
				throw new RuntimeException("INTERNAL_ERROR: Invalid DATETIME code: " + paramDATETIME);
			}
		}
	}

	/**
	 * Stores the caller's text directly, bypassing the three spellings the int overload allows.
	 */
	public void setParamDATETIME(String paramDATETIME) {
		this.paramDATETIME = paramDATETIME;
	}

	public String getParamDATA_TRUNCATION() {
		return paramDATA_TRUNCATION;
	}

	/**
	 * Only 1 ("ENABLED") and 2 ("DISABLED") are valid. Code 0 and any other value throw, so
	 * callers must use these 1-based codes.
	 */
	public void setParamDATA_TRUNCATION(int paramDATA_TRUNCATION) {
		switch (paramDATA_TRUNCATION) {
			case 1: {
				this.paramDATA_TRUNCATION = "ENABLED";
				break;
			}
			case 2: {
				this.paramDATA_TRUNCATION = "DISABLED";
				break;
			}
			default: {
				throw new RuntimeException("INTERNAL_ERROR: Invalid DATA_TRUNCATION code: " + paramDATA_TRUNCATION);
			}
		}
	}

	public void setParamDATA_TRUNCATION(String paramDATA_TRUNCATION) {
		this.paramDATA_TRUNCATION = paramDATA_TRUNCATION;
	}

	public String getParamDATA_SCREENING() {
		return paramDATA_SCREENING;
	}

	public void setParamDATA_SCREENING(String paramDATA_SCREENING) {
		this.paramDATA_SCREENING = paramDATA_SCREENING;
	}

	/**
	 * DATA_SCREENING resolves to the nested type inherited from the implemented interface. The
	 * constant's toString text is stored, and a null argument clears the field.
	 */
	public void setParamDATA_SCREENING(DATA_SCREENING paramDATA_SCREENING) {
		if (paramDATA_SCREENING == null) {
			this.paramDATA_SCREENING = null;
		}
		else {
			this.paramDATA_SCREENING = paramDATA_SCREENING.toString();
		}
	}

	public String getParamTRUNCATE_NULL_ARRAYS() {
		return paramTRUNCATE_NULL_ARRAYS;
	}

	/**
	 * This is the only enum setter here where null keeps the old value rather than clearing it; to
	 * clear the field, call the String overload with null.
	 */
	public void setParamTRUNCATE_NULL_ARRAYS(TRUNCATE_NULL_ARRAYS paramTRUNCATE_NULL_ARRAYS) {
		// a null value leaves the current setting unchanged
		if (paramTRUNCATE_NULL_ARRAYS == null) {
			;
		}
		else {
			// ENABLED and DISABLED are stored under the same names. A constant not matched by
			// either case throws a RuntimeException.
			switch (paramTRUNCATE_NULL_ARRAYS) {
			case ENABLED: {
				this.paramTRUNCATE_NULL_ARRAYS = "ENABLED";
				break;
			}
			case DISABLED: {
				this.paramTRUNCATE_NULL_ARRAYS = "DISABLED";
				break;
			}
			default: {
				throw new RuntimeException("INTERNAL_ERROR: Invalid TRUNCATE_NULL_ARRAYS code: " + paramDATA_TRUNCATION);
			}
			}
		}
	}

	/**
	 * Plain text overload; unlike the enum overload, passing null here clears the field.
	 */
	public void setParamTRUNCATE_NULL_ARRAYS(String paramTRUNCATE_NULL_ARRAYS) {
		this.paramTRUNCATE_NULL_ARRAYS = paramTRUNCATE_NULL_ARRAYS;
	}

	public String getParamTRUNCATE_NULL_ARRAY_VALUES() {
		return paramTRUNCATE_NULL_ARRAY_VALUES;
	}

	public void setParamTRUNCATE_NULL_ARRAY_VALUES(String paramTRUNCATE_NULL_ARRAY_VALUES) {
		this.paramTRUNCATE_NULL_ARRAY_VALUES = paramTRUNCATE_NULL_ARRAY_VALUES;
	}

	public String getParamNAME_TRUNCATION() {
		return paramNAME_TRUNCATION;
	}

	/**
	 * 1 maps to "LEFT" and 2 to "RIGHT"; anything else throws a RuntimeException before the field
	 * is touched.
	 */
	public void setParamNAME_TRUNCATION(int paramNAME_TRUNCATION) {
		switch (paramNAME_TRUNCATION) {
			case 1: {
				this.paramNAME_TRUNCATION = "LEFT";
				break;
			}
			case 2: {
				this.paramNAME_TRUNCATION = "RIGHT";
				break;
			}
			default: {
				throw new RuntimeException("INTERNAL_ERROR: Invalid NAME_TRUNCATION code: " + paramNAME_TRUNCATION);
			}
		}
	}

	public void setParamNAME_TRUNCATION(String paramNAME_TRUNCATION) {
		this.paramNAME_TRUNCATION = paramNAME_TRUNCATION;
	}

	/**
	 * Every underscore in the constant's text is replaced with a hyphen, so constant names, which
	 * cannot contain hyphens, match the spellings the int overload stores. For example, text
	 * "PLI_OTHER" becomes "PLI-OTHER". Null clears the field.
	 */
	public void setParamLANG(IAssistantParameters.LANG paramLANG) {
		if (paramLANG == null) {
			this.paramLANG = null;
		}
		else {
			this.paramLANG = paramLANG.toString().replace("_", "-");
		}
	}
	
	/**
	 * The constant's toString text is stored unchanged, with no mapping step like the one in the
	 * int overload.
	 */
	public void setParamPGMINT(IAssistantParameters.PGMINT paramPGMINT) {
		if (paramPGMINT == null) {
			this.paramPGMINT = null;
		}
		else {
			this.paramPGMINT = paramPGMINT.toString();
		}
	}	
	
	/**
	 * Null clears the field; otherwise the level is cut out of the constant's text around its last
	 * underscore.
	 */
	public void setParamMAPPING_LEVEL(IAssistantParameters.MAPPING_LEVEL paramMAPPING_LEVEL) {
		if (paramMAPPING_LEVEL == null) {
			this.paramMAPPING_LEVEL = null;
		}
		else
		{
			// The constant's text must have at least one character on each side of its last
			// underscore, otherwise substring throws StringIndexOutOfBoundsException.
			int lastUnderline_index = paramMAPPING_LEVEL.toString().lastIndexOf("_");
			// Exactly three characters are kept: the one before the last underscore, the
			// underscore, and the one after. For text "LEVEL_2_1" the last underscore is at index
			// 7, so substring(6, 9) gives "2_1".
			String mapping_level = paramMAPPING_LEVEL.toString().substring(lastUnderline_index - 1, lastUnderline_index+2);
			// The underscore becomes a dot, turning "2_1" into "2.1" and "3_0" into "3.0", the
			// same spellings the int overload stores.
			this.paramMAPPING_LEVEL = mapping_level.replace("_", ".");
		}
	}	
	

	public void setParamCHAR_VARYING(IAssistantParameters.CHAR_VARYING paramCHAR_VARYING) {
		if (paramCHAR_VARYING == null) {
			this.paramCHAR_VARYING = null;
		}
		else {
			// Stores the constant's text as is; only the int overload produces the "NULL" spelling
			// from a code.
			this.paramCHAR_VARYING = paramCHAR_VARYING.toString();
		}
	}		
	
	public void setParamSOAPVER(IAssistantParameters.SOAPVER paramSOAPVER) {
		if (paramSOAPVER == null) {
			this.paramSOAPVER = null;
		}
		else {
			// ALL has no version digits to extract, so it is matched first, ignoring case, and
			// stored under its own name.
			if (paramSOAPVER.toString().equalsIgnoreCase(IAssistantParameters.SOAPVER.ALL.toString())) {
				this.paramSOAPVER = IAssistantParameters.SOAPVER.ALL.toString();
			}
			else {
				// Same three-character extraction as the MAPPING_LEVEL enum setter. For text
				// "SOAP_1_2" the last underscore is at index 6, so substring(5, 8) gives "1_2",
				// which is stored as "1.2".
				int lastUnderline_index = paramSOAPVER.toString().lastIndexOf("_");										
				String soap_version = paramSOAPVER.toString().substring(lastUnderline_index - 1, lastUnderline_index+2);
				this.paramSOAPVER = soap_version.replace("_", ".");
		    }
		}
	}

	public void setParamDATETIME(IAssistantParameters.DATETIME paramDATETIME) {
		if (paramDATETIME == null) {
			this.paramDATETIME = null;
		}
		else {
			// Stores the constant's text directly; null was handled in the branch above.
			this.paramDATETIME= paramDATETIME.toString();
		}
	}		

	public void setParamDATA_TRUNCATION(IAssistantParameters.DATA_TRUNCATION paramDATA_TRUNCATION) {
		if (paramDATA_TRUNCATION == null) {
			this.paramDATA_TRUNCATION= null;
		}
		else {
			// Stores the constant's toString text; there is no code check here, unlike the int
			// overload.
			this.paramDATA_TRUNCATION= paramDATA_TRUNCATION.toString();
		}
	}		
	
	public void setParamNAME_TRUNCATION(IAssistantParameters.NAME_TRUNCATION paramNAME_TRUNCATION) {
		if (paramNAME_TRUNCATION == null) {
			this.paramNAME_TRUNCATION= null;
		}
		else {
			// Stores the constant's toString text; only the int overload limits the value to LEFT
			// or RIGHT.
			this.paramNAME_TRUNCATION= paramNAME_TRUNCATION.toString();
		}
	}		
	
	public void setParamMINIMUM_RUNTIME_LEVEL(IAssistantParameters.MINIMUM_RUNTIME_LEVEL paramMINIMUM_RUNTIME_LEVEL) {
		if (paramMINIMUM_RUNTIME_LEVEL == null) {
			this.paramMINIMUM_RUNTIME_LEVEL = null;
		}
		else {
			// Enum constants are singletons, so == is a sound equality test. CURRENT and MINIMUM
			// carry no digits and are stored under their own names.
			if ((paramMINIMUM_RUNTIME_LEVEL == IAssistantParameters.MINIMUM_RUNTIME_LEVEL.CURRENT)||(paramMINIMUM_RUNTIME_LEVEL == IAssistantParameters.MINIMUM_RUNTIME_LEVEL.MINIMUM))
			{
				this.paramMINIMUM_RUNTIME_LEVEL = paramMINIMUM_RUNTIME_LEVEL.toString();
			}
			else
			{
				// For the numbered levels the same extraction is used as in setParamMAPPING_LEVEL,
				// so text "LEVEL_2_2" is stored as "2.2".
				int lastUnderline_index = paramMINIMUM_RUNTIME_LEVEL.toString().lastIndexOf("_");										
				String level = paramMINIMUM_RUNTIME_LEVEL.toString().substring(lastUnderline_index - 1, lastUnderline_index+2);
				this.paramMINIMUM_RUNTIME_LEVEL = level.replace("_", ".");
			}
		}
	}	
	/**
	 * @return the paramMAPPING_OVERRIDES
	 */
	public String getParamMAPPING_OVERRIDES() {
		return paramMAPPING_OVERRIDES;
	}

	/**
	 * @param paramMAPPING_OVERRIDES the paramMAPPING_OVERRIDES to set
	 */
	public void setParamMAPPING_OVERRIDES(String paramMAPPING_OVERRIDES) {
		this.paramMAPPING_OVERRIDES = paramMAPPING_OVERRIDES;
	}
	
	public String getParamJSON_SCHEMA() {
		return paramJSON_SCHEMA;
	}
	
	public void setParamJSON_SCHEMA(String paramJSON_SCHEMA) {
		this.paramJSON_SCHEMA = paramJSON_SCHEMA;
	}	
	
	public String getParamJSON_SCHEMA_REQUEST() {
		return paramJSON_SCHEMA_REQUEST;
	}
	
	public void setParamJSON_SCHEMA_REQUEST(String paramJSON_SCHEMA_REQUEST) {
		this.paramJSON_SCHEMA_REQUEST = paramJSON_SCHEMA_REQUEST;
	}
	
	public String getParamJSON_SCHEMA_RESPONSE() {
		return paramJSON_SCHEMA_RESPONSE;
	}
	
	public void setParamJSON_SCHEMA_RESPONSE(String paramJSON_SCHEMA_RESPONSE) {
		this.paramJSON_SCHEMA_RESPONSE = paramJSON_SCHEMA_RESPONSE;
	}
	
	public String getParamJSON_SCHEMA_RESTFUL() {
		return paramJSON_SCHEMA_RESTFUL;
	}
	
	public void setParamJSON_SCHEMA_RESTFUL (String paramJSON_SCHEMA_RESTFUL) {
		this.paramJSON_SCHEMA_RESTFUL = paramJSON_SCHEMA_RESTFUL;
	}
	
	public String getParamJSONTRANSFRM() {
		return paramJSONTRANSFRM;
	}
	
	public void setParamJSONTRANSFRM(String paramJSONTRANSFRM) {
		this.paramJSONTRANSFRM = paramJSONTRANSFRM;
	}	
	
	public String getParamHTTP_METHODS() {
		return paramHTTP_METHODS;
	}
	
	public void setParamHTTP_METHODS(String paramHTTP_METHODS) {
		this.paramHTTP_METHODS = paramHTTP_METHODS;
	}	
	
	public String getParamCHAR_USAGE() {
		return paramCHAR_USAGE;
	}

	/**
	 * @param paramCHAR_USAGE The paramCHAR_USAGE to set.
	 */
	public void setParamCHAR_USAGE(String paramCHAR_USAGE) {
		this.paramCHAR_USAGE= paramCHAR_USAGE;
	}
	
	public boolean getAllowNonEBCDICEncodings() {
		return allowNonEBCDICEncodings;
	}
	
	/**
	 * Set independently of every String option, and kept across initParameters.
	 */
	public void setAllowNonEBCDICEncodings(boolean allowNonEBCDIC) {
		this.allowNonEBCDICEncodings = allowNonEBCDIC;
	}
	
	public String getParamJSON_SCHEMA_CODEPAGE(){
		return paramJSON_SCHEMA_CODEPAGE;
	}
	
	public void setParamJSON_SCHEMA_CODEPAGE(String paramJSON_SCHEMA_CODEPAGE){
		this.paramJSON_SCHEMA_CODEPAGE = paramJSON_SCHEMA_CODEPAGE;
	}
	
	public String getParamBINDING_NAME(){
		return paramBINDING_NAME;
	}
	
	public void setParamBINDING_NAME(String paramBINDING_NAME){
		this.paramBINDING_NAME = paramBINDING_NAME;
	}
	
	public String getParamPORT_NAME(){
		return paramPORT_NAME;
	}
	
	public void setParamPORT_NAME(String paramPORT_NAME){
		this.paramPORT_NAME = paramPORT_NAME;
	}

	public String getParamSERVICE_NAME(){
		return paramSERVICE_NAME;
	}
	
	public void setParamSERVICE_NAME(String paramSERVICE_NAME){
		this.paramSERVICE_NAME = paramSERVICE_NAME;
	}
	/**
	 * Reads the disallowContainers field; it is false unless setDisableUseOfContainers(true) has
	 * been called.
	 */
	public boolean getDisableUseOfContainers() {
		return disallowContainers;
	}
	
	public void setDisableUseOfContainers(boolean disallowContainers) {
		this.disallowContainers = disallowContainers;
	}
	
	/**
	 * Null clears the option; otherwise the constant's toString text is stored.
	 */
	public void setParamADDITIONAL_PROPERTIES_DEFAULT(IAssistantParameters.ADDITIONAL_PROPERTIES_DEFAULT paramADDITIONAL_PROPERTIES_DEFAULT)
	{
		if (paramADDITIONAL_PROPERTIES_DEFAULT == null ) {
			this.paramADDITIONAL_PROPERTIES_DEFAULT = null;
		}
		else {
			this.paramADDITIONAL_PROPERTIES_DEFAULT = paramADDITIONAL_PROPERTIES_DEFAULT.toString();
		}
	}
	
	public void setParamADDITIONAL_PROPERTIES_DEFAULT(String paramADDITIONAL_PROPERTIES_DEFAULT)
	{
		this.paramADDITIONAL_PROPERTIES_DEFAULT = paramADDITIONAL_PROPERTIES_DEFAULT;
	}
	
	public String getParamADDITIONAL_PROPERTIES_DEFAULT()
	{
		return this.paramADDITIONAL_PROPERTIES_DEFAULT;
	}
	
	public void setParamADDITIONAL_PROPERTIES_MAX(String paramADDITIONAL_PROPERTIES_MAX)
	{
		this.paramADDITIONAL_PROPERTIES_MAX = paramADDITIONAL_PROPERTIES_MAX;
	}
	
	public String getParamADDITIONAL_PROPERTIES_MAX()
	{
		return this.paramADDITIONAL_PROPERTIES_MAX;
	}
	
	/**
	 * Decimal text of the int with no range check, for example 10 becomes "10".
	 */
	public void setParamADDITIONAL_PROPERTIES_SIZE(int paramADDITIONAL_PROPERTIES_SIZE)
	{
		this.paramADDITIONAL_PROPERTIES_SIZE = Integer.toString(paramADDITIONAL_PROPERTIES_SIZE);
	}
	
	public void setParamADDITIONAL_PROPERTIES_SIZE(String paramADDITIONAL_PROPERTIES_SIZE)
	{
		this.paramADDITIONAL_PROPERTIES_SIZE = paramADDITIONAL_PROPERTIES_SIZE;
	}
	
	public String getParamADDITIONAL_PROPERTIES_SIZE()
	{
		return this.paramADDITIONAL_PROPERTIES_SIZE;
	}
	

}
