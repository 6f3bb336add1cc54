package com.ibm.cics.schema.impl;

import com.ibm.cics.gen.api.IPlatform;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMCreationParameters;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * <p> Class ICMLevelState</p>
 * <p> Package com.ibm.cics.schema.impl</p>
 *
 * Manages information about a running schema at a given level. This allows multi-level information
 * to be kept and used to determine offsets etc. for anonymous structures.
 */
class ICMLevelState {

	static final String COPYRIGHT = 
		  "Licensed Materials - Property of Examplesoft 5655-Y04 "
		+ "(c) Copyright Examplesoft 2004, 2015 All Rights Reserved. "
		+ "US Government Users Restricted Rights - Use, duplication or "
		+ "disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";
	
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";
	
	//state data
	private ICMXMLTemplateHolder template = null;
	private ICMXMLTemplateHolder altTemplate = null;
	private String defaultNameSpace = null; //The default namespace for this application
	private long offset = 0L;
	private int levelAllignment = 0;
	private long initialOffset = -1L;
	private ByteArrayOutputStream commareaTemplate = new ByteArrayOutputStream();
	
	//constants
	private static final int TEXT_TYPE = 0;
	private static final int NUMERIC_TYPE = 1;
	private static final String[] TYPES = { "TEXT", "NUMERIC" };
	private static final String[] ALIGNMENTS = { "ERROR-0", "BYTE", "HALF-WORD", "ERROR-3", "FULL-WORD", "ERROR-5", "ERROR-6", "ERROR-7", "DOUBLE-WORD" };
	
	//debug
	private boolean tracing = false;
	private PrintStream logger = null;
	private boolean supressSuffixedPaddingMessage = false;
	private int mappingLevel = 0;
	
	// Push back slack bytes variable to indicate that we want to allocate any slack bytes required for alignment of the first entry at the level scope level.
	// This ensures that the level, when used in an array, correctly adds slack bytes between array elements if required.
	// We do this by adding the slackBytes to the start of the structure at scope level.
	// The real offset for the level is updated so that buffers etc. are set correctly but when accessing its contents 
	// then this offset is removed with the getPushBackBytes() interface.
	private boolean pushBackSlackBytes = false;
	private boolean firstEntry = true;
	private long numPushBackBytes = 0;
	
	private ICMCreationParameters parms = null;
	private IPlatform platform = null;
	
	/**
	 * Prints an indent level
	 * @param indent
	 */
	private void doindent(int indent){
		if (this.tracing==true){
			StringBuilder indentStr = new StringBuilder();
			for (int ix=0;ix<indent;ix++) indentStr.append(' ');
			logger.print(indentStr);
		}
	}
	
	/**
	 * Default constructor with tracing settings.
	 * 
	 * @param initialOffset    The starting offset.
	 * @param supressSuffixedPaddingMessage  As to whether to suppress the suffixed padding error.
	 * @param tracing          As to whether tracing is enabled (to dump debugging information).
	 * @param log              A stream to log to.
	 * @param indent           The indent level for the trace.
	 * @param mappingLevel     The mapping level.
	 * @param defaultNameSpace The default namespace to use. (when in namespace processing mode)
	 * @param pushBackSlackBytesEnabled Should we return any slack bytes before the first element (for use when this is within an array)
	 * @param parms            The creation settings.
	 */
	protected ICMLevelState(long initialOffset, boolean supressSuffixedPaddingMessage, boolean tracing, PrintStream log, int indent, int mappingLevel, String defaultNameSpace, boolean pushBackSlackBytesEnabled, ICMCreationParameters parms) 
	{
		this.initialOffset = initialOffset;
		this.tracing = tracing;
		this.logger = log;
		this.supressSuffixedPaddingMessage = supressSuffixedPaddingMessage;
		this.mappingLevel = mappingLevel;
		this.parms = parms;
		this.platform = this.parms.getPlatform();
		if (tracing==true){
			doindent(indent);
			log.println("Creating a new level with initial offset " + initialOffset + " and identity " + this.hashCode());
		}
		template = new ICMXMLTemplateHolder(mappingLevel, defaultNameSpace);
		altTemplate = new ICMXMLTemplateHolder(mappingLevel, defaultNameSpace);
		pushBackSlackBytes = pushBackSlackBytesEnabled;
		this.defaultNameSpace = defaultNameSpace;
	}
	
	/**
	 * 
	 * @return template record (Note: This is the main one not the alt template)
	 */
	protected ICMXMLTemplateHolder getTemplate() {
		return template;
	}
	
	/**
	 * 
	 * @param t The ICMXML template to hold.
	 */
	protected void setTemplate(ICMXMLTemplateHolder t){
		this.template = t;
	}
	
	/**
	 * 
	 * @return the comm area based on the template information.
	 */
	protected byte[] getCommAreaTemplate(){
		return commareaTemplate.toByteArray();
	}
	
	
	/**
	 * Helper method to factor out commonality for finding the correct
	 * location of a field within the comm area.  
	 * 
	 * @param requiredAllignment The alignment of this field.
	 * @param length The length of this field.
	 * @param type whether text or numeric
	 * @param language The programming language type.
	 * @param indent The current indent level for tracing.
	 * @param name The name of the field.
	 * @return The offset of the start of this field.
	 */
	private long addAllignedEntry(int requiredAllignment, long length, int type, int language, int indent, String name, ICM.VaryingLength variableMappingStrategy) throws ICMException {				
		while ( ( offset + initialOffset ) % requiredAllignment != 0L ) {
			offset++;
			// Implied alignment is not permitted for these languages
			if ((language==2) || (language==6) || (language==7)) {
				throw new ICMException(MessageHandler.buildMessage("DFHPI9029E", new Object[] {name}));
			}
		}
		// We have the correct offset so now handle any push back bytes for the first entry
		handlePushBackBytes(offset); 
		long startOffset = offset;
		offset+=length;
		// The level alignment is the highest alignment required
		// for this level, of which all alignments are factors.
		if (levelAllignment<requiredAllignment){
			levelAllignment = requiredAllignment;	
		}
		if (tracing==true){
			String variableMappingStrategyString = null;
			//If there is a mappingStrategy set, get the String option
			if (variableMappingStrategy.equals(ICM.VaryingLength.NO_VARYING_STRATEGY)){
				//If it is not set then state that this field has not generated a mapping strategy. ie it is not a varying length
				variableMappingStrategyString = "NOT APPLIC";
			}else{
				//There is a mapping strategy set for this item
				variableMappingStrategyString = ICM.VARYING_LENGTH_OPTIONS[variableMappingStrategy.getCode()];
			}
			doindent(indent);
			logger.println(" Adding entry for '" + name + "' for type '" + TYPES[type]	+ "' and language '" + ICM.LANGUAGE_TYPES[language] + "' of length '" + length + "' and required alignment '" + ALIGNMENTS[requiredAllignment] + "' at offset '" + startOffset + "' with mapping strategy '" + variableMappingStrategyString + "' to level '" + this.hashCode() + "'.");
		}
		return startOffset;
	}
	
	
	/**
	 * Updates the push back bytes in the case that it's the first entry
	 * @param bytesToPushBack
	 */
	private void handlePushBackBytes(long bytesToPushBack){
		if (firstEntry && pushBackSlackBytes){
			this.numPushBackBytes = bytesToPushBack;
			this.initialOffset+=bytesToPushBack;
			this.offset=0L;
		}
		//Next time there will be no need to worry as we have already pulled back slack bytes
		firstEntry = false;
	}
	
	/**
	 * Will return any slack bytes at the start of the field
	 * They will therefore need to be filtered out when returning data
	 * @return the number of pushed back slack bytes
	 */
	protected long getPushBackBytes(){
		return this.numPushBackBytes;
	}
	
	/**
	 * Add a character or char array entry
	 * @param charLength Number of characters
	 * @param language The destination language.
	 * @param indent The logging indent level.
	 * @param name The name of the field.
	 * @return The offset of this field.
	 */
	protected long addCharArrayAlignedEntry(int charLength, int language, int indent, String name, ICM.VaryingLength variableMappingStrategy) throws ICMException {
		return addAllignedEntry(1, charLength, TEXT_TYPE, language, indent, name, variableMappingStrategy);

	}
	
	/**
	 * Adds a field with long allignment.
	 * 
	 * @param language The destination language.
	 * @param indent The logging indent level.
	 * @param name The name of the field.
	 * @return The offset within the structure of the field.
	 */
	protected long addLongAlignedEntry(boolean aligned, int language, int indent, String name) throws ICMException {
		
		long levelOffset = 0L;
		
		int alignment;
		if(aligned)
		{
			if(platform != null)
			{
				alignment = platform.getAlignment(IPlatform.AlignableDataType.LONG).getAlignmentLevel();
			}
			else
				alignment = (language==1)?4:8;
		}
		else
			alignment = 1;
	
		levelOffset = addAllignedEntry(alignment, 8L, NUMERIC_TYPE, language, indent, name, ICM.VaryingLength.NO_VARYING_STRATEGY);

		
		return levelOffset;
	}
	
	/**
	 * Adds an unsigned Long integer field with long allignment.
	 * 
	 * @param language The destination language.
	 * @param indent The logging indent level.
	 * @param name The name of the field.
	 * @return The offset within the structure of the field.
	 */
	protected long addUnsignedLongAlignedEntry(boolean aligned, int language, int indent, String name) throws ICMException {
		
		return addLongAlignedEntry(aligned, language, indent, name);
		
	}
	
	/**
	 * Adds a field with int allignment.
	 * 
	 * @param language The destination language.
	 * @param indent The logging indent level.
	 * @param name The name of the field.
	 * @return The offset within the structure of the field.
	 */
	protected long addIntAlignedEntry(boolean aligned, int language, int indent, String name) throws ICMException {
		
		long levelOffset = 0L;
		
		int alignment;
		if(aligned)
		{
			if(platform != null)
			{
				alignment = platform.getAlignment(IPlatform.AlignableDataType.INT).getAlignmentLevel();
			}
			else
				alignment = 4;
		}
		else
			alignment = 1;
	
		levelOffset = addAllignedEntry(alignment, 4L, NUMERIC_TYPE, language, indent, name, ICM.VaryingLength.NO_VARYING_STRATEGY);

		
		return levelOffset;
	}
	
	/**
	 * Adds an unsigned int field with int allignment.
	 * 
	 * @param language The destination language.
	 * @param indent The logging indent level.
	 * @param name The name of the field.
	 * @return The offset within the structure of the field.
	 */
	protected long addUnsignedIntAlignedEntry(boolean aligned, int language, int indent, String name) throws ICMException {
		
		long levelOffset = 0L;
		
		// Language 6 holds the value in a long sized field
		int size;
		int alignment;
		if(language == 6)
		{
			size = 8;
			
			if(aligned)
			{
				if(platform != null)
					alignment = platform.getAlignment(IPlatform.AlignableDataType.LONG).getAlignmentLevel();
				else
					alignment = 8;
			}
			else
				alignment = 1;
		}
		else
		{
			size = 4;
			if(aligned)
			{
				if(platform != null)
					alignment = platform.getAlignment(IPlatform.AlignableDataType.INT).getAlignmentLevel();
				else
					alignment = 4;
			}
			else
				alignment = 1;
		}
		
		levelOffset = addAllignedEntry(alignment, size, NUMERIC_TYPE, language, indent, name, ICM.VaryingLength.NO_VARYING_STRATEGY);
				
		if(language == 6)
			levelOffset += 4;
		
		return levelOffset;
	}
	
	/**
	 * Adds a field with short allignment.
	 * 
	 * @param language The destination language.
	 * @param indent The logging indent level.
	 * @param name The name of the field.
	 * @return The offset within the structure of the field.
	 */
	protected long addShortAlignedEntry(boolean aligned, int language, int indent, String name) throws ICMException {
		
		long levelOffset = 0L;
		

		int alignment;
		if(aligned)
		{
			if(platform != null)
			{
				alignment = platform.getAlignment(IPlatform.AlignableDataType.SHORT).getAlignmentLevel();
			}
			else
				alignment = 2;
		}
		else
			alignment = 1;
	
		levelOffset = addAllignedEntry(alignment, 2L, NUMERIC_TYPE, language, indent, name, ICM.VaryingLength.NO_VARYING_STRATEGY);

		
		return levelOffset;
	}
	
	/**
	 * Adds an unsigned Short field with short allignment.
	 * 
	 * @param language The destination language.
	 * @param indent The logging indent level.
	 * @param name The name of the field.
	 * @return The offset within the structure of the field.
	 */
	protected long addUnsignedShortAlignedEntry(boolean aligned, int language, int indent, String name) throws ICMException {
		
		long levelOffset = 0L;
		
		int size;
		int alignment;
		if(language == 6)
		{
			size = 4;
			
			if(aligned)
			{
				if(platform != null)
					alignment = platform.getAlignment(IPlatform.AlignableDataType.INT).getAlignmentLevel();
				else
					alignment = 4;
			}
			else
				alignment = 1;
		}
		else
		{
			size = 2;
			if(aligned)
			{
				if(platform != null)
					alignment = platform.getAlignment(IPlatform.AlignableDataType.SHORT).getAlignmentLevel();
				else
					alignment = 2;
			}
			else
				alignment = 1;
		}
		
		levelOffset = addAllignedEntry(alignment, size, NUMERIC_TYPE, language, indent, name, ICM.VaryingLength.NO_VARYING_STRATEGY);
				
		if(language == 6)
			levelOffset += 2;
		
		return levelOffset;
	}
	
	/**
	 * Adds a field with byte allignment.
	 * 
	 * @param language The destination language.
	 * @param indent The logging indent level.
	 * @param name The name of the field.
	 * @return The offset within the structure of the field.
	 */
	protected long addByteAlignedEntry(boolean aligned, int language, int indent, String name) throws ICMException {
		
		long levelOffset = 0L;

		// Language 6 holds the value in a short sized field
		int size;
		int alignment;
		if(language == 6)
		{
			size = 2;
			
			if(aligned)
			{
				if(platform != null)
					alignment = platform.getAlignment(IPlatform.AlignableDataType.SHORT).getAlignmentLevel();
				else
					alignment = 2;
			}
			else
				alignment = 1;
		}
		else
		{
			size = 1;
			alignment = 1;
		}
		
		levelOffset = addAllignedEntry(alignment, size, NUMERIC_TYPE, language, indent, name, ICM.VaryingLength.NO_VARYING_STRATEGY);
				
		if(language == 6)
			levelOffset += 1;
		
		return levelOffset;
	}
	
	/**
	 * Adds an unsigned byte field with byte allignment.
	 * 
	 * @param language The destination language.
	 * @param indent The logging indent level.
	 * @param name The name of the field.
	 * @return The offset within the structure of the field.
	 */
	protected long addUnsignedByteAlignedEntry(boolean aligned, int language, int indent, String name) throws ICMException {
		
		return addByteAlignedEntry(aligned, language, indent, name);
		
	}
	
	/**
	 * Adds a binary alligned entry to the end of the mapping given the length supplied.
	 * 
	 * @param numBytes The number of bytes to add.
	 * @param language The destination language.
	 * @param indent The logging indent level.
	 * @param name The name of the field.
	 * @return The offset of the new field.
	 */
	protected long addBinaryAlignedEntry(long numBytes, int language, int indent, String name, ICM.VaryingLength variableMappingStrategy) throws ICMException {
		return addAllignedEntry(1, numBytes, NUMERIC_TYPE, language, indent, name, variableMappingStrategy);
	}
	
	/**
	 * Adds an aligned boolean entry of size 1 byte, or 2 bytes for languages 3 and 6
	 * below mapping level 1.2.
	 * 
	 * @param language The destination lanugage.
	 * @param indent The logging indent level.
	 * @param name The name of the field.
	 * @return The offset within the structure the field should be placed.
	 */
	protected long addBooleanAlignedEntry(boolean aligned, int language, int indent, String name) throws ICMException {
		
		long levelOffset = 0L;

		int size;
		int alignment;
		if( ( ( language == 3 ) || ( language == 6 ) ) && ( ! MappingLevelHelper.supportsMappingLevel_1_2( mappingLevel ) ) )
		{
			size = 2;
			if(aligned)
			{
				if(platform != null)
					alignment = platform.getAlignment(IPlatform.AlignableDataType.SHORT).getAlignmentLevel();
				else
					alignment = 2;
			}
			else
				alignment = 1;
		}
		else
		{
			alignment = 1;
			size = 1;
		}
		
		levelOffset = addAllignedEntry(alignment, size, NUMERIC_TYPE, language, indent, name, ICM.VaryingLength.NO_VARYING_STRATEGY);
				
		if(size == 2)
			levelOffset += 1;
		
		return levelOffset;
	}
	
	
	/**
	 * Adds a field with float allignment.
	 * 
	 * @param language The destination language.
	 * @param indent The logging indent level.
	 * @param name The name of the field.
	 * @return The offset within the structure of the field.
	 */
	protected long addFloatAlignedEntry(boolean aligned, int language, int indent, String name) throws ICMException {
		
		long levelOffset = 0L;
		
		int alignment;
		if(aligned)
		{
			if(platform != null)
				alignment = platform.getAlignment(IPlatform.AlignableDataType.FLOAT).getAlignmentLevel();
			else
				alignment = 4;
		}
		else
			alignment = 1;
	
		levelOffset = addAllignedEntry(alignment, 4L, NUMERIC_TYPE, language, indent, name, ICM.VaryingLength.NO_VARYING_STRATEGY);

		
		return levelOffset;
	}
	
	/**
	 * Adds a field with double allignment.
	 * 
	 * @param language The destination language.
	 * @param indent The logging indent level.
	 * @param name The name of the field.
	 * @return The offset within the structure of the field.
	 */
	protected long addDoubleAlignedEntry(boolean aligned, int language, int indent, String name) throws ICMException {
		
		long levelOffset = 0L;
		

		int alignment;
		if(aligned)
		{
			if(platform != null)
				alignment = platform.getAlignment(IPlatform.AlignableDataType.DOUBLE).getAlignmentLevel();
			else
				alignment = 8;
		}
		else
			alignment = 1;
	
		levelOffset = addAllignedEntry(alignment, 8L, NUMERIC_TYPE, language, indent, name, ICM.VaryingLength.NO_VARYING_STRATEGY);

		
		return levelOffset;
	}
	
	/**
	 * Adds a zoned decimal to the current mapping.
	 * 
	 * @param length The number of digits in the zoned decimal field.
	 * @param language The destination language.
	 * @param indent The logging indent level.
	 * @param name The name of the field.
	 * @param isSeparateCharacter does this field have a separate sign character, provided for possible data size increase 
	 * @return The offset of the field.
	 */
	protected long addZonedAlignedEntry(int length, int language, int indent, String name, boolean isSeparateCharacter) throws ICMException {
		if(isSeparateCharacter)
			length++;
		return addAllignedEntry(1, length, NUMERIC_TYPE, language, indent, name, ICM.VaryingLength.NO_VARYING_STRATEGY);
	}
	
	/**
	 * Determins the total length needed for the arrays by adding any neccesasary
	 * slack bytes to the current length.
	 * @param language     The destination language.
	 * @param strucName    The current structures name.
	 * @return The total length.
	 */
	protected long getTotalLengthForArray(int language, String strucName) throws ICMException {
		// If there is no allignment on the level then this is already the length required for the arrays.
		if (levelAllignment==0){
			return offset;
		} else {
			// If not we need to take into account slack bytes needed at the end of the level
			offset+=getSuffixSlackBytesNeeded(language, strucName);
			return offset;
		}
	}
	
	/**
	 * Returns the number of suffix slack bytes needed.
	 * @param language     The destination language.
	 * @param strucName    The current structures name.
	 * @return The number of slack bytes needed at the end of the level.
	 * @throws ICMException
	 */
	protected long getSuffixSlackBytesNeeded(int language, String strucName) throws ICMException{
		if (levelAllignment==0){
			return 0;
		}else {
			//we need to take into account slack bytes needed at the end of the level		
			long slackBytesNeeded = offset;
			while(slackBytesNeeded%levelAllignment!=0){
				slackBytesNeeded++;
			}
			slackBytesNeeded=slackBytesNeeded-offset;
	        if (((language==2)||(language==6)||(language==7))&&(slackBytesNeeded>0)&&((initialOffset>0)||((initialOffset==0)&&(!supressSuffixedPaddingMessage)))){
	        	throw new ICMException(MessageHandler.buildMessage("DFHPI9030E", new Object[] {strucName}));
	        }
	        return slackBytesNeeded;
		}
	}
	
	/**
	 * Returns the number of prefix slack bytes needed
	 * @param language         The destination language.
	 * @param localInitialOffset The initial offset in the buffer.
	 * @param strucName        The structure name.
	 * @return The number of slack bytes needed at the start of the level.
	 * @throws ICMException
	 */
	protected long getPrefixSlackBytesNeeded(int language, long localInitialOffset, String strucName) throws ICMException{
		long slackBytesNeeded;
		if (levelAllignment==0){
			return 0;
		}else{
			//we need to take into account slack bytes needed at the start of the level on this initial offset
			slackBytesNeeded = 0;
			while(( slackBytesNeeded + localInitialOffset ) % levelAllignment != 0L ){
				slackBytesNeeded++;
			}
			//Note: If there is a positioning error for arrays then give an error Initial offset assumes we are talking about the start
			//      of the overall comm area. This isn't the case for arrays which always start at position 0 of the mapping level structure
			if (((language==2)||(language==6)||(language==7))&&(slackBytesNeeded>0)&&(initialOffset>0)){
				throw new ICMException(MessageHandler.buildMessage("DFHPI9030E", new Object[] {strucName}));

			}
		}
		return slackBytesNeeded;
	}

	
	
	/**
	 * Returns the total length of this level.
	 */
	protected long getTotalLength(){
		return offset;
	}
	
	/**
	 * Sets the total length of the level.
	 */
	protected void setTotalLength(long l){
		offset = l;
	}

	
	/**
	 * Gets the absolute offset relative to the start of the command area.
	 * @return The absolute offset value.
	 */
	protected long getAbsoluteOffset() {
		return offset + initialOffset;
	}
	
	/**
	 * gets the current alignment of the level.
	 */
	protected int getAlignment(){
		return levelAllignment;
	}
	
	/**
	 * Sets the alignment only used for STRUCT/ARRAY types
	 * 
	 * @param a The alignment
	 */
	protected void setAlignment(int a){
		// we always align storage to the highest
		// level alignment required for any value within the level
		if (levelAllignment<a){
			levelAllignment=a;	
		}
	}
	
	/**
	 * Updates the offset for the Slack bytes.
	 * 
	 * @param toAdd The number of bytes to add to the current offset.
	 * @return Whether the offset has been updated.
	 */
	protected boolean updateOffset( int toAdd ) {
		
		if ( firstEntry && pushBackSlackBytes ) {
			handlePushBackBytes( toAdd );
			return false;
		}
		
		offset += toAdd;
		
		return true;
	}
	
	
	/**
	 * Swaps the main and alternate templates.
	 */
	public void switchTemplate(){
		//this is a swap operation
		ICMXMLTemplateHolder temp = altTemplate;
		altTemplate = template;
		template = temp;
	}
	
	/**
	 * Resets altTemplate to no fields
	 */
	public void resetAltTemplate(){
		this.altTemplate = new ICMXMLTemplateHolder(this.mappingLevel, this.defaultNameSpace);
	}


}
