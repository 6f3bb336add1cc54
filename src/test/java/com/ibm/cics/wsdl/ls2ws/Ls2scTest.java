/*
 * Runs ls2sc on the CUSTREC copybook to produce an XML schema and an XSD bind file, and checks
 * each field's restriction by searching the text. The second test then feeds that schema to sc2ls
 * and checks that the COBOL it writes gives back matching declarations: for example, maxInclusive
 * 999999 comes back as PIC 9(6), and totalDigits 9 with fractionDigits 2 comes back as S9(7)V9(2).
 */
package com.ibm.cics.wsdl.ls2ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.cics.wsdl.common.ToolRun;
import com.ibm.cics.wsdl.ws2ls.sc2ls;

/**
 * DFHLS2SC: a COBOL copybook to an XML schema and an XSD bind file.
 */
public class Ls2scTest {

	@TempDir
	File dir;

	private ToolRun ls2sc() throws Exception {
		// getParentFile gives the directory of the copybook resource, which is passed as PDSLIB.
		File copybooks = new File(getClass().getResource("/dfhls2sc/CUSTREC").toURI()).getParentFile();
		return ToolRun.run(new ls2sc(), dir, "PDSLIB=" + copybooks, "PDSMEM=CUSTREC", "LANG=COBOL",
				"SCHEMA=" + new File(dir, "custrec.xsd"), "XSDBIND=" + new File(dir, "custrec.xsdbind"),
				"LOGFILE=" + new File(dir, "ls2sc.log"));
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	/** The declaration of the element name, up to its first end tag. */
	private static String element(String xsd, String name) {
		// The assertion message is the element name, so a missing declaration shows which field it
		// was.
		int start = xsd.indexOf("<xsd:element name=\"" + name + "\"");
		assertTrue(start > -1, name);
		return xsd.substring(start, xsd.indexOf("</xsd:element>", start));
	}

	@Test
	public void writesSchemaAndBindFile() throws Exception {
		ToolRun r = ls2sc();
		assertEquals(0, r.rc, r.messages());
		String xsd = read("custrec.xsd");
		assertTrue(xsd.contains("<xsd:element name=\"CUSTREC\" nillable=\"false\" type=\"tns:ProgramInterface\"/>"));
		String id = element(xsd, "CUST-ID");
		// CUST-ID becomes an unsigned int capped at 999999, six nines, which the round trip turns
		// back into PIC 9(6).
		assertTrue(id.contains("<xsd:restriction base=\"xsd:unsignedInt\">") && id.contains("<xsd:maxInclusive value=\"999999\"/>"));
		assertTrue(element(xsd, "CUST-NAME").contains("<xsd:maxLength value=\"30\"/>"));
		String balance = element(xsd, "BALANCE");
		// BALANCE has 9 digits in all, 2 of them after the point, which maps back to 7 whole
		// digits and 2 decimal digits packed in COMP-3.
		assertTrue(balance.contains("<xsd:totalDigits value=\"9\"/>") && balance.contains("<xsd:fractionDigits value=\"2\"/>"));
		// VISITS is a plain short with no facets, which comes back as S9999 COMP-5.
		assertTrue(element(xsd, "VISITS").contains("<xsd:restriction base=\"xsd:short\"/>"));
		// Equal minOccurs and maxOccurs of 2 make PHONES a fixed array, which sc2ls writes as
		// OCCURS 2.
		assertTrue(xsd.contains("<xsd:element maxOccurs=\"2\" minOccurs=\"2\" name=\"PHONES\""));
		assertTrue(read("custrec.xsdbind").contains("<element localname=\"CUSTREC\" namespace=\"http://www.CUSTREC.com\">"));
	}

	@Test
	public void schemaGivesBackTheFields() throws Exception {
		assertEquals(0, ls2sc().rc);
		// sc2ls reads the schema written by the first run and writes its output with PDSMEM RT
		// into the temporary directory. Its bind file gets its own name, so the first run's
		// custrec.xsdbind is not overwritten.
		ToolRun r = ToolRun.run(new sc2ls(), dir, "PDSLIB=" + dir, "PDSMEM=RT", "LANG=COBOL", "ELEMENTS=CUSTREC",
				"SCHEMA=" + new File(dir, "custrec.xsd"), "XSDBIND=" + new File(dir, "rt.xsdbind"),
				"LOGFILE=" + new File(dir, "sc2ls.log"));
		assertEquals(0, r.rc, r.messages());
		// The output member is the PDSMEM name followed by 01, so RT gives RT01.
		String cobol = read("RT01");
		// The expected lines include the level number and the padding after each name, so any
		// change in column layout fails these checks.
		assertTrue(cobol.contains("15 CUST-ID                       PIC 9(6) DISPLAY."));
		assertTrue(cobol.contains("15 CUST-NAME                     PIC X(30)."));
		assertTrue(cobol.contains("15 BALANCE                       PIC S9(7)V9(2) COMP-3."));
		assertTrue(cobol.contains("15 VISITS                        PIC S9999 COMP-5."));
		assertTrue(cobol.contains("OCCURS 2."));
		assertTrue(cobol.contains("PHONE-NUM                     PIC X(12)."));
	}
}
