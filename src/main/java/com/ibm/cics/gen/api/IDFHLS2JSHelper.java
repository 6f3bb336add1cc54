package com.ibm.cics.gen.api;

/**
 * Helper for DFHLS2JS.
 */
public interface IDFHLS2JSHelper extends IDFHLS2WSHelper {
}
