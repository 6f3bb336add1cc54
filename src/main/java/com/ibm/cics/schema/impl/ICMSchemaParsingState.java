package com.ibm.cics.schema.impl;

import java.util.List;
import java.util.Properties;

import javax.xml.namespace.QName;

import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDElementDeclaration;

/**
 * The state of the walk over a schema in ICMImplFromWSDL. The walk saves a
 * value, sets a new one for the content it descends into and restores the
 * saved value on the way back, so every property has a getter and a setter.
 */
class ICMSchemaParsingState {

	/** The level (structure) that new fields are added to */
	private ICMLevelState currentLevelState = null;

	/** The level that holds the choice currently being processed */
	private ICMLevelState choiceLevel = null;

	/** The start entry of the choice group currently being processed */
	private ICMStartChoiceGroupEntryImpl choiceGroup = null;

	/** The XML template location name of the current choice */
	private String choiceLocation = null;

	/** True while the options of a choice are being processed */
	private boolean choiceProcessing = false;

	/** The repeat entry currently being filled */
	private ICMRepeatEntryImpl repeat = null;

	/** Name and namespace of the element or type being processed */
	private String typeName = null;
	private String typeNameSpace = null;

	/** Default (or fixed) value of the element being processed */
	private String defaultValue = null;

	/** The internal XPath of the element being processed */
	private StringBuilder xpath = null;

	/** Element declaration processed in place of the particle's content */
	private XSDElementDeclaration delegate = null;

	/** The head of the substitution group being processed */
	private XSDElementDeclaration currentSubstitutionGroup = null;

	/** The attributes of the complex type being processed */
	private List<XSDAttributeUse> attrsList = null;

	/** Properties that replace the annotations of suppressed fields */
	private List<Properties> overRideProperties = null;

	/** xsi:type written on the element of a global type */
	private QName xsiType = null;

	/** Choice numbering: the number of options and the current option */
	private int totalChoices = 0;
	private int thisChoice = 0;

	/** Offset of the count field of an in-line variably repeating array */
	private long offsetOfCountField = 0L;

	private boolean forceOptional = false;
	private boolean inLineVariablyRepeating = false;
	private boolean mixedContent = false;
	private boolean nillable = false;
	private boolean optionalModelGroup = false;
	private boolean optionalArray = false;
	private boolean replacementForSuppressedElement = false;
	private boolean supressSuffixedPaddingMessage = false;
	private boolean syntheticElement = false;
	private boolean treatAsStructure = false;

	protected ICMSchemaParsingState() {
	}

	protected ICMLevelState getCurrentLevelState() {
		return currentLevelState;
	}

	protected void setCurrentLevelState(ICMLevelState currentLevelState) {
		this.currentLevelState = currentLevelState;
	}

	protected ICMLevelState getChoiceLevel() {
		return choiceLevel;
	}

	protected void setChoiceLevel(ICMLevelState choiceLevel) {
		this.choiceLevel = choiceLevel;
	}

	protected ICMStartChoiceGroupEntryImpl getChoiceGroup() {
		return choiceGroup;
	}

	protected void setChoiceGroup(ICMStartChoiceGroupEntryImpl choiceGroup) {
		this.choiceGroup = choiceGroup;
	}

	protected void setChoiceLocation(String choiceLocation) {
		this.choiceLocation = choiceLocation;
	}

	protected boolean isChoiceProcessing() {
		return choiceProcessing;
	}

	protected void setChoiceProcessing(boolean choiceProcessing) {
		this.choiceProcessing = choiceProcessing;
	}

	protected void setRepeat(ICMRepeatEntryImpl repeat) {
		this.repeat = repeat;
	}

	protected String getTypeName() {
		return typeName;
	}

	protected void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	protected String getTypeNameSpace() {
		return typeNameSpace;
	}

	protected void setTypeNameSpace(String typeNameSpace) {
		this.typeNameSpace = typeNameSpace;
	}

	protected String getDefaultValue() {
		return defaultValue;
	}

	protected void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	protected StringBuilder getXpath() {
		return xpath;
	}

	protected void setXpath(StringBuilder xpath) {
		this.xpath = xpath;
	}

	protected XSDElementDeclaration getDelegate() {
		return delegate;
	}

	protected void setDelegate(XSDElementDeclaration delegate) {
		this.delegate = delegate;
	}

	protected XSDElementDeclaration getCurrentSubstitutionGroup() {
		return currentSubstitutionGroup;
	}

	protected void setCurrentSubstitutionGroup(XSDElementDeclaration currentSubstitutionGroup) {
		this.currentSubstitutionGroup = currentSubstitutionGroup;
	}

	protected List<XSDAttributeUse> getAttrsList() {
		return attrsList;
	}

	protected void setAttrsList(List<XSDAttributeUse> attrsList) {
		this.attrsList = attrsList;
	}

	protected List<Properties> getOverRideProperties() {
		return overRideProperties;
	}

	protected void setOverRideProperties(List<Properties> overRideProperties) {
		this.overRideProperties = overRideProperties;
	}

	protected QName getXsiType() {
		return xsiType;
	}

	protected void setXsiType(QName xsiType) {
		this.xsiType = xsiType;
	}

	protected int getTotalChoices() {
		return totalChoices;
	}

	protected void setTotalChoices(int totalChoices) {
		this.totalChoices = totalChoices;
	}

	protected int getThisChoice() {
		return thisChoice;
	}

	protected void setThisChoice(int thisChoice) {
		this.thisChoice = thisChoice;
	}

	protected long getOffsetOfCountField() {
		return offsetOfCountField;
	}

	protected void setOffsetOfCountField(long offsetOfCountField) {
		this.offsetOfCountField = offsetOfCountField;
	}

	protected boolean getForceOptional() {
		return forceOptional;
	}

	protected void setForceOptional(boolean forceOptional) {
		this.forceOptional = forceOptional;
	}

	protected boolean getInLineVariablyRepeating() {
		return inLineVariablyRepeating;
	}

	protected void setInLineVariablyRepeating(boolean inLineVariablyRepeating) {
		this.inLineVariablyRepeating = inLineVariablyRepeating;
	}

	protected boolean getMixedContent() {
		return mixedContent;
	}

	protected void setMixedContent(boolean mixedContent) {
		this.mixedContent = mixedContent;
	}

	protected boolean getNillable() {
		return nillable;
	}

	protected void setNillable(boolean nillable) {
		this.nillable = nillable;
	}

	protected boolean getOptionalModelGroup() {
		return optionalModelGroup;
	}

	protected void setOptionalModelGroup(boolean optionalModelGroup) {
		this.optionalModelGroup = optionalModelGroup;
	}

	protected boolean isOptionalArray() {
		return optionalArray;
	}

	protected void setOptionalArray(boolean optionalArray) {
		this.optionalArray = optionalArray;
	}

	protected boolean getReplacementForSuppressedElement() {
		return replacementForSuppressedElement;
	}

	protected void setReplacementForSuppressedElement(boolean replacementForSuppressedElement) {
		this.replacementForSuppressedElement = replacementForSuppressedElement;
	}

	protected boolean getSupressSuffixedPaddingMessage() {
		return supressSuffixedPaddingMessage;
	}

	protected void setSupressSuffixedPaddingMessage(boolean supressSuffixedPaddingMessage) {
		this.supressSuffixedPaddingMessage = supressSuffixedPaddingMessage;
	}

	protected boolean getSyntheticElement() {
		return syntheticElement;
	}

	protected void setSyntheticElement(boolean syntheticElement) {
		this.syntheticElement = syntheticElement;
	}

	protected boolean getTreatAsStructure() {
		return treatAsStructure;
	}

	protected void setTreatAsStructure(boolean treatAsStructure) {
		this.treatAsStructure = treatAsStructure;
	}
}
