/*
 * Runs js2ls on JSON schemas to produce COBOL request and response members and a .wsbind in the
 * temporary folder, and checks each generated line by pattern. js2ls supplies eleven fixed
 * parameter lines, among them MAPPING-LEVEL=3.0, and appends the caller's lines after them. One
 * test first runs ls2js on a copybook so that js2ls reads its schemas back. Another expects a
 * rejected schema keyword to stop the run before any member is written.
 */
package com.ibm.cics.wsdl.ws2ls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.cics.wsdl.common.ToolRun;
import com.ibm.cics.wsdl.ls2ws.ls2js;

class Js2lsTest {

	@TempDir
	File dir;

	private static String data(String name) throws Exception {
		// Turns a resource under dfhjs2ls into a file system path for use in the parameter lines.
		return new File(Js2lsTest.class.getResource("/dfhjs2ls/" + name).toURI()).getPath();
	}

	private String member(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	private static void assertLine(String text, String regex) {
		// The pattern must fill a whole line after its leading spaces: (?s) lets the outer .* run
		// across lines, and the newline on each side bounds the match. For example, 10 sku +PIC
		// X\(8\)\. fits a line made of spaces, 10 sku, more spaces and PIC X(8).
		assertTrue(text.matches("(?s).*\n +" + regex + "\n.*"), regex + " not in\n" + text);
	}

	private ToolRun js2ls(String request, String response, String... more) throws Exception {
		String[] lines = { "LANG=COBOL", "MAPPING-LEVEL=3.0", "PDSLIB=" + dir, "REQMEM=ORDREQ",
				"RESPMEM=ORDRSP", "PGMNAME=ORDPGM", "URI=/orders", "WSBIND=" + new File(dir, "orders.wsbind"),
				"JSON-SCHEMA-REQUEST=" + request, "JSON-SCHEMA-RESPONSE=" + response, "LOGFILE=" + new File(dir, "js2ls.log") };
		// copyOf pads the new slots with null, and arraycopy then fills them with the extra lines.
		String[] all = Arrays.copyOf(lines, lines.length + more.length);
		System.arraycopy(more, 0, all, lines.length, more.length);
		return ToolRun.run(new js2ls(), dir, all);
	}

	@Test
	void writesCobolStructuresAndWsbind() throws Exception {
		ToolRun run = js2ls(data("request.json"), data("response.json"));
		assertEquals(0, run.rc, run.messages());
		String request = member("ORDREQ01");
		assertLine(request, "10 customerName +PIC X\\(30\\)\\.");
		assertLine(request, "10 quantity +PIC 9999 COMP-5 SYNC\\.");
		assertLine(request, "10 price +PIC 9\\(5\\)V9\\(2\\) COMP-3\\.");
		assertLine(request, "10 express +PIC X DISPLAY\\.");
		assertLine(request, "10 items-cont +PIC X\\(16\\)\\.");
		assertLine(request, "10 sku +PIC X\\(8\\)\\.");
		assertLine(request, "10 remarks-num +PIC S9\\(9\\) COMP-5 SYNC\\.");
		assertLine(member("ORDRSP01"), "10 total +COMP-2 SYNC\\.");
		assertTrue(new File(dir, "orders.wsbind").length() > 0);
	}

	@Test
	void additionalPropertiesSize() throws Exception {
		File request = new File(dir, "open.json");
		// An open object with one sku property, written to the temporary folder during the test.
		Files.write(request.toPath(), "{\"type\": \"object\", \"properties\": {\"sku\": {\"type\": \"string\", \"maxLength\": 4}}, \"additionalProperties\": true}".getBytes("UTF-8"));
		ToolRun run = js2ls(request.getPath(), data("response.json"), "MAPPING-LEVEL=4.2", "ADDITIONAL-PROPERTIES-SIZE=500");
		assertEquals(0, run.rc, run.messages());
		// The 500 from ADDITIONAL-PROPERTIES-SIZE becomes both the PIC X length of the wrapper
		// field and the container length in the log.
		assertLine(member("ORDREQ01"), "05 DFHWrapper-json-property +PIC X\\(500\\)\\.");
		assertTrue(member("js2ls.log").contains("'raw xml container name field' for type 'TEXT' and language 'COBOL' of length '500'"));
	}

	@Test
	void readsBackTheSchemasOfLs2js() throws Exception {
		String req = new File(dir, "cust-req.json").getPath();
		String resp = new File(dir, "cust-resp.json").getPath();
		// ls2js reads CUSTREC from the resource folder as both request and response, and writes
		// the two schemas into the temporary folder, where js2ls then reads them.
		ToolRun ls = ToolRun.run(new ls2js(), dir, "LANG=COBOL", "MAPPING-LEVEL=3.0",
				"PDSLIB=" + new File(data("CUSTREC")).getParent(), "REQMEM=CUSTREC", "RESPMEM=CUSTREC",
				"PGMNAME=CUSTPGM", "URI=/cust", "WSBIND=" + new File(dir, "ls2js.wsbind"),
				"JSON-SCHEMA-REQUEST=" + req, "JSON-SCHEMA-RESPONSE=" + resp, "LOGFILE=" + new File(dir, "ls2js.log"));
		assertEquals(0, ls.rc, ls.messages());
		ToolRun run = js2ls(req, resp);
		assertEquals(0, run.rc, run.messages());
		String request = member("ORDREQ01");
		// The copybook's group, array and field names come back unchanged, with CUST-TAGS as an
		// OCCURS 3 group that holds TAG-NAME one level deeper.
		assertLine(request, "15 CUST-REC\\.");
		assertLine(request, "20 CUST-NAME +PIC X\\(20\\)\\.");
		assertLine(request, "20 CUST-AGE +PIC S9999 COMP-5");
		assertLine(request, "20 CUST-TAGS OCCURS 3\\.");
		assertLine(request, "25 TAG-NAME +PIC X\\(10\\)\\.");
		assertLine(member("ORDRSP01"), "20 CUST-NAME +PIC X\\(20\\)\\.");
	}

	@Test
	void unsupportedKeywordEndsWithItsMessage() throws Exception {
		ToolRun run = js2ls(data("unsupported.json"), data("response.json"));
		// The rejected keyword gives return code 12 and message DFHPI9701E naming oneOf, and no
		// request member is written.
		assertEquals(12, run.rc);
		assertTrue(run.messages().contains("DFHPI9701E") && run.messages().contains("oneOf"), run.messages());
		assertFalse(new File(dir, "ORDREQ01").exists());
	}
}
