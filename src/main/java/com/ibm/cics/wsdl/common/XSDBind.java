package com.ibm.cics.wsdl.common;

import com.ibm.cics.bundle.Bundle;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.util.ByteArray;
import com.ibm.cics.schema.util.CodePageHelper;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.ls2ws.GeneratedXML;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import org.xml.sax.SAXException;

public class XSDBind extends GeneratedXML {

	static final String COPYRIGHT = "Licensed Materials - Property of Example Corp 5655-Y04 "
        + "(c) Copyright Example Corp. 2008, 2015 All Rights Reserved. US Government Users Restricted "
        + "Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	private static final String LINE_SEPARATOR = System.getProperty("line.separator") ;
	
	// public methods

    /**
     * Constructs an XSD Bind Generator
     * 
     * @param outputInUTF8     Set to <code>true</code> to output the bind file in UTF-8 encoding
     * @param outputInUsEBCDIC Set to <code>true</code> to output the bind file in usEBCDIC encoding
     * @param setEncoding      Set to <code>false</code> to not include the encoding in the generated file
     */
	public XSDBind(boolean outputInUTF8, boolean outputInUsEBCDIC, boolean setEncoding) {
		super(outputInUTF8, outputInUsEBCDIC, setEncoding);
	}

    /**
     * Builds the bind file and optionally a bundle. A bundle will be produced if the bundleName has
     * a value.
     * 
     * @param bindFileName   the name of the file to write the bind data to
     * @param schemaName     the name of the schema
     * @param runtimeLevel   the CICS runtime level
     * @param timestamp      the timestamp to record in the bind data
     * @param ccsid          the application CCSID
     * @param altCcsid       the alternative CCSID, or null
     * @param elementQNames  the list of top level elements being bound
     * @param elementICMs    the ICM for each element
     * @param typeQNames     the list of types being bound
     * @param typeICMs       the ICM for each type
     * @param mappingLevel   the mapping level value
     * @param bundleName     the name of the bundle to create, null means no bundle
     * @param schemaFile     the schema to include in the bundle
     * @param vendorProgram  the name of the vendor program used to create the bind file
     * @param vendorMetaData the metadata for the vendor program used
     * @return the generated bind file, or the generated bundle if a bundle name was given
     * @throws IOException
     * @throws ICMException
     * @throws JAXBException
     * @throws SAXException
     * @throws CICSWSDLException
     */
    public File buildXSDBindFile(String bindFileName, String schemaName, String runtimeLevel,
            Date timestamp, String ccsid, String altCcsid,
            List<QName> elementQNames, List<ICM> elementICMs,
            List<QName> typeQNames, List<ICM> typeICMs,
            String mappingLevel, String bundleName, File schemaFile, String vendorProgram, byte[] vendorMetaData)
            throws IOException, ICMException, JAXBException, SAXException, CICSWSDLException {

        StringBuilder output = createXMLDocument();

        output.append("<XSDBind runtimeLevel=\"");
        output.append(runtimeLevel);
        if (!"Not Found".equals(ParmChecker.BUILD_LEVEL_NAME)) {
            output.append("\" build=\"");
            output.append(ParmChecker.BUILD_LEVEL_NAME);
        }
        if (!"Not Found".equals(ParmChecker.BUILD_LEVEL_RELEASE)) {
            output.append("\" release=\"");
            output.append(ParmChecker.BUILD_LEVEL_RELEASE);
        }
        output.append("\" xmlns=\"http://www.ibm.com/software/htp/cics/xsdbind\"");
        output.append(">" + LINE_SEPARATOR);

        output.append("  <schema>");
        output.append(schemaName);
        output.append("</schema>" + LINE_SEPARATOR);

        output.append("  <timestamp>");
        // the format of the timestamp is as follows:
        // yyyy number of year
        // MM number of month in year
        // dd number of day in month
        // HH number of hour in day (0-23)
        // mm number of minute in hour
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        output.append(sdf.format(timestamp));
        output.append("</timestamp>" + LINE_SEPARATOR);

        if (vendorProgram != null) {
            output.append("  <vendorProgramName>");
            output.append(vendorProgram);
            output.append("</vendorProgramName>" + LINE_SEPARATOR);
            if (vendorMetaData != null) {
                output.append("  <vendorProgramMetadata>" + LINE_SEPARATOR);
                output.append(ByteArray.byteArrayToBase64Binary(vendorMetaData));
                output.append(LINE_SEPARATOR);
                output.append("  </vendorProgramMetadata>" + LINE_SEPARATOR);
            }
        }

        if (elementQNames != null) {
            for (int i = 0; i < elementQNames.size(); i++) {
                QName element = elementQNames.get(i);
                output.append("  <element localname=\"");
                output.append(element.getLocalPart());
                output.append("\" namespace=\"");
                output.append(element.getNamespaceURI());
                output.append("\">" + LINE_SEPARATOR);
                output.append("    <metadata mappingLevel=\"");
                output.append(mappingLevel);
                output.append("\">" + LINE_SEPARATOR);
                output.append(ByteArray.byteArrayToBase64Binary(elementICMs.get(i).toByteArray()));
                output.append(LINE_SEPARATOR);
                output.append("    </metadata>");
                output.append(LINE_SEPARATOR);
                output.append("  </element>");
                output.append(LINE_SEPARATOR);
            }
        }

        if (typeQNames != null) {
            for (int i = 0; i < typeQNames.size(); i++) {
                QName type = typeQNames.get(i);
                output.append("  <type localname=\"");
                output.append(type.getLocalPart());
                output.append("\" namespace=\"");
                output.append(type.getNamespaceURI());
                output.append("\">" + LINE_SEPARATOR);
                output.append("    <metadata mappingLevel=\"");
                output.append(mappingLevel);
                output.append("\">" + LINE_SEPARATOR);
                output.append(ByteArray.byteArrayToBase64Binary(typeICMs.get(i).toByteArray()));
                output.append(LINE_SEPARATOR);
                output.append("    </metadata>");
                output.append(LINE_SEPARATOR);
                output.append("  </type>");
                output.append(LINE_SEPARATOR);
            }
        }
        
        output.append("  <applicationCCSID>");
        output.append(CodePageHelper.getApplicationCCSID(ccsid));
        output.append("</applicationCCSID>" + LINE_SEPARATOR);

        if (altCcsid != null) {
            output.append("  <alternativeCCSID>");
            output.append(CodePageHelper.getApplicationCCSID(altCcsid));
            output.append("</alternativeCCSID>" + LINE_SEPARATOR);
        }

        output.append("</XSDBind>");

        return saveBindFile(bindFileName, output, bundleName, schemaFile);
    }

    /**
     * <p>
     * Writes out the bind file, or, if a bundle name is given, a bundle containing the bind file,
     * and returns the file that was written.
     * </p>
     * 
     * @param bindFileName    the name of the bind file
     * @param bindFileContent the content of the bind file
     * @param bundleName      the name of the bundle to create, null means no bundle
     * @param schemaFile      the schema to include in the bundle
     * @return the written bind file, or the newly created bundle
     * @throws IOException
     * @throws CICSWSDLException
     * @throws JAXBException
     */
    public File saveBindFile(String bindFileName, StringBuilder bindFileContent, String bundleName,
            File schemaFile) throws IOException, CICSWSDLException, JAXBException {

        if (bundleName == null) {
            return writeToFile(bindFileName, bindFileContent);
        } else {

            /*
             * This is rather inefficient, writing the tempFile then reading it back in - but it
             * reuses existing code
             */
            File tempLocation = File.createTempFile("temp", getBindFileExtension());
            writeToFile(tempLocation, bindFileContent);

            FileInputStream tempIS = new FileInputStream(tempLocation);
            File bundle = null;
            try {
                bundle = buildBundle(bundleName, bindFileName, tempIS, schemaFile);
            } finally {
                try {
                    tempIS.close();
                } catch (IOException ioe) {
                    Logging.handleExc(ioe);
                }
                if (!tempLocation.delete()) {
                    tempLocation.deleteOnExit();
                }
            }
            return bundle;
        }
    }

    /**
     * Build the bundle from the generated options and bind file
     * 
     * @param bundleName  the name of the bundle to create
     * @param bindFileName the name of the bind file being packaged
     * @param xsdBind    the input stream for the bind file being packaged
     * @param schemaFile the schema file being packaged
     * @return the File object representing the bundle that was created
     * @throws IOException
     * @throws CICSWSDLException
     * @throws JAXBException
     */
    private File buildBundle(String bundleName, String bindFileName,
            InputStream xsdBind, File schemaFile) throws IOException, CICSWSDLException,
            JAXBException {

    	PrintStream log = Logging.getPrintStream(); 
        log.println("Generating a bundle: " + bundleName);

        OutputStream out = null;
        JarOutputStream jos = null;
        File bundleFile = null;
        File tmpFile = null;
        InputStream schemaIS = null;
        try {
            bundleFile = Util.ConfirmFileForOutput(bundleName);
            // trim off the directory path and extensions to get the short name of the file
            File xsdBindFile = new File(bindFileName);
            String shortBindName = xsdBindFile.getName();
            if (xsdBindFile.getParentFile() != null) {
            	// The bind file location is based on the bundle name as a temporary
            	// file is created for the bind file which is then included in the bundle,
            	// so the path part of the bind file can be ignored
           		Logging.writeMessage(4, "DFHPI9684W", new Object[]
           				{xsdBindFile.getParentFile().getPath()});
            }
            int indexOfExtension = shortBindName.lastIndexOf(getBindFileExtension());
            if (indexOfExtension > -1) {
                shortBindName = shortBindName.substring(0, indexOfExtension);
            }

            boolean zipFileOutput = false;
            String upperCaseBundleName = bundleName.toUpperCase(Locale.ENGLISH);
            if (upperCaseBundleName.endsWith(".ZIP") || upperCaseBundleName.endsWith(".JAR")) {
                out = new FileOutputStream(bundleFile);
                zipFileOutput = true;
                log.println("generating bundle to: "
                        + bundleFile);
            } else {
                // write the archive to a temporary file, then unpack it into the bundle directory
                tmpFile = File.createTempFile("tmpZipFile", null);
                out = new FileOutputStream(tmpFile);
                log.println("generating bundle to: " + tmpFile);
            }
            jos = new JarOutputStream(out);
            Bundle bundle = new Bundle(jos);

            String shortBundleName = bundleName;
            int indexOfDirectoryEnd = shortBundleName.lastIndexOf('/');
            if (indexOfDirectoryEnd > -1) {
                shortBundleName = shortBundleName.substring(indexOfDirectoryEnd + 1);
            }
            if (zipFileOutput) {
                // remove the .zip or .jar extension
                shortBundleName = shortBundleName.substring(0, shortBundleName.length() - 4);
            }

            bundle.setId(shortBundleName.substring(0, Math.min(shortBundleName.length(), 64)));
            bundle.setBundleMajorVer(1);
            bundle.setBundleMinorVer(0);
            bundle.setBundleMicroVer(0);

            // bind file in the bundle
            String bindFileNameBundle = getBundleSubDirectory() + shortBindName + getBindFileExtension();
            log.println("adding bind file: "
                    + bindFileNameBundle);
            bundle.addDefine(shortBindName,
                    "http://www.ibm.com/xmlns/prod/cics/bundle/" + getBundleResourceType(),
                    bindFileNameBundle, 
                    xsdBind);

            // schema in the bundle
            String schemaFileNameBundle = getBundleSubDirectory() + schemaFile.getName();
            schemaIS = new FileInputStream(schemaFile);
            log.println("adding schema file: "
                    + schemaFileNameBundle);
            bundle.addArchiveFile(schemaFileNameBundle, schemaIS);

            log.println("writing bundle archive");
            bundle.writeArchive();
            
            jos.close();
            
            out.close();
            log.println("finished writing bundle");

            if (!zipFileOutput) {
                // unpack the bundle - only if we created the bundle file in a temporary location above
                unzip(tmpFile, bundleFile, log);
            }
        } catch (UnsupportedEncodingException uee) {
            // replace with something that makes sense coming from this point of the code
            IOException ioe = new IOException(uee.getLocalizedMessage());
            ioe.initCause(uee);
            throw ioe;
        } catch (SAXException e) {
            // replace with something that makes sense coming from this point of the code
            IOException ioe = new IOException(e.getLocalizedMessage());
            ioe.initCause(e);
            throw ioe;
        } finally {
            // close everything
            try {
                if (xsdBind != null) {
                    xsdBind.close();
                }
            } catch (IOException ioe) {
                Logging.handleExc(ioe);
            }
            try {
                if (jos != null) {
                    jos.close();
                }
            } catch (IOException ioe) {
                Logging.handleExc(ioe);
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
                Logging.handleExc(ioe);
            }
            try {
                if (schemaIS != null) {
                    schemaIS.close();
                }
            } catch (IOException ioe) {
                Logging.handleExc(ioe);
            }
            if (tmpFile != null) {
                boolean deleted = tmpFile.delete();
                if (!deleted) {
                    tmpFile.deleteOnExit();
                }
            }
        }
        return bundleFile;
    }

    /**
     * Returns the file extension for bind files
     * @return .xsdbind
     */
    public String getBindFileExtension() {
        return ".xsdbind";
    }
    
    public String getBundleSubDirectory() {
    	return "xsdbinds/";
    }

    public String getBundleResourceType() {
    	return "XMLTRANSFORM";
    }
    
	private void unzip(File sourceFile, File outputDirectory, PrintStream log)
			throws ZipException, IOException, CICSWSDLException {

		log.println("unpacking bundle to: " + outputDirectory);
		// sanity check
		Util.CheckDirExistsAndIsWritable(outputDirectory.getParentFile());
		if (!outputDirectory.exists()) {
			outputDirectory.mkdir();
		} else {
			if (!outputDirectory.isDirectory()) {
				throw new CICSWSDLException(MessageHandler.buildMessage(
						"DFHPI9659E",
						new Object[] { outputDirectory }));
			} else {
        		Logging.writeMessage(4, "DFHPI9683W", new Object[]
        				{outputDirectory});
            }
		}
		
		ZipFile zipFile = new ZipFile(sourceFile);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					// Assume directories are stored parents first then
					// children.
					File newDir = new File(outputDirectory, entry.getName());
					log.println("creating directory: " + newDir);
					newDir.mkdir();
					continue;
				}
				
				// the archive may hold no directory entry for the file's parent, so create it here
                File newFile = new File(outputDirectory, entry.getName());
                File newFileParent = newFile.getParentFile();
                if(!newFileParent.exists()) {
                	log.println("creating directory: "+newFileParent);
                	newFileParent.mkdir();
                }
				log.println("creating file: " + newFile);
				copyStream(
						zipFile.getInputStream(entry),
						new BufferedOutputStream(new FileOutputStream(newFile)));
			}
		} finally {
			zipFile.close();
		}
	}
	
	public static final void copyStream(InputStream in, OutputStream out)
			throws IOException {
		try {
			byte[] buffer = new byte[1024];
			int len;

			while ((len = in.read(buffer)) >= 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
	
}
