package com.ibm.cics.schema;

/**
 * Unchecked exception for internal errors while building or reading an ICM.
 */
public class ICMRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ICMRuntimeException(String message) {
		super(message);
	}
}
