/*
 * Holds a fault's qualified XML name paired with a CICS addressing action string, in a mutable
 * object whose constructor sets both and whose getters and setters read or replace each value on
 * its own.
 */
package com.ibm.cics.wsdl.ws2ls;

import javax.xml.namespace.QName;

public class WSAddressingFault {

	static final String COPYRIGHT = "Licensed Materials - Property of Example Corp 5655-Y04 (c) Copyright Example Corp. 2013, 2014 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	/**
	 * For tracing the SCCS ID for the class is below:
	 */
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	private QName qname = null;
	private String addressingAction = null;
	
	/**
	 * Stores both arguments as given, with no checks, so a null argument leaves that value null.
	 */
	public WSAddressingFault(QName faultQName, String cicsAddressingString) {
		this.qname = faultQName;
		this.addressingAction = cicsAddressingString;		
	}
	public QName getFaultQname() {
		return qname;
	}
	public void setFaultQname(QName qname) {
		this.qname = qname;
	}
	public String getCICSAddressingAction() {
		return addressingAction;
	}
	/**
	 * Replaces only the action and leaves the fault name unchanged.
	 */
	public void setCICSAddressingAction(String addressingAction) {
		this.addressingAction = addressingAction;
	}		
}
