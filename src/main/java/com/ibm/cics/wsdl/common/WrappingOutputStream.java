/*
 * Wraps output to a PrintStream so that no line exceeds 80 bytes, where a line ends with the
 * EBCDIC_NL byte. Each array write rescans the buffer, sends every complete line to the target in
 * 80-byte pieces joined by println, and keeps the unterminated tail for later. flush sends that
 * tail unwrapped, and close only flushes.
 */
package com.ibm.cics.wsdl.common;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class WrappingOutputStream extends OutputStream {
	static final String COPYRIGHT = "Licensed Materials - Property of Example Corp 5655-Y04 (c) Copyright Example Corp. 2004, 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";
	
	private static final int LINE_LENGTH = 80;
	
	private static final byte EBCDIC_NL = 0x15;

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private PrintStream target = null;
	
	
	public WrappingOutputStream(PrintStream target) {
		this.target = target;
	}
	
	/**
	 * Overrides OutputStream.close(), but only flushes, so that the target stream is not closed
	 */
	public void close() {
		flush();
	}
	
	/**
	 * Overrides OutputStream.flush()
	 */
	public void flush() {
		// The empty write makes any bytes added through write(int) get scanned and wrapped before
		// the tail is emitted.
		write(new byte[0]);
		byte [] rest = buffer.toByteArray();
		buffer.reset();
		target.write(rest, 0, rest.length);
		target.flush();
	}
	
	/**
	 * Overrides OutputStream.write(byte [])
	 * @param b
	 */
	public void write(byte[] b) {
		write(b, 0, b.length);
	}

	/**
	 * Overrides OutputStream.write(byte [], int, int)
	 * @param b
	 * @param off
	 * @param len
	 */
	public void write(byte[] b, int off, int len) {
		// A tail kept from earlier calls is rescanned with the new bytes, so a line split across
		// writes is measured as one line.
		buffer.write(b, off, len);		

		byte [] newBuf = buffer.toByteArray();
		int currentPointer = 0;
		int endOffset = newBuf.length;
		int startOfLine = currentPointer;
		
		while (currentPointer < endOffset) {
			if (newBuf[currentPointer] == EBCDIC_NL) {
				int bytesInLine = currentPointer - startOfLine;
				// Because the test is >, an 80-byte line stays whole; 170 bytes before a newline
				// go out as 80, 80, then 10 plus the newline byte.
				while (bytesInLine > LINE_LENGTH) {
					target.write(newBuf, startOfLine, LINE_LENGTH);
					target.println();
					startOfLine += LINE_LENGTH;
					bytesInLine -= LINE_LENGTH;
				}
				// The +1 sends the newline byte itself.
				target.write(newBuf, startOfLine, bytesInLine + 1);
				startOfLine = currentPointer + 1;
			}		
			currentPointer++;
		}
		
		buffer.reset();
		// If there's anything left, write it back into the buffer
		buffer.write(newBuf, startOfLine, endOffset - startOfLine);	
	}
	
	/**
	 * Overrides OutputStream.write(int)
	 */
	public void write(int b) {
		// Only buffers the byte; wrapping waits for the next array write or flush.
		buffer.write(b);
	}
}
