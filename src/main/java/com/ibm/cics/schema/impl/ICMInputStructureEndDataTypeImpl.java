/*
 * Represents the end of an input structure as an input field with no fields of its own, whose text
 * form depends only on whether it is suppressed.
 */
package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICMInputStructureEndDataType;

public class ICMInputStructureEndDataTypeImpl extends ICMInputFieldImpl implements ICMInputStructureEndDataType {
	
	static final String COPYRIGHT = 
		  "Licensed Materials - Property of Examplesoft 5655-Y04 "
		+ "(c) Copyright Examplesoft 2013 All Rights Reserved. "
		+ "US Government Users Restricted Rights - Use, duplication or "
		+ "disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";
	
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";
	
	public ICMInputStructureEndDataTypeImpl() {

	}
	
	/**
	 * Returns an empty string by default, and a fixed notice only when the inherited
	 * isSuppressed() reports true.
	 */
	public String toString() {
		String s = "";
		if (isSuppressed()){
			s = "THIS FIELD IS BEING SUPPRESSED";
		}
		return s;
	}
}
