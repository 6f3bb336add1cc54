/*
 * Maps the prefix xsd to the XML Schema namespace and back; any other prefix resolves to the empty
 * namespace, and any other namespace has no prefix.
 */
package com.ibm.cics.wsdl.ls2ws;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * The prefix xsd of the XPath expressions over the XML schema of an ICM.
 */
public class XSDNamespaceContext implements NamespaceContext {

	public String getNamespaceURI(String prefix) {
		return "xsd".equals(prefix) ? XMLConstants.W3C_XML_SCHEMA_NS_URI : XMLConstants.NULL_NS_URI;
	}

	public String getPrefix(String namespaceURI) {
		return XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(namespaceURI) ? "xsd" : null;
	}

	public Iterator<String> getPrefixes(String namespaceURI) {
		String prefix = getPrefix(namespaceURI);
		// Empty iterator when the namespace has no prefix, otherwise the single prefix xsd.
		return prefix == null ? Collections.<String>emptyIterator() : Collections.singleton(prefix).iterator();
	}
}
