package com.ibm.cics.schema;

/**
 * Thrown when a value does not fit in the length available for it in an ICM.
 */
public class ICMLengthException extends ICMException {

	private static final long serialVersionUID = 1L;

	public ICMLengthException(String message) {
		super(message);
	}
}
