package com.ibm.cics.gen.api;

import com.ibm.cics.schema.ICMInterceptor;

/**
 * Runs the XML assistants DFHSC2LS and DFHLS2SC in-process.
 */
public interface ICICSXMLAssistant {

	public IAssistantResponse DFHSC2LS(IAssistantParameters ap);

	public IAssistantResponse DFHLS2SC(IAssistantParameters ap);

	/**
	 * DFHLS2SC with a helper that is called for each field of the language structure.
	 */
	public IAssistantResponse DFHLS2SC(IAssistantParameters ap, IDFHLS2SCHelper agent);

	public String getVersionInformation();

	public void setICMInterceptor(ICMInterceptor interceptor);

	public void setTargetDeploymentPlatform(IPlatform platform);
}
