package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICMException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Hold a list of the Constant Section Entries
 */
public class ICMConstantsSectionHolder {
    static final String COPYRIGHT =            "Licensed Materials - Property of Examplesoft " +
                                                       "5655-Y04 " +
                                                       "(c) Copyright Examplesoft 2004, 2015 " +
                                                       "All Rights Reserved. " +
                                                       "US Government Users Restricted Rights - Use, duplication or disclosure " +
                                                       "restricted by GSA ADP Schedule Contract with Examplesoft.";
    private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /** Stores constants in the order they are added */
    private List < ICMConstantsSectionEntry > allConstantsOrdered = new LinkedList < ICMConstantsSectionEntry > ();
    
    /** Stores constants against the native Java object that they represent */
    private Map<Object, ICMConstantsSectionEntry> allConstantsMap = new HashMap<Object, ICMConstantsSectionEntry>();
    
    /** Stores element/namespace pairs */
    private Map<String, String> elementToNameSpace = new HashMap<String, String>();
    
    /** Signal an element has clashed */
	private boolean elementClashes = false;
	
    private boolean attributesUsed = false;

    /**
     * Add an entry to the holder 
     * @param constant - the constant value (a String or a byte array)
     * @param maxLength - the maximum field length for this element
     * @return the entry for the constant, reused if already present
     * @throws ICMException if the constant is null or of an unsupported type
     */
    public ICMConstantsSectionEntry createConstant(Object constant, long maxLength) throws ICMException {
        ICMConstantsSectionEntry sce = null;

        sce = allConstantsMap.get(constant);

        if (sce != null)
        {
        	// Constant already there so we can reuse it
        	return sce;
        }

        if (constant instanceof String) {
            sce = new ICMConstantsSectionEntry((String)constant, maxLength);
		} else if (constant instanceof byte[]){
			sce = new ICMConstantsSectionEntry((byte[])constant, maxLength);
		} else {
			if (constant != null)
			{
				throw new ICMException("INTERNAL ERROR: Invalid type: " + constant.getClass());
			}
			else
			{
				throw new ICMException("INTERNAL ERROR: constant is null");
			}
		}
        allConstantsOrdered.add(sce);
        allConstantsMap.put(constant, sce);
        return sce;
    }
    
    /**
     * Checks an element and namespace pair against the ones we have
     * already seen. Returns with clash set.
     * @param element the element
     * @param namespace the namespace
     * @return true if a clash has occurred
     */
    protected boolean checkForNameSpaceClashes(String element, String namespace) {
    	if(elementToNameSpace.containsKey(element))
    	{
    		String target = elementToNameSpace.get(element);
    		if(target != null)
    		{
    			if(target.equals(namespace))
    			{
    				// No changes required
    			}
    			else
    			{
    				/*
    				 * Clash of the same element with a different namespace
    				 * Set the flag
    				 */
    				elementClashes = true;
    				return true;
    			}
    		}
    	}
	    elementToNameSpace.put(element, namespace);
	    return false;
    }
    
    protected boolean getElementClashes() {
    	return elementClashes;
    }
    
    protected void setElementClashes(boolean clash) {
    	elementClashes = clash;
    }
    
    protected boolean isAttributesUsed()
    {
    	return attributesUsed;
    }
    
    protected void setAttributesUsed()
    {
    	this.attributesUsed = true;
    }
    

    /**
     * algor to find commonality between strings and compress constants section
     */
    public void compressConstants() {
        ICMConstantsSectionEntry constants[] = allConstantsOrdered.toArray(new ICMConstantsSectionEntry[allConstantsOrdered.size()]);
        for (int entry=0;entry<constants.length;entry++) {
            ICMConstantsSectionEntry constant = constants[entry];
            Iterator<ICMConstantsSectionEntry> candidates = allConstantsOrdered.iterator();
            while (candidates.hasNext()) {
                ICMConstantsSectionEntry candidate = candidates.next();
                if (constant == candidate) {
                    continue;
                }
                int pos = candidate.find(constant.getBytes());
                if (pos > -1) {
                    constant.assignDelegate(candidate, pos);
                    allConstantsOrdered.remove(constant);
                    break;
                }
            }
        }
    }
    
    // sets the offsets for all constants in  this section
    protected long setOffsets(long baseOffset)throws ICMException {
        Iterator<ICMConstantsSectionEntry> it = allConstantsOrdered.iterator();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        long offset = baseOffset;
        while (it.hasNext()) {
            ICMConstantsSectionEntry cse = it.next();
            cse.setOffset(offset);
            offset += cse.getLength();
            try {
            	if (cse.getConstant() != null){
            		baos.write(cse.getBytes());
            	}
            } catch(IOException ioe){
            	ICMException ex = new ICMException("INTERNAL ERROR: IO Exception.");
        		ex.initCause(ioe);
        		throw (ex);
            }
        }
        return offset;
    }
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		Iterator<ICMConstantsSectionEntry> it = allConstantsOrdered.iterator();
		while (it.hasNext()) {
			ICMConstantsSectionEntry cse = it.next();
			sb.append("  ");
			sb.append(cse.toString());
			sb.append(LINE_SEPARATOR);
		}
		return sb.toString();
	}

	/**
	 * Return a byte array representing the binary data held in the constants section.
	 * @return the binary data representing the contents of the constants section.
	 * @throws ICMException
	 */
	protected byte[] toByteArray() throws ICMException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Iterator<ICMConstantsSectionEntry> it = allConstantsOrdered.iterator();
        while (it.hasNext()) {
            ICMConstantsSectionEntry cse = it.next();
            try {
            	if (cse.getBytes() != null){
            		baos.write(cse.getBytes());
            	}
            } catch(IOException ioe){
            	ICMException ex = new ICMException("INTERNAL ERROR: IO Exception.");
        		ex.initCause(ioe);
        		throw (ex);
            }
        }
        return baos.toByteArray();
	}

	class ICMConstants_COMP implements Comparator<Object> {
		public int compare(Object o1, Object o2) {
			ICMConstantsSectionEntry constSec1 = (ICMConstantsSectionEntry) o1;
			ICMConstantsSectionEntry constSec2 = (ICMConstantsSectionEntry) o2;
			if (constSec1.getOffset() > constSec2.getOffset())
				return 1;
			else if (constSec1.getOffset() < constSec2.getOffset())
				return -1;
			else
				return 0;
		}
	}

	public byte[] sortEntry(Charset CodePage) throws UnsupportedEncodingException 
	{
		
		ICMConstantsSectionEntry constants[] = allConstantsOrdered.toArray(new ICMConstantsSectionEntry[allConstantsOrdered.size()]);
		ICMConstants_COMP comparator = new ICMConstants_COMP();
		Arrays.sort(constants,comparator);

		int totalBytes = 0;
		for(int i = 0; i < constants.length; i++)
		{
			totalBytes = totalBytes + constants[i].getLength();
		}
		
		byte[] constantsByteArray = new byte[totalBytes]; 
		int currentPos = 0;
		int XMLTemplateNum = constants.length;
		
		for (int currentTemplate = 0; currentTemplate < XMLTemplateNum; currentTemplate++) {             
			
			byte[] currentByteArray = constants[currentTemplate].getConstant().getBytes(CodePage);
			
			for (int i = 0; i<currentByteArray.length; i++) 
			{
				constantsByteArray[currentPos+i] = currentByteArray[i];
			}			   
			currentPos += currentByteArray.length;
		}
		
		return constantsByteArray;            
	}
	
}
