package com.ibm.cics.schema.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * One event of an ICM XML template. A template is XML text in which the
 * variable parts are location names written as "&amp;name;": in element
 * content they stand for a value (or a whole structure), inside a start tag
 * they stand for attributes.
 */
public class XMLTemplateEvent {

	public enum EventType {
		/** A start tag; the value is the tag name, the attributes are the rest of the tag */
		START_ELEMENT,
		/** An end tag; the value is the tag name */
		END_ELEMENT,
		/** A location name in element content */
		VARIABLE,
		/** A location name inside the preceding start tag */
		ATTRIBUTE_VARIABLE,
		/** Fixed text */
		TEXT
	}

	private static final String[] PREDEFINED_ENTITIES = { "amp", "lt", "gt", "quot", "apos" };

	private EventType type;
	private String value;
	private String attributes;

	private XMLTemplateEvent(EventType type, String value, String attributes) {
		this.type = type;
		this.value = value;
		this.attributes = attributes;
	}

	@Override
	public String toString() {
		return type + " " + value + (attributes == null || attributes.length() == 0 ? "" : " [" + attributes + "]");
	}

	/**
	 * Splits an XML template into its events.
	 * 
	 * @param template the template, may be null
	 * @return the events in template order
	 */
	public static List<XMLTemplateEvent> parseXMLTemplate(String template) {
		List<XMLTemplateEvent> events = new ArrayList<XMLTemplateEvent>();
		if (template == null) {
			return events;
		}
		int pos = 0;
		int length = template.length();
		StringBuilder text = new StringBuilder();
		while (pos < length) {
			char c = template.charAt(pos);
			if (c == '<') {
				int end = findTagEnd(template, pos);
				if (end < 0) {
					text.append(template.substring(pos));
					break;
				}
				flushText(events, text);
				parseTag(events, template.substring(pos + 1, end));
				pos = end + 1;
			} else if (c == '&') {
				int end = template.indexOf(';', pos);
				String name = end < 0 ? null : template.substring(pos + 1, end);
				if (name == null || isPredefinedEntity(name) || name.indexOf('<') >= 0 || name.indexOf('&') >= 0) {
					text.append(c);
					pos++;
				} else {
					flushText(events, text);
					events.add(new XMLTemplateEvent(EventType.VARIABLE, name, null));
					pos = end + 1;
				}
			} else {
				text.append(c);
				pos++;
			}
		}
		flushText(events, text);
		return events;
	}

	/*
	 * Finds the '>' closing the tag that starts at pos, skipping quoted attribute values
	 */
	private static int findTagEnd(String template, int pos) {
		char quote = 0;
		for (int i = pos + 1; i < template.length(); i++) {
			char c = template.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '>') {
				return i;
			}
		}
		return -1;
	}

	private static void parseTag(List<XMLTemplateEvent> events, String tag) {
		if (tag.startsWith("/")) {
			events.add(new XMLTemplateEvent(EventType.END_ELEMENT, tag.substring(1).trim(), null));
			return;
		}
		boolean empty = tag.endsWith("/");
		if (empty) {
			tag = tag.substring(0, tag.length() - 1);
		}
		// a tag name can itself be a location name (substituted when the message is built)
		int nameEnd = 0;
		if (tag.startsWith("&") && tag.indexOf(';') > 0) {
			nameEnd = tag.indexOf(';') + 1;
		}
		while (nameEnd < tag.length() && !Character.isWhitespace(tag.charAt(nameEnd)) && tag.charAt(nameEnd) != '&') {
			nameEnd++;
		}
		String name = tag.substring(0, nameEnd);

		// the rest holds fixed attributes and the location names of variable ones
		List<String> variables = new ArrayList<String>();
		StringBuilder attributes = new StringBuilder();
		String rest = tag.substring(nameEnd);
		int pos = 0;
		char quote = 0;
		while (pos < rest.length()) {
			char c = rest.charAt(pos);
			if (quote == 0 && c == '&' && rest.indexOf(';', pos) > pos) {
				int end = rest.indexOf(';', pos);
				variables.add(rest.substring(pos + 1, end));
				pos = end + 1;
				continue;
			}
			if (quote != 0 && c == quote) {
				quote = 0;
			} else if (quote == 0 && (c == '"' || c == '\'')) {
				quote = c;
			}
			attributes.append(c);
			pos++;
		}
		events.add(new XMLTemplateEvent(EventType.START_ELEMENT, name, attributes.toString().trim()));
		for (String variable : variables) {
			events.add(new XMLTemplateEvent(EventType.ATTRIBUTE_VARIABLE, variable, null));
		}
		if (empty) {
			events.add(new XMLTemplateEvent(EventType.END_ELEMENT, name, null));
		}
	}

	private static void flushText(List<XMLTemplateEvent> events, StringBuilder text) {
		if (text.length() > 0) {
			events.add(new XMLTemplateEvent(EventType.TEXT, text.toString(), null));
			text.setLength(0);
		}
	}

	private static boolean isPredefinedEntity(String name) {
		if (name.startsWith("#")) {
			return true;
		}
		for (String entity : PREDEFINED_ENTITIES) {
			if (entity.equals(name)) {
				return true;
			}
		}
		return false;
	}
}
