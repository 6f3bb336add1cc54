package com.ibm.cics.gen.api;

import java.io.IOException;
import java.io.InputStream;

import com.ibm.cics.schema.ICMInterceptor;

/**
 * Runs the web services assistants DFHWS2LS and DFHLS2WS in-process.
 */
public interface ICICSWebServicesAssistant {

	public IAssistantResponse DFHWS2LS(IAssistantParameters ap);

	public IAssistantResponse DFHLS2WS(IAssistantParameters ap);

	/**
	 * DFHLS2WS with a helper that is called for each field of the language structure.
	 */
	public IAssistantResponse DFHLS2WS(IAssistantParameters ap, IDFHLS2WSHelper agent);

	/**
	 * Reads a web service binding (.wsbind) file.
	 */
	public IWSBindFile readWSBindFile(InputStream is) throws IOException;

	public String getVersionInformation();

	public void setICMInterceptor(ICMInterceptor interceptor);

	public void setTargetDeploymentPlatform(IPlatform platform);
}
