package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICMRuntimeException;
import com.ibm.cics.schema.util.ByteArray;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator for ICMIndexEntryImpl objects. Sorts on the basis of the number
 * of parts first, then on the xpath, by comparison of the raw EBCDIC byte
 * representations.
 */
class ICMIndexEntryComparator implements Comparator<ICMIndexEntryImpl>,
		Serializable {
	static final String COPYRIGHT = "Licensed Materials - Property of IBM "
			+ "5655-Y04 (c) Copyright IBM Corp. 2004, 2015 All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM "
			+ "Corp.";

	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	/**
	 * Selects which xpath form is compared: with namespace information or without.
	 */
	private boolean nsImportant = false;

	public ICMIndexEntryComparator(boolean nsImportant) {
		this.nsImportant = nsImportant;
	}

	/**
	 * Compare method that uses the name space representation if nsImportant is
	 * true
	 * 
	 */
	public int compare(ICMIndexEntryImpl first, ICMIndexEntryImpl second) {
		ICMIndexEntryImpl ie1 = first;
		ICMIndexEntryImpl ie2 = second;
		// An entry with fewer parts sorts first, whatever its xpath.
		if (ie1.getNumOfParts() < ie2.getNumOfParts())
			return -1;
		else if (ie1.getNumOfParts() > ie2.getNumOfParts())
			return 1;
		else {
			try {
				// Compare using an EBCDIC byte array representation of the
				// xpath
				byte[] index1Bytes = null;
				byte[] index2Bytes = null;
				if (nsImportant) {
					index1Bytes = ByteArray.toEBCDICByteArray(ie1
							.getXpathForSearchWithNS(), -1);
					index2Bytes = ByteArray.toEBCDICByteArray(ie2
							.getXpathForSearchWithNS(), -1);
				} else {
					index1Bytes = ByteArray.toEBCDICByteArray(ie1
							.getXpathForSearch(), -1);
					index2Bytes = ByteArray.toEBCDICByteArray(ie2
							.getXpathForSearch(), -1);
				}

				// Ties on part count are broken byte by byte. When one xpath is a prefix of the
				// other, the shorter one sorts first; equal lengths compare as 0.
				for (int pos = 0; pos < index1Bytes.length; pos++) {
					if (pos >= index2Bytes.length) {
						return 1;
					}
					// Java bytes are signed; adding 256 makes the comparison unsigned. For
					// example, byte -63 becomes 193, so it sorts above 64.
					int index1val = index1Bytes[pos];
					if (index1val < 0) {
						index1val += 256;
					}
					int index2val = index2Bytes[pos];
					if (index2val < 0) {
						index2val += 256;
					}

					if (index1val > index2val)
						return 1;
					else if (index1val < index2val)
						return -1;
					else
						continue;
				}
				// They match up to here and index1 is no longer than index2
				return (index1Bytes.length == index2Bytes.length) ? 0 : -1;
			} catch (Exception e) {
				// Something has gone wrong, throw a runtime exception.
				throwException(e);
				// This line is never reached because throwException always throws. It exists only
				// because Java requires every path to return a value.
				return 0;
			}
		}

	}

	/**
	 * Throw an ICMRuntimeException wrapping the given exception
	 * 
	 * @param e
	 *            the cause
	 */
	private void throwException(Exception e) {
		// The original exception is attached as the cause.
		ICMRuntimeException ire = new ICMRuntimeException("INTERNAL ERROR: "
				+ "Unexpected exception caught during an index entry compare.");
		ire.initCause(e);
		throw ire;
	}

	private static final long serialVersionUID = 42L;
}
