/*
 * STAND-IN: the client of a WebSphere Service Registry and Repository (WSRR) server.
 * The registry is an outside server that can't be had here; see ServiceRegistryClientImpl.
 */
package com.ibm.cics.wsrr.client;

import java.util.Map;

import com.ibm.cics.wsdl.CICSWSDLException;

public interface ServiceRegistryClient {

	void setServiceRegistryServer(String url) throws CICSWSDLException;

	void setHttpBasicAuthParameter(String user, String password);

	/**
	 * Writes the WSDL document found by name (and namespace and version, when given) to targetFile.
	 * @return the number of matching documents
	 */
	int retrieveWSDL(String name, String namespace, String version, String targetFile) throws CICSWSDLException;

	void publishWSDL(String wsdlFile, String documentName, String targetNamespace, String version,
			Map<String, String> customProperties, String codepage) throws CICSWSDLException;
}
