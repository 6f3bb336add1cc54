package com.ibm.cics.wsdl.ls2ws;

import org.codehaus.jettison.json.JSONString;
import org.codehaus.jettison.mapped.Configuration;
import org.codehaus.jettison.mapped.MappedNamespaceConvention;

/**
 * The mapped convention with which ls2js writes a JSON schema: after literalNext() the next
 * text value is written verbatim as a JSON literal
 * (an object such as {} or a number that must keep its exact digits).
 */
public class CustomMappedNamespaceConvention extends MappedNamespaceConvention {

	private boolean literal = false;

	public CustomMappedNamespaceConvention(Configuration config) {
		super(config);
	}

	/**
	 * Makes the next text value come out as a raw JSON literal.
	 */
	public void literalNext() {
		literal = true;
	}

	public Object convertToJSONPrimitive(String text) {
		if (literal) {
			literal = false;
			return new JSONString() {
				public String toJSONString() {
					return text;
				}
			};
		}
		return super.convertToJSONPrimitive(text);
	}
}
