/*
 * Answers feature questions about integer mapping-level codes. Each supports method returns true
 * when its argument is in a fixed set of codes, and each set is contained in the one before it, so
 * a code accepted by a later method is accepted by every earlier one. The codes do not rise with
 * the level they allow: code 2 passes only the 1_1 check, code 4 passes 1_1 and 1_2, and code 1
 * passes through 2. Codes 0 and 3 fail every supports check, and any value outside 0..11 simply
 * yields false.
 */
package com.ibm.cics.schema.utils;

public class MappingLevelHelper {
	static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor 5655-Y04 (c) Copyright Example Vendor 2005, 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	@SuppressWarnings("unused")
	private static final String SCCSID = "@(#) ,copysent-20130820-1407 %I% %E% %U%";

	/*
	 * This class is a series of methods which answer particular questions about which versions support which features
	 */
	public static boolean supportsMappingLevel_1_1(int mappingLevel) {
		// Accepts ten codes: 1, 2 and 4 through 11, so only 0, 3 and values outside 0..11 fail.
		if (!(
				mappingLevel == 2 ||
				mappingLevel == 4 ||
				mappingLevel == 1 ||
				mappingLevel == 5 ||
				mappingLevel == 6 ||
				mappingLevel == 7 ||
				mappingLevel == 8 ||
				mappingLevel == 9 ||
				mappingLevel == 10 ||
				mappingLevel == 11
		)) {
			return false;
		}
		return true;
	}

	public static boolean supportsMappingLevel_1_2(int mappingLevel) {
		if (!(
				mappingLevel == 4 ||
				mappingLevel == 1 ||
				mappingLevel == 5 ||
				mappingLevel == 6 ||
				mappingLevel == 7 ||
				mappingLevel == 8 ||
				mappingLevel == 9 ||
				mappingLevel == 10 ||
				mappingLevel == 11
		)) {
			return false;
		}
		return true;
	}

	/**
	 * Drops code 4 from the previous set, so a caller passing 4 gets true for 1_2 but false here.
	 */
	public static boolean supportsMappingLevel_2(int mappingLevel) {
		if (!(
				mappingLevel == 1 ||
				mappingLevel == 5 ||
				mappingLevel == 6 ||
				mappingLevel == 7 ||
				mappingLevel == 8 ||
				mappingLevel == 9 ||
				mappingLevel == 10 ||
				mappingLevel == 11
		)) {
			return false;
		}
		return true;
	}

	public static boolean supportsMappingLevel_2_1(int mappingLevel) {
		if (!(
				mappingLevel == 5 ||
				mappingLevel == 6 ||
				mappingLevel == 7 ||
				mappingLevel == 8 ||
				mappingLevel == 9 ||
				mappingLevel == 10 ||
				mappingLevel == 11
		)) {
			return false;
		}
		return true;
	}

	public static boolean supportsMappingLevel_2_2(int mappingLevel) {
		if (!(
				mappingLevel == 6 ||
				mappingLevel == 7 ||
				mappingLevel == 8 ||
				mappingLevel == 9 ||
				mappingLevel == 10 ||
				mappingLevel == 11
		)) {
			return false;
		}
		return true;
	}

	/**
	 * For example, code 6 passes the 2_2 check but fails here, while 7 is the lowest code to pass.
	 */
	public static boolean supportsMappingLevel_3_0(int mappingLevel) {
		if (!(
				mappingLevel == 7 ||
				mappingLevel == 8 ||
				mappingLevel == 9 ||
				mappingLevel == 10 ||
				mappingLevel == 11
		)) {
			return false;
		}
		return true;
	}

	public static boolean supportsMappingLevel_4_0(int mappingLevel) {
		if (!(
				mappingLevel == 8 ||
				mappingLevel == 9 ||
				mappingLevel == 10 ||
				mappingLevel == 11
		)) {
			return false;
		}
		return true;
	}

	public static boolean supportsMappingLevel_4_1(int mappingLevel) {
		if (!(
				mappingLevel == 9 ||
				mappingLevel == 10 ||
				mappingLevel == 11
		)) {
			return false;
		}
		return true;
	}

	public static boolean supportsMappingLevel_4_2(int mappingLevel) {
		if (!(
				mappingLevel == 10 ||
				mappingLevel == 11
		)) {
			return false;
		}
		return true;
	}

	/**
	 * Within 0..11 this is the inverse of the supports family, accepting exactly the two codes
	 * that every supports method rejects.
	 */
	public static boolean requiresMappingLevel_1(int mappingLevel) {
		if (!(
				mappingLevel == 0 ||
				mappingLevel == 3
		)) {
			return false;
		}
		return true;
	}

}
