/*
 * Declares a builder that takes its source URIs and reports the global elements, global types and
 * abstract subtypes in the schemas. It creates an ICM from a set of creation parameters and
 * collects messages along the way.
 */
package com.ibm.cics.schema;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * Builds ICMs from the schemas of a WSDL document or XML schema.
 */
public interface ICMBuilder {

	public void addURIs(List<Object> uris);

	public ICM createICM(ICMCreationParameters inputParms) throws ICMException, IOException;

	public Set<QName> getAbstractSubTypes();

	public List<QName> getGlobalElements();

	public List<QName> getGlobalTypes();

	public ICMCreationParameters getICMCreationParameters();

	public String[] getMessages();

	public Set<QName> getNillableAbstractSubTypes();

	public Map<String, Element> getSchemasAsElements(String sourceFile) throws IOException, ICMException;
}
