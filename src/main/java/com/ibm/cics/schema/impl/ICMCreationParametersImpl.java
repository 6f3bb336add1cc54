/*
 * Holds the settings used when creating and binding WSDLs as a mutable value object. Each field
 * starts with a default, populateParametersObject overwrites them in one call, and the getters
 * hand the stored values back unchanged. setName is the only other public mutator, and no value is
 * validated. Callers should call populateParametersObject before reading, or the defaults below
 * are what they get.
 */
package com.ibm.cics.schema.impl;

import com.ibm.cics.gen.api.IPlatform;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMCreationParameters;
import com.ibm.cics.schema.ICMInterceptor;

import java.util.Properties;

import javax.xml.namespace.QName;

/**
 * Holds the various parameters that are used when creating and binding WSDLs.
 */
public class ICMCreationParametersImpl implements ICMCreationParameters
{
	static final String COPYRIGHT =	
		"Licensed Materials - Property of Examplesoft " +
		"5655-Y04 " +
		"(c) Copyright Examplesoft 2008, 2016 " +
		"All Rights Reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure " +
		"restricted by GSA ADP Schedule Contract with Examplesoft.";
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";
	
	private String name = null;
	private ICM.BindingStyle style = null;
	private QName wsdlOperation = null;
	/**
	 * Stays SOAP_REQUEST only until populateParametersObject runs; that call replaces it even with
	 * null.
	 */
	private ICM.XMLContentType messageType = ICM.XMLContentType.SOAP_REQUEST;
	private int mappingLevel = 0;
	private boolean soap11 = true;
	/**
	 * Defaults such as 32767, NO_VARYING_STRATEGY, 255 and a multiplier of 1 apply only while
	 * populateParametersObject has not been called.
	 */
	private int charVaryingLimit = 32767;
	private ICM.VaryingLength defaultCharVarying = ICM.VaryingLength.NO_VARYING_STRATEGY;
	private int defaultCharMaxLen = 255;
	private int charMultiplier = 1;
	private boolean useHexFloat = true;
	private int inlineMaxOccursLimit = 0;
	private boolean generatedForWSDL = true;
	/**
	 * Starts at -1 and keeps that value until populateParametersObject supplies a language.
	 */
	private int lang = -1;
	private ICMInterceptor interceptor = null;
	/**
	 * These fields have package access, so code in the same package can read or change them
	 * directly, bypassing populateParametersObject.
	 */
	boolean complexChannelBased = false;
	boolean wsaddrEPRAny = false;
	boolean useAbstimeDates = false;
	boolean dataTruncationSupported = false;
    /**
     * populateParametersObject does not assign this flag, and no getter here returns it, so it
     * stays false unless package code sets the field directly.
     */
    boolean truncateNullArraysSupported = false;
	boolean allowsContainers = true;
	/**
	 * The reference is stored as given, so getInputParameters returns the caller's own Properties
	 * object, and later changes to it are visible here.
	 */
	Properties inputParameters = null;
	private int defaultFractionDigits = 0;
	private IPlatform platform;

	/**
	 * Overwrites every field except truncateNullArraysSupported, taking the values exactly as
	 * passed, nulls and negative numbers included. Many neighbouring arguments share a type, such
	 * as the run of booleans from complexChannelBased to allowsContainers, so swapping two still
	 * compiles and silently stores them in the wrong fields.
	 */
	public void populateParametersObject(
			String name, 
			ICM.BindingStyle style,
			QName wsdlOperation, 
			ICM.XMLContentType messageType, 
			int mappingLevel,
			boolean soap11, 
			int charVaryingLimit, 
			ICM.VaryingLength defaultCharVarying,
			int defaultCharMaxLen, 
			int charMultiplier, 
			boolean useHexFloat,
			int inlineMaxOccursLimit,
			boolean generatedForWSDL,
			int lang,
			ICMInterceptor interceptor,
			boolean complexChannelBased,
			boolean wsaddrEPRAny,
			boolean useAbstimeDates,
			boolean dataTruncationSupported, 
			boolean allowsContainers,
			Properties inputParameters,
			int fractionDigits,
			IPlatform platform) {

		this.name = name;
		this.style = style;
		this.wsdlOperation = wsdlOperation;
		this.messageType = messageType;
		this.mappingLevel = mappingLevel;
		this.soap11 = soap11;
		this.charVaryingLimit = charVaryingLimit;
		this.defaultCharVarying = defaultCharVarying;
		this.defaultCharMaxLen = defaultCharMaxLen;
		this.charMultiplier = charMultiplier;
		this.useHexFloat = useHexFloat;
		this.inlineMaxOccursLimit = inlineMaxOccursLimit;
		this.generatedForWSDL = generatedForWSDL;
		this.lang = lang;
		this.interceptor = interceptor;
		this.complexChannelBased = complexChannelBased;
		this.wsaddrEPRAny = wsaddrEPRAny;
		this.useAbstimeDates = useAbstimeDates;
		this.dataTruncationSupported = dataTruncationSupported;
		this.allowsContainers = allowsContainers;
		this.inputParameters = inputParameters;
		// The fractionDigits argument lands in defaultFractionDigits, which
		// getDefaultFractionDigits returns.
		this.defaultFractionDigits = fractionDigits;
		this.platform = platform;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMCreationParameters#getName()
	 */
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMCreationParameters#getStyle()
	 */
	public ICM.BindingStyle getStyle() {
		return style;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMCreationParameters#getWsdlOperation()
	 */
	public QName getWsdlOperation() {
		return wsdlOperation;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMCreationParameters#getMessageType()
	 */
	public ICM.XMLContentType getMessageType() {
		return messageType;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMCreationParameters#isSoap11()
	 */
	public boolean isSoap11() {
		return soap11;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMCreationParameters#getCharVaryingLimit()
	 */
	public int getCharVaryingLimit() {
		return charVaryingLimit;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMCreationParameters#getDefaultCharVarying()
	 */
	public ICM.VaryingLength getDefaultCharVarying() {
		return defaultCharVarying;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMCreationParameters#getDefaultCharMaxLen()
	 */
	public int getDefaultCharMaxLen() {
		return defaultCharMaxLen;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMCreationParameters#getCharMultiplier()
	 */
	public int getCharMultiplier() {
		return charMultiplier;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMCreationParameters#isUseHexFloat()
	 */
	public boolean isUseHexFloat() {
		return useHexFloat;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMCreationParameters#getInlineMaxOccursLimit()
	 */
	public int getInlineMaxOccursLimit() {
		return inlineMaxOccursLimit;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMCreationParameters#isGeneratedForWSDL()
	 */
	public boolean isGeneratedForWSDL() {
		return generatedForWSDL;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMCreationParameters#getMappingLevel()
	 */
	public int getMappingLevel() {
		return mappingLevel;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMCreationParameters#setName(java.lang.String)
	 */
	public void setName(String name) {
		// A name set here is overwritten if populateParametersObject is called afterwards, so call
		// it after populating.
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMCreationParameters#getLang()
	 */
	public int getLang() {
		return lang;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMCreationParameters#getICMInterceptor()
	 */
	public ICMInterceptor getICMInterceptor() {
		return interceptor;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMCreationParameters#isComplexChannelBased()
	 */
	public boolean isComplexChannelBased() {
		return complexChannelBased;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cics.schema.ICMCreationParameters#isWSAddrEPRAny()
	 */
	public boolean isWSAddrEPRAny() {
		return wsaddrEPRAny;
	}

	/**
	 * Uses a get prefix for a boolean, unlike the is-style accessors around it, so callers must
	 * use this exact name.
	 */
	public boolean getUseAbstimeDates() {
		return useAbstimeDates;
	}

	public boolean isDataTruncationSupported() {
		return dataTruncationSupported;
	}

	/**
	 * Defaults to true, so containers count as allowed until populateParametersObject passes
	 * false.
	 */
	public boolean allowsContainers()
	{
		return allowsContainers;
	}

	public Properties getInputParameters()
	{
		return inputParameters;
	}

	public int getDefaultFractionDigits()
	{
		return defaultFractionDigits;
	}

    /**
     * No default is assigned, so this returns null until populateParametersObject has stored a
     * platform.
     */
    @Override
	public IPlatform getPlatform()
    {
		return this.platform;
	}

}
