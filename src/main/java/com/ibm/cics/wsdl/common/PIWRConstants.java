/*
 * Defines three distinct byte codes, 1 to 3, for other code to compare against; as public static
 * final primitives they are compile-time constants copied into callers, so changing a value needs
 * those callers recompiled.
 */
package com.ibm.cics.wsdl.common;

public class PIWRConstants {
    static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-YA1 (c) Copyright IBM Corp. 2022 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    private static final String SCCSID = "%Z% %W% %I% %E% %U%";
    
    public static final byte PIWR_CHANNEL = 1;
    public static final byte PIWR_COMMAREA = 2;
    public static final byte PIWR_NOTAPPLIC = 3;
}
