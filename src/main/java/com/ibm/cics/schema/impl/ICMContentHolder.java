package com.ibm.cics.schema.impl;

import com.ibm.cics.gen.api.IPlatform;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMAttributeEntry;
import com.ibm.cics.schema.ICMCreationParameters;
import com.ibm.cics.schema.ICMEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMRawXMLElementEntry;
import com.ibm.cics.schema.util.ByteArray;
import com.ibm.cics.schema.utils.MappingLevelHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Collects the entries of an ICM built from a schema (ICMImplFromWSDL) and
 * writes the binary ICM that ICMImplFromWSBind reads back:
 * <pre>
 *  0  eye catcher "&gt;DFHICM&lt;" (8)   8  major version (4)     12  minor version (4)
 * 16  length of the ICM (8)           24  name (32)
 * 56  structure size (8)              64  XML template offset (8)
 * 72  XML template length (8)         80  overflow flags (4)
 * 84  offset of the data section (4)  88  number of index entries (4)
 * 92  offset of the optimised index (3)                     95  flags (1)
 * 96  offsets of the index entries (2 each), padded to a multiple of 8
 *     the index entries (ICMIndexEntryImpl)
 *     the optimised index: a 16 byte header entry, then one 16 byte entry per index entry
 *     the data section: the records of the entries, ending with an END_DATA_SECTION record
 *     the constants section: names, values and XML templates the records refer to
 * </pre>
 * All offsets are relative to the start of the ICM.
 */
class ICMContentHolder {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * EBCDIC code page 037, one byte per character; the eye catcher and the name are written in it
	 * on every platform.
	 */
	private static final Charset CHARSET_CP037 = Charset.forName("Cp037");

	/**
	 * Eight characters, filling the 8 byte eye catcher field exactly.
	 */
	private static final String EYE_CATCHER = ">DFHICM<";

	/** Length of the fixed part of the header */
	private static final int ICM_HEADER_LENGTH = 96;

	/** Length of the name field of the header */
	private static final int ICM_NAME_LENGTH = 32;

	/** Length of an entry of the optimised index */
	private static final int OPTIMISED_INDEX_ENTRY_LENGTH = 16;

	/** Child position of an optimised index entry without children */
	private static final int NO_CHILD = 0x7FFF;

	/** Flags byte of the header */
	private static final int FLAG_NAMESPACE_SIGNIFICANCE = 0x01;
	private static final int FLAG_ATTRIBUTE_SIGNIFICANCE = 0x02;
	private static final int FLAG_REQUEST_MESSAGE = 0x04;
	private static final int FLAG_RESPONSE_MESSAGE = 0x08;
	private static final int FLAG_XOP_ELIGIBLE = 0x10;
	private static final int FLAG_OPT_INDEX_AVAILABLE = 0x20;
	private static final int FLAG_XSI_STYLE = 0x40;
	private static final int FLAG_DATA_TRUNCATION = 0x80;

	/** Overflow flags of the header */
	private static final long OVERFLOW_TOP_DOWN_JSON = 0x01;
	private static final long OVERFLOW_LITTLE_ENDIAN = 0x02;
	private static final long OVERFLOW_ZONED_ASCII = 0x04;

	/** Separators of the parts of an XPath: "+++" namespace "~~~" local name */
	private static final String PART_SEPARATOR = "+++";
	/**
	 * Example XPath with two parts: "+++urn:a~~~order+++urn:a~~~item". An unqualified part carries
	 * the namespace text "null".
	 */
	private static final String NAMESPACE_SEPARATOR = "~~~";

	/**
	 * Version of the ICM format for each mapping level, indexed by the
	 * mapping level number: 1 for 1.0, 2 for 1.1, 3 for 1.2, 4 for 2.0, 5 for
	 * 2.1, 6 for 2.2, 7 for 3.0, then 8 to 11 for 4.0 to 4.3.
	 */
	private static final int[] FORMAT_VERSIONS = { 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };

	private String name = null;
	private ICM.XMLContentType messageType = null;
	private boolean soap11 = true;
	private boolean dataTruncation = false;
	/**
	 * Must not be null: the constructor reads the mapping level from it, and the JSON size and the
	 * tool name come from its input parameters.
	 */
	private ICMCreationParameters parms = null;
	private ICMImplFromWSDL icm = null;
	private int mappingLevel = 0;

	/**
	 * Shared with every entry created here; it also records attribute use and element name clashes
	 * for the header flags.
	 */
	private ICMConstantsSectionHolder csh = new ICMConstantsSectionHolder();

	/** All the entries, in the order of the data section */
	private List<ICMEntryImpl> contents = new ArrayList<ICMEntryImpl>();

	/** The index entries, by XPath */
	private List<ICMIndexEntryImpl> indexEntries = new ArrayList<ICMIndexEntryImpl>();
	/**
	 * One index entry per XPath: the first entry added for an XPath is the one indexed.
	 */
	private Map<String, ICMIndexEntryImpl> indexedXPaths = new HashMap<String, ICMIndexEntryImpl>();

	/** The XPath each entry was created for */
	private Map<ICMEntryImpl, String> xpaths = new IdentityHashMap<ICMEntryImpl, String>();

	/** The repeats and choice options that enclose the entry being added, innermost last */
	private LinkedList<ICMEntryImpl> openStructures = new LinkedList<ICMEntryImpl>();

	/** The last entry which is not hidden */
	private ICMEntryImpl lastVisibleEntry = null;

	/** The entry that attributes added now belong to, and its last attribute */
	private ICMEntryImpl attributeOwner = null;
	private ICMAttributeEntryImpl lastAttribute = null;

	/** An attribute whose value is the next data element to be added */
	private ICMAttributeEntryImpl pendingAttribute = null;

	/**
	 * Set by any BASE64_ARRAY data element and never cleared.
	 */
	private boolean xopEligible = false;
	private boolean xsiStyle = false;

	/** Set once the ICM is complete */
	private boolean finished = false;
	private ICMConstantsSectionEntry xmlTemplate = null;
	private long structureSize = 0;
	/**
	 * The offsets and the length stay -1 until layout has run.
	 */
	private long icmLength = -1;
	private long dataOffset = -1;
	private long optIndexOffset = -1;

	protected ICMContentHolder(String name, ICM.XMLContentType messageType, boolean soap11, boolean dataTruncation,
			ICMCreationParameters parms, ICMImplFromWSDL icm) {
		this.name = name;
		this.messageType = messageType;
		this.soap11 = soap11;
		this.dataTruncation = dataTruncation;
		this.parms = parms;
		this.icm = icm;
		this.mappingLevel = parms.getMappingLevel();
	}

	/**
	 * Entries already added keep the level they were built with. Only later entries, the choice of
	 * extended records, the header version and the log see the new value.
	 */
	protected void setMappingLevel(int mappingLevel) {
		this.mappingLevel = mappingLevel;
	}

	protected String getName() {
		return name;
	}

	/**
	 * @return all the entries, hidden ones included, in data section order
	 */
	protected List<ICMEntryImpl> getContents() {
		// The list itself, not a copy: changing it changes the data section.
		return contents;
	}

	/**
	 * @return the entries that stand for the fields of the language
	 *         structure: attributes (which their owner lists), their values
	 *         and slack bytes added for alignment are left out
	 */
	protected List<ICMEntry> getNonHiddenContents() {
		List<ICMEntry> visible = new ArrayList<ICMEntry>();
		for (ICMEntryImpl entry : contents) {
			if (!entry.isHidden()) {
				visible.add(entry);
			}
		}
		return visible;
	}

	/*
	 * Extended records can hold attributes; they need mapping level 1.1
	 */
	private boolean useExtendedRecords() {
		return MappingLevelHelper.supportsMappingLevel_1_1(mappingLevel);
	}

	/**
	 * Appends an entry to the data section.
	 * 
	 * @param entry the new entry
	 * @param xpath the XPath of the element the entry stands for, or null
	 * @param hidden true for an entry which is not a field of the language structure
	 * @param indexed true if the element can be found through the index
	 */
	private void addEntry(ICMEntryImpl entry, String xpath, boolean hidden, boolean indexed) throws ICMException {
		// The innermost open repeat or choice option becomes the parent, hidden entries included.
		if (!openStructures.isEmpty()) {
			entry.setParent(openStructures.getLast());
		}
		if (xpath != null) {
			xpaths.put(entry, xpath);
		}
		// Every entry goes into contents, so the data section follows the order of the calls.
		contents.add(entry);
		if (hidden) {
			entry.setHidden(true);
			// Returning here leaves attributeOwner and lastAttribute unchanged. Several
			// attributes, each followed by its hidden value, therefore stay on the same owner.
			return;
		}

		// A repeat whose first entry is its own element (the value of a simple
		// element, or the structure of a complex one) only gives the occurrences
		if (lastVisibleEntry instanceof ICMRepeatEntryImpl && xpath != null
				&& xpath.equals(xpaths.get(lastVisibleEntry))) {
			((ICMRepeatEntryImpl) lastVisibleEntry).setStructural(false);
		}
		if (lastVisibleEntry != null) {
			// Visible entries are linked in order, skipping hidden ones.
			lastVisibleEntry.setLogicalNextEntry(entry);
		}
		lastVisibleEntry = entry;
		// A new visible entry restarts the attribute chain.
		attributeOwner = entry;
		lastAttribute = null;

		if (indexed) {
			addIndexEntry(xpath, entry);
		}
	}

	/*
	 * Adds an index entry for the first entry found for an XPath
	 */
	private void addIndexEntry(String xpath, ICMEntryImpl entry) throws ICMException {
		// Null, empty and already indexed XPaths are ignored. A null entry here makes a dummy
		// index entry.
		if (xpath == null || xpath.length() == 0 || indexedXPaths.containsKey(xpath)) {
			return;
		}
		ICMIndexEntryImpl indexEntry = new ICMIndexEntryImpl(xpath, entry, csh);
		indexEntries.add(indexEntry);
		indexedXPaths.put(xpath, indexEntry);

		// the same local name in two namespaces makes namespaces significant
		String lastPart = xpath.substring(xpath.lastIndexOf(PART_SEPARATOR) + PART_SEPARATOR.length());
		String nameSpace = "";
		// Example: the last part "urn:a~~~item" gives namespace "urn:a" and local name "item". A
		// part with no "~~~" keeps an empty namespace.
		int pos = lastPart.indexOf(NAMESPACE_SEPARATOR);
		if (pos >= 0) {
			nameSpace = lastPart.substring(0, pos);
			lastPart = lastPart.substring(pos + NAMESPACE_SEPARATOR.length());
		}
		if ("null".equals(nameSpace)) {
			// an unqualified element
			nameSpace = "";
		}
		// The result, read through getElementClashes, orders the index and sets
		// FLAG_NAMESPACE_SIGNIFICANCE.
		csh.checkForNameSpaceClashes(lastPart, nameSpace);
	}

	/**
	 * Adds an index entry with no ICM entry, for an element which only wraps
	 * others (the RPC operation or part accessor elements).
	 */
	protected void createDummyIndexEntry(String xpath) throws ICMException {
		addIndexEntry(xpath, null);
	}

	/*
	 * Opens a repeat or a choice option: the entries up to its end are within it
	 */
	private void openStructure(ICMEntryImpl entry) {
		openStructures.add(entry);
	}

	private void closeStructure(ICMEntryImpl entry) {
		// Closing a structure that is not open does nothing.
		if (openStructures.contains(entry)) {
			// Also pops structures opened after it that were never closed. The loop compares by
			// identity.
			while (openStructures.removeLast() != entry) {
				// close any structure left open inside it
			}
		}
	}

	protected void addDataElement(ICM.ICMDataType dataType, int LAR, ICM.WhiteSpace whiteSpace, String localName,
			String nameSpace, String xmlName, String defaultValue, List<String> comments, String xpath,
			String simplifiedXPath, long offset, int fractionDigits, boolean aligned, ICM.EncodingType encodingType,
			ICM.VaryingLength variableMappingStrategy, boolean signLeading, boolean separateChar,
			String containerName, ICMSlackBytesElementEntryImpl odoTarget, int minLength) throws ICMException {
		ICMDataElementEntryImpl entry = null;
		// An attribute value is always a plain record, even when extended records are in use.
		if (useExtendedRecords() && pendingAttribute == null) {
			entry = new ICMExtendedDataElementEntryImpl(dataType, LAR, whiteSpace, localName, nameSpace, xmlName,
					defaultValue, comments, csh, fractionDigits, aligned, encodingType, variableMappingStrategy,
					mappingLevel, simplifiedXPath, signLeading, separateChar, false, containerName, odoTarget, false,
					minLength, icm);
		} else {
			entry = new ICMDataElementEntryImpl(dataType, LAR, whiteSpace, localName, nameSpace, xmlName,
					defaultValue, comments, csh, fractionDigits, aligned, encodingType, variableMappingStrategy,
					mappingLevel, simplifiedXPath, signLeading, separateChar, false, containerName, odoTarget, false,
					minLength, icm);
		}
		entry.setOffsetIntoStructure(offset);
		// One base64 array makes the whole ICM XOP eligible.
		if (dataType == ICM.ICMDataType.BASE64_ARRAY) {
			xopEligible = true;
		}
		addDataElementEntry(entry, xpath);
	}

	/**
	 * Adds a data element for a field that is not exposed in the XML (a
	 * suppressed field of the language structure).
	 * 
	 * @param odoFieldName the name of the field when it is the target of an OCCURS DEPENDING ON
	 */
	protected void addSlackBytesDataElement(ICM.ICMDataType dataType, int LAR, ICM.WhiteSpace whiteSpace,
			String localName, String nameSpace, String xmlName, String defaultValue, List<String> comments,
			String xpath, String simplifiedXPath, long offset, int fractionDigits, boolean aligned,
			ICM.EncodingType encodingType, ICM.VaryingLength variableMappingStrategy, boolean signLeading,
			boolean separateChar, ICMSlackBytesElementEntryImpl odoTarget, boolean odoTargetClone,
			String odoFieldName, int minLength) throws ICMException {
		ICMSlackBytesElementEntryImpl entry = new ICMSlackBytesElementEntryImpl(dataType, LAR, whiteSpace, localName,
				nameSpace, xmlName, defaultValue, comments, csh, fractionDigits, aligned, encodingType,
				variableMappingStrategy, mappingLevel, simplifiedXPath, signLeading, separateChar, odoTarget,
				odoTargetClone, odoFieldName, minLength, icm);
		entry.setOffsetIntoStructure(offset);
		// A suppressed field can be the value of a pending attribute. It is then held by the
		// attribute as a hidden entry.
		if (pendingAttribute != null) {
			pendingAttribute.setDataElement(entry);
			pendingAttribute = null;
			addEntry(entry, null, true, false);
		} else {
			// Visible and linked like a field, but it gets no index entry.
			addEntry(entry, xpath, false, false);
		}
	}

	/**
	 * Adds the slack bytes which align the next occurrence of a repeated
	 * structure; they are not a field of the language structure.
	 * 
	 * @param slackBytes the number of bytes
	 * @param offset their offset within the structure
	 */
	protected void addSlackBytesDataElement(int slackBytes, long offset) throws ICMException {
		// A hidden CHAR_ARRAY filler of slackBytes characters, kept in SBCS.
		ICMSlackBytesElementEntryImpl entry = new ICMSlackBytesElementEntryImpl(ICM.ICMDataType.CHAR_ARRAY, slackBytes,
				ICM.WhiteSpace.PRESERVE, "filler", null, "", null, null, csh, 0, false, ICM.EncodingType.SBCS,
				ICM.VaryingLength.FIXED_LENGTH_ARRAY, mappingLevel, null, false, false, null, false, null, -1, icm);
		entry.setOffsetIntoStructure(offset);
		// Unlike the other data elements, this never takes a pending attribute value; the
		// attribute stays pending for the next element.
		addEntry(entry, null, true, false);
	}

	private void addDataElementEntry(ICMDataElementEntryImpl entry, String xpath) throws ICMException {
		if (pendingAttribute != null) {
			// the value of an attribute is held by the attribute
			pendingAttribute.setDataElement(entry);
			pendingAttribute = null;
			// Attribute values are hidden and have no index entry of their own.
			addEntry(entry, null, true, false);
		} else {
			addEntry(entry, xpath, false, true);
		}
	}

	/**
	 * Adds an attribute to the entry just added (the data element of an
	 * element with simple content, or the repeat of a structure). The data
	 * element added next is the value of the attribute.
	 * 
	 * @return the attribute entry, or null if there is no entry to hold the attribute
	 */
	protected ICMAttributeEntry addAttributeEntry(String localName, String nameSpace, long offsetOfExistenceByte,
			boolean optional, String prefix, boolean nameSpaceRelevant, boolean fixed, boolean implied,
			boolean nillable, boolean contentType) throws ICMException {
		// Only extended data elements and repeats hold attributes. Below mapping level 1.1, before
		// any entry, or after another kind of visible entry, the attribute is dropped and null
		// returned.
		if (!(attributeOwner instanceof ICMExtendedDataElementEntryImpl
				|| attributeOwner instanceof ICMExtendedFixedRepeatEntryImpl
				|| attributeOwner instanceof ICMExtendedVariableRepeatEntryImpl)) {
			return null;
		}
		// QName turns a null namespace into the empty one and rejects a null local name with
		// IllegalArgumentException.
		ICMAttributeEntryImpl attribute = new ICMAttributeEntryImpl(csh, new QName(nameSpace, localName), optional,
				implied, prefix, offsetOfExistenceByte, nameSpaceRelevant, fixed, nillable, contentType, mappingLevel,
				icm);
		attributeOwner.addAttribute(attribute);
		if (lastAttribute != null) {
			lastAttribute.setNextAttribute(attribute);
		}
		lastAttribute = attribute;
		// The pending attribute is replaced, not queued: a second attribute added before a data
		// element takes over the slot.
		pendingAttribute = attribute;
		csh.setAttributesUsed();
		// The attribute record itself is hidden and leaves the owner unchanged.
		addEntry(attribute, null, true, false);
		return attribute;
	}

	protected ICMFixedRepeatEntryImpl addFixedRepeatsEntry(int occurs, String xpath, String simplifiedXPath,
			long offset, boolean mixedContent, boolean inLineVariablyRepeating, int minOccurs, int maxOccurs,
			int thisChoice, int totalChoices, boolean optionalModelGroup, long offsetOfCountField,
			ICMSlackBytesElementEntryImpl odoTarget, boolean truncatableArray, String truncatableValues,
			boolean optionalArray, boolean innerArray) throws ICMException {
		ICMFixedRepeatEntryImpl entry = createFixedRepeat(occurs, mixedContent, simplifiedXPath, false,
				inLineVariablyRepeating, minOccurs, maxOccurs, thisChoice, totalChoices, optionalModelGroup,
				offsetOfCountField, odoTarget, truncatableArray, truncatableValues, optionalArray, innerArray);
		entry.setOffsetIntoStructure(offset);
		// Indexed, and open until addEndRepeatsEntry is called with the returned entry. Entries
		// added until then get it as parent.
		addEntry(entry, xpath, false, true);
		openStructure(entry);
		return entry;
	}

	/**
	 * Adds a fixed repeat for suppressed fields of the language structure.
	 */
	protected ICMFixedRepeatEntryImpl addSlackBytesFixedRepeatsEntry(int occurs, String xpath, String simplifiedXPath,
			long offset, boolean mixedContent) throws ICMException {
		// Exactly occurs occurrences: minOccurs and maxOccurs both equal occurs, with no choice,
		// count field or ODO target.
		ICMFixedRepeatEntryImpl entry = createFixedRepeat(occurs, mixedContent, simplifiedXPath, true, false, occurs,
				occurs, 0, 0, false, 0L, null, false, null, false, false);
		entry.setOffsetIntoStructure(offset);
		// Visible but not indexed, so a suppressed field cannot be found by XPath.
		addEntry(entry, xpath, false, false);
		openStructure(entry);
		return entry;
	}

	private ICMFixedRepeatEntryImpl createFixedRepeat(int occurs, boolean mixedContent, String simplifiedXPath,
			boolean slackBytes, boolean inLineVariablyRepeating, int minOccurs, int maxOccurs, int thisChoice,
			int totalChoices, boolean optionalModelGroup, long offsetOfCountField,
			ICMSlackBytesElementEntryImpl odoTarget, boolean truncatableArray, String truncatableValues,
			boolean optionalArray, boolean innerArray) throws ICMException {
		// From mapping level 1.1 on, extended records are used, so the repeat can hold attributes.
		if (useExtendedRecords()) {
			return new ICMExtendedFixedRepeatEntryImpl(occurs, csh, mixedContent, mappingLevel, simplifiedXPath,
					slackBytes, inLineVariablyRepeating, minOccurs, maxOccurs, thisChoice, totalChoices,
					optionalModelGroup, offsetOfCountField, odoTarget, icm, truncatableArray, truncatableValues,
					optionalArray, innerArray);
		}
		return new ICMFixedRepeatEntryImpl(occurs, csh, mixedContent, mappingLevel, simplifiedXPath, slackBytes,
				inLineVariablyRepeating, minOccurs, maxOccurs, thisChoice, totalChoices, optionalModelGroup,
				offsetOfCountField, odoTarget, icm, truncatableArray, truncatableValues, optionalArray, innerArray);
	}

	/**
	 * Adds a repeat whose occurrences are held in a container.
	 * 
	 * @param choice true if the repeat stands for an option of a choice (it is optional)
	 * @param offset offset of the count field within the structure
	 */
	protected ICMRepeatEntryImpl addVariableRepeatsEntry(int maxOccurs, int minOccurs, boolean choice, String xpath,
			String simplifiedXPath, long offset, int totalChoices, int thisChoice, boolean mixedContent,
			boolean optionalModelGroup, String simpleNamedContainer, String structuralNamedContainer,
			boolean optionalArray, boolean innerArray) throws ICMException {
		ICMVariableRepeatEntryImpl entry = null;
		if (useExtendedRecords()) {
			entry = new ICMExtendedVariableRepeatEntryImpl(maxOccurs, minOccurs, choice, csh, totalChoices, thisChoice,
					mixedContent, mappingLevel, simplifiedXPath, optionalModelGroup, simpleNamedContainer,
					structuralNamedContainer, icm, optionalArray, innerArray);
		} else {
			entry = new ICMVariableRepeatEntryImpl(maxOccurs, minOccurs, choice, csh, totalChoices, thisChoice,
					mixedContent, mappingLevel, simplifiedXPath, optionalModelGroup, simpleNamedContainer,
					structuralNamedContainer, icm, optionalArray, innerArray);
		}
		entry.setOffsetIntoStructure(offset);
		// Indexed and opened like a fixed repeat. Close it with addEndRepeatsEntry.
		addEntry(entry, xpath, false, true);
		openStructure(entry);
		return entry;
	}

	protected void addEndRepeatsEntry(ICMRepeatEntryImpl repeat) throws ICMException {
		addEndRepeat(repeat, false);
	}

	protected void addSlackBytesEndRepeatsEntry(ICMRepeatEntryImpl repeat) throws ICMException {
		addEndRepeat(repeat, true);
	}

	private void addEndRepeat(ICMRepeatEntryImpl repeat, boolean slackBytes) throws ICMException {
		// Closed before the end record is added, so the end record gets the enclosing structure as
		// parent, not the repeat itself.
		closeStructure(repeat);
		ICMEndRepeatEntryImpl end = new ICMEndRepeatEntryImpl(csh, mappingLevel, slackBytes, repeat, icm);
		repeat.setEndEntry(end);
		// The end record is visible, so it ends the attribute chain of the repeat.
		addEntry(end, null, false, false);
	}

	/**
	 * Marks the repeat of an element (an abstract element replaced by its
	 * substitution group) as not structural.
	 */
	protected void setRepeatEntryNonStructural(StringBuilder xpath) {
		// Only repeats still open are searched, matched on the exact XPath. A closed repeat is not
		// changed.
		String path = xpath.toString();
		for (ICMEntryImpl entry : openStructures) {
			if (entry instanceof ICMRepeatEntryImpl && path.equals(xpaths.get(entry))) {
				((ICMRepeatEntryImpl) entry).setStructural(false);
			}
		}
	}

	protected ICMStartChoiceGroupEntryImpl addStartChoiceGroupEntry(String xpath, String simplifiedXPath,
			ICMLevelState levelState, String choiceLocationName, String structureName) throws ICMException {
		// The group start is not opened as a structure; only its options are.
		ICMStartChoiceGroupEntryImpl entry = new ICMStartChoiceGroupEntryImpl(simplifiedXPath, csh, mappingLevel,
				choiceLocationName, structureName, icm);
		// the XPath is the one of the enclosing element: it is not kept, the group is not the element
		addEntry(entry, null, false, false);
		return entry;
	}

	/**
	 * Adds the entry that starts an option of a choice.
	 * 
	 * @param offset offset of the choice discriminator within the structure
	 * @param choiceValue value of the discriminator for this option
	 */
	protected ICMChoiceGroupEntryImpl addChoiceGroupEntryStartEntry(String xpath, String simplifiedXPath, long offset,
			ICMStartChoiceGroupEntryImpl startEntry, int choiceValue) throws ICMException {
		ICMChoiceGroupEntryImpl entry = new ICMChoiceGroupEntryImpl(simplifiedXPath, csh, mappingLevel, offset,
				startEntry, choiceValue, icm);
		addEntry(entry, xpath, false, false);
		// Open until addChoiceGroupEntryEndEntry is called with the returned entry.
		openStructure(entry);
		return entry;
	}

	protected void addChoiceGroupEntryEndEntry(ICMChoiceGroupEntryImpl choiceEntry) throws ICMException {
		// Same order as addEndRepeat: the option end is a sibling of the option, not inside it.
		closeStructure(choiceEntry);
		addEntry(new ICMChoiceGroupEndEntryImpl(csh, mappingLevel, choiceEntry, icm), null, false, false);
	}

	protected void addEndChoiceGroupEntry(ICMStartChoiceGroupEntryImpl startEntry) throws ICMException {
		// Nothing to close, since the group start was never opened.
		ICMEndChoiceGroupEntryImpl end = new ICMEndChoiceGroupEntryImpl(csh, mappingLevel, icm);
		startEntry.setEndChoiceGroupEntry(end);
		addEntry(end, null, false, false);
	}

	protected ICMAbstractTypeStartEntryImpl addAbstractTypeStartEntry(String xpath, String simplifiedXPath,
			ICMLevelState levelState, String locationName, QName element, long offset) throws ICMException {
		ICMAbstractTypeStartEntryImpl entry = new ICMAbstractTypeStartEntryImpl(simplifiedXPath, csh, mappingLevel,
				locationName, element, offset, icm);
		// Indexed but not opened: the entries that follow keep the enclosing structure as parent.
		addEntry(entry, xpath, false, true);
		return entry;
	}

	/**
	 * Adds one of the types that can stand for an abstract type.
	 * 
	 * @param optionNumber the value of the discriminator for the type
	 */
	protected ICMAbstractTypeOptionEntryImpl addAbstractTypeOption(ICMLevelState levelState, QName type,
			int optionNumber) throws ICMException {
		ICMAbstractTypeOptionEntryImpl entry = new ICMAbstractTypeOptionEntryImpl(csh, mappingLevel, null, type,
				optionNumber, icm);
		addEntry(entry, null, false, false);
		return entry;
	}

	protected void addAbstractTypeEndEntry(ICMAbstractTypeStartEntryImpl startEntry) throws ICMException {
		addEntry(new ICMAbstractTypeEndEntryImpl(csh, mappingLevel, startEntry, icm), null, false, false);
	}

	/**
	 * Adds an element whose content is passed on unchanged (xsd:any,
	 * xsd:anyType, a schema, or the properties of a JSON object). The fields
	 * that receive it start at the current end of the structure.
	 * 
	 * @param xmlName the location name in the XML template, or null
	 * @return the entry, an ICMRawJSONElementEntryImpl for JSON properties
	 */
	protected ICMRawXMLElementEntry addRawXMLEntry(String localName, String nameSpace, String xmlName, String xpath,
			String simplifiedXPath, ICMLevelState levelState, ICMRawXMLElementEntry.AnyType anyType,
			ICM.EncodingType encodingType) throws ICMException {
		String locationName = null;
		if (xmlName != null) {
			// Example: xmlName "any1" gives the location name "&any1;".
			locationName = "&" + xmlName + ";";
		}
		// The current total length of the level is the offset, so the receiving fields must not
		// yet be counted in it.
		long offset = levelState.getTotalLength();
		ICMRawXMLElementEntryImpl entry = null;
		if (ICMRawXMLElementEntry.AnyType.JSON_PROPERTY.equals(anyType)) {
			// ADDITIONAL-PROPERTIES-SIZE, else DEFAULT-CHAR-MAXLENGTH
			String size = parms.getInputParameters().getProperty("ADDITIONAL-PROPERTIES-SIZE");
			// A value of ADDITIONAL-PROPERTIES-SIZE that is not a whole number throws
			// NumberFormatException, not ICMException. Surrounding blanks are allowed.
			entry = new ICMRawJSONElementEntryImpl(localName, nameSpace, locationName, simplifiedXPath, offset,
					encodingType, size == null ? parms.getDefaultCharMaxLen() : Integer.parseInt(size.trim()), csh, mappingLevel, icm);
		} else {
			entry = new ICMRawXMLElementEntryImpl(localName, nameSpace, locationName, simplifiedXPath, offset, anyType,
					encodingType, csh, mappingLevel, icm);
		}
		addEntry(entry, xpath, false, true);
		return entry;
	}

	/**
	 * Converts an XPath built from a schema (each part is "+++" namespace
	 * "~~~" local name) to its simple form "/name/name...".
	 */
	protected String getSimpleXpath(String xpath) {
		// A null XPath, or one without "+++", is returned unchanged, so a simple XPath passes
		// through.
		if (xpath == null || xpath.indexOf(PART_SEPARATOR) < 0) {
			return xpath;
		}
		StringBuilder simple = new StringBuilder();
		int pos = xpath.indexOf(PART_SEPARATOR);
		while (pos >= 0) {
			// Text before the first "+++" is dropped. A part with no "~~~" is kept whole.
			int next = xpath.indexOf(PART_SEPARATOR, pos + PART_SEPARATOR.length());
			String part = (next < 0) ? xpath.substring(pos + PART_SEPARATOR.length())
					: xpath.substring(pos + PART_SEPARATOR.length(), next);
			int nsEnd = part.indexOf(NAMESPACE_SEPARATOR);
			if (nsEnd >= 0) {
				part = part.substring(nsEnd + NAMESPACE_SEPARATOR.length());
			}
			// Example: "+++urn:a~~~order+++null~~~item" gives "/order/item".
			simple.append('/').append(part);
			pos = next;
		}
		return simple.toString();
	}

	/**
	 * @return the JSON keyword of the element with the given XPath
	 */
	protected String getJsonKeyword(String xpath) {
		return convertSimplifiedXPath2JsonKeyword(getSimpleXpath(xpath));
	}

	/**
	 * Converts a simple XPath "/w/a/b" to the JSON keyword "a.b".
	 */
	protected static String convertSimplifiedXPath2JsonKeyword(String simplifiedXPath) {
		if (simplifiedXPath == null) {
			return null;
		}
		String keyword = simplifiedXPath;
		// Examples: "/w/a/b" gives "a.b", "w/a" gives "a", and a single step "/w" stays "w".
		if (keyword.startsWith("/")) {
			keyword = keyword.substring(1);
		}
		// the first step is the element that wraps the unnamed JSON root
		if (keyword.indexOf('/') >= 0) {
			keyword = keyword.substring(keyword.indexOf('/') + 1);
		}
		return keyword.replace('/', '.');
	}

	/**
	 * Completes the ICM: ends the data section, keeps the XML template of the
	 * message and places the records and constants within the ICM.
	 * 
	 * @param topLevelState the level of the message structure
	 */
	protected void finishedWithWSDL(ICMLevelState topLevelState) throws ICMException {
		// The ICM can be completed only once.
		if (finished) {
			throw new ICMException("INTERNAL ERROR: ICM '" + name + "' is already complete.");
		}
		// The end record must be the last one, because layout places only the entries in contents
		// at this point.
		addEntry(new ICMEndDataSectionEntryImpl(csh, mappingLevel, icm), null, false, false);

		xmlTemplate = csh.createConstant(topLevelState.getTemplate().toString(), Long.MAX_VALUE);
		xsiStyle = topLevelState.getTemplate().containsTypeInfo();
		structureSize = topLevelState.getTotalLength();

		// arrays and fields depending on a suppressed count field refer to its entry
		for (ICMEntryImpl entry : contents) {
			// Entries whose ODO target is already set keep it.
			if (entry.odoTarget != null && entry.getODOTarget() == null) {
				entry.setODOTarget(entry.odoTarget);
			}
		}

		try {
			layout();
		} catch (IOException e) {
			ICMException ex = new ICMException("INTERNAL ERROR: IO Exception.");
			ex.initCause(e);
			throw ex;
		}
		// Set only after layout succeeds. If layout throws, finished stays false although the end
		// record has been added.
		finished = true;
	}

	/*
	 * Gives every index entry, record and constant its offset within the ICM
	 */
	private void layout() throws ICMException, IOException {
		// Building every record once creates any constant they still need and gives their lengths
		for (ICMEntryImpl entry : contents) {
			entry.buildByteArray();
		}

		// Sort the index and link each entry to the next one and to the entries of its child elements
		Collections.sort(indexEntries, new ICMIndexEntryComparator(csh.getElementClashes()));
		// entryNum is the 1-based position in sorted order; the optimised index uses it for first
		// and last child.
		for (int i = 0; i < indexEntries.size(); i++) {
			ICMIndexEntryImpl indexEntry = indexEntries.get(i);
			indexEntry.setEntryNum(i + 1);
			if (i + 1 < indexEntries.size()) {
				indexEntry.setNextIndexEntry(indexEntries.get(i + 1));
			}
			// The break relies on the comparator ordering index entries by increasing number of
			// parts. A child has exactly one more part and starts with this entry's XPath.
			for (int j = i + 1; j < indexEntries.size(); j++) {
				ICMIndexEntryImpl candidate = indexEntries.get(j);
				if (candidate.getNumOfParts() > indexEntry.getNumOfParts() + 1) {
					break;
				}
				if (candidate.getNumOfParts() == indexEntry.getNumOfParts() + 1
						&& candidate.getXpathForSearchWithNS().startsWith(indexEntry.getXpathForSearchWithNS())) {
					indexEntry.addChildTag(candidate);
				}
			}
		}

		// Example: 5 index entries give 96 + 10 = 106, padded to 112. The padding toByteArray
		// writes after the 2 byte offsets must match.
		long offset = ICM_HEADER_LENGTH + indexEntries.size() * 2;
		// (8 - 106 % 8) % 8 = 6. The outer % 8 leaves an aligned offset such as 96 unchanged.
		offset += (8 - offset % 8) % 8;
		for (ICMIndexEntryImpl indexEntry : indexEntries) {
			// Offsets above 65535 fit the int here, but toByteArray writes them as -1 in the 2
			// byte table.
			indexEntry.setIndexOffset((int) offset);
			offset += ICMIndexEntryImpl.ICM_LENGTH_OF_INDEX_ENTRY;
		}
		optIndexOffset = offset;
		// The header entry plus one per index entry: 5 entries take 6 × 16 = 96 bytes.
		offset += OPTIMISED_INDEX_ENTRY_LENGTH * (indexEntries.size() + 1);

		dataOffset = offset;
		// Records are placed using the lengths from the first build, so the second build must give
		// every record the same length.
		for (ICMEntryImpl entry : contents) {
			entry.setOffsetIntoICM(offset);
			offset += entry.getBinaryData().length;
		}

		// All constants must exist by now. Any constant created by the second build would get no
		// offset.
		csh.compressConstants();
		// The end of the constants section is the length of the ICM.
		icmLength = csh.setOffsets(offset);

		// now that everything is placed the records can refer to each other
		for (ICMEntryImpl entry : contents) {
			entry.buildByteArray();
		}
	}

	/**
	 * @return the binary ICM
	 */
	protected byte[] toByteArray() throws ICMException, IOException {
		if (!finished) {
			throw new ICMException("INTERNAL ERROR: ICM '" + name + "' is not complete.");
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// header
		baos.write(ByteArray.toCodePageByteArray(EYE_CATCHER, 8, CHARSET_CP037));
		baos.write(ByteArray.numToByteArray(getFormatVersion(), 4));
		// Minor version, always 0.
		baos.write(ByteArray.numToByteArray(0L, 4));
		baos.write(ByteArray.numToByteArray(icmLength, 8));
		String icmName = name;
		if (icmName.length() > ICM_NAME_LENGTH) {
			// Cut to 32 characters, which is 32 bytes in single byte Cp037. A null name fails here
			// with NullPointerException.
			icmName = icmName.substring(0, ICM_NAME_LENGTH);
		}
		baos.write(ByteArray.toCodePageByteArray(icmName, ICM_NAME_LENGTH, CHARSET_CP037));
		baos.write(ByteArray.numToByteArray(structureSize, 8));
		baos.write(ByteArray.numToByteArray(xmlTemplate.getOffset(), 8));
		baos.write(ByteArray.numToByteArray(xmlTemplate.getLength(), 8));
		baos.write(ByteArray.numToByteArray(getOverflowFlags(), 4));
		baos.write(ByteArray.numToByteArray(dataOffset, 4));
		baos.write(ByteArray.numToByteArray(indexEntries.size(), 4));
		// Only 3 bytes, followed by the 1 byte flags: the fixed header ends at
		// 8+4+4+8+32+8+8+8+4+4+4+3+1 = 96 bytes, which is ICM_HEADER_LENGTH.
		baos.write(ByteArray.numToByteArray(optIndexOffset, 3));
		baos.write(ByteArray.numToByteArray(getFlags(), 1));

		// offsets of the index entries, for those within reach of two bytes
		for (ICMIndexEntryImpl indexEntry : indexEntries) {
			// The full offset is also written, in 4 bytes, in this entry's optimised index entry.
			if (indexEntry.getIndexOffset() <= 65535) {
				baos.write(ByteArray.numToByteArray(indexEntry.getIndexOffset(), 2));
			} else {
				baos.write(ByteArray.numToByteArray(-1L, 2));
			}
		}
		// Must pad to the same boundary as layout, which already counted this padding.
		while (baos.size() % 8 != 0) {
			baos.write(0);
		}

		for (ICMIndexEntryImpl indexEntry : indexEntries) {
			baos.write(indexEntry.toByteArray());
		}

		// optimised index: the top level elements, then the child elements of each one
		int topLevelEntries = 0;
		// Top level entries are the leading ones with one part; this relies on the sort putting
		// them first.
		while (topLevelEntries < indexEntries.size() && indexEntries.get(topLevelEntries).getNumOfParts() == 1) {
			topLevelEntries++;
		}
		// Header entry at position 0: children 1 to topLevelEntries, 0 parts, offset -1. With no
		// top level entry, first child is 0x7FFF and last child is 0.
		addOptimisedIndexEntry(baos, (topLevelEntries == 0) ? NO_CHILD : 1, topLevelEntries, 0, -1L);
		for (ICMIndexEntryImpl indexEntry : indexEntries) {
			// Position n after the header describes index entry n, matching entryNum.
			int firstChild = NO_CHILD;
			int lastChild = 0;
			if (indexEntry.getFirstChild() != null) {
				firstChild = indexEntry.getFirstChild().getEntryNum();
				lastChild = indexEntry.getLastChild().getEntryNum();
			}
			addOptimisedIndexEntry(baos, firstChild, lastChild, indexEntry.getNumOfParts(), indexEntry.getIndexOffset());
		}

		for (ICMEntryImpl entry : contents) {
			baos.write(entry.getBinaryData());
		}

		baos.write(csh.toByteArray());

		// Catches any difference between the offsets layout computed and the bytes actually
		// written.
		if (baos.size() != icmLength) {
			throw new ICMException("INTERNAL ERROR: ICM '" + name + "' is " + baos.size() + " bytes long instead of "
					+ icmLength + ".");
		}
		return baos.toByteArray();
	}

	/**
	 * Writes an entry of the optimised index:
	 * <pre>
	 *  0  position of the first child in the index (2), 0x7FFF if there is none
	 *  2  position of the last child in the index (2), 0 if there is none
	 *  4  number of parts of the XPath (2)
	 *  6  reserved (6)
	 * 12  offset of the index entry (4), -1 for the header entry
	 * </pre>
	 * The header entry describes the top level elements as the children of the
	 * whole message.
	 */
	protected static void addOptimisedIndexEntry(ByteArrayOutputStream baos, int firstChild, int lastChild,
			int numOfParts, long indexOffset) throws IOException {
		// Sizes 2 + 2 + 2 + 6 + 4 = 16, which is OPTIMISED_INDEX_ENTRY_LENGTH.
		baos.write(ByteArray.numToByteArray(firstChild, 2));
		baos.write(ByteArray.numToByteArray(lastChild, 2));
		baos.write(ByteArray.numToByteArray(numOfParts, 2));
		baos.write(ByteArray.numToByteArray(0L, 6));
		baos.write(ByteArray.numToByteArray(indexOffset, 4));
	}

	private int getFormatVersion() {
		// A level outside the table falls back to the first format version instead of failing.
		if (mappingLevel >= 0 && mappingLevel < FORMAT_VERSIONS.length) {
			return FORMAT_VERSIONS[mappingLevel];
		}
		return FORMAT_VERSIONS[0];
	}

	private int getFlags() {
		// Always set, because toByteArray always writes the optimised index.
		int flags = FLAG_OPT_INDEX_AVAILABLE;
		if (csh.getElementClashes()) {
			flags |= FLAG_NAMESPACE_SIGNIFICANCE;
		}
		if (csh.isAttributesUsed()) {
			flags |= FLAG_ATTRIBUTE_SIGNIFICANCE;
		}
		// At most one of the request and response flags is set. Other message types set neither.
		if (ICM.XMLContentType.SOAP_REQUEST.equals(messageType)) {
			flags |= FLAG_REQUEST_MESSAGE;
		}
		if (ICM.XMLContentType.SOAP_RESPONSE.equals(messageType)) {
			flags |= FLAG_RESPONSE_MESSAGE;
		}
		if (xopEligible) {
			flags |= FLAG_XOP_ELIGIBLE;
		}
		if (xsiStyle) {
			flags |= FLAG_XSI_STYLE;
		}
		if (dataTruncation) {
			flags |= FLAG_DATA_TRUNCATION;
		}
		return flags;
	}

	private long getOverflowFlags() {
		long flags = 0;
		// Set only when the tool name is exactly DFHJS2LS; an absent property leaves the flag
		// clear.
		if ("DFHJS2LS".equals(parms.getInputParameters().getProperty("INTERNAL_TOOLNAME"))) {
			flags |= OVERFLOW_TOP_DOWN_JSON;
		}
		if (icm.getEndianType() == IPlatform.EndianType.LITTLE_ENDIAN) {
			flags |= OVERFLOW_LITTLE_ENDIAN;
		}
		if (icm.getZonedEncodingType() == IPlatform.ZonedEncodingType.ZONED_ASCII) {
			flags |= OVERFLOW_ZONED_ASCII;
		}
		return flags;
	}

	/**
	 * Writes the ICM as text for the trace.
	 */
	protected void log(PrintStream logger) {
		// messageType must not be null and mappingLevel must index MAPPING_LEVELS_FOR_DISPLAY, or
		// this throws. Before finishedWithWSDL, the offsets and length print as -1.
		logger.println("ICM " + name + " (" + ICM.MESSAGE_TYPES[messageType.getCode()] + ", SOAP "
				+ (soap11 ? "1.1" : "1.2") + ", mapping level " + ICM.MAPPING_LEVELS_FOR_DISPLAY[mappingLevel] + ")");
		logger.println("  LENGTH = " + ByteArray.formatNumForDisplay(icmLength));
		logger.println("  STRUCTURE SIZE = " + ByteArray.formatNumForDisplay(structureSize));
		logger.println("  FLAGS = " + getFlags() + ", OVERFLOW FLAGS = " + getOverflowFlags());
		logger.println("  OFFSET OF DATA SECTION = " + ByteArray.formatNumForDisplay(dataOffset));
		logger.println("  OFFSET OF OPTIMISED INDEX = " + ByteArray.formatNumForDisplay(optIndexOffset));
		logger.println("  NUMBER OF INDEX ENTRIES = " + indexEntries.size());
		for (ICMIndexEntryImpl indexEntry : indexEntries) {
			logger.print(indexEntry.toString());
		}
		for (ICMEntryImpl entry : contents) {
			logger.print(entry.toString());
		}
		logger.println(LINE_SEPARATOR + "  XML TEMPLATE " + (xmlTemplate == null ? "= null" : xmlTemplate.toString("")));
		logger.println(LINE_SEPARATOR + "  CONSTANTS SECTION" + LINE_SEPARATOR + csh.toString());
	}
}
