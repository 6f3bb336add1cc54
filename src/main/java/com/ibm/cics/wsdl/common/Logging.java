package com.ibm.cics.wsdl.common;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;

/**
 * Messages and log of a run of an assistant. Severity 1 is information, 4 a
 * warning, 8 and 12 an error. Messages go to the log (the LOGFILE, or
 * System.out when there is none) and, when an API response is set, into it.
 */
public class Logging {

	private static boolean error = false;
	private static boolean warning = false;

	private static AssistantResponse messagesProxy = null;

	/** the LOGFILE, null when none is open */
	private static PrintStream logFile = null;

	/** System.out (as it is at the time of writing); closing it only flushes */
	private static final PrintStream CONSOLE = new PrintStream(new OutputStream() {
		@Override
		public void write(int b) {
			System.out.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			System.out.write(b, off, len);
		}

		@Override
		public void flush() {
			System.out.flush();
		}
	}, true) {
		@Override
		public void close() {
			flush();
		}
	};

	/**
	 * Writes the message of the bundle with this key, formatted with args.
	 */
	public static void writeMessage(int severity, String key, Object[] args) {
		writePreFormattedMessage(severity, MessageHandler.buildMessage(key, args));
	}

	/**
	 * Writes a message that is already formatted.
	 */
	public static void writePreFormattedMessage(int severity, String message) {
		if (severity >= 8) {
			error = true;
		} else if (severity >= 4) {
			warning = true;
		}

		getPrintStream().println(message);
		if (logFile != null && messagesProxy == null) {
			// the messages of a run from the command line are shown on the console as well
			CONSOLE.println(message);
		}

		if (messagesProxy != null) {
			if (severity >= 8) {
				messagesProxy.addError(message);
			} else if (severity >= 4) {
				messagesProxy.addWarning(message);
			} else {
				messagesProxy.addInformation(message);
			}
		}
	}

	/**
	 * Reports an exception as an error.
	 */
	public static void handleExc(Exception e) {
		if (e instanceof CICSWSDLException) {
			for (String message : ((CICSWSDLException) e).getMessages()) {
				if (message == null) {
					message = (e.getCause() != null) ? e.getCause().toString() : e.toString();
				}
				writePreFormattedMessage(12, message);
			}
		} else {
			// not one of the assistant's own: an internal error
			writeMessage(12, "DFHPI9500E", new Object[] { e.toString() }); //$NON-NLS-1$
			e.printStackTrace(getPrintStream());
		}
		error = true;
	}

	public static boolean getError() {
		return error;
	}

	public static boolean getWarning() {
		return warning;
	}

	public static void setErrorTrue() {
		error = true;
	}

	public static void setMessagesProxy(AssistantResponse response) {
		messagesProxy = response;
	}

	/**
	 * @return the LOGFILE, or System.out when there is none
	 */
	public static PrintStream getPrintStream() {
		if (logFile != null) {
			return logFile;
		}
		return CONSOLE;
	}

	/**
	 * Opens the LOGFILE (replacing its contents); the log is written to it from now on.
	 */
	public static void setLogFile(String fileName) throws IOException {
		if (logFile != null) {
			logFile.close();
		}
		logFile = new PrintStream(new FileOutputStream(fileName), true);
	}

	/**
	 * Makes ready for a new run: clears the flags and the response, closes the LOGFILE.
	 */
	public static void reset() {
		error = false;
		warning = false;
		messagesProxy = null;
		if (logFile != null) {
			logFile.close();
			logFile = null;
		}
	}
}
