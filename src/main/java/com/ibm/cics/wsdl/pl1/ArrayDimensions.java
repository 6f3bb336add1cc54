package com.ibm.cics.wsdl.pl1;

import com.ibm.cics.wsdl.common.Logging;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ArrayDimensions {
  
  static final String COPYRIGHT=
    "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2004, 2016 " +
    "All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure " +
    "restricted by GSA ADP Schedule Contract with IBM Corp.";
  private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";
  
  List<Integer> values;        // The value of each dimension 
  
  /** for writing to the logs */
  protected PrintStream log = Logging.getPrintStream();

  /**
   * Constructor for ArrayDimensions 
   * @param xString the comma separated list of dimensions
   */
  ArrayDimensions(String xString) {
    values = new ArrayList<Integer>();
    interpretDimensions(xString);
  }
  
  /**
   * Work out the array's dimensions
   */
  private void interpretDimensions(String xString) 
  {
    StringTokenizer dimensions = new StringTokenizer(xString, ",");
    while(dimensions.hasMoreElements()) {
      String value = (String)dimensions.nextElement();
      
      int x=0,y=0;
      boolean secondTime = false;
      boolean range = false;
      StringTokenizer ranges = new StringTokenizer(value, ":");
      while(ranges.hasMoreElements()) {
        String xString1 = (String)ranges.nextElement();
        try {
          Integer xInt = new Integer(xString1);
          if (!secondTime) {
            x = xInt.intValue();
            secondTime = true;
          } else {
            y = xInt.intValue();
            range = true;
          }
        } catch (NumberFormatException nfe) {
          Logging.writeMessage(
              12, 
              "DFHPI9543E", 
              new Object[] {xString1});
        }
      }
      
      int z = Math.abs(x-y);
      if (range) z++; // Make the range inclusive
      log.println("Adding array space of '"+z+"'");
      values.add(Integer.valueOf(z));
    }   
  }

  /**
   * Returns the number of dimensions in this array
   * @return the number of dimensions in this array
   */
  protected int getNumValues() {
    return values.size();
  }

  /** 
   * Returns the dimension's size for a specified dimension. 
   * @param num the number of the dimension
   * @return the dimension's size for a specified dimension
   */
  protected int getDimension(int num) {
    return values.get(num).intValue();
  }
  
}
