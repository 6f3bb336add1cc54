package com.ibm.cics.wsdl.cobol;

import java.util.HashSet;
import java.util.Set;

/**
 * This class details the structures present in a MakeCobol structure
 * 
 *  There is a fair amount of floating levels and 'garbage' levels 
 *  in Cobol codes so we need to accommodate for it
 */
public class StructDetails
{
	
	static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor " +
		"5655-Y04 " +
		"(c) Copyright Example Vendor Inc. 2004, 2010 All Rights Reserved. US Government Users " +
		"Restricted Rights - Use, duplication or disclosure restricted by GSA ADP " +
		"Schedule Contract with Example Vendor Inc.";
	
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";
	
	private int level;
	private boolean array;
	private Set<String> uniqueNameSet = new HashSet<String>();

	StructDetails()
	{
		level = 0;
		array = false;
	}

	StructDetails(int theLevel, boolean theArray)
	{
		level = theLevel;
		array = theArray;
	}

	/**
	 * @return int The level for the Structure
	 */
	protected final int getLevel()
	{
		return level;
	}

	/**
	 * @return boolean TRUE Structure is array
	 */
	protected final boolean isArray()
	{
		return array;
	}
	
	/**
	 * 
	 * @return a set of unique names to avoid duplication inside a structure
	 */
	protected final Set<String> getUniqueNameSet()
	{
		return uniqueNameSet;
	}
}
