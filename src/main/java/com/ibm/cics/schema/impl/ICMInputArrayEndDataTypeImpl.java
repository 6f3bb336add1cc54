package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICMInputArrayEndDataType;

/**
 * Input information for the end of an array as used in ICM Generation.
 */
public class ICMInputArrayEndDataTypeImpl extends ICMInputStructureEndDataTypeImpl implements ICMInputArrayEndDataType {

	public ICMInputArrayEndDataTypeImpl() {
	}
}
