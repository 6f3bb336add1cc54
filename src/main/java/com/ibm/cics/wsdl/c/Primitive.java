package com.ibm.cics.wsdl.c;

import com.ibm.cics.schema.ICM;

import java.util.List;

public class Primitive extends UserType {

	static final String COPYRIGHT = "Licensed Materials - Property of Example 5655-Y04 (c) Copyright Example Corp. 2004, 2011 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	public Primitive(String typeName, ICM.ICMDataType icmType, int lar, ICM.VaryingLength mappingStrategy) {
		
		this.typeName = typeName;
		this.icmType = icmType;

		// Note that because WSDL base type is a string which can be empty 
		// we have to make sure the lar mostly is at least 1 to avoid
		// zero length arrays which is not nice in any language

		this.lar = lar;

		setMappingStrategy(mappingStrategy);
		if (mappingStrategy == ICM.VaryingLength.NULL_TERMINATED_CHAR_ARRAY) {
			--(this.lar);

			// If the lar dropped from 1 to 0, fall back to a
			// fixed length array of length 1
			if (this.lar == 0) {
				this.lar++;
				setMappingStrategy(ICM.VaryingLength.FIXED_LENGTH_ARRAY);

			}
		}

	}

	public final int getUserType() {
		return 2;
	}

	public final List<Integer> getDimensions() {
		return null;
	}
}
