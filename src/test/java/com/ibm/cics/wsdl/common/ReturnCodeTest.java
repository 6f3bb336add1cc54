/*
 * Runs ws2ls through ToolRun with a fixed set of keywords plus any extra lines, and checks the
 * return code: 4 when only warnings occur and output is still written, and 12 when the WSDL file
 * cannot be read.
 */
package com.ibm.cics.wsdl.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.ws2ls.ws2ls;

/**
 * The return code of a run (GenericSetup.commonExecute): a warning alone gives 4, an error 12.
 */
class ReturnCodeTest {

	@TempDir
	File dir;

	private ToolRun ws2ls(String wsdl, String... more) throws Exception {
		String[] lines = { "WSDL=" + wsdl, "WSBIND=" + new File(dir, "o.wsbind"), "LANG=COBOL", "PDSLIB=" + dir,
				"REQMEM=REQ", "RESPMEM=RSP", "LOGFILE=" + new File(dir, "ws2ls.log") };
		// copyOf extends the array with nulls, and arraycopy then fills that tail with the extra
		// lines, so they follow the base keywords.
		String[] all = Arrays.copyOf(lines, lines.length + more.length);
		System.arraycopy(more, 0, all, lines.length, more.length);
		return ToolRun.run(new ws2ls(), dir, all);
	}

	@Test
	void warningAloneGives4() throws Exception {
		String wsdl = new File(getClass().getResource("/dfhws2ls/orders.wsdl").toURI()).getPath();
		// a requester (no PGMNAME) has no program interface
		ToolRun r = ws2ls(wsdl, "PGMINT=CHANNEL");
		assertEquals(4, r.rc, r.messages());
		// The expected warning is built from the message catalog rather than written out, so only
		// its id and the inserted keyword are checked here.
		String warning = MessageHandler.buildMessage(MessageHandler.MSG_PARM_IGNORED, new Object[] { "PGMINT" });
		assertTrue(warning.startsWith("DFHPI9507W") && warning.contains("PGMINT"), warning);
		// Exactly two warnings are expected, in this order: the ignored PGMINT and DFHPI9608W
		// quoting the WSDL path.
		assertEquals(Arrays.asList(warning, MessageHandler.buildMessage("DFHPI9608W", new Object[] { wsdl })),
				Arrays.asList(r.response.getWarningMessages()));
		// REQ01 exists, which shows that the warnings did not stop the language structure from
		// being written.
		assertTrue(new File(dir, "REQ01").isFile());
	}

	@Test
	void errorGives12() throws Exception {
		// This file is never created in the empty temporary directory, so reading it must fail
		// with DFHPI9528E and return code 12.
		String wsdl = new File(dir, "none.wsdl").getPath();
		ToolRun r = ws2ls(wsdl);
		assertEquals(12, r.rc, r.messages());
		assertTrue(r.messages().contains("DFHPI9528E The file " + wsdl + " was not found or cannot be read."), r.messages());
	}
}
