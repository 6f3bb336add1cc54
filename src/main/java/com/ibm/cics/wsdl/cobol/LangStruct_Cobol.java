package com.ibm.cics.wsdl.cobol;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMInputArrayEndDataType;
import com.ibm.cics.schema.ICMInputArrayStartDataType;
import com.ibm.cics.schema.ICMInputContainerDataType;
import com.ibm.cics.schema.ICMInputField;
import com.ibm.cics.schema.ICMInputSimpleDataType;
import com.ibm.cics.schema.ICMInputStructureEndDataType;
import com.ibm.cics.schema.ICMInputStructureStartDataType;
import com.ibm.cics.schema.impl.Factory;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.Logging;
import com.ibm.cics.wsdl.common.Util;
import com.ibm.cics.wsdl.ls2ws.LangStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <P>
 * This is a subclass of LangStruct undertaking the task of parsing COBOL data structures
 * and sending events to the underlying Input Layer API instance.
 */
public class LangStruct_Cobol extends LangStruct
{
	static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor " +
									"5655-Y04 " +
									"(c) Copyright Example Vendor Inc. 2004, 2016 All Rights Reserved. US Government Users " +
									"Restricted Rights - Use, duplication or disclosure restricted by GSA ADP " +
									"Schedule Contract with Example Vendor Inc.";

	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	private boolean firstDataLine; // needed to register if first dataline hit

	// COBOL typically ignores anything before char position 7.
	// Indexes start at 7 for COBOL 1-72
	private static final int COBOL_COMMENT_POSITION = 6;
	private static final int COBOL_LINE_LENGTH = 72;

	private Stack<StructDetails> stack;// keep track of structs and Levels
	// (for End Struct garbage)

	private int subscript = 1; // to resolve non-unique name across
	// entire cobol structures
	
	private ICMInputField odoFound; // used for finding ODO targets
	
	private static final Pattern SEPARATOR_PATTERN = Pattern.compile("(\\,|\\;)+(\\s|$)"); 
	private static final Pattern SKIP_PATTERN = Pattern.compile("SKIP[1-3]");

	/**
	 * Construct a LangStruct_Cobol object.
	 * 
	 * @param useAbstimeDates Indicates whether ABSTIME dates should be mapped to
	 * date/time elements or structures instead of ABSTIME.
	 */
	public LangStruct_Cobol(boolean useAbstimeDates)
	{
		super(false, useAbstimeDates);

		stack = new Stack<StructDetails>();
		// The floor entry is never popped, because closeStructuresToLevel stops at level 0.
		stack.push(new StructDetails());
	}

	// Called from super class
	/**
	 * <P>
	 * This method receives a pre processed structure as its input and sends events
	 * to the ICM.
	 * 
	 * @param text A complete structure definition.
	 * @param structureName The name of the structure.  Ignored.
	 * @param fileName The file from which this structure came.  Used in error messages.
	 * @throws CICSWSDLException
	 * @see com.ibm.cics.wsdl.ls2ws.LangStruct#processLangStructure(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	protected void processLangStructure(String text, String structureName,
			String fileName) throws CICSWSDLException
	{
		log.println("Input to process function: " + text);

		firstDataLine = true; // sets up to register if significant level hit
		
		List<ICMInputField> cobolParsingEvents = new ArrayList<ICMInputField>();

		// split ornament, processable components
		StringTokenizer st = new StringTokenizer(text, ".'\"", true);
		int pos = 0; // offset in text just past the current token

		StringBuilder line = new StringBuilder();

		char currentBracket = 0;
		
		while (st.hasMoreElements()) 
		{
			String token = (String)st.nextElement();
			pos += token.length();
			//COBOL string literals can be enclosed in either single quotes, or double quotes.
			if ((token.equals("'")) || (token.equals("\"")))
			{
				char bracketFound = token.charAt(0);
				
				// A quote of the other kind inside a literal neither opens nor closes it.
				if (currentBracket == 0)
				{
					currentBracket = bracketFound;
				}
				else if (currentBracket == bracketFound)
				{
					currentBracket = 0;
				}
				
				line.append(bracketFound);
			}
			else	
			{
				if (token.equals("."))
				{
					// A period ends an entry only when it is outside a literal and followed by
					// whitespace or the end of the text. A period inside a picture string such as
					// 9(3).99 or inside a literal stays part of the entry. pos already points just
					// past this token, so charAt(pos) is the character after the period.
					if (currentBracket != 0 ||
							(pos < text.length() && !Character.isWhitespace(text.charAt(pos))))
					{
						line.append(token);
						continue;
					}
					else
					{
						String lineStr = line.toString().trim();
	
						if (lineStr.length() > 0)
						{
							parseLine(lineStr, fileName, cobolParsingEvents);
						}
	
						line.delete(0, line.length()); // ready for next line
					}
				}
				else
				{
					line.append(token);
				}
			}
		}

		// Text after the last terminating period is still parsed as an entry.
		String lineStr = line.toString().trim();
		
		if (lineStr.length() > 0)
		{
			parseLine(lineStr, fileName, cobolParsingEvents);
		}

		// tie up ends of structures, force overall end output
		// passing level 0 closes every open structure and array.
		closeStructuresToLevel(0, cobolParsingEvents);

		// Events are collected first and replayed afterwards because processODO suppresses events
		// already in the list. That must happen before any of them are sent.
		processEventsList(cobolParsingEvents);
	}

	private void processEventsList(List<ICMInputField> parsingEvents) throws CICSWSDLException
	{
		Stack<ICMInputArrayStartDataType> arrayStack = new Stack<ICMInputArrayStartDataType>();
		odoFound = null;
		
		for (ICMInputField event : parsingEvents)
		{
			if (event instanceof ICMInputSimpleDataType)
			{
				checkForODOError(arrayStack, event);
				addDataElementEntry((ICMInputSimpleDataType)event);
			}
			else if (event instanceof ICMInputContainerDataType)
			{
				checkForODOError(arrayStack, event);
				addContainer((ICMInputContainerDataType)event);
			}
			else if (event instanceof ICMInputArrayStartDataType)
			{
				// Push before checking, so entries nested in an ODO array see that array on
				// arrayStack.
				arrayStack.push((ICMInputArrayStartDataType)event);
				checkForODOError(arrayStack, event);
				addFixedRepeatEntry((ICMInputArrayStartDataType)event);
			}
			else if (event instanceof ICMInputArrayEndDataType)
			{
				// Check before popping, so an ODO array that is closing is still on arrayStack and
				// passes the check. Any non-end event after this pop raises the ODO error.
				checkForODOError(arrayStack, event);
				arrayStack.pop();
				addEndRepeatEntry((ICMInputArrayEndDataType)event);
			}
			else if (event instanceof ICMInputStructureStartDataType)
			{
				checkForODOError(arrayStack, event);
				sendStructStart((ICMInputStructureStartDataType)event);
			}
			else if (event instanceof ICMInputStructureEndDataType)
			{
				// Structure ends are not checked, so an ODO field may be followed by the ends of
				// the groups that enclose it.
				sendStructEnd((ICMInputStructureEndDataType)event);
			}
			else
			{
				throw new RuntimeException("Unexpected COBOL Event type: " +
						event.getClass());
			}
		}
	}

	/**
	 * Once a field with an ODO target has been seen, only events inside that same array may
	 * follow. A second ODO field anywhere, or any later event outside the ODO array, raises the
	 * error.
	 */
	private void checkForODOError(Stack<ICMInputArrayStartDataType> arrayStack, ICMInputField field) throws CICSWSDLException 
	{
		if (field.getODOTarget() != null)
		{
			if (odoFound != null)
			{
				handleODOError(odoFound);
			}
			
			odoFound = field;
		}
		else if (odoFound != null)
		{
			if (odoFound instanceof ICMInputArrayStartDataType)
			{
				if (arrayStack.contains(odoFound))
				{
					return;
				}
				
				handleODOError(odoFound); 
			}
			
			// handleODOError always throws, so this line is reached only when odoFound is not an
			// array.
			handleODOError(odoFound);
		}
	}

	private void handleODOError(ICMInputField odo) throws CICSWSDLException
	{
		CICSWSDLException newEx;
		
		if (odo instanceof ICMInputArrayStartDataType)
		{
			newEx = new CICSWSDLException(MessageHandler.buildMessage("DFHPI9719E", new Object[] {((ICMInputArrayStartDataType)odo).getName()}));
		}
		else
		{
			// odoFound is set only from events that parseLine gave an ODO target: array starts and
			// simple fields.
			newEx = new CICSWSDLException(MessageHandler.buildMessage("DFHPI9717E", new Object[] {((ICMInputSimpleDataType)odo).getName()}));
		}

		throw newEx;
	}

	/**
	 * <P>
	 * Parse the line
	 * 
	 * @param linePassedIn Line to parse
		 * @param fileName The file the line came from.  Used in error messages.
		 * @throws CICSWSDLException
		 */
		protected final void parseLine(String linePassedIn, String fileName, List<ICMInputField> cobolParsingEvents)
				throws CICSWSDLException
		{
			String name = null;
			
			// Only a comma or semicolon followed by whitespace or the end of the line becomes a
			// space. A comma inside a picture such as 9,999 is kept.
			String line = SEPARATOR_PATTERN.matcher(linePassedIn).replaceAll(" "); 
			log.println("Parsing data description entry: " + line);
			
			StringTokenizer tokens = new StringTokenizer(line);
				
			if (tokens.countTokens() > 0)
			{

				//We implement SKIP by ignoring the SKIP1, SKIP2 and SKIP3 keywords.
				String nextToken = tokens.nextToken();
				String upperCaseToken = nextToken.toUpperCase(Locale.ENGLISH);

				Matcher skipMatcher = SKIP_PATTERN.matcher(upperCaseToken); 
				
				// Leading SKIP1 to SKIP3 keywords are dropped. A line holding only SKIP keywords
				// is ignored.
				while (skipMatcher.matches())
				{
					if (!tokens.hasMoreTokens())
					{
						// No other tokens, so just return.
						return;
					}
				
					nextToken = tokens.nextToken();
					upperCaseToken = nextToken.toUpperCase(Locale.ENGLISH);
					
					skipMatcher.reset(upperCaseToken);
				}
				
				int thisLevel = getLevel(nextToken, fileName);

				// Level 88 entries produce no events and close no structures.
				if (thisLevel == 88)
				{
					// Just bail, don't want anything to do with these entries.
					return;
				}
				
				if (!tokens.hasMoreTokens())
				{
					//Issue message about how the line wasn't parseable in syntactic terms.
					CICSWSDLException newEx = new CICSWSDLException(
							MessageHandler
									.buildMessage("DFHPI9688E", new Object[] { line, fileName }));
					throw newEx;
				}
						
				name = tokens.nextToken();
				
								
				if (MakeCobol.internalKeywords.get(name) != null)
				{// a keyword in place of the name means an unnamed FILLER entry
					name = "FILLER";
					// Re-read from the start and discard one token, so the keyword reaches
					// CobolDataType as part of the description.
					tokens = new StringTokenizer(line); // to read level incl.
					// 77 etc.
					tokens.nextToken();
				}
				
				boolean filler = false;
				
				if (name.equalsIgnoreCase("FILLER"))
				{
					// Fillers become FILLER1, FILLER2 and so on. subscript is never reset here, so
					// the numbers keep rising across every structure this object processes.
					name += subscript;
					++subscript;
					filler = true;
				}
								
				String initialName = name;
				
				// Close finished levels first, so the unique-name set peeked next belongs to the
				// structure that will enclose this entry rather than to a sibling.
				closeStructuresToLevel(thisLevel, cobolParsingEvents);
				
				Set<String> uniqueNameSet = stack.peek().getUniqueNameSet();
				
				name  = ensureValidXMLString(name, uniqueNameSet);
				
				// Now on to processing the data type
				
				CobolDataType data =	new CobolDataType(name, tokens, mappingStrategy, mappingLevel, fileName, useAbstimeDates, props, initialName, platform);
						
	
				// An array start is emitted first. It is followed by a simple field if the entry
				// has data, or is left open for child entries if it is a group. The array is ended
				// later by closeStructuresToLevel.
				if (data.getMaxOccurs() > 1)
				{
					ICMInputArrayStartDataType field = 
						Factory.createICMArrayStartDataType(name, data.getMinOccurs(), data.getMaxOccurs(), !data.hasData());
					
					field.setSuppressed(filler);
							 
					String odoTarget = data.getOdoTarget();
					
					if (odoTarget != null)
					{
						processODO(field, odoTarget, cobolParsingEvents);
					}

					cobolParsingEvents.add(field);
						
					// Put onto stack so we can determine # levels to go back up for each close.
					stack.push (new StructDetails(thisLevel, true));
				} //end "if array"

				if (data.hasData())
				{
					ICM.ICMDataType icmType = data.getType();
						
					ICMInputSimpleDataType field = Factory.createICMSimpleDataType(name, icmType);
					field.setLar(data.getLAR());
					field.setFractionDigits(data.getFractions());
					field.setAligned(data.getSync());
					field.setSignLeading(data.isSignLeading());
					field.setSeparateCharacter(data.isSignSeparate());
					field.setSuppressed(filler);
					field.setMappingStrategy(data.getMappingStrategy());
					field.setMinLength(data.getMinLength());
					field.setOriginalFieldName(initialName);
											
					String odoTarget = data.getOdoTarget();
					
					// For arrays, the ODO was already attached to the array start above.
					if (odoTarget != null && data.getMaxOccurs() <= 1)
					{
						//If this is an array with an ODO, the ODO set in DataType relates to one of its enclosed elements.
						processODO(field, odoTarget, cobolParsingEvents);
					}
					
					cobolParsingEvents.add(field);
				}
				
				if ((!data.hasData()) && data.getMaxOccurs() <= 1)
				{
					ICMInputStructureStartDataType field = 
						Factory.createICMStructureStartDataType(name, ICM.StructureType.STRUCTURE_STANDARD);
					field.setSuppressed(filler);
					cobolParsingEvents.add(field);
					
					// Only groups and arrays are pushed. Simple fields need no end event.
					stack.push (new StructDetails(thisLevel, false));
				}
			}
		}

		private void processODO(ICMInputField sourceField, String odoTargetName, List<ICMInputField> cobolParsingEvents) 
				throws CICSWSDLException
		{
			boolean found = false;
			
			// Only events already emitted are searched, so the ODO object must come earlier than
			// the entry that refers to it. The first match by original name, ignoring case, wins.
			for (int i = 0; i < cobolParsingEvents.size(); i++)
			{
				ICMInputField field = cobolParsingEvents.get(i);
				
				if (field instanceof ICMInputSimpleDataType)
				{
					ICMInputSimpleDataType targetDataType = (ICMInputSimpleDataType)field;
					
					if (targetDataType.getOriginalFieldName().equalsIgnoreCase(odoTargetName))
					{
						found = true;
						targetDataType.setSuppressed(true);
						sourceField.setODOTarget(targetDataType);
						targetDataType.setODOTarget(true);
						int prevCursor = i - 1;
						
						// Step over suppressed neighbours to find the nearest visible events on
						// each side of the target.
						while (prevCursor > 0 && cobolParsingEvents.get(prevCursor).isSuppressed())
						{
							prevCursor--;
						}

						int nextCursor = i + 1;
						
						while (nextCursor < cobolParsingEvents.size() - 1 && cobolParsingEvents.get(nextCursor).isSuppressed())
						{
							nextCursor++;
						}
						
						// nextCursor reaches size only when the target is the last event, so it
						// has no following neighbour.
						if (nextCursor == cobolParsingEvents.size())
						{
							break;
						}
						
						ICMInputField prev = cobolParsingEvents.get(prevCursor);
						ICMInputField next = cobolParsingEvents.get(nextCursor);
						
						// If the target is the only visible member of its group, the group is
						// suppressed too. For example, with [StructStart G, N, StructEnd] and N as
						// the target, events 0 and 2 are hidden.
						if ((prev instanceof ICMInputStructureStartDataType) &&
							(next instanceof ICMInputStructureEndDataType))
						{
							prev.setSuppressed(true);
							next.setSuppressed(true);
						}
						
						break;
					}
				}
			}
			
			if (!found)
			{
				String name = "";
				
				if (sourceField instanceof ICMInputSimpleDataType)
				{
					name = ((ICMInputSimpleDataType)sourceField).getName();
				}
				else if (sourceField instanceof ICMInputArrayStartDataType)
				{
					name = ((ICMInputArrayStartDataType)sourceField).getName();
				}
				
				throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9716E", 
						new Object[] {odoTargetName, name}));
			}
		}

		/**
		 * Closes as many structures as necessary before the next entry is added by 
		 * {@link com.ibm.cics.wsdl.cobol.LangStruct_Cobol#parseLine(String, String, List)},
		 * so that every open structure or array at or below the
		 * target level is ended.
		 * Call with targetLevel=0 at end of structure, if arrays and newStructs
		 * haven't been closed with their true end-levels.
		 * 
		 * Example: if the open levels are 02 and 03, and the upcoming level is 02,
		 * both the level 03 and the level 02 are ended, so that the upcoming
		 * entry becomes a sibling of the previous level 02.
		 * If targetLevel set to 0 (end-of-struct), all remaining
		 * open levels are closed.
		 * 
		 * @param targetLevel next-float-to-surface, i.e targetLevel 3 will end-off
		 * any level that is 3 or more. Set to 0 for end of structure.
		 * @param cobolParsingEvents The list where the event should be added.
		 */
		private void closeStructuresToLevel(int targetLevel, List<ICMInputField> cobolParsingEvents)
				throws CICSWSDLException
		{

			// keep track of levels, their struct/array status. Start at '0'
			// go up to 'last' and exit when target reached.
			// pop any struct or array until target reached.
			int topOfStack = stack.peek().getLevel();
			
			while (targetLevel <= topOfStack)
			{
				if (topOfStack == 0)
				{
					// condition to reach if target = 0 
					// i.e. surface all the levels, regardless.
					// Level 0 is the stack floor and is never ended.
					break;
				}
				
				StructDetails sd = stack.pop();
				
				if (sd.isArray())
				{
					cobolParsingEvents.add(Factory.createICMArrayEndDataType());
				}
				else
				{
					cobolParsingEvents.add(Factory.createICMStructureEndDataType());
				}
				
				topOfStack = stack.peek().getLevel();
			}
		}

		/**
		 * <P>
		 * Find the numerical level of cobol structure
		 * 
		 * @param levelToken The level token from COBOL structure
		 * @return The level
		 */
		private int getLevel(String levelToken, String fileName)
				throws CICSWSDLException
		{
			int level = 0;
			
			level = Util.stringToInt(levelToken, -1, true, fileName);

			// Any level 01 after the first entry of a structure is reported. firstDataLine is
			// reset for each structure.
			if (level == 1 && !firstDataLine)
			{
				Logging.writeMessage(12, "DFHPI9555E", null);
			}
			
			firstDataLine = false;
			
			return level;
		}

		/**
		 * <P>
		 * Part-instruction for character handler on crucial bits/areas(cols7-72) to
		 * attend to.
		 * 
		 * @param inputLine The string data to preprocess.
		 * @return The preprocessed string data.
		 */
		@Override
		protected final String preProcessLine(String inputLine)
		{
			String line	= null;
			String content = "";
			
			if (inputLine.length() >= COBOL_COMMENT_POSITION)
			{
				content = inputLine.substring(COBOL_COMMENT_POSITION);
			}
			
			// Pad with six blanks so the indicator column is always index 6. For example,
			// "000100*X" becomes "      *X", and indexOf("*") is 6 only when column 7 holds '*'.
			content = "      " + content;
			
			// Column 7 '-' marks a continuation. Its text starts at the first non-blank after
			// column 7 and gets no leading space, so it joins the previous line directly.
			if (content.indexOf("*") == COBOL_COMMENT_POSITION)
			{
				line = "";
			}
			else if (content.indexOf("-") == COBOL_COMMENT_POSITION)
			{
				//If the hyphen is in column 7, we want to just attend to
				//any characters after the first one.
				//We find the first non whitespace stating after position 7.
				//If there is only whitespace, we just use an empty string 
				int charIndex = COBOL_COMMENT_POSITION + 1;
				
				int totalLen = content.length();
				
				while ((charIndex < totalLen) && 
						(Character.isWhitespace(content.charAt(charIndex)) ))
				{
					charIndex++;
				}
				
				if (charIndex == totalLen)
				{
					line = ""; // the whole thing is whitespace
				}
				else
				{
					//We now want to find the last non whitespace character, 
					//but not looking beyond the end of the line.
					// (or in the case where line is shorter than column 72, the end of the string.
					int endIndex = COBOL_LINE_LENGTH - 1;
					
					// Lines shorter than 72 characters are scanned only to their end.
					if (endIndex > (totalLen - 1))
					{
						endIndex = totalLen - 1;
					}
					
					while ((endIndex >= charIndex) && 
							(Character.isWhitespace(content.charAt(endIndex)) ))
					{
						endIndex--;
					}
					
					line = content.substring(charIndex, endIndex + 1);
					//We do not add a separation space.  This
					//is because we want exactly one space
					//following a comma or a semi colon, and we
					//want these only once.  We cannot enforce
					//this is adding a separator, so we just rely
					//on putting a space after a comma or a
					//semi-colon.  (The parser doesn't care too 
					//much for a lack of whitespace.)
				}
			}
			else
			{
				//OK.  This is anything but a comment.
				//We just want to substring the part from 7 - 72
				//If there is anything less than 72 chars in the string,
				//we take that, but if it is longer, we truncate.
				//In either case, we trim whitespace off the ends, 
				//and add a space at the front so that we can differentiate
				//between level number tokens at the front, and PIC contents
				//in cols. > 7.
				if (content.length() > COBOL_LINE_LENGTH)
				{
					// Keep columns 7 to 72. For example, in an 80-character line, columns 73 to 80
					// are dropped.
					line = content.substring(COBOL_COMMENT_POSITION, 
							COBOL_LINE_LENGTH).trim();
					
					if (! line.equals(""))
					{
						line = " " + line;
					}
				}
				else if (content.length() > (COBOL_COMMENT_POSITION))
				{
					line = content.substring(COBOL_COMMENT_POSITION).trim();
					
					if (! line.equals(""))
					{
						line = " " + line;
					}
				}
				else
				{
					line = "";
				}
			}
	
			return line;
		}
	}
