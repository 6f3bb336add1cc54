package com.ibm.cics.wsdl.c;

import java.util.List;

/**
 * A C structure: a type whose members are held in the inherited member collection.
 */
public class LanguageStruct extends UserType {

	private boolean packed = false;

	public LanguageStruct() {
	}

	public LanguageStruct(String typeName) {
		this.typeName = typeName;
	}

	public void setPacked(boolean packed) {
		this.packed = packed;
	}

	public boolean isPacked() {
		return packed;
	}

	final int getUserType() {
		return STRUCT;
	}

	final List<Integer> getDimensions() {
		return null;
	}
}
