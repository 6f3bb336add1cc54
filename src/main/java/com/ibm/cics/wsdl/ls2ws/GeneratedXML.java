package com.ibm.cics.wsdl.ls2ws;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.ErrorReportingFileOutputStream;

/**
 * Builds an XML document as text, in the code page asked for, and writes it to a file.
 * The base of the generated WSDL, the XML schema and the bind files.
 */
public class GeneratedXML {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private static final String US_EBCDIC = "Cp037";

	protected boolean outputInUTF8;

	protected String targetNamespace = null;

	private boolean outputInUsEBCDIC;

	private boolean setEncoding;

	public GeneratedXML(boolean outputInUTF8, boolean outputInUsEBCDIC, boolean setEncoding) {
		this.outputInUTF8 = outputInUTF8;
		this.outputInUsEBCDIC = outputInUsEBCDIC;
		this.setEncoding = setEncoding;
	}

	/**
	 * A new document that starts with the XML declaration.
	 */
	public StringBuilder createXMLDocument() {
		StringBuilder doc = new StringBuilder("<?xml version=\"1.0\"");
		if (setEncoding) {
			// With setEncoding set, the declared encoding names the charset writeToFile uses. US
			// EBCDIC is declared as "EBCDIC-CP-US" but written with the Java name Cp037.
			doc.append(" encoding=\"" + (outputInUsEBCDIC ? "EBCDIC-CP-US" : getCodepage()) + "\"");
		}
		doc.append("?>" + LINE_SEPARATOR);
		return doc;
	}

	/**
	 * Appends the XML schema of the ICM to the document.
	 */
	public void formatSchema(StringBuilder out, ICM icm) throws CICSWSDLException {
		try {
			serialiseXMLElementToBuffer(icm.toXMLElement(), out, 0);
			out.append(LINE_SEPARATOR);
		} catch (ICMException e) {
			throw new CICSWSDLException(e.getMessage());
		}
	}

	/**
	 * Appends an element as indented text, each line after the first indented by indent spaces.
	 */
	public void serialiseXMLElementToBuffer(Element e, StringBuilder out, int indent) {
		StringWriter text = new StringWriter();
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			// The indent width uses the Apache key, which the JDK's built-in transformer honours,
			// so each nesting level steps by three spaces.
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
			t.transform(new DOMSource(e), new StreamResult(text));
		} catch (TransformerException te) {
			throw new RuntimeException(te);
		}
		String pad = " ".repeat(indent);
		// Trimming drops the transformer's trailing line end. Splitting on both \r\n and \n lets
		// every line end be replaced by LINE_SEPARATOR.
		String[] lines = text.toString().trim().split("\\r?\\n");
		for (int i = 0; i < lines.length; i++) {
			// Lines holding only whitespace are dropped rather than written padded.
			if (lines[i].trim().length() == 0) {
				continue;
			}
			// The first line is not padded, because the caller has already positioned it. With
			// indent 3, every later line gets three spaces ahead of the transformer's own
			// indentation.
			if (i > 0) {
				out.append(LINE_SEPARATOR + pad);
			}
			out.append(lines[i]);
		}
	}

	public File writeToFile(String fileName, StringBuilder content) throws IOException {
		return writeToFile(new File(fileName), content);
	}

	public File writeToFile(File file, StringBuilder content) throws IOException {
		// Written in the same code page that createXMLDocument declares, so the bytes match the
		// declaration.
		Writer w = new OutputStreamWriter(new ErrorReportingFileOutputStream(file.getPath()), Charset.forName(getCodepage()));
		try {
			w.write(content.toString());
		} finally {
			w.close();
		}
		return file;
	}

	public String getTargetNamespace() {
		return targetNamespace;
	}

	/**
	 * The encoding the document is written in.
	 */
	public String getCodepage() {
		if (outputInUsEBCDIC) {
			return US_EBCDIC;
		}
		// With neither flag set, the JVM's default charset is used, so the file's encoding depends
		// on the platform running it.
		return outputInUTF8 ? "UTF-8" : Charset.defaultCharset().name();
	}

	/**
	 * Writes the XML schema of the ICM to a file.
	 */
	public File generateXMLSchema(ICM icm, String schemaFileName) throws CICSWSDLException, IOException {
		StringBuilder schema = createXMLDocument();
		// The declaration must come first, so the schema is appended after createXMLDocument.
		formatSchema(schema, icm);
		return writeToFile(schemaFileName, schema);
	}
}
