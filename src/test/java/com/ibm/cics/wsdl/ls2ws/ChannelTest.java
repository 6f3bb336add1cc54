/*
 * Writes a channel description document into the temporary directory with the given container
 * elements, then runs ls2ws with REQUEST-CHANNEL pointing at it; no PDSLIB or REQMEM is passed.
 * One test checks the WSDL schema and the WSBIND for a char container, a bit container and a
 * structured container. The other gives a container type the schema does not allow and expects a
 * failed run with no WSBIND.
 */
package com.ibm.cics.wsdl.ls2ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.cics.wsdl.common.ToolRun;
import com.ibm.cics.wsdl.common.WSBindProcessor;

/**
 * DFHLS2WS with a REQUEST-CHANNEL description document.
 */
class ChannelTest {

	@TempDir
	File dir;

	private ToolRun ls2ws(String containers) throws Exception {
		File doc = new File(dir, "channel.xml");
		// The default namespace matches the one package-info binds for Channel, and the name
		// attribute is what the WSBIND later reports as the request channel name.
		Files.write(doc.toPath(), ("<channel name=\"ORDERCHAN\" xmlns=\"http://www.ibm.com/xmlns/prod/CICS/channel\">"
				+ containers + "</channel>").getBytes("UTF-8"));
		return ToolRun.run(new ls2ws(), dir, "LANG=COBOL", "PGMNAME=CHANPGM", "URI=/chan", "PGMINT=CHANNEL",
				"REQUEST-CHANNEL=" + doc, "WSBIND=" + new File(dir, "chan.wsbind"), "WSDL=" + new File(dir, "chan.wsdl"),
				"LOGFILE=" + new File(dir, "ls2ws.log"));
	}

	@Test
	void channelWithThreeContainers() throws Exception {
		String cust = new File(getClass().getResource("/channels/CUST.cpy").toURI()).getPath();
		// NOTE is a required char container and DFHPICTURE an optional bit container. CUSTDATA is
		// a required bit container whose structure location is the copybook's path.
		ToolRun r = ls2ws("<container name=\"NOTE\" type=\"char\" use=\"required\"/>"
				+ "<container name=\"DFHPICTURE\" type=\"bit\" use=\"optional\"/>"
				+ "<container name=\"CUSTDATA\" type=\"bit\" use=\"required\"><structure location=\"" + cust + "\"/></container>");
		// The only problem is the DFHPI9682W warning about the name DFHPICTURE, so the return code
		// is 4 rather than 0.
		assertEquals(4, r.rc, r.messages());
		assertTrue(r.messages().contains("DFHPI9682W The container name DFHPICTURE"), r.messages());
		String wsdl = new String(Files.readAllBytes(new File(dir, "chan.wsdl").toPath()), "UTF-8");
		assertTrue(wsdl.contains("<xsd:extension base=\"cics:channelType\">"));
		// the import comes before the schema's types
		assertTrue(wsdl.matches("(?s).*Request.com\">\\s*<xsd:import namespace=\"http://www.ibm.com/xmlns/prod/CICS/channel-instance\"/>.*"));
		assertTrue(wsdl.matches("(?s).*name=\"NOTE\".*?base=\"cics:charContainerTypeWithAttribute\".*"));
		// The optional container is emitted with minOccurs="0".
		assertTrue(wsdl.matches("(?s).*minOccurs=\"0\" name=\"DFHPICTURE\".*?base=\"cics:bitContainerTypeWithAttribute\".*"));
		// A container with a structure gets the structured type, and its copybook's fields, such
		// as CUST-NAME, appear after it.
		assertTrue(wsdl.matches("(?s).*name=\"CUSTDATA\".*?base=\"cics:structuredContainerTypeWithAttribute\".*?name=\"CUST-NAME\".*"));
		assertTrue(wsdl.contains("targetNamespace=\"http://www.ibm.com/xmlns/prod/CICS/channel-instance\""));
		WSBindProcessor bind = new WSBindProcessor(new FileInputStream(new File(dir, "chan.wsbind")), false);
		assertEquals("ORDERCHAN", bind.getRequestChannelName());
		// The WSBIND contents are decoded with the Cp037 charset before the container names are
		// searched for.
		String icm = new String(bind.getWsBindFileContents(), "Cp037");
		assertTrue(icm.contains("NOTE") && icm.contains("DFHPICTURE") && icm.contains("CUSTDATA"));
	}

	@Test
	void documentNotMatchingTheSchema() throws Exception {
		// The type "text" is neither char nor bit, so the document fails validation with
		// DFHPI9027E quoting the value, return code 12, and no WSBIND is written.
		ToolRun r = ls2ws("<container name=\"NOTE\" type=\"text\" use=\"required\"/>");
		assertEquals(12, r.rc, r.messages());
		assertTrue(r.messages().contains("DFHPI9027E") && r.messages().contains("text"), r.messages());
		assertFalse(new File(dir, "chan.wsbind").exists());
	}
}
