package com.ibm.cics.wsdl.common;

import com.ibm.cics.schema.util.ByteArray;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares two strings by the unsigned values
 * of their EBCDIC byte representations.
 */
public class EBCDICComparator implements Comparator<String>, Serializable {
	
	static final String COPYRIGHT = "Licensed Materials - Property of Northwind Systems 5655-Y04 (c) Copyright Northwind Systems 2004, 2015 All Rights Reserved. US Government Users Restricted Rights - " +
	"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

	private static final String SCCSID = "@(#) ,COM2-" + "201910171409" + " %I% %E% %U%" ;

	private static final long serialVersionUID = 42L;
	
	@Override
	public int compare(String o1, String o2) {
		String 	a = o1,
				b = o2;
		
		// the obvious cases
		if (a.equals(b)) {
			return 0;
		}
				
		// mainloop
		try {
			byte[] a_bytes = ByteArray.toEBCDICByteArray(a, -1);
			byte[] b_bytes = ByteArray.toEBCDICByteArray(b, -1);
			int 	i = 0;
			for (;;i++) {
				if (i < a_bytes.length) {
					if (i < b_bytes.length) {
						// Java bytes are signed, so a byte such as 0xfe
						// would compare lower than 0x01; converting to
						// unsigned int values gives the intended ordering.
						int aASCII = a_bytes[i];
						if (aASCII < 0) { aASCII += 256; }
						int bASCII = b_bytes[i];
						if (bASCII < 0) { bASCII += 256; }
						// got the ints, now we can compare
						if (aASCII > bASCII) {
							return 1;
						} else if (aASCII < bASCII) {
							return -1;
						} else {
							// keep looking
						}
					} else {
						// a string is greater than b
						// b string is exhausted
						return 1;
					}
				} else {
					// a string is exhausted
					// a string is less than b
					return -1;
				}
			} // end for
		} catch (Exception e) {
			throwException(e, o1, o2);
			return 0;
		}
	}



	private void throwException(Exception e, Object o1, Object o2) {
		throw new RuntimeException("INTERNAL ERROR: Compare of '" + o1 + "' and '" + o2 + "' failed in byte conversion.");
	}
}
