package com.ibm.cics.wsdl.ws2ls;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The basic structure of the message to be printed is based around the concept of a "block".
 * 
 * Each main/outer block is separated from other main/outer blocks by a line that only contains a single space.
 * 
 * There is a single current block associated at any one time. However, they can be (arbitrarily) nested. It is the
 * responsibility of the block to list the elements (and sub-blocks) that originated in that block. The top level
 * BlockManager also keeps a list of the outer blocks to enable sequential printing of each block. Empty blocks
 * (i.e, containing no data) are not output.
 */

public class BlockManager {
	
	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2004, 2013 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";
	
    private Block currentBlock;

	private List<Block> printOrder; // Outer blocks only ( in a sequential list )
    
    private boolean jsonMessages = false;
    
    public BlockManager(boolean jsonMessages) {
        printOrder = new ArrayList<Block>();
        currentBlock = null;
        this.jsonMessages = jsonMessages;
    }
    
    /**
     * An inner block (blockType true) is attached to the open current block, so one must be open;
     * either way the new block becomes current.
     */
    public final Block newBlock(String name, boolean blockType, int nestingLevel){
        
        Block block = new Block(name, currentBlock, blockType, nestingLevel);
        
        if(!blockType){
            // Outer block
            printOrder.add(block);
        }else{
            // Inner Block
            currentBlock.addBlock(block);
        }
        
        currentBlock = block;
        
        return currentBlock;
    }
    
    public final Block closeBlock(){
    	
    	
        Block closingBlock = currentBlock;
    	
        // Moving to the parent before the data check lets an empty block be detached from it.
        // Closing with no open block fails here.
        currentBlock = currentBlock.getParent();
		
		// Don't keep it if there's no data to output.
		
		if(!closingBlock.hasData()){
			// Closing an outer block leaves no current block, so only inner blocks have a parent
			// to detach from.
			if (currentBlock != null) {
				currentBlock.removeBlock(closingBlock);
			}
			// For inner blocks this changes nothing, since only outer blocks are added to
			// printOrder.
			printOrder.remove(closingBlock);
		}
		return currentBlock;
    }
	
	public final List<String> getElementsForPrinting(boolean isCLike) {
		List<String> all = new ArrayList<String>();
		Iterator<Block> it = printOrder.iterator();
        
        // Called once per print, before any block's elements are gathered.
        Block.startOuterBlock(jsonMessages,isCLike);

		while (it.hasNext()) {
			Block block = it.next();
			block.getElements(all);
			// Every outer block, including the last, is followed by this separator; with no blocks
			// the list is empty.
			all.add(" "); // A single space is used to delimit blocks in the
							// ws2ls output
		}
		return all;
	}
	
	public final void removeTopBlock(Block b) {
		printOrder.remove(b);
	}
    
}
