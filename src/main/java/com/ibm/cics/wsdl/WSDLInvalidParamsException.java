package com.ibm.cics.wsdl;

/**
 * The assistant parameters are invalid.
 */
public class WSDLInvalidParamsException extends CICSWSDLException {

	private static final long serialVersionUID = 1L;

	public WSDLInvalidParamsException(String message) {
		super(message);
	}
}
