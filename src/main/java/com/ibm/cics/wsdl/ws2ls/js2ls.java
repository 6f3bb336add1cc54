/*
 * Converts each JSON schema into the declaration of one global XML schema element by recursive
 * descent. element follows $ref and handles arrays, items handles the repeated item schema, and
 * declaration writes the xsd:element, then complexType for objects or simpleType for strings,
 * integers, numbers and booleans. The per-schema state in root, refs and surrogates is reset by
 * convertSchemaFile before each descent, so a request and a response schema can be converted one
 * after the other on the same instance. Invalid input raises a CICSWSDLException built from a
 * message key; doubtful but accepted input is reported through Logging.writeMessage and conversion
 * goes on. createTemporaryWsdlFile wraps the converted elements in a WSDL file, and
 * doAssistantSpecificProcessing stores its path in the WSDL property, runs the inherited
 * processing and then deletes it.
 */
package com.ibm.cics.wsdl.ws2ls;

import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.Logging;
import com.ibm.cics.wsdl.ls2ws.GeneratedXML;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.xerces.util.XMLChar;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * The JSON schema to language structure assistant (DFHJS2LS).
 * 
 * <p>
 * Each JSON schema is read, checked and turned into an XML schema whose global
 * element DFHWrapper stands for the JSON root. The schemas go into a temporary
 * WSDL 1.1 document (one document-literal operation), on which the ws2ls
 * pipeline builds the ICMs, the .wsbind file and the language structures. With
 * BUNDLE, the run is handed over to {@link sc2lsProxyForJSON}, which uses the
 * same temporary WSDL.
 */
public class js2ls extends ws2ls {

	/** The global element that wraps the JSON root */
	static final String WRAPPER = "DFHWrapper";

	/**
	 * Target namespace of the request schema and of the WSDL definitions, bound to prefix req; the
	 * response schema gets RESPONSE_NS so both global elements can be named DFHWrapper.
	 */
	private static final String REQUEST_NS = "urn:cics:json";
	private static final String RESPONSE_NS = "urn:cics:json:response";
	private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
	private static final String CICS_ANNOTATIONS = "http://www.ibm.com/software/htp/cics/annotations";
	/**
	 * Prefix of each key written into a CICS appinfo annotation as a name=value line, e.g. the key
	 * ending in optionalarray=true.
	 */
	private static final String PROPERTY = "com.ibm.cics.wsdl.properties.";
	/**
	 * Replacement element names for JSON property names that are not XML NCNames, numbered from 1
	 * within each schema; the original name goes into a surrogateName annotation.
	 */
	private static final String SURROGATE = "DFH_SURROGATE_NAME_";

	/**
	 * Keywords accepted for every type; checkKeywords also accepts the set of the schema's own
	 * type, rejects UNSUPPORTED and DRAFT3 keywords, and treats a keyword from another type's set
	 * as a type mismatch.
	 */
	private static final Set<String> COMMON_KEYWORDS = keywords("$schema", "id", "title", "description", "default", "type", "format", "enum", "definitions");
	private static final Set<String> STRING_KEYWORDS = keywords("maxLength", "minLength", "pattern");
	private static final Set<String> NUMBER_KEYWORDS = keywords("minimum", "maximum", "exclusiveMinimum", "exclusiveMaximum", "multipleOf");
	private static final Set<String> ARRAY_KEYWORDS = keywords("items", "maxItems", "minItems", "uniqueItems", "additionalItems");
	private static final Set<String> OBJECT_KEYWORDS = keywords("properties", "required", "additionalProperties");
	private static final Set<String> UNSUPPORTED_KEYWORDS = keywords("allOf", "anyOf", "oneOf", "not", "patternProperties", "dependencies", "maxProperties", "minProperties");
	private static final Set<String> DRAFT3_KEYWORDS = keywords("extends", "disallow", "divisibleBy");
	/**
	 * A format outside this set is reported and then treated as absent by format; inside it, the
	 * string, integer and number mappings each accept only their own formats.
	 */
	private static final Set<String> KNOWN_FORMATS = keywords("date-time", "base64Binary", "hexBinary", "email", "hostname", "ipv4", "ipv6", "uri", "decimal", "float", "double");

	/**
	 * Parallel with SIGNED_TYPES and indexed by the size integerType picks; the lower bound of a
	 * signed type is derived as minus the limit minus one, e.g. -128 for byte.
	 */
	private static final BigInteger[] SIGNED_LIMITS = { BigInteger.valueOf(Byte.MAX_VALUE), BigInteger.valueOf(Short.MAX_VALUE),
			BigInteger.valueOf(Integer.MAX_VALUE), BigInteger.valueOf(Long.MAX_VALUE) };
	private static final String[] SIGNED_TYPES = { "byte", "short", "int", "long" };
	/**
	 * Largest values of the unsigned types, 2^8-1 up to 2^64-1; the last needs a BigInteger
	 * because it exceeds Long.MAX_VALUE.
	 */
	private static final BigInteger[] UNSIGNED_LIMITS = { BigInteger.valueOf(255), BigInteger.valueOf(65535),
			BigInteger.valueOf(4294967295L), new BigInteger("18446744073709551615") };
	private static final String[] UNSIGNED_TYPES = { "unsignedByte", "unsignedShort", "unsignedInt", "unsignedLong" };

	/** The largest number of digits of a decimal */
	private static final int MAX_DIGITS = 31;

	/** The schema being converted, for $ref */
	private JSONObject root;

	/** The $ref targets being converted, to find recursion */
	private Deque<String> refs = new ArrayDeque<String>();

	/** Counts the surrogate names of one schema */
	private int surrogates = 0;

	@Override
	public void run(String[] args) {
		// When an API response object is present, the request and response member lists are handed
		// to it before commonExecute runs.
		if (apiResp != null) {
			apiResp.setREQMEMs(REQMEMs);
			apiResp.setRESPMEMs(RESPMEMs);
		}
		commonExecute(args, 5, timestamp);
	}

	/**
	 * A fresh instance per run, since the conversion keeps per-schema state in fields.
	 */
	public static void main(String[] args) {
		js2ls me = new js2ls();
		me.run(args);
	}

	// Overriding setup to handle JSON usage delegation
	@Override
	public boolean setUp(int rc, String[] argv, int outputOpt, Date timestamp) throws CICSWSDLException {
		// The superclass set-up runs first; the boolean returned comes only from
		// handleJSONAPIDelegation, which sees the same arguments.
		super.setUp(rc, argv, outputOpt, timestamp);
		return handleJSONAPIDelegation(argv);
	}

	public void setMappingLevel(int mappingLevel) {
		this.mappingLevel = mappingLevel;
	}

	@Override
	public String getFileName() {
		// A RESTful schema takes precedence over the request schema, matching the choice made in
		// doAssistantSpecificProcessing.
		String restful = p.getProperty("JSON-SCHEMA-RESTFUL");
		return restful != null ? restful : p.getProperty("JSON-SCHEMA-REQUEST");
	}

	/**
	 * Builds the temporary WSDL from the JSON schemas and runs the ws2ls
	 * processing on it.
	 */
	@Override
	public void doAssistantSpecificProcessing() throws CICSWSDLException {
		String restful = p.getProperty("JSON-SCHEMA-RESTFUL");
		File wsdl;
		// A RESTful schema serves as both request and response and its temporary file is named
		// after PDSMEM; otherwise the request schema, the optional response schema and REQMEM are
		// used.
		if (restful != null) {
			wsdl = createTemporaryWsdlFile(restful, null, p.getProperty("PDSMEM"));
		} else {
			wsdl = createTemporaryWsdlFile(p.getProperty("JSON-SCHEMA-REQUEST"), p.getProperty("JSON-SCHEMA-RESPONSE"), p.getProperty("REQMEM"));
		}
		// The inherited processing finds the generated WSDL through this property; the finally
		// block removes the file even when that processing throws, with deleteOnExit as a further
		// fallback.
		p.setProperty("WSDL", wsdl.getAbsolutePath());
		try {
			super.doAssistantSpecificProcessing();
		} finally {
			wsdl.delete();
		}
	}

	/**
	 * Writes a temporary WSDL 1.1 document with one document-literal operation.
	 * The input is the element DFHWrapper built from the first schema; the
	 * output is the element DFHWrapper of a second namespace built from the
	 * response schema, or the input element when there is no response schema.
	 * 
	 * @param schemaFile the (request) JSON schema
	 * @param responseSchemaFile the response JSON schema, or null
	 * @param pdsmem a name to start the file name with, or null
	 * @return the temporary file, which the caller deletes
	 * @throws CICSWSDLException when a schema cannot be read or mapped
	 */
	public File createTemporaryWsdlFile(String schemaFile, String responseSchemaFile, String pdsmem) throws CICSWSDLException {
		String requestElement = convertSchemaFile(schemaFile);
		// Both conversions run on this instance in turn; each resets root, refs and surrogates, so
		// $ref in the response schema resolves only against the response schema.
		String responseElement = responseSchemaFile == null ? null : convertSchemaFile(responseSchemaFile);
		// Without a response schema the output message reuses the request element, so the response
		// part refers to req:DFHWrapper.
		String responsePrefix = responseElement == null ? "req" : "resp";

		GeneratedXML xml = new GeneratedXML(true, false, true);
		StringBuilder wsdl = xml.createXMLDocument();
		wsdl.append("<definitions name=\"DFHJS2LS\" targetNamespace=\"" + REQUEST_NS + "\"\n");
		wsdl.append("    xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\"\n");
		wsdl.append("    xmlns:xsd=\"" + XSD_NS + "\" xmlns:req=\"" + REQUEST_NS + "\" xmlns:resp=\"" + RESPONSE_NS + "\">\n");
		wsdl.append("  <types>\n");
		// Each schema gets its own targetNamespace, which lets both global elements be called
		// DFHWrapper without a clash.
		appendSchema(wsdl, REQUEST_NS, requestElement);
		if (responseElement != null) {
			appendSchema(wsdl, RESPONSE_NS, responseElement);
		}
		wsdl.append("  </types>\n");
		wsdl.append("  <message name=\"DFHJSONRequest\"><part name=\"" + WRAPPER + "\" element=\"req:" + WRAPPER + "\"/></message>\n");
		wsdl.append("  <message name=\"DFHJSONResponse\"><part name=\"" + WRAPPER + "\" element=\"" + responsePrefix + ":" + WRAPPER + "\"/></message>\n");
		wsdl.append("  <portType name=\"DFHJSONPortType\">\n");
		wsdl.append("    <operation name=\"DFHJSON\">\n");
		wsdl.append("      <input message=\"req:DFHJSONRequest\"/>\n");
		// Messages belong to REQUEST_NS, the target namespace of the definitions, so both
		// operation messages use the req prefix even when the response element lives in
		// RESPONSE_NS.
		wsdl.append("      <output message=\"req:DFHJSONResponse\"/>\n");
		wsdl.append("    </operation>\n");
		wsdl.append("  </portType>\n");
		wsdl.append("  <binding name=\"DFHJSONBinding\" type=\"req:DFHJSONPortType\">\n");
		wsdl.append("    <soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>\n");
		wsdl.append("    <operation name=\"DFHJSON\">\n");
		wsdl.append("      <soap:operation soapAction=\"\" style=\"document\"/>\n");
		wsdl.append("      <input><soap:body use=\"literal\"/></input>\n");
		wsdl.append("      <output><soap:body use=\"literal\"/></output>\n");
		wsdl.append("    </operation>\n");
		wsdl.append("  </binding>\n");
		wsdl.append("  <service name=\"DFHJSONService\">\n");
		wsdl.append("    <port name=\"DFHJSONPort\" binding=\"req:DFHJSONBinding\">\n");
		// Escaped because URI_ABSOLUTE or URI_RELATIVE is copied verbatim into an attribute value.
		wsdl.append("      <soap:address location=\"" + escape(getLocation()) + "\"/>\n");
		wsdl.append("    </port>\n");
		wsdl.append("  </service>\n");
		wsdl.append("</definitions>\n");

		Logging.getPrintStream().println();
		Logging.getPrintStream().println("Temporary WSDL for the JSON schema:");
		Logging.getPrintStream().println("-----------------------------------");
		Logging.getPrintStream().println(wsdl);

		File file = null;
		try {
			// A null or blank member name gives the bare prefix DFHJS2LS; e.g. pdsmem " MYREQ "
			// gives DFHJS2LSMYREQ followed by the random part createTempFile adds and .wsdl.
			String prefix = (pdsmem == null || pdsmem.trim().length() == 0) ? "" : pdsmem.trim();
			file = File.createTempFile("DFHJS2LS" + prefix, ".wsdl");
			file.deleteOnExit();
			xml.writeToFile(file, wsdl);
		} catch (IOException e) {
			// file is still null when createTempFile itself failed, and the message then names
			// DFHJS2LS.wsdl; otherwise the partly written file is removed and named.
			if (file != null) {
				file.delete();
			}
			CICSWSDLException ex = new CICSWSDLException(MessageHandler.buildMessage("DFHPI9556E",
					new Object[] { file == null ? "DFHJS2LS.wsdl" : file.getName(), e.getMessage() }));
			ex.initCause(e);
			throw ex;
		}
		return file;
	}

	private String getLocation() {
		String absolute = p.getProperty("URI_ABSOLUTE");
		if (absolute != null) {
			return absolute;
		}
		String relative = p.getProperty("URI_RELATIVE");
		if (relative == null || relative.trim().length() == 0) {
			relative = "/";
		}
		return "http://localhost" + (relative.startsWith("/") ? "" : "/") + relative;
	}

	/**
	 * element arrives already indented by 6 and ending in a newline from convertSchemaFile, so it
	 * nests inside the schema tag indented by 4.
	 */
	private static void appendSchema(StringBuilder wsdl, String namespace, String element) {
		wsdl.append("    <xsd:schema targetNamespace=\"" + namespace + "\">\n");
		wsdl.append(element);
		wsdl.append("    </xsd:schema>\n");
	}

	/**
	 * Reads a JSON schema and returns the declaration of the global element
	 * DFHWrapper that stands for it.
	 */
	private String convertSchemaFile(String schemaFile) throws CICSWSDLException {
		File file = new File(schemaFile).getAbsoluteFile();
		JsonFile schema;
		try {
			schema = new JsonFile(file);
		} catch (JSONException e) {
			CICSWSDLException ex = new CICSWSDLException(MessageHandler.buildMessage(MessageHandler.MSG_JSON_SCHEMA_INVALID,
					new Object[] { file.getPath(), e.getMessage() }));
			ex.initCause(e);
			throw ex;
		}
		// root must be set before the descent because lookUp resolves every $ref against it; refs
		// is cleared because the pops in element and items are skipped when a nested call throws,
		// and surrogates restarts the numbering at 1.
		root = schema;
		refs.clear();
		surrogates = 0;
		StringBuilder out = new StringBuilder();
		try {
			// The root schema becomes a required global element named DFHWrapper with the JSON
			// pointer # as its path, which starts every path in the error messages.
			element(out, WRAPPER, schema, "#", true, true, 6);
		} catch (JSONException e) {
			CICSWSDLException ex = new CICSWSDLException(MessageHandler.buildMessage(MessageHandler.MSG_JSON_SCHEMA_INVALID,
					new Object[] { file.getPath(), e.getMessage() }));
			ex.initCause(e);
			throw ex;
		}
		return out.toString();
	}

	// ------------------------------------------------------------------ elements

	/**
	 * Writes the element for a property (or the root) with this schema.
	 */
	private void element(StringBuilder out, String name, Object value, String path, boolean required, boolean global, int indent)
			throws CICSWSDLException, JSONException {
		// A $ref is followed before anything else, so other keywords beside $ref in the same
		// object are neither checked nor used.
		JSONObject schema = asSchema(value, path);
		if (schema.has("$ref")) {
			// The reference becomes the path of the nested call, so errors inside the target name
			// the pointer, e.g. #/definitions/item; the pop leaves refs holding only the chain of
			// references now being followed.
			String ref = enterRef(schema, path);
			element(out, name, lookUp(ref), ref, required, global, indent);
			refs.pop();
			return;
		}
		String type = typeOf(schema, path);
		checkKeywords(schema, type, path);
		// Anything but an array maps to a single element: minOccurs 1 when the property is
		// required, otherwise 0, and maxOccurs 1.
		if (!"array".equals(type)) {
			declaration(out, name, schema, type, path, required ? 1 : 0, "1", false, global, indent);
			return;
		}

		// an array: the items repeat
		Object items = schema.opt("items");
		// Only one items schema is supported; an items list in tuple form and additionalItems are
		// rejected.
		if (items == null) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_ARRAY_NO_ITEMS, path);
		}
		if (items instanceof JSONArray) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_INVALID_KEYWORD, "items", path);
		}
		if (schema.has("additionalItems")) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_ARRAY_NO_ADDITIONAL_ITEMS, path);
		}
		long minItems = nonNegative(schema, "minItems", path, MessageHandler.MSG_JSON_SCHEMA_ARRAY_BAD_LIMIT);
		long maxItems = nonNegative(schema, "maxItems", path, MessageHandler.MSG_JSON_SCHEMA_ARRAY_BAD_LIMIT);
		// An absent maxItems takes the inherited defaultArrayMaxItems when that is positive, else
		// stays -1 and becomes unbounded; an absent minItems becomes 0.
		if (maxItems == -1 && defaultArrayMaxItems > 0) {
			maxItems = defaultArrayMaxItems;
		}
		if (minItems == -1) {
			minItems = 0;
		}
		// Rejected limits include maxItems 0, minItems 5 with maxItems 3, and any count above
		// Integer.MAX_VALUE, which could not fit the int minOccurs.
		if (maxItems == 0 || (maxItems != -1 && minItems > maxItems) || minItems > Integer.MAX_VALUE || maxItems > Integer.MAX_VALUE) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_ARRAY_BAD_LIMIT, path);
		}
		// The root array must be bounded, by its own maxItems or a positive default, otherwise the
		// missing-keyword message names maxItems.
		if (global && maxItems == -1) {
			throw error(MessageHandler.MSG_MISSING_KEYWORD, "maxItems", path);
		}
		// optionalArray marks an array that may be absent but needs minItems entries when present;
		// e.g. a non-required property with minItems 2 gives minOccurs 2 plus optionalarray=true.
		items(out, name, items, path + "/items", (int) minItems, maxItems == -1 ? "unbounded" : String.valueOf(maxItems),
				!required && minItems > 0, global, indent);
	}

	/**
	 * Writes the element of an array with the schema of its items.
	 */
	private void items(StringBuilder out, String name, Object value, String path, int minOccurs, String maxOccurs,
			boolean optionalArray, boolean global, int indent) throws CICSWSDLException, JSONException {
		// Items follow $ref the same way as element, carrying the array's minOccurs and maxOccurs
		// through to the target.
		JSONObject schema = asSchema(value, path);
		if (schema.has("$ref")) {
			String ref = enterRef(schema, path);
			items(out, name, lookUp(ref), ref, minOccurs, maxOccurs, optionalArray, global, indent);
			refs.pop();
			return;
		}
		String type = typeOf(schema, path);
		// The type is checked before checkKeywords, so an array item, even one reached through
		// $ref, reports the array-of-arrays message rather than a keyword problem.
		if ("array".equals(type)) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_ARRAY_OF_ARRAYS, path);
		}
		checkKeywords(schema, type, path);
		declaration(out, name, schema, type, path, minOccurs, maxOccurs, optionalArray, global, indent);
	}

	/**
	 * Writes an xsd:element with its annotations and type.
	 */
	private void declaration(StringBuilder out, String name, JSONObject schema, String type, String path, int minOccurs,
			String maxOccurs, boolean optionalArray, boolean global, int indent) throws CICSWSDLException, JSONException {
		StringBuilder annotations = new StringBuilder();
		String xmlName = name;
		// Names such as "first name" or "2nd" are not valid NCNames, so they become
		// DFH_SURROGATE_NAME_n, with the original kept in the annotation and escaped for a
		// properties line.
		if (!XMLChar.isValidNCName(name)) {
			xmlName = SURROGATE + (++surrogates);
			annotations.append(PROPERTY + "surrogateName=" + propertyValue(name) + "\n");
		}
		if (optionalArray) {
			annotations.append(PROPERTY + "optionalarray=true\n");
		}
		indent(out, indent).append("<xsd:element name=\"" + escape(xmlName) + "\"");
		// XML Schema allows occurrence attributes only on local element declarations, so a
		// repeating global element records them as annotation properties instead; a global element
		// that occurs exactly once gets neither.
		if (global) {
			if (minOccurs != 1 || !"1".equals(maxOccurs)) {
				annotations.append(PROPERTY + "minOccurs=" + minOccurs + "\n");
				annotations.append(PROPERTY + "maxOccurs=" + maxOccurs + "\n");
			}
		} else {
			out.append(" minOccurs=\"" + minOccurs + "\" maxOccurs=\"" + maxOccurs + "\"");
		}
		out.append(">\n");
		// The annotation goes first inside the element, as XML Schema requires it before the type;
		// nothing is written when no property was collected.
		annotation(out, annotations.toString(), indent + 2);
		if ("object".equals(type)) {
			complexType(out, schema, path, indent + 2);
		} else {
			simpleType(out, schema, type, path, indent + 2);
		}
		indent(out, indent).append("</xsd:element>\n");
	}

	private void annotation(StringBuilder out, String properties, int indent) {
		if (properties.length() > 0) {
			indent(out, indent).append("<xsd:annotation><xsd:appinfo source=\"" + CICS_ANNOTATIONS + "\">");
			out.append(escape(properties)).append("</xsd:appinfo></xsd:annotation>\n");
		}
	}

	/**
	 * Writes the complex type of an object: a sequence of its properties,
	 * ended by a wildcard for additional properties where they are kept.
	 */
	private void complexType(StringBuilder out, JSONObject schema, String path, int indent) throws CICSWSDLException, JSONException {
		// A properties value given as an array is reduced to its last entry, with a message,
		// before the object check below.
		Object value = schema.opt("properties");
		if (value instanceof JSONArray) {
			Logging.writeMessage(4, MessageHandler.MSG_MULTIPLE_PROPERTIES, new Object[] { path });
			JSONArray all = (JSONArray) value;
			value = all.get(all.length() - 1);
		}
		if (value != null && !(value instanceof JSONObject)) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_PROPERTIES_INVALID, path);
		}
		JSONObject properties = (JSONObject) value;

		// additionalProperties must be a boolean; a schema object for it is rejected.
		Object additional = schema.opt("additionalProperties");
		if (additional != null && !(additional instanceof Boolean)) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_OBJECT_NO_ADDITIONAL_PROPERTIES, path);
		}
		boolean wildcard = false;
		// The wildcard is only considered when MappingLevelHelper accepts mapping level 4.2
		// features; an absent keyword then falls back to the ADDITIONAL-PROPERTIES-DEFAULT
		// property, true only for TRUE in any letter case.
		if (MappingLevelHelper.supportsMappingLevel_4_2(mappingLevel)) {
			wildcard = additional == null ? "TRUE".equalsIgnoreCase(p.getProperty("ADDITIONAL-PROPERTIES-DEFAULT"))
					: ((Boolean) additional).booleanValue();
		}
		// An object needs at least one property unless the wildcard gives it content, e.g.
		// {"type":"object"} fails when no wildcard applies.
		if ((properties == null || properties.length() == 0) && !wildcard) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_OBJECT_NO_PROPERTIES, path);
		}

		Set<String> required = new HashSet<String>();
		Object requiredValue = schema.opt("required");
		// A boolean required is the draft 3 form and is rejected here, because checkKeywords lets
		// required pass for objects as one of their own keywords.
		if (requiredValue instanceof Boolean) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_PRE_REQUIRED_KEYWORD, "required", path);
		}
		// required must be a non-empty array of distinct strings, each naming a declared property;
		// e.g. ["a","a"] fails because the second add returns false.
		if (requiredValue != null) {
			if (!(requiredValue instanceof JSONArray) || ((JSONArray) requiredValue).length() == 0) {
				throw error(MessageHandler.MSG_JSON_SCHEMA_REQUIRED_INVALID, path);
			}
			JSONArray names = (JSONArray) requiredValue;
			for (int i = 0; i < names.length(); i++) {
				Object name = names.get(i);
				if (!(name instanceof String) || !required.add((String) name)) {
					throw error(MessageHandler.MSG_JSON_SCHEMA_REQUIRED_INVALID, path);
				}
				if (properties == null || !properties.has((String) name)) {
					throw error(MessageHandler.MSG_JSON_SCHEMA_MISSING_REQUIRED, name, path);
				}
			}
		}

		indent(out, indent).append("<xsd:complexType>\n");
		indent(out, indent + 2).append("<xsd:sequence>\n");
		if (properties != null) {
			// Properties are written in the order the JSONObject yields its keys, each under a
			// pointer path with ~ and / escaped, e.g. #/properties/a~1b for the name a/b.
			Iterator<?> names = properties.keys();
			while (names.hasNext()) {
				String name = (String) names.next();
				element(out, name, properties.get(name), path + "/properties/" + pointerToken(name), required.contains(name),
						false, indent + 4);
			}
		}
		if (wildcard) {
			// A null, blank or zero ADDITIONAL-PROPERTIES-MAX means unbounded; any other value is
			// trimmed, escaped and copied into maxOccurs.
			String max = p.getProperty("ADDITIONAL-PROPERTIES-MAX");
			if (max == null || max.trim().length() == 0 || "0".equals(max.trim())) {
				max = "unbounded";
			}
			// processContents skip lets elements of other namespaces through without validation;
			// the jsonAny annotation marks this wildcard.
			indent(out, indent + 4).append("<xsd:any namespace=\"##other\" processContents=\"skip\" minOccurs=\"0\" maxOccurs=\""
					+ escape(max.trim()) + "\">\n");
			annotation(out, PROPERTY + "jsonAny=true\n", indent + 6);
			indent(out, indent + 4).append("</xsd:any>\n");
		}
		indent(out, indent + 2).append("</xsd:sequence>\n");
		indent(out, indent).append("</xsd:complexType>\n");
	}

	/**
	 * Writes the simple type of a string, integer, number or boolean.
	 */
	private void simpleType(StringBuilder out, JSONObject schema, String type, String path, int indent)
			throws CICSWSDLException, JSONException {
		StringBuilder facets = new StringBuilder();
		// Enum values are read first so stringType can reject them for dates and binary formats or
		// size a string from them.
		List<Object> values = enumValues(schema, type, path);
		String base;
		if ("string".equals(type)) {
			base = stringType(schema, path, facets, values);
		} else if ("integer".equals(type)) {
			base = integerType(schema, path, facets);
		} else if ("number".equals(type)) {
			base = numberType(schema, path, facets);
		} else {
			base = "boolean";
		}
		// Enumeration facets follow the type's own facets inside the same restriction; a
		// restriction without facets is written self-closing.
		if (values != null) {
			for (Object value : values) {
				facets.append("<xsd:enumeration value=\"" + escape(String.valueOf(value)) + "\"/>");
			}
		}
		indent(out, indent).append("<xsd:simpleType>\n");
		indent(out, indent + 2).append("<xsd:restriction base=\"xsd:" + base + "\"");
		if (facets.length() == 0) {
			out.append("/>\n");
		} else {
			out.append(">").append(facets).append("</xsd:restriction>\n");
		}
		indent(out, indent).append("</xsd:simpleType>\n");
	}

	private String stringType(JSONObject schema, String path, StringBuilder facets, List<Object> values)
			throws CICSWSDLException, JSONException {
		// Absent lengths are -1; a maxLength of 0, a minLength above maxLength or a maxLength
		// above Integer.MAX_VALUE is rejected.
		long maxLength = nonNegative(schema, "maxLength", path, MessageHandler.MSG_JSON_SCHEMA_STRING_BAD_LIMIT);
		long minLength = nonNegative(schema, "minLength", path, MessageHandler.MSG_JSON_SCHEMA_STRING_BAD_LIMIT);
		if (maxLength == 0 || (maxLength != -1 && minLength > maxLength) || maxLength > Integer.MAX_VALUE) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_STRING_BAD_LIMIT, path);
		}
		String format = format(schema, path);
		// A date-time string maps to dateTime and accepts no length, pattern or enum keyword.
		if ("date-time".equals(format)) {
			if (maxLength != -1 || minLength != -1 || schema.has("pattern") || values != null) {
				throw error(MessageHandler.MSG_JSON_SCHEMA_FORMAT_BAD_KEYWORDS, format, path);
			}
			return "dateTime";
		}
		// Binary formats need maxLength; equal limits give an exact length facet, e.g. minLength 8
		// and maxLength 8 give length 8, while a smaller minLength adds no facet.
		if ("base64Binary".equals(format) || "hexBinary".equals(format)) {
			if (values != null) {
				throw error(MessageHandler.MSG_JSON_SCHEMA_FORMAT_BAD_KEYWORDS, format, path);
			}
			if (maxLength == -1) {
				throw error(MessageHandler.MSG_MISSING_KEYWORD, "maxLength", path);
			}
			if (minLength == maxLength) {
				facets.append("<xsd:length value=\"" + maxLength + "\"/>");
			} else {
				facets.append("<xsd:maxLength value=\"" + maxLength + "\"/>");
			}
			return format;
		}
		// The other known string formats leave a plain string, while decimal, float or double on a
		// string is rejected.
		if (format != null && !"email".equals(format) && !"hostname".equals(format) && !"ipv4".equals(format)
				&& !"ipv6".equals(format) && !"uri".equals(format)) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_FORMAT_BAD_KEYWORDS, format, path);
		}
		// e.g. enum ["A","BCD",""] without maxLength gives maxLength 3, and an empty value still
		// counts as 1; the cast holds because enumValues lets only strings through for this type.
		if (maxLength == -1 && values != null) {
			// the longest value fixes the length of an enumeration
			for (Object value : values) {
				maxLength = Math.max(maxLength, Math.max(1, ((String) value).length()));
			}
		}
		if (maxLength != -1) {
			facets.append("<xsd:maxLength value=\"" + maxLength + "\"/>");
		}
		// minLength 0 adds no facet, since it restricts nothing.
		if (minLength > 0) {
			facets.append("<xsd:minLength value=\"" + minLength + "\"/>");
		}
		return "string";
	}

	/**
	 * Chooses the smallest XML schema integer type that holds the limits.
	 */
	private String integerType(JSONObject schema, String path, StringBuilder facets) throws CICSWSDLException, JSONException {
		// Integers accept no format; an unknown one has already become null in format.
		String format = format(schema, path);
		if (format != null) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_FORMAT_BAD_KEYWORDS, format, path);
		}
		// The step moves limits inward: exclusive minimum 5 becomes 6, minimum 5.5 becomes 6,
		// exclusive maximum 10 becomes 9.
		BigInteger minimum = limit(schema, "minimum", "exclusiveMinimum", path, BigInteger.ONE);
		BigInteger maximum = limit(schema, "maximum", "exclusiveMaximum", path, BigInteger.ONE.negate());
		if (minimum != null && maximum != null && minimum.compareTo(maximum) > 0) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_INTEGER_BAD_LIMIT, path);
		}
		// A non-negative minimum selects the unsigned types; an absent minimum counts as
		// Long.MIN_VALUE and an absent maximum as the largest value of the chosen family.
		boolean unsigned = minimum != null && minimum.signum() >= 0;
		BigInteger[] limits = unsigned ? UNSIGNED_LIMITS : SIGNED_LIMITS;
		String[] types = unsigned ? UNSIGNED_TYPES : SIGNED_TYPES;
		BigInteger low = minimum == null ? SIGNED_LIMITS[3].negate().subtract(BigInteger.ONE) : minimum;
		BigInteger high = maximum == null ? limits[3] : maximum;
		int size = 0;
		// Widens until both limits fit; e.g. minimum 0 and maximum 1000 are unsigned and 1000
		// exceeds 255 but not 65535, giving unsignedShort, while minimum -5 and maximum 100 fit
		// byte.
		while (size < 3 && (high.compareTo(limits[size]) > 0 || (!unsigned && low.compareTo(limits[size].negate().subtract(BigInteger.ONE)) < 0))) {
			size++;
		}
		// Limits beyond the long or unsignedLong range are reported, and the widest type is
		// returned without facets.
		if (high.compareTo(limits[3]) > 0 || (!unsigned && low.compareTo(limits[3].negate().subtract(BigInteger.ONE)) < 0)) {
			Logging.writeMessage(4, MessageHandler.MSG_JSON_SCHEMA_BAD_INTEGER, new Object[] { path });
			return types[3];
		}
		// limits narrower than the type are kept as facets
		BigInteger typeLow = unsigned ? BigInteger.ZERO : limits[size].negate().subtract(BigInteger.ONE);
		// In the examples, unsignedShort with minimum 0 gets only maxInclusive 1000, because 0 is
		// already the type's bottom; the byte case gets minInclusive -5 and maxInclusive 100.
		if (minimum != null && minimum.compareTo(typeLow) > 0) {
			facets.append("<xsd:minInclusive value=\"" + minimum + "\"/>");
		}
		if (maximum != null && maximum.compareTo(limits[size]) < 0) {
			facets.append("<xsd:maxInclusive value=\"" + maximum + "\"/>");
		}
		return types[size];
	}

	private BigInteger limit(JSONObject schema, String keyword, String exclusive, String path, BigInteger step)
			throws CICSWSDLException, JSONException {
		// exclusive is read even when the limit is absent, so an exclusive keyword without its
		// limit is still rejected.
		BigDecimal value = number(schema, keyword, path, MessageHandler.MSG_JSON_SCHEMA_INTEGER_BAD_LIMIT);
		boolean isExclusive = exclusive(schema, exclusive, keyword, path);
		if (value == null) {
			return null;
		}
		// Ceiling for a minimum (positive step) and floor for a maximum, so a fractional limit
		// narrows to the nearest integer inside it; only an exact integer moves a further step
		// when exclusive.
		BigInteger limit = step.signum() > 0 ? value.setScale(0, RoundingMode.CEILING).toBigIntegerExact()
				: value.setScale(0, RoundingMode.FLOOR).toBigIntegerExact();
		if (isExclusive && value.compareTo(new BigDecimal(limit)) == 0) {
			limit = limit.add(step);
		}
		return limit;
	}

	/**
	 * Maps a number to a float, a double or a decimal whose digits come from
	 * multipleOf and the limits.
	 */
	private String numberType(JSONObject schema, String path, StringBuilder facets) throws CICSWSDLException, JSONException {
		String format = format(schema, path);
		BigDecimal multipleOf = number(schema, "multipleOf", path, MessageHandler.MSG_JSON_SCHEMA_BAD_DECIMAL);
		BigDecimal minimum = number(schema, "minimum", path, MessageHandler.MSG_JSON_SCHEMA_BAD_DECIMAL);
		BigDecimal maximum = number(schema, "maximum", path, MessageHandler.MSG_JSON_SCHEMA_BAD_DECIMAL);
		// For numbers the exclusive keywords are only validated; all the decimal facets below are
		// inclusive.
		exclusive(schema, "exclusiveMinimum", "minimum", path);
		exclusive(schema, "exclusiveMaximum", "maximum", path);
		// float and double map straight to their XML schema types; their limits produce no facets,
		// and multipleOf is refused.
		if ("float".equals(format) || "double".equals(format)) {
			if (multipleOf != null) {
				throw error(MessageHandler.MSG_JSON_SCHEMA_FORMAT_BAD_KEYWORDS, format, path);
			}
			return format;
		}
		if (format != null && !"decimal".equals(format)) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_FORMAT_BAD_KEYWORDS, format, path);
		}
		if ((minimum != null && maximum != null && minimum.compareTo(maximum) > 0) || (multipleOf != null && multipleOf.signum() <= 0)) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_BAD_DECIMAL, path);
		}
		// With no multipleOf and no limit, an unrestricted decimal is returned.
		if (multipleOf == null && minimum == null && maximum == null) {
			return "decimal";
		}
		// the digits come from multipleOf, or else from the limits; without both
		// limits the ICM chooses the total digits
		int fractionDigits = Math.max(Math.max(scale(minimum), scale(maximum)), defaultFractionDigits);
		// multipleOf overrides the scale taken from the limits and the default: 0.01 gives 2
		// fraction digits, 0.05 also gives 2 but is reported, and 100, stripped to 1E+2, gives 0
		// and is reported too.
		if (multipleOf != null) {
			BigDecimal step = multipleOf.stripTrailingZeros();
			fractionDigits = Math.max(0, step.scale());
			if (step.unscaledValue().compareTo(BigInteger.ONE) != 0 || step.scale() < 0) {
				// not a power of ten: only its decimal places are kept
				Logging.writeMessage(4, MessageHandler.MSG_JSON_SCHEMA_DECIMAL_PRECISION, new Object[] { path });
			}
		}
		// Total digits need both limits: minimum 0 and maximum 999.99 with 2 fraction digits give
		// 3 + 2 = 5; more than 31 is rejected.
		if (minimum != null && maximum != null) {
			int totalDigits = Math.max(1, Math.max(integerDigits(minimum), integerDigits(maximum)) + fractionDigits);
			if (totalDigits > MAX_DIGITS) {
				throw error(MessageHandler.MSG_JSON_SCHEMA_BAD_DECIMAL, path);
			}
			facets.append("<xsd:totalDigits value=\"" + totalDigits + "\"/>");
		}
		// A single limit without multipleOf yields no digit facet at all, only its inclusive
		// bound.
		if (multipleOf != null || (minimum != null && maximum != null)) {
			if (fractionDigits > MAX_DIGITS) {
				throw error(MessageHandler.MSG_JSON_SCHEMA_BAD_DECIMAL, path);
			}
			facets.append("<xsd:fractionDigits value=\"" + fractionDigits + "\"/>");
		}
		// toPlainString writes a limit such as 1E+3 as 1000, since the xsd:decimal lexical form
		// has no exponent.
		if (minimum != null) {
			facets.append("<xsd:minInclusive value=\"" + minimum.toPlainString() + "\"/>");
		}
		if (maximum != null) {
			facets.append("<xsd:maxInclusive value=\"" + maximum.toPlainString() + "\"/>");
		}
		return "decimal";
	}

	private static int scale(BigDecimal value) {
		// Decimal places after stripping zeros, never negative: 2.50 gives 1 and 1E+2 gives 0.
		return value == null ? 0 : Math.max(0, value.stripTrailingZeros().scale());
	}

	private static int integerDigits(BigDecimal value) {
		if (value == null) {
			return 0;
		}
		// Digits of the whole part, 0 below 1: -123.45 gives 3 and 0.5 gives 0.
		BigInteger whole = value.abs().setScale(0, RoundingMode.DOWN).toBigInteger();
		return whole.signum() == 0 ? 0 : whole.toString().length();
	}

	// ------------------------------------------------------------------ checks

	private JSONObject asSchema(Object value, String path) throws CICSWSDLException {
		// Every schema position, including property values and items, must be a JSON object.
		if (!(value instanceof JSONObject)) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_NOT_OBJECT, path);
		}
		return (JSONObject) value;
	}

	/**
	 * Returns the one type of the schema: a name, or the first of a list.
	 */
	private String typeOf(JSONObject schema, String path) throws CICSWSDLException, JSONException {
		Object value = schema.opt("type");
		if (value == null) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_NO_TYPE, path);
		}
		// From a list of types only the first is used and a message reports the list; an empty
		// list is invalid.
		if (value instanceof JSONArray) {
			JSONArray types = (JSONArray) value;
			if (types.length() == 0) {
				throw error(MessageHandler.MSG_JSON_SCHEMA_TYPE_INVALID, types.toString(), path);
			}
			if (types.length() > 1) {
				Logging.writeMessage(4, MessageHandler.MSG_MULTIPLE_TYPES, new Object[] { path });
			}
			value = types.get(0);
		}
		if (!(value instanceof String)) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_TYPE_INVALID, String.valueOf(value), path);
		}
		String type = (String) value;
		// any is the draft 3 type and gets that message; null has no mapping.
		if ("any".equals(type)) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_PRE_REQUIRED_KEYWORD, "type", path);
		}
		if ("null".equals(type)) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_TYPE_UNSUPPORTED, type, path);
		}
		if (!Arrays.asList("object", "array", "string", "integer", "number", "boolean").contains(type)) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_TYPE_INVALID, type, path);
		}
		return type;
	}

	/**
	 * Checks each keyword of a schema against its type.
	 */
	private void checkKeywords(JSONObject schema, String type, String path) throws CICSWSDLException {
		// A boolean has no own keywords, and a type not matched before is integer or number, both
		// of which use NUMBER_KEYWORDS.
		Set<String> own = "string".equals(type) ? STRING_KEYWORDS : "array".equals(type) ? ARRAY_KEYWORDS
				: "object".equals(type) ? OBJECT_KEYWORDS : "boolean".equals(type) ? new HashSet<String>() : NUMBER_KEYWORDS;
		Iterator<?> keys = schema.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			if (COMMON_KEYWORDS.contains(key) || own.contains(key)) {
				continue;
			}
			// The checks run in this order so a known keyword gets its most specific message; only
			// keywords found in no set are merely reported, and conversion goes on.
			if ("required".equals(key) && schema.opt(key) instanceof Boolean) {
				throw error(MessageHandler.MSG_JSON_SCHEMA_PRE_REQUIRED_KEYWORD, key, path);
			}
			if (UNSUPPORTED_KEYWORDS.contains(key)) {
				throw error(MessageHandler.MSG_JSON_SCHEMA_INVALID_KEYWORD, key, path);
			}
			if (DRAFT3_KEYWORDS.contains(key)) {
				throw error(MessageHandler.MSG_JSON_SCHEMA_PRE_REQUIRED_KEYWORD, key, path);
			}
			if (STRING_KEYWORDS.contains(key) || NUMBER_KEYWORDS.contains(key) || ARRAY_KEYWORDS.contains(key)
					|| OBJECT_KEYWORDS.contains(key)) {
				throw error(MessageHandler.MSG_MISMATCHED_TYPE, path);
			}
			Logging.writeMessage(4, MessageHandler.MSG_JSON_SCHEMA_UNKNOWN_KEYWORD, new Object[] { key, path });
		}
	}

	/**
	 * Returns the format, or null when there is none or it is not known.
	 */
	private String format(JSONObject schema, String path) throws CICSWSDLException {
		Object format = schema.opt("format");
		if (format == null) {
			return null;
		}
		// A non-string format is an error, while an unrecognised string is only reported and
		// treated as no format.
		if (!(format instanceof String)) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_INVALID_KEYWORD, "format", path);
		}
		if (!KNOWN_FORMATS.contains(format)) {
			Logging.writeMessage(4, MessageHandler.MSG_JSON_SCHEMA_UNKNOWN_FORMAT, new Object[] { format, path });
			return null;
		}
		return (String) format;
	}

	/**
	 * Returns the values of the enum keyword, checked against the type, or null.
	 */
	private List<Object> enumValues(JSONObject schema, String type, String path) throws CICSWSDLException {
		Object value = schema.opt("enum");
		if (value == null) {
			return null;
		}
		// An empty or non-array enum is rejected; each value must be a scalar of the schema's
		// type, where integer accepts only Integer or Long values as parsed.
		if (!(value instanceof JSONArray) || ((JSONArray) value).length() == 0) {
			throw error(MessageHandler.MSG_ENUM_EMPTY, path);
		}
		JSONArray values = (JSONArray) value;
		List<Object> result = new ArrayList<Object>();
		try {
			for (int i = 0; i < values.length(); i++) {
				Object item = values.get(i);
				if (!(item instanceof String || item instanceof Number || item instanceof Boolean)) {
					throw error(MessageHandler.MSG_ENUM_BAD_TYPE, path);
				}
				boolean matches = "string".equals(type) ? item instanceof String
						: "boolean".equals(type) ? item instanceof Boolean
						: "integer".equals(type) ? (item instanceof Integer || item instanceof Long)
						: item instanceof Number;
				if (!matches) {
					throw error(MessageHandler.MSG_ENUM_MISMATCH, String.valueOf(item), path);
				}
				// Numbers pass through BigDecimal so the enumeration facet gets plain text, e.g. a
				// double written 1.0E10 becomes 10000000000.
				result.add(item instanceof Number ? new BigDecimal(item.toString()).toPlainString() : item);
			}
		} catch (JSONException e) {
			// Errors reading the array are reported with the path under the enum message.
			CICSWSDLException ex = new CICSWSDLException(MessageHandler.buildMessage(MessageHandler.MSG_ENUM_EXCEPTION,
					new Object[] { path, e.getMessage() }));
			ex.initCause(e);
			throw ex;
		}
		return result;
	}

	/**
	 * Returns a non-negative integer keyword, -1 when it is absent.
	 */
	private long nonNegative(JSONObject schema, String keyword, String path, String message) throws CICSWSDLException, JSONException {
		BigDecimal value = number(schema, keyword, path, message);
		if (value == null) {
			return -1;
		}
		// The value must be whole, non-negative and within long range: 3.0 passes as 3, while 2.5
		// and -1 fail.
		if (value.signum() < 0 || value.stripTrailingZeros().scale() > 0 || value.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0) {
			throw error(message, path);
		}
		return value.longValue();
	}

	private BigDecimal number(JSONObject schema, String keyword, String path, String message) throws CICSWSDLException, JSONException {
		Object value = schema.opt(keyword);
		if (value == null) {
			return null;
		}
		if (!(value instanceof Number)) {
			throw error(message, path);
		}
		// A double equal to 2^64, which the unsignedLong maximum becomes when parsed as a double,
		// is mapped to the exact limit so integerType still selects unsignedLong.
		if (value instanceof Double && ((Double) value).doubleValue() == 18446744073709551615d) {
			// the largest unsignedLong does not survive as a double
			return new BigDecimal(UNSIGNED_LIMITS[3]);
		}
		// toString of the parsed Number keeps its digits; NaN or Infinity cannot be parsed and is
		// reported with the caller's message.
		try {
			return new BigDecimal(value.toString());
		} catch (NumberFormatException e) {
			throw error(message, path);
		}
	}

	private boolean exclusive(JSONObject schema, String keyword, String limit, String path) throws CICSWSDLException {
		Object value = schema.opt(keyword);
		if (value == null) {
			return false;
		}
		// An exclusive keyword must be a boolean and its limit must be present, e.g.
		// exclusiveMinimum without minimum is rejected.
		if (!(value instanceof Boolean) || !schema.has(limit)) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_INVALID_KEYWORD, keyword, path);
		}
		return ((Boolean) value).booleanValue();
	}

	// ------------------------------------------------------------------ references

	private String enterRef(JSONObject schema, String path) throws CICSWSDLException {
		Object value = schema.opt("$ref");
		String ref = String.valueOf(value);
		// Only references into the same document, starting with #, are allowed.
		if (!(value instanceof String) || !ref.startsWith("#")) {
			throw error(MessageHandler.MSG_JSON_REF, ref);
		}
		// A reference already on the stack means the schema contains itself through this chain,
		// e.g. #/definitions/node used inside node; repeated but non-nested use is fine because
		// each reference is popped after its target is converted.
		if (refs.contains(ref)) {
			throw error(MessageHandler.MSG_JSON_SCHEMA_IS_RECURSIVE, path);
		}
		refs.push(ref);
		return ref;
	}

	/**
	 * Finds the target of a reference (a JSON pointer in this schema).
	 */
	private Object lookUp(String ref) throws CICSWSDLException {
		Object target = root;
		String pointer = ref.substring(1);
		// # alone refers to the whole schema.
		if (pointer.length() > 0) {
			if (!pointer.startsWith("/")) {
				throw error(MessageHandler.MSG_JSON_REF, ref);
			}
			for (String token : pointer.substring(1).split("/", -1)) {
				// ~1 is unescaped before ~0, so ~01 becomes ~1 rather than /; split with -1 keeps
				// empty tokens, which look up the empty key.
				token = token.replace("~1", "/").replace("~0", "~");
				if (target instanceof JSONObject) {
					target = ((JSONObject) target).opt(token);
				} else if (target instanceof JSONArray && token.matches("\\d+")) {
					target = ((JSONArray) target).opt(Integer.parseInt(token));
				} else {
					target = null;
				}
				if (target == null) {
					throw error(MessageHandler.MSG_JSON_REF_NOT_FOUND, ref);
				}
			}
		}
		return target;
	}

	// ------------------------------------------------------------------ helpers

	private static CICSWSDLException error(String key, Object... args) {
		return new CICSWSDLException(MessageHandler.buildMessage(key, args));
	}

	private static Set<String> keywords(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	private static StringBuilder indent(StringBuilder out, int indent) {
		for (int i = 0; i < indent; i++) {
			out.append(' ');
		}
		return out;
	}

	private static String pointerToken(String name) {
		// Reverse of the unescaping in lookUp, with ~ replaced first: a/b becomes a~1b and a~b
		// becomes a~0b.
		return name.replace("~", "~0").replace("/", "~1");
	}

	/** Escapes a value for a line of a properties file */
	private static String propertyValue(String value) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				result.append("\\\\");
			} else if (c < 0x20 || c > 0x7e || (c == ' ' && i == 0)) {
				result.append(String.format("\\u%04x", (int) c));
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	private static String escape(String text) {
		// & is replaced first so the entities added for <, > and the quote are not escaped a
		// second time.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
