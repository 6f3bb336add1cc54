package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMLengthException;
import com.ibm.cics.schema.util.ByteArray;
import com.ibm.cics.schema.util.CodePageHelper;

import java.io.UnsupportedEncodingException;

/**
 * One constant (a name, a namespace, a default value, an XML template...) of
 * the constants section that follows the data section of an ICM. Records
 * refer to a constant by its offset within the ICM and its length in bytes.
 * A constant whose bytes occur within another constant is stored only once:
 * it is then a delegate of that constant and takes its offset from it.
 */
public class ICMConstantsSectionEntry {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** The value when the constant is a String, null when it is raw bytes */
	private String constant = null;

	/** The value in the code page of the ICM */
	private byte[] bytes = null;

	/** Offset of the constant within the ICM, -1 until it is placed */
	private long offset = -1;

	/** The constant holding this one, and where within it */
	private ICMConstantsSectionEntry delegate = null;
	private int positionInDelegate = 0;

	/**
	 * @param constant the String value, held in the current code page of the ICM
	 * @param maxLength the largest length in bytes the records can refer to
	 * @throws ICMException if the value is longer than maxLength
	 */
	protected ICMConstantsSectionEntry(String constant, long maxLength) throws ICMException {
		this.constant = constant;
		try {
			this.bytes = constant.getBytes(CodePageHelper.getCurrentCodePage());
		} catch (UnsupportedEncodingException e) {
			this.bytes = constant.getBytes(CodePageHelper.getDefaultCodePage());
		}
		checkLength(maxLength);
	}

	/**
	 * @param bytes the value as raw bytes
	 * @param maxLength the largest length in bytes the records can refer to
	 * @throws ICMException if the value is longer than maxLength
	 */
	protected ICMConstantsSectionEntry(byte[] bytes, long maxLength) throws ICMException {
		this.bytes = bytes.clone();
		checkLength(maxLength);
	}

	private void checkLength(long maxLength) throws ICMException {
		if (bytes.length > maxLength) {
			throw new ICMLengthException("INTERNAL ERROR: Constant '" + displayValue() + "' of length " + bytes.length
					+ " is longer than the maximum of " + maxLength + ".");
		}
	}

	/**
	 * @return the String value, or null for a constant of raw bytes
	 */
	public String getConstant() {
		return constant;
	}

	/**
	 * @return the value in the code page of the ICM
	 */
	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * @return the length of the value in bytes
	 */
	public int getLength() {
		return bytes.length;
	}

	/**
	 * @return the offset of the value within the ICM
	 */
	public int getOffset() {
		if (delegate != null) {
			return delegate.getOffset() + positionInDelegate;
		}
		return (int) offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	/**
	 * Finds a sequence of bytes within this constant.
	 * 
	 * @param other the bytes to look for
	 * @return the position of the first occurrence, or -1 if there is none
	 */
	protected int find(byte[] other) {
		if (other.length == 0 || other.length > bytes.length) {
			return -1;
		}
		for (int start = 0; start <= bytes.length - other.length; start++) {
			int i = 0;
			while (i < other.length && bytes[start + i] == other[i]) {
				i++;
			}
			if (i == other.length) {
				return start;
			}
		}
		return -1;
	}

	/**
	 * Stores this constant within another one.
	 * 
	 * @param holder the constant whose bytes contain this one
	 * @param position where this constant starts within the holder
	 */
	protected void assignDelegate(ICMConstantsSectionEntry holder, int position) {
		this.delegate = holder;
		this.positionInDelegate = position;
	}

	private String displayValue() {
		if (constant != null) {
			return constant;
		}
		return "X'" + toHex() + "'";
	}

	private String toHex() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toString("");
	}

	/**
	 * Formats the constant for the ICM trace.
	 * 
	 * @param indent prefixes the continuation lines
	 * @return the length, offset and value of the constant
	 */
	public String toString(String indent) {
		return "LENGTH = " + getLength() + LINE_SEPARATOR + indent + "      OFFSET = "
				+ ByteArray.formatNumForDisplay(getOffset()) + LINE_SEPARATOR + indent + "      VALUE = '"
				+ displayValue() + "'";
	}
}
