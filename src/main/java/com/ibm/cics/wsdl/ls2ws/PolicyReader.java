package com.ibm.cics.wsdl.ls2ws;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Supplies the WS-Policy elements that GeneratedWSDL attaches to the service, the operation
 * and the request and response messages of the binding that it writes.
 */
public interface PolicyReader {

	List<Element> getPolicyForService();

	List<Element> getPolicyForOperation();

	List<Element> getPolicyForReqMsg();

	List<Element> getPolicyForRespMsg();
}
