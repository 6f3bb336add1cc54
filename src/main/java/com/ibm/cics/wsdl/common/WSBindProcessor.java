/*
 * Reads a WSBind file from a stream into a byte array and exposes its header fields, its operation
 * index entries and its abstract data types. It can also rewrite some of those fields in the array
 * and write the array back out. The constructor reads the whole stream and checks the EBCDIC
 * eyecatcher and the stored length. It then runs a fixed sequence of private set methods, each
 * decoding one field at a fixed offset into a cached member. Later steps read members cached by
 * earlier ones (product number, target program name, minimum runtime level, entry count, first
 * index offset), so the order of those calls matters. Public setters encode a new value into the
 * retained array before updating the cache, and many fields exist only for certain product
 * numbers, modes or runtime levels, otherwise staying null, zero or -1.
 */
package com.ibm.cics.wsdl.common;

import com.ibm.cics.gen.api.IWSBindFile;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMLengthException;
import com.ibm.cics.schema.util.ByteArray;
import com.ibm.cics.schema.utils.RuntimeLevelHelper;
import com.ibm.cics.wsdl.CICSWSDLException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Set of methods to handle the file structure
 * 
 */
public class WSBindProcessor implements IWSBindFile {

	static final String COPYRIGHT = "Licensed Materials - Property of Example Corp " //$NON-NLS-1$
			+ "5655-Y04 (c) Copyright Example Corp. 2007, 2016 " //$NON-NLS-1$
			+ "All Rights Reserved. US Government Users "
			+ "Restricted Rights - Use, duplication or disclosure restricted by " //$NON-NLS-1$
			+ "GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%"; //$NON-NLS-1$
	/**
	 * Whole file as read, used by the public setters, saveWSBindFile and the getters that read
	 * bytes directly; set back to null at the end of construction when releaseData is true.
	 */
	private byte[] globalWsBindFileContents = null;
	/**
	 * Abstract-type index entries keyed by their QName, built by processWSBindIndex; a later entry
	 * with the same QName replaces an earlier one in the map.
	 */
	private Map<QName, WSBindAbstractTypeEntry> dataTypes = null;
	/**
	 * Number of bytes by which the length stored at offset 8 may exceed the actual data length;
	 * the constructor accepts that excess only when the mapping level is 0 to 5.
	 */
	private static final int fiddleFactor = 64;
	
	public byte[] getWsBindFileContents() {
		return globalWsBindFileContents;
	}

	/**
	 * Code page used only by getTargetProgramNameByteArray to encode the program name.
	 */
	private final static Charset EBCDIC37_Codepage = Charset.forName("Cp037");

	public WSBindProcessor(InputStream is, boolean releaseData) throws IOException, CICSWSDLException {
		// Delegates with useNamespaces set to true.
		this(is,releaseData, true);
	}
	/**
	 * Constructor. Process a wsbind file
	 * 
	 * @param is
	 * @param releaseData
	 *            if true, the byte[] version of the wsbind contents is set to null to allow garbage collection
	 * @param useNamespaces
	 * @throws IOException
	 * @throws CICSWSDLException
	 */
	public WSBindProcessor(InputStream is, boolean releaseData, boolean useNamespaces) throws IOException,
			CICSWSDLException {
		
		// Set first because processWSBindIndex, run later in this constructor, passes it to each
		// operation entry it builds.
		this.useNamespaces = useNamespaces; 
		
		// Reads the stream to its end in 2048-byte chunks; read returns -1 only at end of stream.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		int bytesRead = is.read(buffer);
		while (bytesRead > -1) {
			baos.write(buffer, 0, bytesRead);
			bytesRead = is.read(buffer);
		}

		byte[] wsBindFileContents = baos.toByteArray();

		// Twelve bytes is the minimum that holds the 8-byte eyecatcher and the 4-byte length at
		// offset 8 that are checked next.
		if (wsBindFileContents.length < 12) {
			throw new IOException("WSBind file length too short."); //$NON-NLS-1$
		}

		try {

			// The eyecatcher is encoded to EBCDIC and compared byte by byte, so the first 8 bytes
			// of the file must match that encoding exactly.
			byte[] eyecatcher = ByteArray.toCodePageByteArray(">WSBIND<", 8, WSBind.US_EBCDIC);
			for (int i = 0; i < ">WSBIND<".length(); i++) {
				if (wsBindFileContents[i] != eyecatcher[i]) {
					throw new IOException("Not a WSBind file.");
				}
			}

			int lengthStoredInWSBindFile = ByteArray.byteArrayToInt(wsBindFileContents, 8);
			// Accepts a stored length equal to the actual length or 64 greater. For example, 5000
			// bytes read with 5064 stored passes here, while 5001 stored throws.
			if (lengthStoredInWSBindFile != wsBindFileContents.length & lengthStoredInWSBindFile != (wsBindFileContents.length + fiddleFactor)) {
				throw new IOException("WSBind file length is " + wsBindFileContents.length
						+ " but should be " + lengthStoredInWSBindFile);
			}

			// Product number comes first because the mapping level, runtime level, vendor fields
			// and index walks all branch on it. Target program name must precede the endpoint URI,
			// tranid, userid and URI, because getMode depends on it.
			setWSBindProductNumber(wsBindFileContents);
			setTargetProgramName(wsBindFileContents);
			setEndPointURI(wsBindFileContents);
			setMappingLevel(wsBindFileContents);
			
			// The 64-byte allowance holds only for mapping levels 0 to 5. With 5064 stored and
			// 5000 read, mapping level 3 passes, but level 8, -1 or -2 throws here.
			if (!(mappingLevel >= 0 && mappingLevel < 6) & lengthStoredInWSBindFile != wsBindFileContents.length) {
				throw new IOException("WSBind file length is " + wsBindFileContents.length
						+ " but should be " + lengthStoredInWSBindFile);
			}
			// Runtime level must be cached before the level-gated steps below, and the target
			// program interface before the container name.
			setMinimumRuntimeLevel(wsBindFileContents);
			setTargetProgramInterface(wsBindFileContents);
			setContainerName(wsBindFileContents);
			setTimeStamp(wsBindFileContents);
			setTranId(wsBindFileContents);
			setUserid(wsBindFileContents);
			setURI(wsBindFileContents);
			setVendorConverterProgramName(wsBindFileContents);
			setVendorConverterInterfaceSize(wsBindFileContents);
			setWSDLBinding(wsBindFileContents);
			setWSDLFileName(wsBindFileContents);
			setWSDL20FileName(wsBindFileContents);
			setSyncOnReturn(wsBindFileContents);
			setOperationNames(wsBindFileContents);
			setAbstractTypes(wsBindFileContents);
			setRequestChannelFileName(wsBindFileContents);
			setResponseChannelFileName(wsBindFileContents);
			setRequestChannelName(wsBindFileContents);
			setResponseChannelName(wsBindFileContents);
			setSOAPStyle(wsBindFileContents);
			setCCSID(wsBindFileContents);
			// Count, first index offset and CCSID must be cached before setWSBindOperationEntries,
			// which reads them through their getters.
			setNumberOfOperations(wsBindFileContents);
			setFirstIndexOffset(wsBindFileContents);
			setWSBindOperationEntries(wsBindFileContents);
			setJSONBits(wsBindFileContents);
		
			// Retained only once every step above has succeeded.
			this.globalWsBindFileContents = wsBindFileContents;
		} catch (ICMException icmEx) {
			// Only ICMException is wrapped as IOException; RuntimeExceptions raised by the set
			// methods, such as an unknown SOAP style, propagate unchanged.
			IOException ioe = new IOException("Problem with WSBind file.");
			ioe.initCause(icmEx);
			throw ioe;
		} finally {
			// Once execution has entered the try, this block closes the stream and applies
			// releaseData whether parsing succeeded or failed.
			is.close();
			// After release, the setters, saveWSBindFile and the getters that read
			// globalWsBindFileContents directly no longer have data to work on.
			if (releaseData)
				this.globalWsBindFileContents = null;
		}
	}

	private String containerName = null;
	private ByteArray containerNameBytes = null;

	/**
	 * Reads the 16-byte name at 1322 only when the target program interface is 1 (PGMINT_CHANNEL
	 * in getTargetProgramInterfaceEnum) and bit 8 of the flags byte at 283 is clear; otherwise
	 * both fields stay null.
	 */
	private void setContainerName(byte[] wsBindFileContents) {

		if (getTargetProgramInterface() != 1) {
			return;
		}

		if ((wsBindFileContents[283] & 8) == 8) {
			return;
		}
		containerName = ByteArray.byteArrayToString(wsBindFileContents, 1322, 16, WSBind.US_EBCDIC, WSBindProcessor.NOTRIM);
		try {
			// Keeps the raw EBCDIC bytes alongside the decoded, untrimmed name.
			containerNameBytes = new ByteArray(wsBindFileContents, 1322,16,true);
		} catch (Exception e) {
			throw new RuntimeException("Unexpected Error", e);
		}
	}

	@Override
	public String getContainerName() {
		return containerName;
	}

	public ByteArray getContainerNameBytes() {
		return containerNameBytes;
	}

	private String endpointURI = null;

	/**
	 * Requester mode only (no target program name), so setTargetProgramName must already have run;
	 * reads 255 bytes at 1066, trimmed.
	 */
	private void setEndPointURI(byte[] wsBindFileContents) {
		if (!getMode()) {
			return;
		}
		endpointURI = ByteArray.byteArrayToString(wsBindFileContents, 1066, 255, WSBind.US_EBCDIC, WSBindProcessor.TRIM);
	}

	@Override
	public String getEndpointURI() {
		return endpointURI;
	}

	private int mappingLevel = -1;
	private byte mimimumRuntimeLevel;
	private byte targetProgramInterface;

	/**
	 * Yields -1 for any product other than 1, and -2 when bit 16 of byte 283 is set;
	 * getMappingLevelEnum maps these to MAPPING_VENDOR and MAPPING_XML_ONLY.
	 */
	private void setMappingLevel(byte[] wsBindFileContents) {
		if (getWSBindProductNumber() != 1) {
			mappingLevel = -1;
			return;
		}

		if ((wsBindFileContents[283] & 16) == 16) {
			mappingLevel = -2;
			return;
		}

		// Follows two pointers: the index offset at 284, then the int 512 bytes into the index,
		// then the byte 11 past that. For example, an index at 3000 puts the pointer at 3512; if
		// that holds 4000, the mapping level is byte 4011.
		int offsetOfIndexSection = ByteArray.byteArrayToInt(wsBindFileContents, 284);

		int offsetOfOffsetOfFirstRequestICM = offsetOfIndexSection + 512;
		int offsetOfFirstRequestICM = ByteArray.byteArrayToInt(wsBindFileContents,
				offsetOfOffsetOfFirstRequestICM);
		int offsetOfMappingLevel = offsetOfFirstRequestICM + 11;
		mappingLevel = (int) wsBindFileContents[offsetOfMappingLevel];

	}

	@Override
	public int getMappingLevel() {
		return mappingLevel;
	}

	/**
	 * Product -1 files get level 0 without reading byte 25; every other product, including -2,
	 * reads it.
	 */
	private void setMinimumRuntimeLevel(byte[] wsBindFileContents) {
		if (getWSBindProductNumber() == -1) {
			mimimumRuntimeLevel = 0;
			return;
		}
		mimimumRuntimeLevel = wsBindFileContents[25];
	}

	@Override
	public byte getMinimumRuntimeLevel() {
		return mimimumRuntimeLevel;
	}

	@Override
	public boolean getMode() {
		if (getTargetProgramName() != null) {
			return false;
		} else {
			return true;
		}
	}

	private void setTargetProgramInterface(byte[] wsBindFileContents) {
		// Single byte at 1321, directly after the 255-byte endpoint URI at 1066.
		this.targetProgramInterface = wsBindFileContents[1321];
	}

	@Override
	public byte getTargetProgramInterface() {
		return targetProgramInterface;
	}

	private String targetProgramName = null;
	private ByteArray targetProgramNameByteArray = null;

	/**
	 * Leaves the name null, and so the file in requester mode, when byte 803 is zero or the 8-byte
	 * field is all blanks. The string is kept untrimmed, so a short name keeps its trailing
	 * blanks.
	 */
	private void setTargetProgramName(byte[] wsBindFileContents) {
		if (wsBindFileContents[803] == 0)
			return;
		String name = ByteArray.byteArrayToString(wsBindFileContents, 803, 8, WSBind.US_EBCDIC, WSBindProcessor.NOTRIM);
		if ("".equals(name)) //$NON-NLS-1$
			return;
		if ("        ".equals(name)) //$NON-NLS-1$
			return;

		this.targetProgramName = name;
	}

	@Override
	public String getTargetProgramName() {
		return targetProgramName;
	}

	/**
	 * Built on the first call and cached. It needs a target program name; with none, the
	 * NullPointerException from getBytes is caught and rethrown wrapped in a RuntimeException.
	 */
	public ByteArray getTargetProgramNameByteArray() {
		if (targetProgramNameByteArray != null)
			return targetProgramNameByteArray;
		try {
			targetProgramNameByteArray = new ByteArray(getTargetProgramName().getBytes(EBCDIC37_Codepage), true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return targetProgramNameByteArray;
	}

	private String timeStamp = null;

	private void setTimeStamp(byte[] wsBindFileContents) {
		// Twelve untrimmed bytes from offset 12, straight after the stored length; the product
		// number follows at 24.
		timeStamp = ByteArray.byteArrayToString(wsBindFileContents, 12, 12, WSBind.US_EBCDIC, WSBindProcessor.NOTRIM);
	}

	@Override
	public String getTimeStamp() {
		return timeStamp;
	}

	/**
	 * Flags passed to byteArrayToString to choose a trimmed or an untrimmed result.
	 */
	private static boolean TRIM = true;
	private static boolean NOTRIM = false;

	private String tranId = null;

	/**
	 * Provider mode only; an all-blank 4-byte field leaves tranId null.
	 */
	private void setTranId(byte[] wsBindFileContents) {
		if (getMode())
			return;

		String tranid = ByteArray.byteArrayToString(wsBindFileContents, 1347, 4, WSBind.US_EBCDIC, WSBindProcessor.NOTRIM);
		if ("    ".equals(tranid)) //$NON-NLS-1$
			return;
		this.tranId = tranid;
	}

	@Override
	public String getTranId() {
		return tranId;
	}

	private String uri = null;

	/**
	 * Provider mode only. The 255-byte field at 811 sits between the 8-byte program name at 803
	 * and the endpoint URI at 1066.
	 */
	private void setURI(byte[] wsBindFileContents) {
		if (getMode())
			return;
		uri = ByteArray.byteArrayToString(wsBindFileContents, 811, 255, WSBind.US_EBCDIC, WSBindProcessor.TRIM);
	}

	@Override
	public String getURI() {
		return uri;
	}

	private String userid = null;

	/**
	 * Provider mode only; an all-blank 8-byte field leaves the field null. The local variable
	 * shadows the field, hence this.userid below.
	 */
	private void setUserid(byte[] wsBindFileContents) {
		if (getMode())
			return;

		String userid = ByteArray.byteArrayToString(wsBindFileContents, 1351, 8, WSBind.US_EBCDIC, WSBindProcessor.NOTRIM);
		if ("        ".equals(userid))
			return;

		this.userid = userid;
	}

	@Override
	public String getUserId() {
		return userid;
	}

	private String vendorConverterProgramName = null;

	private void setVendorConverterProgramName(byte[] wsBindFileContents) {

		// Vendor products -1 and -2 only; for product 1 the name stays null.
		if (getWSBindProductNumber() == -1 || getWSBindProductNumber() == -2) {
			vendorConverterProgramName = ByteArray.byteArrayToString(wsBindFileContents, 2152, 8, WSBind.US_EBCDIC,
					WSBindProcessor.NOTRIM);
		}
	}

	@Override
	public String getVendorConverterProgramName() {
		return vendorConverterProgramName;
	}

	private int vendorConverterInterfaceSize = -1;
	private byte wsbindProductNumber;

	private void setVendorConverterInterfaceSize(byte[] wsBindFileContents) {

		// Same vendor-only rule: an int at 2160, directly after the 8-byte converter name at 2152;
		// stays -1 otherwise.
		if (getWSBindProductNumber() == -1 || getWSBindProductNumber() == -2) {
			vendorConverterInterfaceSize = ByteArray.byteArrayToInt(wsBindFileContents, 2160);
		}
	}

	@Override
	public int getVendorConverterInterfaceSize() {
		return vendorConverterInterfaceSize;
	}

	private void setWSBindProductNumber(byte[] wsBindFileContents) {
		// Signed byte at 24; 1, -1 and -2 are the values recognised by getWSBindProductNumberEnum.
		this.wsbindProductNumber = wsBindFileContents[24];
	}

	@Override
	public byte getWSBindProductNumber() {
		return wsbindProductNumber;
	}

	private String wsdlBinding = null;

	private void setWSDLBinding(byte[] wsBindFileContents) {
		// 255 bytes at 548, directly after the WSDL file name field (293 + 255 = 548).
		this.wsdlBinding = ByteArray.byteArrayToString(wsBindFileContents, 548, 255, WSBind.US_EBCDIC, WSBindProcessor.TRIM);
	}

	@Override
	public String getWSDLBinding() {
		return wsdlBinding;
	}

	/**
	 * Refuses the write unless the file's mode equals the given one: true for requester-only
	 * fields, false for provider-only fields.
	 */
	private void updateWSBindFileForMode(String value, int offset, int length, boolean mode) {
		if (getMode() != mode)
			throw new IllegalStateException("WSBind file has wrong mode");
		updateWSBindFile(value, offset, length);
	}

	/**
	 * Encodes the value to EBCDIC at the field length, passes it through Util.padBytes, and
	 * overwrites exactly length bytes at offset. Any exception, including one from a released
	 * array, comes back as a RuntimeException with its cause attached.
	 */
	private void updateWSBindFile(String value, int offset, int length) {
		try {
			byte[] bytes = Util.padBytes(ByteArray.toCodePageByteArray(value, length, WSBind.US_EBCDIC));
			System.arraycopy(bytes, 0, globalWsBindFileContents, offset, length);
		} catch (Exception e) {
			RuntimeException re = new RuntimeException("Unexpected error");
			re.initCause(e);
			throw re;
		}
	}

	@Override
	public void setEndpointURI(String endpointUri) {
		// The array is written first and the cache second, so if the write throws, endpointURI
		// keeps its old value.
		updateWSBindFileForMode(endpointUri, 1066, 255, true);
		this.endpointURI = endpointUri;
	}

	@Override
	public void setTargetProgramName(String programName) {
		// Provider mode only, so a name is already present and getMode stays false after the
		// change.
		updateWSBindFileForMode(programName, 803, 8, false);
		this.targetProgramName = programName;
	}

	@Override
	public void setTranId(String tranId) {
		updateWSBindFileForMode(tranId, 1347, 4, false);
		this.tranId = tranId;
	}

	@Override
	public void setURI(String uri) {
		updateWSBindFileForMode(uri, 811, 255, false);
		this.uri = uri;
	}

	@Override
	public void setUserId(String userId) {
		updateWSBindFileForMode(userId, 1351, 8, false);
		this.userid = userId;
	}

	@Override
	public void setVendorConverterProgramName(String programName) {
		// Vendor files only: the 8-byte field at 2152 is rewritten; for other products this throws
		// IllegalStateException.
		if (getWSBindProductNumber() == -1 || getWSBindProductNumber() == -2) {
			updateWSBindFile(programName, 2152, 8);
			this.vendorConverterProgramName = programName;
		} else
			throw new IllegalStateException("WSBind file not vendor style");
	}

	@Override
	public void saveWSBindFile(OutputStream os) throws IOException {

		// Writes the retained array, including setter edits and the blanks substituted by the
		// channel-name readers, then closes the stream.
		os.write(this.globalWsBindFileContents);
		os.close();
	}

	private String[] operationNames = null;

	/**
	 * Walks the entries from the index offset at 284, counted by the int at 288. It keeps the
	 * 255-byte name at the start of each entry whose byte 511 is not 0x80; 0x80 entries are
	 * abstract types, gathered by setAbstractTypes instead.
	 */
	private void setOperationNames(byte[] wsBindFileContents) {
		// Starts as an empty array, so product -1 files report no names rather than null.
		operationNames = new String[0];
		if (getWSBindProductNumber() == -1) {
			return;
		}

		int numOperationNames = ByteArray.byteArrayToInt(wsBindFileContents, 288);
		List<String> opList = new ArrayList<String>();

		int offsetOfIndex = ByteArray.byteArrayToInt(wsBindFileContents, 284);
		int offsetOfCurrentEntry = offsetOfIndex;

		for (int i = 0; i < numOperationNames; i++) {
			byte mep = wsBindFileContents[offsetOfCurrentEntry + 511];
			if (mep != ((byte) -128)) {
				opList.add(ByteArray.byteArrayToString(wsBindFileContents, offsetOfCurrentEntry + 0, 255,
					WSBind.US_EBCDIC, WSBindProcessor.TRIM));
			}

			try {
				// Entry stride is 776 bytes, or 1544 for product 1 at runtime level 3.0 or later.
				// At 4.0 the stride also covers a 4-byte suffix length and the suffix itself; for
				// example, a suffix length of 100 moves the offset 1544 + 100 + 4 = 1648 bytes.
				if ((getWSBindProductNumber() == 1) && RuntimeLevelHelper.supportsRuntimeLevel_3_0(getMinimumRuntimeLevel())) {
						offsetOfCurrentEntry = offsetOfCurrentEntry + 1544;
						if (RuntimeLevelHelper.supportsRuntimeLevel_4_0(getMinimumRuntimeLevel())) {
							int suffixLength = ByteArray.byteArrayToInt(wsBindFileContents, offsetOfCurrentEntry, 4);
							offsetOfCurrentEntry = offsetOfCurrentEntry + suffixLength + 4;
						}
				} else {
					offsetOfCurrentEntry = offsetOfCurrentEntry + 776;
				}
			} catch (CICSWSDLException e) {
				RuntimeException exc = new RuntimeException("Unexpected error.");
				exc.initCause(e);
				throw exc;
			}
		} // end for numOperationNames
		// Copied into an array in index order.
		operationNames = new String[opList.size()];
		for (int i = 0; i < opList.size(); i++) {
			operationNames[i] = opList.get(i);
		}
	}

	@Override
	public String[] getOperationNames() {
		return operationNames;
	}

	private List<QName> abstractTypes = null;

	private void setAbstractTypes(byte[] wsBindFileContents) {

		ArrayList<QName> typeList = new ArrayList<QName>();
		try {
			// Only product 1 files at runtime level 2.1 or later are scanned; for any other file
			// the list is empty, never null.
			if ((getWSBindProductNumber() == 1) && RuntimeLevelHelper.supportsRuntimeLevel_2_1(getMinimumRuntimeLevel())) {
	
	
				int numOperationNames = ByteArray.byteArrayToInt(wsBindFileContents, 288);
	
				int offsetOfIndex = ByteArray.byteArrayToInt(wsBindFileContents, 284);
				int offsetOfCurrentEntry = offsetOfIndex;
	
				for (int i = 0; i < numOperationNames; i++) {
					byte mep = wsBindFileContents[offsetOfCurrentEntry + 511];
					if (mep == ((byte) -128)) {
						// Abstract-type entries hold the local part in their first 255 bytes and
						// the namespace in the next 255, the reverse of the QName constructor's
						// argument order.
						String nameSpace = ByteArray.byteArrayToString(wsBindFileContents, offsetOfCurrentEntry + 255, 255,
								WSBind.US_EBCDIC, WSBindProcessor.TRIM);
						String localPart = ByteArray.byteArrayToString(wsBindFileContents, offsetOfCurrentEntry + 0, 255,
								WSBind.US_EBCDIC, WSBindProcessor.TRIM);
						QName qName = new QName(nameSpace, localPart);
						typeList.add(qName);
					}
					// Same stride rule as in setOperationNames.
					if ((getWSBindProductNumber() == 1) && RuntimeLevelHelper.supportsRuntimeLevel_3_0(getMinimumRuntimeLevel())) {
							offsetOfCurrentEntry = offsetOfCurrentEntry + 1544;
							if (RuntimeLevelHelper.supportsRuntimeLevel_4_0(getMinimumRuntimeLevel())) {
								int suffixLength = ByteArray.byteArrayToInt(wsBindFileContents, offsetOfCurrentEntry, 4);
								offsetOfCurrentEntry = offsetOfCurrentEntry + suffixLength + 4;
							}
					} else {
						offsetOfCurrentEntry = offsetOfCurrentEntry + 776;
					}
				}
			}
		} catch (CICSWSDLException e) {
			RuntimeException exc = new RuntimeException("Unexpected error.");
			exc.initCause(e);
			throw exc;
		}
		abstractTypes = typeList;
	}

	@Override
	public List<QName> getAbstractTypes() {
		return abstractTypes;
	}

	private String wsdlFileName = null;

	private void setWSDLFileName(byte[] wsBindFileContents) {
		// 255 bytes at 293, straight after the flags byte (283), index offset (284), entry count
		// (288) and SOAP style byte (292).
		wsdlFileName = ByteArray.byteArrayToString(wsBindFileContents, 293, 255, WSBind.US_EBCDIC, WSBindProcessor.TRIM);
	}

	@Override
	public String getWSDLFileName() {
		return wsdlFileName;
	}

	@Override
	public void setWSDLFileName(String wsdlFilename) {
		updateWSBindFile(wsdlFilename, 293, 255);
		this.wsdlFileName = wsdlFilename;
	}

	private String wsdl20FileName = null;

	private void setWSDL20FileName(byte[] wsBindFileContents) {

		String fileName = null;

		try {
			// Product 1 at runtime level 2.0 or later only; null otherwise.
			if (getWSBindProductNumber() == 1 && RuntimeLevelHelper.supportsRuntimeLevel_2_0(getMinimumRuntimeLevel())) {
				fileName = ByteArray.byteArrayToString(wsBindFileContents, 1381, 255, WSBind.US_EBCDIC,
						WSBindProcessor.TRIM);
			}
		} catch (CICSWSDLException e) {
			RuntimeException exc = new RuntimeException("Unexpected error.");
			exc.initCause(e);
			throw exc;
		}

		wsdl20FileName = fileName;
	}

	@Override
	public String getWSDL20FileName() {
		return wsdl20FileName;
	}

	@Override
	public void setWSDL20FileName(String wsdlFilename) {
		try {
			// Does nothing when the file has no such field, leaving wsdl20FileName unchanged.
			if (getWSBindProductNumber() == 1 && RuntimeLevelHelper.supportsRuntimeLevel_2_0(getMinimumRuntimeLevel())) {
				updateWSBindFile(wsdlFilename, 1381, 255);
				this.wsdl20FileName = wsdlFilename;
			}
		} catch (CICSWSDLException e) {
			RuntimeException exc = new RuntimeException("Unexpected error.");
			exc.initCause(e);
			throw exc;
		}
	}

	private boolean syncOnReturn = false;

	private void setSyncOnReturn(byte[] wsBindFileContents) {
		// Bit 32 of the flags byte at 283; the field defaults to false.
		if ((wsBindFileContents[283] & 32) == 32) {
			syncOnReturn = true;
		}
	}

	@Override
	public boolean isSyncOnReturn() {
		return syncOnReturn;
	}

	@Override
	public void setSyncOnReturn(boolean syncOnReturn) {
		// Sets or clears only bit 32 (223 is 0xDF). For example, 0x1A | 32 gives 0x3A and 0x3A &
		// 223 gives 0x1A, with the other flag bits untouched.
		if (syncOnReturn == true) {
			globalWsBindFileContents[283] = (byte) (globalWsBindFileContents[283] | 32);
		} else {
			globalWsBindFileContents[283] = (byte) (globalWsBindFileContents[283] & 223);
		}
		this.syncOnReturn = syncOnReturn;
	}

	private boolean jsonTopDown = false;
	private boolean jsonRESTful = false;

	/**
	 * Bits 4 and 2 of the flags byte at 283; both fields default to false.
	 */
	private void setJSONBits(byte[] wsBindFileContents) {
		if ((wsBindFileContents[283] & 4) == 4) {
			this.jsonTopDown = true;
		}
		if ((wsBindFileContents[283] & 2) == 2) {
			jsonRESTful = true;
		}
	}

	public boolean isJSONTopDown() {
		return jsonTopDown;
	}

	public boolean isJSONRESTful() {
		return jsonRESTful;
	}

	private String requestChannelFileName = null;

	private void setRequestChannelFileName(byte[] wsBindFileContents) {
		String fileName = null;

		try {
			// Gated on runtime level 3.0 or later with no product check; 256 bytes at 2208,
			// followed by the response file name at 2464.
			if (RuntimeLevelHelper.supportsRuntimeLevel_3_0(getMinimumRuntimeLevel())) {
				fileName = ByteArray.byteArrayToString(wsBindFileContents, 2208, 256, WSBind.US_EBCDIC,
						WSBindProcessor.TRIM);
			}
		} catch (CICSWSDLException e) {
			RuntimeException exc = new RuntimeException("Unexpected error.");
			exc.initCause(e);
			throw exc;
		}

		requestChannelFileName = fileName;
	}

	@Override
	public String getRequestChannelFileName() {
		return requestChannelFileName;
	}

	private String responseChannelFileName = null;

	private void setResponseChannelFileName(byte[] wsBindFileContents) {
		String fileName = null;

		try {
			if (RuntimeLevelHelper.supportsRuntimeLevel_3_0(getMinimumRuntimeLevel())) {
				fileName = ByteArray.byteArrayToString(wsBindFileContents, 2464, 256, WSBind.US_EBCDIC,
						WSBindProcessor.TRIM);
			}
		} catch (CICSWSDLException e) {
			RuntimeException exc = new RuntimeException("Unexpected error.");
			exc.initCause(e);
			throw exc;
		}

		responseChannelFileName = fileName;
	}

	@Override
	public String getResponseChannelFileName() {
		return responseChannelFileName;
	}

	@Override
	public void setRequestChannelFileName(String fileName) {
		try {
			// Like the other level-gated setters, this does nothing below runtime level 3.0.
			if (RuntimeLevelHelper.supportsRuntimeLevel_3_0(getMinimumRuntimeLevel())) {
				updateWSBindFile(fileName, 2208, 256);
				this.requestChannelFileName = fileName;
			}
		} catch (CICSWSDLException e) {
			RuntimeException exc = new RuntimeException("Unexpected error.");
			exc.initCause(e);
			throw exc;
		}
	}

	@Override
	public void setResponseChannelFileName(String fileName) {
		try {
			if (RuntimeLevelHelper.supportsRuntimeLevel_3_0(getMinimumRuntimeLevel())) {
				updateWSBindFile(fileName, 2464, 256);
				this.responseChannelFileName = fileName;
			}
		} catch (CICSWSDLException e) {
			RuntimeException exc = new RuntimeException("Unexpected error.");
			exc.initCause(e);
			throw exc;
		}
	}

	private String requestChannelName = null;
	private ByteArray requestChannelNameAsByteArray = null;

	/**
	 * Nulls in the 16 bytes at 2720 are rewritten to EBCDIC blanks in the shared array itself, so
	 * the change also reaches the saveWSBindFile output.
	 */
	private void setRequestChannelName(byte[] wsBindFileContents) {
		String channelName = null;

		try {
			if (RuntimeLevelHelper.supportsRuntimeLevel_3_0(getMinimumRuntimeLevel())) {

				// the 16-byte channel name may be null padded; turn the nulls into EBCDIC blanks
				int end = 2736; 
				for (int i = 2720; i < end; i++) { 
					if (wsBindFileContents[i] == 0)
						wsBindFileContents[i] = 0x40; // replace null with a "blank."
				}
				channelName = ByteArray.byteArrayToString(wsBindFileContents, 2720, 16, WSBind.US_EBCDIC,
						WSBindProcessor.TRIM);
				// only keep the raw bytes when the name does not start with a blank or null
				if (wsBindFileContents[2720] != 0 && wsBindFileContents[2720] != 0x40)
					requestChannelNameAsByteArray = new ByteArray(wsBindFileContents, 2720, 16, true);
			}
		} catch (Exception e) {
			RuntimeException exc = new RuntimeException("Unexpected error.");
			exc.initCause(e);
			throw exc;
		}

		requestChannelName = channelName;
	}

	@Override
	public String getRequestChannelName() {
		return requestChannelName;
	}

	public ByteArray getRequestChannelNameAsByteArray() {
		return requestChannelNameAsByteArray;
	}

	private String responseChannelName = null;

	/**
	 * Its blanking loop covers 2720 to 2751, both the request name and this 16-byte response name
	 * at 2736, again in the shared array.
	 */
	private void setResponseChannelName(byte[] wsBindFileContents) {
		String channelName = null;

		try {
			if (RuntimeLevelHelper.supportsRuntimeLevel_3_0(getMinimumRuntimeLevel())) {

				int end = 2752; 
				for (int i = 2720; i < end; i++) {
					if (wsBindFileContents[i] == 0)
						wsBindFileContents[i] = 0x40; // replace null with a "blank."
				}
				channelName = ByteArray.byteArrayToString(wsBindFileContents, 2736, 16, WSBind.US_EBCDIC,
						WSBindProcessor.TRIM);
			}
		} catch (CICSWSDLException e) {
			RuntimeException exc = new RuntimeException("Unexpected error.");
			exc.initCause(e);
			throw exc;
		}

		responseChannelName = channelName;
	}

	@Override
	public String getResponseChannelName() {
		return responseChannelName;
	}

	@Override
	public void setRequestChannelName(String channelName) {
		try {
			if (RuntimeLevelHelper.supportsRuntimeLevel_3_0(getMinimumRuntimeLevel())) {
				updateWSBindFile(channelName, 2720, 16);
				this.requestChannelName = channelName;
			}
		} catch (CICSWSDLException e) {
			RuntimeException exc = new RuntimeException("Unexpected error.");
			exc.initCause(e);
			throw exc;
		}
	}

	@Override
	public void setResponseChannelName(String channelName) {
		try {
			if (RuntimeLevelHelper.supportsRuntimeLevel_3_0(getMinimumRuntimeLevel())) {
				updateWSBindFile(channelName, 2736, 16);
				this.responseChannelName = channelName;
			}
		} catch (CICSWSDLException e) {
			RuntimeException exc = new RuntimeException("Unexpected error.");
			exc.initCause(e);
			throw exc;
		}
	}

	/**
	 * Same test as getMode: a target program name means provider.
	 */
	@Override
	public Mode getModeEnum() {
		if (getTargetProgramName() != null) {
			return IWSBindFile.Mode.MODE_PROVIDER;
		} else {
			return IWSBindFile.Mode.MODE_REQUESTER;
		}
	}

	@Override
	public WSBindProductNumber getWSBindProductNumberEnum() {
		// Any product number other than 1, -1 or -2 gives null.
		byte byteWSBindProductNumber = getWSBindProductNumber();
		if (byteWSBindProductNumber == 1)
			return IWSBindFile.WSBindProductNumber.PRODUCT_CICS;
		if (byteWSBindProductNumber == ((byte) -1))
			return IWSBindFile.WSBindProductNumber.PRODUCT_VENDOR_V1;
		if (byteWSBindProductNumber == ((byte) -2))
			return IWSBindFile.WSBindProductNumber.PRODUCT_VENDOR_V2;
		return null;
	}

	@Override
	public MinimumRuntimeLevel getMinimumRuntimeLevelEnum() {
		// Vendor V1 files report level 1.0 directly, consistent with the 0 that
		// setMinimumRuntimeLevel stores for them.
		if (getWSBindProductNumberEnum().equals(IWSBindFile.WSBindProductNumber.PRODUCT_VENDOR_V1))
			return IWSBindFile.MinimumRuntimeLevel.RUNTIME_LEVEL_1_0;
		// Bytes 0 to 10 map in order, so for example 7 is RUNTIME_LEVEL_4_0; any other value gives
		// null.
		byte byteMinimumRuntimeLevel = getMinimumRuntimeLevel();
		if (byteMinimumRuntimeLevel == 0)
			return IWSBindFile.MinimumRuntimeLevel.RUNTIME_LEVEL_1_0;
		if (byteMinimumRuntimeLevel == 1)
			return IWSBindFile.MinimumRuntimeLevel.RUNTIME_LEVEL_1_1;
		if (byteMinimumRuntimeLevel == 2)
			return IWSBindFile.MinimumRuntimeLevel.RUNTIME_LEVEL_1_2;
		if (byteMinimumRuntimeLevel == 3)
			return IWSBindFile.MinimumRuntimeLevel.RUNTIME_LEVEL_2_0;
		if (byteMinimumRuntimeLevel == 4)
			return IWSBindFile.MinimumRuntimeLevel.RUNTIME_LEVEL_2_1;
		if (byteMinimumRuntimeLevel == 5)
			return IWSBindFile.MinimumRuntimeLevel.RUNTIME_LEVEL_2_2;
		if (byteMinimumRuntimeLevel == 6)
			return IWSBindFile.MinimumRuntimeLevel.RUNTIME_LEVEL_3_0;
		if (byteMinimumRuntimeLevel == 7)
			return IWSBindFile.MinimumRuntimeLevel.RUNTIME_LEVEL_4_0;
		if (byteMinimumRuntimeLevel == 8)
			return IWSBindFile.MinimumRuntimeLevel.RUNTIME_LEVEL_4_1;
		if (byteMinimumRuntimeLevel == 9)
			return IWSBindFile.MinimumRuntimeLevel.RUNTIME_LEVEL_4_2;
		if (byteMinimumRuntimeLevel == 10)
			return IWSBindFile.MinimumRuntimeLevel.RUNTIME_LEVEL_4_3;
		return null;
	}

	@Override
	public MappingLevel getMappingLevelEnum() {
		// Mapping levels run one ahead of runtime levels: 8 is MAPPING_LEVEL_4_0 where runtime
		// level 7 is 4.0. Zero and values above 11 give null.
		int mappingLevel = getMappingLevel();
		switch (mappingLevel) {
		case -1:
			return IWSBindFile.MappingLevel.MAPPING_VENDOR;
		case -2:
			return IWSBindFile.MappingLevel.MAPPING_XML_ONLY;
		case 1:
			return IWSBindFile.MappingLevel.MAPPING_LEVEL_1_0;
		case 2:
			return IWSBindFile.MappingLevel.MAPPING_LEVEL_1_1;
		case 3:
			return IWSBindFile.MappingLevel.MAPPING_LEVEL_1_2;
		case 4:
			return IWSBindFile.MappingLevel.MAPPING_LEVEL_2_0;
		case 5:
			return IWSBindFile.MappingLevel.MAPPING_LEVEL_2_1;
		case 6:
			return IWSBindFile.MappingLevel.MAPPING_LEVEL_2_2;
		case 7:
			return IWSBindFile.MappingLevel.MAPPING_LEVEL_3_0;
		case 8:
			return IWSBindFile.MappingLevel.MAPPING_LEVEL_4_0;
		case 9:
			return IWSBindFile.MappingLevel.MAPPING_LEVEL_4_1;
		case 10:
			return IWSBindFile.MappingLevel.MAPPING_LEVEL_4_2;
		case 11:
			return IWSBindFile.MappingLevel.MAPPING_LEVEL_4_3;
		default:
			return null;
		}
	}

	@Override
	public TargetProgramInterface getTargetProgramInterfaceEnum() {
		// Values other than 1, 2 and 3 give null.
		byte byteTargetProgramInterface = getTargetProgramInterface();
		if (byteTargetProgramInterface == 1)
			return IWSBindFile.TargetProgramInterface.PGMINT_CHANNEL;
		if (byteTargetProgramInterface == 2)
			return IWSBindFile.TargetProgramInterface.PGMINT_COMMAREA;
		if (byteTargetProgramInterface == 3)
			return IWSBindFile.TargetProgramInterface.PGMINT_REQUESTER;
		return null;
	}

	private WSBindOperationEntry[] wsBindOperationEntries = null;

	private void setWSBindOperationEntries(byte[] wsBindFileContents) throws ICMException, IOException,
			CICSWSDLException {
		// Fills both wsBindOperationEntries and dataTypes in a single pass over the index.
		processWSBindIndex(wsBindFileContents);

	}

	public WSBindOperationEntry[] getOperations() throws ICMException, CICSWSDLException, IOException {
		// Returns the array built during construction itself.
		return this.wsBindOperationEntries;
	}
	
	public Map<QName, WSBindAbstractTypeEntry> getDataTypes() throws ICMException, IOException, CICSWSDLException {
		return this.dataTypes;
	}
	
	private void processWSBindIndex(byte[] wsBindFileContents) throws ICMException, IOException,
			CICSWSDLException {
		// Created before the early return, so getDataTypes is non-null even for product -1 files,
		// which get an empty operation array.
		dataTypes = new HashMap<QName, WSBindAbstractTypeEntry>();
		if (getWSBindProductNumber() == -1) {
			this.wsBindOperationEntries = new WSBindOperationEntry[0];
			return;
		}

		int operationNum = getNumberOfOperations();
		List<WSBindOperationEntry> operations = new ArrayList<WSBindOperationEntry>();

		int offsetOfCurrentEntry = getFirstIndexOffset();
		int lengthOfOneIndexEntry = 0;
		byte minRuntimeLevel = getMinimumRuntimeLevel();

		// Base entry length; the 4.0 suffix step below checks only the runtime level.
		if ((getWSBindProductNumber() == 1) && RuntimeLevelHelper.supportsRuntimeLevel_3_0(minRuntimeLevel)) {
			lengthOfOneIndexEntry = 1544;
		} else {
			lengthOfOneIndexEntry = 776;
		}
		
		/*
		 * 
		 * For each operation...
		 */
		for (int i = 0; i < operationNum; i++) {
			int lengthOfCurrentIndexEntry = lengthOfOneIndexEntry;

			// At 4.0 each entry is followed by a 4-byte suffix length and that many suffix bytes,
			// and the entry objects receive the combined length; for example, base 1544 plus
			// suffix 100 gives 1648.
			if (RuntimeLevelHelper.supportsRuntimeLevel_4_0(minRuntimeLevel)) {
				int suffixLength = ByteArray.byteArrayToInt(wsBindFileContents, offsetOfCurrentEntry
						+ lengthOfOneIndexEntry, 4);
				lengthOfCurrentIndexEntry = lengthOfCurrentIndexEntry + suffixLength + 4;
			}
			// now check to see whether this is an abstract type
			// we already know the total length of this index entry so this is the only duplicate part of what happens in the
			// constructor
			byte mep = wsBindFileContents[offsetOfCurrentEntry + 511];
			// 0x80 at byte 511 marks an abstract type, which goes into dataTypes keyed by QName
			// instead of into the operation list.
			if (mep != ((byte) 0x80)) {
				WSBindOperationEntry wsbOpEntry = new WSBindOperationEntry(wsBindFileContents,
						offsetOfCurrentEntry, lengthOfCurrentIndexEntry, getMappingLevel(), getCCSID(),
						this.useNamespaces, getMinimumRuntimeLevel());
				operations.add(wsbOpEntry);
			} else {
				WSBindAbstractTypeEntry wsbOpEntry = new WSBindAbstractTypeEntry(wsBindFileContents,
						offsetOfCurrentEntry, lengthOfCurrentIndexEntry, getMappingLevel(), getCCSID(), getMinimumRuntimeLevel());
				dataTypes.put(wsbOpEntry.getQName(),wsbOpEntry);
			}
			// Overwritten for every entry, so the HTTP method flags reported below come from the
			// last index entry walked, whatever its kind.
			httpMethods = wsBindFileContents[offsetOfCurrentEntry + 510];
			offsetOfCurrentEntry = offsetOfCurrentEntry + lengthOfCurrentIndexEntry;
					
		} // end for numOperationNames
		this.wsBindOperationEntries = new WSBindOperationEntry[operations.size()];
		for (int i = 0; i < operations.size(); i++) {
			this.wsBindOperationEntries[i] = operations.get(i);
		}

	}
	
	/**
	 * Stays zero when there are no entries, so each supportsHTTP method then returns false.
	 */
	private byte httpMethods = (byte) 0x00;
	
	public boolean supportsHTTPGet() {
		// Both sides promote to int with sign extension, so a set top bit gives -128 on each side
		// and the test holds.
		return (httpMethods & (byte) 0x80) == ((byte) 0x80);
	}

	public boolean supportsHTTPPost() {
		// The remaining masks 0x40, 0x20, 0x10 and 0x08 are positive as ints and need no cast.
		return (httpMethods & 0x40) == 0x40;
	}

	public boolean supportsHTTPPut() {
		return (httpMethods & 0x20) == 0x20;
	}

	public boolean supportsHTTPDelete() {
		return (httpMethods & 0x10) == 0x10;
	}

	
	public boolean supportsHTTPHead() {
		return (httpMethods & 0x08) == 0x08;
	}

	/*
	 * Now the getters for the ICM side.
	 */

	// the next 5 are straightforward getters

	public String getWSBindEyeCatcher() {
		// These getters read the retained array, so they need releaseData false. The header holds
		// the eyecatcher at 0, the length at 8, the timestamp at 12, the product at 24, the
		// runtime level at 25, the minor version at 26, the name at 28 and the flags at 283.
		return ByteArray.byteArrayToString(globalWsBindFileContents, 0, 8, WSBind.US_EBCDIC, WSBindProcessor.TRIM);
	}

	public int getWSBindLength() {
		return ByteArray.byteArrayToInt(globalWsBindFileContents, 8);
	}
	
	public int getMinorVersion() throws ICMLengthException {
		// Two-byte value at 26, between the runtime level byte and the 255-byte name at 28.
		return ByteArray.byteArrayToInt(globalWsBindFileContents, 26,2);
	}

	public String getWSBindName() {
		return ByteArray.byteArrayToString(globalWsBindFileContents, 28, 255,
				WSBind.US_EBCDIC, WSBindProcessor.TRIM);
	}
	
	public byte getFlagsByte() {
		return globalWsBindFileContents[283];
	}

	private int offsetOfIndex = -1;

	private void setFirstIndexOffset(byte[] wsBindFileContents) {
		// Int at 284; setMappingLevel and the name walks read the same value directly.
		this.offsetOfIndex = ByteArray.byteArrayToInt(wsBindFileContents, 284);
	}

	public int getFirstIndexOffset() {
		return this.offsetOfIndex;
	}

	private int numberOfIndexEntries = -1;

	private void setNumberOfOperations(byte[] wsBindFileContents) {
		// Int at 288. It counts abstract-type entries as well as operations, since
		// processWSBindIndex walks this many entries of both kinds.
		this.numberOfIndexEntries = ByteArray.byteArrayToInt(wsBindFileContents, 288);
	}

	public int getNumberOfOperations() {
		return this.numberOfIndexEntries;
	}

	public enum SoapStyle {
		RPC, DOCUMENT
	}

	private SoapStyle soapStyle = null;

	/**
	 * Byte 292: 0 is RPC and 1 is DOCUMENT; anything else throws a RuntimeException that the
	 * constructor does not wrap.
	 */
	private void setSOAPStyle(byte[] wsBindFileContents) {
		byte soapStyleByte = wsBindFileContents[292];
		switch (soapStyleByte) {
		case 0:
			soapStyle = SoapStyle.RPC;
			break;
		case 1:
			soapStyle = SoapStyle.DOCUMENT;
			break;
		default:
			throw new RuntimeException("Unsupported SoapStyle: " + soapStyleByte);
		}
	}
	public SoapStyle getSoapStyle() {
		return soapStyle;
	}
	
	public byte getValidation() {
		// The block from 1338 holds validation (1 byte), last-modify (8), tranid (4), userid (8),
		// pipeline (8), urimap (8) and the state byte at 1375.
		return globalWsBindFileContents[1338];
	}

	public String getLastModify() {
		return ByteArray
				.byteArrayToString(globalWsBindFileContents, 1339, 8, WSBind.US_EBCDIC, WSBindProcessor.TRIM);
	}

	public String getPipelineName() {
		return ByteArray
				.byteArrayToString(globalWsBindFileContents, 1359, 8, WSBind.US_EBCDIC, WSBindProcessor.TRIM);
	}

	public String getURIMap() {
		// Provider mode only; null for requesters.
		if (getMode())
			return null;
		return ByteArray
				.byteArrayToString(globalWsBindFileContents, 1367, 8, WSBind.US_EBCDIC, WSBindProcessor.TRIM);

	}

	public byte getState() {
		return globalWsBindFileContents[1375];
	}

	private int ccsid = -1;
	private int altCcsid = -1;
	private boolean useNamespaces=true;
	

	private void setCCSID(byte[] wsBindFileContents) {
		// Zero for non-product-1 files or below runtime level 1.2, which is what getCCSID then
		// returns and what processWSBindIndex hands to each entry.
		ccsid = 0;

		try {

			if ((getWSBindProductNumber() == 1) && RuntimeLevelHelper.supportsRuntimeLevel_1_2(getMinimumRuntimeLevel())) {
				ccsid = ByteArray.byteArrayToInt(wsBindFileContents, 1376);
			}
			
			if ((getWSBindProductNumber() == 1) && RuntimeLevelHelper.supportsRuntimeLevel_4_0(getMinimumRuntimeLevel())) {
				// Int at 2752, directly after the two 16-byte channel names at 2720 and 2736.
				altCcsid = ByteArray.byteArrayToInt(wsBindFileContents, 2752);
			}
			
		} catch (CICSWSDLException e) {
			RuntimeException exc = new RuntimeException("Unexpected error.");
			exc.initCause(e);
			throw exc;
		}
	}
	
	public int getCCSID() throws ICMException, CICSWSDLException {
		return ccsid;
	}
	
	public byte getWSDLSOAPFlags() {
		byte flag = (byte) 0x00;

		try {
			if (getWSBindProductNumber() == 1 && RuntimeLevelHelper.supportsRuntimeLevel_1_2(getMinimumRuntimeLevel())) {
				// Byte at 1380, after the 4-byte CCSID at 1376; zero when the gate fails.
				flag = globalWsBindFileContents[1380];
			}
		} catch (CICSWSDLException e) {
			RuntimeException exc = new RuntimeException("Unexpected error.");
			exc.initCause(e);
			throw exc;
		}
		return flag;
	}

	public String getOperationNamespace() {
		String operation_namespace = null;

		try {
			if (getWSBindProductNumber() == 1 && RuntimeLevelHelper.supportsRuntimeLevel_2_1(getMinimumRuntimeLevel())) {
				// 255 bytes at 1636, after the WSDL 2.0 file name (1381 + 255); the port name
				// follows at 1891.
				operation_namespace = ByteArray.byteArrayToString(globalWsBindFileContents, 1636, 255, WSBind.US_EBCDIC,
						WSBindProcessor.TRIM);
			}
		} catch (CICSWSDLException e) {
			RuntimeException exc = new RuntimeException("Unexpected error.");
			exc.initCause(e);
			throw exc;
		}
		return operation_namespace;
	}

	public String getPortName() {
		String port_name = null;

		try {
			if (getWSBindProductNumber() == 1 && RuntimeLevelHelper.supportsRuntimeLevel_2_1(getMinimumRuntimeLevel())) {
				port_name = ByteArray.byteArrayToString(globalWsBindFileContents, 1891, 255, WSBind.US_EBCDIC, WSBindProcessor.TRIM);
			}
		} catch (CICSWSDLException e) {
			RuntimeException exc = new RuntimeException("Unexpected error.");
			exc.initCause(e);
			throw exc;
		}
		return port_name;
	}

	public int getWSAEprLength() throws ICMLengthException {
		int wsa_epr_length = 0;

		try {
			if (getWSBindProductNumber() == 1 && RuntimeLevelHelper.supportsRuntimeLevel_3_0(getMinimumRuntimeLevel())) {
				// Two-byte length at 2146 and 4-byte offset at 2148, both after the port name
				// (1891 + 255 = 2146).
				wsa_epr_length = ByteArray.byteArrayToInt(globalWsBindFileContents, 2146, 2);
			}
		} catch (CICSWSDLException e) {
			RuntimeException exc = new RuntimeException("Unexpected error.");
			exc.initCause(e);
			throw exc;
		}
		return wsa_epr_length;
	}

	public int getWSAEprOffset() {
		int wsa_epr_offset = 0;

		try {
			if (getWSBindProductNumber() == 1 && RuntimeLevelHelper.supportsRuntimeLevel_3_0(getMinimumRuntimeLevel())) {
				wsa_epr_offset = ByteArray.byteArrayToInt(globalWsBindFileContents, 2148);
			}
		} catch (CICSWSDLException e) {
			RuntimeException exc = new RuntimeException("Unexpected error.");
			exc.initCause(e);
			throw exc;
		}
		return wsa_epr_offset;
	}

	public int getVendorMetaLength() {

		// Vendor V2 only: ints at 2164 and 2168, after the converter interface size at 2160; 0
		// otherwise.
		if (getWSBindProductNumber() == -2) {
			return ByteArray.byteArrayToInt(globalWsBindFileContents, 2164);
		}
		return 0;
	}

	public int getVendorMetaOffset() {

		if (getWSBindProductNumber() == -2) {
			return ByteArray.byteArrayToInt(globalWsBindFileContents, 2168);
		}

		return 0;
	}

	public String getWSRRequestChannelDescFile() {
		String wsr_request_channel_desc_file = null;

		// Requester mode only, reading the same bytes as getRequestChannelFileName; null in
		// provider mode, for products other than 1, or below runtime level 3.0.
		if (getMode()) {
			try {
				if (getWSBindProductNumber() == 1
						&& RuntimeLevelHelper.supportsRuntimeLevel_3_0(getMinimumRuntimeLevel())) {
					wsr_request_channel_desc_file = ByteArray.byteArrayToString(globalWsBindFileContents, 2208,
							256, WSBind.US_EBCDIC, WSBindProcessor.TRIM);
				}
			} catch (CICSWSDLException e) {
				RuntimeException exc = new RuntimeException("Unexpected error.");
				exc.initCause(e);
				throw exc;
			}
		}
		return wsr_request_channel_desc_file;
	}

	public String getWSRRequestChannelName() {
		String wsr_request_channel_name = null;

		if (getMode()) {
			try {
				if (getWSBindProductNumber() == 1
						&& RuntimeLevelHelper.supportsRuntimeLevel_3_0(getMinimumRuntimeLevel())) {
					// By this point the constructor has already blanked any nulls in this field,
					// because both that step and this read need runtime level 3.0 or later.
					wsr_request_channel_name = ByteArray.byteArrayToString(globalWsBindFileContents, 2720, 16,
							WSBind.US_EBCDIC, WSBindProcessor.TRIM);
				}
			} catch (CICSWSDLException e) {
				RuntimeException exc = new RuntimeException("Unexpected error.");
				exc.initCause(e);
				throw exc;
			}
		}
		return wsr_request_channel_name;
	}

	public String getWSRResponseChannelDescFile() {
		String wsr_response_channel_desc_file = null;

		// Provider mode only, the reverse of the two request getters.
		if (!getMode()) {
			try {
				if (getWSBindProductNumber() == 1
						&& RuntimeLevelHelper.supportsRuntimeLevel_3_0(getMinimumRuntimeLevel())) {
					wsr_response_channel_desc_file = ByteArray.byteArrayToString(globalWsBindFileContents, 2464,
							256, WSBind.US_EBCDIC, WSBindProcessor.TRIM);
				}
			} catch (CICSWSDLException e) {
				RuntimeException exc = new RuntimeException("Unexpected error.");
				exc.initCause(e);
				throw exc;
			}
		}
		return wsr_response_channel_desc_file;
	}

	public String getWSRResponseChannelName() {
		String wsr_response_channel_name = null;

		if (!getMode()) {
			try {
				if (getWSBindProductNumber() == 1
						&& RuntimeLevelHelper.supportsRuntimeLevel_3_0(getMinimumRuntimeLevel())) {
					wsr_response_channel_name = ByteArray.byteArrayToString(globalWsBindFileContents, 2736, 16,
							WSBind.US_EBCDIC, WSBindProcessor.TRIM);
				}
			} catch (CICSWSDLException e) {
				RuntimeException exc = new RuntimeException("Unexpected error.");
				exc.initCause(e);
				throw exc;
			}
		}
		return wsr_response_channel_name;
	}

	public boolean useNamespaces() {
		// Value given to the constructor; passed to each WSBindOperationEntry but not to
		// abstract-type entries.
		return this.useNamespaces;
	}
	
	public int getAltCCSID()
	{
		// Stays -1 unless the file is product 1 at runtime level 4.0 or later.
		return altCcsid;
	}


}
