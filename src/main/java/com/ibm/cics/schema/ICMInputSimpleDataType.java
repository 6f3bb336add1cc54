package com.ibm.cics.schema;

/**
 * An elementary field of a language structure.
 */
public interface ICMInputSimpleDataType extends ICMInputField {

	public String getComment();

	public int getFractionDigits();

	public int getLar();

	public ICM.VaryingLength getMappingStrategy();

	public int getMinLength();

	public String getName();

	public String getOriginalFieldName();

	public ICM.ICMDataType getType();

	public boolean isAligned();

	/**
	 * @return true if another field's number of occurrences depends on this field.
	 */
	public boolean isODOTarget();

	public boolean isSeparateCharacter();

	public boolean isSignLeading();

	public void setAligned(boolean aligned);

	public void setComment(String comment);

	public void setFractionDigits(int numFractionDigits);

	public void setLar(int lar);

	public void setMappingStrategy(ICM.VaryingLength variableMappingStrategy);

	public void setMinLength(int minLength);

	/**
	 * Marks whether another field's number of occurrences depends on this field.
	 */
	public void setODOTarget(boolean odoTarget);

	public void setOriginalFieldName(String fieldName);

	public void setSeparateCharacter(boolean isSeparateCharacter);

	public void setSignLeading(boolean isSignLeading);

	public void setType(ICM.ICMDataType type);
}
