/*
 * Orders QNames by local part alone and is serializable, so sorted collections that use it can be
 * serialized; names differing only in namespace compare as 0, so a TreeSet or TreeMap using it
 * keeps just one of them.
 */
package com.ibm.cics.wsdl.common;

import java.io.Serializable;
import java.util.Comparator;

import javax.xml.namespace.QName;

public class QNameComparator implements Comparator<QName>, Serializable{
	
public QNameComparator() {
	}


	/**
	 * A null argument throws NullPointerException from the dereference.
	 */
	@Override
	public int compare(QName o1, QName o2) {
		// only the local parts are compared; namespaces are ignored
		return o1.getLocalPart().compareTo(o2.getLocalPart());
	}


	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-YA1 (c) Copyright IBM Corp. 2018 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";


	private static final String SCCSID = "%Z% %W% %I% %E% %U%";
}
