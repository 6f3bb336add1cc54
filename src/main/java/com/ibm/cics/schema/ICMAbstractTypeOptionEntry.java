package com.ibm.cics.schema;

import javax.xml.namespace.QName;

/**
 * One concrete type that may stand in for an abstract type.
 */
public interface ICMAbstractTypeOptionEntry extends ICMEntry {

	public int getNumericValue();

	public QName getTypeQName();
}
