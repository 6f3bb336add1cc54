/*
 * Represents an abstract type as an operation-style binding entry, keeping the type's local name
 * as the entry name and its namespace in the signature field. The accessors read these inherited
 * fields back. Entries are built either from a QName and ICM or parsed from binary binding
 * contents, and they sort by local name.
 */
package com.ibm.cics.wsdl.common;

import com.ibm.cics.schema.ICM;

import javax.xml.namespace.QName;

public class WSBindAbstractTypeEntry extends WSBindOperationEntry implements Comparable<WSBindAbstractTypeEntry>
{
	static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM 5655-Y04 "+
		"(c) Copyright IBM Corp. 2008, 2014 All Rights Reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted " +
		"by GSA ADP Schedule Contract with IBM Corp.";
	private static final String SCCSID = 
		"@(#) ,COM2-201910171409 %I% %E% %U%";
	
	// QName of this abstract type entry
	private QName qname = null;
	
	// Manually create a Abstract Type entry
	public WSBindAbstractTypeEntry(
			QName abstractTypeQName,
			com.ibm.cics.schema.ICM icm)
	{
		// ordinal = 254
		// level = 0
		super(abstractTypeQName.getLocalPart(), icm, null, 254, 0);
		// The namespace goes in the signature field, and getAbstractTypeNameSpace reads it back
		// from there.
		super.setSignature(abstractTypeQName.getNamespaceURI());
		this.qname = abstractTypeQName;
	}
	
	public String getAbstractTypeName()
	{
		return super.getName();
	}
	
	public String getAbstractTypeNameSpace()
	{
		return super.getSignature();
	}
	
	public QName getQName()
	{
		return qname;
	}
	
	public ICM getICM()
	{
		return super.getInputICM();
	}
	
	public int getICMOffset()
	{
		return super.getInputICMOffset();
	}
	
	// Create a Abstract Type entry from the binary file
	public WSBindAbstractTypeEntry(
			byte[] WSBindContents,
			int operationOffset,
			int operationLength,
			int mappingLevel,
			int CCSID,
			byte runtimeLevel)
	throws com.ibm.cics.schema.ICMException,
			java.io.IOException,
			com.ibm.cics.wsdl.CICSWSDLException
	{
		super(WSBindContents, operationOffset, operationLength,
				mappingLevel, CCSID, true, runtimeLevel);
		// The QName is rebuilt from the parsed type name and namespace, because the superclass
		// constructor cannot set this class's private field.
		this.qname = new QName(getTypeNameNS(), getTypeName());
	}
	
	@Override
	public int compareTo(WSBindAbstractTypeEntry o) {
		// Namespaces are ignored here, so types with the same local name in different namespaces
		// compare as equal.
		return getName().compareTo(o.getName());
	} 

}
