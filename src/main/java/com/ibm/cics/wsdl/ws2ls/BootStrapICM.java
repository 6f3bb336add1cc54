/*
 * Writes a byte array out as an assembler source file. The parameter string gives the output file
 * name, a module name and a release tag, separated by semicolons. generateBootStrapICM opens the
 * file and then runs writeHeader, writeBody and writeEnd in that order through the shared out
 * writer. The order matters because the entry label that the header defines is reused by the
 * closing END statement. Any exception inside the try is logged rather than rethrown, and the file
 * writer is closed in finally.
 */
package com.ibm.cics.wsdl.ws2ls;

import com.ibm.cics.wsdl.common.Logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Generates a bootstrap ICM as an assembler source file.
 */

public class BootStrapICM {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2008, 2015 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	/**
	 * Taken from the host platform, so line endings in the generated file follow the system it
	 * runs on.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
 
	/**
	 * Shared by all the private writers and replaced on each generateBootStrapICM call;
	 * printlnNoNVC needs it set before any output.
	 */
	private PrintWriter out = null;

	public void generateBootStrapICM(String parameters, byte[] theICM, String schema) {
		FileWriter wr = null;
		// Expects at least three tokens, for example "out.asm;ABCDEFGH;660". StringTokenizer skips
		// empty tokens, so "out.asm;;660" yields only two. The missing third token then throws
		// NoSuchElementException here, outside the try, so it reaches the caller.
		StringTokenizer st = new StringTokenizer(parameters, ";");
		String filename = st.nextToken();
		String modName = st.nextToken();
		String relName = st.nextToken();

		try {
			File f = new File(filename);
			wr = new FileWriter(f);
			out = new PrintWriter(wr);

			// The returned entry name is already padded to eight characters and is passed on to
			// writeEnd.
			String entryName = writeHeader(modName, relName, schema);

			writeBody(theICM);

			writeEnd(entryName);

		} catch (Exception e) {
			// I/O or string errors are only printed to the logging stream, and the method returns
			// normally either way.
			e.printStackTrace(Logging.getPrintStream());
		} finally {
			// wr stays null when the FileWriter constructor itself failed, so there is nothing to
			// close.
			if (wr != null) {
				try {
					wr.close();
				} catch (IOException e) {
					e.printStackTrace(Logging.getPrintStream());
				}
			}
		}

	}

	private String writeHeader(String modName, String release, String schema) {
		
		// Everything after the first three characters, taken before padding, for example
		// "ABCDEFGH" gives "DEFGH". A name shorter than three characters throws here.
		String modCode = modName.substring(3);
		String entryName = null;
		// Appends "1" and keeps the result at eight characters or fewer: "ABCDE" gives "ABCDE1",
		// while "ABCDEFGH" is cut to "ABCDEFG1".
		if (modName.length() < 8) {
			entryName = modName + "1";
		} else {
			entryName = modName.substring(0, 7) + "1";
		}
		
		// Pad to max length of 8 characters
		
		while (modName.length() < 8){
			modName = modName + " ";
		}
	
		while (entryName.length() < 8){
			entryName = entryName + " ";
		}

		String yyyy = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
		printlnNoNVC("***********************************************************************");
		blankLine();
		printlnNoNVC("*    MODULE NAME = " + modName + "                                           *");
		blankLine();
		printlnNoNVC("*    AUTHOR      = AUTO GENERATED / ALEX SAMPLE                       *");
		blankLine();
		printlnNoNVC("*    DESCRIPTIVE NAME = %PRODUCT    Bootstrap ICM                     *");
		blankLine();
		printlnNoNVC("*                                                                     *");
		printlnNoNVC("*        IBM Confidential                                             *");
		printlnNoNVC("*                                                                     *");
		printlnNoNVC("*        OCO Source Materials                                         *");
		printlnNoNVC("*                                                                     *");
		printlnNoNVC("*        5655-S97                                                     *");
		printlnNoNVC("*                                                                     *");
		printlnNoNVC("*        (C) Copyright IBM Corp. " + yyyy + "                                 *");
		printlnNoNVC("*                                                                     *");
		printlnNoNVC("*        The source code for the program is not published             *");
		printlnNoNVC("*        or otherwise divested of its trade secrets,                  *");
		printlnNoNVC("*        irrespective of what has been deposited with the             *");
		printlnNoNVC("*        U.S. Copyright Office.                                       *");
		printlnNoNVC("*                                                                     *");
		printlnNoNVC("*        @{[**]copyright.years=" + yyyy + "}                                  *");
		printlnNoNVC("*                                                                     *");
		blankLine();
		printlnNoNVC("*    STATUS = %" + release + "0                                                   *");
		blankLine();
		printlnNoNVC("* This is an intermediate file generated from source in CMVC.         *");
		printlnNoNVC("* Please do not alter this module directly. You should instead        *");
		printlnNoNVC("* regenerate this file using the DFHSC2LS utility.                    *");
		blankLine();
		printlnNoNVC("* To regenerate a Bootstrap ICM you must call DFHSC2LS with the       *");
		printlnNoNVC("* following parameters:                                               *");
		blankLine();
		printlnNoNVC("*   LANG=PLX                                                          *");
		printlnNoNVC("*   SCHEMA=" + schema);
		printlnNoNVC("*   SERVICE=BOOTSTRAP_ICM=filename;" + modName + ";" + release + "                       *");
		blankLine();
		printlnNoNVC("* See testcase 'bootStrapICM.txt' in CMVC for further details.        *");
		blankLine();
		printlnNoNVC("*=====================================================================*");
		printlnNoNVC("*    CHANGE ACTIVITY :                                                *");
		blankLine();
		printlnNoNVC("*   $MOD(" + modName + "),COMP(COMMAND),PROD(%PRODUCT):                      *");
		blankLine();
		printlnNoNVC("*     PN= REASON REL YYMMDD HDXIII : REMARKS                          *");
		printlnNoNVC("*    $L0= 936    %EU 080311 HDZZZZ : First Generated                  *");
		printlnNoNVC("*    $L1= 936    %EU 080416 HDZZZZ : Add Copyright info               *");
		printlnNoNVC("*    $L2= 936    %EU 081125 HDZZZZ : Moved to ML domain               *");
		printlnNoNVC("***********************************************************************");
		// Defines the section with 31-bit addressing and residency anywhere, declares the entry
		// label and passes the module code and entry to the macro. DS 0H then places that label on
		// a halfword boundary without reserving storage, so the data constants start at it.
		printlnNoNVC(modName + " CSECT");
		printlnNoNVC(modName + " AMODE 31");
		printlnNoNVC(modName + " RMODE ANY");
		printlnNoNVC("         ENTRY " + entryName);
		printlnNoNVC("         DFHVM " + modCode + ",ENTRY=" + entryName);
		printlnNoNVC(entryName + " DS 0H");

		return entryName;
	}

	/**
	 * Emits the bytes as DC lines of at most 25 bytes each. For example, 60 bytes give XL25, XL25
	 * and XL10 lines, and an empty array gives none.
	 */
	private void writeBody(byte[] data) {

		int i = 0;
		while (i < data.length) {
			int chunksize = 0;
			StringBuilder sb = new StringBuilder();
			while (chunksize < 25 && i < data.length) {
				int currentval = data[i];
				// Java bytes are signed, so adding 256 maps -1 to 255 and keeps every value in 0
				// to 255.
				if (currentval < 0)
					currentval = 256 + data[i];
				sb.append(toPaddedHexString(currentval));
				chunksize++;
				i++;
			}
			// The XL length equals the number of bytes just encoded, so it matches the two hex
			// digits per byte inside the quotes.
			printlnNoNVC("         DC    XL" + chunksize + "'" + sb.toString() + "'");
		}
	}

	/**
	 * The END operand names the entry label written by writeHeader as the entry point.
	 */
	private void writeEnd(String entryName) {
		printlnNoNVC("         END " + entryName);
	}

	/**
	 * Always returns two lowercase hex digits for inputs 0 to 255; for example, 10 gives "a" and
	 * is returned as "0a".
	 */
	private String toPaddedHexString(int input){
		String ret = Integer.toHexString(input);
		if (ret.length()==1)
			return "0"+ret;
		return ret;
	}

	private void blankLine() {
		printlnNoNVC("*                                                                     *");
	}

	
	/**
	 * Writes the line followed by the platform separator; out must already be set by
	 * generateBootStrapICM.
	 */
	private void printlnNoNVC(String line) {
		out.write(line);
		out.write(LINE_SEPARATOR);
	}

}
