package com.ibm.xmlns.prod.cics.channel;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * Whether a container must be present.
 */
@XmlEnum
public enum UseType {
	@XmlEnumValue("required")
	REQUIRED,
	@XmlEnumValue("optional")
	OPTIONAL
}
