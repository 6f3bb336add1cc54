/*
 * Builds WSDL documents and a web service binding file for one operation, from request and
 * response language structures or channel description files. doAssistantSpecificProcessing builds
 * the request ICM and an optional response ICM through processLanguageStructure, then calls
 * generateWSDL, writes the WSBind, calls saveWSDL and finally publishes to a registry. Fields
 * carry state between these steps: the channel names are set while the ICMs are built and read by
 * WSBind. wsdlVer and the wsdl_* fields are set by generateWSDL and read later for endpoint
 * naming, saving and publishing, so generateWSDL must run first.
 */
package com.ibm.cics.wsdl.ls2ws;

import com.ibm.cics.gen.api.IDFHLS2WSHelper;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMInputContainerDataType;
import com.ibm.cics.schema.ICMInputStructureStartDataType;
import com.ibm.cics.schema.impl.Factory;
import com.ibm.cics.schema.util.CodePageHelper;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.schema.utils.RuntimeLevelHelper;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.GenericSetup;
import com.ibm.cics.wsdl.common.Logging;
import com.ibm.cics.wsdl.common.WSBind;
import com.ibm.cics.wsdl.common.WSBindOperationEntry;
import com.ibm.cics.wsdl.ws2ls.WSAddressingFault;
import com.ibm.xmlns.prod.cics.channel.Channel;
import com.ibm.xmlns.prod.cics.channel.TypeType;
import com.ibm.xmlns.prod.cics.channel.UseType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ls2ws extends GenericSetup implements IDFHLS2WSHelper {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) "
		+ "Copyright IBM Corp. 2004, 2016 All Rights Reserved. US Government Users "
		+ "Restricted Rights - Use, duplication or disclosure restricted by GSA ADP "
		+ "Schedule Contract with IBM Corp.";
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	/**
	 * Maximum commarea size allowed. 
	 */
	private static final long MAX_COMMAREA_SIZE = 32767;

	protected boolean wsdlEncodingAttributeRequired = false;
	protected IDFHLS2WSHelper agent = null;

	/**
	 * Set from the channel description's name when a REQUEST-CHANNEL file is processed, and null
	 * otherwise. Passed to the WSBind constructor together with responseChannelName.
	 */
	private String requestChannelName = null;
	private String responseChannelName = null;

	public void setAgent(IDFHLS2WSHelper agent) {
		this.agent = agent;
	}

	public void run(String[] args) {
		commonExecute(args, 1, timestamp);
	}	

	public static void main(String[] args)
	{
		ls2ws me = new ls2ws();
		me.run(args);
	}


	// process the request or response if input is structure based 
	private String processSimpleInput(String memberName, LangStruct ls,
		String pdslib, String structureProperty) throws CICSWSDLException {
		// Returned unchanged when no member is given, and then passed on to completeICM as the
		// file name.
		String filename = "not specified";

		if (memberName != null) {
			filename = ls.readLangStruct(
				pdslib,
				memberName,
				p.getProperty(structureProperty),
				p.getProperty("PDSCP"),
				agent,
				usePDSFiles());
		}
		return filename;
	}

	// process the request or response language structure 
	private ICM processLanguageStructure(String cicsPgm, String uniqueName,
		String operationName, boolean SOAP_1_1, String pdslib, String memberName,
		ICM.XMLContentType messageType) throws CICSWSDLException {

		LangStruct ls = getLangStruct(lang);

		String namespaceSuffix = "Request.com";
		String namespaceProperty = "REQUEST-NAMESPACE";
		String structureProperty = "REQUEST_STRUCT";
		String channelFileProperty = "REQUEST-CHANNEL";

		if (messageType.equals(ICM.XMLContentType.SOAP_RESPONSE)) {
			namespaceSuffix = "Response.com";
			namespaceProperty = "RESPONSE-NAMESPACE";
			structureProperty = "RESPONSE_STRUCT";
			channelFileProperty = "RESPONSE-CHANNEL";
		}

		//create ICM
		String namespace = p.getProperty(namespaceProperty,
			"http://www." + cicsPgm + "." + uniqueName + namespaceSuffix);

		// When a channel description file is named, it replaces the member: memberName and pdslib
		// are then not used.
		String filename = p.getProperty(channelFileProperty);
		Channel channelDesc = null;

		// The last flag but three tells createICM whether the input is channel-based.
		ls.createICM(messageType,
			namespace, lang, operationName,
			mappingLevel, SOAP_1_1, charVaryingLimit, charVarying,
			defaultCharMaxlength, charMultiplier, useHexFloat, inlineMaxOccursLimit, true,
			lang, interceptor, (filename != null), useAbstimeDates,
			dataTruncationSupported, allowsContainers, p, platform);
		if (filename != null) {

			channelDesc = ChannelDescReader.readChannelDescriptionFile(filename);
			if (messageType.equals(ICM.XMLContentType.SOAP_REQUEST)) {
				requestChannelName = channelDesc.getName();
			} else {
				responseChannelName = channelDesc.getName();
			}			
			if (channelDesc.getContainer() != null) {
				Iterator<Channel.Container> containerIt = channelDesc.getContainer().iterator();
				while (containerIt.hasNext()) {
					Channel.Container cont = containerIt.next();
					// Names beginning with DFH, in any case, only produce warning DFHPI9682W; the
					// container is still processed.
					if (cont.getName().toUpperCase(Locale.ENGLISH).startsWith("DFH")) {
						Logging.writeMessage (4,
							"DFHPI9682W", new Object[] { cont.getName() });
					}
					// CHAR containers become text containers, optional unless marked REQUIRED. Any
					// structure attached to a CHAR container is ignored, and warning DFHPI9686W
					// reports it.
					if (cont.getType() == TypeType.CHAR) {
						ICMInputContainerDataType container = Factory.createICMContainerDataType(cont.getName(),
							ICM.ContainerDataType.CONT_TYPE_TEXT, ICM.ContainerUsage.CONT_USE_OPTIONAL);
						if (cont.getUse() == UseType.REQUIRED) {
							container.setUsage(ICM.ContainerUsage.CONT_USE_REQUIRED);
						}
						ls.addContainer(container);
						if (cont.getStructure() != null) {
							Logging.writeMessage (4,
								"DFHPI9686W", new Object[] { cont.getStructure().getLocation(), cont.getName() });
						}
					}
					else if (cont.getStructure() != null) {
						// The default here is the reverse of the text case: a structure container
						// is required unless marked OPTIONAL.
						ICM.StructureType structureType = ICM.StructureType.STRUCTURE_CONTAINER;
						if (cont.getUse() == UseType.OPTIONAL) {
							structureType = ICM.StructureType.STRUCTURE_CONTAINER_OPTIONAL;
						}
						ICMInputStructureStartDataType structure = Factory.createICMStructureStartDataType(cont.getName(),
							structureType);
						// The member is read between sendStructStart and sendStructEnd, so its
						// fields are nested under this container.
						ls.sendStructStart(structure);
						ls.readLangStruct(
							cont.getStructure().getLocation(),
							cont.getStructure().getStructure(),
							p.getProperty("PDSCP"),
							agent);
						ls.sendStructEnd(Factory.createICMStructureEndDataType());
					}
					else {
						// A non-CHAR container with no structure becomes a bit container, optional
						// unless REQUIRED.
						ICMInputContainerDataType container = Factory.createICMContainerDataType(cont.getName(),
							ICM.ContainerDataType.CONT_TYPE_BIT, ICM.ContainerUsage.CONT_USE_OPTIONAL);
						if (cont.getUse() == UseType.REQUIRED) {
							container.setUsage(ICM.ContainerUsage.CONT_USE_REQUIRED);
						}
						ls.addContainer(container);
					}
				}
			}
		} else {
			filename = processSimpleInput(memberName, ls, pdslib, structureProperty);
		}
		// if UTF-16 is requested then use the UTF-16BE code page.
		if (p.containsKey("UTF-16")) {
			CodePageHelper.setCurrentCodePage(CodePageHelper.UTF_16BE_CHARSET);
		}
		// For channel input, the file name passed here is the channel description path, not a
		// member file name.
		ICM icm = ls.completeICM(filename);
		try {
			// getCommAreaLength can throw ICMException. The catch below rethrows it, using the
			// ICM's own messages when it has any and the exception's message otherwise.
			if (p.getProperty("PGMINT").equals("COMMAREA") && (icm.getCommAreaLength() > MAX_COMMAREA_SIZE)) {
				throw new CICSWSDLException(com.ibm.cics.schema.utils.MessageHandler.buildMessage("DFHPI9562E", null));
			}
		} catch (ICMException e) {
			CICSWSDLException newEx;
			if(icm.getMessages().length<1) {
				newEx = new CICSWSDLException(e.getLocalizedMessage());
			} else {
				newEx = new CICSWSDLException(icm.getMessages());
			}
			newEx.initCause(e);
			throw newEx;
		}
		return icm;
	}


	public final void  doAssistantSpecificProcessing() throws CICSWSDLException {

		ICM requestICM = null;
		ICM responseICM = null;

		// get program name and pds name
		String cicsPgm = p.getProperty("PGMNAME");
		String pdslib = p.getProperty("PDSLIB");

		// Default unique name to the client member name
		String req = p.getProperty("REQMEM");
		String resp = p.getProperty("RESPMEM");
		String uniqueReq = getFileNameStub(req, true);
		String uniqueResp = getFileNameStub(resp, true);

		// Default the agent to this instance if one has not been provided.

		if (com.ibm.cics.schema.utils.MappingLevelHelper.supportsMappingLevel_2_1(mappingLevel) && agent == null){
			agent = this;
		}
		
		// below mapping level 2 the request and response share one unique name
		if (!com.ibm.cics.schema.utils.MappingLevelHelper.supportsMappingLevel_2(mappingLevel)){
			// For example, with REQMEM stub "" and RESPMEM stub PAYRSP, both become PAYRSP. With a
			// non-empty request stub, the response takes the request's stub.
			if (uniqueReq.equals("")) {
				uniqueReq = uniqueResp;
			} else {
				uniqueResp = uniqueReq;
			}
		}


		// PGMNAME PAY gives "PAYOperation" unless OPERATION-NAME is set and non-empty.
		String operationName = cicsPgm + "Operation";
		String operation_name = p.getProperty("OPERATION-NAME");

		if ((operation_name != null) && (!operation_name.equals(""))) {
			operationName = operation_name;
		}

		// Always true here, for both the request and the response ICM.
		boolean SOAP_1_1 = true;

		//create request ICM
		String reqmem = p.getProperty("REQMEM");
		requestICM = processLanguageStructure(
			cicsPgm, uniqueReq, operationName, SOAP_1_1, pdslib, reqmem,
			ICM.XMLContentType.SOAP_REQUEST);

		//create response ICM if required
		String respmem = p.getProperty("RESPMEM");
		String respcha = p.getProperty("RESPONSE-CHANNEL");
		// With neither a response member nor a response channel, responseICM stays null and is
		// passed as null to the WSDL and the binding.
		if ((respmem != null) ||
			(respcha != null)) {
			responseICM = processLanguageStructure(
				cicsPgm, uniqueResp, operationName, SOAP_1_1, pdslib, respmem,
				ICM.XMLContentType.SOAP_RESPONSE);
		}

		String soapVer = p.getProperty("SOAPVER");
		// Sets wsdlVer and the wsdl_1_1 and wsdl_2_0 fields that the endpoint, save and publish
		// steps below depend on.
		generateWSDL(requestICM, responseICM, cicsPgm, uniqueReq, operationName, soapVer);


		// SOAPVER 1.1 gives 1, 1.2 or ALL gives 2, and any other value or a missing one leaves 0.
		int soapVerInt = 0;

		String soapVerString = p.getProperty("SOAPVER");
		if ("1.1".equals(soapVerString)) {
			soapVerInt = 1;
		} else if ("1.2".equals(soapVerString) ||
				   "ALL".equals(soapVerString))
		{
			soapVerInt = 2;
		}


		WSBind wsbind = new WSBind(p, wsBindVer, vendorBindFileNeeded, vendorMetaData, soapVerInt, wsdlVer, mappingLevel, requestChannelName, responseChannelName);
		WSBindOperationEntry op = new WSBindOperationEntry (operationName, requestICM, responseICM, 1, 2);
		wsbind.addOperation(op);
		wsbind.setSyncOnReturn(syncOnReturn);

		// get namespace (or create a standard one based on program)
		String thisNamespace = p.getProperty("WSDL-NAMESPACE",
			"http://www." + cicsPgm + "." + uniqueReq + "com");

		String endpoint = "";
		// wsdlVer is 1 only when WSDL 1.1 alone is generated. The values 0, 2 and 3 all take the
		// interface form.
		if (wsdlVer == 1)
		{
			String port_name = p.getProperty("PORT-NAME");
			if ((port_name != null) && (!port_name.equals("")))
			{
				endpoint = thisNamespace + " " + port_name;
			}
			else
			{
				endpoint = thisNamespace + " " + cicsPgm + "Port";
			}
		}
		else
		{
			// For example, PAY with SOAPVER 1.1 gives "PAYInterfacePAYInterfaceEndpoint11".
			endpoint = cicsPgm + "Interface" + cicsPgm + "Interface";

			if ("1.1".equals(soapVer) || "ALL".equals(soapVer))
			{
				endpoint += "Endpoint11";
			}
			else
			{
				endpoint += "Endpoint";
			}
		}


		if (RuntimeLevelHelper.supportsRuntimeLevel_3_0(wsBindVer)) {

			// action built from the namespace, the part of the endpoint after
			// its first space, and the operation name
			String action = CALCULATED_ACTION + thisNamespace + "/" +
				endpoint.substring(endpoint.indexOf(' ') + 1) + "/" + operationName;
			op.setInputAction(action + "Request");
			op.setOutputAction(action + "Response");

			// The single fault action ends in "/Fault/" for WSDL 1.1 only; otherwise it ends in
			// "Request/".
			if (wsdlVer == 1) {
				action += "/Fault/";
			} else
			{
				action += "Request/";
			}

			List<WSAddressingFault> faultActions = new ArrayList<WSAddressingFault>(1);
			faultActions.add(new WSAddressingFault(null, action));

			op.setFaultActions(faultActions);
		}

		// The binding is written before the WSDL, so saveWSDL failing below deletes it again, and
		// no binding is left without its WSDL.
		wsbind.writeToFile (p.getProperty ("WSBIND"), timestamp, thisNamespace, thisNamespace + " " + endpoint);

		try {
			saveWSDL();
		} catch (IOException e) {
			wsbind.deleteFile();
			CICSWSDLException newEx = new CICSWSDLException(e.getLocalizedMessage());
			newEx.initCause(e);
			throw newEx;
		}

		// Publish the WSDL to WebSphere Service Registry and Repository
		if (isRegistryClientSetup() && wsdl_1_1 != null && wsdl_1_1_filename != null)
		{
			// HTTP basic authentication is set only when a WSRR-USERNAME property exists; the
			// password may then be null.
			if (p.getProperty("WSRR-USERNAME") != null)
				registryClient.setHttpBasicAuthParameter(p.getProperty("WSRR-USERNAME"), p.getProperty("WSRR-PASSWORD"));
			// Only the WSDL 1.1 file is published. Its short name is the text after the last
			// platform separator, so "/u/out/pay.wsdl" gives "pay.wsdl"; with no separator the
			// whole name is used.
			final int nameIndex = wsdl_1_1_filename.lastIndexOf(System.getProperty("file.separator"));
			String shortName;
			if (nameIndex == -1) shortName = wsdl_1_1_filename;
			else if (nameIndex == wsdl_1_1_filename.length()) shortName = "NAMENOTSET.wsdl";
			else shortName = wsdl_1_1_filename.substring(nameIndex + 1);
			registryClient.publishWSDL(wsdl_1_1_filename, shortName, wsdl_1_1.getTargetNamespace(), p.getProperty("WSRR-VERSION"), checker.getUserProperties(), wsdl_1_1.getCodepage());
		}

		if (isRegistryClientSetup() && wsdl_2_0 != null && wsdl_2_0_filename != null)
		{
			// WSDL 2.0 is not published; warn the user instead
			Logging.writeMessage(4, "DFHPI9823W", new Object[]{wsdl_2_0_filename});
		}

	}	

	private String wsdl_1_1_filename = null;
	private String wsdl_2_0_filename = null;

	@Override
	public String getFileName() {
		return null;
	}

	public void generateWSDL(ICM requestICM, ICM responseICM, String cicsPgm, String uniqueReq, String operationName, String soapVer) throws CICSWSDLException {
		boolean complexChannelBased = false;		//Default to false
		// Either channel property marks both generated WSDL documents as channel-based.
		if ((p.getProperty("REQUEST-CHANNEL") != null) || (p.getProperty("RESPONSE-CHANNEL") != null)) {
			complexChannelBased = true;
		}
		
		wsdl_1_1_filename = p.getProperty("WSDL");

		// A non-empty WSDL property wins; if it is missing or empty, WSDL_1.1 is used instead.
		if (wsdl_1_1_filename == null || wsdl_1_1_filename.equals("")) {
			wsdl_1_1_filename = p.getProperty("WSDL_1.1");
		}
		wsdl_2_0_filename = p.getProperty("WSDL_2.0");
		// Reset on each call. It ends as 0 for no WSDL, 1 for 1.1 only, 2 for 2.0 only, and 3 for
		// both.
		wsdlVer = 0;

		if (wsdl_1_1_filename != null && ! wsdl_1_1_filename.equals(""))
		{
			wsdlVer = 1;
			wsdl_1_1 = new GeneratedWSDL( requestICM, responseICM, cicsPgm, uniqueReq, operationName,
				mappingLevel, soapVer, 1,
				"Remove when policy enabled", isUTF8RequiredForXML("WSDLCP"),
				isUsEBCDICRequiredForXML("WSDLCP"), checker.getWSDLEncodingRequired(), p, complexChannelBased);
			// With both versions requested, the 2.0 block below overwrites this BINDING value.
			p.setProperty("BINDING", wsdl_1_1.getHttpBindingName());
		}
		if (wsdl_2_0_filename != null && ! wsdl_2_0_filename.equals(""))
		{
			if (wsdlVer == 0)
			{
				wsdlVer = 2;
			}
			else
			{
				wsdlVer = 3;
			}
			wsdl_2_0 = new GeneratedWSDL( requestICM, responseICM, cicsPgm, uniqueReq, operationName,
				mappingLevel, soapVer, 2,
				"Remove when policy enabled", isUTF8RequiredForXML("WSDLCP"),
				isUsEBCDICRequiredForXML("WSDLCP"), checker.getWSDLEncodingRequired(), p, complexChannelBased);
			p.setProperty("BINDING", wsdl_2_0.getHttpBindingName());
		}
	}

	/**
	 * Depends on generateWSDL having set the documents and file names; each document that was not
	 * generated is skipped.
	 */
	public void saveWSDL() throws IOException {
		if (wsdl_1_1 != null) {
			wsdl_1_1.writeToFile(wsdl_1_1_filename);
		}
		if (wsdl_2_0 != null) {
			wsdl_2_0.writeToFile(wsdl_2_0_filename);
		}
	}

	/**
	 * Prefix of every WS-Addressing action built in doAssistantSpecificProcessing.
	 */
	private static final String CALCULATED_ACTION = "C";
	/**
	 * Set by generateWSDL and read when building the endpoint and the fault action.
	 */
	private int wsdlVer = 0;
	
	/**
	 * GeneratedWSDL objects representing every WSDL file generated by this
	 * instance of the ls2ws utility.
	 */
	private GeneratedWSDL wsdl_1_1 = null;
	private GeneratedWSDL wsdl_2_0 = null;
}
