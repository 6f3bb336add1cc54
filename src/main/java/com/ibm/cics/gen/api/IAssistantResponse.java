package com.ibm.cics.gen.api;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * The result of one run of an assistant: return code, messages and the names
 * of the generated language structure members.
 */
public interface IAssistantResponse {

	public String[] getStatusMessages();

	public String[] getInformationalMessages();

	public String[] getWarningMessages();

	public String[] getErrorMessages();

	public String[] getAllMessages();

	/**
	 * @return 0 (success), 4 (warnings), 8 (invalid parameters) or 12 (errors)
	 */
	public int getReturnCode();

	public String getREQMEMForOperation(String operationName);

	public String getRESPMEMForOperation(String operationName);

	public List<String> getOperationNames();

	public List<QName> getElementQNames();

	public String getPDSMEMForElement(QName elementQName);

	public List<QName> getTypeQNames();

	public String getPDSMEMForType(QName typeQName);
}
