package com.ibm.cics.wsdl.pl1;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMInputArrayStartDataType;
import com.ibm.cics.schema.ICMInputSimpleDataType;
import com.ibm.cics.schema.ICMInputStructureStartDataType;
import com.ibm.cics.schema.impl.Factory;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.Logging;
import com.ibm.cics.wsdl.common.Util;
import com.ibm.cics.wsdl.ls2ws.LangStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LangStruct_PL1 extends LangStruct{
  
  static final String COPYRIGHT=
    "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2004, 2016 " +
    "All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure " +
    "restricted by GSA ADP Schedule Contract with IBM Corp.";
  private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";
  
  private ArrayList<Integer> commaPositions = new ArrayList<Integer>();
  private static final String LINE_SEPARATOR =
      System.getProperty("line.separator");
  private int subscript = 1;
  private boolean oldPLI = false;

  public LangStruct_PL1(
      boolean oldPLI,
      boolean useAbstimeDates) 
  {
    super(false, useAbstimeDates);
    this.oldPLI = oldPLI;
  }

  /**
   * @see com.ibm.cics.wsdl.ls2ws.LangStruct#processLangStructure(
   *     java.lang.String, java.lang.String, java.lang.String)
   * {@inheritDoc}
   * <p>Process a PL1 language structure.  The structure is pre-processed so 
   * that it can be parsed correctly.  The definition is then parsed and a new
   * ICM created.</p>
   */
  @Override
  protected void processLangStructure(
      String input,
      String structureName,
      String fileName)
      throws CICSWSDLException {
    
    log.println(LINE_SEPARATOR + "Start processing language structure");
    
    //--------------------------------------------------------------------------
    // Pre-process the Lang Structure
    //--------------------------------------------------------------------------
    log.println("starting input      : "+input);        
    
    // Remove comments delimited by '/*' and '*/'
    input = removeComments(input);        
    log.println("removed comments    : "+input);        
    
    // Remove the INITIAL element
    input = removeInitial(input);        
    log.println("removed INITIAL     : "+input);

    // Remove the BASED element
    input = removeBased(input);        
    log.println("removed BASED     : "+input);

    // Remove unwanted whitespace
    input = removeUnwantedWhitespace(input);        
    log.println("removed whitespace  : "+input);

    // Add wanted whitespace
    input = addWantedWhitespace(input);        
    log.println("added whitespace  : "+input);

    // Format the input text for parsing
    input = formatBrackets(input);        
    log.println("formatted brackets  : "+input);
        
    // Replace any commas inside brackets with spaces, as spaces are used
    // for the tokenisation of the line
    input = markValidCommas(input);
    log.println("removed valid commas: "+input);
    
    // Break the input up at statement level, i.e. where a semi-colon is the delimiter
    List<String> lines = getElements(input);
    
    // Put back in the removed commas
    lines = putBackCommas(lines);

    log.println("returned commas: "+lines);      
    
    //--------------------------------------------------------------------------
    // Parse the structure
    //--------------------------------------------------------------------------
    
    lines = expandNames(lines);    
    log.println("expanded names : "+lines);  
    
    checkSyntax(lines);
        
    // Output the language structure that we're going to parse
    for (int i=0; i<lines.size(); i++)
      log.println("PLI data element is: "+lines.get(i));
    
    // Now we can parse the elements and build up the ICM structure
    buildICM(lines, fileName);
  }
  
  /**
   * Checks the syntax of the langStruct by searching for those regular 
   * expressions which may indicate invalid syntax in either PL1 or PLI.
   * If an error is found in the input, a CICSWSDLException will be thrown.
   * @param list the words of the language structure
   * @throws CICSWSDLException if there is a break of control error detected
   */
  private void checkSyntax(List<String> list) throws CICSWSDLException 
  {
    /** regex looking for '(num.num)', which is invalid */
    Pattern p = Pattern.compile("\\(\\d+\\.\\d+\\)");
    for (int i=0; i<list.size(); i++) {
      String s = list.get(i);
      Matcher m = p.matcher(s);
      if (m.find()) { 
        throw new CICSWSDLException(
            MessageHandler.buildMessage("DFHPI9540E", new Object[] {s}));
      }
    }
  }
    
  /**
   * For each line of the Language Structure, remove the INITIAL element.
   * @param s  The language structure line.
   * @return   The language structure line with the initial element removed.  It 
   *           is NOT trimmed and may be prepended with whitespace where the redacted 
   *           string was located.
   */
  public final String removeInitial(String s)
  {

    PLIWordBreaker w = new PLIWordBreaker();

    StringBuilder newS = new StringBuilder("");
    int skip=0;
    while (w.getNextWord(s)) {
      
      String word = w.getWord();
      
      if (word.equalsIgnoreCase("INIT") || (word.equalsIgnoreCase("INITIAL"))) {
        // Skips INIT and the word after it. For example, "INIT (0)" removes both words.
        skip=2;
      } else if (word.equalsIgnoreCase("TO") || (word.equalsIgnoreCase("CALL"))) {
        // When the word after INIT is TO or CALL, it is skipped along with the two words that
        // follow it.
        if (skip==1) skip=3;
      }
      
      if (skip==0) {
        newS.append(" ");
        newS.append(word);
      } else {
        skip--;
      }    
      
      s = w.getRemainder();
    }
    
    newS.append(" ");
    newS.append(s);
    return newS.toString();
  }
  
  /**
   * For each line of the Language Structure, remove the BASED element. 
   * @param s The language structure line.
   * @return The language structure line with the based element  removed.  It 
   *         is NOT trimmed and may be prepended with whitespace where the 
   *         redacted string was located.
   */
  public final String removeBased(String s)
  {

    PLIWordBreaker w = new PLIWordBreaker();

    StringBuilder newS = new StringBuilder("");
    int skip=0;
    while (w.getNextWord(s)) {
      
      String word = w.getWord().trim();
      
      if (word.equalsIgnoreCase("BASED")) {
        // Skips BASED and the following word, which is the pointer expression.
        skip=2;
      }
      
      if (skip==0) {
        newS.append(" ");
        newS.append(word);
      } else {
        skip--;
      }    
      
      s = w.getRemainder();
    }
    
    newS.append(" ");
    newS.append(s);
    return newS.toString();
  }

  /**
   * Take a language structre and remove the whitespace from the array indices.  
   * The expand names function relies on the array indices having no whitespace.
   * @param s  The language structure.
   * @return   The language structure, all array indices stripped of whitespace.
   */
  private String removeUnwantedWhitespace(String s)
  {
    log.println("entering whitespace remover:"+s);        
    StringBuilder newS = new StringBuilder("");

    // the regular expression looks for an open parenthesis followed by any number of 
    // whitespace, digits, ':', ',' or '-', including at least one whitespace, followed
    // by a close parenthesis
    Pattern p = Pattern.compile("\\([\\s\\d:,-]*?\\s[\\s\\d:,-]*?\\)");
    // The match is lazy and must contain at least one whitespace character, so "( 1 : 5)" becomes
    // "(1:5)". Brackets that contain letters are left alone.
    Matcher m = p.matcher(s);
    while (m.find()) {
      
      log.println("found :"+m.group());
      
      newS.append(s.substring(0,m.start()));
      
      newS.append(m.group().replaceAll("\\s", ""));

      // now get ready for the next pass through the loop
      s = s.substring(m.end());
      // Matching restarts on the text after the last match, because s has been shortened.
      m=p.matcher(s);      
    }
    
    newS.append(s);
    
    String toReturn = newS.toString();
    log.println("returning from whitespace remover:"+toReturn);
    return toReturn;
  }
  
  /**
   * PIC and PICTURE must be immediately followed by whitespace before the 
   * picture values are entered.
   * @param s  The language structure.
   * @return   The language structure, with whitespace inserted between PIC(TURE)
   *           and the "'" or "\"" characters.
   */
  private String addWantedWhitespace(String s)
  {
    log.println("entering whitespace adder:"+s);   
    
    // Quote-delimited picture strings need a space before them to be split from the keyword. The
    // capitalised forms are also changed to upper case.
    s = s.replace("PIC'", "PIC '");
    s = s.replace("PICTURE'", "PICTURE '");

    s = s.replace("PIC\"", "PIC \"");
    s = s.replace("PICTURE\"", "PICTURE \"");

    s = s.replace("Pic'", "PIC '");
    s = s.replace("Picture'", "PICTURE '");

    s = s.replace("Pic\"", "PIC \"");
    s = s.replace("Picture\"", "PICTURE \"");

    log.println("returning from whitespace adder:"+s);
    
    return s;
  }

  /** 
   * Bracketed expressions sometimes don't have whitespace either side of them,
   *  which means they will not be picked up when they are broken into tokens.
   *  This method replaces the brackets with copies of the brackets with a space
   *  either side of them, so that they can be picked up in the tokenisation
   * @param s the string to parse
   * @return the input, except with spaces either side of brackets
   */
  private String formatBrackets(String s) 
  {
    StringBuffer firstParse = new StringBuffer();

    Pattern openbracket = Pattern.compile("\\(");
    Matcher m = openbracket.matcher(s);
    while (m.find()) {
        // This turns "A(5)" into "A (5) ", so the bounds become separate space-delimited tokens.
        m.appendReplacement(firstParse, " (");
    }
    m.appendTail(firstParse);

    StringBuffer secondParse = new StringBuffer();

    Pattern closebracket = Pattern.compile("\\)");
    m = closebracket.matcher(firstParse.toString());
    while (m.find()) {
      m.appendReplacement(secondParse, ") ");
    }
    m.appendTail(secondParse);

    log.println("String returned from formatBrackets function '"+secondParse+"'");

    return secondParse.toString();
  }
  
  /**
   * 
   * The method builds up the ICM file
   * @param list
   * @param fileName
   * @throws CICSWSDLException
   */
  private void buildICM(List<String> list, String fileName) throws CICSWSDLException 
  {
    // Only structures and arrays are pushed, and simple elements never are. For "1 A, 2 B, 3 C
    // CHAR(1), 2 D CHAR(1)" the stack holds A and B when D arrives, and D's level 2 pops B and
    // ends it. The bottom entry exists so that peek() always has something to read.
    Stack<StructLevel> stack = new Stack<StructLevel>();
    boolean firstDataLine = true;
    stack.push(new StructLevel());
    
    for (int i = 0; i < list.size(); i++) {
      log.println(LINE_SEPARATOR
          + "Parsing " + list.get(i));

      StringTokenizer tokens = new StringTokenizer(list.get(i), " ");
      // Every element needs at least a level and a name. When there is an earlier element, the
      // error quotes that one instead of the current element.
      if (tokens.countTokens() < 2) {
        String previousLine = null;
        if (i > 0) {
          previousLine = list.get(i - 1);
        }
        if (previousLine != null) {
          throw new CICSWSDLException(
        	MessageHandler.buildMessage("DFHPI9569E", new Object[] {previousLine}));
        } else {
          throw new CICSWSDLException(
        	MessageHandler.buildMessage("DFHPI9563E", new Object[] {list.get(i)}));
        }
      }
      String levelString = tokens.nextToken();
      
      // a 'DCL' or 'DECLARE' element is fairly normal now
      if (levelString.equalsIgnoreCase("DCL") || levelString.equalsIgnoreCase("DECLARE")) {
    	  levelString = tokens.nextToken();
      }
      
      int thisLevel = 0;
      thisLevel = Util.stringToInt(levelString, -1, true, fileName);
      if (thisLevel==1 && firstDataLine==false) {
        // A second level-1 entry is reported, but parsing goes on and the entry is processed like
        // any other.
        Logging.writeMessage(12, "DFHPI9555E", null);
      }      
      
      String name = tokens.nextToken();
      
      // support the filler element "*"
      boolean filler = false;
      if (name.equals("*")) {
        if (oldPLI) {
          Logging.writeMessage(12, "DFHPI9618E", 
              new Object[] {"*"});
        }
        // The counter belongs to the instance, so successive "*" fillers become FILLER1, FILLER2
        // and so on. The fields are marked suppressed.
        name = "FILLER"+subscript;
        subscript++;
        filler = true;
      }
      
      // Now read the stack to get the current level
      int topOfStack = stack.peek().getLevel();
      
      // While the level number is less than or equal to the level on the stack
      // we'll be dealing with end-of-structure markers (as the last structure 
      // has finished)
      while (thisLevel<=topOfStack) {
        // The existing structure has ended, so send a struct END to the ICM,
        // and pop that entry on the stack so we can then process the new entry
        endLevel(stack.pop());
        topOfStack = stack.peek().getLevel();
      }
          
      // The name is made unique against the set of the enclosing level. It is taken only after the
      // loop above has popped the ended levels, so the set belongs to the new element's real
      // parent.
      Set<String> uniqueNameSet = stack.peek().getUniqueNameSet();
      name = ensureValidXMLString(name, uniqueNameSet);
      
      PL1DataType data = new PL1DataType(
          name, tokens, oldPLI,
          mappingStrategy, mappingLevel, useHexFloat, 
          fileName, useAbstimeDates, props);
      
      // If we have had no errors, i.e. exceptions, we can proceed
      if (!Logging.getError()) {
        
        // Once any error has been logged, later lines add nothing to the ICM, but the level
        // bookkeeping above still runs.
        ArrayDimensions ad = data.getArrayDimensions();
        if (ad!=null) {
          // We have an array
          for (int j=0; j<ad.getNumValues(); j++) {
            ICMInputArrayStartDataType field =
              Factory.createICMArrayStartDataType(name, ad.getDimension(j), !data.hasData());
            field.setSuppressed(filler);
            addFixedRepeatEntry(field);
          }
          // An array level is pushed with its dimensions, so endLevel later emits one array end
          // per dimension. This matches the starts emitted in the loop above. No structure start
          // is sent for an array.
          stack.push(new StructLevel(thisLevel, ad));
          if (data.hasData()) {
            // We have an array name, amd also data, e.g. 'A(6) CHAR(3)' would 
            // becomes 'A' as an array, and 'A' as CHAR(3) datatype
            addDataToICM(name, data, null, filler);
          }
            
        } else if (data.hasData()) {
          // Basic data element, so send the data to ICM
          addDataToICM(name, data, null, filler);

        } else {
          // We have gone through the above IFs because we have no data to add 
          // to the ICM, so we must be at the start of a structure
          ICMInputStructureStartDataType field =
            Factory.createICMStructureStartDataType(name, ICM.StructureType.STRUCTURE_STANDARD);
          field.setSuppressed(filler);
          sendStructStart(field);
          
          // Push this level onto the stack (with no array object as the dimensions 
          // have already been created above and added to the ICM)
          stack.push(new StructLevel(thisLevel, null));
        }
      }
      firstDataLine = false;
    }
    // Closes every level still open at the end of the input. The bottom entry is then discarded
    // without emitting any end marker.
    while (stack.size() > 1) {
      endLevel(stack.pop());
    }
    stack.pop();
  }

  /**
   * Ends a level taken off the stack: an array end for each dimension of an array, else a structure end.
   */
  private void endLevel(StructLevel sl) throws CICSWSDLException {
    ArrayDimensions ad = sl.getArrayDimensions();
    if (ad!=null) {
      for (int j=0; j<ad.getNumValues(); j++)
        addEndRepeatEntry(Factory.createICMArrayEndDataType());
    } else {
      sendStructEnd(Factory.createICMStructureEndDataType());
    }
  }

  /**
   * The method takes the PL1DataType parameter and writes the corresponding 
   * ICM type to the ICM file.
   * @param name
   * @param data
   * @throws CICSWSDLException
   */
  private void addDataToICM(String name, 
        PL1DataType data, String currentEnumName, boolean filler) throws CICSWSDLException 
  {
    // <data name="MyInt" mappingStrategy="LONG" lar="2" type="BINARY" fractionDigits="0" signedBinary="true" />
    ICM.ICMDataType icmType = data.getType();
    ICMInputSimpleDataType field = 
      Factory.createICMSimpleDataType(name, icmType);
    field.setLar(data.getLAR());
    field.setFractionDigits(data.getFractions());
    field.setAligned(data.isAligned());
    field.setSeparateCharacter(false);
    field.setSignLeading(false);
    field.setSuppressed(filler);
    field.setMappingStrategy(data.getMappingStrategy());
    
    if (icmType.equals(ICM.ICMDataType.DECIMAL) || icmType.equals(ICM.ICMDataType.UNSIGNED_DECIMAL)) {
      // Only the digits before the decimal point are recorded as the LAR. For example, a LAR of 7
      // with 2 fraction digits is stored as 5.
      field.setLar(data.getLAR()-data.getFractions());
      addDataElementEntry(field);
      
    } else if (icmType.equals(ICM.ICMDataType.ENUM)) {
      // Only add the byte entry once for each enum (per container)
      if (currentEnumName==null || !currentEnumName.equalsIgnoreCase(name)) {
        // Enumerations are sent as a single BYTE entry. Every caller in this class passes a null
        // currentEnumName, so the entry is always added.
        field.setType(ICM.ICMDataType.BYTE);
        field.setMappingStrategy(ICM.VaryingLength.NO_VARYING_STRATEGY);
        addDataElementEntry(field);
      }
    } else {
      // Comments are attached only to types other than decimal and enum.
      String comments = data.getComments();
      if (comments==null) {
        addDataElementEntry(field);        
      } else {
        field.setComment(comments);
        addDataElementEntry(field);        
        
      }
    }
  }

  /**
   * When a record contains a list of names enclosed in parentheses, split them
   * out into separate elements of type List<String>.  
   * <p>E.g.:
   * An input to this function of List<String> {"05 (var1, var2, var3) char (4)"}
   * would become List<String> {"05 var1 char (4)", "05 var2 char (4)",
   * "05 var3 char (4)"}.</p>
   * 
   * @param list A list where each line is a line of PL1
   * @return The same list, except where the lines of PL1 contain multiple names
   *         enclosed with parentheses, these are expanded out to lines containing
   *         the name and data.
   */
  private List<String> expandNames(List<String> list) 
  {
    // Get a line
    for (int i=0; i<list.size(); i++) {
      // Get the first two 'words'...
      String element = list.get(i).trim();
      
      int spacePos = element.indexOf(' ');
      if (spacePos != -1) {
        String rest = element.substring(spacePos).trim();
        // if the next character is a left parenthesis then it will contain a list of names.
        if (rest.startsWith("(")) {
          // Find a close parenthesis....
          int closeBracketPos = rest.indexOf(")");
          if (closeBracketPos != -1) {
            // Found both a left and right parenthesis, so we'll process it
            list.remove(i);
            // Only the text up to the first ')' is treated as the name list.
            String namestring = rest.substring(1, closeBracketPos);
            StringTokenizer names = new StringTokenizer(namestring, ",");
            String level = element.substring(0, spacePos);
            String data = "";
            if (rest.length() > closeBracketPos) {
              data = rest.substring(closeBracketPos + 1);
            }
            while (names.hasMoreTokens()) {
              String thisName = names.nextToken();
              // The names are not trimmed. This is harmless because buildICM tokenises on spaces
              // and ignores repeated ones. For example, "05 (A, B) CHAR (4)" gives "05 A CHAR (4)"
              // and "05  B CHAR (4)".
              String newElement = level + " " + thisName + data;
              list.add(i++, newElement);
            }
            // i now points at the next unprocessed line; step back so the
            // loop increment does not skip it
            i--;
          }
        }
      }
    }
    return list;
  }

  /**
   * When the PL1 text was parsed (see markValidCommas) the 
   * positions within the full line of PL1 where the commas were removed from 
   * lines enclosed within parentheses were stored.  This function not only 
   * restores those removed commas, but returns the full line back into its 
   * various list entries.  This is important for the expandNames() function.
   * @param list Input list of language structure lines.
   * @return The same input list, but with the removed commas added back to their
   *         original locations.
   */
  private List<String> putBackCommas(List<String> list) 
  {

    // 0 is a special case as the full length marker makes no difference
    int storedLength = 0;
    int j = 0;
    for (int i = 0; i < list.size(); i++) {
      String line = list.get(i);
      
      // Each element followed exactly one single-character delimiter in the text that getElements
      // split, so a stored comma position is turned into a position within this element by
      // subtracting the total length of the earlier elements plus one per delimiter. For example,
      // after a first element of length 4, storedLength is 5, and a stored position of 13 becomes
      // index 8 in the second element. Positions are consumed in ascending order and never
      // revisited.
      while (j < commaPositions.size() &&
            ((commaPositions.get(j)).intValue() < (storedLength + line.length()))) {        
        int position = ((commaPositions.get(j))).intValue() - storedLength;
        // Overwrites the single space that markValidCommas put in place of the comma, so the
        // element's length does not change.
        line = line.substring(0, position) + "," + line.substring(position + 1);
        j++;
      }
      list.remove(i);
      list.add(i, line);
      // The +1 accounts for the ',' or ';' delimiter that getElements dropped between this element
      // and the next.
      storedLength = storedLength+line.length()+1;
    }
    return list;
  }

  /**
   * To work out the PL1 elements properly, spaces must delimit them.  It is
   * therefore necessary to break up the line up using a tokeniser function, and that
   * function replaces commas with spaces.  However, commas that are enclosed in 
   * parentheses are also perfectly valid.  To evade this problem, this function finds
   * the 'bracketed' commas and replaces them with spaces accordingly.  
   * 
   * @param line The current PL1 (remember that line breaking has already occurred )
   *        with the commas enclosed in brackets and quotes marked.
   * @return The $PLI text that contains no in-bracket commas.
   */
  private String markValidCommas(String line) 
  {
    Pattern brackets =
      Pattern.compile("\\([^\\)]+,[^\\(]+\\)");
    Matcher m = brackets.matcher(line);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String sub = ((m.group()));
      while ((sub.indexOf(",")) > 0) {
        int pos = sub.indexOf(",");
        sub =
          sub.substring(0, pos) + " " + sub.substring(pos + 1);
        // The comma becomes a space of the same length, so m.start() + pos is an index into both
        // the input and the returned string. putBackCommas depends on this to restore each comma
        // to its original place.
        commaPositions.add(Integer.valueOf(m.start() + pos));
      }
      m.appendReplacement(sb, sub);
    }
    m.appendTail(sb);
    return sb.toString();
  }
  
  /**
   * This function breaks up the $PLI elements into individual statements.  PL1
   * data definitions may stretch over multiple lines, therefore having a line
   * separator marker (as provided by the superclass for $PLI would be bound to 
   * fail) the method takes a leap of faith and supposes that each statement is
   * delimited by a semicolon.  Even when gathered into one long string, the 
   * method simply hunts for the next semicolon and treats all text up to that
   * point as a single element to process.<br>
   * Care must be taken of apostrophes and quotes.  Semicolons (and commas, as 
   * it happens) should be ignored as delimiters if they occur within quotes or
   * apostrophes. 
   * @param line
   * @return
   */
  private List<String> getElements(String line) 
  {
    List<String> list = new ArrayList<String>();
    int end = line.indexOf(';');
    if (end == -1) {
      //no ';' in line, so we need to act
      Logging.writeMessage(
          4,
          "DFHPI9564W",
          null);
      if (line.endsWith(",")) {
        // A trailing comma is turned into the terminating semicolon so that no empty element is
        // produced at the end.
        line = line.substring(0, line.length() - 1) + ";";
      } else {
        line += ";";
      }
      end = line.indexOf(';');
    } else {
      // check that there are no extra characters... this could indicate 
      // embedded newline characters and that causes problems with word
      // definitions that, for example, start with '0' and are continued in the
      // left-most character position of the next line.
      if (line.length() > (end + 1)) {
        Logging.writeMessage(4, "DFHPI9611W", new Object[]{line});
      }
    }
    // Truncate the line so that it stops at the first semicolon
    line = line.substring(0, end + 1);
    
    // The delimiters are returned as tokens so that quote state can be tracked. A ',' or ';'
    // inside quotes is kept as text rather than ending the element.
    StringTokenizer st = new StringTokenizer(line, ";,'\"", true);
    StringBuilder tmpline =
      new StringBuilder();
    char currentBracket = 0;
    while (st.hasMoreTokens()) {
      String token = ((String) st.nextElement());
      if (token.equals("'") ||
          token.equals("\"")) {
        char bracketFound = token.charAt(0);
        if (currentBracket == 0) {
          //not in a set of brackets, so we remember what we've found
          currentBracket = bracketFound;
        } else if (currentBracket == bracketFound) {
          //in a set of brackets, and we've found one corresponding - so close them
          currentBracket = 0;
        }
        tmpline.append(bracketFound);
      } else if (token.equals(",") ||
          token.equals(";")) {
        if (currentBracket != 0) {
          //we're in some brackets...
          tmpline.append(token);
        } else {
          //we're not in brackets, so ready for something new
          list.add(tmpline.toString());
          tmpline.delete(0, tmpline.length());
        }
      } else {
        //add it to the current tmp
        tmpline.append(token);
      }
    }  
    return list;
  }

  /**
   * This preprocessor removes all instance of comments in the $PLI line, 
   * taking care to not treat comment markers inside apostrophes
   * as actual comment markers.
   * This routine must be performed before any other pre-processing.
   * @param input The PL1 language structure line.
   * @return The same line first suppled but with comments removed.
   */
  private String removeComments (String input) 
  {
    boolean inQuotes = false;
    boolean inComment = false;
    StringBuffer sb = new StringBuffer(input);
    StringBuffer newsb = new StringBuffer();
    for (int i = 0; i<sb.length(); i++) {
      
      char c = sb.charAt(i);

      // Comment markers inside apostrophes are copied as ordinary text.
      if (c=='/' && !inQuotes && !inComment) {
        if (sb.charAt(i+1) == '*') {
          inComment = true;
          i++;
        }
      }
      
      if (!inComment) {
        newsb.append(c);
      }
      
      if (c=='*' && !inQuotes && inComment) {
        if (sb.charAt(i+1) == '/') {
          i++;
          inComment = false;
        }
      }
      if (c=='\'' && !inComment) {
        if (inQuotes) {
          inQuotes = false;
        } else {
          inQuotes = true;
        }
      }
    }
    
    return newsb.toString();
  }
  
  @Override
  protected final String preProcessLine(String s) 
  {
    // substring(1,72) keeps columns 2 to 72. Anything beyond column 72 is ignored.
    if (s.length() > 72) {
      // Only use columns 2 to 72 of this line
      s = s.substring(1,72).trim();
    } else if (s.length() > 1) {
      s = s.substring(1).trim();
    } else {
      // Just return nothing for lines <= 1 character in length
      s = "";
    }
    // The trailing space keeps the last word of this line from joining onto whatever text follows
    // it.
    return s+" ";
  }

}
