package com.ibm.cics.schema;

import java.io.IOException;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

import com.ibm.cics.gen.api.IPlatform;

/**
 * Importer Control Metadata: the binary description of how an XML (or JSON)
 * message maps to a language structure. The codes of the nested enums are
 * the values held in the binary ICM records.
 */
public interface ICM {

	/**
	 * SOAP binding style. The code is the style byte of the WSBind file header.
	 */
	public enum BindingStyle {
		RPC_STYLE(0), DOCUMENT_STYLE(1), WRAPPED_STYLE(2);

		private final int code;

		private BindingStyle(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * Kind of data held in a container.
	 */
	public enum ContainerDataType {
		CONT_TYPE_TEXT, CONT_TYPE_BIT
	}

	/**
	 * Whether a container must be present.
	 */
	public enum ContainerUsage {
		CONT_USE_REQUIRED, CONT_USE_OPTIONAL
	}

	/**
	 * Encoding of character data (records it as flag bits of a data element record).
	 */
	public enum EncodingType {
		SBCS, DBCS, UTF16BE
	}

	/**
	 * Data type of a data element; the code is the data type byte of a data element record.
	 */
	public enum ICMDataType {
		CHAR_ARRAY(1),
		WIDE_CHAR_ARRAY(2),
		UTF16_CHAR_ARRAY(3),
		HEX_ARRAY(4),
		BASE64_ARRAY(5),
		BIT_ARRAY(6),
		BOOLEAN(7),
		BYTE(8),
		UNSIGNED_BYTE(9),
		SHORT(10),
		UNSIGNED_SHORT(11),
		INT(12),
		UNSIGNED_INT(13),
		LONG(14),
		UNSIGNED_LONG(15),
		DECIMAL(16),
		UNSIGNED_DECIMAL(17),
		ZONED(18),
		UNSIGNED_ZONED(19),
		HFP_SHORT(20),
		HFP_LONG(21),
		BFP_FLOAT(22),
		BFP_DOUBLE(23),
		ABSTIME(24),
		ENUM(25);

		private final int code;

		private ICMDataType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * @return the data type with the given code, or null if there is none.
		 */
		public static ICMDataType get(int code) {
			for (ICMDataType t : values()) {
				if (t.code == code) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * ICM record type; the code is the first byte of every record in the data section.
	 */
	public enum ICMRecord {
		DATA_ELEMENT_RECORD_TYPE(1),
		FIXED_REPEAT_RECORD_TYPE(2),
		VARIABLE_REPEAT_RECORD_TYPE(3),
		END_REPEAT_RECORD_TYPE(4),
		END_DATA_SECTION_TYPE(5),
		EXTENDED_DATA_ELEMENT_RECORD_TYPE(6),
		EXTENDED_FIXED_REPEAT_RECORD(7),
		EXTENDED_VARIABLE_REPEAT_RECORD(8),
		ATTRIBUTE_RECORD_TYPE(9),
		RAW_XML_RECORD_TYPE(10),
		START_CHOICE_GROUP_ENTRY_TYPE(11),
		END_CHOICE_GROUP_ENTRY_TYPE(12),
		CHOICE_GROUP_ENTRY_START_TYPE(13),
		CHOICE_GROUP_ENTRY_END_TYPE(14),
		ABSTRACT_TYPE_START_TYPE(15),
		ABSTRACT_TYPE_END_TYPE(16),
		ABSTRACT_TYPE_OPTION_TYPE(17),
		RAW_JSON_RECORD_TYPE(18);

		private final int code;

		private ICMRecord(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * @return the record type with the given code, or null if there is none.
		 */
		public static ICMRecord get(int code) {
			for (ICMRecord r : values()) {
				if (r.code == code) {
					return r;
				}
			}
			return null;
		}
	}

	/**
	 * Kind of structure started by sendStructStart.
	 */
	public enum StructureType {
		STRUCTURE_STANDARD, STRUCTURE_CONTAINER, STRUCTURE_CONTAINER_OPTIONAL
	}

	/**
	 * Strategy for mapping variable length data. Codes 0 to 4 are the strategies
	 * a data element record can hold.
	 */
	public enum VaryingLength {
		FIXED_LENGTH_ARRAY(0),
		NULL_TERMINATED_CHAR_ARRAY(1),
		VARYING_ARRAY(2),
		VARYING_CONTAINER(3),
		VARYING_NAMED_CONTAINER(4),
		FIXED_LENGTH_BINARY(5),
		WHITESPACE_COLLAPSE(6),
		NO_VARYING_STRATEGY(7);

		private final int code;

		private VaryingLength(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * XML white space facet; the code is the white space byte of a data element record.
	 */
	public enum WhiteSpace {
		PRESERVE(0), REPLACE(1), COLLAPSE(2);

		private final int code;

		private WhiteSpace(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * @return the white space value with the given code, or null if there is none.
		 */
		public static WhiteSpace get(int code) {
			for (WhiteSpace w : values()) {
				if (w.code == code) {
					return w;
				}
			}
			return null;
		}
	}

	/**
	 * Kind of message an ICM describes.
	 */
	public enum XMLContentType {
		SOAP_REQUEST(0), SOAP_RESPONSE(1), XML_ELEMENT(2), XML_TYPE(3);

		private final int code;

		private XMLContentType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/** Names of the data types, indexed by ICMDataType code. */
	public static final String[] DATA_TYPES = { "UNDEFINED", "CHAR_ARRAY", "WIDE_CHAR_ARRAY", "UTF16_CHAR_ARRAY", "HEX_ARRAY", "BASE64_ARRAY", "BIT_ARRAY", "BOOLEAN", "BYTE", "UNSIGNED_BYTE", "SHORT", "UNSIGNED_SHORT", "INT", "UNSIGNED_INT", "LONG", "UNSIGNED_LONG", "DECIMAL", "UNSIGNED_DECIMAL", "ZONED", "UNSIGNED_ZONED", "HFP_SHORT", "HFP_LONG", "BFP_FLOAT", "BFP_DOUBLE", "ABSTIME", "ENUM" };

	/** Names of the languages, indexed by the language number (1 COBOL, 2 PLI-ENTERPRISE, 3 C, 4 CPP, 6 PLI-OTHER, 7 PLX). */
	public static final String[] LANGUAGE_TYPES = { "UNDEFINED", "COBOL", "PLI-ENTERPRISE", "C", "CPP", "UNDEFINED", "PLI-OTHER", "PLX" };

	/** Mapping levels, indexed by the internal mapping level number (0 is the default, 1.0). */
	public static final String[] MAPPING_LEVELS = { "1.0", "2.0", "1.1", "1.0", "1.2", "2.1", "2.2", "3.0", "4.0", "4.1", "4.2", "4.3" };

	/** Mapping levels for messages and traces, indexed by the internal mapping level number. */
	public static final String[] MAPPING_LEVELS_FOR_DISPLAY = { "1.0 (default)", "2.0", "1.1", "1.0", "1.2", "2.1", "2.2", "3.0", "4.0", "4.1", "4.2", "4.3" };

	/** Names of the message types, indexed by XMLContentType code. */
	public static final String[] MESSAGE_TYPES = { "SOAP_REQUEST", "SOAP_RESPONSE", "XML_ELEMENT", "XML_TYPE" };

	/** Names of the record types, indexed by ICMRecord code. */
	public static final String[] RECORD_TYPES = { "UNDEFINED", "DATA_ELEMENT", "FIXED_REPEAT", "VARIABLE_REPEAT", "END_REPEAT", "END_DATA_SECTION", "EXTENDED_DATA_ELEMENT", "EXTENDED_FIXED_REPEAT", "EXTENDED_VARIABLE_REPEAT", "ATTRIBUTE", "RAW_XML", "START_CHOICE_GROUP", "END_CHOICE_GROUP", "CHOICE_GROUP_ENTRY_START", "CHOICE_GROUP_ENTRY_END", "ABSTRACT_TYPE_START", "ABSTRACT_TYPE_END", "ABSTRACT_TYPE_OPTION", "RAW_JSON" };

	/** Names of the binding styles, indexed by BindingStyle code. */
	public static final String[] STYLE_TYPES = { "RPC", "DOCUMENT", "WRAPPED" };

	/** Names of the variable length strategies, indexed by VaryingLength code. */
	public static final String[] VARYING_LENGTH_OPTIONS = { "FIXED_LENGTH_ARRAY", "NULL_TERMINATED_CHAR_ARRAY", "VARYING_ARRAY", "VARYING_CONTAINER", "VARYING_NAMED_CONTAINER", "FIXED_LENGTH_BINARY", "WHITESPACE_COLLAPSE", "NO_VARYING_STRATEGY" };

	/** Names of the white space values, indexed by WhiteSpace code. */
	public static final String[] WHITESPACE_TYPES = { "PRESERVE", "REPLACE", "COLLAPSE" };

	public void addContainerEntry(ICMInputContainerDataType inputParameters) throws ICMException;

	public void addDataElementEntry(ICMInputSimpleDataType field) throws ICMException;

	public void addElementDeclaration(String wsdlPartNameSpace, String wsdlPartName, QName targetQName, boolean validate) throws ICMException;

	public void addEndRepeatEntry(ICMInputArrayEndDataType data) throws ICMException;

	public void addFixedRepeatEntry(ICMInputArrayStartDataType data) throws ICMException;

	public void addGlobalTypeDefinition(QName targetQName, boolean nillable) throws ICMException;

	public void addTypeDefinition(String wsdlPartNameSpace, String wsdlPartName, QName targetQName) throws ICMException;

	public void completedICM() throws ICMException, IOException;

	public long getCommAreaLength() throws ICMException;

	public List<ICMEntry> getContents() throws ICMException;

	public IPlatform.EndianType getEndianType();

	public long getICMLength();

	public String[] getMessages();

	public String getTargetNameSpace();

	public String getTopLevelElementLocalName();

	public IPlatform.ZonedEncodingType getZonedEncodingType();

	public void sendStructEnd(ICMInputStructureEndDataType data) throws ICMException;

	public void sendStructStart(ICMInputStructureStartDataType data) throws ICMException;

	public byte[] toByteArray() throws ICMException, IOException;

	public Element toXMLElement() throws ICMException;
}
