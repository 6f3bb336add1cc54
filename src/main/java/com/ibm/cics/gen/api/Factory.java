package com.ibm.cics.gen.api;

import com.ibm.cics.wsdl.common.AssistantParameters;
import com.ibm.cics.wsdl.common.CICSAssistant;

/**
 * Creates the objects of the assistant API.
 */
public class Factory {

	/**
	 * @return a new, empty set of assistant parameters
	 */
	public static IAssistantParameters createAssistantParameters() {
		return new AssistantParameters();
	}

	/**
	 * @return a new assistant that runs DFHWS2LS and DFHLS2WS
	 */
	public static ICICSWebServicesAssistant createCICSWebServicesAssistant() {
		return new CICSAssistant();
	}
}
