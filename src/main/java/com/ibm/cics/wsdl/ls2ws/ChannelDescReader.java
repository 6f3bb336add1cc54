/*
 * Loads a channel description file into a Channel object through JAXB, validating it against a
 * schema bundled on the classpath; unreadable, malformed or invalid input is reported as
 * CICSWSDLException.
 */
package com.ibm.cics.wsdl.ls2ws;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.xmlns.prod.cics.channel.Channel;

/**
 * Reads a channel description document, validated against its schema.
 */
public class ChannelDescReader {

	private static final String CHANNEL_SCHEMA = "/com/ibm/xmlns/prod/cics/channel/channel.xsd";

	public static Channel readChannelDescriptionFile(String fileName) throws CICSWSDLException {
		if (!new File(fileName).canRead()) {
			throw new CICSWSDLException(MessageHandler.buildMessage(MessageHandler.MSG_CANT_READ_FILE, new Object[] { fileName }));
		}
		try {
			Unmarshaller u = JAXBContext.newInstance(Channel.class).createUnmarshaller();
			// With the schema set, unmarshal fails on a document that breaks the schema rather
			// than returning a partly filled object.
			u.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
					.newSchema(ChannelDescReader.class.getResource(CHANNEL_SCHEMA)));
			return (Channel) u.unmarshal(new File(fileName));
		} catch (JAXBException e) {
			// JAXB usually wraps the underlying parse error as its linked exception, which carries
			// the position in the file.
			Throwable cause = e.getLinkedException() != null ? e.getLinkedException() : e;
			// Line and column stay -1 when the cause gives no position.
			int line = -1;
			int column = -1;
			if (cause instanceof SAXParseException) {
				line = ((SAXParseException) cause).getLineNumber();
				column = ((SAXParseException) cause).getColumnNumber();
			}
			CICSWSDLException ex = new CICSWSDLException(MessageHandler.buildMessage("DFHPI9027E",
					new Object[] { cause.getMessage(), line, column, fileName }));
			ex.initCause(e);
			throw ex;
		} catch (SAXException e) {
			// Only compiling the bundled schema throws SAXException here, never the input file, so
			// it is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
