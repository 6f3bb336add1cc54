/*
 * Runs the web services assistant API twice: a bottom-up DFHLS2WS run for COBOL program XC001,
 * then a top-down DFHWS2LS run for XC003. Each run fills a fresh parameter object from the
 * Factory, creates its own assistant, calls it and prints the return code and all messages. The
 * two runs share only the directory constants.
 */
package com.ibm.cics.gen.api.example;

import com.ibm.cics.gen.api.Factory;
import com.ibm.cics.gen.api.IAssistantParameters;
import com.ibm.cics.gen.api.IAssistantResponse;
import com.ibm.cics.gen.api.ICICSWebServicesAssistant;

public class Sample {
	
	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-YA1 (c) Copyright IBM Corp. 2005, 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private static final String SCCSID = "%Z% %W% %I% %E% %U%";
	
	/**
	 * Relative to the working directory, with backslash separators and a trailing one, so
	 * appending a name gives paths such as test\bottomup\XC001.wsbind.
	 */
	private final static String XC001_DIR = "test\\bottomup\\";
	
	private final static String XC003_DIR = "test\\topdown\\";

	public static void main(String[] args) 
	{
		// Each run catches its own exceptions, so the top-down run still happens when the
		// bottom-up one fails.
		doBUP();
		doTD();
	}

	private static void doBUP() 
	{
		IAssistantParameters param = Factory.createAssistantParameters();
		param.setParamLANG("COBOL");
		param.setParamPDSLIB(XC001_DIR);
		param.setParamPGMINT("COMMAREA");
		param.setParamPGMNAME("XC001");
		// The same member serves as both the request and the response structure here, whereas the
		// top-down run names separate input and output members.
		param.setParamREQMEM("XC001.cbl");
		param.setParamRESPMEM("XC001.cbl");
		param.setParamURI("/xmletest/XC001");
		param.setParamWSBIND(XC001_DIR + "XC001.wsbind");
		param.setParamWSDL(XC001_DIR + "XC001.wsdl");
		param.setParamLOGFILE(XC001_DIR + "XC001.log");

		try 
		{
			ICICSWebServicesAssistant cwsa = Factory.createCICSWebServicesAssistant();

			System.out.println("WSAssistants version number is: " + cwsa.getVersionInformation());

			IAssistantResponse ar = cwsa.DFHLS2WS(param);

			// A nonzero return code is only printed; the method goes on to list the messages
			// either way.
			System.out.println("DFHLS2WS:AssistantResponse.getReturnCode():" + ar.getReturnCode());

			System.out.println("----AssistantResponse.getMessages()----");
			String[] msgs = ar.getAllMessages();
			for(int i=0;i<msgs.length;i++)
			{
				System.out.println(msgs[i]);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void doTD() 
	{
		IAssistantParameters param = Factory.createAssistantParameters();
		param.setParamLANG("COBOL");
		param.setParamPDSLIB(XC003_DIR);
		param.setParamPGMINT("COMMAREA");
		// Only the top-down run sets a binding name.
		param.setParamBINDING("XC003Binding");		
		param.setParamPGMNAME("XC003");
		param.setParamREQMEM("XC003I.cbl");
		param.setParamRESPMEM("XC003O.cbl");
		param.setParamURI("/xmletest/XC003");
		param.setParamWSBIND(XC003_DIR + "XC003.wsbind");
		param.setParamWSDL(XC003_DIR + "XC003.wsdl");
		param.setParamLOGFILE(XC003_DIR + "XC003.log");

		try 
		{
				ICICSWebServicesAssistant cwsa = Factory.createCICSWebServicesAssistant();
				
				IAssistantResponse ar = cwsa.DFHWS2LS(param);

				System.out.println("DFHWS2LS:AssistantResponse.getReturnCode():" + ar.getReturnCode());

				System.out.println("----AssistantResponse.getMessages()----");
				String[] msgs = ar.getAllMessages();
				for(int i=0;i<msgs.length;i++)
				{
					System.out.println(msgs[i]);
				}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
