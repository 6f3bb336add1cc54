package com.ibm.cics.wsdl;

/**
 * A problem found while processing the input of one of the assistants. The
 * message is normally an already formatted DFHPI message; a set of messages
 * may also be passed (one per problem found).
 */
public class CICSWSDLException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String[] messages;

	public CICSWSDLException(String message) {
		super(message);
		messages = new String[] { message };
	}

	public CICSWSDLException(String[] messages) {
		super(join(messages));
		this.messages = messages.clone();
	}

	/**
	 * @return each of the messages this exception reports
	 */
	public String[] getMessages() {
		return messages.clone();
	}

	private static String join(String[] messages) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < messages.length; i++) {
			if (i > 0) {
				sb.append(System.lineSeparator());
			}
			sb.append(messages[i]);
		}
		return sb.toString();
	}
}
