package com.ibm.cics.wsdl.c;

import com.ibm.cics.schema.ICM;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * <P>
 * This class forms the core of intermediate representation of data type.
 */
public abstract class UserType
{
	static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor " +
		"5655-Y04 " +
		"(c) Copyright Example Vendor Inc. 2004, 2011 All Rights Reserved. US Government Users " +
		"Restricted Rights - Use, duplication or disclosure restricted by GSA ADP " +
		"Schedule Contract with Example Vendor Inc.";
	
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";
	
	static final int STRUCT = 0;
	
	static final int ALIAS = 1;
	
	static final int PRIMITIVE = 2;
	
	/**
	 * The name of the type, i.e the C <tt>typedef</tt> name
	 */
	protected String typeName;
	/**
	 * The number of items in the members collection
	 */
	protected int memberCount = 0;
	/**
	 * The type of ICM data type. Each ICM data type is represented as a java type.
	 */
	protected ICM.ICMDataType icmType = null;
	
	/**
	 * The largest alignment requirement of any member. 
	 */
	protected int lar = 0;
	
	/**
	 * Members of the data type
	 */
	private Map<Integer, Object> members= new TreeMap<Integer, Object>();

	/**
	 * The mapping strategy according to which this type was generated.
	 */
	private ICM.VaryingLength mappingStrategy = ICM.VaryingLength.NO_VARYING_STRATEGY;
	
	/**
	 * Return the strategy for mapping variable length arrays 
	 * that was used for this type.
	 * 
	 * @return the strategy for mapping variable length arrays 
	 * that was used for this type
	 */
	public ICM.VaryingLength getMappingStrategy() {
		return mappingStrategy;
	}
	
	/**
	 * Set the strategy for mapping variable length arrays that
	 * was used for this type.
	 * 
	 * @param mappingStrategy the strategy for mapping variable length arrays 
	 * that was used for this type
	 */
	public void setMappingStrategy(ICM.VaryingLength mappingStrategy) {
		this.mappingStrategy = mappingStrategy;
	}
	
	abstract int getUserType();
	
	/**
	 * Get the interface name of the data type (the C <tt>typedef</tt> name.)
	 * @return The interface name for the data type.
	 */
	public final String getTypeName()
	{
		return typeName;
	}
	
	/**
	 * Set the type name of the data type (the C <tt>typedef</tt> name.)
	 * @param name The interface name for the data type.
	 */
	public final void setTypeName(String name)
	{
		typeName = name;
	}
	
	/**
	 * Get the ICM type of this data type.
	 * @return The ICM type for this data type.
	 */
	public final ICM.ICMDataType getICMType()
	{
		return icmType;
	}
	
	/**
	 * Get the largest alignment requirement of any member of the data type. 
	 * @return The largest alignment requirement of any member of the data type
	 */
	public final int getLAR()
	{
		return lar;
	}
	
	abstract List<Integer> getDimensions();
	/**
	 * Add a new member to the end of the current list of members.
	 * @param member The new member.
	 */
	public final void addMember(Member member)
	{
		while (members.containsKey(memberCount))
			memberCount++;
		
		members.put(memberCount, member);
		memberCount++;
	}
	
	/**
	 * Add a member into the member collection at the specified position.
	 * @param member The new member.
	 * @param position Position in the data types member collection.
	 */
	public final void addMember(Member member, int position)
	{
		Integer ordinalPos = position;
		
		Object memberAtPos = members.get(ordinalPos);
		
		if (memberAtPos != null)
		{
			if (memberAtPos instanceof List)
			{
				List<Member> clashList = (List<Member>) memberAtPos;
				clashList.add(member);
			}
			else
			{
				List<Object> clashList = new ArrayList<Object>();
				clashList.add(memberAtPos);
				clashList.add(member);
				
				members.put(ordinalPos, clashList);
			}
		}
		else
			members.put(ordinalPos, member);
	}

	/**
	 * Get the list of members in order suitable for generating routines.
	 *
	 * @return The List of members.
	 */
	public final List<Member> getOrderedMembers()
	{
		List<Member> orderedMembers = new ArrayList<Member>();
		
		Iterator<Integer> it = members.keySet().iterator();
		
		while (it.hasNext())
		{
			Integer key = it.next();
			Object item = members.get(key);
			
			if (item instanceof List)
			{
				List<Member> clashList = (List<Member>) item;
				Iterator<Member> clashIt = clashList.iterator();
				
				while (clashIt.hasNext())
					orderedMembers.add(clashIt.next());
			}
			else
				orderedMembers.add((Member) item);
		}
		
		return orderedMembers;
	}
}
