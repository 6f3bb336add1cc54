/*
 * Runs sc2ls on two XML schemas to generate COBOL, C and PL/I structures, binding files and a
 * bundle, then checks the member text, the bind file and the log. run always passes orders.xsd
 * with TYPES=PostalAddr, so a structure for that named type is written besides those for the
 * listed elements. payment passes payment.xsd with no TYPES line. Members take the PDSMEM name
 * with a two-digit suffix, and each run chooses its own PDSMEM so that outputs in the shared
 * folder stay apart.
 */
package com.ibm.cics.wsdl.ws2ls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.cics.wsdl.common.ToolRun;

/**
 * DFHSC2LS: an XML schema with two global elements and a named complex type to language structures.
 */
public class Sc2lsTest {

	@TempDir
	File dir;

	private ToolRun run(String... lines) throws Exception {
		String schema = new File(getClass().getResource("/dfhsc2ls/orders.xsd").toURI()).getPath();
		// The four fixed lines come first and the caller's lines follow from index 4; three caller
		// lines make an array of seven.
		String[] all = new String[lines.length + 4];
		all[0] = "PDSLIB=" + dir;
		all[1] = "SCHEMA=" + schema;
		all[2] = "TYPES=PostalAddr";
		all[3] = "LOGFILE=" + new File(dir, "sc2ls.log");
		System.arraycopy(lines, 0, all, 4, lines.length);
		return ToolRun.run(new sc2ls(), dir, all);
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	@Test
	public void writesOneStructurePerElementAndType() throws Exception {
		// ORD01 holds orderReply even though orderRequest is listed first in ELEMENTS, and
		// PostalAddr from TYPES comes last as ORD03.
		ToolRun cobol = run("LANG=COBOL", "PDSMEM=ORD", "ELEMENTS=orderRequest,orderReply", "XSDBIND=" + new File(dir, "ord.xsdbind"));
		assertEquals(0, cobol.rc, cobol.messages());
		assertTrue(read("ORD01").contains("05 orderReply."));
		// Compared with its exact padding, so any change to the column alignment of the output
		// breaks these checks.
		assertTrue(read("ORD01").contains("10 price                         PIC S9(7)V9(2) COMP-3."));
		assertTrue(read("ORD02").contains("10 customer                      PIC X(20)."));
		assertTrue(read("ORD02").contains("15 zip                           PIC X(10)."));
		assertTrue(read("ORD03").contains("05 PostalAddr."));
		String bind = read("ord.xsdbind");
		assertTrue(bind.contains("<element localname=\"orderRequest\" namespace=\"http://example.com/orders\">"));
		assertTrue(bind.contains("<type localname=\"PostalAddr\""));

		// A separate PDSMEM keeps the C members from overwriting the COBOL ones in the same
		// folder.
		ToolRun c = run("LANG=C", "PDSMEM=ORC", "ELEMENTS=orderRequest,orderReply", "XSDBIND=" + new File(dir, "orc.xsdbind"));
		assertEquals(0, c.rc, c.messages());
		assertTrue(read("ORC01").contains("short replyCode;"));
		assertTrue(read("ORC02").contains("char customer[20];"));
		assertTrue(read("ORC03").contains("} PostalAddr;"));
		assertTrue(new File(dir, "orc.xsdbind").isFile());
	}

	@Test
	public void writesABundle() throws Exception {
		// With BUNDLE set, the bare XSDBIND name is placed under xsdbinds in the bundle next to a
		// copy of the schema. cics.xml points at the bind file by that relative path.
		ToolRun r = run("LANG=COBOL", "PDSMEM=ORB", "ELEMENTS=orderReply", "XSDBIND=orders.xsdbind",
				"BUNDLE=" + new File(dir, "ordbundle"));
		assertEquals(0, r.rc, r.messages());
		assertTrue(read("ordbundle/META-INF/cics.xml").contains("path=\"xsdbinds/orders.xsdbind\""));
		assertTrue(read("ordbundle/xsdbinds/orders.xsdbind").contains("<schema>orders.xsd</schema>"));
		assertTrue(new File(dir, "ordbundle/xsdbinds/orders.xsd").isFile());
	}

	private ToolRun payment(String... lines) throws Exception {
		String schema = new File(getClass().getResource("/dfhsc2ls/payment.xsd").toURI()).getPath();
		// Three fixed lines with no TYPES, so callers' lines start at index 3.
		String[] all = new String[lines.length + 3];
		all[0] = "PDSLIB=" + dir;
		all[1] = "SCHEMA=" + schema;
		all[2] = "LOGFILE=" + new File(dir, "pay.log");
		System.arraycopy(lines, 0, all, 3, lines.length);
		return ToolRun.run(new sc2ls(), dir, all);
	}

	/** An option of a choice keeps its own name in the bind file, also when its type holds a sequence. */
	@Test
	public void choiceOptionKeepsItsName() throws Exception {
		ToolRun r = payment("LANG=COBOL", "PDSMEM=PAY", "ELEMENTS=payment", "MAPPING-LEVEL=3.0", "XSDBIND=" + new File(dir, "pay.xsdbind"));
		assertEquals(0, r.rc, r.messages());
		// Finds the first CHOICE VALUE = 1 in the log, skips lazily to the nearest STRUCTURE NAME
		// LENGTH line and its OFFSET line, and captures the quoted VALUE that follows, which is
		// the name recorded for option 1.
		Matcher option = Pattern.compile("CHOICE VALUE = 1\\s[\\s\\S]*?STRUCTURE NAME LENGTH = \\d+\\s+OFFSET = [^\\n]*\\s+VALUE = '(\\w+)'")
				.matcher(read("pay.log"));
		assertTrue(option.find());
		assertEquals("card", option.group(1));
	}

	/** PL/I other than Enterprise PL/I has no unsigned binary: an unsignedInt is a bit string of its four bytes. */
	@Test
	public void unsignedIntInOtherPli() throws Exception {
		ToolRun r = payment("LANG=PLI-OTHER", "PDSMEM=REC", "ELEMENTS=receipt", "XSDBIND=" + new File(dir, "rec.xsdbind"));
		assertEquals(0, r.rc, r.messages());
		// The padding and the trailing comma are part of the compared text.
		assertTrue(read("REC01").contains("10 number                         BIT(32) UNALIGNED,"));
	}

	@Test
	public void missingElementIsAnError() throws Exception {
		// One listed element exists and one does not. The missing one alone is enough for return
		// code 12, and DFHPI9669E names it.
		ToolRun r = run("LANG=COBOL", "PDSMEM=ORX", "ELEMENTS=orderRequest,noSuchElement", "XSDBIND=" + new File(dir, "x.xsdbind"));
		assertEquals(12, r.rc);
		assertTrue(r.messages().contains("DFHPI9669E"), r.messages());
		assertTrue(r.messages().contains("noSuchElement"));
	}
}
