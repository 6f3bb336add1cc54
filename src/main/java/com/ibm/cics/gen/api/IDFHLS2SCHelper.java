package com.ibm.cics.gen.api;

/**
 * Helper for DFHLS2SC.
 */
public interface IDFHLS2SCHelper extends IBottomUpHelper {
}
