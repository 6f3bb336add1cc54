package com.ibm.cics.wsdl.common;

import com.ibm.cics.gen.api.IBottomUpHelper;
import com.ibm.cics.gen.api.IMappingData;
import com.ibm.cics.gen.api.IPlatform;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMInterceptor;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.WSDLInvalidParamsException;
import com.ibm.cics.wsdl.c.LangStruct_C;
import com.ibm.cics.wsdl.cobol.LangStruct_Cobol;
import com.ibm.cics.wsdl.ls2ws.LangStruct;
import com.ibm.cics.wsdl.ls2ws.ls2js;
import com.ibm.cics.wsdl.ls2ws.ls2scProxyForJSON;
import com.ibm.cics.wsdl.pl1.LangStruct_PL1;
import com.ibm.cics.wsdl.ws2ls.sc2lsProxyForJSON;
import com.ibm.cics.wsrr.client.ServiceRegistryClient;
import com.ibm.cics.wsrr.client.ServiceRegistryClientImpl;

import java.io.PrintStream;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public abstract class GenericSetup implements IBottomUpHelper {

	static final String COPYRIGHT = 

"Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2004, 2016 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
 
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	protected AssistantResponse apiResp = null;

	protected Properties p;
	
	/** The mapping level taken from the parameters **/
	protected int mappingLevel = 0;
	
	/** Version number of the bind file to generate */
	protected byte  wsBindVer = 3;
	
	/** Controls the length limit for inline (as opposed to external) maxOccurs=n arrays */
	protected int inlineMaxOccursLimit = 0;
	
	/** Controls the length limit for character maxLength=n variables */
	protected int charVaryingLimit = 32767;
	
	/** Controls how character variables should be treated (e.g. as varying-length) */
	protected ICM.VaryingLength charVarying = ICM.VaryingLength.NO_VARYING_STRATEGY;
	
	/** = the default maxLength for un-restricted character variables */
	protected int defaultCharMaxlength = 255;
	
	/** value of the default-array-maxitems parameter; -1 means that there was no such parameter **/
	protected int defaultArrayMaxItems = -1;
	
	/** = the (WSDL encoding) to (local code page) ratio for un-restricted character variables */
	protected int charMultiplier = 1;
	
	/** Whether to use Hex Float or IEEE Float */
	protected boolean useHexFloat = true;
	
	/** Whether to generate a vendor bind file */
	protected boolean vendorBindFileNeeded = false;
	
	/** one of many language codes. -1 means not known */
	protected int lang = -1;
	
	/** whether to use DATETIME=PACKED15 (ABSTIME) format */
	protected boolean useAbstimeDates = false;

	/** whether to allow DATA-TRUNCATION */
	protected boolean dataTruncationSupported = false;

	/** whether containers may be used; false when PGMINT=COMMAREA */
	protected boolean allowsContainers = true;

	/* default precision when digits are not explicitly provided **/
	protected int defaultFractionDigits = 3;

	/** whether the direction is 'syncOnReturn' */
	protected boolean syncOnReturn = false;
	
	/*** Vendor Assistant meta data, if conversion type is 'vendorBind'*/
	protected byte[] vendorMetaData = null;
	
	protected ParmChecker checker = null;
	
	protected Date timestamp = null;
	
	protected List<String> operationNames = null;
	
	private boolean apiUsed = false;

	/** WSRR service registry client */
    protected ServiceRegistryClient registryClient = null;
    
    /** allows the ICM selected to be modified **/
    protected ICMInterceptor interceptor = null;
    
    /** platform passed on to the parameter checker **/
    protected IPlatform platform = null;
    
	protected GenericSetup() {
		timestamp = new Date();
	}

    public void setInterceptor(ICMInterceptor interceptor) {
    	this.interceptor = interceptor;
    }
    
    public void setPlatform(IPlatform platform) {
    	this.platform = platform;
    }
    
	protected abstract void run(String[] args);

	protected abstract void doAssistantSpecificProcessing() throws CICSWSDLException;
	
	protected void commonExecute(String[] args, int tool, Date timestamp) {		
		int rc = 0;		
		try {
			
			boolean delegated = setUp(rc, args, tool, timestamp);
			
			if (delegated == false) {
				doAssistantSpecificProcessing();
			}
			
			if (Logging.getError()) {
				rc = 12;
			}
			
		} catch (WSDLInvalidParamsException un) {
			Logging.setErrorTrue();
			rc = 8;
		} catch (Exception e) {
			rc = 12;
			Logging.handleExc(e);
		}

		if (Logging.getWarning() && !Logging.getError()) {
			rc = 4;
		} 
		if (Logging.getError() && rc == 0) {
			rc = 12;
		}	
		
		if (tool == 0 || tool == 2) {
			String filename = this.getFileName();
			if (Logging.getError()) {
				if (Logging.getWarning()) {
					Logging.writeMessage(12, "DFHPI9557E", new Object[]{filename}); //$NON-NLS-1$
				} else {
					Logging.writeMessage(12, "DFHPI9558E", new Object[]{filename}); //$NON-NLS-1$
				}				
			} else if (Logging.getWarning()) {
				Logging.writeMessage(4, "DFHPI9608W", new Object[]{filename}); //$NON-NLS-1$
				rc = 4;
			}
		}
		
		if (rc == 0) {
			Logging.writeMessage(1, "DFHPI9587I", new Object[]{ParmChecker.TOOL_NAMES[tool]}); //$NON-NLS-1$
		}
			
		if (Logging.getPrintStream() != null) {
			Logging.getPrintStream().close();
		}
		
		if (apiResp == null) {
			System.exit(rc);
		} else {
			apiResp.setReturnCode(rc);
		}
	
	}
	
	/**
	 * Must override for generation targets
	 * @return the name of the file being processed
	 */
	public abstract String getFileName();
	
	public boolean setUp(int rc, String[] args, int direction, Date timestamp) throws CICSWSDLException  {
		if (apiUsed == false && isZOS()) {
			System.setOut(new PrintStream(new WrappingOutputStream(System.out)));
			System.setErr(new PrintStream(new WrappingOutputStream(System.err)));
		}
		if (args.length != 1 && apiUsed == false) {
			System.out.println("Usage is: java parameterFile");
			rc = 8;
			throw new WSDLInvalidParamsException("Usage is: java parameterFile");
		}

		if (p == null) {
			String paramsFile = args[0];				
		
			checker = new ParmChecker(paramsFile, direction, vendorMetaData, platform);
		} else {
			checker = new ParmChecker(p, direction, vendorMetaData, platform);
		}
		
		// p becomes the full set of parameters in the parameter file as they are checked
		p = checker.getProperties();
		
		p = checker.checkAssistantParms(timestamp);
		
		setProxy(p.getProperty("HTTPPROXY"));
					
		mappingLevel = checker.getMappingLevel();
		
		wsBindVer = checker.getWSBindVerNumber();
		
		charVaryingLimit = checker.getCharVaryingLimit();
		
		inlineMaxOccursLimit = checker.getInlineMaxOccursLimit();
		
		charVarying = checker.getCharVarying();
		
		defaultCharMaxlength = checker.getDefaultCharMaxLength();
		
		defaultArrayMaxItems = checker.getDefaultArrayMaxItems();
		
		charMultiplier = checker.getCharMultiplier();
		
		useHexFloat = checker.isHexFloat();
		
		vendorBindFileNeeded = checker.isVendorBindFile();
		
		operationNames = checker.getOperationNames();
		
		syncOnReturn = checker.isSyncOnReturn();
		
		defaultFractionDigits = checker.getDefaultFractionDigits();
		
		lang = Util.getLanguage(p.getProperty("LANG"));
		
		if (checker.getICMInterceptor() != null) {
			interceptor = checker.getICMInterceptor();
		}
		
		useAbstimeDates = false;
		if ("PACKED15".equals(p.getProperty("DATETIME"))) {
			useAbstimeDates = true;
		}
		
		dataTruncationSupported = false;
		if ("ENABLED".equals(p.getProperty("DATA-TRUNCATION"))) {
			dataTruncationSupported = true;
		}			

		allowsContainers = true;
		if ("COMMAREA".equals(p.getProperty("PGMINT"))) {
			allowsContainers = false;
		}			
		
        String wsrrEndpoint = p.getProperty("WSRR-SERVER");
        if (wsrrEndpoint != null) {
            registryClient = new ServiceRegistryClientImpl();
            registryClient.setServiceRegistryServer(wsrrEndpoint);
        }

		
		return false;
	}
	
	/**
	 * Checks for JSON delegation
	 * @param args
	 * @return true if processing was delegated to a JSON proxy
	 */
	protected boolean handleJSONAPIDelegation(String[] args) {

		if(Logging.getError() == false && p.getProperty("BUNDLE") != null){
			// when a bundle is present, re-invoke using the JSON proxy
			p.remove("SOAPVER");
			
			GenericSetup proxy = null;
			
			// remove the parameters the proxy does not accept, then re-invoke
			if(this instanceof ls2js){
				p.remove("CHAR-MULTIPLIER");
				p.remove("CHAR-VARYING-LIMIT");
				p.remove("INLINE-MAXOCCURS-LIMIT");
				p.remove("DEFAULT-CHAR-MAXLENGTH");
				p.remove("NAME-TRUNCATION");
				p.remove("MAPPING-OVERRIDES");
				p.remove("WIDE-COMP3");
				p.remove("SAME-AS-MAPPING-LEVEL");
				p.remove("DEFAULT-ARRAY-MAXITEMS");
				if(MappingLevelHelper.supportsMappingLevel_4_2(mappingLevel)) {
                    p.remove("ADDITIONAL-PROPERTIES-DEFAULT");
                    p.remove("ADDITIONAL-PROPERTIES-MAX");
                    p.remove("ADDITIONAL-PROPERTIES-SIZE");
				}
				proxy = new ls2scProxyForJSON();
			}else {
				p.remove("TRUNCATE-NULL-ARRAYS");
				p.remove("TRUNCATE-NULL-ARRAY-VALUES");
				p.remove("DEFAULT-ARRAY-MAXITEMS");
				proxy = new sc2lsProxyForJSON();
			}
				
			proxy.setApiResp(this.getApiResp());
			proxy.setProperties(p);
			proxy.run(args);
			return true;
			
		}else {		
			return false;
		}
	}
	
	/**
	 * Set up Proxy, if required
	 * @param s
	 * @throws WSDLInvalidParamsException
	 */
	private static void setProxy(String s) throws WSDLInvalidParamsException {
		if (s != null) {
			StringTokenizer t = new StringTokenizer(s, ":");
			if (t.countTokens() != 2) {
				throw new WSDLInvalidParamsException(MessageHandler.getMessage("DFHPI9501E"));
			}

			String host = t.nextToken();
			String port = t.nextToken();
			
			Properties systemProps = System.getProperties();
			systemProps.setProperty("http.proxyHost", host);
			systemProps.setProperty("http.proxyPort", port);
			systemProps.setProperty("http.nonProxyHosts", "localhost");
			System.setProperties(systemProps);
			
		}

	}

	public AssistantResponse getApiResp() {
		return apiResp;
	}

	public void setApiResp(AssistantResponse apiResp) {
		if (apiResp != null) {
			this.apiResp = apiResp;
			Logging.setMessagesProxy(apiResp);
		}
	}
	
	public void setProperties(Properties props) {
		p = props;
		apiUsed = true;
	}

	public void setMetaData(byte[] vendorMetaData) {
		if (vendorMetaData == null) {
			this.vendorMetaData = null;
		} else {
			this.vendorMetaData = new byte[vendorMetaData.length];
			System.arraycopy(vendorMetaData, 0, this.vendorMetaData, 0, vendorMetaData.length);
		}
	}
	
	/**
	 * Returns true when the os.arch system property indicates a 390 (z/OS) architecture
	 */
	public boolean isZOS() {
		String osArch = System.getProperty("os.arch");
		if (osArch.indexOf("390") < 0) {
			return false;
		} else {
			return true;
		}
	}
	
	/** true if params file has IO=PDS **/
	public boolean usePDSFiles() {
		return checker.usePDSFiles();
	}

	protected LangStruct getLangStruct(int lang) {
		LangStruct ls = null;
		switch (lang) {
		case 1:
			ls = new LangStruct_Cobol(useAbstimeDates);
			break;

		case 2:
			ls = new LangStruct_PL1(false, useAbstimeDates);
			break;

		case 3:
		case 4:
			ls = new LangStruct_C(useAbstimeDates);
			break;

		case 6:
			ls = new LangStruct_PL1(true, useAbstimeDates);
			break;

		default:throw new RuntimeException("INTERNAL ERROR: unknown language code - " + lang);
		}

		return ls;
	}

	public void processField(IMappingData fieldInfo) {
		if(fieldInfo.isFiller()){
			fieldInfo.setSuppressed(true);
		}
	}

	/**
	 * Return the stub of a filename, i.e. the filename up until the first . character.
	 * 
	 * If trailingDot is true, then a . is appended to the returned stub
	 * 
	 * @param memberName - String, filename w/ or w/o extension
	 * @param trailingDot - boolean true or false
	 * @return the stub, or an empty string if memberName is null
	 */
	public String getFileNameStub(String memberName, boolean trailingDot) {
		String stub = "";
		if(memberName != null) {
			int firstDot = memberName.indexOf(".");
			if (firstDot > -1) {
				stub = memberName.substring(0, firstDot);
			} else {
				stub = memberName;
			}
			if(trailingDot){
				stub = stub+".";
			}
		}
		return stub;
	}
	
	/**
	 * UTF-8 is used when the parameter is "UTF-8"; off z/OS it is also used
	 * when the parameter is absent or "LOCAL".
	 * 
	 * @return true if UTF-8 is to be used for the XML output
	 */
	protected boolean isUTF8RequiredForXML(String inputParmToCheck) {
		boolean utf8 = false;
		
		String parmValue = p.getProperty(inputParmToCheck);
		if ("UTF-8".equalsIgnoreCase(parmValue)) {
			checker.setWSDLEncodingRequired(true);
			utf8 = true;
		} else if (!isZOS() 
				&& (parmValue == null
				|| "LOCAL".equalsIgnoreCase(parmValue))) {
			// On ASCII platforms (e.g. other than z/OS) then UTF-8 is the default 
			utf8 = true;
		}
		
		return utf8;
		
	}
	
	/**
	 * @return true if the supplied parameter consists of the word "EBCDIC-CP-US"
	 */
	protected boolean isUsEBCDICRequiredForXML(String inputParmToCheck) {
		boolean usEbcdic = false;
		
		String parmValue = p.getProperty(inputParmToCheck);
		if ("EBCDIC-CP-US".equalsIgnoreCase(parmValue)) {
			checker.setWSDLEncodingRequired(true);
			usEbcdic = true;
		}
		
		return usEbcdic;
		
	}
	
	protected boolean isRegistryClientSetup() {
	    return (registryClient != null);
	}
	
}
