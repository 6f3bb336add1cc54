package com.ibm.cics.wsdl.ls2ws;

import java.io.Writer;

import org.codehaus.jettison.mapped.MappedXMLStreamWriter;

/**
 * Writes the JSON schema of ls2js through its CustomMappedNamespaceConvention.
 */
public class CustomMappedXMLStreamWriter extends MappedXMLStreamWriter {

	public CustomMappedXMLStreamWriter(CustomMappedNamespaceConvention convention, Writer writer) {
		super(convention, writer);
	}
}
