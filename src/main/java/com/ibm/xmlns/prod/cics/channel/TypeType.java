package com.ibm.xmlns.prod.cics.channel;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * The kind of data a container holds.
 */
@XmlEnum
public enum TypeType {
	@XmlEnumValue("char")
	CHAR,
	@XmlEnumValue("bit")
	BIT
}
