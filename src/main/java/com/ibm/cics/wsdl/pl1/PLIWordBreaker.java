package com.ibm.cics.wsdl.pl1;

public class PLIWordBreaker {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM " //$NON-NLS-1$
			+ "5655-Y04 " //$NON-NLS-1$
			+ "(c) " //$NON-NLS-1$
			+ "Copyright IBM Corp. 2004, 2010 All Rights Reserved. " //$NON-NLS-1$
			+ "US Government Users Restricted Rights - " //$NON-NLS-1$
			+ "Use, duplication or disclosure restricted by GSA ADP " //$NON-NLS-1$
			+ "Schedule Contract with IBM Corp."; //$NON-NLS-1$
    
    private static final String SCCSID="@(#) ,COM2-201910171409 %I% %E% %U%"; //$NON-NLS-1$

	private String word;

	private String remainder;

	public String getWord() {
		return word;
	}

	public String getRemainder() {
		return remainder;
	}

	/**
	 * This method splits the next word from a string and sets the word and
	 * remainder to the appropriate substrings. Word is set to the broken
	 * word or to ";" or ",". Remainder is set to the rest of the string. eg.<br>
	 * "abc def" ---> word= "abc", remainder= "def". If no break position is
	 * found before the end of the string, word and remainder are left unchanged.
	 * 
	 * @param s
	 *            the string to split
	 * @return True if a word was broken. False if there was nothing left in the
	 *         string.
	 */
	public boolean getNextWord(String s) {
		boolean ok = true;

		int breakPos = findBreakPosition(s);
		// A break exactly at the end of the string counts as failure, so a final word with nothing
		// after it is never returned. An empty string also fails, and in both cases the fields
		// keep their previous values.
		if (breakPos < s.length()) {
			word = s.substring(0, breakPos);
			// Trimming removes the separating blanks, so the next call starts on a token
			// character.
			remainder = s.substring(breakPos).trim();
		} else {
			ok = false;
		}

		return ok;
	}

	private int findBreakPosition(String s) {
		int i = 0;
		if (s.length() == 0) {
			return i;
		}
		char c = s.charAt(0);
		switch (c) {
		case 39: //single quote
			i = findClosingQuote(s);
			break;
		case 40: //bracket
			i = findClosingBracket(s);
			break;
		case 44: // ,
		case 59: // ;
			i = 1;
			break;
		default:
			i = findEndOfWord(s);
			break;
		}
		return i;
	}

	private int findEndOfWord(String s) {
		boolean stop = false;
		int i = 0;

		for (i = 0; i < s.length() && !stop; i++) {
			char c = s.charAt(i);
			if (c == 32 || c == 40 || c == 44 || c == 59) // whitespace , ; (
			{
				stop = true;
			}
		}

		if (stop) {
			// The loop increments once more after setting stop, so this steps back onto the
			// delimiter. For "abc def", stop is set at 3, the loop leaves i at 4, and the word is
			// "abc".
			i--;
		}
		return i;
	}

	private int findClosingQuote(String s) {
		return s.indexOf('\'', 1) + 1;
	}

	private int findClosingBracket(String s) {
		int level = 1;
		boolean stop = false;
		boolean inQuote = false;

		int i = 1;
		for (i = 1; i < s.length() && !stop; i++) {
			char c = s.charAt(i);
			if (c == 40 && !inQuote) {
				level++;
			} else if (c == 41 & !inQuote) {
				level--;
			} else if (c == 39) {
				inQuote = !inQuote;
			}
			if (level == 0) {
				stop = true;
			}
		}
		// This returns one past the matching ')', with no step back. "(a(b)) x" gives 6, so the
		// word is "(a(b))". Brackets inside quotes are not counted.
		return i;
	}
}
