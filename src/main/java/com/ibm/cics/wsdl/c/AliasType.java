package com.ibm.cics.wsdl.c;

import java.util.List;

/**
 * A C <tt>typedef</tt> that names another type. The type name is that of the type
 * the alias stands for, so that a member of the alias type resolves to it.
 */
public class AliasType extends UserType {

	private List<Integer> dimensions;

	public AliasType(String aliasName, String targetTypeName, List<Integer> dimensions) {
		this.typeName = targetTypeName;
		this.dimensions = dimensions;
	}

	final int getUserType() {
		return ALIAS;
	}

	final List<Integer> getDimensions() {
		return dimensions;
	}
}
