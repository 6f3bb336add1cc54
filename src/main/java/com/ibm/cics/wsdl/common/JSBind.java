/*
 * Produces a JSON binding file by assembling an XML document in memory, starting from
 * createXMLDocument, and passing it to saveBindFile with the bundle name and schema file. The
 * document holds runtime and build attributes, the schema name, a timestamp, optional vendor data,
 * one entry per element and per data type carrying its serialised ICM in Base64, and the code
 * pages. The three getters supply the .jsbind extension, the jsbinds/ bundle subdirectory and the
 * JSONTRANSFRM resource type.
 */
package com.ibm.cics.wsdl.common;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.util.ByteArray;
import com.ibm.cics.schema.util.CodePageHelper;
import com.ibm.cics.wsdl.CICSWSDLException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

public class JSBind extends XSDBind {

	static final String COPYRIGHT = 

"Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2008, 2015 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
 
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";
	
	/**
	 * Every element is ended with the platform line separator, so the saved file uses the host's
	 * line endings.
	 */
	private final static String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * 
	 * @param outputInUTF8
	 * @param outputInUsEBCDIC
	 * @param setEncoding
	 */
	
	public JSBind(boolean outputInUTF8, boolean outputInUsEBCDIC,
			boolean setEncoding) {
		super(outputInUTF8, outputInUsEBCDIC, setEncoding);
	}

	/**
	 * Build the JSON bind file and save it
	 * @return the saved bind file
	 * @throws IOException
	 */
	
	public File buildXSDBindFile(String bindFileName, String fileNameStub,
			String cicsTSVersion, java.util.Date timestamp,
			String applCCSID, String alternativeCCSID, List<QName> elementName,
			List<ICM> icmList, List<QName> dataTypeName, List<ICM> dataTypeICMList, 
			String mappingLevel, String bundleName, File xsdFile, String vendorProgramName, byte[] vendorMetadata)
	 throws IOException, CICSWSDLException, JAXBException, ICMException {
		/*
		 * Build XML
		 */

		StringBuilder output =	createXMLDocument();
		
		output.append("<JSBind runtimeLevel=\"");
		output.append(cicsTSVersion);
		// Build and release are added only when ParmChecker holds a value other than "Not Found".
		// Each append begins by closing the previous attribute's quote, so the quote before xmlns
		// closes whichever attribute was written last.
		if (!"Not Found".equals(ParmChecker.BUILD_LEVEL_NAME)) {
			output.append("\" build=\"");
			output.append(ParmChecker.BUILD_LEVEL_NAME);
		}
		if (!"Not Found".equals(ParmChecker.BUILD_LEVEL_RELEASE)) {
			output.append("\" release=\"");
			output.append(ParmChecker.BUILD_LEVEL_RELEASE);
		}
		output.append("\" xmlns=\"http://www.ibm.com/software/htp/cics/jsbind\"");
		output.append(">" + LINE_SEPARATOR);

		output.append("  <schema>");
		output.append(fileNameStub);
		output.append("</schema>" + LINE_SEPARATOR);

		output.append("  <timestamp>");
		// Minute precision only; a time of 14:05 ends the value with 1405.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		output.append(sdf.format(timestamp));
		output.append("</timestamp>" + LINE_SEPARATOR);

		if (vendorProgramName != null) {
			output.append("  <vendorProgramName>");
			output.append(vendorProgramName);
			output.append("</vendorProgramName>" + LINE_SEPARATOR);

			// Vendor metadata is written only when a vendor program name is also present;
			// otherwise it is ignored.
			if (vendorMetadata != null) {
				output.append("  <vendorProgramMetadata>" + LINE_SEPARATOR);
				output.append(ByteArray.byteArrayToBase64Binary(vendorMetadata));
				output.append(LINE_SEPARATOR);
				output.append("  </vendorProgramMetadata>" + LINE_SEPARATOR);
			}
		}

		// elementName and icmList are matched by index, so icmList must have at least as many
		// entries as elementName or get throws IndexOutOfBoundsException.
		if (elementName != null) {
			for (int i = 0; i < elementName.size(); i++) {
		
				QName element = (QName) elementName.get(i);
				output.append("  <object name=\"");
				// Only the local part is written, so the element's namespace does not appear here,
				// unlike the type entries below.
				output.append(element.getLocalPart());
				output.append("\">" + LINE_SEPARATOR);
		
				output.append("    <metadata mappingLevel=\"");
				output.append(mappingLevel);
				output.append("\">" + LINE_SEPARATOR);
				// Each ICM is serialised to bytes and Base64 encoded, and the same mappingLevel is
				// stamped on every entry.
				output.append(ByteArray.byteArrayToBase64Binary(
						((ICM)(icmList.get(i))).toByteArray()));
				output.append(LINE_SEPARATOR);
				output.append("    </metadata>");
				output.append(LINE_SEPARATOR);
		
				output.append("  </object>");
				output.append(LINE_SEPARATOR);
			}
		}

		// Matched by index with dataTypeICMList under the same rule as the element list.
		if (dataTypeName != null) {
			for (int i = 0; i < dataTypeName.size(); i++) {
		
				QName type = (QName) dataTypeName.get(i);
				output.append("  <type localname=\"");
				output.append(type.getLocalPart());
				output.append("\" namespace=\"");
				output.append(type.getNamespaceURI());
				output.append("\">" + LINE_SEPARATOR);
		
				output.append("    <metadata mappingLevel=\"");
				output.append(mappingLevel);
				output.append("\">" + LINE_SEPARATOR);
				output.append(ByteArray.byteArrayToBase64Binary(
						((ICM)(dataTypeICMList.get(i))).toByteArray()));
				output.append(LINE_SEPARATOR);
				output.append("    </metadata>");
				output.append(LINE_SEPARATOR);		
				
				output.append("  </type>");
				output.append(LINE_SEPARATOR);
			}
		}		
		
		output.append("  <applicationCCSID>");
		// The application CCSID is always written after conversion by CodePageHelper, and the
		// alternative CCSID only when one is given.
		output.append(CodePageHelper.getApplicationCCSID(applCCSID));
		output.append("</applicationCCSID>" + LINE_SEPARATOR);
		
		if (alternativeCCSID != null) {
			output.append("  <alternativeCCSID>");
			output.append(CodePageHelper.getApplicationCCSID(alternativeCCSID));
			output.append("</alternativeCCSID>" + LINE_SEPARATOR);
		}	
		
		output.append("</JSBind>");

		// The returned File is whatever saveBindFile produces for this name, content, bundle and
		// schema.
		return saveBindFile(bindFileName, output, bundleName, xsdFile);
		
	}

	public String getBindFileExtension() {
		return ".jsbind";
	}

	public String getBundleSubDirectory() {
		return "jsbinds/";
	}
	
	public String getBundleResourceType() {
		return "JSONTRANSFRM";
	}
	
}
