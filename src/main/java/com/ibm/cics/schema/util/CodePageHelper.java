package com.ibm.cics.schema.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class CodePageHelper {
	static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor 5655-Y04 (c) Copyright Example Vendor 2006, 2011 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	@SuppressWarnings("unused")
	private static final String SCCSID = "@(#) ,copysent-20130820-1407 %I% %E% %U%";

	public static final String UTF_16BE_CHARSET = "UTF-16BE";

	private static String defaultCP = "Cp037";
	private static String currentCP = defaultCP;

	//map is CCSID string->Java code page, eg 37->Cp037 and the like
	private static Map<Object,String> CCSIDToCodePage = new HashMap<>();
	// EBCDIC encoding of TEST_BYTES_STR
	private static final byte[] TEST_BYTES = new byte[]{-63/*hex c1*/, -16/*hex f0*/};
	private static final String TEST_BYTES_STR = "A0";

	public static String getCurrentCodePage(){
		return currentCP;
	}

	public static Charset getDefaultCodePage(){
		return Charset.forName(defaultCP);
	}

	public static void setCurrentCodePage(String cp){
		currentCP = cp;
	}

	private static void populateCCSIDMap(){
		/* "Special" CCSIDs whose Java code page is not simply Cpxxx */

		CCSIDToCodePage.put("37","Cp037");
		CCSIDToCodePage.put("367","ASCII");
		CCSIDToCodePage.put("1200","Unicode");
		CCSIDToCodePage.put("1208","UTF8");
		CCSIDToCodePage.put("1392","GB18030");
	}

	/**
	 * Accepts an integer codepage/EBCDIC CCSID and returns its Java equivalent.
	 * @param codepage
	 * @return the Java code page, or null if none is found
	 */
	public static Charset resolveCCSID(int codepage){
		String resolvedCCSID = resolveCCSIDName(codepage);
		return (resolvedCCSID == null) ? null : Charset.forName(resolvedCCSID);
	}

	private static String resolveCCSIDName(int codepage){		
		//short circuit for common cases
		if (codepage == 1208) {
			return "UTF8";
		}
		if (codepage == 37) {
			return "Cp037";
		}

		String CCSID = Integer.toString(codepage);

		if (CCSIDToCodePage.isEmpty()){
			populateCCSIDMap();
		}

		if (codepage == 0) {
			return null;
		}

		//Is it a special one?
		String resolvedCCSID = CCSIDToCodePage.get(CCSID);

		if (resolvedCCSID != null){
			return resolvedCCSID;
		}

		//does it exist as a CPxxx?
		String CpTest = "Cp"+CCSID;

		if (codePageExists(CpTest)){
			resolvedCCSID = CpTest;
		}

		CCSIDToCodePage.put(CCSID, resolvedCCSID);

		// NB. This can return null from the map
		return resolvedCCSID;
	}

	/**
	 * Accepts a string CCSID and returns its Java equivalent.
	 * @param CCSID
	 * @return the Java code page name, or null if none is found
	 */
	public static String resolveCCSID(String CCSID){		
		if (CCSIDToCodePage.isEmpty()){
			populateCCSIDMap();
		}

		if (CCSID == null) {
			return null;
		}

		String simpleCCSID = removeLeadingZeros(CCSID);

		//Is it a special one?
		String resolvedCCSID = CCSIDToCodePage.get(simpleCCSID);

		if (resolvedCCSID == null){

			//does it exist as a CPxxx?
			String CpTest = "Cp"+simpleCCSID;

			if (!codePageExists(CpTest)){
				//if "Cp"+simpleCCSID wasn't found, try simpleCCSID itself as a Java code page name
				if (codePageExists(simpleCCSID)){
					resolvedCCSID = simpleCCSID;
				}
			} else {
				resolvedCCSID = CpTest;
			}

			CCSIDToCodePage.put(simpleCCSID, resolvedCCSID);
		}

		// NB. This can return null from the map
		return resolvedCCSID;
	}


	/**
	 * Tests whether a specified Java codepage exists on the platform
	 * @param codepage
	 * @return true if the code page is supported
	 */
	private static boolean codePageExists( String codepage ) {
		try
		{
			//throws if the code page is not supported
			new String(TEST_BYTES, codepage);

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private static String removeLeadingZeros(String CCSID) {
		//in case anyone keeps sending them in the form 0335 or 0333 or equiv
		if (CCSID == null){
			return null;
		}
		int firstNonZero = 0;
		int lastChar = CCSID.length();

		while (firstNonZero < lastChar && CCSID.charAt(firstNonZero) == '0'){
			firstNonZero++;
		}

		// all zeros: keep the string as it is
		if (firstNonZero == lastChar) {
			firstNonZero = 0;
		}

		return CCSID.substring(firstNonZero).intern();
	}

	public static boolean isEBCDICCCSID(String CCSID) {
		if (CCSID == null) {
			return false;
		}

		//resolve CCSID to javacp first, as some CCSIDs should be treated as EBCDIC but aren't numbered like one, e.g. 838
		String resolvedCCSID = resolveCCSID(CCSID);
		if (resolvedCCSID == null) {
			return false;
		}

		try {
			String converted = new String(TEST_BYTES, resolvedCCSID);

			if (!converted.equals(TEST_BYTES_STR)) {
				return false;
			}
			return true;
		} catch (UnsupportedEncodingException e) {
			return false;
		}
	}


	public static int getApplicationCCSID(String ccsid) {
		// Get the application's ccsid (string "0" or "" really = 0)
		int CCSIDNum = 0;
		if (ccsid != null && !"".equals(ccsid)) {
			CCSIDNum = Integer.parseInt(ccsid);
		}
		return CCSIDNum;
	}
}
