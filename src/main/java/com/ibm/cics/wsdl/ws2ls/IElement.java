/*
 * Common contract for items that contribute text lines: getElements appends lines to a list the
 * caller supplies, and getType identifies the kind using one of the two constants.
 */
package com.ibm.cics.wsdl.ws2ls;

import java.util.List;

public interface IElement {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2004, 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";
	
	final static int BLOCK = 1;
	final static int ELEMENT = 2;

	public void getElements(List<String> list);

	public int getType();

}
