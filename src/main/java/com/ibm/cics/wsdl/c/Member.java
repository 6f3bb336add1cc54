/*
 * Describes one named field of a C structure and turns it into ICM entries on a LangStruct. The
 * field's type is looked up by name from the LangStruct_C controller and cached. generateICM then
 * picks an emitter by the type's kind: a nested structure, a named type that is unwrapped and
 * emitted again, or one simple data element. Array dimensions wrap the emitted content in matching
 * fixed-repeat start and end entries, so starts, content and ends must be added in that order to
 * keep nesting balanced. Structures recurse through their ordered members.
 */
package com.ibm.cics.wsdl.c;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMInputArrayStartDataType;
import com.ibm.cics.schema.ICMInputSimpleDataType;
import com.ibm.cics.schema.ICMInputStructureStartDataType;
import com.ibm.cics.schema.impl.Factory;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.CICSWSDLParseException;
import com.ibm.cics.wsdl.ls2ws.LangStruct;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Member {

	static final String COPYRIGHT =
		"Licensed Materials - Property of Example 5655-Y04 (c) Copyright Example Corp. 2004, 2013 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	private static final String SCCSID =
		"@(#) ,COM2-201910171409 %I% %E% %U%";

	private String instanceName;
	/**
	 * Cached resolved type; stays null until getType or setType fills it.
	 */
	private UserType type = null;
	private String typeName;
	/**
	 * One entry per array dimension, each giving that dimension's fixed repeat count.
	 */
	private List<Integer> dimensions;
	private LangStruct_C controller;

	public Member(
			LangStruct_C theController,
			String instName,
			String theTypeName,
			List<Integer> theDimensions) {
		instanceName = instName;
		typeName = theTypeName;
		dimensions = theDimensions;
		controller = theController;
	}

	public final String getInstanceName() {
		return instanceName;
	}

	public final String getTypeName() {
		return typeName;
	}

	public final void setTypeName(String theTypeName) {
		typeName = theTypeName;
	}

	public final List<Integer> getDimensions() {
		return dimensions;
	}

	/**
	 * Resolves lazily through the controller; once cached, later setTypeName calls do not refresh
	 * it unless setType is also called.
	 */
	public final UserType getType() throws CICSWSDLParseException {
		if (type == null) {
			type = controller.getUserType(typeName);
		}
		return type;
	}

	public final void setType(UserType theType) {
		type = theType;
	}

	public final void generateICM(
			String instName,
			LangStruct ls,
			Set<String> uniqueNameSet,
			boolean packed)
	throws CICSWSDLException {

		// delegate to the appropriate (sub)type
		switch (getType().getUserType()) {
		case 0 : // structure
			generateStructToIcm(instName, ls, uniqueNameSet);
			break;
		case 1 : // top level type
			generateTypeToIcm(instName, ls, uniqueNameSet, packed);
			break;
		case 2 : // primitive
			generatePrimitiveToIcm(instName, ls, uniqueNameSet, packed);
			break;
		// Any kind outside 0 to 2 is reported as an internal error rather than skipped.
		default :
			// shouldn't ever break
			throw new CICSWSDLException(
					"INTERNAL_ERROR: Value '"
					+ getType().getUserType()
					+ "' for UserType not recognised.");
		}
	}

	private void generateTypeToIcm(
			String instName,
			LangStruct ls,
			Set<String> uniqueNameSet,
			boolean packed)
	throws CICSWSDLException {
		// Looks the type up again by name, replacing the cache and adopting its type name, so the
		// generateICM call below dispatches on the resolved type.
		UserType theType = controller.getUserType(getTypeName());
		setType(theType);
		setTypeName(theType.getTypeName());
		List<Integer> dims = theType.getDimensions();

		int dimCount = 0;
		if (dims != null) {
			dimCount = dims.size();
			Iterator<Integer> it = dims.iterator();
			while (it.hasNext()) {
				Integer dim = (Integer) it.next();

				// generate name for the array

				ICMInputArrayStartDataType field =
					Factory.createICMArrayStartDataType(
							controller.ensureValidXMLString(instanceName, uniqueNameSet),
							dim.intValue());
				// Adds one repeat start per dimension of the named type, before its content.
				ls.addFixedRepeatEntry(field);
			}
		}

		generateICM(instName, ls, uniqueNameSet, packed);

		// Closes exactly as many repeats as were opened above, keeping the entries nested.
		for (int i = 0; i < dimCount; i++) {
			ls.addEndRepeatEntry(Factory.createICMArrayEndDataType());
		}
	}
	private void generatePrimitiveToIcm(
			String instName,
			LangStruct ls,
			Set<String> uniqueNameSet,
			boolean packed) throws CICSWSDLException {

		String name = controller.ensureValidXMLString(instanceName, uniqueNameSet);
		ICMInputSimpleDataType field =
			Factory.createICMSimpleDataType(name, type.getICMType());
		field.setLar(type.getLAR());
		field.setMappingStrategy(type.getMappingStrategy());
		// Packed layout means the element is not aligned.
		field.setAligned(!packed);
		field.setSignLeading(false);
		field.setSeparateCharacter(false);
		field.setSuppressed(false);
		ls.addDataElementEntry(field);

	}

	private void generateStructToIcm(
			String instName,
			LangStruct ls,
			Set<String> uniqueNameSet)
	throws CICSWSDLException {
		String name = controller.ensureValidXMLString(instanceName, uniqueNameSet);

		ICMInputStructureStartDataType structure =
			Factory.createICMStructureStartDataType(name,
					ICM.StructureType.STRUCTURE_STANDARD);

		ls.sendStructStart(structure);

		// A fresh set per structure, so member names only need to be unique among siblings, and
		// the caller's set is left untouched.
		uniqueNameSet = new HashSet<String>();
		Iterator<Member> it = getType().getOrderedMembers().iterator();
		while (it.hasNext()) {
			Member member = it.next();
			List<Integer> dims = member.getDimensions();
			// Unlike the named-type path, this assumes each member's dimensions list is not null.
			int dimCount = dims.size();
			Iterator<Integer> it2 = dims.iterator();
			// generate arrays required to hold this member
			while (it2.hasNext()) {
				Integer dim = (Integer) it2.next();

				String memberName = member.getInstanceName();
				ICMInputArrayStartDataType array =
					Factory.createICMArrayStartDataType(memberName, dim.intValue());
				ls.addFixedRepeatEntry(array);
			}
			// Every member inherits the packing of this enclosing structure, which must be a
			// LanguageStruct for the cast to succeed.
			boolean newPacked = ((LanguageStruct) getType()).isPacked();
			member.generateICM(this.instanceName, ls, uniqueNameSet, newPacked);
			// For dimensions [3, 4], two starts (3 then 4) precede the member's entries and two
			// ends follow them.
			for (int i = 0; i < dimCount; i++) {
				ls.addEndRepeatEntry(Factory.createICMArrayEndDataType());
			}
		}

		// The structure is closed only after every member has been emitted.
		ls.sendStructEnd(Factory.createICMStructureEndDataType());
	}
}
