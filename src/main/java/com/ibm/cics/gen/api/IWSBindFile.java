package com.ibm.cics.gen.api;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A web service binding (.wsbind) file that has been read, see
 * {@link ICICSWebServicesAssistant#readWSBindFile(java.io.InputStream)}.
 * The setters change the file in memory; {@link #saveWSBindFile(OutputStream)} writes it.
 */
public interface IWSBindFile {

	/** Whether the web service is a provider (a target program is named) or a requester. */
	public enum Mode { MODE_PROVIDER, MODE_REQUESTER }

	/** Who wrote the file: CICS (product byte 1) or a vendor converter (-1, -2). */
	public enum WSBindProductNumber { PRODUCT_CICS, PRODUCT_VENDOR_V1, PRODUCT_VENDOR_V2 }

	/** The lowest CICS runtime level that can install the file (bytes 0 to 10). */
	public enum MinimumRuntimeLevel {
		RUNTIME_LEVEL_1_0, RUNTIME_LEVEL_1_1, RUNTIME_LEVEL_1_2,
		RUNTIME_LEVEL_2_0, RUNTIME_LEVEL_2_1, RUNTIME_LEVEL_2_2,
		RUNTIME_LEVEL_3_0,
		RUNTIME_LEVEL_4_0, RUNTIME_LEVEL_4_1, RUNTIME_LEVEL_4_2, RUNTIME_LEVEL_4_3
	}

	/** The mapping level of the file (codes 1 to 11), or a vendor (-1) or XML-ONLY (-2) binding. */
	public enum MappingLevel {
		MAPPING_VENDOR, MAPPING_XML_ONLY,
		MAPPING_LEVEL_1_0, MAPPING_LEVEL_1_1, MAPPING_LEVEL_1_2,
		MAPPING_LEVEL_2_0, MAPPING_LEVEL_2_1, MAPPING_LEVEL_2_2,
		MAPPING_LEVEL_3_0,
		MAPPING_LEVEL_4_0, MAPPING_LEVEL_4_1, MAPPING_LEVEL_4_2, MAPPING_LEVEL_4_3
	}

	/** How the target program is linked to: channel (1), COMMAREA (2), or none for a requester (3). */
	public enum TargetProgramInterface { PGMINT_CHANNEL, PGMINT_COMMAREA, PGMINT_REQUESTER }

	public String getContainerName();

	public String getEndpointURI();

	/**
	 * @return the mapping level code (1 to 11), -1 for a vendor binding, -2 for XML-ONLY
	 */
	public int getMappingLevel();

	public byte getMinimumRuntimeLevel();

	/**
	 * @return false for a provider, true for a requester
	 */
	public boolean getMode();

	public byte getTargetProgramInterface();

	public String getTargetProgramName();

	public String getTimeStamp();

	public String getTranId();

	public String getURI();

	public String getUserId();

	public String getVendorConverterProgramName();

	public int getVendorConverterInterfaceSize();

	public byte getWSBindProductNumber();

	public String getWSDLBinding();

	public void setEndpointURI(String endpointUri);

	public void setTargetProgramName(String programName);

	public void setTranId(String tranId);

	public void setURI(String uri);

	public void setUserId(String userId);

	public void setVendorConverterProgramName(String programName);

	/**
	 * Writes the (possibly changed) file.
	 */
	public void saveWSBindFile(OutputStream os) throws IOException;

	public String[] getOperationNames();

	public List<QName> getAbstractTypes();

	public String getWSDLFileName();

	public void setWSDLFileName(String wsdlFilename);

	public String getWSDL20FileName();

	public void setWSDL20FileName(String wsdlFilename);

	public boolean isSyncOnReturn();

	public void setSyncOnReturn(boolean syncOnReturn);

	public String getRequestChannelFileName();

	public String getResponseChannelFileName();

	public void setRequestChannelFileName(String fileName);

	public void setResponseChannelFileName(String fileName);

	public String getRequestChannelName();

	public String getResponseChannelName();

	public void setRequestChannelName(String channelName);

	public void setResponseChannelName(String channelName);

	public Mode getModeEnum();

	public WSBindProductNumber getWSBindProductNumberEnum();

	public MinimumRuntimeLevel getMinimumRuntimeLevelEnum();

	public MappingLevel getMappingLevelEnum();

	public TargetProgramInterface getTargetProgramInterfaceEnum();
}
