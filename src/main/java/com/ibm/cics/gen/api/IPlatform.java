package com.ibm.cics.gen.api;

/**
 * Describes the platform the generated language structures are used on.
 * Wherever an IPlatform is accepted, null means the default platform
 * (z/OS: big endian, EBCDIC zoned decimal, hexadecimal floating point,
 * language defined alignment).
 */
public interface IPlatform {

	/**
	 * Data types whose alignment depends on the platform.
	 */
	public enum AlignableDataType {
		SHORT, INT, LONG, FLOAT, DOUBLE
	}

	/**
	 * Alignment boundary of a data type.
	 */
	public enum Alignment {
		BYTE(1), HALF_WORD(2), FULL_WORD(4), DOUBLE_WORD(8);

		private final int alignmentLevel;

		private Alignment(int alignmentLevel) {
			this.alignmentLevel = alignmentLevel;
		}

		/**
		 * @return the boundary in bytes.
		 */
		public int getAlignmentLevel() {
			return alignmentLevel;
		}
	}

	/**
	 * Byte order of binary numbers.
	 */
	public enum EndianType {
		BIG_ENDIAN, LITTLE_ENDIAN
	}

	/**
	 * Representation of floating point numbers.
	 */
	public enum FloatStyle {
		HEX_FLOAT, IEEE_754_FLOAT
	}

	/**
	 * Character set of the digits of zoned decimal numbers.
	 */
	public enum ZonedEncodingType {
		ZONED_EBCDIC, ZONED_ASCII
	}

	public Alignment getAlignment(AlignableDataType dataType);

	public EndianType getEndianness();

	public FloatStyle getFloatStyle();

	public ZonedEncodingType getZonedEncoding();
}
