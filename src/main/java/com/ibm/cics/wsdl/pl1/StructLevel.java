/*
 * Holds one nesting level of a structure: its level number, the array dimensions that apply to it,
 * and a set of names kept per level.
 */
package com.ibm.cics.wsdl.pl1;

import java.util.HashSet;
import java.util.Set;

public class StructLevel {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2004, 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	private ArrayDimensions ad;
	private int level;
    /**
     * Starts empty for every instance; getUniqueNameSet returns this live set itself, so callers
     * add to it directly.
     */
    private Set<String> uniqueNameSet = new HashSet<String>();

	/**
	 * Level 0 with null dimensions.
	 */
	StructLevel() {
		ad = null;
		level = 0;
	}

	StructLevel(int theLevel, ArrayDimensions adim) {
		this.level = theLevel;
		this.ad = adim;
	}

	protected final int getLevel() {
		return level;
	}

	protected final ArrayDimensions getArrayDimensions() {
		return ad;
	}
	
    protected final Set<String> getUniqueNameSet() {
		return uniqueNameSet;
	}

}
