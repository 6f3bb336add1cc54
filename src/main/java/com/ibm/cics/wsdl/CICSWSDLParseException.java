package com.ibm.cics.wsdl;

/**
 * A problem found while parsing a language structure.
 */
public class CICSWSDLParseException extends CICSWSDLException {

	private static final long serialVersionUID = 1L;

	public CICSWSDLParseException(String message) {
		super(message);
	}
}
