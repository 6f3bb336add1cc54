/*
 * Wraps a file output stream so that an IOException from close, flush or any of the three write
 * forms is reported, together with the file name, and then rethrown unchanged to the caller. The
 * shared flag in logError means only the first failure on a given stream produces a message.
 */
package com.ibm.cics.wsdl.common;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Specialized FileOutputStream which catches any IOException thrown 
 * from the superclass methods and writes out an error message (only for
 * the first failure), then rethrows it. 
 */
public class ErrorReportingFileOutputStream extends FileOutputStream {

	static final String COPYRIGHT = 

"Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2007, 2015 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
 
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";
	
	private String filename = null;
	/**
	 * Set by the first reported failure and never cleared, so a stream that fails on write and
	 * again on close logs only once.
	 */
	private boolean exceptionThrown = false; 

	/**
	 * Opening the file is not wrapped, so a FileNotFoundException from the superclass reaches the
	 * caller without any message being logged.
	 */
	public ErrorReportingFileOutputStream(String filename) throws FileNotFoundException {
		super(filename);
		this.filename = filename;
	}

	public void close() throws IOException {
		try {
			super.close();
		} catch (IOException ioe) {
			logError(ioe);
			throw ioe;
		}
	}

	public void flush() throws IOException {
		try {
			super.flush();
		} catch (IOException ioe) {
			logError(ioe);
			throw ioe;
		}
	}

	public void write(byte[] b, int off, int len) throws IOException {
		try {
			super.write(b, off, len);
		} catch (IOException ioe) {
			logError(ioe);
			throw ioe;
		}
	}

	public void write(byte[] b) throws IOException {
		try {
			super.write(b);
		} catch (IOException ioe) {
			logError(ioe);
			throw ioe;
		}
	}

	public void write(int b) throws IOException {
		try {
			super.write(b);
		} catch (IOException ioe) {
			logError(ioe);
			throw ioe;
		}
	}

	private void logError(Exception e) {
		if (!exceptionThrown) {
			exceptionThrown = true;
			// The file name and the exception's localized text are the message inserts, and the
			// exception itself then goes to Logging.handleExc.
			Logging.writeMessage(12, "DFHPI9556E", new Object[]{filename, e.getLocalizedMessage()}); //$NON-NLS-1$
			Logging.handleExc(e);
		}		
	}
	
}
