package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMBuilder;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMInputArrayEndDataType;
import com.ibm.cics.schema.ICMInputArrayStartDataType;
import com.ibm.cics.schema.ICMInputContainerDataType;
import com.ibm.cics.schema.ICMInputSimpleDataType;
import com.ibm.cics.schema.ICMInputStructureEndDataType;
import com.ibm.cics.schema.ICMInputStructureStartDataType;

import java.io.PrintStream;

/**
 * Creates the ICM builders and the field descriptions that the language
 * structure parsers pass to an ICM.
 */
public class Factory {

	/**
	 * Creates a builder for ICMs described by a WSDL document or an XML schema.
	 * 
	 * @param fileName the WSDL or schema file
	 * @param language the language of the structures (1 to 7)
	 * @param logger the trace stream, or null for no trace
	 * @return the builder
	 * @throws ICMException if the language is not valid
	 */
	public static ICMBuilder createICMBuilderFromWSDL(String fileName, int language, PrintStream logger) throws ICMException {
		return new ICMBuilderImpl(fileName, language, logger);
	}

	/**
	 * Creates a builder for ICMs described by a language structure (the fields
	 * are added to the ICM one by one).
	 * 
	 * @param language the language of the structure (1 to 7)
	 * @param logger the trace stream, or null for no trace
	 * @return the builder
	 * @throws ICMException if the language is not valid
	 */
	public static ICMBuilder createICMBuilderFromLanguageStructure(int language, PrintStream logger) throws ICMException {
		return new ICMBuilderImpl(language, logger);
	}

	public static ICMInputSimpleDataType createICMSimpleDataType(String name, ICM.ICMDataType type) {
		return new ICMInputSimpleDataTypeImpl(name, type);
	}

	/**
	 * An array of fixed size, whose elements are not a structure of their own.
	 */
	public static ICMInputArrayStartDataType createICMArrayStartDataType(String name, int occurs) {
		return new ICMInputArrayStartDataTypeImpl(name, occurs, occurs, false);
	}

	/**
	 * An array of fixed size.
	 * 
	 * @param structural true when each element of the array is a structure
	 */
	public static ICMInputArrayStartDataType createICMArrayStartDataType(String name, int occurs, boolean structural) {
		return new ICMInputArrayStartDataTypeImpl(name, occurs, occurs, structural);
	}

	/**
	 * An array of minOccurs to occurs elements.
	 * 
	 * @param structural true when each element of the array is a structure
	 */
	public static ICMInputArrayStartDataType createICMArrayStartDataType(String name, int minOccurs, int occurs, boolean structural) {
		return new ICMInputArrayStartDataTypeImpl(name, minOccurs, occurs, structural);
	}

	public static ICMInputArrayEndDataType createICMArrayEndDataType() {
		return new ICMInputArrayEndDataTypeImpl();
	}

	public static ICMInputStructureStartDataType createICMStructureStartDataType(String name, ICM.StructureType type) {
		return new ICMInputStructureStartDataTypeImpl(name, type);
	}

	public static ICMInputStructureEndDataType createICMStructureEndDataType() {
		return new ICMInputStructureEndDataTypeImpl();
	}

	public static ICMInputContainerDataType createICMContainerDataType(String name, ICM.ContainerDataType type, ICM.ContainerUsage usage) {
		return new ICMInputContainerDataTypeImpl(name, type, usage);
	}
}
