package com.ibm.cics.schema;

import java.util.List;

/**
 * A record of the data section of an ICM.
 */
public interface ICMEntry {

	public List<ICMAttributeEntry> getAttributes();

	public ICMEntry getLogicalNextEntry();

	public long getOffsetIntoICM();

	public ICM.ICMRecord getTypeEnum();
}
