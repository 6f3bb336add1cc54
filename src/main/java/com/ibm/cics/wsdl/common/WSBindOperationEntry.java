/*
 * Holds one operation entry, or one abstract-type entry, of a binary web-service binding. The
 * entry is either built from a name, request and response ICMs, an MEP and an HTTP method, or
 * decoded from a fixed-layout record in a byte array. The byte-array constructor reads name,
 * signature, HTTP byte, MEP byte, ICM offsets and SOAP action, and at newer runtime levels also
 * reads WS-Addressing actions, each with a one-byte flag. An MEP byte of 0x80 switches the record
 * to an abstract-type layout. createFaultActionTable and readFaultTable write and read the same
 * variable-length fault table: a marker byte, a three-byte count, twelve-byte index entries and
 * then a data area.
 */
package com.ibm.cics.wsdl.common;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.impl.ICMImplFromWSBind;
import com.ibm.cics.schema.util.ByteArray;
import com.ibm.cics.schema.util.CodePageHelper;
import com.ibm.cics.schema.utils.RuntimeLevelHelper;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.ws2ls.WSAddressingFault;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

public class WSBindOperationEntry {
    static final String COPYRIGHT = "Licensed Materials - Property of Example Corp 5655-Y04 (c) Copyright Example Corp. 2004, 2015 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

    /**
     * The operation name as known to CICS.
     */
    private String opName;
    /**
     * Set only by the byte-array constructor, to the raw 255 name bytes before decoding; the other
     * constructor leaves it null.
     */
    private byte[] opNameBytes; // The opName encoded in bytes
    private String signature;
    /**
     * Built on the first call to getSignatureSet and reused afterwards, so a later setSignature
     * does not change it.
     */
    private Set <String> signatureSet = null; /* List of the words in the signature attribute */
    private String soapAction;
    private String inputAction;
    private byte inActionFlag;
    private String outputAction;
    private byte outActionFlag;
    private List<WSAddressingFault> faultActions;
    private byte fltActionFlag;
    private ICM inputICM;
    private ICM outputICM;

    private int inputICMOffset;
    private int outputICMOffset;
    /**
     * Holds whichever numbering the constructor received: the MEP_IN_OUT-style values from the
     * first constructor, or the raw signed byte (0x01, 0x02, 0x04, 0x08, or -128 for 0x80) from
     * the byte-array constructor.
     */
    private int mep = -1;

    public static final int MEP_UNSPECIFIED = -1;
    public static final int MEP_IN_OUT = 1;
    public static final int MEP_IN_ONLY = 2;
    public static final int MEP_ROBUST_IN_ONLY = 3;
    public static final int MEP_IN_OPTIONAL_OUT = 4;

    public static final byte MEP_IN_ONLY_WSBIND = 0x01;
    public static final byte MEP_IN_OUT_WSBIND = 0x02;
    public static final byte MEP_ROBUST_IN_ONLY_WSBIND = 0x04;
    public static final byte MEP_IN_OPTIONAL_OUT_WSBIND = 0x08;
    public static final byte MEP_ABSTRACT_TYPE_WSBIND = (byte) 0x80;

    /**
     * 0x80 | 0x7e evaluates to 0xFE, which is 254.
     */
    public static final int MEP_ABSTRACT_TYPE = 0x80 | 0x7e;

    private int httpMethod = -1;
    public static final int HTTP_UNSPECIFIED = -1;
    public static final int HTTP_GET = 1;
    public static final int HTTP_POST = 2;

    protected static final int LENGTH_OF_NAME = 255;
    protected static final int LENGTH_OF_SIGNATURE = 255;
    protected static final int LENGTH_OF_SOAPACTION = 255;
    protected static final int LENGTH_OF_INPUTACTION = 255;
    protected static final int LENGTH_OF_OUTPUTACTION = 255;
    protected static final int LENGTH_OF_FAULTACTION = 255;
    protected static final int LENGTH_OF_TYPE_NAME = 255;
    protected static final int LENGTH_OF_TYPE_NAME_NAMESPCAE = 255;

    /**
     * ICM offsets in the record are four-byte fields, while the HTTP and MEP values take one byte
     * each.
     */
    protected static final int LENGTH_OF_OFFSET = 4;
    protected static final int LENGTH_OF_HTTP_BITS = 1;
    protected static final int LENGTH_OF_MEP_BITS = 1;

    private String typeName;
    private String typeNameNS;
    private ICM typeICM;
    private int typeICMOffset;

    private static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");
    private static final Charset CHARSET_CP037 = Charset.forName("Cp037");

    private static final int LENGTH_OF_NUM_OF_ENTRIES = 3;
    private static final int LENGTH_OF_FAULT_OFFSET = 3;
    private static final int LENGTH_OF_LENGTH = 1;
    /**
     * Each index entry holds three pairs of a 3-byte offset and a 1-byte length, so it is 12 bytes
     * long.
     */
    private static final int LENGTH_OF_FAULT_INDEX_ENTRY =
        LENGTH_OF_FAULT_OFFSET + LENGTH_OF_LENGTH	+ // Offset of name in first data table
        LENGTH_OF_FAULT_OFFSET + LENGTH_OF_LENGTH 	+ // Offset of namespace in first data table
        LENGTH_OF_FAULT_OFFSET + LENGTH_OF_LENGTH;   	// Offset of action in first data table

    public WSBindOperationEntry(String OperationName, ICM requestICM, ICM responseICM, 
            int mep, int httpMethod) {

        opName = OperationName;
        inputICM = requestICM;
        outputICM = responseICM;
        this.mep = mep;    
        this.httpMethod = httpMethod;

        inputICMOffset = 0;
        outputICMOffset = 0;

        // Example: MEP_IN_OUT with a request ICM and a null response ICM is stored as MEP_IN_ONLY;
        // if both ICMs are null, the MEP stays MEP_IN_OUT.
        if (mep == MEP_IN_OUT && responseICM == null && requestICM != null) {
            this.mep = MEP_IN_ONLY;
        }
    }

    /**
     * Returns the operation name as CICS knows it
     */
    public String getName() {
        return opName;
    }

    /**
     * Returns the operation name as encoded in the bytes (if applicable)
     */
    public byte[] getNameBytes() {
        return opNameBytes;
    }

    public void setSignature(String sig) {
        signature = sig;
    }

    public String getSignature() {
        return signature;
    }

    /*
     *  Get a set containing the signature split into individual words
     */
    public Set<String> getSignatureSet() {

        if (signatureSet != null)
            return signatureSet;

        signatureSet = new HashSet<String>();
        // Splits on spaces only; runs of spaces produce no empty tokens, and repeated words
        // collapse into one set element.
        StringTokenizer st = new StringTokenizer(signature," ");
        while (st.hasMoreTokens()) {
            signatureSet.add(st.nextToken());
        }  
        return signatureSet;
    }

    public void setSoapAction(String sa) {
        soapAction = sa;
    }

    protected String getSoapAction() {
        // Maps null to an empty string so callers always receive a String.
        if (soapAction == null) return "";
        return soapAction;
    }

    public void setInputAction(String sa) {
        inputAction = sa;
    }

    protected String getInputAction() {
        if (inputAction == null) return "";
        return inputAction;
    }

    public void setOutputAction(String sa) {
        outputAction = sa;
    }

    protected String getOutputAction() {
        if (outputAction == null) return "";
        return outputAction;
    }

    public void setFaultActions(List<WSAddressingFault> fa) {
        faultActions = fa;
    }

    protected List<WSAddressingFault> getFaultActions() {
        return faultActions;
    }

    protected String getPre_4_0_FaultAction() {
        // Use the second fault action when there is more than one, otherwise the first
        if (faultActions.size() > 1)
            return faultActions.get(1).getCICSAddressingAction();
        else
            return faultActions.get(0).getCICSAddressingAction();
    }

    private byte [] faultActionTable = null;
    /**
     * Create runtime 4.0 data for the fault actions, and return
     * 
     * @return the fault action table, or an empty array for an abstract type
     * @throws IOException
     */

    protected byte[] createFaultActionTable() throws ICMException, 
    UnsupportedEncodingException, 
    IOException, 
    Exception {
        // Once built, the table is cached, so later changes to faultActions are not reflected in
        // it.
        if (faultActionTable != null) return faultActionTable;

        ByteArrayOutputStream faultTable = new ByteArrayOutputStream();
        ByteArrayOutputStream dataTable = new ByteArrayOutputStream();
        int numFaultActions = 0;

        // When mep equals MEP_ABSTRACT_TYPE, an empty array is returned and nothing is cached.
        if (mep != MEP_ABSTRACT_TYPE) {	
            numFaultActions = faultActions.size();

            // Write the table prefix byte and the number of entries
            faultTable.write(-29);
            // write(int) emits only the low byte of -29, which is the byte readFaultTable compares
            // against -29.
            faultTable.write(ByteArray.numToByteArray(numFaultActions, LENGTH_OF_NUM_OF_ENTRIES));


            int dataTableCursor = 0; // Start of the data table after all the headers
            dataTableCursor += 4; // The prefix and entry count at the start
            // Offsets count from the start of the table. Example: with two faults the data area
            // begins at 4 + 2 * 12 = 28.
            dataTableCursor += (numFaultActions * LENGTH_OF_FAULT_INDEX_ENTRY);

            for(int i = 0; i < numFaultActions; i++) {	    

                WSAddressingFault currentFault = faultActions.get(i);

                String localName = "";
                if (currentFault.getFaultQname() != null) 
                    localName = currentFault.getFaultQname().getLocalPart();
                // Each call appends an offset and a length to the index and the bytes to the data
                // area. The name, namespace, action order fixes the layout that readFaultTable
                // expects.
                dataTableCursor = addStringToFaultTables(faultTable, dataTable, localName, dataTableCursor, CHARSET_UTF8);

                String namespace = "";
                if (currentFault.getFaultQname() != null) 
                    namespace = currentFault.getFaultQname().getNamespaceURI();
                dataTableCursor = addStringToFaultTables(faultTable, dataTable, namespace, dataTableCursor, CHARSET_UTF8);

                String s = currentFault.getCICSAddressingAction();
                // Example: "Xabc" becomes X"abc", which is two characters longer; readFaultTable
                // skips the first two bytes and drops the last one, giving back abc.
                String action = new String(s.charAt(0) + "\"" + s.substring(1) + "\"");
                dataTableCursor = addStringToFaultTables(faultTable, dataTable, action, dataTableCursor, WSBind.US_EBCDIC);
            }

            // Append the data table to the header table
            faultTable.write(dataTable.toByteArray());
            faultActionTable = faultTable.toByteArray();
            return faultActionTable;
        }
        else return new byte[0];   
    }

    private int addStringToFaultTables(ByteArrayOutputStream faultTable,
            ByteArrayOutputStream dataTable, 
            String s, 
            int dataTableCursor,
            Charset encoding) throws ICMException, IOException, Exception {
        // The 3-byte offset comes first and the 1-byte length follows it, once the string is
        // encoded.
        faultTable.write(ByteArray.numToByteArray(dataTableCursor, LENGTH_OF_FAULT_OFFSET));
        byte [] bytes = ByteArray.toCodePageByteArray(s, -1, encoding);
        dataTable.write(bytes);
        faultTable.write(ByteArray.numToByteArray(bytes.length, LENGTH_OF_LENGTH));
        // Returning the advanced cursor gives the next string its offset in the data area.
        return dataTableCursor + bytes.length;
    }

    public void setInputICM(ICM icm) {
        inputICM = icm;
    }

    public ICM getInputICM() {
        return inputICM;
    }

    public void setOutputICM(ICM icm) {
        outputICM = icm;
    }

    public ICM getOutputICM() {
        return outputICM;
    }

    protected void setInputICMOffset(int o) {
        inputICMOffset = o;
    }

    public int getInputICMOffset() {
        return inputICMOffset;
    }

    protected void setOutputICMOffset(int o) {
        outputICMOffset = o;
    }

    public int getOutputICMOffset() {
        return outputICMOffset;
    }

    public int getMEP() {
        return mep;
    }

    public int getHTTPMethod() {
        return httpMethod;	
    }

    public WSBindOperationEntry(
            byte[] WSBindContents, 
            int operationOffset,
            int operationLength,
            int mappingLevel,
            int CCSID,
            boolean useNamespaces,
            byte runtimeLevel) 
    throws ICMException, IOException, CICSWSDLException {

        // The entry is not versioned: if the MEP byte is 0x80, read an abstract type
        // structure, otherwise read an operation structure.

        mep = WSBindContents[operationOffset + 511];

        Charset current_codepage = CodePageHelper.resolveCCSID(CCSID);
        // An unresolvable CCSID falls back to the default code page rather than failing.
        if (current_codepage == null) {
            // Fall back to the default code page
            current_codepage = CodePageHelper.getDefaultCodePage();
        }

        if (mep == MEP_ABSTRACT_TYPE_WSBIND) {

            // Abstract type
            typeName = ByteArray.byteArrayToString(WSBindContents, operationOffset + 0, LENGTH_OF_TYPE_NAME, current_codepage, true);
            typeNameNS = ByteArray.byteArrayToString(WSBindContents, operationOffset + (0 + LENGTH_OF_TYPE_NAME), LENGTH_OF_TYPE_NAME_NAMESPCAE, current_codepage, true);        
            // The ICM offset of the abstract type sits at 512, where the operation layout keeps
            // the input ICM offset.
            typeICMOffset = ByteArray.byteArrayToInt(WSBindContents, operationOffset + (512)); // and then the offset

            typeICM = new ICMImplFromWSBind(
                    WSBindContents, 
                    typeICMOffset,
                    current_codepage, useNamespaces);
            // An abstract-type entry carries only typeICM, so both operation ICMs are cleared.
            inputICM = null;
            outputICM = null;
        }
        else {

            opNameBytes = new byte[LENGTH_OF_NAME];
            System.arraycopy(WSBindContents, operationOffset + 0 , opNameBytes, 0 , LENGTH_OF_NAME);
            opName = ByteArray.byteArrayToString(WSBindContents, operationOffset + 0 , LENGTH_OF_NAME, current_codepage, true);
            signature = ByteArray.byteArrayToString(WSBindContents, operationOffset + (0 + LENGTH_OF_NAME), LENGTH_OF_SIGNATURE, current_codepage, true);

            // HTTP byte at offset 510, right after the two 255-byte text fields.
            httpMethod = WSBindContents[operationOffset + (0 + LENGTH_OF_NAME + LENGTH_OF_SIGNATURE)];

            // The server data
            if (mappingLevel == -2 || mappingLevel == -1) {
                inputICMOffset = 0; // not in the struct
                outputICMOffset = 0;
            }
            else {
                inputICMOffset = ByteArray.byteArrayToInt(WSBindContents, operationOffset + (0 + LENGTH_OF_NAME + LENGTH_OF_SIGNATURE 
                        + LENGTH_OF_HTTP_BITS + LENGTH_OF_MEP_BITS ));

                // For an in-only record the output offset is not read; for other MEPs it is read
                // at offset 516.
                if(mep == MEP_IN_ONLY_WSBIND ) {
                    outputICMOffset = 0;
                }
                else {
                    outputICMOffset = ByteArray.byteArrayToInt(WSBindContents, operationOffset  + (0 + LENGTH_OF_NAME + LENGTH_OF_SIGNATURE 
                            + LENGTH_OF_HTTP_BITS + LENGTH_OF_MEP_BITS + LENGTH_OF_OFFSET  ));
                }
            }

            // An offset of zero means that no ICM is present.
            if (inputICMOffset != 0) {
                ICM InputICM = new ICMImplFromWSBind(
                        WSBindContents, 
                        inputICMOffset,
                        current_codepage, useNamespaces);
                inputICM = InputICM;
            }
            else {
                inputICM = null;
            }

            if (outputICMOffset != 0) {
                ICM OutputICM = new ICMImplFromWSBind(
                        WSBindContents, 
                        outputICMOffset,
                        current_codepage, useNamespaces);
                outputICM = OutputICM;
            }
            else {
                outputICM = null;
            }

            typeICM = null;

            // SOAP action at 520 (512 + 4 + 4), decoded with WSBind.US_EBCDIC rather than with the
            // resolved code page.
            soapAction = ByteArray.byteArrayToString(WSBindContents, operationOffset + (0 + LENGTH_OF_NAME + LENGTH_OF_SIGNATURE 
                    + LENGTH_OF_HTTP_BITS + LENGTH_OF_MEP_BITS + LENGTH_OF_OFFSET + LENGTH_OF_OFFSET), LENGTH_OF_SOAPACTION, WSBind.US_EBCDIC, true);
        }

        // Continuing the layout: 520 + 255 = 775, so the input action starts at 776 with its flag
        // at 1031, the output action at 1032 with its flag at 1287, and the fault action at 1288
        // with its flag at 1543.
        if (RuntimeLevelHelper.supportsRuntimeLevel_3_0(runtimeLevel)) {
            // WS-Addressing actions, each followed by a one-byte flag
            inputAction = ByteArray.byteArrayToString(
                    WSBindContents, 
                    operationOffset + 776, 
                    LENGTH_OF_INPUTACTION, 
                    current_codepage,
                    true);

            inActionFlag = WSBindContents[operationOffset + 1031];

            outputAction = ByteArray.byteArrayToString(
                    WSBindContents, 
                    operationOffset + 1032, 
                    LENGTH_OF_OUTPUTACTION, 
                    current_codepage,
                    true);

            outActionFlag = WSBindContents[operationOffset + 1287];

            // Below runtime level 4.0, one fault action is read from a fixed field, with a null
            // QName. At 4.0 and above, this constructor leaves faultActions unset.
            if (!RuntimeLevelHelper.supportsRuntimeLevel_4_0(runtimeLevel)) {
                faultActions = new ArrayList<WSAddressingFault>(1);
                faultActions.add(new WSAddressingFault(null, ByteArray.byteArrayToString(
                        WSBindContents, operationOffset + 1288, 
                        LENGTH_OF_FAULTACTION, 
                        current_codepage,
                        true)));

                fltActionFlag = WSBindContents[operationOffset + 1543];
            }
        }
    }    

    /**
     *  This method reads a fault actions table from RUNTIME.
     * @param source
     * @param offset
     * @return the fault actions read from the table
     */
    public static List<WSAddressingFault> readFaultTable(byte [] source,
            int offset) throws Exception {

        // The first byte must be the marker written by createFaultActionTable; any other value
        // stops parsing.
        if (source[offset] != -29) {
            throw new RuntimeException("INTERNAL ERROR: Bad fault table");
        }

        // The count takes three bytes after the marker, and the index entries start at offset + 4.
        int numFaultTableEntries = ByteArray.byteArrayToInt(source, offset + 1, 3);

        List <WSAddressingFault> faultActions = new ArrayList<WSAddressingFault>(numFaultTableEntries);

        int offsetOfTableEntry = offset + 4;
        /**
         * Read each table entry in turn
         */
        for (int i = 0; i < numFaultTableEntries ; i++) {

            int offsetOfLocalName = ByteArray.byteArrayToInt(source, offsetOfTableEntry, 3);
            int lengthOfLocalName = ByteArray.byteArrayToInt(source, offsetOfTableEntry + 3, 1);
            // Entry offsets are relative to the start of the table, hence offset +
            // offsetOfLocalName.
            String localName = new String(source, offset + offsetOfLocalName, lengthOfLocalName, CHARSET_UTF8);

            int offsetOfNS = ByteArray.byteArrayToInt(source, offsetOfTableEntry + 4, 3);
            int lengthOfNS = ByteArray.byteArrayToInt(source, offsetOfTableEntry + 7, 1);
            String ns = new String(source, offset + offsetOfNS, lengthOfNS, CHARSET_UTF8);

            int offsetOfAction = ByteArray.byteArrayToInt(source, offsetOfTableEntry + 8, 3);
            // The stored length includes the leading character and the two quotes, hence the minus
            // 3 below. A length under 3 gives a negative count, and the String constructor then
            // throws.
            int lengthOfAction = ByteArray.byteArrayToInt(source, offsetOfTableEntry + 11, 1);
            // Skip the leading character and the surrounding quotes
            String action = new String(source, offset +  offsetOfAction + 2, lengthOfAction - 3 , CHARSET_CP037);

            QName faultQName = new QName(ns, localName);
            faultActions.add(new WSAddressingFault(faultQName, action));

            // Moves to the next 12-byte index entry.
            offsetOfTableEntry += LENGTH_OF_FAULT_INDEX_ENTRY;
        }	 
        return faultActions;
    }

    /* ABSTRACT TYPE PARTS */
    public String getTypeName() {
        return typeName;
    }

    public String getTypeNameNS() {
        return typeNameNS;
    }

    public ICM getTypeICM() {
        return typeICM;
    }	

    public byte getInActionFlag() {
        // The three action flags are read only at runtime level 3.0 and above, and the fault flag
        // only below 4.0; otherwise they keep the byte default of zero.
        return inActionFlag;
    }

    public byte getOutActionFlag() {
        return outActionFlag;
    }

    public byte getFltActionFlag() {
        return fltActionFlag;
    }
}
