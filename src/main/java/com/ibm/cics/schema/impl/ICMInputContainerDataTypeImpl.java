package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMInputContainerDataType;

/**
 * Input information for a container of a channel as used in ICM Generation.
 */
public class ICMInputContainerDataTypeImpl extends ICMInputFieldImpl implements ICMInputContainerDataType {

	private String name;
	private ICM.ContainerDataType type;
	private ICM.ContainerUsage usage;

	/**
	 * @param name the name of the container
	 * @param type whether the container holds text or binary data
	 * @param usage whether the container is required or optional
	 */
	public ICMInputContainerDataTypeImpl(String name, ICM.ContainerDataType type, ICM.ContainerUsage usage) {
		this.name = name;
		this.type = type;
		this.usage = usage;
	}

	/** 
	 * {@inheritDoc}
	 */
	public String getName() {
		return name;
	}

	/** 
	 * {@inheritDoc}
	 */
	public ICM.ContainerDataType getType() {
		return type;
	}

	/** 
	 * {@inheritDoc}
	 */
	public ICM.ContainerUsage getUsage() {
		return usage;
	}

	/** 
	 * {@inheritDoc}
	 */
	public void setUsage(ICM.ContainerUsage usage) {
		this.usage = usage;
	}

	public String toString() {
		return "Container: '" + name + "' type: '" + type + "' usage: '" + usage + "'.";
	}
}
