package com.ibm.cics.gen.api;

import com.ibm.cics.schema.ICMInterceptor;

/**
 * Runs the JSON assistants DFHLS2JS and DFHJS2LS in-process.
 */
public interface ICICSJSONAssistant {

	public IAssistantResponse DFHLS2JS(IAssistantParameters ap);

	/**
	 * DFHLS2JS with a helper that is called for each field of the language structure.
	 */
	public IAssistantResponse DFHLS2JS(IAssistantParameters ap, IDFHLS2JSHelper agent);

	public IAssistantResponse DFHJS2LS(IAssistantParameters ap);

	public String getVersionInformation();

	public void setICMInterceptor(ICMInterceptor interceptor);

	public void setTargetDeploymentPlatform(IPlatform platform);
}
