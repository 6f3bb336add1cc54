package com.ibm.cics.gen.api;

import com.ibm.cics.schema.ICMInterceptor;

/**
 * Imports a language structure for event processing: runs DFHLS2SC with an
 * interceptor that receives the ICM built from the structure.
 */
public interface ICICSEPImportAssistant {

	public IAssistantResponse DFHLS2SC(IAssistantParameters ap, IDFHLS2SCHelper agent);

	public String getVersionInformation();

	public void setICMInterceptor(ICMInterceptor interceptor);

	public void setTargetDeploymentPlatform(IPlatform platform);
}
