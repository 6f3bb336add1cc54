package com.ibm.cics.wsdl.pl1;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICM.ICMDataType;
import com.ibm.cics.schema.ICM.VaryingLength;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.wsdl.common.Logging;
import com.ibm.cics.wsdl.common.ParmChecker;
import com.ibm.cics.wsdl.common.Util;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class PL1DataType {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM " //$NON-NLS-1$
			+ "5655-Y04 " //$NON-NLS-1$
			+ "(c) " //$NON-NLS-1$
			+ "Copyright IBM Corp. 2004, 2016 All Rights Reserved. " //$NON-NLS-1$
			+ "US Government Users Restricted Rights - " //$NON-NLS-1$
			+ "Use, duplication or disclosure restricted by GSA ADP " //$NON-NLS-1$
			+ "Schedule Contract with IBM Corp."; //$NON-NLS-1$
    
    private static final String SCCSID="@(#) ,COM2-201910171409 %I% %E% %U%"; //$NON-NLS-1$

	protected PrintStream log = Logging.getPrintStream();

	private String name;

	private boolean hasData;

	private ICMDataType type;

	private int lar;

	private int fractions;

	private ArrayDimensions ad;

	private String comments;

	private VaryingLength mappingStrategy = VaryingLength.NO_VARYING_STRATEGY;

	private int mappingLevel = 0;

	private boolean useHexFloat = true;

    private boolean useAbstimeDates = false;
	
    private boolean isAligned = true;
    
    private Properties props;

	private static List<String> ns;

	static {
		// A list of reserved PL/I keywords for which
		// we do not support
		ns = new ArrayList<String>();
		{
			ns.add(" COMPLEX "); //$NON-NLS-1$
			ns.add(" LIKE "); //$NON-NLS-1$
			ns.add(" AREA "); //$NON-NLS-1$
			ns.add(" OFFSET "); //$NON-NLS-1$
			ns.add(" POINTER "); //$NON-NLS-1$
			ns.add(" PTR "); //$NON-NLS-1$
			ns.add(" HANDLE "); //$NON-NLS-1$
			ns.add(" LABEL "); //$NON-NLS-1$
			ns.add(" TASK "); //$NON-NLS-1$
			ns.add(" FILE "); //$NON-NLS-1$
			ns.add(" REFER "); //$NON-NLS-1$
			ns.add(" PICTURE "); //$NON-NLS-1$
			ns.add(" PIC "); //$NON-NLS-1$
			ns.add(" TYPE "); //$NON-NLS-1$
			ns.add(" LITTLEENDIAN "); //$NON-NLS-1$
			ns.add(" BASED "); //$NON-NLS-1$
		}
	}

	PL1DataType(String name, StringTokenizer tokens, boolean oldPLI,
			VaryingLength defaultMappingStrategy, int mappingLevel,
			boolean useHexFloat, String fileName, boolean useAbstimeDates, Properties props) {
		this.name = name;
		this.hasData = true;
		this.lar = 0;
		this.type = null;
		this.ad = null;
		this.comments = null;
		this.mappingStrategy = VaryingLength.NO_VARYING_STRATEGY;
		this.mappingLevel = mappingLevel;
		this.useHexFloat = useHexFloat;
		this.useAbstimeDates = useAbstimeDates;
		this.props = props;

		// look for an array
		String line = getArrayDimensions(tokens, oldPLI);
		parseTokens(line, oldPLI, defaultMappingStrategy, fileName);
		reportUnsupportedKeywords(line, oldPLI);
	}

	/**
	 * This method searches for a string of the form (nnnn:nnnn) which it assumes
	 * is the array dimensions.
	 * 
	 * @param t
	 *            the tokens to parse
	 * @param oldPLI
	 *            whether the source is the older PL/I dialect
	 * @return String the line with the array dimensions removed
	 */
	private String getArrayDimensions(StringTokenizer t, boolean oldPLI) {
		String arrayBit = null;

		// There are two formats for the arrays in PL/I where
		// the separator can be either a comma or a colon (,:)
		// (*,*) or DIM(*,*)
		// We handle both of these forms.

		List<String> tokens = new ArrayList<String>();
		while (t.hasMoreTokens()) {
			tokens.add(t.nextToken());
		}

		if (tokens.size() > 0) {
			// the first token should either be the array bit
			// or the name of this element
			String x = tokens.get(0);
			if (x.matches("\\(.+\\)")) { //$NON-NLS-1$
				// found an array
				// remove the ()
				arrayBit = x.replaceAll("[()]", ""); //$NON-NLS-1$ //$NON-NLS-2$
				tokens.remove(0);
			}

			// now we need to see if we've got DIM(*,*)
			int idx = tokens.indexOf("DIMENSION"); //$NON-NLS-1$
			if (idx == -1) {
				idx = tokens.indexOf("DIM"); //$NON-NLS-1$
			}

			if (idx > -1) {
				// yes we have
				x = tokens.get(idx + 1);
				arrayBit = x.replaceAll("[()]", ""); //$NON-NLS-1$ //$NON-NLS-2$
				tokens.remove(idx);
				tokens.remove(idx);
				if (oldPLI) {
					Logging.writeMessage(
							12,
							"DFHPI9618E", //$NON-NLS-1$
							new Object[] { "DIMENSION" }); //$NON-NLS-1$
				}
			}

			if (arrayBit != null) {
				log.println("found array dimensions : " + arrayBit); //$NON-NLS-1$
				ad = new ArrayDimensions(arrayBit);
			} else {
				log.println("No array dimensions for this element"); //$NON-NLS-1$
			}
		}

		// put the remaining pieces back together
		String remainder = ""; //$NON-NLS-1$
		for (int i = 0; i < tokens.size(); i++) {
			remainder += " " + tokens.get(i); //$NON-NLS-1$
		}

		return remainder.trim();
	}

	/**
	 * Get the array dimensions object that was extracted
	 * 
	 * @return ArrayDimensions
	 */
	protected ArrayDimensions getArrayDimensions() {
		return ad;
	}

	private void parseTokens(String values, boolean oldPLI,
			VaryingLength defaultMappingStrategy, String fileName) {
		values = " " + values + " "; //$NON-NLS-1$//$NON-NLS-2$
		// I am going to make all the tokens upper case, and compare them
		// that way
		// we're going to run into problems with ('abc','def')
		// but we can worry about that when we get to it
		values = values.toUpperCase(Locale.ENGLISH);

		// first off check for the usage of the optional keywords
		if (values.indexOf(" SIGNED ") > -1 && oldPLI) { //$NON-NLS-1$
			Logging.writeMessage(
					12,
					"DFHPI9618E", //$NON-NLS-1$
					new Object[] { "SIGNED" }); //$NON-NLS-1$
		}
		if ((values.indexOf(" NONVARYING ") > -1 || values.indexOf(" NONVAR ") > -1) && oldPLI) { //$NON-NLS-1$//$NON-NLS-2$
			Logging.writeMessage(
					12,
					"DFHPI9618E", //$NON-NLS-1$
					new Object[] { "NONVARYING" }); //$NON-NLS-1$
		}
		if ((values.indexOf(" VARYINGZ ") > -1 || values.indexOf(" VARZ ") > -1) && oldPLI) { //$NON-NLS-1$ //$NON-NLS-2$
			Logging.writeMessage(
					12,
					"DFHPI9618E", //$NON-NLS-1$
					new Object[] { "VARYINGZ" }); //$NON-NLS-1$
		}

		// decimal check
		if (values.indexOf(" DECIMAL ") == -1 && values.indexOf(" DEC ") == -1) { //$NON-NLS-1$ //$NON-NLS-2$
			// binary check
			if (values.indexOf(" BIN ") > -1 || values.indexOf(" BINARY ") > -1) { //$NON-NLS-1$ //$NON-NLS-2$
				// It's BINARY! Whey hey!
				boolean signed = true; // hope for the best
				if (values.indexOf(" UNSIGNED ") != -1) { //$NON-NLS-1$
					// hmm, complain...
					if (oldPLI) {
						Logging.writeMessage(
								12,
								"DFHPI9568E", //$NON-NLS-1$
								new Object[] { values });
					}
					signed = false;
				}
				if (values.indexOf(" FIXED ") == -1) { //$NON-NLS-1$
					if (values.indexOf(" FLOAT ") == -1) { //$NON-NLS-1$
						Logging.writeMessage(
								12,
								"DFHPI9566E", //$NON-NLS-1$
								new Object[] { values });
						// fatal, I can't do anything further here
						return;
					}

					// do floating point checks here
					handleFloatingPoint(values, useHexFloat, false, oldPLI,
							fileName);
				} else {
					// works out the actual length of the data
					int numBytes = getBINARYLength(values, signed, fileName);

					// only certain lengths are allowed
					if (signed) {
						if (numBytes == 1) {
							type = ICMDataType.BYTE;
						} else if (numBytes == 2) {
							type = ICMDataType.SHORT;
						} else if (numBytes == 4) {
							type = ICMDataType.INT;
						} else if (numBytes == 8) {
							type = ICMDataType.LONG;
						}
					} else {

						if (numBytes == 1) {
							type = ICMDataType.UNSIGNED_BYTE;
						} else if (numBytes == 2) {
							type = ICMDataType.UNSIGNED_SHORT;
						} else if (numBytes == 4) {
							type = ICMDataType.UNSIGNED_INT;
						} else if (numBytes == 8) {
							type = ICMDataType.UNSIGNED_LONG;
						}

					}
					// check for 64 bit
					if (oldPLI && numBytes == 8) {
						Logging.writeMessage(
								12,
								"DFHPI9570E", //$NON-NLS-1$
								new Object[] { values });
					}
				}
			} else if (values.indexOf(" BIT ") > -1) { //$NON-NLS-1$
				// bit string, mapped as a byte array
				type = ICMDataType.HEX_ARRAY;
				comments = "Derived from PL/I BIT type"; //$NON-NLS-1$
				int length = getSimpleLength(values, fileName);
				// only whole bytes are supported
				if (length % 8 != 0) {
					Logging.writeMessage(
							12,
							"DFHPI9573E", //$NON-NLS-1$
							new Object[] { values });
				}
				lar = length / 8;
				isAligned = false;
				handleVaryingLengthErrors(values, "BIT(x)"); //$NON-NLS-1$
			} else {
				// check for the different types of Character arrays
				if (values.indexOf(" CHAR ") > -1 || values.indexOf(" CHARACTER ") > -1) { //$NON-NLS-1$ //$NON-NLS-2$
					// Character Array
					// note that this will take care of VAR/VARYING CHAR
					type = ICMDataType.CHAR_ARRAY;

					// get the length etc.
					lar = getSimpleLength(values, fileName);
					if (lar < 1) {
						Logging.writeMessage(
								12,
								"DFHPI9574E", //$NON-NLS-1$
								new Object[] { values });
					}

					if (oldPLI) {
						if (lar > 32767) {
							Logging.writeMessage(
									12,
									"DFHPI9631E", //$NON-NLS-1$
									new Object[] {
											name,
											Integer.toString(lar),
											ICM.LANGUAGE_TYPES[6],
											"32767" }); //$NON-NLS-1$
						}
					} else {
						int maxCharArraySize = ParmChecker
								.getMaxCharArraySize(props);
						if (lar > maxCharArraySize) {
							Logging.writeMessage(
									12,
									"DFHPI9631E", //$NON-NLS-1$
									new Object[] {
											name,
											Integer.toString(lar),
											ICM.LANGUAGE_TYPES[2],
											String.valueOf(maxCharArraySize) });
						}
					}
					// assume it's not aligned
					isAligned = false;

					// check the varyingness
					handleVaryingLength(defaultMappingStrategy, oldPLI, values);
				} else if (values.indexOf(" WIDECHAR ") > -1 || values.indexOf(" WCHAR ") > -1 || ((values.indexOf(" GRAPHIC ") > -1 || values.indexOf(" G ") > -1) && !MappingLevelHelper.supportsMappingLevel_1_2(this.mappingLevel))) { //$NON-NLS-1$ //$NON-NLS-2$
					// widechar type
					// this will also handle the graphic type
					// but not vaar/Varying

					type = ICMDataType.HEX_ARRAY;
					if (values.indexOf(" WIDECHAR ") > -1 || values.indexOf(" WCHAR ") > -1) { //$NON-NLS-1$ //$NON-NLS-2$
						// widechar i.e. 2 bytes per char
						comments = "Derived from PL/I WIDECHAR type"; //$NON-NLS-1$
						if (oldPLI) {
							Logging.writeMessage(
									12,
									"DFHPI9618E", //$NON-NLS-1$
									new Object[] { "WIDECHAR" }); //$NON-NLS-1$
						}
						if (MappingLevelHelper
								.supportsMappingLevel_4_0(mappingLevel)) {
							type = ICMDataType.UTF16_CHAR_ARRAY;
							props.setProperty("UTF-16", //$NON-NLS-1$
									Boolean.TRUE.toString());
						}
					} else {
						// widechar i.e. 2 bytes per char
						comments = "Derived from PL/I GRAPHIC type"; //$NON-NLS-1$
					}

					lar = getSimpleLength(values, fileName);
					if (lar > 16383) {
						// length field is 2 bytes with 1 bit for continuation
						// indicator.
						
						int lang = 2;
						if (oldPLI)
						  lang = 6;
						
						Logging.writeMessage(12, "DFHPI9631E", //$NON-NLS-1$
                                new Object[] { name,
										Integer.toString(lar),
										ICM.LANGUAGE_TYPES[lang],
										"16383" }); //$NON-NLS-1$
					}

					if (type == ICM.ICMDataType.UTF16_CHAR_ARRAY) {
						// check the varyingness
						handleVaryingLength(defaultMappingStrategy, oldPLI, values);
					} else {
						// check the varyingness
						lar *= 2;
						handleVaryingLengthErrors(values, "WIDECHAR(x)"); //$NON-NLS-1$
					}
					// assume it's not aligned
					isAligned = false;
				} else if (values.indexOf(" GRAPHIC ") == -1 && values.indexOf(" G ") == -1 || !MappingLevelHelper.supportsMappingLevel_1_2(this.mappingLevel)) { //$NON-NLS-1$
					if (values.indexOf(" ORDINAL ") > -1) { //$NON-NLS-1$
						if (oldPLI) {
							Logging.writeMessage(
									12,
									"DFHPI9572E", //$NON-NLS-1$
									new Object[] { values });
						}
						// Create ENUM
						type = ICM.ICMDataType.ENUM;
						// warning ordinal type in declaration.
						Logging.writeMessage(
								4,
								"DFHPI9571W", //$NON-NLS-1$
								new Object[] { values });
						// This is a bit dodgy
						// assume aligned for now
						isAligned = true;

					} else {
						// flag subordinate as not having any data
						hasData = false;
					}
				} else {
					// graphic mapped as a wide character array
					type = ICMDataType.WIDE_CHAR_ARRAY;

					// Get the LAR
					lar = getSimpleLength(values, fileName);
					if (lar > 16383) {
						// length field is 2 bytes with 1 bit for continuation
						// indicator.
						int lang = 2;
						if (oldPLI)
                          lang = 6;

						Logging.writeMessage(12, "DFHPI9631E", //$NON-NLS-1$
                                new Object[] { name,
										Integer.toString(lar),
										ICM.LANGUAGE_TYPES[lang],
										"16383" }); //$NON-NLS-1$
					}

					// assume it's not aligned
					isAligned = false;

					// check the varyingness
					handleVaryingLength(defaultMappingStrategy, oldPLI, values);
				}
			}
		} else {
			// it is decimal, hmm ok
			// firstly, lookup the FIXED
			if (values.indexOf(" FIXED ") == -1) { //$NON-NLS-1$
				if (values.indexOf(" FLOAT ") == -1) { //$NON-NLS-1$
					Logging.writeMessage(
							12,
							"DFHPI9566E", //$NON-NLS-1$
							new Object[] { values });
					// fatal, I can't do anything further here
					return;
				}

				// do floating point checks here
				handleFloatingPoint(values, useHexFloat, true, oldPLI, fileName);
			} else {
				// Decimal fixed
				// normal route
				// decimal stuff
				type = ICM.ICMDataType.DECIMAL;

				// set the fractions and LAR
				setDECIMALLengths(values, oldPLI, fileName);
				// check the sign
				if (values.indexOf(" UNSIGNED ") != -1) { //$NON-NLS-1$
					type = ICM.ICMDataType.UNSIGNED_DECIMAL;

					if (oldPLI) {
						Logging.writeMessage(
								12,
								"DFHPI9618E", //$NON-NLS-1$
								new Object[] { "UNSIGNED" }); //$NON-NLS-1$
					}
				}

				isAligned = false;

				// Check if we can output an Abstime decimal 
				if (type.equals(ICM.ICMDataType.DECIMAL) && (this.lar == 15) && MappingLevelHelper.supportsMappingLevel_3_0(mappingLevel))
				{
                    /* Use abstime format decimals if map level >= 3.0, abstime dates are requested and
		             * decimal (15) fixed (x) */
				    if (useAbstimeDates) {      
				        type = ICM.ICMDataType.ABSTIME;
				    }
				}
			}
		}
		// check additional keywords that are allowed
		if (values.indexOf(" ALIGNED ") > -1) { //$NON-NLS-1$
			isAligned = true;
			if (!hasData) {
				Logging.writeMessage(
						12,
						"DFHPI9565E", //$NON-NLS-1$
						null);
			}
		}

		if (values.indexOf(" UNALIGNED ") > -1) { //$NON-NLS-1$
			isAligned = false;
			if (!hasData) {
				Logging.writeMessage(
						12,
						"DFHPI9565E", //$NON-NLS-1$
						null);
			}
		}
	}

	private void handleVaryingLength(VaryingLength defaultMappingStrategy,
			boolean oldPLI, String inputDataType) {
		// get the var length strategy
		mappingStrategy = defaultMappingStrategy;

		if (oldPLI
				&& mappingStrategy
						.equals(VaryingLength.NULL_TERMINATED_CHAR_ARRAY)) {
			lar--;
			if (lar == 0) {
				lar = 1;
				mappingStrategy = VaryingLength.FIXED_LENGTH_ARRAY;
			}
		}

		// Varying Char Array
		if (inputDataType.indexOf(" VARYING ") > -1 || inputDataType.indexOf(" VAR ") > -1) { //$NON-NLS-1$ //$NON-NLS-2$
			if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
				if (mappingStrategy
						.equals(VaryingLength.NULL_TERMINATED_CHAR_ARRAY)) {
					lar++;
				}
				mappingStrategy = VaryingLength.VARYING_ARRAY;
				// set as unaligned
				isAligned = false;
			} else {
				Logging.writeMessage(
						12,
						"DFHPI9540E", //$NON-NLS-1$
						new Object[] { "VARYING" }); //$NON-NLS-1$
			}
		}

		// Varying Charray Null Terminated
		if (inputDataType.indexOf(" VARYINGZ ") > -1 || inputDataType.indexOf(" VARZ ") > -1) { //$NON-NLS-1$ //$NON-NLS-2$
			if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
				if (mappingStrategy
						.equals(VaryingLength.NULL_TERMINATED_CHAR_ARRAY)) {
					lar++;
				}
				mappingStrategy = VaryingLength.NULL_TERMINATED_CHAR_ARRAY;
			} else {
				Logging.writeMessage(
						12,
						"DFHPI9540E", //$NON-NLS-1$
						new Object[] { "VARYINGZ" }); //$NON-NLS-1$
			}
		}
	}

	private void handleVaryingLengthErrors(String inputDataType,
			String typeForMessage) {

		// Varying Char Array
		if (inputDataType.indexOf(" VARYING ") > -1 || inputDataType.indexOf(" VAR ") > -1) { //$NON-NLS-1$ //$NON-NLS-2$
			Logging.writeMessage(
					12,
					"DFHPI9540E", //$NON-NLS-1$
					new Object[] { typeForMessage + " VARYING" }); //$NON-NLS-1$
		}

		// Varying Charray Null Terminated
		else if (inputDataType.indexOf(" VARYINGZ ") > -1 || inputDataType.indexOf(" VARZ ") > -1) { //$NON-NLS-1$ //$NON-NLS-2$
			Logging.writeMessage(
					12,
					"DFHPI9540E", //$NON-NLS-1$
					new Object[] { typeForMessage + " VARYINGZ" }); //$NON-NLS-1$
		}
	}

	private void handleFloatingPoint(String value, boolean localUseHexFloat,
			boolean decimal, boolean oldPLI, String fileName) {
		// get the precision
		int length = this.getSimpleLength(value, fileName);

		// handle the precision
		lar = 0;
		isAligned = true;

		// check for usage of IEEE, HEXADEC keywords
		if (value.indexOf(" IEEE ") > -1) { //$NON-NLS-1$
			// force it to be IEEE
			localUseHexFloat = false;
			if (oldPLI) {
				Logging.writeMessage(
						12,
						"DFHPI9618E", //$NON-NLS-1$
						new Object[] { "IEEE" }); //$NON-NLS-1$
			}
			if (!MappingLevelHelper.supportsMappingLevel_4_0(mappingLevel)) {
				Logging.writeMessage(
						12,
						"DFHPI9540E", //$NON-NLS-1$
						new Object[] { "IEEE" }); //$NON-NLS-1$
			}
		}

		if (value.indexOf(" HEXADEC ") > -1) { //$NON-NLS-1$
			// force it to be HEXADEC
			localUseHexFloat = true;
			if (oldPLI) {
				Logging.writeMessage(
						12,
						"DFHPI9618E", //$NON-NLS-1$
						new Object[] { "HEXADEC" }); //$NON-NLS-1$
			}
		}

		// only certain types are allowed
		if (decimal) {
			// Float decimal
			// According to PL/I manual only SHORT & LONG
			// decimal float allowed (6 and 16 respectively)
			if (length <= 6 && length > 0) {
				if (localUseHexFloat) {
					type = ICMDataType.HFP_SHORT;
				} else {
					type = ICMDataType.BFP_FLOAT;
				}
			} else if (length <= 16 && length > 0) {
				if (localUseHexFloat) {
					type = ICMDataType.HFP_LONG;
				} else {
					type = ICMDataType.BFP_DOUBLE;
				}
			} else {
				Logging.writeMessage(
						12,
						"DFHPI9577E", //$NON-NLS-1$
						new Object[] { length, value });
			}
		} else {
			// float binary
			// According to PL/I manual only SHORT & LONG
			// binary float allowed (21 and 53 respectively)
			if (length <= 21) {
				if (localUseHexFloat) {
					type = ICMDataType.HFP_SHORT;
				} else {
					type = ICMDataType.BFP_FLOAT;
				}
			} else if (length <= 53) {
				if (localUseHexFloat) {
					type = ICMDataType.HFP_LONG;
				} else {
					type = ICMDataType.BFP_DOUBLE;
				}
			} else {
				Logging.writeMessage(
						12,
						"DFHPI9577E", //$NON-NLS-1$
						new Object[] { length, value });
			}
		}
	}

	/**
	 * get the mapping strategy.
	 * 
	 * @return Returns the mapping strategy
	 */
	protected VaryingLength getMappingStrategy() {
		return mappingStrategy;
	}

	private int getSimpleLength(String s, String fileName) {
		int length = 1;
		int openPos;
		int closePos;
		if ((openPos = s.indexOf("(")) > -1 //$NON-NLS-1$
				&& (closePos = s.indexOf(")")) > -1) { //$NON-NLS-1$
			String lengthBit = s.substring(openPos + 1, closePos);
			// check for * inside
			if (lengthBit.indexOf('*') <= -1 && lengthBit.indexOf("REFER") <= -1) { //$NON-NLS-1$
				length = Util.stringToInt(lengthBit, 1, fileName);
			}
		}
		return length;
	}

	private int getBINARYLength(String s, boolean signed, String fileName) {
		int p = 31;
		int q = 0;
		int numBytes = 0;

		// get the precision
		int openPos;
		int closePos;
		if ((openPos = s.indexOf("(")) > -1 //$NON-NLS-1$
				&& (closePos = s.indexOf(")")) > -1) { //$NON-NLS-1$
			String lengthBit = s.substring(openPos + 1, closePos);
			// check for the commas
			if (lengthBit.indexOf(",") > -1) { //$NON-NLS-1$
				StringTokenizer val = new StringTokenizer(lengthBit, ","); //$NON-NLS-1$
				String pString = (String) val.nextElement();
				String qString = (String) val.nextElement();

				p = Util.stringToInt(pString, 1, fileName);
				q = Util.stringToInt(qString, 0, fileName);

				// q must be 0
				if (q != 0) {
					Logging.writeMessage(
							12,
							"DFHPI9576E", //$NON-NLS-1$
							new Object[] { s });
				}
			} else {
				p = Util.stringToInt(lengthBit, 1, fileName);
			}
		}

		if (signed) {
			if (p <= 7) {
				numBytes = 1;
			} else if (7 < p && p <= 15) {
				numBytes = 2;
			} else if (15 < p && p <= 31) {
				numBytes = 4;
			} else if (31 < p && p <= 63) {
				numBytes = 8;
			} else {
				Logging.writeMessage(
						12,
						"DFHPI9577E", //$NON-NLS-1$
						new Object[] { p, s });
			}
		} else {
			if (p <= 8) {
				numBytes = 1;
			} else if (8 < p && p <= 16) {
				numBytes = 2;
			} else if (16 < p && p <= 32) {
				numBytes = 4;
			} else if (32 < p && p <= 64) {
				numBytes = 8;
			} else {
				Logging.writeMessage(
						12,
						"DFHPI9577E", //$NON-NLS-1$
						new Object[] { p, s });
			}
		}

		return numBytes;
	}

	private void setDECIMALLengths(String s, boolean oldPLI, String fileName) {
		int p = 31;
		if (oldPLI) {
			p = 15;
		}
		int q = 0;

		// get the precision
		int openPos;
		int closePos;
		if ((openPos = s.indexOf("(")) > -1 //$NON-NLS-1$
				&& (closePos = s.indexOf(")")) > -1) { //$NON-NLS-1$
			String lengthBit = s.substring(openPos + 1, closePos);
			// check for the commas
			if (lengthBit.indexOf(",") > -1) { //$NON-NLS-1$
				StringTokenizer val = new StringTokenizer(lengthBit, ","); //$NON-NLS-1$
				String pString = (String) val.nextElement();
				String qString = (String) val.nextElement();

				p = Util.stringToInt(pString, 1, fileName);
				q = Util.stringToInt(qString, 0, fileName);

				// check for q>p
				if (q > p) {
					Logging.writeMessage(
							12,
							"DFHPI9578E", //$NON-NLS-1$
							new Object[] { s });
					q = 0;
				}

				// check that q is not negative
				if (q < 0) {
					Logging.writeMessage(
							12,
							"DFHPI9579E", //$NON-NLS-1$
							new Object[] { s });
					q = 0;
				}
			} else {
				p = Util.stringToInt(lengthBit, 1, fileName);
			}
		}

		// check that p doesn't exceed 15 / 31
		if (p > 31) {
			Logging.writeMessage(
					12,
					"DFHPI9567E", //$NON-NLS-1$
					new Object[] { p });
		}
		// try to catch out 15 / 31 artifacts
		if (oldPLI && p > 15) {
			Logging.writeMessage(
					12,
					"DFHPI9567E", //$NON-NLS-1$
					new Object[] { p });
		}

		lar = p;
		fractions = q;
	}

	private void reportUnsupportedKeywords(String s, boolean oldPLI) {
		// Look for other items that we handle, but cannot represent
		// Checks for precision requestes allowing 'precision' and 'prec'
		// Check for unsupported reserved words
		s = s.toUpperCase();
		s = " " + s + " "; //$NON-NLS-1$//$NON-NLS-2$
		if (s.indexOf(" PRECISION") > -1 || s.indexOf(" PREC") > -1) { //$NON-NLS-1$ //$NON-NLS-2$
			if (oldPLI) {
				Logging.writeMessage(
						12,
						"DFHPI9618E", //$NON-NLS-1$
						new Object[] { "PRECISION" }); //$NON-NLS-1$
			}
		}

		// Report that float(x) is unsupported if M.1.1 mapping
		if (!MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
			if (s.indexOf(" FLOAT ") != -1) {
				Logging.writeMessage(
						12,
						"DFHPI9540E", //$NON-NLS-1$
						new Object[] { "FLOAT" }); //$NON-NLS-1$
			} else {
				for (int i = 0; i < ns.size(); i++) {
					String word = ns.get(i);
					if (s.indexOf(word) > -1) {
						Logging.writeMessage(
								12,
								"DFHPI9540E", //$NON-NLS-1$
								new Object[] { word });
					}
				}
			}
		} else {
			for (int i = 0; i < ns.size(); i++) {
				String word = ns.get(i);
				if (s.indexOf(word) > -1) {
					Logging.writeMessage(
							12,
							"DFHPI9540E", //$NON-NLS-1$
							new Object[] { word });
				}
			}
		}
	}

	/**
	 * State where this data type starts defining data.
	 * 
	 * @return false if no data type was recognised in the declaration, e.g.
	 *         for a group type such as <code>2 a, 3 b, c, d, e, f</code>
	 */
	protected boolean hasData() {
		return hasData;
	}

	/**
	 * Get the calculated type of this element, or null if none was
	 * determined.
	 * 
	 * @return ICMDataType
	 */
	protected ICMDataType getType() {
		return type;
	}

	/**
	 * Get the lar of the data type
	 * 
	 * @return int
	 */
	protected int getLAR() {
		return lar;
	}

	/**
	 * Get the number of fractions for this data type. Note that this only
	 * returns non-zero values for decimals.
	 * 
	 * @return int
	 */
	protected int getFractions() {
		return fractions;
	}

	/**
	 * Get the comment describing which PL/I type this data type was derived
	 * from, or null if there is none.
	 * 
	 * @return String
	 */
	protected String getComments() {
		return comments;
	}

	public boolean isAligned() {
		return isAligned;
	}
}
