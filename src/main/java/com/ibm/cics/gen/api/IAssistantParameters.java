/*
 * Declares the parameter set that the assistants read: parameters are read back through getters,
 * but only some of them can be written through this interface. Parameters with a fixed value set,
 * such as LANG, PGMINT, MAPPING-LEVEL and SOAPVER, are written through an enum but still read back
 * as a String. LANG and PGMINT each have both a free-text setter and an enum setter. A few getters
 * outside the getParam naming, the vendor converter values and two boolean flags, return
 * primitives or bytes rather than a parameter string.
 */
package com.ibm.cics.gen.api;

import java.util.Map;

/**
 * The input parameters of the CICS assistants (see ICICSWebServicesAssistant,
 * ICICSXMLAssistant and ICICSJSONAssistant). Each getParamX() returns the value
 * of the assistant parameter X (with "-" written as "_"), or null when it is not set.
 * The enum setters store the parameter value that the enum constant stands for.
 */
public interface IAssistantParameters {

	/** Values of ADDITIONAL-PROPERTIES-DEFAULT. */
	public enum ADDITIONAL_PROPERTIES_DEFAULT { TRUE, FALSE }

	/** Values of CHAR-VARYING. */
	public enum CHAR_VARYING { NO, NULL, YES, COLLAPSE, BINARY }

	/** Values of DATA-SCREENING. */
	public enum DATA_SCREENING { ENABLED, DISABLED }

	/** Values of DATA-TRUNCATION. */
	public enum DATA_TRUNCATION { ENABLED, DISABLED }

	/** Values of DATETIME. */
	public enum DATETIME { UNUSED, PACKED15 }

	/** Values of LANG ("_" stands for "-"). */
	public enum LANG { COBOL, PLI_ENTERPRISE, PLI_OTHER, C, CPP }

	/** Values of MAPPING-LEVEL (the name ends in major_minor). */
	public enum MAPPING_LEVEL {
		/**
		 * The constants are declared in ascending level order, so ordinal order is level order;
		 * level 3 has only 3.0.
		 */
		MAPPING_LEVEL_1_0, MAPPING_LEVEL_1_1, MAPPING_LEVEL_1_2,
		MAPPING_LEVEL_2_0, MAPPING_LEVEL_2_1, MAPPING_LEVEL_2_2,
		MAPPING_LEVEL_3_0,
		MAPPING_LEVEL_4_0, MAPPING_LEVEL_4_1, MAPPING_LEVEL_4_2, MAPPING_LEVEL_4_3
	}

	/** Values of MINIMUM-RUNTIME-LEVEL (other than MINIMUM and CURRENT the name ends in major_minor). */
	public enum MINIMUM_RUNTIME_LEVEL {
		/**
		 * MINIMUM comes first and CURRENT last, around the numbered levels in ascending order.
		 */
		MINIMUM,
		RUNTIME_LEVEL_1_0, RUNTIME_LEVEL_1_1, RUNTIME_LEVEL_1_2,
		RUNTIME_LEVEL_2_0, RUNTIME_LEVEL_2_1, RUNTIME_LEVEL_2_2,
		RUNTIME_LEVEL_3_0,
		RUNTIME_LEVEL_4_0, RUNTIME_LEVEL_4_1, RUNTIME_LEVEL_4_2, RUNTIME_LEVEL_4_3,
		CURRENT
	}

	/** Values of NAME-TRUNCATION. */
	public enum NAME_TRUNCATION { LEFT, RIGHT }

	/** Values of PGMINT. */
	public enum PGMINT { CHANNEL, COMMAREA }

	/** Values of SOAPVER (other than ALL the name ends in major_minor). */
	public enum SOAPVER { SOAP_1_1, SOAP_1_2, ALL }

	/** Values of TRUNCATE-NULL-ARRAYS. */
	public enum TRUNCATE_NULL_ARRAYS { ENABLED, DISABLED }

	public String getParamBINDING();

	public void setParamBINDING(String paramBINDING);

	public String getParamCONTID();

	public String getParamHTTPPROXY();

	public String getParamLANG();

	/**
	 * This is the free-text form; the LANG enum overload below sets the same parameter from a
	 * fixed value.
	 */
	public void setParamLANG(String paramLANG);

	public String getParamLOGFILE();

	public void setParamLOGFILE(String paramLOGFILE);

	public String getParamPDSLIB();

	public void setParamPDSLIB(String paramPDSLIB);

	public String getParamPGMINT();

	/**
	 * This is the free-text form; the PGMINT enum overload offers only CHANNEL or COMMAREA.
	 */
	public void setParamPGMINT(String paramPGMINT);

	public String getParamPGMNAME();

	public void setParamPGMNAME(String paramPGMNAME);

	public String getParamREQMEM();

	public void setParamREQMEM(String paramREQMEM);

	public String getParamRESPMEM();

	public void setParamRESPMEM(String paramRESPMEM);

	public String getParamSERVICE();

	public String getParamSTRUCTURE();

	public String getParamURI();

	public void setParamURI(String paramURI);

	public String getParamWSBIND();

	public void setParamWSBIND(String paramWSBIND);

	public String getParamWSDL();

	public void setParamWSDL(String paramWSDL);

	public String getParamPDSCP();

	/**
	 * This value can be set only through the MAPPING_LEVEL enum setter, yet it is read back here
	 * as text.
	 */
	public String getParamMAPPING_LEVEL();

	/**
	 * Likewise, this value is written only through the MINIMUM_RUNTIME_LEVEL enum setter.
	 */
	public String getParamMINIMUM_RUNTIME_LEVEL();

	public String getParamCCSID();

	public String getParamCHAR_VARYING();

	public String getParamCHAR_VARYING_LIMIT();

	public String getParamCHAR_WHITESPACE();

	public String getParamDEFAULT_CHAR_MAXLENGTH();

	public String getParamDEFAULT_ARRAY_MAXITEMS();

	public String getParamCHAR_MULTIPLIER();

	public String getParamCHAR_OCCURS();

	public String getParamTRANSACTION();

	public String getParamUSERID();

	public String getVendorConverterName();

	/**
	 * This returns a primitive int, so unlike the getParam getters it has no null for an unset
	 * value.
	 */
	public int getVendorConverterApplicationInterfaceLength();

	/**
	 * This returns raw bytes rather than a parameter string.
	 */
	public byte[] getVendorMetaData();

	public String getParamOPERATIONS();

	public String getParamOPERATION_NAME();

	public String getParamWSDL_1_1();

	public String getParamWSDL_2_0();

	public String getParamSOAPVER();

	public String getParamWSDL_SERVICE();

	public String getParamWSDL_NAMESPACE();

	public String getParamREQUEST_NAMESPACE();

	public String getParamRESPONSE_NAMESPACE();

	public String getParamINLINE_MAXOCCURS_LIMIT();

	/**
	 * The proxy user name and password have getters but no setter in this interface.
	 */
	public String getParamHTTPPROXY_USERNAME();

	public String getParamHTTPPROXY_PASSWORD();

	public String getParamXML_ONLY();

	public String getParamWSDLCP();

	public String getParamSYNCONRETURN();

	public String getParamOVERWRITE_OUTPUT();

	public String getParamWIDE_COMP3();

	public String getParamDEFAULT_FRACTION_DIGITS();

	public String getParamELEMENTS();

	public void setParamELEMENTS(String paramELEMENTS);

	public String getParamNAMESPACE();

	public String getParamPDSMEM();

	public void setParamPDSMEM(String paramPDSMEM);

	public String getParamSCHEMA();

	public void setParamSCHEMA(String paramSCHEMA);

	public String getParamXMLCP();

	public String getParamTYPES();

	public String getParamXSDBIND();

	public void setParamXSDBIND(String paramXSDBIND);

	public String getParamREQUEST_CHANNEL();

	public String getParamRESPONSE_CHANNEL();

	public String getParamWSADDR_EPR_ANY();

	public String getParamBUNDLE();

	public void setParamBUNDLE(String paramBUNDLE);

	/**
	 * The four SSL key store and trust store values are also read-only here.
	 */
	public String getParamSSL_KEYPWD();

	public String getParamSSL_KEYSTORE();

	public String getParamSSL_TRUSTPWD();

	public String getParamSSL_TRUSTSTORE();

	public String getParamWSRR_DESCRIPTION();

	public String getParamWSRR_ENCODING();

	public String getParamWSRR_NAME();

	public String getParamWSRR_NAMESPACE();

	public String getParamWSRR_PASSWORD();

	public String getParamWSRR_SERVER();

	public String getParamWSRR_USERNAME();

	public String getParamWSRR_VERSION();

	/**
	 * This is the only getParam getter that returns a map instead of a string.
	 */
	public Map<String, String> getParamWSRR_CUSTOM();

	public String getParamWSRR_LOCATION();

	public String getParamDATETIME();

	public String getParamDATA_TRUNCATION();

	public String getParamDATA_SCREENING();

	/**
	 * DATA-SCREENING can be set only from its enum, ENABLED or DISABLED.
	 */
	public void setParamDATA_SCREENING(DATA_SCREENING paramDATA_SCREENING);

	public String getParamTRUNCATE_NULL_ARRAYS();

	public void setParamTRUNCATE_NULL_ARRAYS(TRUNCATE_NULL_ARRAYS paramTRUNCATE_NULL_ARRAYS);

	public String getParamTRUNCATE_NULL_ARRAY_VALUES();

	public String getParamNAME_TRUNCATION();

	public void setParamLANG(LANG paramLANG);

	public void setParamPGMINT(PGMINT paramPGMINT);

	public void setParamMAPPING_LEVEL(MAPPING_LEVEL paramMAPPING_LEVEL);

	public void setParamCHAR_VARYING(CHAR_VARYING paramCHAR_VARYING);

	/**
	 * ALL is the one SOAPVER constant that names no single version.
	 */
	public void setParamSOAPVER(SOAPVER paramSOAPVER);

	public void setParamDATETIME(DATETIME paramDATETIME);

	public void setParamDATA_TRUNCATION(DATA_TRUNCATION paramDATA_TRUNCATION);

	public void setParamNAME_TRUNCATION(NAME_TRUNCATION paramNAME_TRUNCATION);

	/**
	 * This accepts MINIMUM and CURRENT as well as the numbered levels.
	 */
	public void setParamMINIMUM_RUNTIME_LEVEL(MINIMUM_RUNTIME_LEVEL paramMINIMUM_RUNTIME_LEVEL);

	public String getParamMAPPING_OVERRIDES();

	public String getParamJSON_SCHEMA();

	public void setParamJSON_SCHEMA(String paramJSON_SCHEMA);

	public String getParamJSON_SCHEMA_REQUEST();

	public void setParamJSON_SCHEMA_REQUEST(String paramJSON_SCHEMA_REQUEST);

	public String getParamJSON_SCHEMA_RESPONSE();

	public void setParamJSON_SCHEMA_RESPONSE(String paramJSON_SCHEMA_RESPONSE);

	/**
	 * Unlike the other JSON schema parameters, the RESTFUL variant has no setter here.
	 */
	public String getParamJSON_SCHEMA_RESTFUL();

	public String getParamJSONTRANSFRM();

	public void setParamJSONTRANSFRM(String paramJSONTRANSFRM);

	public String getParamHTTP_METHODS();

	public String getParamCHAR_USAGE();

	/**
	 * This returns a primitive boolean, so there is no null state as with the getParam getters.
	 */
	public boolean getAllowNonEBCDICEncodings();

	public String getParamJSON_SCHEMA_CODEPAGE();

	public String getParamBINDING_NAME();

	public String getParamPORT_NAME();

	public String getParamSERVICE_NAME();

	/**
	 * This is another primitive boolean outside the getParam naming.
	 */
	public boolean getDisableUseOfContainers();

	/**
	 * Only the default is settable here; the MAX and SIZE values below are read-only.
	 */
	public void setParamADDITIONAL_PROPERTIES_DEFAULT(ADDITIONAL_PROPERTIES_DEFAULT paramADDITIONAL_PROPERTIES_DEFAULT);

	public String getParamADDITIONAL_PROPERTIES_DEFAULT();

	public String getParamADDITIONAL_PROPERTIES_MAX();

	public String getParamADDITIONAL_PROPERTIES_SIZE();
}
