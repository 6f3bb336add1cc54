/*
 * Holds the settings used to create one ICM. Each argument of populateParametersObject has a
 * matching getter, so one call stores them all and the getters read them back. setName is the only
 * other way to change a value.
 */
package com.ibm.cics.schema;

import java.util.Properties;

import javax.xml.namespace.QName;

import com.ibm.cics.gen.api.IPlatform;

/**
 * The settings an ICM is created with.
 */
public interface ICMCreationParameters {

	public boolean allowsContainers();

	public int getCharMultiplier();

	public int getCharVaryingLimit();

	public int getDefaultCharMaxLen();

	public ICM.VaryingLength getDefaultCharVarying();

	public int getDefaultFractionDigits();

	public ICMInterceptor getICMInterceptor();

	public int getInlineMaxOccursLimit();

	public Properties getInputParameters();

	public int getLang();

	public int getMappingLevel();

	public ICM.XMLContentType getMessageType();

	public String getName();

	/**
	 * @return the target platform, or null for the default platform.
	 */
	public IPlatform getPlatform();

	public ICM.BindingStyle getStyle();

	public boolean getUseAbstimeDates();

	public QName getWsdlOperation();

	public boolean isComplexChannelBased();

	public boolean isDataTruncationSupported();

	public boolean isGeneratedForWSDL();

	public boolean isSoap11();

	public boolean isUseHexFloat();

	public boolean isWSAddrEPRAny();

	/**
	 * Adjacent arguments often share a type, such as charVaryingLimit, defaultCharMaxLen and
	 * charMultiplier, or the runs of booleans, so the compiler cannot catch two of them swapped.
	 */
	public void populateParametersObject(String name, ICM.BindingStyle style, QName wsdlOperation, ICM.XMLContentType messageType, int mappingLevel, boolean soap11, int charVaryingLimit, ICM.VaryingLength defaultCharVarying, int defaultCharMaxLen, int charMultiplier, boolean useHexFloat, int inlineMaxOccursLimit, boolean generatedForWSDL, int lang, ICMInterceptor interceptor, boolean complexChannelBased, boolean wsaddrEPRAny, boolean useAbstimeDates, boolean dataTruncationSupported, boolean allowsContainers, Properties inputParameters, int fractionDigits, IPlatform platform);

	/**
	 * Changes only the name and leaves the other settings as populateParametersObject stored them.
	 */
	public void setName(String name);
}
