/*
 * Runs DFHLS2WS in-process through the Java API rather than from a parameter file. parameters()
 * fills an IAssistantParameters for the COBOL member CUST, used as both request and response, and
 * puts the output files in the temporary directory. One test passes a helper that sees each field
 * and marks one of them suppressed, then checks the WSDL and reads the WSBIND back. The other test
 * leaves WSBIND unset and expects return code 8.
 */
package com.ibm.cics.wsdl.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.cics.gen.api.Factory;
import com.ibm.cics.gen.api.IAssistantParameters;
import com.ibm.cics.gen.api.IAssistantResponse;
import com.ibm.cics.gen.api.ICICSWebServicesAssistant;
import com.ibm.cics.gen.api.IWSBindFile;

/**
 * The Java API: DFHLS2WS run in-process through Factory and CICSAssistant.
 */
public class ApiTest {

	@TempDir
	File dir;

	private IAssistantParameters parameters() throws Exception {
		IAssistantParameters p = Factory.createAssistantParameters();
		p.setParamLANG("COBOL");
		// PDSLIB is the directory that holds the CUST resource, found from the resource's URL.
		p.setParamPDSLIB(new File(getClass().getResource("/api/CUST").toURI()).getParent());
		p.setParamREQMEM("CUST");
		p.setParamRESPMEM("CUST");
		p.setParamPGMNAME("CUSTPGM");
		p.setParamPGMINT("COMMAREA");
		p.setParamURI("/api/cust");
		// The WSDL and the log go to the TempDir, so each test writes into its own directory.
		p.setParamWSDL(new File(dir, "cust.wsdl").getPath());
		p.setParamLOGFILE(new File(dir, "cust.log").getPath());
		return p;
	}

	@Test
	public void helperSuppressesFieldAndWSBindReadsBack() throws Exception {
		IAssistantParameters p = parameters();
		p.setParamWSBIND(new File(dir, "cust.wsbind").getPath());
		ICICSWebServicesAssistant assistant = Factory.createCICSWebServicesAssistant();
		List<String> seen = new ArrayList<String>();
		// The lambda is the helper. It records every field name it is offered and sets suppressed
		// only on CUST-SECRET. The assertions below expect that field to be offered but left out
		// of the WSDL.
		IAssistantResponse r = assistant.DFHLS2WS(p, field -> {
			seen.add(field.getFieldName());
			if ("CUST-SECRET".equals(field.getFieldName()))
				field.setSuppressed(true);
		});
		// The failure message joins all of the run's messages, so a nonzero return code shows why
		// it happened.
		assertEquals(0, r.getReturnCode(), String.join("\n", r.getAllMessages()));
		assertTrue(seen.contains("CUST-NUMBER") && seen.contains("CUST-NAME") && seen.contains("CUST-SECRET"), seen.toString());
		String wsdl = new String(Files.readAllBytes(new File(dir, "cust.wsdl").toPath()), "UTF-8");
		assertTrue(wsdl.contains("name=\"CUST-NAME\""));
		assertFalse(wsdl.contains("CUST-SECRET"));
		try (InputStream in = new FileInputStream(new File(dir, "cust.wsbind"))) {
			IWSBindFile wsbind = assistant.readWSBindFile(in);
			// The program name is compared after trim, so trailing blanks in the stored value do
			// not fail the check.
			assertEquals("CUSTPGM", wsbind.getTargetProgramName().trim());
			assertEquals("/api/cust", wsbind.getURI());
		}
	}

	@Test
	public void missingRequiredParameterGivesRc8() throws Exception {
		// WSBIND is never set here, so the run must stop with return code 8 and message DFHPI9503E
		// naming WSBIND.
		IAssistantResponse r = Factory.createCICSWebServicesAssistant().DFHLS2WS(parameters());
		assertEquals(8, r.getReturnCode());
		assertTrue(String.join("\n", r.getErrorMessages()).contains("DFHPI9503E The required parameter WSBIND is missing."));
	}
}
