package com.ibm.cics.wsdl.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Runs a tool as its main does, on a parameter file, with a response in place of System.exit.
 */
public class ToolRun {

	/**
	 * The tests expect 0 for a clean run, 4 when the worst message is a warning, and 12 on an
	 * error.
	 */
	public final int rc;

	public final AssistantResponse response;

	private ToolRun(int rc, AssistantResponse response) {
		this.rc = rc;
		this.response = response;
	}

	/** Writes the KEYWORD=value lines to a parameter file in dir and runs the tool on it. */
	public static ToolRun run(GenericSetup tool, File dir, String... lines) throws IOException {
		File parms = new File(dir, "tool.parms");
		Files.write(parms.toPath(), Arrays.asList(lines));
		// Logging is reset through a static call, so state from an earlier run in the same JVM is
		// cleared before this run starts.
		Logging.reset();
		AssistantResponse response = new AssistantResponse();
		tool.setApiResp(response);
		tool.run(new String[] { parms.getPath() });
		// The code is read once, after run returns.
		return new ToolRun(response.getReturnCode(), response);
	}

	/** All messages of the run, one a line. */
	public String messages() {
		return String.join("\n", response.getAllMessages());
	}
}
