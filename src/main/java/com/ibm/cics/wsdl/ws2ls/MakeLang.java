package com.ibm.cics.wsdl.ws2ls;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMAbstractTypeEndEntry;
import com.ibm.cics.schema.ICMAbstractTypeOptionEntry;
import com.ibm.cics.schema.ICMAbstractTypeStartEntry;
import com.ibm.cics.schema.ICMChoiceGroupEndEntry;
import com.ibm.cics.schema.ICMChoiceGroupEntry;
import com.ibm.cics.schema.ICMDataElementEntry;
import com.ibm.cics.schema.ICMEntry;
import com.ibm.cics.schema.ICMFixedRepeatEntry;
import com.ibm.cics.schema.ICMRepeatEntry;
import com.ibm.cics.schema.ICMStartChoiceGroupEntry;
import com.ibm.cics.schema.ICMVariableRepeatEntry;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.schema.utils.UniqueNameGenerator;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.Logging;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;

import javax.xml.namespace.QName;

public abstract class MakeLang
{

    static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor 5655-Y04 (c) Copyright Example Vendor 2004, 2015 All Rights Reserved. "
            + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    private final static String sccsid = "@(#) ,COM2-201910171409 %I% %E% %U%";

    /******* Specifically related to name clash resolution ******/
    /**
     * Tracks the variable names allocated in each open data structure. The last entry of the list is the scope of the
     * currently open data structure.
     */
    private List<Set<String>> allVarNamesInScope = new LinkedList<Set<String>>();

    /**
     * Names allocated to top-level structures, which are kept unique across all structures.
     */
    private HashSet<String> topLevelVarNames = new HashSet<String>();

    /**
     * The container names used so far, so that name clashes between containers can be detected and resolved.
     */
    protected Set<String> allContainerNames;

    /**
     * The reserved keywords of this language. Names are looked up in upper case unless the language is case-sensitive.
     */
    private Map<String, Boolean> keywords;

    protected BlockManager blockManager;
    protected Block block;

    /**
     * Whether the target language treats names as case-sensitive.
     **/
    private boolean isCaseSensitiveLanguage;

    private PrintStream log = Logging.getPrintStream();

    /** The name of the outermost block. **/
    private static final String DFHCOMMAREA = "dfhcommarea";

    /** This is the name of the member in the PDS **/
    private String pdsName;

    /** For languages which permit it, this is the name of the structure we will give to the outermost structure **/
    protected String structName;

    /** The local name of the artifact being generated, used in comments and messages **/
    private String operationName;

    /** The increment between structure levels; defaults to five **/
    protected int langstructIncrement = 5;

    /** Line types for splitLongLines **/
    protected static final int COMMENTS = 1;
    protected static final int CODE = 2;

    /**
     * Holds all current start repeats, not yet matched with end repeats.
     **/
    private Stack<ICMFixedRepeatEntry> repeatStack = new Stack<ICMFixedRepeatEntry>();

    /**
     * The top dimension saved by storeTopDimension() and pushed back onto the repeat stack by restoreTopDimension().
     **/
    private ICMFixedRepeatEntry dimensionEntry = null;

    /**
     * The number of end repeats still expected for which no action is needed.
     **/
    private int simpleEndRepeatsExpected = 0;

    /**
     * The mapping level in use. A value of 0 passed to the constructor selects mapping level 3.
     **/
    protected int mappingLevel = -1;

    /**
     * Whether the output is generated for z/OS.
     **/
    protected boolean runZOS = true;

    /**
     * Passed to ensureValidName when a name clash message is to be issued.
     **/
    private static final boolean CLASH_MSG = true;

    /**
     * Passed to ensureValidName when no name clash message is to be issued.
     **/
    protected static final boolean NO_CLASH_MSG = false;

    /**
     * Enumeration lines collected for each open choice group or abstract type.
     */
    private Stack<List<String>> listStack = new Stack<List<String>>();

    /**
     * Maps type names to the member names generated for them.
     */
    private Map<QName, String> typeMemberNameMap;

    private Stack<Integer> currentChoiceValue = new Stack<Integer>();

    /**
     * The input parameters of the tool.
     */
    protected Properties inputParms = null;

    /**
     * Are we generating JSON messages.
     */
    private boolean jsonMessages;

    public MakeLang(ICM.XMLContentType messageType, QName artifactName, String thePDSName, String theStructName,
            Map<String, Boolean> theKeywords, boolean isCaseSensitive, int mappingLevel, int mep, int langStructIncrement,
            boolean runZOS, int tool, Map<QName, String> typeMemberNameMap, Properties theInputParms)
    {

        this.isCaseSensitiveLanguage = isCaseSensitive;
        this.inputParms = theInputParms;
        allVarNamesInScope.add(new HashSet<String>());
        this.allContainerNames = new HashSet<String>();
        this.keywords = theKeywords;
        this.pdsName = thePDSName;
        this.runZOS = runZOS;

        int dotPos = this.pdsName.indexOf('.');
        if (dotPos > -1)
        {
            this.pdsName = this.pdsName.substring(0, dotPos);
        }

        this.operationName = artifactName.getLocalPart();
        this.langstructIncrement = langStructIncrement;

        if (theStructName != null)
        {
            this.structName = ensureValidName(theStructName, CLASH_MSG, true, false);
        }

        List<String> comments = new LinkedList<String>();
        String toolName = theInputParms.getProperty("INTERNAL_TOOLNAME");
        this.jsonMessages = toolName.equals("DFHJS2LS");
        switch (messageType)
        {
            case SOAP_REQUEST:
            {
                if (jsonMessages)
                {
                    String jsonSchemaName = theInputParms.getProperty("JSON-SCHEMA-REQUEST");
                    String messageNumber = "HLL_COMMENT_TITLE_JSON_REQUEST";
                    addHeaderComment(comments, theInputParms, messageNumber, jsonSchemaName);
                }
                else
                {
                    comments.add(MessageHandler.buildMessage("HLL_COMMENT_TITLE_REQ", new Object[] { operationName }));
                }
                break;
            }
            case SOAP_RESPONSE:
            {
                if (jsonMessages)
                {
                    String jsonSchemaName = theInputParms.getProperty("JSON-SCHEMA-RESPONSE");
                    String messageNumber = "HLL_COMMENT_TITLE_JSON_RESPONSE";
                    addHeaderComment(comments, theInputParms, messageNumber, jsonSchemaName);
                }
                else
                {
                    comments.add(MessageHandler.buildMessage("HLL_COMMENT_TITLE_RES", new Object[] { operationName }));
                }
                break;
            }
            case XML_ELEMENT:
            {
                if (jsonMessages)
                {
                    String jsonSchemaName = theInputParms.getProperty("JSON-SCHEMA");
                    jsonSchemaName = new File(jsonSchemaName).getName();
                    comments.add(MessageHandler.buildMessage("HLL_COMMENT_TITLE_JSON_ELEMENT", new Object[] { jsonSchemaName }));
                }
                else
                {
                    comments.add(MessageHandler.buildMessage("HLL_COMMENT_TITLE_ELE",
                            new Object[] { artifactName.getLocalPart(), artifactName.getNamespaceURI() }));
                }
                break;
            }
            case XML_TYPE:
            {
                if (jsonMessages)
                {
                    String jsonSchemaName = theInputParms.getProperty("JSON-SCHEMA");
                    jsonSchemaName = new File(jsonSchemaName).getName();
                    comments.add(MessageHandler.buildMessage("HLL_COMMENT_TITLE_JSON_TYPE", new Object[] { jsonSchemaName }));
                }
                else
                {
                    comments.add(MessageHandler.buildMessage("HLL_COMMENT_TITLE_TYP",
                            new Object[] { artifactName.getLocalPart(), artifactName.getNamespaceURI() }));
                }
                break;
            }
            default:
                throw new RuntimeException("INTERNAL ERROR: bad message type - " + messageType);
        }

        String mepMsg = null;
        if (!jsonMessages)
        {
            switch (mep)
            {
                case 1:
                    mepMsg = "HLL_COMMENT_MEP_INOUT";
                    break;
                case 2:
                    mepMsg = "HLL_COMMENT_MEP_INONLY";
                    break;
                case 3:
                    mepMsg = "HLL_COMMENT_MEP_ROBUST_INONLY";
                    break;
                case 4:
                    mepMsg = "HLL_COMMENT_MEP_INOPTOUT";
                    break;
            }
        }
        if (mepMsg != null)
        {
            comments.add(MessageHandler.buildMessage(mepMsg, new Object[] { null }));
        }

        if (mappingLevel == 0)
        {
            mappingLevel = 3;
        }
        this.mappingLevel = mappingLevel;

        comments.add(MessageHandler.buildMessage("HLL_COMMENT_MAPPING_LEVEL",
                new Object[] { toolName, ICM.MAPPING_LEVELS[this.mappingLevel] }));

        blockManager = new BlockManager(this.jsonMessages);
        block = blockManager.newBlock(DFHCOMMAREA, false, getInitialNestingLevel());

        addEntireStructureComments(comments);
        this.typeMemberNameMap = typeMemberNameMap;
    }

    private void addHeaderComment(List<String> comments, Properties theInputParms, String messageNumber, String jsonSchemaName)
    {
        if (jsonSchemaName == null)
        {
            jsonSchemaName = theInputParms.getProperty("JSON-SCHEMA-RESTFUL");
            messageNumber = "HLL_COMMENT_TITLE_JSON_RESTFUL";
        }
        jsonSchemaName = new File(jsonSchemaName).getName();
        comments.add(MessageHandler.buildMessage(messageNumber, new Object[] { jsonSchemaName }));
    }

    /**
     * Build and ensure a valid name, and optionally ensure it is unique
     *
     * @param basename
     *            the candidate name, supplied without adjustments
     * @param doMessage
     *            true if a message should be issued when the name clashes
     * @param registerName
     *            true if the generated name should be registered in its scope
     * @param topLevelName
     *            true if the name is for a top-level structure, whose names are kept unique across all structures
     * @return a valid name, which is suitable for use in the target language and generation code
     */
    protected final String ensureValidName(String basename, boolean doMessage, boolean registerName, boolean topLevelName)
    {

        String varName = null;

        /**
         * Let the language check against its list of keywords
         **/
        varName = ensureNotKeyword(basename);

        /**
         * Let the language check the length of the name
         **/
        varName = ensureValidVariableLength(varName);

        /**
         * The final tidies, which are language specific
         **/
        varName = ensureValidInLang(varName);

        if (mustBeUnique(varName))
        {

            /**
             * The final cross-check to ensure that there are no name clashes.
             **/
            Set<String> varNamesAllocated = allVarNamesInScope.get(allVarNamesInScope.size() - 1);

            if (topLevelName)
            {
                varNamesAllocated = topLevelVarNames;
            }

            UniqueNameGenerator.UniqueName uniqueName = UniqueNameGenerator.ensureUnique(varNamesAllocated, varName,
                    isCaseSensitiveLanguage, this.mappingLevel, false, registerName);
            varName = uniqueName.getName();

            if (uniqueName.getNameClash() && doMessage)
                Logging.writeMessage(1, "DFHPI9561I", new Object[] { basename, operationName });

        }

        return varName;
    }

    /**
     * Build and ensure a valid container name along with uniqueness
     *
     * @param basename
     *            the candidate name, supplied without adjustments
     * @return a valid name, which is suitable for use in the target language and generation code
     */
    protected final String ensureValidContainerID(String basename)
    {

        String varName = null;

        /**
         * Let the language check against its list of keywords
         **/
        varName = ensureNotKeyword(basename);

        /**
         * The final tidies, which are language specific
         **/
        varName = ensureValidInLang(varName);

        /**
         * Let the language check the length of the container name
         **/
        varName = ensureValidContainerIDLength(varName);

        /**
         * The final cross-check to ensure that there are no name clashes.
         **/
        Set<String> varNamesAllocated = allContainerNames;

        UniqueNameGenerator.UniqueName uniqueName = UniqueNameGenerator.ensureUnique(varNamesAllocated, varName,
                isCaseSensitiveLanguage, this.mappingLevel, false);
        varName = uniqueName.getName();

        return varName;
    }

    /**
     * Ensure not keyword
     * <p>
     * Checks a name against the reserved keywords of this language and prefixes it with X if it is one.
     **/
    protected String ensureNotKeyword(String basename)
    {
        String localBaseName = basename;

        if (keywords == null)
        {
            log.println(
                    "INTERNAL WARNING: Keywords not being checked for because Map has not been initialized for this language.");
        }
        else
        {

            if (isCaseSensitiveLanguage)
            {
                if (keywords.get(localBaseName) != null)
                {
                    String mangaledName = "X" + localBaseName;
                    Logging.writeMessage(4, "DFHPI9586W", new Object[] { localBaseName, mangaledName });
                    localBaseName = mangaledName;
                }
            }
            else
            {
                if (keywords.get(localBaseName.toUpperCase(Locale.ENGLISH)) != null)
                {
                    String mangaledName = "X" + localBaseName;
                    Logging.writeMessage(4, "DFHPI9586W", new Object[] { localBaseName, mangaledName });
                    localBaseName = mangaledName;
                }
            }
        }
        return localBaseName;
    }

    /**
     * Get elements for printing
     * <p>
     * Returns the generated lines from the block manager.
     **/
    protected final List<String> getElementsForPrinting(boolean isCLike)
    {
        return blockManager.getElementsForPrinting(isCLike);
    }

    /**
     * Get member name
     *
     * Returns the name of the member in the PDS
     */
    protected final String getMemberName()
    {
        return pdsName;
    }

    /**
     * Get top level structure name
     *
     * @param baseName
     *            the base name of the top level structure
     * @return the name for the top level structure, before it is checked against keywords etc
     **/
    protected abstract String getTopLevelStrucName(String baseName);

    /**
     * This method supports generating the unique PDS name for the top-level structure.
     *
     * @param baseName
     *            the base name for the top-level structure
     * @param registerName
     *            true if the generated name should be registered
     * @return a unique name to use in the generated PDS
     */
    protected String getTopLevelStrucUniqueName(String baseName, boolean registerName)
    {
        String candidatename = getTopLevelStrucName(baseName);
        candidatename = ensureValidVariableLength(candidatename);

        return ensureValidName(candidatename, NO_CLASH_MSG, registerName, true);
    }

    /**
     * Generate indent for comments.
     *
     * @return the indent to put in front of comment lines
     **/
    protected abstract String generateIndentForComments();

    /************************************* Start of event CALLBACK methods ***************************************/

    /**
     * Got fixed repeat
     *
     * @param fixRepeat
     *            a value object containing the items describing the fixed repeat scenario
     * @param isStructural
     *            true - for structural data
     * @throws CICSWSDLException
     *             Indicates that a fatal exception has occurred
     */
    protected abstract void gotFixedRepeat(ICMFixedRepeatEntry fixRepeat, boolean isStructural) throws CICSWSDLException;

    /**
     * Add entire structure comments to block out
     *
     * @param comments
     *            the list of messages to go in the comments
     */
    protected void addEntireStructureComments(List<String> comments)
    {

        Iterator<String> it = comments.iterator();
        while (it.hasNext())
            addComment(it.next());

        block.addElement(" ");
    }

    /**
     * Mark the end the HLL.
     */
    protected abstract void markEnd();

    /**
     * ensureValidInLang()
     * <p>
     * Makes the final, language specific, adjustments to a variable name.
     **/
    protected abstract String ensureValidInLang(String varName);

    /**
     * Ensure valid variable length
     * <p>
     * Adjusts a variable name to the length allowed by the language.
     **/
    protected abstract String ensureValidVariableLength(String varName);

    /**
     * Ensure valid container ID length
     * <p>
     * Adjusts a container name to the length allowed.
     **/
    protected abstract String ensureValidContainerIDLength(String containerID);

    /**
     * Get initial nesting level
     *
     * @return the initial nesting level of this HLL
     */
    protected abstract int getInitialNestingLevel();

    /**
     * Get maximum line length
     * <p>
     * Returns the maximum line length permitted in this language
     *
     */
    protected abstract int getMaxLineLength();

    /**
     * Remove comments from string list
     *
     * @param inputLines
     *            lines to strip comments from
     * @return Lines with comments stripped
     */
    protected abstract List<String> removeCommentsFromStringList(List<String> inputLines);

    /**
     * Add header formatting
     *
     * @param inputLines
     *            lines needing header formatting
     * @return Lines with new formatting applied
     */
    protected abstract List<String> addHeaderFormatting(List<String> inputLines);

    /**
     * Split long lines
     *
     * @param input
     *            a list of input lines to be broken onto new lines
     * @param linetype
     *            - distinguishes between COMMENTS and CODE. see static values
     * @param lineAdjustment
     *            - number of characters to subtract from the maximum line length
     * @param maxLength
     *            the maximum line length to use
     * @return updated list of the input list that could contain broken up long lines
     **/
    protected final List<String> splitLongLines(List<String> input, int linetype, int lineAdjustment, int maxLength)
    {
        List<String> returnList = new ArrayList<String>();

        int maxLineLength = maxLength - lineAdjustment;

        for (int i = 0; i < input.size(); i++)
        {
            String s = input.get(i);
            if (s != null)
            {
                while (s.length() > maxLineLength)
                {
                    String subMAX = s.substring(0, maxLineLength);

                    int lastSpacePos = subMAX.lastIndexOf(" ");

                    // without a usable space, break the line at the maximum length

                    String indent = this.generateIndentForComments();
                    if (lastSpacePos < (indent.length() + 4))
                        lastSpacePos = maxLineLength;

                    returnList.add(s.substring(0, lastSpacePos));
                    if (linetype == CODE)
                    {
                        s = indent + "   " + s.substring(lastSpacePos);
                    }
                    else
                    {
                        s = indent + s.substring(lastSpacePos);
                    }
                }
                returnList.add(s);
            }
        }

        return returnList;
    }

    /**
     * Get attribute name
     *
     * @param attrName
     *            the local name of the attribute
     * @param elName
     *            the local name of the element the attribute belongs to.
     * @param isNillable
     *            true if this container is for the nillable attribute
     * @return adjusted, newly suggested basic name for this variable, before checked against keywords etc
     **/
    protected abstract String getAttributeName(String attrName, String elName, boolean isNillable);

    /**
     * Get attribute unique name
     *
     * @param attrName
     *            the local name of the attribute
     * @param elName
     *            the local name of the element the attribute belongs to.
     * @param isNillable
     *            true if this container is for the nillable attribute
     * @param registerName
     *            true if the generated name should be registered
     * @return a valid and unique name for the attribute
     **/
    protected String getAttributeUniqueName(String attrName, String elName, boolean isNillable, boolean registerName)
    {
        String candidatename = getAttributeName(attrName, elName, isNillable);
        return ensureValidName(candidatename, NO_CLASH_MSG, registerName, false);
    }

    /**
     * This method gets the name to be used for the length field of a varying element.
     *
     * @param baseName
     *            the local name of the variable element
     * @return adjusted, newly suggested basic name for this variable, before checked against keywords etc
     */
    protected abstract String getVaryingLengthCountName(String baseName);

    /**
     * Get the unique field name for the varying count for a variable element
     *
     * @param baseName
     *            the base name for the variable element
     * @param registerName
     *            true if the generated name should be registered
     * @return the unique varying count name
     */
    protected String getVaryingLengthUniqueCountName(String baseName, boolean registerName)
    {
        String candidatename = getVaryingLengthCountName(baseName);
        return ensureValidName(candidatename, NO_CLASH_MSG, registerName, false);
    }

    /**
     * Get attribute existence byte name
     *
     * @param attrName
     *            the local part of the QName of the attribute
     * @param elName
     *            the local part of the QName of the element which owns the attribute
     * @param isNillable
     *            true if we are including the nillable attribute
     * @return adjusted, newly suggested basic name for this variable, before checked against keywords etc
     */
    protected abstract String getAttributeExistenceByteName(String attrName, String elName, boolean isNillable);

    /**
     * Get a unique field name for an existence byte
     *
     * @param attrName
     *            the local part of the QName of the attribute
     * @param elName
     *            the local part of the QName of the element which owns the attribute
     * @param isNillable
     *            true if we are including the nillable attribute
     * @param registerName
     *            true if the generated name should be registered
     * @return a unique name for the existence byte
     */
    protected String getAttributeExistenceUniqueByteName(String attrName, String elName, boolean isNillable, boolean registerName)
    {
        String candidatename = getAttributeExistenceByteName(attrName, elName, isNillable);
        return ensureValidName(candidatename, NO_CLASH_MSG, registerName, false);
    }

    /**
     * Get container field name
     *
     * @param baseName
     *            the local part of the QName.
     * @return adjusted, newly suggested basic name for this variable, before checked against keywords etc
     */
    protected abstract String getContainerFieldName(String baseName);

    /**
     * Get descriminator field name
     *
     * @param baseName
     *            the local part of the QName.
     * @return adjusted, newly suggested basic name for this variable, before checked against keywords etc
     */
    protected abstract String getDescriminatorFieldName(String baseName);

    /**
     * Get container unique field name
     *
     * @param baseName
     *            the local part of the QName
     * @param registerName
     *            true if the generated name should be registered
     * @return field name
     */
    protected String getContainerUniqueFieldName(String baseName, boolean registerName)
    {
        String candidatename = getContainerFieldName(baseName);
        return ensureValidName(candidatename, NO_CLASH_MSG, registerName, false);
    }

    /**
     * Get descriminator unique field name
     *
     * @param baseName
     *            the local part of the QName
     * @param registerName
     *            true if the generated name should be registered
     * @return field name
     */
    protected String getDescriminatorUniqueFieldName(String baseName, boolean registerName)
    {
        String candidatename = getDescriminatorFieldName(baseName);
        return ensureValidName(candidatename, NO_CLASH_MSG, registerName, false);
    }

    /**
     * Get content name
     *
     * @param baseName
     *            the base name of the container
     * @return the name for the content field, before it is checked against keywords etc
     */

    protected abstract String getContentName(String baseName);

    /**
     * get content unique name
     *
     * @param baseName
     *            the base name of the container
     * @param registerName
     *            true if the generated name should be registered
     * @return variable
     */

    protected String getContentUniqueName(String baseName, boolean registerName)
    {
        String candidatename = getContentName(baseName);
        return ensureValidName(candidatename, NO_CLASH_MSG, registerName, false);
    }

    /**
     * Get container occurrences field name
     *
     * @param baseName
     *            the local name
     * @return the unadjusted value for the occurrences field name
     */
    protected abstract String getContainerOccurencesFieldName(String baseName);

    /**
     * Get container occurrences unique field name
     *
     * @param baseName
     *            the local name
     * @param registerName
     *            true if the generated name should be registered
     * @return occurences field name
     */
    protected String getContainerOccurencesUniqueFieldName(String baseName, boolean registerName)
    {
        String candidatename = getContainerOccurencesFieldName(baseName);
        return ensureValidName(candidatename, NO_CLASH_MSG, registerName, false);
    }

    /**
     * Get comment adjustment
     *
     * @return the number of characters subtracted from the maximum line length for comments
     */
    protected abstract int getCommentAdjustment();

    /**
     * addComment()
     * <p>
     * Adds a comment to the current block. If the last line already ends a comment, the new text continues that comment.
     * Long comments are split over several lines.
     **/
    protected void addComment(String comment)
    {
        List<String> commentsList = new LinkedList<String>();

        if (block.getLastLine() != null)
        {
            String lastLine = block.getLastLine().getLine();
            if (lastLine.endsWith("*/"))
            {
                lastLine = lastLine.substring(0, (lastLine.length() - 3));
                block.getLastLine().setLine(lastLine);
                commentsList.add(generateIndentForComments() + "   " + comment + " */");
            }
        }

        if (commentsList.isEmpty())
        {
            commentsList.add(generateIndentForComments() + "/* " + comment + " */");
        }

        commentsList = splitLongLines(commentsList, CODE, getCommentAdjustment(), this.getMaxLineLength());
        if (commentsList.size() > 1)
        {
            Iterator<String> comments = commentsList.iterator();
            while (comments.hasNext())
            {
                block.addElement(comments.next());
            }
        }
        else
        {
            block.addElement(commentsList.get(0));
        }
    }

    /**
     * Build data line
     *
     * @param name
     *            The name of the variable in the target language to be generated.
     * @param dataType
     *            The internal data type to be used for determining size and type of the data.
     * @param lar
     *            The length of the data.
     * @param fractions
     *            The number of decimal places associated with decimal variables.
     * @param aligned
     *            True if the variable should be aligned else false.
     * @param nestingLevel
     *            The level of nesting.
     * @param repeatStack
     *            The fixed repeats currently open.
     * @param mappingStrategy
     *            The mapping strategy used for a varying length element.
     * @param signLeading
     *            Whether the sign for a numeric element is leading
     * @param separateChar
     *            Whether the sign for a numeric element is a separate character
     * @param odoTargetFieldName
     *            The name of the odo target field. Can be null for non-odo cases.
     * @param minLength
     *            The minimum length.
     * @return a fully-formed data statement line to be added to generated output
     */
    protected abstract String buildDataLine(String name, ICM.ICMDataType dataType, int lar, int fractions, boolean aligned,
            int nestingLevel, Stack<ICMFixedRepeatEntry> repeatStack, ICM.VaryingLength mappingStrategy, boolean signLeading,
            boolean separateChar, String odoTargetFieldName, int minLength) throws CICSWSDLException;

    /**
     * Got data record
     * <p>
     * Adds a data field, with its comments, to the current block
     *
     * @param name
     *            the element name to use
     * @param nameForComments
     *            the element name to use in the comments
     * @param dataType
     *            the data type for this data record
     * @param lar
     *            the length of this data record
     * @param fractions
     *            the number of decimal places
     * @param aligned
     *            true if this is aligned
     * @param comments
     *            the comments
     * @param mappingStrategy
     *            the mapping strategy
     * @param signLeading
     *            True if the sign is at the front of the data
     * @param separateChar
     *            True if there is a different character for the sign
     * @param odoTargetFieldName
     *            The name of the odo target field. Can be null if there is no odo present.
     * @param minLength
     *            the minimum length
     * @throws CICSWSDLException
     *             if an error occurs in processing message
     */
    protected void gotDataRecord(String name, String nameForComments, ICM.ICMDataType dataType, int lar, int fractions,
            boolean aligned, List<String> comments, ICM.VaryingLength mappingStrategy, boolean signLeading, boolean separateChar,
            String odoTargetFieldName, int minLength) throws CICSWSDLException
    {
        // a data element
        String line;
        String validName = ensureValidName(name, CLASH_MSG, true, false);
        {
            if (!comments.isEmpty())
            {
                if (nameForComments.equals(name))
                {
                    addComment(MessageHandler.buildMessage("HLL_COMMENT_FIELD_COMMENT", new Object[] { validName }));
                }
                else
                {
                    // the comment name is only wanted for the comment, so it is released again
                    String validCommentsName = ensureValidName(nameForComments, NO_CLASH_MSG, true, false);
                    Set<String> currentNames = allVarNamesInScope.get(allVarNamesInScope.size() - 1);
                    currentNames.remove(validCommentsName.toUpperCase(Locale.ENGLISH));

                    addComment(MessageHandler.buildMessage("HLL_COMMENT_FIELD_COMMENT", new Object[] { validCommentsName }));
                }

                for (Iterator<String> commentsIt = comments.iterator(); commentsIt.hasNext();)
                {
                    String comment = commentsIt.next();
                    addComment(comment);
                }
            }

            if (mappingStrategy.equals(ICM.VaryingLength.FIXED_LENGTH_ARRAY))
            {
                // no action needed
            }
            else
                if (mappingStrategy.equals(ICM.VaryingLength.NULL_TERMINATED_CHAR_ARRAY))
                {
                    lar++;
                    addComment(MessageHandler.buildMessage("HLL_COMMENT_NULL_TERM_MAPPING", null));
                }
                else
                    if (mappingStrategy.equals(ICM.VaryingLength.VARYING_ARRAY))
                    {
                        addComment(MessageHandler.buildMessage("HLL_COMMENT_VARYING_MAPPING", null));

                        if (!supportsVarMappingAsOneField())
                        {

                            String lengthLine = buildDataLine(getVaryingLengthUniqueCountName(validName, true),
                                    ICM.ICMDataType.SHORT, 0, 0, aligned, block.getNestingLevel() + 1, repeatStack,
                                    ICM.VaryingLength.NO_VARYING_STRATEGY, signLeading, separateChar, odoTargetFieldName, minLength);

                            block.addDataElement(lengthLine);
                        }
                    }

            this.simpleEndRepeatsExpected = repeatStack.size();
            line = buildDataLine(validName, dataType, lar, fractions, aligned, block.getNestingLevel() + 1, repeatStack,
                    mappingStrategy, signLeading, separateChar, odoTargetFieldName, minLength);

            block.addDataElement(line);
        }
    }

    /**
     * Get line terminator
     *
     * @return the string to use as a line terminator
     **/
    protected abstract String getLineTerminator();

    /**
     * Get natural seperator
     *
     * @return the string used to separate items
     */
    protected abstract String getNaturalSeperator();

    /**
     * Supports VarMapping As One Field
     * <p>
     * May be overridden to return true if the target language holds a varying field and its length as one field, so no
     * separate length field is generated. Otherwise (by default) returns false
     *
     * @return true if no separate length field is needed for varying fields
     */
    protected boolean supportsVarMappingAsOneField()
    {
        return false;
    }

    /**
     * Build the line holding the number of occurrences of a container.
     *
     * @param contid
     *            The name of the container.
     * @param nestingLevel
     *            The nesting level.
     * @return A fully-formed container number line to be added to generated output.
     * @throws CICSWSDLException
     *             if an error occurs in processing message
     */
    protected abstract String buildContainerNumberLine(String contid, int nestingLevel) throws CICSWSDLException;

    /**
     * BuildContainerNameLine
     *
     * @param contid
     *            The name of the container.
     * @param nestingLevel
     *            The nesting level.
     * @return A fully-formed container name line to be added to generated output.
     * @throws CICSWSDLException
     *             If a fatal exception occurs.
     */
    protected abstract String buildContainerNameLine(String contid, int nestingLevel) throws CICSWSDLException;

    /**
     * BuildDescriminatorNameLine
     *
     * @param name
     *            The name of the element that contains the discriminator.
     * @param nestingLevel
     *            The nesting level.
     * @return A fully-formed discriminator line to be added to generated output.
     * @throws CICSWSDLException
     *             If a fatal exception occurs.
     */
    protected abstract String buildDescriminatorNameLine(String name, int nestingLevel) throws CICSWSDLException;

    /**
     * Build container line
     * <p>
     * Adds the comments and fields describing a repeating container to the current block.
     *
     * @param contid
     *            the local name
     * @param strucName
     *            the top-level structure this corresponds to
     * @param varRepeat
     *            the repeating entry
     * @return the container field name for a variable repeat, otherwise null
     * @throws CICSWSDLException
     *             if an error occurs in processing message
     **/
    private String buildContainerLine(String contid, String strucName, ICMRepeatEntry varRepeat) throws CICSWSDLException
    {

        // leave an empty line before we start
        if (!block.getLastLine().getLine().equals(" "))
            block.addElement(" ");

        String theLine = null;

        if (varRepeat instanceof ICMVariableRepeatEntry)
        {
            if (jsonMessages)
            {
                addComment(MessageHandler.buildMessage("HLL_COMMENT_JSON_CONT",
                        new Object[] { getContainerUniqueFieldName(contid, false),
                                getContainerOccurencesUniqueFieldName(contid, false), strucName,
                                varRepeat.getJsonKeyword() }));
            }
            else
            {

                addComment(MessageHandler.buildMessage("HLL_COMMENT_CONT",
                        new Object[] { getContainerUniqueFieldName(contid, false),
                                getContainerOccurencesUniqueFieldName(contid, false), strucName,
                                varRepeat.getSimplifiedXPath() }));
            }
        }
        else
        {
            if (jsonMessages)
            {
                if ((varRepeat.getMaxOccurance() == 1) && (varRepeat.getMinOccurance() == 0))
                {
                    addComment(MessageHandler.buildMessage("HLL_COMMENT_JSON_OPT",
                            new Object[] { varRepeat.getJsonKeyword(), getContainerOccurencesUniqueFieldName(contid, false) }));
                }
                else
                {
                    addComment(MessageHandler.buildMessage("HLL_COMMENT_JSON_ARRAY", new Object[] { strucName,
                            varRepeat.getJsonKeyword(), getContainerOccurencesUniqueFieldName(contid, false) }));
                }
            }
            else
            {

                addComment(MessageHandler.buildMessage("HLL_COMMENT_ARRAY", new Object[] { strucName,
                        varRepeat.getSimplifiedXPath(), getContainerOccurencesUniqueFieldName(contid, false) }));
            }
        }

        if (varRepeat.isPartOfAChoiceGroup())
        {
            addComment(
                    MessageHandler.buildMessage("HLL_COMMENT_CHOICE_NUM", new Object[] { varRepeat.getOptionNumber(), varRepeat
                            .getTotalNumberOfOptions() }));
            addComment(MessageHandler.getMessage("HLL_COMMENT_CHOICE_ONE"));
            addComment(MessageHandler.getMessage("HLL_COMMENT_CHOICE_CARD"));
        }

        if (varRepeat.isPartOfOptionalModelGroup())
        {
            addComment(MessageHandler.buildMessage("HLL_COMMENT_OPTIONAL_NUM",
                    new Object[] { varRepeat.getOptionNumber(), varRepeat.getTotalNumberOfOptions() }));
            addComment(MessageHandler.getMessage("HLL_COMMENT_OPTIONAL_ALL_NONE"));
            addComment(MessageHandler.getMessage("HLL_COMMENT_CHOICE_CARD"));
        }
        // Always add the min and max occurs
        addComment(MessageHandler.buildMessage("HLL_COMMENT_VAR_MIN", new Object[] { varRepeat.getMinOccurance() }));

        if (varRepeat.getMaxOccurance() == -1)
        {
            addComment(MessageHandler.buildMessage("HLL_COMMENT_VAR_MAX2", new Object[] { varRepeat.getMaxOccurance() }));
        }
        else
        {
            addComment(MessageHandler.buildMessage("HLL_COMMENT_VAR_MAX", new Object[] { varRepeat.getMaxOccurance() }));
        }

        // Build container number line
        theLine = buildContainerNumberLine(contid, block.getNestingLevel() + 1);

        block.addElement(theLine);

        String containerName = null;

        if (varRepeat instanceof ICMVariableRepeatEntry)
        {

            // Build container name line
            containerName = getContainerUniqueFieldName(contid, false);
            theLine = buildContainerNameLine(contid, block.getNestingLevel() + 1);
            block.addDataElement(theLine);
        }

        block.addElement(" ");

        return containerName;
    }

    /**
     * Build outer struct line
     *
     * @param strucName
     *            the string name to use
     * @throws CICSWSDLException
     *             if an error occurs in processing message
     */
    protected abstract void buildOuterStructLine(String strucName) throws CICSWSDLException;

    /**
     * Build enumeration value line
     *
     * @param typeName
     *            the name of the type
     * @param hexValue
     *            the hex value
     * @return the line
     * @throws CICSWSDLException
     *             if an error occurs in processing message
     */
    protected abstract String buildEnumerationValueLine(String typeName, String hexValue) throws CICSWSDLException;

    /**
     * Got var repeat
     * <p>
     * Describes a variably repeating container in the current block and opens a new block for the structure of its contents.
     *
     * @param varRepeat
     *            a value object describing the variable repeat
     * @throws CICSWSDLException
     *             if an error occurs in processing message
     **/
    protected void gotVarRepeat(ICMVariableRepeatEntry varRepeat) throws CICSWSDLException
    {
        // at mapping level 1.2 and above a non-structural repeat is named after the entry that follows it

        String uniqueName = null;

        if (MappingLevelHelper.supportsMappingLevel_1_2(this.mappingLevel) && (!varRepeat.isStructural()))
        {

            ICMEntry next = varRepeat.getLogicalNextEntry();
            if (next instanceof ICMFixedRepeatEntry)
            {
                ICMFixedRepeatEntry nextFR = (ICMFixedRepeatEntry) next;
                uniqueName = ensureValidContainerID(nextFR.getStructureName());
            }
            if (next instanceof ICMDataElementEntry)
            {
                ICMDataElementEntry nextDE = (ICMDataElementEntry) next;
                uniqueName = ensureValidContainerID(nextDE.getLocalName());
            }
        }

        if (uniqueName == null)
        {
            uniqueName = ensureValidContainerID(varRepeat.getStructureName());
        }

        String strucName = getTopLevelStrucUniqueName(uniqueName, true);
        String containerNameVar = buildContainerLine(uniqueName, strucName, varRepeat);

        // build new block for structure of container
        block = blockManager.newBlock(uniqueName, false, 1);
        addComment(MessageHandler.buildMessage("HLL_COMMENT_STRUC_COMMENT", new Object[] { containerNameVar }));

        if (varRepeat.isPartOfAChoiceGroup())
        {
            addComment(MessageHandler.getMessage("HLL_COMMENT_CHOICE_OPTION"));
        }
        if (varRepeat.isPartOfOptionalModelGroup())
        {
            addComment(MessageHandler.getMessage("HLL_COMMENT_OPTIONAL_OPTION"));
        }

        buildOuterStructLine(strucName);

        // At this point a new sub-structure will be registered so add name scoping
        if (MappingLevelHelper.supportsMappingLevel_1_2(this.mappingLevel))
        {
            allVarNamesInScope.add(new HashSet<String>());
        }
    }

    /**
     * Got fixed repeat
     * @param fixRepeat the fixed repeat entry
     * @param isStructural whether or not this is structure
     * @param mergeLevel repeats are merged into the data while the repeat stack is smaller than this level
     * @throws CICSWSDLException if an error occurs in processing message
     */
    protected final void gotFixedRepeat(ICMFixedRepeatEntry fixRepeat, boolean isStructural, int mergeLevel) throws CICSWSDLException
    {
        String localName = null;

        if (fixRepeat.isVariablyRepeating())
        {
            localName = ensureValidName(fixRepeat.getStructureName(), CLASH_MSG, false, false);
            buildContainerLine(localName, localName, fixRepeat);
        }

        if (isStructural || (mergeLevel <= repeatStack.size()))
        {
            localName = ensureValidName(fixRepeat.getStructureName(), CLASH_MSG, true, false);

            // build new block for fixed repeat structure
            block = blockManager.newBlock(localName, true, block.getNestingLevel() + 1);

            this.repeatStack.push(fixRepeat);

            // the dimensions are added to the block before the struct line is built
            this.block.addDimensions(this.repeatStack);
            buildStructLine(localName, this.block.getNestingLevel(), this.block.getDimensions());

            this.block.decrementEndNonStrucRepeatsOutstanding();

            // At this point a new sub-structure will be registered so add name scoping
            if (MappingLevelHelper.supportsMappingLevel_1_2(this.mappingLevel) && supportsNameClashes())
            {
                allVarNamesInScope.add(new HashSet<String>());
            }
        }
        else
        {
            this.repeatStack.push(fixRepeat);
        }

    }

    /**
     * Got start choice group
     * <p>
     * Adds the comments for a group of mutually exclusive choices and starts collecting its enumeration values.
     *
     * @param scg
     *            the start of the choice group
     * @throws CICSWSDLException
     *             if an error occurs processing message
     **/
    protected void gotChoiceStart(ICMStartChoiceGroupEntry scg) throws CICSWSDLException
    {
        block.addDataElement(" ");
        String lsName = scg.getStructureName();
        if (lsName == null)
            lsName = pdsName;
        String lsEnum = getDescriminatorUniqueFieldName(lsName, false);
        String lsCont = getContainerUniqueFieldName(lsName, false);

        addComment(MessageHandler.buildMessage("HLL_COMMENT_CHOICE_START", new Object[] { lsEnum, lsCont }));
        addComment(MessageHandler.getMessage("HLL_COMMENT_CHOICE_EMPTY"));

        // Allocate a list to add the enumeration choices as they are discovered.
        List<String> enumList = new ArrayList<String>();

        enumList.add(lsName);
        listStack.push(enumList);

        String enumLine = buildEnumerationValueLine("empty", "00");
        if (enumLine != null)
            enumList.add(enumLine);

        currentChoiceValue.push(-1);
    }

    /**
     * Got end choice
     *
     * @throws CICSWSDLException
     *             if an error occurs in processing message
     ************************************************************************/
    protected void gotChoiceEnd() throws CICSWSDLException
    {

        int currentChoiceVal = currentChoiceValue.pop();

        if (currentChoiceVal != -1)
        {
            /* A choice member is still open, so close it */
            closeChoiceMember();
        }
        List<String> enumList = listStack.pop();

        String lsName = enumList.get(0);
        enumList.remove(0);

        Iterator<String> i = enumList.iterator();
        block.addDataElement(buildDescriminatorNameLine(lsName, block.getNestingLevel() + 1));
        while (i.hasNext())
        {
            block.addElement(i.next());
        }

        block.addDataElement(buildContainerNameLine(lsName, block.getNestingLevel() + 1));
    }

    /**
     * Close choice member
     *
     ************************************************************************/
    private void closeChoiceMember()
    {
        closeOuterBlock();
        block = blockManager.closeBlock();
        this.allVarNamesInScope.remove(allVarNamesInScope.size() - 1); // leave the name scope of the closed block
        currentChoiceValue.pop();
    }

    /**
     * Got start choice member
     * <p>
     * Closes any open choice member, registers the enumeration value of the new member and opens a block for its structure.
     *
     * @param cge
     *            the value from which to generate the new block
     * @throws CICSWSDLException
     *             if an error occurs in processing message
     ************************************************************************/
    protected void gotChoiceMember(ICMChoiceGroupEntry cge) throws CICSWSDLException
    {

        String uniqueName = ensureValidContainerID(cge.getChoiceStructureName());

        String strucName = getTopLevelStrucUniqueName(uniqueName, true);

        String hexString = Integer.toHexString(cge.getChoiceValue());
        if (hexString.length() == 1)
            hexString = "0" + hexString;

        int intCurrentChoiceValue = currentChoiceValue.peek();

        if (cge.isMgWithinChoice())
        {
            if (intCurrentChoiceValue == cge.getChoiceValue())
            {
                return;
            }
            else
            {
                strucName = cge.getMgName();
                if (strucName == null)
                    strucName = "xsdseq";
                strucName = getTopLevelStrucUniqueName(strucName, true);
            }
        }

        if (intCurrentChoiceValue != -1)
        {
            /* A choice member is still open, so close it before opening another one */
            closeChoiceMember();
        }

        currentChoiceValue.push(cge.getChoiceValue());
        addComment(MessageHandler.buildMessage("HLL_COMMENT_CHOICE_ENUM", new Object[] { hexString, strucName }));

        // Register the enumeration value for the group being collected.
        String enumLine = buildEnumerationValueLine(strucName, hexString);
        if (enumLine != null)
        {
            List<String> enumList = listStack.peek();
            enumList.add(enumLine);
        }

        // build new block for choice member structure
        block = blockManager.newBlock(uniqueName, false, 1);

        ICMStartChoiceGroupEntry scg = cge.getStartChoiceGroupEntry();
        String lsName = null;
        if (scg != null)
            lsName = scg.getStructureName();
        if (lsName == null)
        {
            lsName = pdsName;
        }
        addComment(MessageHandler.buildMessage("HLL_COMMENT_CHOICE_STRUCTURE",
                new Object[] { getDescriminatorUniqueFieldName(lsName, false), hexString }));

        buildOuterStructLine(strucName);

        // At this point a new sub-structure will be registered so add name scoping
        allVarNamesInScope.add(new HashSet<String>());
    }

    /***********************************************************************
     * GotChoiceMemberEnd
     *
     * @param cgee
     *            - The choice group end entry.
     ************************************************************************/
    protected void gotChoiceMemberEnd(ICMChoiceGroupEndEntry cgee)
    {

        // Have we seen a child yet?
        if (this.currentChoiceValue.peek() == -1)
            currentChoiceValue.pop();
    }

    protected void gotAbstractType(ICMAbstractTypeStartEntry ads) throws CICSWSDLException
    {
        block.addDataElement(" ");
        String lsEnum = getDescriminatorUniqueFieldName(ads.getElementName(), false);
        String lsCont = getContainerUniqueFieldName(ads.getElementName(), false);

        addComment(MessageHandler.buildMessage("HLL_COMMENT_CHOICE_START", new Object[] { lsEnum, lsCont }));
        addComment(MessageHandler.getMessage("HLL_COMMENT_CHOICE_EMPTY"));

        // Allocate a list to add the enumeration choices as they are discovered.
        List<String> enumList = new ArrayList<String>();
        listStack.push(enumList);

        String enumLine = buildEnumerationValueLine("empty", "00");
        if (enumLine != null)
            enumList.add(enumLine);
    }

    protected void gotAbstractTypeOption(ICMAbstractTypeOptionEntry adt) throws CICSWSDLException
    {
        String hexString = Integer.toHexString(adt.getNumericValue());
        if (hexString.length() == 1)
            hexString = "0" + hexString;

        String typeName = adt.getTypeQName().toString().substring(adt.getTypeQName().toString().indexOf('}') + 1);

        // Register the enumeration value for the group being collected.
        String enumLine = buildEnumerationValueLine(typeName, hexString);
        if (enumLine != null)
        {
            List<String> enumList = listStack.peek();
            enumList.add(enumLine);
        }

        String pdsName = typeMemberNameMap.get(adt.getTypeQName());
        // fall back to UNKNOWN when no member name is known for the type
        if (pdsName == null)
            pdsName = "UNKNOWN";

        addComment(MessageHandler.buildMessage("HLL_COMMENT_ABSTRACT_ENUM", new Object[] { hexString, typeName, pdsName }));
    }

    protected void gotAbstractTypeEnd(ICMAbstractTypeEndEntry ade) throws CICSWSDLException
    {
        block.addDataElement(buildDescriminatorNameLine(ade.getElementName(), block.getNestingLevel() + 1));

        List<String> enumList = listStack.pop();

        Iterator<String> i = enumList.iterator();
        while (i.hasNext())
        {
            block.addElement(i.next());
        }

        block.addDataElement(buildContainerNameLine(ade.getElementName(), block.getNestingLevel() + 1));
    }

    /**
     * Got end repeat
     * <p>
     * Skips end repeats that need no action, otherwise closes the current block and its name scope. An empty structure
     * gets a comment.
     **/
    public final void gotEndRepeat()
    {

        // check repeat pairs
        if (this.simpleEndRepeatsExpected > 0)
        {
            this.simpleEndRepeatsExpected--;
            return;
        }

        boolean noData = false;
        String emptyBlockName = null;

        if (!this.block.getBlockType()) // this is the 'outer structure'
        {
            this.closeOuterBlock();
            if (!block.hasData())
            {
                emptyBlockName = block.getName();
                noData = true;
            }

            // leave the name scope of the closed structure
            if (MappingLevelHelper.supportsMappingLevel_1_2(this.mappingLevel) && (allVarNamesInScope.size() > 1))
            {
                allVarNamesInScope.remove(allVarNamesInScope.size() - 1);
            }
        }
        else
        {
            if (this.block.isNonStrucRepeatsNeeded())
            {
                block.decrementEndNonStrucRepeatsOutstanding();
                return;
            }

            this.closeInnerBlock();

            // leave the name scope of the closed structure
            if (MappingLevelHelper.supportsMappingLevel_1_2(this.mappingLevel) && (allVarNamesInScope.size() > 1)
                    && supportsNameClashes())
            {
                allVarNamesInScope.remove(allVarNamesInScope.size() - 1);
            }
        }

        block = blockManager.closeBlock();

        if (noData)
            addComment(MessageHandler.buildMessage("HLL_COMMENT_EMPTY_STRUC", new Object[] { emptyBlockName }));

    }

    /**
     * Build struct line
     *
     * @param localName
     *            the string to use as or in the name of the element being added
     * @param nestingLevel
     *            the nesting level of the structure
     * @param dimensionsStack
     *            A stack of dimensions (if any) required by the arrays of structs.
     * @throws CICSWSDLException
     *             if an error occurrs in processing data
     */
    protected abstract void buildStructLine(String localName, int nestingLevel, Stack<ICMFixedRepeatEntry> dimensionsStack)
            throws CICSWSDLException;

    /**
     * Close outer block
     * <p>
     * Adds whatever is needed to end an outer block.
     *
     **/
    protected abstract void closeOuterBlock();

    /**
     * Close inner block
     * <p>
     * Adds whatever is needed to end an inner block.
     **/
    protected abstract void closeInnerBlock();

    /**
     * Format occurrs
     * <p>
     * Gets the OCCURS clause in the correct format
     *
     * @param occurs
     *            number of occurrences for this field
     * @return formatted occurance for field
     **/
    protected abstract String formatOccurs(int occurs);

    /**
     * Must be unique names
     * <p>
     * This method returns a boolean value indicating whether this HLL requires a unique variable name for the given name.
     *
     * @param varName
     *            the proposed name to uniquify
     * @return true if the name must be made unique
     **/
    protected boolean mustBeUnique(String varName)
    {
        return true;
    }

    /**
     * Requires two part boolean
     *
     * @return true if a boolean is generated in two parts
     */
    protected boolean requiresTwoPartBoolean()
    {
        return false;
    }

    /**
     * Get name to use for filler fields.
     * <p>
     * This method returns filler as the name to use for filler field in structures.
     *
     * @return filler
     */
    protected String getNameToUseForFillerFields()
    {
        return "filler";
    }

    /**
     * Supports pure DBCS
     *
     * @return Whether this target language supports pure DBCS fields
     */
    protected abstract boolean supportsPureDBCS();

    /**
     * Whether each nested fixed repeat structure gets its own name scope.
     *
     * @return true if nested fixed repeat structures get their own name scope. False otherwise.
     */
    protected boolean supportsNameClashes()
    {
        return true;
    }

    /**
     * Store top dimension
     * <p>
     * Saves the top entry of the repeat stack so it can be restored later
     **/
    protected void storeTopDimension()
    {
        if (repeatStack.size() > 0)
            this.dimensionEntry = repeatStack.peek();
    }

    /**
     * Restore top dimension
     *
     * Pushes a previously stored dimension entry back onto the repeat stack and clears it, so it is only restored once
     **/
    protected void restoreTopDimension()
    {
        if (dimensionEntry != null)
        {
            repeatStack.push(dimensionEntry);
            dimensionEntry = null;
        }
    }

    /**
     * Shrink a string to fit required length.
     * <p>
     * Uses the NAME-TRUNCATION input parameter: LEFT removes characters from the left, otherwise they are removed from the
     * right
     *
     * @param source
     *            The text we want to limit
     * @param maxLen
     *            The required result length
     *
     * @return The new restricted text
     */
    protected String shrinkToFit(String source, int maxLen)
    {
        String response;
        int currentLen = source.length();

        if (currentLen <= maxLen)
            response = source; // already short enough
        else
        {
            String treatmentStrategy = this.inputParms.getProperty("NAME-TRUNCATION");
            if (treatmentStrategy.equals("LEFT"))
                response = source.substring(currentLen - maxLen);
            else
                response = source.substring(0, maxLen);
        }

        return response;
    }

}
