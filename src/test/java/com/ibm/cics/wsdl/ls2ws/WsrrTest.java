/*
 * Publishes the WSDL made by ls2ws into a registry that WSRR-SERVER names as a folder, then
 * fetches it back with ws2ls by document name and version and checks the COBOL generated from it.
 * A second test asks a registry holding no documents for a name it lacks.
 */
package com.ibm.cics.wsdl.ls2ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.cics.wsdl.common.ToolRun;
import com.ibm.cics.wsdl.ws2ls.ws2ls;

class WsrrTest {

	@TempDir
	File dir;

	@Test
	void publishedWsdlIsFetchedAgain() throws Exception {
		String pdslib = new File(WsrrTest.class.getResource("/wsrr/ORDREQ.cpy").toURI()).getParent();
		// The registry folder is not created here; the publishing run has to make it.
		File registry = new File(dir, "registry");
		ToolRun publish = ToolRun.run(new ls2ws(), dir, "PDSLIB=" + pdslib, "REQMEM=ORDREQ.cpy",
				"RESPMEM=ORDRSP.cpy", "LANG=COBOL", "PGMNAME=ORDPGM", "URI=/orders", "PGMINT=COMMAREA",
				"WSBIND=" + new File(dir, "orders.wsbind"), "WSDL=" + new File(dir, "orders.wsdl"),
				"WSRR-SERVER=" + registry, "WSRR-VERSION=1.0");
		assertEquals(0, publish.rc, publish.messages());

		File out = new File(dir, "out");
		out.mkdir();
		// The fetched WSDL and the generated members go into out, apart from the published copy.
		// WSRR-NAME matches the file name given by WSDL when publishing, and WSRR-VERSION matches
		// the 1.0 the document was published under.
		ToolRun fetch = ToolRun.run(new ws2ls(), dir, "PDSLIB=" + out, "REQMEM=REQ", "RESPMEM=RSP", "LANG=COBOL",
				"WSBIND=" + new File(out, "orders.wsbind"), "WSDL=" + new File(out, "fetched.wsdl"),
				"WSRR-SERVER=" + registry, "WSRR-NAME=orders.wsdl", "WSRR-VERSION=1.0");
		assertEquals(0, fetch.rc, fetch.messages());
		// DFHPI9811I is logged only when at least one registry document matched.
		assertTrue(fetch.messages().contains("DFHPI9811I"), fetch.messages());
		String request = new String(Files.readAllBytes(new File(out, "REQ01").toPath()), "UTF-8");
		assertTrue(request.matches("(?s).*\n +15 CUSTOMER-NAME +PIC X\\(20\\)\\.\n.*"), request);
	}

	@Test
	void missingNameEndsWithRc12() throws Exception {
		// The temporary folder holds no published documents, so nothing can match the name.
		ToolRun run = ToolRun.run(new ws2ls(), dir, "PDSLIB=" + dir, "REQMEM=REQ", "RESPMEM=RSP", "LANG=COBOL",
				"WSBIND=" + new File(dir, "x.wsbind"), "WSDL=" + new File(dir, "x.wsdl"),
				"WSRR-SERVER=" + dir, "WSRR-NAME=missing.wsdl");
		assertEquals(12, run.rc);
		assertTrue(run.messages().contains("DFHPI9821E"), run.messages());
	}
}
