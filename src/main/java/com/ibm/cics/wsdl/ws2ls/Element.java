/*
 * A single text line as a leaf item. getElements appends that one line to the caller's list, and
 * getType reports the ELEMENT constant so it can be told apart from a BLOCK.
 */
package com.ibm.cics.wsdl.ws2ls;

import java.util.List;

public class Element implements IElement {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2004, 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";
	
 
	private String line;

	public Element(String l) {
		line = l;
	}

	@Override
	public final void getElements(List<String> list) {
		// Adds the current line, which setLine may have replaced, even when it is null.
		list.add(line);
	}

	public final String getLine() {
		return line;
	}

	public final void setLine(String l) {
		this.line = l;
	}

	@Override
	public final int getType() {
		return IElement.ELEMENT;
	}

}
