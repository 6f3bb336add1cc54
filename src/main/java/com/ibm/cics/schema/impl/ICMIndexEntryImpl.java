package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICMEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMIndexEntry;
import com.ibm.cics.schema.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * An entry of the index of an ICM: it finds the ICM entry for the XPath of an
 * element. The index entries are sorted on the number of parts of the XPath
 * first, then on the XPath (see ICMIndexEntryComparator). Each part of an
 * XPath is written "/" + local name, or "/{" + namespace + "}" + local name
 * for the form with namespaces, and the XPath ends with a "/" so that the
 * XPath of an element starts with the XPath of its parent.
 * <p>
 * The record is 24 bytes long:
 * <pre>
 *  0  offset of the ICM entry (4), -1 for an index entry with no ICM entry
 *  4  number of parts (2)           6  XPath length (2)
 *  8  XPath offset (4)             12  XPath with namespaces length (2)
 * 14  padding (2)                  16  XPath with namespaces offset (4)
 * 20  offset of the next index entry (4), -1 for the last one
 * </pre>
 */
public class ICMIndexEntryImpl implements ICMIndexEntry {

	/** Length of an index entry record */
	public static final int ICM_LENGTH_OF_INDEX_ENTRY = 24;

	/** Separator of the parts of the XPaths passed in: "+++" namespace "~~~" local name */
	private static final String PART_SEPARATOR = "+++";
	private static final String NAMESPACE_SEPARATOR = "~~~";

	private static final long ICM_XPATH_MAX_VALUE = 32767L;

	private static final int OFFSET_OF_ENTRY_OFFSET = 0;
	private static final int OFFSET_OF_NUM_OF_PARTS = 4;
	private static final int LENGTH_OF_NUM_OF_PARTS = 2;
	private static final int OFFSET_OF_XPATH_LENGTH = 6;
	private static final int LENGTH_OF_XPATH_LENGTH = 2;
	private static final int OFFSET_OF_XPATH_OFFSET = 8;
	private static final int OFFSET_OF_XPATH_NS_LENGTH = 12;
	private static final int LENGTH_OF_XPATH_NS_LENGTH = 2;
	private static final int LENGTH_OF_PADDING = 2;
	private static final int OFFSET_OF_XPATH_NS_OFFSET = 16;

	/** The ICM entry found by this index entry, null for an index entry with no ICM entry */
	private ICMEntry entry = null;

	/** Offset of the ICM entry read from an ICM, written back while it is not linked */
	private int entryOffset = -1;

	/** Offset of this index entry within the ICM */
	private int indexOffset = -1;

	/** Position of this entry within the index, counting from 1 */
	private int entryNum = 0;

	private int numOfParts = 0;

	private ICMConstantsSectionEntry xpath = null;
	private ICMConstantsSectionEntry xpathWithNS = null;

	private ICMIndexEntryImpl nextIndexEntry = null;

	/** The index entries of the child elements, in index order */
	private List<ICMIndexEntryImpl> children = new ArrayList<ICMIndexEntryImpl>();

	/**
	 * Constructor when created from a schema.
	 * 
	 * @param fullXPath the XPath as built from the schema: each part is "+++" namespace "~~~" local name
	 * @param entry the ICM entry for the XPath, null for an index entry with no ICM entry
	 * @param cse holds the constants of the ICM
	 */
	protected ICMIndexEntryImpl(String fullXPath, ICMEntryImpl entry, ICMConstantsSectionHolder cse)
			throws ICMException {
		StringBuilder search = new StringBuilder();
		StringBuilder searchWithNS = new StringBuilder();
		String[] parts = fullXPath.split(Pattern.quote(PART_SEPARATOR));
		for (String part : parts) {
			if (part.length() == 0) {
				continue;
			}
			String namespace = "";
			String localName = part;
			int pos = part.indexOf(NAMESPACE_SEPARATOR);
			if (pos >= 0) {
				namespace = part.substring(0, pos);
				localName = part.substring(pos + NAMESPACE_SEPARATOR.length());
			}
			search.append("/").append(localName);
			searchWithNS.append("/{").append(namespace).append("}").append(localName);
			numOfParts++;
		}
		search.append("/");
		searchWithNS.append("/");

		xpath = cse.createConstant(search.toString(), ICM_XPATH_MAX_VALUE);
		xpathWithNS = cse.createConstant(searchWithNS.toString(), ICM_XPATH_MAX_VALUE);
		this.entry = entry;
		if (entry != null) {
			entry.setIndexEntry(this);
		}
	}

	/**
	 * Constructor when created from a parsed byte array. Links the ICM entry
	 * of the index entry to it.
	 */
	protected ICMIndexEntryImpl(byte[] ICMContents, int offset, ICMConstantsSectionHolder constants,
			Charset CodePage, ICMImplFromWSBind icm) throws ICMException, IOException {
		indexOffset = offset;
		numOfParts = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_NUM_OF_PARTS, LENGTH_OF_NUM_OF_PARTS);
		xpath = ICMRepeatEntryImpl.readConstant(ICMContents,
				ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_XPATH_OFFSET),
				ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_XPATH_LENGTH, LENGTH_OF_XPATH_LENGTH),
				constants, CodePage, ICM_XPATH_MAX_VALUE);
		xpathWithNS = ICMRepeatEntryImpl.readConstant(ICMContents,
				ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_XPATH_NS_OFFSET),
				ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_XPATH_NS_LENGTH, LENGTH_OF_XPATH_NS_LENGTH),
				constants, CodePage, ICM_XPATH_MAX_VALUE);

		entryOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_ENTRY_OFFSET);
		if (entryOffset > 0) {
			ICMEntryImpl icmEntry = icm.getICMEntry(ICMContents, entryOffset, constants, CodePage);
			icmEntry.setIndexEntry(this);
			entry = icmEntry;
		}
	}

	/**
	 * @return the binary record of this index entry
	 */
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (entry != null) {
			baos.write(ByteArray.numToByteArray(entry.getOffsetIntoICM(), 4));
		} else {
			baos.write(ByteArray.numToByteArray(entryOffset, 4));
		}
		baos.write(ByteArray.numToByteArray(numOfParts, LENGTH_OF_NUM_OF_PARTS));
		baos.write(ByteArray.numToByteArray(xpath.getLength(), LENGTH_OF_XPATH_LENGTH));
		baos.write(ByteArray.numToByteArray(xpath.getOffset(), 4));
		baos.write(ByteArray.numToByteArray(xpathWithNS.getLength(), LENGTH_OF_XPATH_NS_LENGTH));
		baos.write(ByteArray.numToByteArray(0L, LENGTH_OF_PADDING));
		baos.write(ByteArray.numToByteArray(xpathWithNS.getOffset(), 4));
		if (nextIndexEntry != null) {
			baos.write(ByteArray.numToByteArray(nextIndexEntry.getIndexOffset(), 4));
		} else {
			baos.write(ByteArray.numToByteArray(-1L, 4));
		}
		return baos.toByteArray();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(ICMEntryImpl.LINE_SEPARATOR + "  Index Entry " + entryNum + " (Offset within ICM = "
				+ ByteArray.formatNumForDisplay(indexOffset) + ")" + ICMEntryImpl.LINE_SEPARATOR);
		long icmEntryOffset = (entry != null) ? entry.getOffsetIntoICM() : entryOffset;
		sb.append("    OFFSET OF ICM ENTRY = " + ByteArray.formatNumForDisplay(icmEntryOffset) + ICMEntryImpl.LINE_SEPARATOR);
		sb.append("    NUMBER OF PARTS = " + numOfParts + ICMEntryImpl.LINE_SEPARATOR);
		sb.append("    XPATH " + xpath.toString("") + ICMEntryImpl.LINE_SEPARATOR);
		sb.append("    XPATH WITH NAMESPACES " + xpathWithNS.toString("") + ICMEntryImpl.LINE_SEPARATOR);
		return sb.toString();
	}

	public int getIndexOffset() {
		return indexOffset;
	}

	protected void setIndexOffset(int indexOffset) {
		this.indexOffset = indexOffset;
	}

	public int getEntryNum() {
		return entryNum;
	}

	protected void setEntryNum(int entryNum) {
		this.entryNum = entryNum;
	}

	public int getNumOfParts() {
		return numOfParts;
	}

	/**
	 * @return the XPath made of the local names
	 */
	public String getXpathForSearch() {
		return xpath.getConstant();
	}

	/**
	 * @return the XPath made of the namespaces and local names
	 */
	public String getXpathForSearchWithNS() {
		return xpathWithNS.getConstant();
	}

	protected void setNextIndexEntry(ICMIndexEntryImpl nextIndexEntry) {
		this.nextIndexEntry = nextIndexEntry;
	}

	/**
	 * Adds the index entry of a child element; they are added in index order.
	 */
	protected void addChildTag(ICMIndexEntryImpl child) {
		children.add(child);
	}

	public ICMIndexEntryImpl getFirstChild() {
		if (children.isEmpty()) {
			return null;
		}
		return children.get(0);
	}

	public ICMIndexEntryImpl getLastChild() {
		if (children.isEmpty()) {
			return null;
		}
		return children.get(children.size() - 1);
	}
}
