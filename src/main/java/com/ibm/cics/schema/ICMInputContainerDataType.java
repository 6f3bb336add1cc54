/*
 * Describes one channel container by name, type and usage; of these, only the usage can be
 * changed.
 */
package com.ibm.cics.schema;

/**
 * A container of a channel.
 */
public interface ICMInputContainerDataType extends ICMInputField {

	public String getName();

	public ICM.ContainerDataType getType();

	public ICM.ContainerUsage getUsage();

	public void setUsage(ICM.ContainerUsage usage);
}
