package com.ibm.cics.schema.util;

import java.io.PrintStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for the binary records of the bind files and ICMs. Numbers are held
 * big-endian (two's complement); strings are held in a given code page and
 * padded with X'00' up to the length of their field.
 */
public class ByteArray {

	private static final Charset EBCDIC = Charset.forName("Cp037");

	/** number of bytes shown on each line of a readable dump */
	private static final int BYTES_PER_LINE = 16;

	private final byte[] data;

	/**
	 * @param data the bytes
	 * @param copy true to hold a copy of the bytes rather than the array passed
	 */
	public ByteArray(byte[] data, boolean copy) {
		this(data, 0, data.length, copy);
	}

	/**
	 * @param data the bytes
	 * @param offset offset of the first byte to hold
	 * @param length number of bytes to hold
	 * @param copy true to hold a copy of the bytes rather than the array passed
	 */
	public ByteArray(byte[] data, int offset, int length, boolean copy) {
		if (copy || offset != 0 || length != data.length) {
			this.data = Arrays.copyOfRange(data, offset, offset + length);
		} else {
			this.data = data;
		}
	}

	public int length() {
		return data.length;
	}

	/**
	 * Writes the bytes as a dump: offset, the bytes in hex, and the bytes as
	 * characters of the code page given ('.' for those that do not show).
	 */
	public void logReadableBinaryData(Charset codePage, PrintStream out) {
		for (int lineStart = 0; lineStart < data.length; lineStart += BYTES_PER_LINE) {
			StringBuilder hex = new StringBuilder();
			StringBuilder chars = new StringBuilder();
			for (int i = lineStart; i < lineStart + BYTES_PER_LINE; i++) {
				if (i > lineStart && (i - lineStart) % 4 == 0) {
					hex.append(' ');
				}
				if (i < data.length) {
					hex.append(String.format("%02X", data[i] & 0xFF));
					chars.append(toDisplayChar(data[i], codePage));
				} else {
					hex.append("  ");
					chars.append(' ');
				}
			}
			out.println(String.format("%08X  %s  *%s*", lineStart, hex, chars));
		}
	}

	private static char toDisplayChar(byte b, Charset codePage) {
		String s = new String(new byte[] { b }, codePage);
		if (s.length() != 1) {
			return '.';
		}
		char c = s.charAt(0);
		if (c == '\uFFFD' || Character.isISOControl(c)) {
			return '.';
		}
		return c;
	}

	/**
	 * @return the low-order length bytes of num, most significant first
	 */
	public static byte[] numToByteArray(long num, int length) {
		byte[] result = new byte[length];
		long value = num;
		for (int i = length - 1; i >= 0; i--) {
			result[i] = (byte) value;
			value >>= 8;
		}
		return result;
	}

	/**
	 * @return the 4 byte (signed, big-endian) number at offset
	 */
	public static int byteArrayToInt(byte[] bytes, int offset) {
		return byteArrayToInt(bytes, offset, 4);
	}

	/**
	 * @return the big-endian number held in length bytes at offset; fewer than
	 *         4 bytes are read as an unsigned number
	 */
	public static int byteArrayToInt(byte[] bytes, int offset, int length) {
		int result = 0;
		for (int i = offset; i < offset + length; i++) {
			result = (result << 8) | (bytes[i] & 0xFF);
		}
		return result;
	}

	/**
	 * Encodes a string in a code page.
	 *
	 * @param s the string (null is taken as empty)
	 * @param length the length of the field: the result is padded with X'00'
	 *            to this length; -1 for the encoded string as it is
	 * @param codePage the code page
	 * @throws IllegalArgumentException if the encoded string is longer than length
	 */
	public static byte[] toCodePageByteArray(String s, int length, Charset codePage) {
		byte[] bytes = (s == null) ? new byte[0] : s.getBytes(codePage);
		if (length < 0) {
			return bytes;
		}
		if (bytes.length > length) {
			throw new IllegalArgumentException("'" + s + "' is " + bytes.length + " bytes long in " + codePage.name()
					+ ", longer than the " + length + " bytes of its field");
		}
		return Arrays.copyOf(bytes, length);
	}

	/**
	 * As toCodePageByteArray, in EBCDIC code page 037.
	 */
	public static byte[] toEBCDICByteArray(String s, int length) {
		return toCodePageByteArray(s, length, EBCDIC);
	}

	/**
	 * Decodes length bytes at offset.
	 *
	 * @param trim true to remove the padding (X'00', spaces) from the end
	 */
	public static String byteArrayToString(byte[] bytes, int offset, int length, Charset codePage, boolean trim) {
		String s = new String(bytes, offset, length, codePage);
		if (trim) {
			int end = s.length();
			while (end > 0 && s.charAt(end - 1) <= ' ') {
				end--;
			}
			s = s.substring(0, end);
		}
		return s;
	}

	/**
	 * @return the time stamp as yyyyMMddHHmm, encoded in the code page and
	 *         padded to length
	 */
	public static byte[] timeStampToBinary(Date timestamp, int length, Charset codePage) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH);
		return toCodePageByteArray(sdf.format(timestamp), length, codePage);
	}

	public static String byteArrayToBase64Binary(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * @return the number in decimal followed by its hex value, e.g. 26 (X'1A')
	 */
	public static String formatNumForDisplay(long num) {
		return num + " (X'" + Long.toHexString(num).toUpperCase(Locale.ENGLISH) + "')";
	}
}
