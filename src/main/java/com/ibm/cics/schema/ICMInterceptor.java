package com.ibm.cics.schema;

/**
 * Called with each ICM built from a schema once it is complete.
 */
public interface ICMInterceptor {

	public void interceptICM(ICM icm) throws ICMException;
}
