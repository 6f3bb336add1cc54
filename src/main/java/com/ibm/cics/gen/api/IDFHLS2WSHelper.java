package com.ibm.cics.gen.api;

/**
 * Helper for DFHLS2WS.
 */
public interface IDFHLS2WSHelper extends IBottomUpHelper {
}
