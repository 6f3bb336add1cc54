/*
 * Runs one of six code-generation tools behind the assistant interfaces this class implements.
 * Every generation entry point passes a tool code and an optional helper agent to callWSAssistant.
 * That method works out whether the host is z/OS and copies each supplied parameter into a
 * Properties object under a hyphenated key. It then builds the matching GenericSetup generator,
 * gives it the response holder, properties, vendor metadata, interceptor and target platform, runs
 * it, and returns its response. The interceptor and target platform are instance state read on
 * every later call, so their setters must run before the generation calls they should affect.
 */
package com.ibm.cics.wsdl.common;

import com.ibm.cics.gen.api.IAssistantParameters;
import com.ibm.cics.gen.api.IAssistantResponse;
import com.ibm.cics.gen.api.IBottomUpHelper;
import com.ibm.cics.gen.api.ICICSEPImportAssistant;
import com.ibm.cics.gen.api.ICICSJSONAssistant;
import com.ibm.cics.gen.api.ICICSWebServicesAssistant;
import com.ibm.cics.gen.api.ICICSXMLAssistant;
import com.ibm.cics.gen.api.IDFHLS2JSHelper;
import com.ibm.cics.gen.api.IDFHLS2SCHelper;
import com.ibm.cics.gen.api.IDFHLS2WSHelper;
import com.ibm.cics.gen.api.IPlatform;
import com.ibm.cics.gen.api.IWSBindFile;
import com.ibm.cics.schema.ICMInterceptor;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.ls2ws.ls2js;
import com.ibm.cics.wsdl.ls2ws.ls2sc;
import com.ibm.cics.wsdl.ls2ws.ls2ws;
import com.ibm.cics.wsdl.ws2ls.js2ls;
import com.ibm.cics.wsdl.ws2ls.sc2ls;
import com.ibm.cics.wsdl.ws2ls.ws2ls;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class CICSAssistant implements ICICSWebServicesAssistant,ICICSXMLAssistant,ICICSEPImportAssistant,ICICSJSONAssistant{
	
	static final String COPYRIGHT = "Licensed Materials - Property of Northwind Systems 5655-Y04 (c) Copyright Northwind Systems 2005, 2017 All Rights Reserved. US Government Users Restricted Rights - " +
	"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

	private static final String SCCSID = "@(#) ,COM2-" + "201910171409" + " %I% %E% %U%" ;
	
	/**
	 * Recomputed at the start of every callWSAssistant call, so a value from an earlier call never
	 * carries over; it decides whether the generator gets the extra RUNONWINDOWS argument.
	 */
	private boolean nonZOSPlatform = false;
	
	/**
	 * Stays null until setICMInterceptor is called; whatever it holds is passed to each generator
	 * as it is created.
	 */
	ICMInterceptor interceptor = null;
	/**
	 * Stays null until setTargetDeploymentPlatform is called; it is handed to every generator
	 * regardless of the os.name check in callWSAssistant.
	 */
	IPlatform targetPlatform = null;


	/**
	 * Tool code 1 selects the ls2ws generator with no helper agent.
	 */
	public synchronized IAssistantResponse DFHLS2WS(IAssistantParameters ap) {
		return callWSAssistant(ap, 1, null);
	}
	
	
	
	/**
	 * Tool code 0 selects the ws2ls generator; no agent is ever passed for this direction.
	 */
	public synchronized IAssistantResponse DFHWS2LS(IAssistantParameters ap) {
		return callWSAssistant(ap, 0, null);
	}
	
	/**
	 * The tool codes map as 0 ws2ls, 1 ls2ws, 2 sc2ls, 3 ls2sc, 4 ls2js and 5 js2ls. Because this
	 * method is synchronized, calls through any public entry point are serialized on this
	 * instance, including the unsynchronized overloads. That keeps the shared nonZOSPlatform field
	 * from being overwritten mid-run by another thread.
	 */
	private synchronized IAssistantResponse callWSAssistant(IAssistantParameters ap, int tool, IBottomUpHelper agent) {
		
		// Uppercasing with Locale.ENGLISH keeps the substring tests below independent of the
		// default locale. For example, "Windows 10" becomes "WINDOWS 10" and matches the first
		// test.
		String localPlatform = System.getProperty("os.name").toUpperCase(Locale.ENGLISH);
		if (localPlatform.indexOf("WINDOWS") > -1) {
			nonZOSPlatform = true;
		} else if ((localPlatform.indexOf("Z/OS") <= -1) && (localPlatform.indexOf("ZOS") <= -1)) {
			nonZOSPlatform = true;
		} else  // Z/OS 
		{			
			nonZOSPlatform = false;
			// unless the PDSLIB is a file system path rather than an MVS data set
			if (ap.getParamPDSLIB() != null && ap.getParamPDSLIB().startsWith("/")) {
				if (!ap.getParamPDSLIB().startsWith("//")) {
					nonZOSPlatform = true;
				}
			}
		}
		
		// Only non-null parameters become properties, so an absent key here means the caller left
		// that parameter unset.
		Properties props = new Properties();
		
		//translate the IAssistant input parameters into equivalent Properties object
		if (ap.getParamCONTID()!=null) props.setProperty("CONTID",ap.getParamCONTID());
		if (ap.getParamHTTPPROXY()!=null) props.setProperty("HTTPPROXY",ap.getParamHTTPPROXY());
		if (ap.getParamHTTPPROXY_USERNAME()!=null) props.setProperty("HTTPPROXY-USERNAME",ap.getParamHTTPPROXY_USERNAME());
		if (ap.getParamHTTPPROXY_PASSWORD()!=null) props.setProperty("HTTPPROXY-PASSWORD",ap.getParamHTTPPROXY_PASSWORD());
		if (ap.getParamLANG()!=null) props.setProperty("LANG",ap.getParamLANG());
		if (ap.getParamPDSLIB()!=null) props.setProperty("PDSLIB",ap.getParamPDSLIB());
		if (ap.getParamPGMINT()!=null) props.setProperty("PGMINT",ap.getParamPGMINT());
		if (ap.getParamPGMNAME()!=null) props.setProperty("PGMNAME",ap.getParamPGMNAME());
		if (ap.getParamREQMEM()!=null) props.setProperty("REQMEM",ap.getParamREQMEM());
		if (ap.getParamRESPMEM()!=null) props.setProperty("RESPMEM",ap.getParamRESPMEM());
		if (ap.getParamSERVICE()!=null) props.setProperty("SERVICE",ap.getParamSERVICE());
		if (ap.getParamSTRUCTURE()!=null) props.setProperty("STRUCTURE",ap.getParamSTRUCTURE());
		if (ap.getParamURI()!=null) props.setProperty("URI",ap.getParamURI());
		if (ap.getParamWSBIND()!=null) props.setProperty("WSBIND",ap.getParamWSBIND());
		if (ap.getParamWSDL()!=null) props.setProperty("WSDL",ap.getParamWSDL());
		if (ap.getParamWSDLCP()!=null) props.setProperty("WSDLCP",ap.getParamWSDLCP());
		if (ap.getParamSYNCONRETURN()!=null) props.setProperty("SYNCONRETURN",ap.getParamSYNCONRETURN());
		if (ap.getParamOVERWRITE_OUTPUT()!=null) props.setProperty("OVERWRITE-OUTPUT",ap.getParamOVERWRITE_OUTPUT());
		if (ap.getParamWIDE_COMP3()!=null) props.setProperty("WIDE-COMP3",ap.getParamWIDE_COMP3());
		if (ap.getParamDEFAULT_FRACTION_DIGITS()!=null) props.setProperty("DEFAULT-FRACTION-DIGITS",ap.getParamDEFAULT_FRACTION_DIGITS());
		if (ap.getParamLOGFILE()!=null) props.setProperty("LOGFILE",ap.getParamLOGFILE());
		if (ap.getParamBINDING()!=null) props.setProperty("BINDING",ap.getParamBINDING());
		if (ap.getParamPDSCP()!=null) props.setProperty("PDSCP",ap.getParamPDSCP());
		if (ap.getParamMAPPING_LEVEL()!=null) props.setProperty("MAPPING-LEVEL",ap.getParamMAPPING_LEVEL());
		if (ap.getParamMAPPING_OVERRIDES()!=null) props.setProperty("MAPPING-OVERRIDES",ap.getParamMAPPING_OVERRIDES());
		if (ap.getParamMINIMUM_RUNTIME_LEVEL()!=null) props.setProperty("MINIMUM-RUNTIME-LEVEL",ap.getParamMINIMUM_RUNTIME_LEVEL());
		if (ap.getParamCCSID()!=null) props.setProperty("CCSID",ap.getParamCCSID());
		if (ap.getParamCHAR_VARYING()!=null) props.setProperty("CHAR-VARYING",ap.getParamCHAR_VARYING());
		if (ap.getParamCHAR_WHITESPACE()!=null) props.setProperty("CHAR-WHITESPACE",ap.getParamCHAR_WHITESPACE());
		if (ap.getParamCHAR_VARYING_LIMIT()!=null) props.setProperty("CHAR-VARYING-LIMIT",ap.getParamCHAR_VARYING_LIMIT());
		if (ap.getParamINLINE_MAXOCCURS_LIMIT()!=null) props.setProperty("INLINE-MAXOCCURS-LIMIT",ap.getParamINLINE_MAXOCCURS_LIMIT());
		if (ap.getParamDEFAULT_CHAR_MAXLENGTH()!=null) props.setProperty("DEFAULT-CHAR-MAXLENGTH",ap.getParamDEFAULT_CHAR_MAXLENGTH());
		if (ap.getParamDEFAULT_ARRAY_MAXITEMS()!=null) props.setProperty("DEFAULT-ARRAY-MAXITEMS",ap.getParamDEFAULT_ARRAY_MAXITEMS());
		if (ap.getParamCHAR_MULTIPLIER()!=null) props.setProperty("CHAR-MULTIPLIER",ap.getParamCHAR_MULTIPLIER());
		if (ap.getParamCHAR_OCCURS()!=null) props.setProperty("CHAR-OCCURS",ap.getParamCHAR_OCCURS());
		if (ap.getParamCHAR_USAGE()!=null) props.setProperty("CHAR-USAGE",ap.getParamCHAR_USAGE());
		if (ap.getParamTRANSACTION()!=null) props.setProperty("TRANSACTION",ap.getParamTRANSACTION());
		if (ap.getParamUSERID()!=null) props.setProperty("USERID",ap.getParamUSERID());
		// The vendor converter name and length are copied even though they are not getParam
		// values, so a vendor-supplied converter reaches the generator the same way.
		if (ap.getVendorConverterName()!=null) props.setProperty("VENDOR-CONVERTER-NAME", ap.getVendorConverterName());
		// A length of zero is treated as unset and adds no property. Any other value is stored as
		// its decimal text, e.g. 512 becomes "512".
		if (ap.getVendorConverterApplicationInterfaceLength()!=0) props.setProperty("VENDOR-APP-INTERFACE-LENGTH", Integer.toString(ap.getVendorConverterApplicationInterfaceLength()));
		if (ap.getParamOPERATIONS()!=null) props.setProperty("OPERATIONS", ap.getParamOPERATIONS());
		if (ap.getParamOPERATION_NAME()!=null) props.setProperty("OPERATION-NAME", ap.getParamOPERATION_NAME());
		if (ap.getParamWSDL_1_1()!=null) props.setProperty("WSDL_1.1",ap.getParamWSDL_1_1());
		if (ap.getParamWSDL_2_0()!=null) props.setProperty("WSDL_2.0",ap.getParamWSDL_2_0());
		if (ap.getParamSOAPVER()!=null) props.setProperty("SOAPVER",ap.getParamSOAPVER());
		if (ap.getParamWSDL_SERVICE()!=null) props.setProperty("WSDL-SERVICE",ap.getParamWSDL_SERVICE());
		if (ap.getParamWSDL_NAMESPACE()!=null) props.setProperty("WSDL-NAMESPACE",ap.getParamWSDL_NAMESPACE());
		if (ap.getParamREQUEST_NAMESPACE()!=null) props.setProperty("REQUEST-NAMESPACE",ap.getParamREQUEST_NAMESPACE());
		if (ap.getParamRESPONSE_NAMESPACE()!=null) props.setProperty("RESPONSE-NAMESPACE",ap.getParamRESPONSE_NAMESPACE());
		if (ap.getParamXML_ONLY()!=null) props.setProperty("XML-ONLY",ap.getParamXML_ONLY());
		if (ap.getParamNAMESPACE()!=null) props.setProperty("NAMESPACE",ap.getParamNAMESPACE());
		if (ap.getParamXSDBIND()!=null) props.setProperty("XSDBIND",ap.getParamXSDBIND());
		if (ap.getParamSCHEMA()!=null) props.setProperty("SCHEMA",ap.getParamSCHEMA());
		if (ap.getParamXMLCP()!=null) props.setProperty("XMLCP",ap.getParamXMLCP());
		if (ap.getParamELEMENTS()!=null) props.setProperty("ELEMENTS",ap.getParamELEMENTS());
		if (ap.getParamTYPES()!=null) props.setProperty("TYPES",ap.getParamTYPES());
		if (ap.getParamPDSMEM()!=null) props.setProperty("PDSMEM",ap.getParamPDSMEM());
		if (ap.getParamREQUEST_CHANNEL()!=null) props.setProperty("REQUEST-CHANNEL",ap.getParamREQUEST_CHANNEL());
		if (ap.getParamRESPONSE_CHANNEL()!=null) props.setProperty("RESPONSE-CHANNEL",ap.getParamRESPONSE_CHANNEL());
		if (ap.getParamWSADDR_EPR_ANY()!=null) props.setProperty("WSADDR-EPR-ANY",ap.getParamWSADDR_EPR_ANY());
		if (ap.getParamBUNDLE()!=null) props.setProperty("BUNDLE",ap.getParamBUNDLE());
		if (ap.getParamSSL_KEYSTORE()!=null) props.setProperty("SSL-KEYSTORE",ap.getParamSSL_KEYSTORE());
		if (ap.getParamSSL_KEYPWD()!=null) props.setProperty("SSL-KEYPWD",ap.getParamSSL_KEYPWD());
		if (ap.getParamSSL_TRUSTSTORE()!=null) props.setProperty("SSL-TRUSTSTORE",ap.getParamSSL_TRUSTSTORE());
		if (ap.getParamSSL_TRUSTPWD()!=null) props.setProperty("SSL-TRUSTPWD",ap.getParamSSL_TRUSTPWD());
		if (ap.getParamWSRR_DESCRIPTION()!=null) props.setProperty("WSRR-DESCRIPTION",ap.getParamWSRR_DESCRIPTION());
		if (ap.getParamWSRR_ENCODING()!=null) props.setProperty("WSRR-ENCODING",ap.getParamWSRR_ENCODING());
		if (ap.getParamWSRR_LOCATION()!=null) props.setProperty("WSRR-LOCATION",ap.getParamWSRR_LOCATION());
		if (ap.getParamWSRR_NAME()!=null) props.setProperty("WSRR-NAME",ap.getParamWSRR_NAME());
		if (ap.getParamWSRR_NAMESPACE()!=null) props.setProperty("WSRR-NAMESPACE",ap.getParamWSRR_NAMESPACE());
		if (ap.getParamWSRR_PASSWORD()!=null) props.setProperty("WSRR-PASSWORD",ap.getParamWSRR_PASSWORD());
		if (ap.getParamWSRR_SERVER()!=null) props.setProperty("WSRR-SERVER",ap.getParamWSRR_SERVER());
		if (ap.getParamWSRR_USERNAME()!=null) props.setProperty("WSRR-USERNAME",ap.getParamWSRR_USERNAME());
		if (ap.getParamWSRR_VERSION()!=null) props.setProperty("WSRR-VERSION",ap.getParamWSRR_VERSION());
		// Custom WSRR entries are stored under their own keys with no prefix. A custom key equal
		// to a name set above replaces that value, and the keys set after this loop would in turn
		// replace a same-named custom entry. A null key or value in the map makes
		// Properties.setProperty throw NullPointerException.
		if (ap.getParamWSRR_CUSTOM()!=null) {
			Map<String,String> wsrrCustom = ap.getParamWSRR_CUSTOM();
			Set<java.util.Map.Entry<String,String>> entries=wsrrCustom.entrySet();
			Iterator<java.util.Map.Entry<String,String>> entryIter = entries.iterator();
			while (entryIter.hasNext()) {
				Map.Entry<String, String> customEntry = entryIter.next();
				props.setProperty(customEntry.getKey(),customEntry.getValue());
			}
		}

		if (ap.getParamDATETIME()!=null) props.setProperty("DATETIME",ap.getParamDATETIME());
		if (ap.getParamDATA_TRUNCATION()!=null) props.setProperty("DATA-TRUNCATION",ap.getParamDATA_TRUNCATION());
		if (ap.getParamDATA_SCREENING()!=null) props.setProperty("DATA-SCREENING",ap.getParamDATA_SCREENING());
		if (ap.getParamTRUNCATE_NULL_ARRAYS()!=null) props.setProperty("TRUNCATE-NULL-ARRAYS",ap.getParamTRUNCATE_NULL_ARRAYS());
		if (ap.getParamTRUNCATE_NULL_ARRAY_VALUES()!=null) props.setProperty("TRUNCATE-NULL-ARRAY-VALUES",ap.getParamTRUNCATE_NULL_ARRAY_VALUES());
		if (ap.getParamNAME_TRUNCATION()!=null) props.setProperty("NAME-TRUNCATION",ap.getParamNAME_TRUNCATION());
		if (ap.getParamJSON_SCHEMA()!=null) props.setProperty("JSON-SCHEMA",ap.getParamJSON_SCHEMA());
		if (ap.getParamJSON_SCHEMA_CODEPAGE()!=null) props.setProperty("JSON-SCHEMA-CODEPAGE",ap.getParamJSON_SCHEMA_CODEPAGE());
		if (ap.getParamJSON_SCHEMA_REQUEST()!=null) props.setProperty("JSON-SCHEMA-REQUEST",ap.getParamJSON_SCHEMA_REQUEST());
		if (ap.getParamJSON_SCHEMA_RESPONSE()!=null) props.setProperty("JSON-SCHEMA-RESPONSE",ap.getParamJSON_SCHEMA_RESPONSE());
		if (ap.getParamJSON_SCHEMA_RESTFUL()!=null) props.setProperty("JSON-SCHEMA-RESTFUL",ap.getParamJSON_SCHEMA_RESTFUL());
		if (ap.getParamJSONTRANSFRM()!=null) props.setProperty("JSONTRANSFRM",ap.getParamJSONTRANSFRM());
		if (ap.getParamHTTP_METHODS()!=null) props.setProperty("HTTP-METHODS",ap.getParamHTTP_METHODS());
		// This boolean flag adds the property only when true; false leaves ALLOW-NON-EBCDIC absent
		// rather than storing "false".
		if (ap.getAllowNonEBCDICEncodings()) props.setProperty("ALLOW-NON-EBCDIC","true");
		if (ap.getParamBINDING_NAME()!=null) props.setProperty("BINDING-NAME",ap.getParamBINDING_NAME());
		if (ap.getParamPORT_NAME()!=null) props.setProperty("PORT-NAME",ap.getParamPORT_NAME());
		if (ap.getParamSERVICE_NAME()!=null) props.setProperty("SERVICE-NAME",ap.getParamSERVICE_NAME());
		// As with ALLOW-NON-EBCDIC, only a true value is recorded.
		if (ap.getDisableUseOfContainers()) props.setProperty("DISABLE-CONTAINERS","true");
		if (ap.getParamADDITIONAL_PROPERTIES_DEFAULT()!=null) props.setProperty("ADDITIONAL-PROPERTIES-DEFAULT",ap.getParamADDITIONAL_PROPERTIES_DEFAULT());
		if (ap.getParamADDITIONAL_PROPERTIES_MAX()!=null) props.setProperty("ADDITIONAL-PROPERTIES-MAX",ap.getParamADDITIONAL_PROPERTIES_MAX());
		if (ap.getParamADDITIONAL_PROPERTIES_SIZE()!=null) props.setProperty("ADDITIONAL-PROPERTIES-SIZE",ap.getParamADDITIONAL_PROPERTIES_SIZE());


		// A fresh response object per call, so results from one run do not mix with the next.
		AssistantResponse ar = new AssistantResponse();
		// The shared Logging is reset before the generator for this call is constructed.
		Logging.reset();
		
		GenericSetup assistant = null;
		// Only the three bottom-up tools (1, 3 and 4) take an agent. The public overloads without
		// a helper pass null, and casting null succeeds, so the generator then receives a null
		// agent.
		switch(tool) {
			case 0:
				assistant = new ws2ls();
				break;
			case 1:
				assistant = new ls2ws();
				((ls2ws)assistant).setAgent((IDFHLS2WSHelper)agent);
				break;
			case 2:
				assistant = new sc2ls();
				break;
			case 3:
				assistant = new ls2sc();
				((ls2sc)assistant).setAgent((IDFHLS2SCHelper)agent);
				break;
			case 4:
				assistant = new ls2js();
				((ls2js)assistant).setAgent((IDFHLS2JSHelper)agent);
				break;
			case 5:
				assistant = new js2ls();
				break;
			default:
				// Every public entry point passes a code from 0 to 5, so only a new caller with
				// another code reaches this branch.
				throw new RuntimeException("INTERNAL ERROR: Unsupported tool variety - " + tool);
		}
		
		// The generator is fully configured before run is called, because run reads the response
		// holder, properties, metadata, interceptor and platform supplied here.
		assistant.setApiResp(ar);
		assistant.setProperties(props);
		assistant.setMetaData(ap.getVendorMetaData());
		assistant.setInterceptor(interceptor);
		assistant.setPlatform(targetPlatform);
		// The leading "NOOP" argument is passed in both branches. Non-z/OS hosts, including
		// non-Windows ones, also get "RUNONWINDOWS".
		if (nonZOSPlatform) {
			assistant.run(new String[]{"NOOP", "RUNONWINDOWS"});
		} else {		
			assistant.run(new String[]{"NOOP"});
		}
		
		// Returns whatever the generator holds as its response after running, which starts as the
		// object set at the top of this step.
		return assistant.getApiResp();

	}

	/**
	 * Returns the fixed level literal. The fallback to "Unknown" applies only to a value that is
	 * null or begins with "%".
	 */
	public java.lang.String getVersionInformation() {
		String level = ",COM2-201910171409";
		if (level == null || level.startsWith("%")) {
			level = "Unknown";
		}
		return level;
	}



	/**
	 * Builds a WSBindProcessor directly from the stream and returns it as the bind-file view.
	 */
	public IWSBindFile readWSBindFile(
		InputStream is)
		throws IOException {
		try {
			return new WSBindProcessor(is, false );
		} catch (CICSWSDLException e) {
			// Converts the parser's CICSWSDLException into the IOException this interface
			// declares. initCause keeps the original exception so its stack trace stays reachable.
			IOException ioe = new IOException(e.getLocalizedMessage());
			ioe.initCause(e);
			throw ioe;
		}
	}

	/**
	 * Same as the one-argument DFHLS2WS except that the helper agent is handed to the ls2ws
	 * generator.
	 */
	public IAssistantResponse DFHLS2WS(
			IAssistantParameters ap, 
			IDFHLS2WSHelper agent) {
		return callWSAssistant(ap, 1, agent);
	}

	/**
	 * Tool code 3 selects ls2sc with a null agent.
	 */
	public IAssistantResponse DFHLS2SC(IAssistantParameters ap) {
		return callWSAssistant(ap, 3, null);
	}
	
	/**
	 * The agent is cast to IDFHLS2SCHelper inside callWSAssistant, matching its declared type
	 * here.
	 */
	public IAssistantResponse DFHLS2SC(
			IAssistantParameters ap, 
			IDFHLS2SCHelper agent) {
		return callWSAssistant(ap, 3, agent);
	}
	
	/**
	 * Tool code 2 selects sc2ls, which takes no agent.
	 */
	public IAssistantResponse DFHSC2LS(IAssistantParameters ap) {
		return callWSAssistant(ap, 2, null);
	}

	/**
	 * The stored interceptor is used by every later generation call on this instance, until it is
	 * replaced.
	 */
	public void setICMInterceptor(ICMInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.gen.api.ICICSJSONAssistant#DFHLS2JS(com.ibm.cics.gen.api.IAssistantParameters)
	 */
	public IAssistantResponse DFHLS2JS(IAssistantParameters ap) {
		// Tool code 4 selects ls2js with a null agent.
		return callWSAssistant(ap, 4, null);
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.cics.gen.api.ICICSJSONAssistant#DFHLS2JS(com.ibm.cics.gen.api.IAssistantParameters, com.ibm.cics.gen.api.IDFHLS2JSHelper)
	 */
	public IAssistantResponse DFHLS2JS(IAssistantParameters ap,
			IDFHLS2JSHelper agent) {
		// The agent reaches the ls2js generator through the cast to IDFHLS2JSHelper in
		// callWSAssistant.
		return callWSAssistant(ap, 4, agent);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cics.gen.api.ICICSJSONAssistant#DFHJS2LS(com.ibm.cics.gen.api.IAssistantParameters)
	 */
	public IAssistantResponse DFHJS2LS(IAssistantParameters ap) {
		// Tool code 5 selects js2ls, which takes no agent.
		return callWSAssistant(ap, 5, null);
	}
	
	/**
	 * The platform is passed unchanged to each later generator. It is independent of the
	 * nonZOSPlatform flag, which callWSAssistant derives from the host alone.
	 */
	public void setTargetDeploymentPlatform(IPlatform platform) {
		this.targetPlatform = platform;
	}
	
}
