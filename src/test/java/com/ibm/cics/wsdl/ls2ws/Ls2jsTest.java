/*
 * Runs ls2js on the CUST copybook resource in two modes. The first takes request and response
 * members and writes a WSBIND and two JSON schemas; the second takes PDSMEM, BUNDLE, JSON-SCHEMA
 * and JSONTRANSFRM and writes a bundle. The JSON output is parsed with Jettison's JSONObject and
 * walked by property name, so the tests depend on the exact nesting of properties, items and
 * required.
 */
package com.ibm.cics.wsdl.ls2ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.cics.wsdl.common.ToolRun;

/**
 * DFHLS2JS: a COBOL copybook to request and response JSON schemas, and to a bundle.
 */
public class Ls2jsTest {

	@TempDir
	File dir;

	private String copybooks() throws Exception {
		// PDSLIB is the directory holding the CUST resource.
		return new File(getClass().getResource("/dfhls2js/CUST").toURI()).getParent();
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	@Test
	public void writesJsonSchemas() throws Exception {
		ToolRun r = ToolRun.run(new ls2js(), dir, "PDSLIB=" + copybooks(), "REQMEM=CUST", "RESPMEM=CUST",
				"LANG=COBOL", "PGMNAME=CUSTPGM", "URI=/cust", "PGMINT=COMMAREA", "WSBIND=" + new File(dir, "cust.wsbind"),
				"JSON-SCHEMA-REQUEST=" + new File(dir, "req.json"), "JSON-SCHEMA-RESPONSE=" + new File(dir, "resp.json"),
				"LOGFILE=" + new File(dir, "ls2js.log"));
		assertEquals(0, r.rc, r.messages());
		assertTrue(new File(dir, "cust.wsbind").isFile());
		// The top-level property is the PGMNAME followed by Operation, so CUSTPGM gives
		// CUSTPGMOperation; the response schema uses CUSTPGMOperationResponse.
		JSONObject op = new JSONObject(read("req.json")).getJSONObject("properties").getJSONObject("CUSTPGMOperation");
		JSONObject cust = op.getJSONObject("properties").getJSONObject("CUST-REQUEST");
		assertEquals("CUST-REQUEST", op.getJSONArray("required").getString(0));
		JSONObject fields = cust.getJSONObject("properties");
		JSONObject name = fields.getJSONObject("CUST-NAME");
		assertEquals("string", name.getString("type"));
		// get returns the number boxed as it was parsed, so the int literal is compared as an
		// Integer; CUST-NAME is limited to 20 characters.
		assertEquals(20, name.get("maxLength"));
		JSONObject age = fields.getJSONObject("CUST-AGE");
		assertEquals("integer", age.getString("type"));
		assertEquals(32767, age.get("maximum"));
		JSONObject balance = fields.getJSONObject("BALANCE");
		assertEquals("number", balance.getString("type"));
		// BALANCE is a number in steps of 0.01 whose maximum, 9999999.99, has seven whole digits
		// and two decimal digits; both values are compared as Doubles.
		assertEquals(0.01, balance.get("multipleOf"));
		assertEquals(9999999.99, balance.get("maximum"));
		JSONObject orders = fields.getJSONObject("ORDERS");
		assertEquals("array", orders.getString("type"));
		// ORDERS is an array of at most 3 items. Each item is an object with a string ORDER-CODE,
		// which is listed as required.
		assertEquals(3, orders.get("maxItems"));
		JSONObject item = orders.getJSONObject("items");
		assertEquals("string", item.getJSONObject("properties").getJSONObject("ORDER-CODE").getString("type"));
		assertEquals("ORDER-CODE", item.getJSONArray("required").getString(0));
		// All four fields of CUST-REQUEST are required.
		assertEquals(4, cust.getJSONArray("required").length());
		assertTrue(new JSONObject(read("resp.json")).getJSONObject("properties").has("CUSTPGMOperationResponse"));
	}

	@Test
	public void writesBundle() throws Exception {
		ToolRun r = ToolRun.run(new ls2js(), dir, "PDSLIB=" + copybooks(), "PDSMEM=CUST", "LANG=COBOL",
				"BUNDLE=" + new File(dir, "bundle"), "JSON-SCHEMA=" + new File(dir, "cust.json"), "JSONTRANSFRM=CUSTXF",
				"LOGFILE=" + new File(dir, "ls2js.log"));
		assertEquals(0, r.rc, r.messages());
		// The bundle manifest lists the jsbind under jsbinds, named from JSONTRANSFRM as
		// CUSTXF.jsbind.
		assertTrue(read("bundle/META-INF/cics.xml").contains("type=\"http://www.ibm.com/xmlns/prod/cics/bundle/JSONTRANSFRM\" path=\"jsbinds/CUSTXF.jsbind\""));
		String jsbind = read("bundle/jsbinds/CUSTXF.jsbind");
		// The jsbind refers to its schema by the bare file name cust.json, which is written beside
		// it in jsbinds, and names its object after PDSMEM CUST.
		assertTrue(jsbind.contains("<schema>cust.json</schema>") && jsbind.contains("<object name=\"CUST\">"));
		JSONObject cust = new JSONObject(read("bundle/jsbinds/cust.json")).getJSONObject("properties").getJSONObject("CUST");
		assertEquals("object", cust.getJSONObject("properties").getJSONObject("CUST-REQUEST").getString("type"));
	}
}
