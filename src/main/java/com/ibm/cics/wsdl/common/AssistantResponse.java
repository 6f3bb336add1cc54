/*
 * Gathers the outcome of an assistant run: a return code, messages sorted into four severity
 * lists, and name lists and lookup maps handed in by the producer. The producer fills it through
 * the setters and add methods, and consumers read it through the interface getters. The lists and
 * maps passed to the setters are kept as the same references, not copied. They start as null, so
 * each getter that reads one needs its setter called first.
 */
package com.ibm.cics.wsdl.common;

import com.ibm.cics.gen.api.IAssistantResponse;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class AssistantResponse implements IAssistantResponse {

	static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor 5655-Y04 (c) Copyright Example Vendor Corp. 2005, 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";

	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%"; //$NON-NLS-1$

	private Map<Object, String> REQMEMs = null;
	private Map<Object, String> RESPMEMs = null;
	/**
	 * One map serves both getPDSMEMForElement and getPDSMEMForType, which is why its key type is
	 * Object rather than QName.
	 */
	private Map<Object, String> PDSMEMs = null;

	private List<String> operationNames = null;
	private List<QName> elementQNames = null;
	private List<QName> typeQNames = null;

	private List<String> status;
	private List<String> informational;
	private List<String> warning;
	private List<String> error;

	private int returnCode;

	/**
	 * The four message lists start empty, so add and get calls work at once. The return code stays
	 * 0 until setReturnCode is called.
	 */
	public AssistantResponse() {
		informational = new LinkedList<String>();
		warning = new LinkedList<String>();
		error = new LinkedList<String>();
		status = new LinkedList<String>();
		returnCode = 0;
	}

	public void setOperationNames(List<String> operationNames) {
		this.operationNames = operationNames;
	}

	public void setElementQNames(List<QName> elementQNames) {
		this.elementQNames = elementQNames;
	}

	public void setTypeQNames(List<QName> typeQNames) {
		this.typeQNames = typeQNames;
	}

	public void setREQMEMs(Map<Object, String> REQMEMs) {
		this.REQMEMs = REQMEMs;
	}

	public void setRESPMEMs(Map<Object, String> RESPMEMs) {
		this.RESPMEMs = RESPMEMs;
	}

	public void setPDSMEMs(Map<Object, String> PDSMEMs) {
		this.PDSMEMs = PDSMEMs;
	}

	/**
	 * The contains check scans the list with equals, so a repeated message is kept once, at its
	 * first position: adding "A", "B", "A" yields ["A", "B"]. The check applies within this
	 * severity only.
	 */
	public void addStatus(String message) {
		if (!status.contains(message)) {
			status.add(message);
		}
	}
	
	public void addInformation(String message) {
		if (!informational.contains(message)) {
			informational.add(message);
		}
	}

	public void addWarning(String message) {
		if (!warning.contains(message)) {
			warning.add(message);
		}
	}

	public void addError(String message) {
		if (!error.contains(message)) {
			error.add(message);
		}
	}

	public void setReturnCode(int rc) {
		returnCode = rc;
	}
	
	@Override
	public String[] getStatusMessages() {
		return createStringArray(status);
	}

	@Override
	public String[] getInformationalMessages() {
		return createStringArray(informational);
	}

	@Override
	public String[] getWarningMessages() {
		return createStringArray(warning);
	}

	@Override
	public String[] getErrorMessages() {
		return createStringArray(error);
	}

	@Override
	public String[] getAllMessages() {
		// Concatenates in the order status, informational, warning, error. Text that appears in
		// two severities appears twice here.
		List<String> all = new LinkedList<String>();
		all.addAll(status);
		all.addAll(informational);
		all.addAll(warning);
		all.addAll(error);
		return createStringArray(all);
	}

	@Override
	public int getReturnCode() {
		return returnCode;
	}

	/**
	 * Returns a new array, so callers cannot change the stored lists through it. An empty list
	 * gives a zero-length array.
	 */
	private String[] createStringArray(List<String> messages) {
		String[] result = new String[messages.size()];
		System.arraycopy(messages.toArray(), 0, result, 0, result.length);
		return result;
	}

	@Override
	public String getREQMEMForOperation(String operationName) {
		// Gives null for an unknown operation name, and throws NullPointerException if setREQMEMs
		// was never called.
		return REQMEMs.get(operationName);
	}

	@Override
	public String getRESPMEMForOperation(String operationName) {
		return RESPMEMs.get(operationName);
	}

	@Override
	public List<String> getOperationNames() {
		return this.operationNames;
	}

	@Override
	public List<QName> getElementQNames() {
		return this.elementQNames;
	}

	@Override
	public String getPDSMEMForElement(QName elementQName) {
		return PDSMEMs.get(elementQName);
	}

	@Override
	public List<QName> getTypeQNames() {
		return this.typeQNames;
	}

	@Override
	public String getPDSMEMForType(QName typeQName) {
		// Reads the same map as getPDSMEMForElement, looked up by the type's QName.
		return PDSMEMs.get(typeQName);
	}
}
