/*
 * Answers whether an integer runtime level, reported as a bind file version, reaches a given
 * feature level. Each check splits 0..10 at a threshold, returning false below it and true from it
 * up to 10. Any value outside 0..10 throws CICSWSDLException instead of returning false. The 4_0
 * check takes a byte, so callers holding an int must narrow it first. WSBindMajorVerToRuntimeStr
 * turns a major version byte into text by indexing WSBind's string table.
 */
package com.ibm.cics.schema.utils;

import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.WSBind;

public class RuntimeLevelHelper {
	static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor 5655-Y04 (c) Copyright Example Vendor 2007, 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	@SuppressWarnings("unused")
	private static final String SCCSID = "@(#) ,copysent-20130820-1407 %I% %E% %U%";

	/*
	 * This class is a series of methods which answer particular questions about which versions support which features
	 */
	public static boolean supportsRuntimeLevel_1_2(int runtimeLevel) throws CICSWSDLException {
		// Levels 0 and 1 fall below the threshold and 2 through 10 pass, so level 4 yields true
		// here and in 2_0 and 2_1 but false in 2_2.
		if (runtimeLevel == 0 || runtimeLevel == 1) {
			return false;
		} else if (runtimeLevel == 2 || runtimeLevel == 3 || runtimeLevel == 4 || runtimeLevel == 5 || runtimeLevel == 6 || runtimeLevel == 7 || runtimeLevel == 8 || runtimeLevel == 9 || runtimeLevel == 10) {
			return true;
		} else {
			// Unknown versions such as 11 or -1 are errors rather than false, so callers must
			// handle this checked exception.
			throw new CICSWSDLException("INTERNAL ERROR: Unknown bind file version: " + runtimeLevel);
		}
	}

	public static boolean supportsRuntimeLevel_2_0(int runtimeLevel) throws CICSWSDLException {
		if (runtimeLevel == 0 || runtimeLevel == 1 || runtimeLevel == 2) {
			return false;
		} else if (runtimeLevel == 3 || runtimeLevel == 4 || runtimeLevel == 5 || runtimeLevel == 6 || runtimeLevel == 7 || runtimeLevel == 8 || runtimeLevel == 9 || runtimeLevel == 10) {
			return true;
		} else {
			throw new CICSWSDLException("INTERNAL ERROR: Unknown bind file version: " + runtimeLevel);
		}
	}

	public static boolean supportsRuntimeLevel_2_1(int runtimeLevel) throws CICSWSDLException {
		if (runtimeLevel == 0 || runtimeLevel == 1 || runtimeLevel == 2 || runtimeLevel == 3) {
			return false;
		} else if (runtimeLevel == 4 || runtimeLevel == 5 || runtimeLevel == 6 || runtimeLevel == 7 || runtimeLevel == 8 || runtimeLevel == 9 || runtimeLevel == 10) {
			return true;
		} else {
			throw new CICSWSDLException("INTERNAL ERROR: Unknown bind file version: " + runtimeLevel);
		}
	}

	public static boolean supportsRuntimeLevel_2_2(int runtimeLevel) throws CICSWSDLException {
		if (runtimeLevel == 0 || runtimeLevel == 1 || runtimeLevel == 2 || runtimeLevel == 3 || runtimeLevel == 4) {
			return false;
		} else if (runtimeLevel == 5 || runtimeLevel == 6 || runtimeLevel == 7 || runtimeLevel == 8 || runtimeLevel == 9 || runtimeLevel == 10) {
			return true;
		} else {
			throw new CICSWSDLException("INTERNAL ERROR: Unknown bind file version: " + runtimeLevel);
		}
	}

	public static boolean supportsRuntimeLevel_3_0(int runtimeLevel) throws CICSWSDLException {
		if (runtimeLevel == 0 || runtimeLevel == 1 || runtimeLevel == 2 || runtimeLevel == 3 || runtimeLevel == 4 || runtimeLevel == 5) {
			return false;
		} else if (runtimeLevel == 6 || runtimeLevel == 7 || runtimeLevel == 8 || runtimeLevel == 9 || runtimeLevel == 10) {
			return true;
		} else {
			throw new CICSWSDLException("INTERNAL ERROR: Unknown bind file version: " + runtimeLevel);
		}
	}

	/**
	 * Takes a byte, unlike the int checks above; the comparisons widen it to int, and the error
	 * message still prints it as a number.
	 */
	public static boolean supportsRuntimeLevel_4_0(byte runtimeLevel) throws CICSWSDLException {
		if (runtimeLevel == 0 || runtimeLevel == 1 || runtimeLevel == 2 || runtimeLevel == 3 || runtimeLevel == 4 || runtimeLevel == 5 || runtimeLevel == 6) {
			return false;
		} else if (runtimeLevel == 7 || runtimeLevel == 8 || runtimeLevel == 9 || runtimeLevel == 10) {
			return true;
		} else {
			throw new CICSWSDLException("INTERNAL ERROR: Unknown bind file version: " + runtimeLevel);
		}
	}

	public static String WSBindMajorVerToRuntimeStr(byte majorVer) {
		// A negative byte, or one past the end of the table, raises ArrayIndexOutOfBoundsException
		// because no range check is made here.
		return WSBind.MAJOR_VER_AS_STRING[majorVer];
	}
}
