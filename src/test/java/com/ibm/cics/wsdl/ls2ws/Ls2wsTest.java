/*
 * Runs the ls2ws tool on COBOL copybooks, PL/I includes and C headers from the dfhls2ws test
 * resources, then checks the output by plain text search: the schema facets in the WSDL, the
 * return code, the log and whether a .wsbind was written. ls2ws builds the parameter lines. wsdlOf
 * requires return code 0 and a non-empty .wsbind before it reads the WSDL, and element cuts one
 * declaration out of that text for the facet checks. Every output goes into the JUnit temporary
 * folder, so each test starts with no earlier WSDL, .wsbind or log.
 */
package com.ibm.cics.wsdl.ls2ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.cics.wsdl.common.ToolRun;

/**
 * DFHLS2WS: COBOL, PL/I and C structures to a WSDL and a .wsbind.
 */
class Ls2wsTest {

	@TempDir
	File dir;

	private ToolRun ls2ws(String lang, String req, String resp, String... more) throws Exception {
		// PDSLIB is the folder that holds ORDREQ.cpy, so every member named by req or resp, such
		// as RATE.cpy or LIST.h, must sit in that same resource folder.
		File lib = new File(getClass().getResource("/dfhls2ws/ORDREQ.cpy").toURI()).getParentFile();
		String[] lines = { "PDSLIB=" + lib, "REQMEM=" + req, "RESPMEM=" + resp, "LANG=" + lang, "PGMNAME=ORDPGM",
				"URI=/orders", "PGMINT=COMMAREA", "WSBIND=" + new File(dir, "orders.wsbind"),
				"WSDL=" + new File(dir, "orders.wsdl"), "LOGFILE=" + new File(dir, "ls2ws.log") };
		// The caller's extra lines follow the ten fixed ones; with one extra line such as
		// MAPPING-LEVEL=3.0, all holds 11 lines and that line is the last.
		String[] all = new String[lines.length + more.length];
		System.arraycopy(lines, 0, all, 0, lines.length);
		System.arraycopy(more, 0, all, lines.length, more.length);
		return ToolRun.run(new ls2ws(), dir, all);
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	/** The declaration of the element name, up to its first end tag. */
	private static String element(String wsdl, String name) {
		// This finds the first name attribute with exactly this value anywhere in the text, and
		// the closing quote keeps AMOUNT from matching a longer name that starts with it. The cut
		// ends at the first </xsd:element> after that point, which for a group is the end tag of a
		// nested element, so a complexType opened inside the group still shows in the result.
		int start = wsdl.indexOf("name=\"" + name + "\"");
		// On a missing name the test fails with that name as its message, instead of substring
		// throwing on a start index of -1.
		assertTrue(start > -1, name);
		return wsdl.substring(start, wsdl.indexOf("</xsd:element>", start));
	}

	private String wsdlOf(ToolRun r) throws Exception {
		assertEquals(0, r.rc, r.messages());
		// A clean run must write a non-empty .wsbind as well as the WSDL; tests that expect a
		// non-zero return code read their files directly instead.
		assertTrue(new File(dir, "orders.wsbind").length() > 0);
		return read("orders.wsdl");
	}

	@Test
	void cobol() throws Exception {
		// WSDL_2.0 asks for a second document, which is read back below to check that it holds a
		// description element and the ITEM-CODE name.
		String wsdl = wsdlOf(ls2ws("COBOL", "ORDREQ.cpy", "ORDRSP.cpy", "WSDL_2.0=" + new File(dir, "orders20.wsdl")));
		assertTrue(element(wsdl, "ORDER-ID").contains("<xsd:restriction base=\"xsd:short\"/>"));
		assertTrue(element(wsdl, "CUSTOMER-NAME").contains("<xsd:maxLength value=\"20\"/>"));
		String amount = element(wsdl, "AMOUNT");
		// Both facets must appear within the one AMOUNT declaration.
		assertTrue(amount.contains("<xsd:totalDigits value=\"9\"/>") && amount.contains("<xsd:fractionDigits value=\"2\"/>"));
		// This is compared as raw text, so it depends on the attributes being written in the order
		// maxOccurs, minOccurs, name.
		assertTrue(wsdl.contains("<xsd:element maxOccurs=\"3\" minOccurs=\"3\" name=\"ITEMS\""));
		assertTrue(element(wsdl, "MESSAGE-TEXT").contains("<xsd:maxLength value=\"40\"/>"));
		// The request part's element name is the PGMNAME value ORDPGM with Operation appended.
		assertTrue(wsdl.contains("<part element=\"reqns:ORDPGMOperation\" name=\"RequestPart\"/>"));
		String wsdl20 = read("orders20.wsdl");
		assertTrue(wsdl20.contains("<description ") && wsdl20.contains("name=\"ITEM-CODE\""));
	}

	/** At 1.2 and above a PIC X field is fixed length unless CHAR-VARYING says otherwise. */
	@Test
	void cobolFixedLengthByDefault() throws Exception {
		String wsdl = wsdlOf(ls2ws("COBOL", "ORDREQ.cpy", "ORDRSP.cpy", "MAPPING-LEVEL=3.0"));
		assertTrue(element(wsdl, "CUSTOMER-NAME").contains("charlength=fixed"));
		// the whole request structure: 2 + 20 + 5 + 3 * 8 bytes, no length fields
		assertTrue(read("ls2ws.log").contains("of length '51' and required alignment 'BYTE' at offset '0'"));
	}

	@Test
	void pli() throws Exception {
		String wsdl = wsdlOf(ls2ws("PLI-ENTERPRISE", "ORDREQ.pli", "ORDRSP.pli"));
		assertTrue(element(wsdl, "ORDER_ID").contains("<xsd:restriction base=\"xsd:short\"/>"));
		assertTrue(element(wsdl, "CUSTOMER_NAME").contains("<xsd:maxLength value=\"20\"/>"));
		assertTrue(element(wsdl, "AMOUNT").contains("<xsd:restriction base=\"xsd:decimal\">"));
		assertTrue(wsdl.contains("<xsd:element maxOccurs=\"3\" minOccurs=\"3\" name=\"ITEMS\""));
		assertTrue(element(wsdl, "RESULT_CODE").contains("<xsd:restriction base=\"xsd:short\"/>"));
	}

	@Test
	void c() throws Exception {
		String wsdl = wsdlOf(ls2ws("C", "ORDER.h", "ORDER.h"));
		// ORDER.h serves as both the request and the response member, so the same declarations are
		// looked for under DFHREQUEST and DFHRESPONSE.
		assertTrue(wsdl.contains("<xsd:element name=\"DFHREQUEST\""));
		assertTrue(element(wsdl, "orderId").contains("<xsd:restriction base=\"xsd:short\"/>"));
		assertTrue(element(wsdl, "customerName").contains("<xsd:maxLength value=\"21\"/>"));
		assertTrue(wsdl.contains("<xsd:element maxOccurs=\"3\" minOccurs=\"3\" name=\"items\""));
		assertTrue(wsdl.contains("<xsd:element name=\"DFHRESPONSE\""));
		assertTrue(element(wsdl, "messageText").contains("<xsd:maxLength value=\"41\"/>"));
	}

	/** A period that no space follows is part of the entry, as in a value with a decimal point. */
	@Test
	void cobolValueWithDecimalPoint() throws Exception {
		ToolRun r = ls2ws("COBOL", "RATE.cpy", "ORDRSP.cpy");
		assertEquals(4, r.rc, r.messages()); // VALUE is ignored with a warning
		// The WSDL is read directly, because wsdlOf would fail on return code 4.
		String wsdl = read("orders.wsdl");
		assertTrue(element(wsdl, "RATE").contains("<xsd:fractionDigits value=\"1\"/>"));
		assertTrue(element(wsdl, "CUSTOMER-NAME").contains("<xsd:maxLength value=\"20\"/>"));
	}

	/** Each name of a declaration list has its own type and dimensions; the last dimension of a char array is its length. */
	@Test
	void cDeclarationLists() throws Exception {
		String wsdl = wsdlOf(ls2ws("C", "LIST.h", "ORDER.h", "MAPPING-LEVEL=3.0", "DATETIME=PACKED15"));
		// Because of how element cuts the text, a complexType would appear between the name and
		// the first end tag if count had become a group. Its absence shows that count maps to a
		// simple element.
		assertFalse(element(wsdl, "count").contains("complexType"));
		assertTrue(element(wsdl, "initial").contains("<xsd:restriction base=\"xsd:unsignedByte\"/>"));
		assertTrue(element(wsdl, "dates").contains("<xsd:restriction base=\"xsd:dateTime\"/>"));
	}

	@Test
	void copybookWithSyntaxError() throws Exception {
		ToolRun r = ls2ws("COBOL", "BAD.cpy", "ORDRSP.cpy");
		// A syntax error must give return code 12 and DFHPI9688E, with no .wsbind left behind.
		assertEquals(12, r.rc, r.messages());
		assertTrue(r.messages().contains("DFHPI9688E"), r.messages());
		assertFalse(new File(dir, "orders.wsbind").exists());
	}
}
