/*
 * Runs the ws2ls tool through ToolRun with WSDL test resources and writes its generated members
 * and wsbind files into a temporary directory. The tests check three things: the COBOL structures
 * and wsbind generated from a good WSDL, that a broken WSDL ends with return code 12 and no
 * wsbind, and that a wsbind read back through the Factory assistant gives the requested URI.
 */
package com.ibm.cics.wsdl.ws2ls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.cics.gen.api.Factory;
import com.ibm.cics.wsdl.common.ToolRun;

class Ws2lsTest {

	/**
	 * JUnit injects a new directory for each test method, which also serves as the PDSLIB target.
	 */
	@TempDir
	File dir;

	/**
	 * File(URI) accepts only file: URIs, so the resources must be on disk rather than inside a
	 * jar.
	 */
	private static String data(String name) throws Exception {
		return new File(Ws2lsTest.class.getResource("/dfhws2ls/" + name).toURI()).getPath();
	}

	/**
	 * Throws if the tool did not write the named member.
	 */
	private String member(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	@Test
	void writesCobolStructuresAndWsbind() throws Exception {
		ToolRun run = ToolRun.run(new ws2ls(), dir, "PDSLIB=" + dir, "REQMEM=ORDREQ", "RESPMEM=ORDRSP",
				"LANG=COBOL", "PGMNAME=ORDPGM", "URI=/orders", "PGMINT=CHANNEL",
				"WSBIND=" + new File(dir, "orders.wsbind"), "WSDL=" + data("orders.wsdl"));
		assertEquals(0, run.rc, run.messages());
		assertTrue(run.messages().contains("DFHPI9587I"), run.messages());
		String getOrder = member("ORDREQ01");
		// (?s) lets .* span newlines, so each pattern checks that one whole indented line appears
		// anywhere in the member.
		assertTrue(getOrder.matches("(?s).*\n +05 getOrder\\.\n.*"), getOrder);
		assertTrue(getOrder.matches("(?s).*\n +10 orderId +PIC S9\\(9\\) COMP-5 SYNC\\.\n.*"), getOrder);
		assertTrue(getOrder.matches("(?s).*\n +10 customer +PIC X\\(20\\)\\.\n.*"), getOrder);
		// The test expects the response structures to be split across the numbered members
		// ORDRSP01 and ORDRSP02.
		assertTrue(member("ORDRSP01").matches("(?s).*\n +10 amount +PIC S9\\(7\\)V9\\(2\\) COMP-3\\.\n.*"));
		assertTrue(member("ORDRSP02").matches("(?s).*\n +10 done +PIC X DISPLAY\\.\n.*"));
		assertTrue(new File(dir, "orders.wsbind").length() > 0);
	}

	@Test
	void brokenWsdlEndsWithRc12() throws Exception {
		ToolRun run = ToolRun.run(new ws2ls(), dir, "PDSLIB=" + dir, "REQMEM=ORDREQ", "RESPMEM=ORDRSP",
				"LANG=COBOL", "WSBIND=" + new File(dir, "orders.wsbind"), "WSDL=" + data("broken.wsdl"));
		assertEquals(12, run.rc);
		assertTrue(run.messages().contains("DFHPI9523E"), run.messages());
		// A failed run must leave no wsbind file behind.
		assertTrue(!new File(dir, "orders.wsbind").exists());
	}

	@Test
	void wsbindWithLongAttributeNameReadsBack() throws Exception {
		ToolRun run = ToolRun.run(new ws2ls(), dir, "PDSLIB=" + dir, "REQMEM=ITMREQ", "RESPMEM=ITMRSP",
				"LANG=COBOL", "PGMNAME=ITMPGM", "URI=/item", "PGMINT=CHANNEL", "MAPPING-LEVEL=3.0",
				"WSBIND=" + new File(dir, "item.wsbind"), "WSDL=" + data("attribute.wsdl"));
		assertEquals(0, run.rc, run.messages());
		try (InputStream in = new FileInputStream(new File(dir, "item.wsbind"))) {
			// Parsing the file and getting back the URI that was passed in shows that the
			// MAPPING-LEVEL=3.0 wsbind can be read.
			assertEquals("/item", Factory.createCICSWebServicesAssistant().readWSBindFile(in).getURI());
		}
	}
}
