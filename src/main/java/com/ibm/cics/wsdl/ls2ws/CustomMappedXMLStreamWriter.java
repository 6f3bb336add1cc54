package com.ibm.cics.wsdl.ls2ws;

import java.io.Writer;

import org.codehaus.jettison.mapped.MappedXMLStreamWriter;

/**
 * Writes the JSON schema of ls2js through its CustomMappedNamespaceConvention; "required"
 * always comes out as an array, even when it names a single property.
 */
public class CustomMappedXMLStreamWriter extends MappedXMLStreamWriter {

	public CustomMappedXMLStreamWriter(CustomMappedNamespaceConvention convention, Writer writer) {
		super(convention, writer);
		serializeAsArray("required");
	}
}
