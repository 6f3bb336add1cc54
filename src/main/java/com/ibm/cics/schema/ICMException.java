package com.ibm.cics.schema;

/**
 * Checked exception for problems found while building or reading an ICM.
 */
public class ICMException extends Exception {

	private static final long serialVersionUID = 1L;

	public ICMException(String message) {
		super(message);
	}
}
