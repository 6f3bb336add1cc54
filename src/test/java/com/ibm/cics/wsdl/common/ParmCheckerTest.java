/*
 * Writes a parameter file for a numbered tool, has ParmChecker read and check it, and inspects the
 * resulting properties, mapping level and WSBind version. One test goes through tool numbers 0 to
 * 5 in turn; the other two run ls2ws and ws2ls from start to finish through ToolRun and check the
 * error messages they give.
 */
package com.ibm.cics.wsdl.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.wsdl.ls2ws.ls2ws;
import com.ibm.cics.wsdl.ws2ls.ws2ls;

/**
 * The parameter file of each tool, read and checked by ParmChecker.
 */
class ParmCheckerTest {

	@TempDir
	File dir;

	/**
	 * The file name includes the tool number, so each call writes its own file.
	 * checkAssistantParms is given the current date, and must run before any getter is read.
	 */
	private ParmChecker check(int tool, String... lines) throws Exception {
		File parms = new File(dir, "tool" + tool + ".parms");
		Files.write(parms.toPath(), Arrays.asList(lines));
		ParmChecker checker = new ParmChecker(parms.getPath(), tool, null, null);
		checker.checkAssistantParms(new Date());
		return checker;
	}

	private static String mapping(ParmChecker c) {
		// getMappingLevel returns an index into ICM.MAPPING_LEVELS, and this turns it back into
		// text such as "3.0".
		return ICM.MAPPING_LEVELS[c.getMappingLevel()];
	}

	private static String runtime(ParmChecker c) {
		// getWSBindVerNumber is likewise an index, here into WSBind.MAJOR_VER_AS_STRING.
		return WSBind.MAJOR_VER_AS_STRING[c.getWSBindVerNumber()];
	}

	@Test
	void goodFileOfEachTool() throws Exception {
		Logging.reset();
		// Tool 0 stores lowercase cobol as COBOL and defaults PGMINT to CHANNEL. It splits the
		// absolute URI into URI_RELATIVE /orders/get and keeps the full URL in URI_ABSOLUTE.
		// XML-ONLY is stored as a Boolean, so it is read with get rather than getProperty, and
		// MAPPING-LEVEL 3.0 gives runtime 3.0.
		ParmChecker c = check(0, "WSDL=o.wsdl", "WSBIND=o.wsbind", "LANG=cobol", "PDSLIB=out", "REQMEM=REQ",
				"RESPMEM=RSP", "PGMNAME=ORDPGM", "URI=http://example.com:8080/orders/get", "MAPPING-LEVEL=3.0");
		Properties p = c.getProperties();
		assertEquals("DFHWS2LS", p.getProperty("INTERNAL_TOOLNAME"));
		assertEquals("COBOL", p.getProperty("LANG"));
		assertEquals("CHANNEL", p.getProperty("PGMINT"));
		assertEquals("/orders/get", p.getProperty("URI_RELATIVE"));
		assertEquals("http://example.com:8080/orders/get", p.getProperty("URI_ABSOLUTE"));
		assertEquals(Boolean.FALSE, p.get("XML-ONLY"));
		assertEquals("3.0", mapping(c));
		assertEquals("3.0", runtime(c));

		// Tool 1 defaults PGMINT to COMMAREA and SOAPVER to 1.1, and turns URI orders into
		// /orders. STRUCTURE=(REQ,RSP) is split into REQUEST_STRUCT and RESPONSE_STRUCT. With no
		// MAPPING-LEVEL, both levels fall to 1.0 and SAME-AS-MAPPING-LEVEL is YES.
		c = check(1, "LANG=COBOL", "PGMNAME=ORDPGM", "URI=orders", "WSBIND=o.wsbind", "WSDL=o.wsdl", "PDSLIB=in",
				"REQMEM=ORDREQ", "STRUCTURE=(REQ,RSP)");
		p = c.getProperties();
		assertEquals("COMMAREA", p.getProperty("PGMINT"));
		assertEquals("1.1", p.getProperty("SOAPVER"));
		assertEquals("/orders", p.getProperty("URI_RELATIVE"));
		assertEquals("REQ", p.getProperty("REQUEST_STRUCT"));
		assertEquals("RSP", p.getProperty("RESPONSE_STRUCT"));
		assertEquals("YES", p.getProperty("SAME-AS-MAPPING-LEVEL"));
		assertEquals("1.0", mapping(c));
		assertEquals("1.0", runtime(c));

		// ELEMENTS is split on commas and keeps its order. CHAR-VARYING=NULL maps to
		// NULL_TERMINATED_CHAR_ARRAY, and mapping level 4.0 gives runtime 4.0.
		c = check(2, "SCHEMA=c.xsd", "XSDBIND=c.xsdbind", "LANG=C", "PDSLIB=out", "PDSMEM=CUST",
				"ELEMENTS=customer,order", "CHAR-VARYING=NULL", "MAPPING-LEVEL=4.0");
		assertEquals(List.of("customer", "order"), c.getSchemaElements());
		assertEquals(ICM.VaryingLength.NULL_TERMINATED_CHAR_ARRAY, c.getCharVarying());
		assertEquals("4.0", mapping(c));
		assertEquals("4.0", runtime(c));

		// The MAPPING-OVERRIDES value becomes its own property, LESS-DUP-NAMES=YES. Unlike tool 1,
		// no SAME-AS-MAPPING-LEVEL is set, yet the runtime is 3.0 with no mapping level given.
		c = check(3, "LANG=PLI-ENTERPRISE", "PDSLIB=in", "PDSMEM=CUST", "SCHEMA=c.xsd", "XSDBIND=c.xsdbind",
				"MAPPING-OVERRIDES=LESS-DUP-NAMES");
		p = c.getProperties();
		assertEquals("DFHLS2SC", p.getProperty("INTERNAL_TOOLNAME"));
		assertEquals("YES", p.getProperty("LESS-DUP-NAMES"));
		assertNull(p.getProperty("SAME-AS-MAPPING-LEVEL"));
		assertEquals("3.0", runtime(c));

		// Tool 4 defaults PGMINT to COMMAREA and STYLE to WRAPPED, and copies PGMNAME into
		// INTERNAL_PGMNAME.
		c = check(4, "LANG=COBOL", "PDSLIB=in", "PGMNAME=JSPGM", "URI=/js", "WSBIND=j.wsbind",
				"JSON-SCHEMA-REQUEST=req.json", "JSON-SCHEMA-RESPONSE=rsp.json", "REQMEM=REQ", "RESPMEM=RSP");
		p = c.getProperties();
		assertEquals("COMMAREA", p.getProperty("PGMINT"));
		assertEquals("WRAPPED", p.getProperty("STYLE"));
		assertEquals("JSPGM", p.getProperty("INTERNAL_PGMNAME"));
		assertEquals("3.0", runtime(c));

		// These are nearly the same keywords as tool 4, but here PGMINT defaults to CHANNEL.
		// MINIMUM-RUNTIME-LEVEL=CURRENT selects MAJOR_VERSION_4_3, which is compared as the index
		// itself.
		c = check(5, "LANG=COBOL", "PDSLIB=out", "JSON-SCHEMA-REQUEST=req.json", "JSON-SCHEMA-RESPONSE=rsp.json",
				"REQMEM=REQ", "RESPMEM=RSP", "WSBIND=j.wsbind", "PGMNAME=JSPGM", "URI=/js", "MINIMUM-RUNTIME-LEVEL=CURRENT");
		p = c.getProperties();
		assertEquals("DFHJS2LS", p.getProperty("INTERNAL_TOOLNAME"));
		assertEquals("CHANNEL", p.getProperty("PGMINT"));
		assertEquals(WSBind.MAJOR_VERSION_4_3, c.getWSBindVerNumber());
	}

	@Test
	void missingRequiredKeyword() throws Exception {
		// Every keyword ls2ws needs is present except PGMNAME, so the run gives return code 8 and
		// DFHPI9503E names PGMNAME.
		ToolRun r = ToolRun.run(new ls2ws(), dir, "LANG=COBOL", "PDSLIB=" + dir, "REQMEM=REQ", "URI=/orders",
				"WSBIND=" + new File(dir, "o.wsbind"), "WSDL=" + new File(dir, "o.wsdl"));
		assertEquals(8, r.rc, r.messages());
		assertTrue(r.messages().contains("DFHPI9503E The required parameter PGMNAME is missing."), r.messages());
	}

	@Test
	void badLang() throws Exception {
		// FORTRAN is not an accepted language, so ws2ls gives return code 8 with DFHPI9505E
		// quoting the value.
		ToolRun r = ToolRun.run(new ws2ls(), dir, "LANG=FORTRAN", "WSDL=" + new File(dir, "o.wsdl"),
				"WSBIND=" + new File(dir, "o.wsbind"), "PDSLIB=" + dir, "REQMEM=REQ", "RESPMEM=RSP");
		assertEquals(8, r.rc, r.messages());
		assertTrue(r.messages().contains("DFHPI9505E The LANG value FORTRAN is not valid."), r.messages());
	}
}
