package com.ibm.cics.wsdl.ws2ls;

import com.ibm.cics.schema.ICMFixedRepeatEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class Block implements IElement {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2004, 2013 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	protected static final boolean INNER_BLOCK = true;
	protected static final boolean OUTER_BLOCK = false;

	private String name;
	private List<IElement> elements;
	private Block parent;
	private boolean blockType;
	private int nestingLevel;
	private Stack<ICMFixedRepeatEntry> dimensionStack = new Stack<ICMFixedRepeatEntry>();
	private boolean hasData; // Containing data means the block itself directly has data, not data in embedded blocks

	private int endNonStrucRepeatsNeeded = 0; // number of end macro's needed (non structure arrays)

	private static int level = 0;
	private static boolean isCLike = false;
	private static boolean jsonMessages = false;
    
    private static final int SKIP_LEVEL = 2;

	Block(String theName, Block theParent, boolean theBlockType, int theNestingLevel) {
		name = theName;
		parent = theParent;
		hasData = false;
		blockType = theBlockType;
		nestingLevel = theNestingLevel;
		elements = new ArrayList<IElement>();
	}

	public final String getName() {
		return name;
	}

	public final Block getParent() {
		return parent;
	}

	@Override
	public final void getElements(List<String> list) {
        level++;
		int firstElement = 0;
        int lastElement = elements.size();
        
        if(jsonMessages&&(level == SKIP_LEVEL)){
        	//skip DFHWS level if not repeating or very first char of variable does not start with (

			//Note: C-like languages have start and end levels
			//       PLI has just one DFHWS level to ignore (skip the first element)
			//       C-like languages have two DFHWS levels to ignore (skip first and last elements)

			//First analyse first element to see if repeats or string/variable suffix is found
        	//we only skip if no repeats (OCCURS) or string suffix is found (e.g. we have one inner element, which should be suppressed)
			boolean suppressDFHWrapper = true;
			
			if (lastElement > 0) {
				IElement first = elements.get(0);
				if (isCLike) {
					first = elements.get(lastElement - 2); // skip the "};" line and "}" line
				}
				if(first.getType() == IElement.ELEMENT){
					Element firstEl = (Element)first;
					String firstLine = firstEl.getLine();
					if(firstLine.contains(" OCCURS ")){
						suppressDFHWrapper = false;
					}else if(firstLine.contains("(")){
						suppressDFHWrapper = false;
                    }else if(firstLine.contains("[")){
						suppressDFHWrapper = false;
					}
				}
			}
			
			if(suppressDFHWrapper){
				firstElement = firstElement + 1; // because skipping first element
				if (isCLike) {
					firstElement = firstElement + 1; // because skipping first element
	
					lastElement = lastElement - 2; // because skipping last element
				}
			}

		}
		
		int i = firstElement;
		while(i < lastElement){ //we don't want to go as far as the final closing } in C-like languages
        	IElement e = elements.get(i);
			e.getElements(list);
			i++;
		}
        
	}
    
    public static void startOuterBlock(boolean forJsonMessages, boolean isCLikeLanguage) {
        level = 0;
        jsonMessages = forJsonMessages;
        isCLike = isCLikeLanguage;
    }

	public final Element getLastLine() {
		if (elements.size() == 0)
			return null;
		IElement elem = elements.get(elements.size() - 1);
		if (elem.getType() == IElement.ELEMENT) {
			Element e = (Element) elem;
			String line = e.getLine();
			if (line.equals(" "))// Ignore last line if contains just a single space
				elem = elements.get(elements.size() - 2);
			if (elem.getType() == IElement.ELEMENT)
				return (Element) elem;
		}
		return ((Block) elem).getLastLine();
	}

	public final Element getLastLineWithCommaAtEnd() {
		for (int i = elements.size() - 1; i >= 0; i--) {

			IElement elem = elements.get(i);

			if (elem.getType() == IElement.BLOCK)
				return ((Block) elem).getLastLineWithCommaAtEnd();
			if (elem.getType() == IElement.ELEMENT) {
				Element e = (Element) elem;
				String line = e.getLine();
				if (line.trim().endsWith(","))
					return (Element) elem;
			}
		}
		return null;
	}

	public final void addElement(String s) {
		elements.add(new Element(s));
	}

	public final void removeBlock(Block b) {
		elements.remove(b);
	}

	public final void addDataElement(String s) {
		hasData = true;
		elements.add(new Element(s));
	}

	public final void addElements(List<String> newElements) {
		for (Iterator<String> it = newElements.iterator(); it.hasNext();)
			elements.add(new Element(it.next()));
	}

	public final void addBlock(Block b) {
		elements.add(b);
	}

	public final void addDimensions(Stack<ICMFixedRepeatEntry> dimensions) {
		while (!dimensions.isEmpty()) {
			dimensionStack.push(dimensions.pop());
		}
		endNonStrucRepeatsNeeded = dimensionStack.size();
	}

	public final void decrementEndNonStrucRepeatsOutstanding() {
		endNonStrucRepeatsNeeded--;
	}

	public final boolean isNonStrucRepeatsNeeded() {
		if (endNonStrucRepeatsNeeded > 0)
			return true;
		else
			return false;
	}

	public final Stack<ICMFixedRepeatEntry> getDimensions() {
		return dimensionStack;
	}

	public final boolean getBlockType() {
		return blockType;
	}

	public final int getNestingLevel() {
		return nestingLevel;
	}

	@Override
	public final int getType() {
		return IElement.BLOCK;
	}

	public final boolean hasData() {
		boolean rc = false;

		if (!hasData) {
			for (Iterator<IElement> it = elements.iterator(); it.hasNext();) {
				IElement anElement = it.next();
				if ((anElement.getType() == IElement.BLOCK) && ((Block) anElement).hasData()) {
					rc = true;
					break;
				}
			}
		} else
			rc = true;

		return rc;
	}

}
