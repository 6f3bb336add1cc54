package com.ibm.cics.wsdl.common;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.util.ByteArray;
import com.ibm.cics.schema.util.CodePageHelper;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.schema.utils.RuntimeLevelHelper;
import com.ibm.cics.wsdl.CICSWSDLException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * This class represents a WSBind file.
 */
public class WSBind
{

   /** Copyright Notice. */
   static final String COPYRIGHT =
   "Licensed Materials - Property of Example Corp 5655-Y04 (c) Copyright Example Corp. 2004, 2016 All Rights Reserved. "
            + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule "
            + "Contract with Example Corp.";

   /** Source code control system identifier. */
   private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

   /** The system-dependent line separator retrieved from system properties. */
   private static final String LINE_SEPARATOR = System.getProperty("line.separator");

   /** A flag whose value indicates whether validation should be used. */
   private static final int VALIDATION = 0;

   /** A String containing just one blank space. */
   private static final String BLANK_SPACE = " ";

   /** The US EBCDIC character set. */
   protected static final Charset US_EBCDIC = Charset.forName("Cp037");

   // **********************************
   // Values used in the WSBind
   // ********************************

   /**
    * A byte representing the soap action as being supplied.
    */
   protected static final char SUPPLIED_ACTION = 'S';

   /** The length of the WSBind eyecatcher field. */
   protected static final int LENGTH_OF_EYECATCHER = 8;
   /**
    * The WSBind eyecatcher
    */
   protected static final String EYE_CATCHER = ">WSBIND<";

   /**
    * The length of the "length of wsbind buffer".
    */
   protected static final int LENGTH_OF_WSBIND_LENGTH = 4;
   /**
    * The offset of the "length of wsbind buffer".
    */
   protected static final int OFFSET_OF_WSBIND_LENGTH = LENGTH_OF_EYECATCHER;

   /**
    * The length of the wsbind buffer timestamp field.
    */
   protected static final int LENGTH_OF_TIMESTAMP = 12;
   /**
    * The offset of the wsbind buffer timestamp field.
    */
   protected static final int OFFSET_OF_TIMESTAMP = OFFSET_OF_WSBIND_LENGTH
            + LENGTH_OF_WSBIND_LENGTH;

   /**
    * The length of the typeName field.
    */
   protected static final int LENGTH_OF_TYPE_NAME = 255;
   /**
    * The offset of the typeName field.
    */
   protected static final int OFFSET_OF_TYPE_NAME = 0;

   /**
    * The length of the typeNameNamespace field.
    */
   protected static final int LENGTH_OF_TYPE_NAME_NAMESPACE = 255;
   /**
    * The offset of the typeNameNamespace field.
    */
   protected static final int OFFSET_OF_TYPE_NAME_NAMESPACE = OFFSET_OF_TYPE_NAME
            + LENGTH_OF_TYPE_NAME;

   /**
    * CICS ID
    */
   public static final byte CICS_PRODUCT_NUMBER = (byte) 0x01;

   /**
    * Description: Vendor Number, held in the first byte of an int field.
    * <p>
    * Written for vendor WSBind files below runtime level 1.2.
    */
   protected static final int VENDOR_PRODUCT_NUMBER = 0xFF000000;

   /**
    * Description: Vendor Number 0xFF. See also VENDOR_PRODUCT_NUMBER
    */
   public static final byte VENDOR_PRODUCT_NUMBER_ORIG = (byte) 0xFF;

   /**
    * Description: Vendor Number 0xFE, written for vendor WSBind files at runtime level 1.2 and
    * above. See also VENDOR_PRODUCT_NUMBER
    */
   public static final byte VENDOR_PRODUCT_NUMBER_1_2 = (byte) 0xFE;

   /**
    * Length in bytes of the productNumber field in the WSBind buffer.
    */
   private static final int LENGTH_OF_PRODUCT_NUMBER = 1;

   /**
    * Offset of the productNumber field in the WSBind buffer.
    */
   protected static final int OFFSET_OF_PRODUCT_NUMBER = OFFSET_OF_TIMESTAMP
            + LENGTH_OF_TIMESTAMP;

   /**
    * Field whose value indicates the "major" version number of the WSBind.
    */
   public static final byte MAJOR_VERSION_1 = (byte) 0;

   /**
    * Values of the major version byte at offset 25. Each one is the index of its name in
    * MAJOR_VER_AS_STRING.
    */
   public static final byte MAJOR_VERSION_1_1 = (byte) 1;

   public static final byte MAJOR_VERSION_1_2 = (byte) 2;

   public static final byte MAJOR_VERSION_2 = (byte) 3;

   public static final byte MAJOR_VERSION_2_1 = (byte) 4;

   public static final byte MAJOR_VERSION_2_2 = (byte) 5;

   public static final byte MAJOR_VERSION_3_0 = (byte) 6;

   public static final byte MAJOR_VERSION_4_0 = (byte) 7;

   public static final byte MAJOR_VERSION_4_1 = (byte) 8;

   public static final byte MAJOR_VERSION_4_2 = (byte) 9;

   public static final byte MAJOR_VERSION_4_3 = (byte) 10;

   /** Length in bytes of major version field in the WSBind buffer. */
   private static final int LENGTH_OF_MAJOR_VERSION = 1;

   /** Offset of major version field in the WSBind buffer. */
   protected static final byte OFFSET_OF_MAJOR_VERSION = OFFSET_OF_PRODUCT_NUMBER
            + LENGTH_OF_PRODUCT_NUMBER;

   /**
    * Must stay in the same order as the MAJOR_VERSION values, which index it.
    */
   public static final String[] MAJOR_VER_AS_STRING =
      {"1.0", "1.1", "1.2", "2.0", "2.1", "2.2", "3.0", "4.0", "4.1", "4.2", "4.3"};

   /**
    * Values present in the minor version field of the WSBind
    */
   protected static final byte[] MINOR_VERSION_1 = new byte[]
            {(byte) 0, (byte) 1};

   /**
    * Only MINOR_VERSION_1 differs from 0, 0.
    */
   protected static final byte[] MINOR_VERSION_1_1 = new byte[]
            {(byte) 0, (byte) 0};

   protected static final byte[] MINOR_VERSION_1_2 = new byte[]
            {(byte) 0, (byte) 0};

   protected static final byte[] MINOR_VERSION_2 = new byte[]
            {(byte) 0, (byte) 0};

   protected static final byte[] MINOR_VERSION_2_1 = new byte[]
            {(byte) 0, (byte) 0};

   protected static final byte[] MINOR_VERSION_2_2 = new byte[]
            {(byte) 0, (byte) 0};

   protected static final byte[] MINOR_VERSION_3_0 = new byte[]
            {(byte) 0, (byte) 0};

   protected static final byte[] MINOR_VERSION_4_0 = new byte[]
            {(byte) 0, (byte) 0};

   protected static final byte[] MINOR_VERSION_4_1 = new byte[]
            {(byte) 0, (byte) 0};

   protected static final byte[] MINOR_VERSION_4_2 = new byte[]
            {(byte) 0, (byte) 0};

   protected static final byte[] MINOR_VERSION_4_3 = new byte[]
            {(byte) 0, (byte) 0};

   /** Offset of minor version field in the WSBind buffer. */
   protected static final int OFFSET_OF_MINOR_VERSION = OFFSET_OF_MAJOR_VERSION
            + LENGTH_OF_MAJOR_VERSION;

   /** length in bytes of the minor version field. */
   private static final int LENGTH_OF_MINOR_VERSION = 2;

   /**
    * Length in bytes of the wsbindName field.
    */
   protected static final int LENGTH_OF_WSBIND_NAME = 255;

   /**
    * Offset of the wsbindName field.
    */
   protected static final int OFFSET_OF_WSBIND_NAME = OFFSET_OF_MINOR_VERSION
            + LENGTH_OF_MINOR_VERSION;

   /**
    * Length of the flags byte
    */
   private static final int LENGTH_OF_FLAGS_BYTE = 1;

   /**
    * Offset of the flags byte
    */
   protected static final int OFFSET_OF_FLAGS_BYTE = OFFSET_OF_WSBIND_NAME + LENGTH_OF_WSBIND_NAME;

   /**
    * Length of the indexOffset field.
    */
   private static final int LENGTH_OF_INDEX_OFFSET = 4;

   /**
    * Offset of the indexOffset field.
    */
   protected static final int OFFSET_OF_INDEX_OFFSET = OFFSET_OF_FLAGS_BYTE + LENGTH_OF_FLAGS_BYTE;

   /**
    * Length of the numEntries field.
    */
   protected static final int LENGTH_OF_NUM_ENTRIES = 4;

   /**
    * Offset of the numEntries field.
    */
   protected static final int OFFSET_OF_NUM_ENTRIES = OFFSET_OF_INDEX_OFFSET
            + LENGTH_OF_INDEX_OFFSET;

   /**
    * Length of the byte specifying the style attribute.
    */
   private static final int LENGTH_OF_SOAP_STYLE = 1;

   /**
    * Offset of the single byte <br>
    * specifying the style attribute.
    */
   protected static final int OFFSET_OF_SOAP_STYLE = OFFSET_OF_NUM_ENTRIES + LENGTH_OF_NUM_ENTRIES;

   // ***********************************************************************
   // Main Section of header
   // **********************************************************************

   /**
    * The length of the wsdlName field.
    */
   protected static final int LENGTH_OF_WSDL_NAME = 255;
   /**
    * The offset of the wsdlName field.
    */
   protected static final int OFFSET_OF_WSDL_NAME = OFFSET_OF_SOAP_STYLE + LENGTH_OF_SOAP_STYLE;

   /**
    * The length of the bindingName field.
    */
   protected static final int LENGTH_OF_BINDING_NAME = 255;
   /**
    * The offset of the bindingName field.
    */
   protected static final int OFFSET_OF_BINDING_NAME = OFFSET_OF_WSDL_NAME + LENGTH_OF_WSDL_NAME;

   /**
    * The length of the name used for PgmName.
    */
   protected static final int LENGTH_OF_PGMNAME = 8;
   /**
    * The offset of the name used for PgmName.
    */
   protected static final int OFFSET_OF_PGMNAME = OFFSET_OF_BINDING_NAME + LENGTH_OF_BINDING_NAME;

   /**
    * The length of the uri field.
    */
   protected static final int LENGTH_OF_URI = 255;
   /**
    * The offset of the uri field.
    */
   protected static final int OFFSET_OF_URI = OFFSET_OF_PGMNAME + LENGTH_OF_PGMNAME;

   /**
    * The length of the endpoint field.
    */
   protected static final int LENGTH_OF_ENDPOINT = 255;
   /**
    * The offset of the endpoint field.
    */
   protected static final int OFFSET_OF_ENDPOINT = OFFSET_OF_URI + LENGTH_OF_URI;

   /**
    * Channel/Command Area Value.
    */
   public static final byte PGMINT_CHANNEL = (byte) 0x01;

   /**
    * Channel/Command Area Value.
    */
   public static final byte PGMINT_COMMAREA = (byte) 0x02;

   /**
    * Channel/Command Area Value.
    */
   public static final byte PGMINT_NOTAPPLIC = (byte) 0x03;

   /**
    * The length of the pgmInterface field.
    */
   private static final int LENGTH_OF_PGMINTERFACE = 1;

   /**
    * The offset of the pgmInterface field.
    */
   protected static final int OFFSET_OF_PGMINTERFACE = OFFSET_OF_ENDPOINT + LENGTH_OF_ENDPOINT;

   /**
    * The length of the contId field.
    */
   protected static final int LENGTH_OF_CONTID = 16;
   /**
    * The offset of the contId field.
    */
   protected static final int OFFSET_OF_CONTID = OFFSET_OF_PGMINTERFACE + LENGTH_OF_PGMINTERFACE;

   /**
    * The length of the validation field.
    */
   private static final int LENGTH_OF_VALIDATION = 1;

   /**
    * The offset of the validation field.
    */
   protected static final int OFFSET_OF_VALIDATION = OFFSET_OF_CONTID + LENGTH_OF_CONTID;

   /**
    * The length of the lastModified field.
    */
   protected static final int LENGTH_OF_LAST_MODIFIED = 8;
   /**
    * The offset of the lastModified field.
    */
   protected static final int OFFSET_OF_LAST_MODIFIED = OFFSET_OF_VALIDATION + LENGTH_OF_VALIDATION;

   /**
    * The length of the tranid field.
    */
   protected static final int LENGTH_OF_TRANID = 4;

   /**
    * The offset of the tranid field.
    */
   protected static final int OFFSET_OF_TRANID = OFFSET_OF_LAST_MODIFIED + LENGTH_OF_LAST_MODIFIED;

   /**
    * The length of the secId filed.
    */
   protected static final int LENGTH_OF_SECID = 8;

   /**
    * The offset of the secId.
    */
   protected static final int OFFSET_OF_SECID = OFFSET_OF_TRANID + LENGTH_OF_TRANID;

   /**
    * The length of the name used for PipelineName.
    */
   protected static final int LENGTH_OF_PIPELINE = 8;
   /**
    * The offset of the name used for PipelineName.
    */
   protected static final int OFFSET_OF_PIPELINE = OFFSET_OF_SECID + LENGTH_OF_SECID;

   /**
    * The length of the name used for URIMapName.
    */
   protected static final int LENGTH_OF_URIMAP = 8;
   /**
    * The offset of the name used for URIMapName.
    */
   protected static final int OFFSET_OF_URIMAP = OFFSET_OF_PIPELINE + LENGTH_OF_PIPELINE;

   /**
    * The length of the state field.
    */
   private static final int LENGTH_OF_STATE = 1;

   /**
    * The offset of the state field.
    */
   protected static final int OFFSET_OF_STATE = OFFSET_OF_URIMAP + LENGTH_OF_URIMAP;

   /**
    * The length of the header section.
    */
   private static final int LENGTH_OF_HEADER_SECTION = OFFSET_OF_STATE + LENGTH_OF_STATE;

   // ***********************************************************************
   // End of Main Section of header
   // *************************************************************************

   // ***********************************************************************
   // V1.2 Version Section of header
   // *************************************************************************
   /**
    * Length in bytes of the CCSID field
    */
   protected static final int LENGTH_OF_CCSID = 4;
   /**
    * Offset of the CCSID field
    */
   protected static final int OFFSET_OF_CCSID = LENGTH_OF_HEADER_SECTION;

   /**
    * Length of empty space 1.2 section
    */
   private static final int LENGTH_OF_EMPTY_SPACE_1_2 = 772;

   // ************************************************************************
   // Ver 2.0 Section
   // ************************************************************************
   /**
    * Length in bytes of the Version byte (major version)
    */
   private static final int LENGTH_OF_VER_BYTE = 1;
   /**
    * Offset of the version byte (major version)
    */
   protected static final int OFFSET_OF_VER_BYTE = OFFSET_OF_CCSID + LENGTH_OF_CCSID;

   /**
    * Length in bytes of the WSDL name and namespace filed
    */
   protected static final int LENGTH_OF_WSDL_NAME_2_0 = 255;
   /**
    * Offset of the WSDL name
    */
   protected static final int OFFSET_OF_WSDL_NAME_2_0 = OFFSET_OF_VER_BYTE + LENGTH_OF_VER_BYTE;

   /**
    * Length in bytes of the WSDL namespace filed
    */
   protected static final int LENGTH_OF_WSDL_NAMESPACE = 255;

   /**
    * Offset of the WSDL namespace field
    */
   protected static final int OFFSET_OF_WSDL_NAMESPACE = OFFSET_OF_WSDL_NAME_2_0
            + LENGTH_OF_WSDL_NAME_2_0;

   /**
    * Length in bytes of the port namespace name filed
    */
   protected static final int LENGTH_OF_PORT_NS_NAME = 255;

   /**
    * Offset of the port namespace name field
    */
   protected static final int OFFSET_OF_PORT_NS_NAME = OFFSET_OF_WSDL_NAMESPACE
            + LENGTH_OF_WSDL_NAMESPACE;

   /**
    * Length in bytes of the endpoint reference length filed
    */
   protected static final int LENGTH_OF_ENDPOINT_LENGTH = 2;

   /**
    * Offset of the endpoint reference length field
    */
   protected static final int OFFSET_OF_ENDPOINT_LENGTH = OFFSET_OF_PORT_NS_NAME
            + LENGTH_OF_PORT_NS_NAME;

   /**
    * Length in bytes of the endpoint offset field
    */
   protected static final int LENGTH_OF_ENDPOINT_OFFSET = 4;

   /**
    * Offset of the endpoint reference offset field
    */
   protected static final int OFFSET_OF_ENDPOINT_OFFSET = OFFSET_OF_ENDPOINT_LENGTH
            + LENGTH_OF_ENDPOINT_LENGTH;

   /**
    * Length of empty space 2.0 section
    */
   private static final int LENGTH_OF_EMPTY_SPACE_2_0 = 516;

   /**
    * Offset of empty space 2.0 section
    */
   private static final int OFFSET_OF_EMPTY_SPACE_2_0 = WSBind.OFFSET_OF_WSDL_NAME_2_0
            + WSBind.LENGTH_OF_WSDL_NAME_2_0;

   /**
    * Length of empty space 2.1
    */
   private static final int LENGTH_OF_EMPTY_SPACE_2_1 = 6;

   /**
    * Length in bytes of the vendor converter name field
    */
   protected static final int LENGTH_OF_VENDOR_CONVERTER_NAME = 8;

   /**
    * Offset of the vendor converter name field
    */
   protected static final int OFFSET_OF_VENDOR_CONVERTER_NAME = OFFSET_OF_ENDPOINT_OFFSET
            + LENGTH_OF_ENDPOINT_OFFSET;

   /**
    * Length in bytes of the vendor converter buffer's length
    */
   protected static final int
            LENGTH_OF_VENDOR_BUFFER_LENGTH = 4;

   /**
    * Offset of the vendor converter buffer's length
    */
   protected static final int
            OFFSET_OF_VENDOR_BUFFER_LENGTH =
                     OFFSET_OF_VENDOR_CONVERTER_NAME
                              + LENGTH_OF_VENDOR_CONVERTER_NAME;

   /**
    * Length in bytes of the vendor meta-data buffer's length
    */
   private static final int
            LENGTH_OF_VENDOR_META_DATA_LENGTH = 4;

   /**
    * Offset of the vendor meta-data buffer's length
    */
   protected static final int
            OFFSET_OF_VENDOR_META_DATA_LENGTH =
                     OFFSET_OF_VENDOR_BUFFER_LENGTH
                              + LENGTH_OF_VENDOR_BUFFER_LENGTH;

   /**
    * Length in bytes of the vendor meta-data buffer's length
    */
   private static final int
            LENGTH_OF_OFFSET_OF_VENDOR_META_DATA = 4;

   /**
    * Offset of the vendor meta-data buffer
    */
   protected static final int
            OFFSET_OF_OFFSET_OF_VENDOR_META_DATA =
                     OFFSET_OF_VENDOR_META_DATA_LENGTH
                              + LENGTH_OF_VENDOR_META_DATA_LENGTH;

   //
   // Length of empty space within vendor data
   //
   private static final int LENGTH_OF_VENDOR_RESERVED = 30;

   /**
    * the offset of the reserved field must be located at the position if there was a vendor present.
    * As there might not be the field has to have a constant value for all bind files
    */
   private static final int OFFSET_OF_VENDOR_RESERVED =
            WSBind.OFFSET_OF_VENDOR_META_DATA_LENGTH + WSBind.LENGTH_OF_VENDOR_META_DATA_LENGTH
                     + WSBind.LENGTH_OF_OFFSET_OF_VENDOR_META_DATA;

   /**
    * Length in bytes of the total area reserved for vendor specific data.
    */
   private static final int TOTAL_LENGTH_OF_VENDOR_BYTES =
            WSBind.LENGTH_OF_VENDOR_CONVERTER_NAME + WSBind.LENGTH_OF_VENDOR_BUFFER_LENGTH
                     + WSBind.LENGTH_OF_VENDOR_META_DATA_LENGTH
                     + WSBind.LENGTH_OF_OFFSET_OF_VENDOR_META_DATA + LENGTH_OF_VENDOR_RESERVED;

   //
   // length of empty space after field that contains the end of 1_2 header
   // should be 6 bytes to make 1_2 header a multiple of 8
   private static final int LENGTH_OF_POST_VENDOR_PADDING_BYTES = 6;

   /**
    * Offset of the padding bytes
    */
   private static final int
            OFFSET_OF_POST_VENDOR_PADDING_BYTES =
                     OFFSET_OF_VENDOR_RESERVED
                              + LENGTH_OF_VENDOR_RESERVED;
   /**
    * The following fields are 3.0 fields inserted at the end of the first
    * header. They hold the channel description files and the channel names.
    */

   /**
    * Length in bytes of the request channel description file name
    */
   protected static final int LENGTH_OF_REQ_CHANNEL_DESCRIPTION_FILE = 256;

   /**
    * Offset of the request channel description file
    */
   protected static final int
            OFFSET_OF_REQ_CHANNEL_DESCRIPTION_FILE =
                     OFFSET_OF_POST_VENDOR_PADDING_BYTES + LENGTH_OF_POST_VENDOR_PADDING_BYTES;

   /**
    * Length in bytes of the response channel description file name
    */
   protected static final int LENGTH_OF_RESP_CHANNEL_DESCRIPTION_FILE = 256;

   /**
    * Offset of the response channel description file
    */
   protected static final int
            OFFSET_OF_RESP_CHANNEL_DESCRIPTION_FILE =
                     OFFSET_OF_REQ_CHANNEL_DESCRIPTION_FILE
                              + LENGTH_OF_REQ_CHANNEL_DESCRIPTION_FILE;

   /**
    * Length in bytes of the request channel name
    */
   protected static final int LENGTH_OF_REQ_CHANNEL_NAME = 16;

   /**
    * Offset of the request channel name
    */
   protected static final int
            OFFSET_OF_REQ_CHANNEL_NAME =
                     OFFSET_OF_RESP_CHANNEL_DESCRIPTION_FILE
                              + LENGTH_OF_RESP_CHANNEL_DESCRIPTION_FILE;

   /**
    * Length in bytes of the response channel name
    */
   protected static final int LENGTH_OF_RESP_CHANNEL_NAME = 16;

   /**
    * Offset of the response channel name
    */
   protected static final int
            OFFSET_OF_RESP_CHANNEL_NAME =
                     OFFSET_OF_REQ_CHANNEL_NAME + LENGTH_OF_REQ_CHANNEL_NAME;

   /**
    * Length in bytes of the alt CCSID field
    */
   protected static final int LENGTH_OF_ALT_CCSID = 4;

   /**
    * Offset of the alt CCSID field
    */
   protected static final int
            OFFSET_OF_ALT_CCSID =
                     OFFSET_OF_RESP_CHANNEL_NAME + LENGTH_OF_RESP_CHANNEL_NAME;

   /**
    * Length of the operation name.
    */
   protected static final int LENGTH_OF_OPERATION_NAME = 255;

   /**
    * Offset of the operation name.
    */
   protected static final int OFFSET_OF_OPERATION_NAME = 0;

   /**
    * Length of the operation signature
    */
   protected static final int LENGTH_OF_OPERATION_SIGNATURE = 255;

   /**
    * Offset of the operation signature.
    */
   protected static final int OFFSET_OF_OPERATION_SIGNATURE = OFFSET_OF_OPERATION_NAME
            + LENGTH_OF_OPERATION_NAME;

   /**
    * Length in bytes of the HTTP method field
    */
   private static final int LENGTH_OF_HTTP_BITS = 1;

   /**
    * Offset of the HTTP method field.
    */
   protected static final int
             OFFSET_OF_HTTP_BITS = OFFSET_OF_OPERATION_SIGNATURE + LENGTH_OF_OPERATION_SIGNATURE;

   /**
    * Length in bytes of the MEP field
    */
   protected static final int LENGTH_OF_MEP_BITS = 1;

   /**
    * Offset of the MEP field
    */
   protected static final int OFFSET_OF_MEP_BITS = OFFSET_OF_HTTP_BITS + LENGTH_OF_HTTP_BITS;

   /**
    * Length of the inputICM field.
    */
   private static final int LENGTH_OF_INPUT_ICM_OFFSET = 4;

   /**
    * Offset of the inputICM field.
    */
   protected static final int OFFSET_OF_INPUT_ICM_OFFSET = OFFSET_OF_MEP_BITS + LENGTH_OF_MEP_BITS;

   /**
    * Length of the outputICM field.
    */
   protected static final int LENGTH_OF_OUTPUT_ICM_OFFSET = 4;

   /**
    * Offset of the outputICM field.
    */
   protected static final int OFFSET_OF_OUTPUT_ICM_OFFSET = OFFSET_OF_INPUT_ICM_OFFSET
            + LENGTH_OF_INPUT_ICM_OFFSET;

   /**
    * Length of the SOAPAction field
    */
   protected static final int LENGTH_OF_SOAPACTION = 255;

   /**
    * Offset of the SOAPAction field.
    */
   protected static final int OFFSET_OF_SOAPACTION = OFFSET_OF_OUTPUT_ICM_OFFSET
            + LENGTH_OF_OUTPUT_ICM_OFFSET;

   /**
    * Length of the padding byte after the SOAPAction field.
    */
   private static final int LENGTH_OF_PADDING_BYTE1 = 1;

   /**
    * Offset of the padding byte after the SOAPAction field.
    */
   protected static final int OFFSET_OF_PADDING_BYTE1 = OFFSET_OF_SOAPACTION + LENGTH_OF_SOAPACTION;

   /** Length of input action field. */
   protected static final int LENGTH_OF_INPUTACTION = 255;

   /** Offset of input action field. */
   protected static final int OFFSET_OF_INPUTACTION = OFFSET_OF_PADDING_BYTE1
            + LENGTH_OF_PADDING_BYTE1;

   /** Length of input action's flag byte. */
   private static final int LENGTH_OF_INPUT_FLAG_BYTE = 1;

   /** Offset of input action's flag byte. */
   protected static final int OFFSET_OF_INPUT_FLAG_BYTE = OFFSET_OF_INPUTACTION + LENGTH_OF_INPUTACTION;

   /** Length of output action field. */
   protected static final int LENGTH_OF_OUTPUTACTION = 255;

   /** Offset of output action field. */
   protected static final int OFFSET_OF_OUTPUTACTION = OFFSET_OF_INPUT_FLAG_BYTE
            + LENGTH_OF_INPUT_FLAG_BYTE;

   /** Length of output action's flag byte. */
   private static final int LENGTH_OF_OUTPUT_FLAG_BYTE = 1;

   /** Offset of output action's flag byte. */
   protected static final int OFFSET_OF_OUTPUT_FLAG_BYTE = OFFSET_OF_OUTPUTACTION + LENGTH_OF_OUTPUTACTION;

   /** Length of fault action field. */
   protected static final int LENGTH_OF_FAULTACTION = 255;

   /** Offset of fault action field. */
   protected static final int OFFSET_OF_FAULTACTION = OFFSET_OF_OUTPUT_FLAG_BYTE
            + LENGTH_OF_OUTPUT_FLAG_BYTE;

   /** Length of fault action's flag byte. */
   private static final int LENGTH_OF_FAULT_FLAG_BYTE = 1;

   /** Offset of fault action's flag byte. */
   protected static final int OFFSET_OF_FAULT_FLAG_BYTE = OFFSET_OF_FAULTACTION + LENGTH_OF_FAULTACTION;

   /**
    * The length of one of the operation entries of the index.
    */
   protected static final int LENGTH_OF_ONE_INDEX_ENTRY = OFFSET_OF_PADDING_BYTE1
            + LENGTH_OF_PADDING_BYTE1;

   /** The length of operation entries in the index in v3.0. */
   protected static final int
            LENGTH_OF_ONE_INDEX_ENTRY_3_0 = LENGTH_OF_ONE_INDEX_ENTRY + (LENGTH_OF_FAULTACTION * 3)
                     + 3;

   /** Length of the faultActionTable length field. */
   protected static final int LENGTH_OF_FAULTACTION_TABLE_LENGTH = 4;

   /** Offset of the faultActionTable length field within an index entry. */
   protected static final int
            OFFSET_OF_FAULTACTION_TABLE =
                     OFFSET_OF_FAULT_FLAG_BYTE + LENGTH_OF_FAULT_FLAG_BYTE;

   // ************************************************************************
   // End of v2.0 section
   // ************************************************************************

   // *************************************************************************
   // Fields
   // *************************************************************************

   /** The properties the WSBind file is built from. */
   private Properties p;

   /** All of the operations being supported via the bind file. */
   private List<WSBindOperationEntry> operations;

   /** THE WSBind file that is being generated. */
   private File wsbindFile = null;

   /** For logging. */
   private PrintStream log = Logging.getPrintStream();

   /**
    * Every optional header section and the index entry size depend on this byte through
    * RuntimeLevelHelper.
    */
   private byte bindFileVersionNumber = MAJOR_VERSION_1;

   private boolean vendorWSBindFile = false;

   /**
    * Its length counts into the total length, and it is written right after the index.
    */
   private byte[] vendorMetaData = null;

   /**
    * Sets flag bit 0x20; it must be set before writeToFile.
    */
   private boolean syncOnReturn = false;

   /** The SOAP version. */
   private int soapVersion = SOAP_VER_UNSPECIFIED;

   /** Indicates if a SOAP version has not been specified. */
   public static final int SOAP_VER_UNSPECIFIED = 0;

   /** Indicates the SOAP version is 1.1. */
   public static final int SOAP_VER_1_1 = 1;

   /** Indicates the SOAP version is 1.2. */
   public static final int SOAP_VER_1_2 = 2;

   /**
    * SOAP version strings used to convert the int soap version number into a
    * string to print out this information about the produced output to the log.
    */
   private static final String[] SOAP_VER_AS_STRING = {"1.1", "1.1", "1.2"};

   /** The WSDL version. */
   private int WSDLVersion = WSDL_VER_UNSPECIFIED;

   /** Indicates if a WSDL version has not been specified. */
   public static final int WSDL_VER_UNSPECIFIED = 0;

   /** Indicates the WSDL version is 1.1. */
   public static final int WSDL_VER_1_1 = 1;

   /** Indicates the WSDL version is 2.0. */
   public static final int WSDL_VER_2_0 = 2;

   /**
    * Indicates the WSDL version is both 1.1 and 2.0.
    */
   public static final int WSDL_VER_1_1_and_2_0 = 3;

   private int mappingLevel = -1;

   /**
    * Null means no endpoint reference: length and offset 0, and nothing appended.
    */
   private String endpointReference = null;

   private String requestChannelName = null;

   private String responseChannelName = null;

   /**
    * Both values are fixed in the constructor from the UTF-16 and CCSID properties.
    */
   private int ccsid;
   private int altCcsid;

   // *************************************************************************
   // Methods
   // *************************************************************************

   /**
    * Constructor for the WSBind class.
    * 
    */
   public WSBind(
            Properties props,
            byte bindFileVersionNumber,
            boolean vendorWSBindFile,
            byte[] vendorMetaData,
            int soapVersion,
            int WSDLVersion,
            int mappingLevel,
            String requestChannelName,
            String responseChannelName)
   {
      p = props;
      this.bindFileVersionNumber = bindFileVersionNumber;
      this.vendorWSBindFile = vendorWSBindFile;
      this.soapVersion = soapVersion;
      this.WSDLVersion = WSDLVersion;
      this.mappingLevel = mappingLevel;

      operations = new ArrayList<WSBindOperationEntry>();
      this.requestChannelName = requestChannelName;
      this.responseChannelName = responseChannelName;
      if (vendorMetaData != null)
      {
         // The meta data is copied, so later changes to the caller's array do not alter the file.
         this.vendorMetaData = new byte[vendorMetaData.length];
         System.arraycopy(vendorMetaData, 0, this.vendorMetaData, 0, vendorMetaData.length);
      }
      else
      {
         this.vendorMetaData = null;
      }

      // With UTF-16 the file CCSID is 1200 and the application CCSID moves to altCcsid, which only
      // 4.0 and later files write. props must not be null.
      if (props.containsKey("UTF-16"))
      {
         ccsid = 1200;
         altCcsid = CodePageHelper.getApplicationCCSID(props.getProperty("CCSID"));
      }
      else
      {
         ccsid = CodePageHelper.getApplicationCCSID(props.getProperty("CCSID"));
         altCcsid = 0;
      }

   }

   /**
    * Method that adds an operation to the set of operations being exposed via
    * the service.
    */
   public final void addOperation(WSBindOperationEntry operation)
   {
      // Insertion order is the order of the index entries and of the ICMs.
      operations.add(operation);
   }

   /**
    * Accessor method for the list of these WSBindOperationEntry objects.
    * within the WSBind object.
    * 
    * @return List This returns a list of operations.
    */
   public final List<WSBindOperationEntry> getOperations()
   {
      // This returns the live list, so changes through it change the file that is written.
      return operations;
   }

   public boolean isSyncOnReturn()
   {
      return syncOnReturn;
   }

   public void setSyncOnReturn(boolean value)
   {
      this.syncOnReturn = value;
   }

   /**
    * A convenience method that checks each
    * signature of the operations in this WSBind has a distinct signature.
    * 
    * @throws CICSWSDLException If a duplicate signature is found
    */
   public final void checkUniqueSigs() throws CICSWSDLException
   {

      List<WSBindOperationEntry> ops = this.getOperations();
      List<String> sigs = new ArrayList<String>();
      for (int i = 0; i < ops.size(); i++)
      {
         WSBindOperationEntry thisOp = ops.get(i);
         // Not interested in operations without an MEP (254)
         if (thisOp.getMEP() != 254)
         {
            String thisSig = thisOp.getSignature();
            // The first repeated signature in list order throws DFHPI9534E. Two null signatures
            // also count as a duplicate.
            if (sigs.contains(thisSig))
            {
               CICSWSDLException newEx =
                        new CICSWSDLException(MessageHandler.buildMessage("DFHPI9534E",
                                 new Object[]
                                          {thisSig}));
               throw newEx;
            }
            sigs.add(thisSig);
         }
      }

   }

   /**
    * Method that deletes the WSBind file.
    */
   public final void deleteFile()
   {
      // Only a file named by an earlier writeToFile call is deleted.
      if (wsbindFile != null)
      {
         log.println("cleaning up WSBind file, '" + wsbindFile.getAbsolutePath() + "'");
         boolean deleted = wsbindFile.delete();
         if (!deleted) log.println("couldn't delete the WSBind file");
      }
   }

   /**
    * Method that "writes" a wsbind file, given a filename, a timestamp,
    * the target namespace and the port namespace name.
    * 
    * @param filename This designates the filename of the wsbind file.
    * @param timestamp This is the timestamp for the wsbind file.
    * @param targetNamespace This is the WSDL target namespace.
    * @param portNSName This is the port namespace name.
    */
   public final void writeToFile(String filename, Date timestamp, String targetNamespace, String portNSName)
            throws CICSWSDLException
   {
      OutputStream wsBindFileOS = null;
      FileInputStream fis = null;

      try
      {
         wsbindFile = Util.ConfirmFileForOutput(filename);
         wsBindFileOS = new FileOutputStream(wsbindFile);

         // Populate the WSBind file with WSBind data.
         createWSBind(timestamp, wsBindFileOS, targetNamespace, portNSName);
         // The stream is closed before the length and contents are read back, so the log shows
         // what is on disk.
         wsBindFileOS.close();

         // Files of 524288 bytes or more are not dumped to the log.
         if (wsbindFile.length() < 512 * 1024)
         {
            // Add the wsbindfile in EBCDIC to the log file
            log.println(LINE_SEPARATOR
                     + LINE_SEPARATOR
                     + LINE_SEPARATOR
                     + "The contents of the WSBind file follow:" + LINE_SEPARATOR);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[10000];
            fis = new FileInputStream(wsbindFile);
            int bytesRead = fis.read(buffer, 0, buffer.length);
            while (bytesRead > -1)
            {
               baos.write(buffer, 0, bytesRead);
               bytesRead = fis.read(buffer, 0, buffer.length);
            }

            ByteArray wsBindFileAsBytes = new ByteArray(baos.toByteArray(), true);
            wsBindFileAsBytes.logReadableBinaryData(US_EBCDIC, log);
         }
         else
         {
            log.println(LINE_SEPARATOR
                     + LINE_SEPARATOR
                     + LINE_SEPARATOR
                     + "The WSBind file is too long for inclusion in the log");
         }
      }

      catch (Exception e)
      {
         try
         {
            // wsbindFile can still be null if ConfirmFileForOutput failed; the inner catch absorbs
            // that.
            wsbindFile.delete();
         }
         catch (Exception exc)
         {
            exc.printStackTrace(log);
         }

         // Rethrow a CICSWSDLException that contains the message from the
         // exception caught
         // above.
         CICSWSDLException newEx = new CICSWSDLException(e.getLocalizedMessage());
         newEx.initCause(e);
         throw newEx;
      }
      finally
      {
         if (fis != null)
         {
            try
            {
               fis.close();
            }
            catch (IOException ioe)
            {
               ioe.printStackTrace(log);
            }
         }

         // On success the stream is closed a second time; closing a closed FileOutputStream has no
         // effect.
         if (wsBindFileOS != null)
         {
            try
            {
               wsBindFileOS.close();
            }
            catch (IOException e)
            {
               // do nothing
            }
         }

      }
   }

   public void setEndpointReference(String epr)
   {
      this.endpointReference = epr;
   }

   /**
    * Carries out any actions related to the generation of the ICM contained in
    * an operation. This method only does something if the operation has the
    * requested ICM.
    * 
    * @param currentOffset The current offset being used for the structure
    * @param operation A WSBindOperationEntry for an operation being exposed.
    */
   private int handleICM(int currentOffset, WSBindOperationEntry operation, boolean input)
   {
      ICM icm = null;

      // input selects the input ICM and its offset setter, otherwise the output pair.
      if (input)
      {
         icm = operation.getInputICM();
      }
      else
      {
         icm = operation.getOutputICM();
      }

      // Only an operation that has this ICM gets an offset. The offset is the running total so
      // far, and the total then advances by the ICM length rounded up to 8. Example: at offset 0
      // an ICM of 1234 bytes moves the total to 1240.
      if (icm != null)
      {
         // Log the warning messages that the IMT put into the ICMs for us
         String[] warnings = icm.getMessages();
         for (int j = 0; j < warnings.length; j++)
         {
            Logging.writePreFormattedMessage(
                     4,
                     warnings[j]);
         }

         if (input)
         {
            operation.setInputICMOffset(currentOffset);
         }
         else
         {
            operation.setOutputICMOffset(currentOffset);
         }

         // increment currentOffset by the length of the ICM
         currentOffset += icm.getICMLength();
         // pad out to an 8-byte boundary
         int rem = currentOffset % 8;
         // This rounding must match the blanks addICMToWSBindFile writes. That holds only while
         // toByteArray returns exactly getICMLength bytes.
         if (rem > 0)
         {
            currentOffset = currentOffset + (8 - rem);
         }
      }
      return currentOffset;
   }

   /**
    * Carries out the actions needed to get the ICM data introduced into the
    * WSBind file.
    * 
    * @param operation A WSBindOperationEntry for an operation.
    * @param output The OutputStream that has been opened for WSBind file
    *           output.
    * @throws IOException In case the I/O steps fail.
    * @throws ICMException In case the ICM.toByteArray() method fails.
    * @throws Exception If an unexpected error occurs
    */
   private void addICMToWSBindFile(WSBindOperationEntry operation, boolean input, OutputStream output)
            throws IOException, ICMException, Exception
   {
      ICM icm = null;

      if (input)
      {
         icm = operation.getInputICM();
      }
      else
      {
         icm = operation.getOutputICM();
      }

      if (icm != null)
      {
         // Get an array of bytes corresponding to the ICM for this
         // op.
         byte[] icmBytes = icm.toByteArray();
         // Add the bytes to the wsbind file.
         output.write(icmBytes);
         // pad out to an 8-byte boundary
         int rem = icmBytes.length % 8;
         // Pads with EBCDIC blanks to the next multiple of 8; a 1234-byte ICM gets 6 blanks.
         if (rem > 0)
         {
            output.write(ByteArray.toCodePageByteArray(
                     BLANK_SPACE,
                     8 - rem,
                     US_EBCDIC));
         }
      }

   }

   /**
    * Constructs the WSBind file internally.
    * 
    * @param timestamp This is the timestamp for the WSBind file.
    * @param output This is an OutputStream that is associated with the open
    *           WSBind file.
    * @param targetNamespace This is the WSDL target namespace.
    * @param portNSName This is the port namespace name.
    * @throws CICSWSDLException If a problem is encountered while forming the
    *            WSBind file.
    * @throws IOException In case the I/O steps fail.
    * @throws Exception If a general exception occurs while writing to the file
    *            e.g. IO failure
    */
   protected final void createWSBind(Date timestamp, OutputStream output, String targetNamespace, String portNSName)
            throws CICSWSDLException, IOException, Exception
   {
      // Make a temporary byte array output stream for the bytes that will make
      // up the index - it is added to the wsbind file as a set before the
      // operations are added as well, so it can be assembled in code and then
      // added as a microscopically accurate set.
      ByteArrayOutputStream index = new ByteArrayOutputStream();

      // This method manages all of the concerns around the ICM
      // for the given operation.

      WSBindOperationEntry oper = null;
      int offsetSoFar = 0;

      // All input ICMs are laid out before any output ICM. The write loops near the end of this
      // method use the same two passes in the same order. Changing one without the other makes the
      // recorded offsets point at the wrong ICM.
      for (int i = 0; i < operations.size(); i++)
      {
         oper = operations.get(i);
         offsetSoFar = handleICM(offsetSoFar, oper, true);
      }

      for (int i = 0; i < operations.size(); i++)
      {
         oper = operations.get(i);
         offsetSoFar = handleICM(offsetSoFar, oper, false);
      }

      int i = 0;
      int indexLength = 0;

      // indexLength must equal the bytes the loop below writes into the index, or every ICM offset
      // and the total length are wrong. At 4.0 each entry is 1544 bytes plus the 4-byte table
      // length plus the table itself. createFaultActionTable must therefore return the same length
      // here as when it is called again for writing.
      if (RuntimeLevelHelper.supportsRuntimeLevel_4_0(bindFileVersionNumber))
      {
         for (i = 0; i < operations.size(); i++)
         {
            try
            {
               indexLength +=
                        LENGTH_OF_ONE_INDEX_ENTRY_3_0 + LENGTH_OF_FAULTACTION_TABLE_LENGTH
                                 + operations.get(i).createFaultActionTable().length;
            }
            catch (ICMException exc)
            {
               CICSWSDLException newEx = new CICSWSDLException(exc.getLocalizedMessage());
               newEx.initCause(exc);
               throw newEx;
            }
         }
      }
      else if (RuntimeLevelHelper.supportsRuntimeLevel_3_0(bindFileVersionNumber))
      {
         // Each entry is 1544 bytes: the 776-byte entry plus three 255-byte action fields and
         // their three flag bytes.
         indexLength = LENGTH_OF_ONE_INDEX_ENTRY_3_0 * operations.size();
      }
      else
      {
         // Each entry is 776 bytes: name 255, signature 255, HTTP and MEP bytes, two 4-byte ICM
         // offsets, SOAPAction 255 and one padding byte.
         indexLength = LENGTH_OF_ONE_INDEX_ENTRY * operations.size();
      }

      // the ICMs start after the header, the vendor fields and the index
      int headerLength = LENGTH_OF_HEADER_SECTION;
      // The ICM offsets recorded by handleICM count from the first ICM, so startingOffset is the
      // file offset of that first ICM. Below runtime level 1.2 the header stays 1376 bytes and the
      // 50 vendor bytes follow the index instead, which is why they are counted here. The higher
      // levels below replace this value.
      int startingOffset = (headerLength) + TOTAL_LENGTH_OF_VENDOR_BYTES + indexLength;

      // At 1.2 and above the header is 1376 + 4 + 772 + 50 + 6 = 2208 bytes, a multiple of 8. The
      // vendor bytes now sit inside the header, so they must not be counted a second time.
      if (RuntimeLevelHelper.supportsRuntimeLevel_1_2(bindFileVersionNumber))
      {
         // the header grows by the CCSID, the 1.2 space, the vendor fields and the padding
         headerLength +=
                  LENGTH_OF_CCSID + LENGTH_OF_EMPTY_SPACE_1_2
                           + TOTAL_LENGTH_OF_VENDOR_BYTES
                           + LENGTH_OF_POST_VENDOR_PADDING_BYTES;
         startingOffset =
                  headerLength + indexLength;
      }

      // At 3.0 the header grows to 2208 + 256 + 256 + 16 + 16 = 2752 bytes, still a multiple of 8.
      if (RuntimeLevelHelper.supportsRuntimeLevel_3_0(bindFileVersionNumber))
      {
         // move 'startingOffset' until after Req and resp channel desc and channel names
         headerLength +=
                  LENGTH_OF_REQ_CHANNEL_DESCRIPTION_FILE + LENGTH_OF_RESP_CHANNEL_DESCRIPTION_FILE
                           + LENGTH_OF_REQ_CHANNEL_NAME + LENGTH_OF_RESP_CHANNEL_NAME;
         startingOffset =
                  headerLength + indexLength;
      }

      // The 4-byte alternate CCSID makes the header 2756 bytes, which is no longer a multiple of
      // 8. The rounding below then depends on the index length as well.
      if (RuntimeLevelHelper.supportsRuntimeLevel_4_0(bindFileVersionNumber))
      {
         headerLength += LENGTH_OF_ALT_CCSID;
         startingOffset =
                  headerLength + indexLength;
      }

      // need to make sure that all fields stay on a 8 byte boundary.
      int remainder = startingOffset % 8;
      if (remainder > 0)
      {
         startingOffset += (8 - remainder);
      }

      try
      {
         for (i = 0; i < operations.size(); i++)
         {
            WSBindOperationEntry operation = operations.get(i);

            try
            {

               index.write(ByteArray.toEBCDICByteArray(
                        operation.getName(),
                        LENGTH_OF_OPERATION_NAME));

               index.write(ByteArray
                        .toEBCDICByteArray(operation.getSignature(), LENGTH_OF_OPERATION_SIGNATURE));
            }
            catch (RuntimeException e)
            {
               CICSWSDLException newEx =
                        new CICSWSDLException(MessageHandler.buildMessage("DFHPI9535E",
                                 new Object[]
                                          {
                                                   operation.getName(),
                                                   Integer.valueOf(LENGTH_OF_OPERATION_SIGNATURE),}));
               newEx.initCause(e);
               throw newEx;
            }

            // When HTTP-METHODS is set it overrides the operation's own HTTP method and MEP at
            // every runtime level, and the MEP byte is written as 0. Matching is by substring, so
            // "GET,POST" gives 0xC0.
            String methods = p.getProperty("HTTP-METHODS");
            if (methods != null)
            {
               // Each |= narrows back to a byte, so setting the 0x80 bit makes the value negative.
               // Only one byte is written.
               byte methodsAsByte = 0;
               if (methods.contains("GET")) methodsAsByte |= 0x80;
               if (methods.contains("POST")) methodsAsByte |= 0x40;
               if (methods.contains("PUT")) methodsAsByte |= 0x20;
               if (methods.contains("DELETE"))
                  methodsAsByte |= 0x10;
               if (methods.contains("HEAD")) methodsAsByte |= 0x08;

               index.write(ByteArray.numToByteArray(
                        methodsAsByte,
                        LENGTH_OF_HTTP_BITS));
               index.write(ByteArray.numToByteArray(
                        0,
                        LENGTH_OF_MEP_BITS));
            }
            else  if (RuntimeLevelHelper.supportsRuntimeLevel_2_0(bindFileVersionNumber))
            {
               // first we need the HTTP method as one byte
               switch (operation.getHTTPMethod())
               {
                  // GET
                  case 1:
                     // 128 and 64 are the same GET and POST bits that HTTP-METHODS uses above.
                     index.write(ByteArray.numToByteArray(
                              128,
                              LENGTH_OF_HTTP_BITS));
                     break;

                  // POST
                  case 2:
                     index.write(ByteArray.numToByteArray(
                              64,
                              LENGTH_OF_HTTP_BITS));
                     break;

                  default:
                     // Not having an HTTP method is only allowed when there is no MEP (254)
                     if (operation.getMEP() != 254)
                     {
                        // Only operations with MEP 254 may lack an HTTP method; they get a zero
                        // byte instead.
                        throw new CICSWSDLException("INTERNAL ERROR: bad HTTP method: "
                                 + operation.getHTTPMethod());
                     }
                     else
                     {
                        index.write(ByteArray.numToByteArray(
                                 0,
                                 LENGTH_OF_HTTP_BITS));
                     }
               }

               // now the MEP
               switch (operation.getMEP())
               {

                  // The MEP number is not written as is. 254 becomes the top bit, and 1, 2, 3 and
                  // 4 become 2, 1, 4 and 8.
                  case 254:
                     index.write(ByteArray.numToByteArray(
                              -128,
                              LENGTH_OF_MEP_BITS));
                     break;

                  case 1:
                     index.write(ByteArray.numToByteArray(
                              2,
                              LENGTH_OF_MEP_BITS));
                     break;

                  case 2:
                     index.write(ByteArray.numToByteArray(
                              1,
                              LENGTH_OF_MEP_BITS));
                     break;

                  case 3:
                     index.write(ByteArray.numToByteArray(
                              4,
                              LENGTH_OF_MEP_BITS));
                     break;

                  case 4:
                     index.write(ByteArray.numToByteArray(
                              8,
                              LENGTH_OF_MEP_BITS));
                     break;

                  default:
                     throw new CICSWSDLException("INTERNAL ERROR: bad MEP: " + operation.getMEP());
               }

            }
            // if HTTP isn't defined then just add a placeholder MEP field
            else
            {
               // Below 2.0, with no HTTP-METHODS, the HTTP and MEP bytes are two EBCDIC blanks.
               index.write(ByteArray.toCodePageByteArray(
                        BLANK_SPACE,
                        LENGTH_OF_HTTP_BITS + LENGTH_OF_MEP_BITS,
                        US_EBCDIC));
            }

            // the following two fields will need to be adjusted for the bind file version at
            // runtime
            // (by which time it will be an offset to the start of the bind file) but for now just
            // shifting by startingOffset is ok

            // get the offset of the input ICM from the operation
            index.write(ByteArray.numToByteArray(
                     operation.getInputICMOffset() + startingOffset,
                     LENGTH_OF_INPUT_ICM_OFFSET));
            // An output offset of 0 is written as 0 rather than shifted by startingOffset, so 0
            // stands for no output ICM.
            int outputOffset = operation.getOutputICMOffset();
            // if an output offset exists then adjust from (start of icms i.e 0, which all others
            // shift by)
            if (outputOffset != 0)
            {
               index.write(ByteArray.numToByteArray(
                        outputOffset + startingOffset,
                        LENGTH_OF_OUTPUT_ICM_OFFSET));
            }
            else
            {
               index.write(ByteArray.numToByteArray(
                        0,
                        LENGTH_OF_OUTPUT_ICM_OFFSET));
            }

            // Needs to be quoted
            index.write(ByteArray.toCodePageByteArray(
                     "\"" + operation.getSoapAction() + "\"",
                     LENGTH_OF_SOAPACTION,
                     US_EBCDIC));

            // padding byte after the SOAPAction
            index.write(ByteArray.toCodePageByteArray(BLANK_SPACE, LENGTH_OF_PADDING_BYTE1, US_EBCDIC));

            
            
            // Each action string starts with one control character that is cut off before quoting.
            // An 'S' there sets the flag byte to 0x80. getInputAction must hold at least that
            // character, or charAt and substring throw.
            if (RuntimeLevelHelper.supportsRuntimeLevel_3_0(bindFileVersionNumber)
                     && !(operation instanceof WSBindAbstractTypeEntry))
            {
               // Needs to be quoted
               index.write(ByteArray.toCodePageByteArray(
                        "\"" + operation.getInputAction().substring(1) +
                                 "\"",
                        LENGTH_OF_INPUTACTION,
                        US_EBCDIC));
               // Do the input action flag byte
               int actionFlag = 0;
               if (operation.getInputAction().charAt(0) == SUPPLIED_ACTION)
               {
                  actionFlag = 0x80;
               }
               index.write(ByteArray.numToByteArray(
                        actionFlag,
                        LENGTH_OF_INPUT_FLAG_BYTE));

                              
               // Needs to be quoted. The first character is the control character and is cut off;
               // check the length here to prevent exceptions
               String outAction="";
               // The length check guards only the substring. The charAt(0) below still needs at
               // least one character.
               if (operation.getOutputAction().length()>1)
                  outAction = operation.getOutputAction().substring(1);
               
               index.write(ByteArray.toCodePageByteArray(
                        "\"" + outAction + "\"",
                        LENGTH_OF_OUTPUTACTION,
                        US_EBCDIC));
               
              
               
               // Do the output action flag byte
               actionFlag = 0;
               if (operation.getOutputAction().charAt(0) == SUPPLIED_ACTION)
               {
                  actionFlag = 0x80;
               }
               index.write(ByteArray.numToByteArray(
                        actionFlag,
                        LENGTH_OF_OUTPUT_FLAG_BYTE));

               if (RuntimeLevelHelper.supportsRuntimeLevel_4_0(bindFileVersionNumber))
               {
                  // empty fault action followed by its flag byte
                  index.write(ByteArray.toCodePageByteArray(
                           "",
                           LENGTH_OF_FAULTACTION,
                           US_EBCDIC));
                  // At 4.0 the fixed fault action field stays empty with flag 0x40. The
                  // operation's faults go into the fault action table written after the entry.
                  actionFlag = 64;
                  index.write(ByteArray.numToByteArray(
                           actionFlag,
                           LENGTH_OF_FAULT_FLAG_BYTE));
               }
               else
               {
                  // Before 4.0 the single fault action carries the same leading control character
                  // as the input and output actions.
                  String faultAction = operation.getPre_4_0_FaultAction();
                  // grab the control character and strip it out
                  char controlCharacter = faultAction.charAt(0);
                  faultAction = faultAction.substring(1);

                  // Needs to be quoted
                  index.write(ByteArray.toCodePageByteArray(
                           "\"" + faultAction + "\"",
                           LENGTH_OF_FAULTACTION,
                           US_EBCDIC));

                  // Do the fault action flag byte
                  actionFlag = 0;
                  if (controlCharacter == SUPPLIED_ACTION)
                  {
                     actionFlag = 0x80;
                  }
                  index.write(ByteArray.numToByteArray(
                           actionFlag,
                           LENGTH_OF_FAULT_FLAG_BYTE));
               }
               
            }
            // abstract type entries get empty action fields
            else if (RuntimeLevelHelper.supportsRuntimeLevel_3_0(bindFileVersionNumber))
            {
               // add input action and flag (256), output action and flag (256)
               // fault action and flag (256)
               index.write(new byte[LENGTH_OF_INPUTACTION + LENGTH_OF_INPUT_FLAG_BYTE
                        + LENGTH_OF_OUTPUTACTION + LENGTH_OF_OUTPUT_FLAG_BYTE
                        + LENGTH_OF_FAULTACTION + LENGTH_OF_FAULT_FLAG_BYTE]);
            }
            
            // Every 4.0 entry carries the 4-byte table length. Abstract type entries record 0 and
            // no table.
            if ((RuntimeLevelHelper.supportsRuntimeLevel_4_0(bindFileVersionNumber))&&!(operation instanceof WSBindAbstractTypeEntry))
            {
               byte[] faultActionsTable = operation.createFaultActionTable();
               index.write(ByteArray.numToByteArray(
                        faultActionsTable.length,
                        LENGTH_OF_FAULTACTION_TABLE_LENGTH));
               index.write(faultActionsTable);
            }
            else if (RuntimeLevelHelper.supportsRuntimeLevel_4_0(bindFileVersionNumber))
            {
               index.write(ByteArray.numToByteArray(
                        0,
                        LENGTH_OF_FAULTACTION_TABLE_LENGTH));
            }
         }// end of for loop

         // Below 1.2 the header has no room for the vendor fields, so they follow the last index
         // entry. startingOffset already counts their 50 bytes.
         if (!(RuntimeLevelHelper.supportsRuntimeLevel_1_2(bindFileVersionNumber)))
         {
            // add vendor converter name field, buffer length, size of meta data and offset of
            // vendor meta data
            addVendorFields(index, startingOffset);
         }
         // add padding to index if necessary
         if (remainder > 0)
         {
            // Uses the remainder from the startingOffset rounding, so the ICMs start on the 8-byte
            // boundary their offsets assume.
            index.write(ByteArray.toCodePageByteArray(
                     " ",
                     8 - remainder,
                     US_EBCDIC));
         }

         ByteArrayOutputStream header = new ByteArrayOutputStream();


         int totalLength = 0;
         int endpointReferenceOffset = 0;
         // if there is an EPR add that first and work out the whole length
         if (endpointReference != null)
         {
            // The endpoint reference goes after header, index and all ICMs; offsetSoFar is the
            // padded ICM total. Its byte length is taken from String.length(), which matches the
            // one-byte-per-character EBCDIC write at the end.
            endpointReferenceOffset = (headerLength + index.size() + offsetSoFar);
            totalLength = endpointReferenceOffset + endpointReference.length();
         }
         // otherwise don't
         else
         {
            totalLength = (headerLength + index.size() + offsetSoFar);
         }
         // totalLength covers header, index, ICMs, the endpoint reference and any vendor meta
         // data.
         if (this.vendorMetaData != null)
         {
            totalLength += vendorMetaData.length;
         }

        // Bytes 0-7 hold the eyecatcher, 8-11 the total length and 12-23 the timestamp.
        header.write(ByteArray.toCodePageByteArray(
                  EYE_CATCHER,
                  LENGTH_OF_EYECATCHER,
                  US_EBCDIC));
         header.write(ByteArray.numToByteArray(
                  totalLength,
                  LENGTH_OF_WSBIND_LENGTH));
         header.write(ByteArray.timeStampToBinary(
                  timestamp,
                  LENGTH_OF_TIMESTAMP,
                  US_EBCDIC));

         // This is the product number and version number. Non-vendor files carry the CICS
         // product number; vendor files carry the vendor number instead.
         if (!vendorWSBindFile)
         {
            // WSBIND MAJOR VERSION
            header.write(1);
            // Bytes 24-27 hold the product number 1 (the value of CICS_PRODUCT_NUMBER), the major
            // version byte and the two minor version bytes.
            header.write(bindFileVersionNumber);
            // HEADER_MINOR_VERSION
            switch (bindFileVersionNumber)
            {
               case MAJOR_VERSION_1:
                  header.write(MINOR_VERSION_1);
                  break;

               case MAJOR_VERSION_1_1:
                  header.write(MINOR_VERSION_1_1);
                  break;

               case MAJOR_VERSION_1_2:
                  header.write(MINOR_VERSION_1_2);
                  break;

               case MAJOR_VERSION_2:
                  header.write(MINOR_VERSION_2);
                  break;

               case MAJOR_VERSION_2_1:
                  header.write(MINOR_VERSION_2_1);
                  break;

               case MAJOR_VERSION_2_2:
                  header.write(MINOR_VERSION_2_2);
                  break;

               case MAJOR_VERSION_3_0:
                  header.write(MINOR_VERSION_3_0);
                  break;

               case MAJOR_VERSION_4_0:
                  header.write(MINOR_VERSION_4_0);
                  break;

               case MAJOR_VERSION_4_1:
                  header.write(MINOR_VERSION_4_1);
                  break;

               case MAJOR_VERSION_4_2:
                  header.write(MINOR_VERSION_4_2);
                  break;

               case MAJOR_VERSION_4_3:
                  header.write(MINOR_VERSION_4_3);
                  break;
               default:
                  // Nothing has reached the output stream yet, since header and index are still in
                  // memory.
                  throw new RuntimeException(
                           "INTERNAL ERROR: bad major version - " + bindFileVersionNumber);
            }
         }
         else if (!(RuntimeLevelHelper.supportsRuntimeLevel_1_2(bindFileVersionNumber)))
         {
            // Static field, move straight to stream. Does double duty as vendor number and product
            // number. Don't need major and minor.
            header.write(ByteArray.numToByteArray(VENDOR_PRODUCT_NUMBER, 4));
         }
         else
         {
            // a vendor WSBind file at 1.2 or above writes the byte -2.
            header.write(ByteArray.numToByteArray(VENDOR_PRODUCT_NUMBER_1_2, 1));
            // Vendor files at 1.2 and above keep the product, major and minor layout with 0xFE as
            // product byte, but only up to 3.0; a later major version throws. Vendor files below
            // 1.2 fill all four bytes with 0xFF000000 instead.
            header.write(bindFileVersionNumber);
            switch (bindFileVersionNumber)
            {
               case MAJOR_VERSION_1:
                  header.write(MINOR_VERSION_1);
                  break;

               case MAJOR_VERSION_1_1:
                  header.write(MINOR_VERSION_1_1);
                  break;

               case MAJOR_VERSION_1_2:
                  header.write(MINOR_VERSION_1_2);
                  break;

               case MAJOR_VERSION_2:
                  header.write(MINOR_VERSION_2);
                  break;

               case MAJOR_VERSION_2_1:
                  header.write(MINOR_VERSION_2_1);
                  break;

               case MAJOR_VERSION_2_2:
                  header.write(MINOR_VERSION_2_2);
                  break;

               case MAJOR_VERSION_3_0:
                  header.write(MINOR_VERSION_3_0);
                  break;

               default:
                  throw new RuntimeException(
                           "INTERNAL ERROR: bad minor version - " + bindFileVersionNumber);
            }
         }

         // WSBIND name, 255 bytes at offset 28.
         header.write(Util.padBytes(ByteArray.toCodePageByteArray(
                  p.getProperty("WSBIND"),
                  LENGTH_OF_WSBIND_NAME,
                  US_EBCDIC)));


         byte flags = 0;
         // Flags byte at offset 283. The top bit needs runtime level 1.2, mapping level 1.2 and a
         // non-vendor file.
         if (RuntimeLevelHelper.supportsRuntimeLevel_1_2(bindFileVersionNumber)
                  && MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel) && !vendorWSBindFile)
         {
            flags = (byte) (flags | ((byte) (1 << 7)));

         }

         // Bit 0x40 is set in every file.
         flags = (byte) (flags | ((byte) (1 << 6)));

         if (isSyncOnReturn())
         {
            // Set bit 2 indicating syncOnReturn
            flags = (byte) (flags | ((byte) (1 << 5)));
         }

         // XML-ONLY must be stored as a Boolean object. A missing entry fails unboxing with a
         // NullPointerException, and a String value throws ClassCastException.
         if ((Boolean) p.get("XML-ONLY"))
         {
            flags |= (1 << 4);
         }
         // Bit 0x08 is set when either channel description property is present.
         if (p.getProperty("REQUEST-CHANNEL") != null
                  || p.getProperty("RESPONSE-CHANNEL") != null)
         {
            flags |= (1 << 3);
         }
         if ("DFHJS2LS".equals(p.getProperty("INTERNAL_TOOLNAME")))
         {
            flags |= (1 << 2);
         }

         if (p.getProperty("JSON-SCHEMA-RESTFUL") != null)
         {
            flags |= (1 << 1);
         }

         // Example: a non-vendor 1.2 file with sync on return and nothing else gives 0xE0.
         header.write(flags);

         // next 4 bytes is an address
         header.write(ByteArray.numToByteArray(
                  headerLength,
                  LENGTH_OF_INDEX_OFFSET));
         // The index offset just written is headerLength because the index follows the header
         // directly, for example 2756 at 4.0. Vendor files below 1.2 record one entry whatever the
         // operation count.
         if (!vendorWSBindFile)
         {
            header.write(ByteArray.numToByteArray(
                     operations.size(),
                     LENGTH_OF_NUM_ENTRIES));
         }
         else
         {
            if (!(RuntimeLevelHelper.supportsRuntimeLevel_1_2(bindFileVersionNumber)))
            {
               // older vendor files always record one entry
               int one = 1;
               header.write(ByteArray.numToByteArray(one, LENGTH_OF_NUM_ENTRIES));
            }
            else
            {
               header.write(ByteArray.numToByteArray(
                        operations.size(),
                        LENGTH_OF_NUM_ENTRIES));

            }
         }

         // Make and put the style byte.
         header.write(ByteArray.numToByteArray(
                  Util.getStyle(p.getProperty("STYLE"), true).getCode(),
                  LENGTH_OF_SOAP_STYLE));


         // Bind files can hold both a WSDL 1.1 and a 2.0 name.
         String wsdl11String = p.getProperty("WSDL");
         // WSDL_1.1 is used only when WSDL is missing, empty or a single blank.
         if (wsdl11String == null
                  || "".equals(wsdl11String)
                  || BLANK_SPACE.equals(wsdl11String))
         {
            wsdl11String = p.getProperty("WSDL_1.1");
         }
         // An unspecified WSDL version is treated as 1.1 here, as it is in the version byte.
         if (WSDLVersion == WSDL_VER_1_1 || WSDLVersion == WSDL_VER_1_1_and_2_0 || WSDLVersion==WSDL_VER_UNSPECIFIED)
         {
            header.write(Util.padBytes(ByteArray
                     .toCodePageByteArray(
                              wsdl11String,
                              LENGTH_OF_WSDL_NAME,
                              US_EBCDIC)));
         }
         else
         {
            // for other WSDL versions don't
            // write WSDL_1.1 into the first part of the bindfile
            header.write(ByteArray.toCodePageByteArray(
                     null,
                     LENGTH_OF_WSDL_NAME,
                     US_EBCDIC));
         }

         // Get the binding and transaction names found in the wsdl
         // file.
         // These are in the property set created from the wsdl file
         // earlier.

         header.write(Util.padBytes(ByteArray.toCodePageByteArray(
                  p.getProperty("BINDING"),
                  LENGTH_OF_BINDING_NAME,
                  US_EBCDIC)));
         // Program name, URI and endpoint start at offsets 803, 811 and 1066.
         header.write(Util.padBytes(ByteArray.toCodePageByteArray(
                  p.getProperty("INTERNAL_PGMNAME"),
                  LENGTH_OF_PGMNAME,
                  US_EBCDIC)));
         header.write(Util.padBytes(ByteArray.toCodePageByteArray(
                  p.getProperty("URI_RELATIVE"),
                  LENGTH_OF_URI,
                  US_EBCDIC)));
         
         header.write(Util.padBytes(ByteArray.toCodePageByteArray(
                  p.getProperty("ENDPOINT"),
                  LENGTH_OF_ENDPOINT,
                  US_EBCDIC)));

         // Program interface byte at offset 1321, container ID at 1322.
         header.write(ByteArray.numToByteArray(
                  Util.getPgmInterface(p.getProperty("PGMINT")),
                  LENGTH_OF_PGMINTERFACE));

         header.write(Util.padBytes(ByteArray.toCodePageByteArray(
                  p.getProperty("CONTID"),
                  LENGTH_OF_CONTID,
                  US_EBCDIC)));

         // Validation, always 0
         header.write(ByteArray.numToByteArray(
                  0,
                  LENGTH_OF_VALIDATION));
         // Last Modified
         header.write(Util.padBytes(ByteArray.toCodePageByteArray(
                  BLANK_SPACE,
                  LENGTH_OF_LAST_MODIFIED,
                  US_EBCDIC)));
         // Trans ID
         String transid = p.getProperty("TRANSACTION");
         // A missing or empty transaction ID, like the user ID below, becomes blanks.
         if (transid != null && !"".equals(transid))
         {
            header.write(Util.padBytes(ByteArray.toCodePageByteArray(
                     transid,
                     LENGTH_OF_TRANID,
                     US_EBCDIC)));
         }
         else
         {
            header.write(Util.padBytes(ByteArray.toCodePageByteArray(
                     BLANK_SPACE,
                     LENGTH_OF_TRANID,
                     US_EBCDIC)));
         }
         String userid = p.getProperty("USERID");
         // User ID
         if (userid != null && !"".equals(userid))
         {
            header.write(Util.padBytes(ByteArray.toCodePageByteArray(
                     userid,
                     LENGTH_OF_SECID,
                     US_EBCDIC)));
         }
         else
         {
            header.write(Util.padBytes(ByteArray.toCodePageByteArray(
                     BLANK_SPACE,
                     LENGTH_OF_SECID,
                     US_EBCDIC)));
         }
         // Pipeline name, left blank
         header.write(Util.padBytes(ByteArray.toCodePageByteArray(
                  BLANK_SPACE,
                  LENGTH_OF_PIPELINE,
                  US_EBCDIC)));
         // URIMAP name, left blank
         header.write(Util.padBytes(ByteArray.toCodePageByteArray(
                  BLANK_SPACE,
                  LENGTH_OF_PIPELINE,
                  US_EBCDIC)));
         // State byte
         header.write(ByteArray.numToByteArray(
                  0,
                  LENGTH_OF_STATE));

         // add code page information
         if (RuntimeLevelHelper.supportsRuntimeLevel_1_2(bindFileVersionNumber))
         {
            // CCSID at offset 1376; it is 1200 when UTF-16 was requested.
            header.write(ByteArray.numToByteArray(
                     ccsid,
                     LENGTH_OF_CCSID));
            // Every level fills the same 772 bytes after the CCSID: blanks at 1.2, 1 + 255 + 516
            // at 2.0, 1 + 255 + 255 + 255 + 6 at 2.1 and 1 + 255 + 255 + 255 + 2 + 4 at 3.0. That
            // keeps the vendor fields at 2152. The explicit length keeps exactly 772 bytes.
            if (!(RuntimeLevelHelper.supportsRuntimeLevel_2_0(bindFileVersionNumber)))
            {
               // write the empty space out
               header.write(ByteArray.toCodePageByteArray(
                        BLANK_SPACE,
                        LENGTH_OF_EMPTY_SPACE_1_2,
                        US_EBCDIC), 0, LENGTH_OF_EMPTY_SPACE_1_2);
            }
            else
            {
               // get the WSDL version, defaulting to 1.1
               int verflags = 0;
               // Example: WSDL 1.1 with SOAP 1.2 gives 0x40 | 0x10 = 0x50.
               switch (WSDLVersion)
               {
                  case WSDL_VER_UNSPECIFIED:
                     verflags |= 0x40;
                     break;

                  case WSDL_VER_1_1:
                     verflags |= 0x40;
                     break;

                  case WSDL_VER_2_0:
                     verflags |= 0x80;
                     break;

                  case WSDL_VER_1_1_and_2_0:
                     verflags |= 0xc0;
                     break;
                     
                  default:
                     throw new CICSWSDLException("INTERNAL ERROR: bad WSDL version: "
                              + WSDLVersion);
               }

               // get the SOAP version
               switch (this.soapVersion)
               {
                  case SOAP_VER_1_1:
                     verflags |= 0x20;
                     break;

                  case SOAP_VER_UNSPECIFIED:
                     break;

                  case SOAP_VER_1_2:
                     verflags |= 0x10;
                     break;

                  default:
                     throw new CICSWSDLException(
                              "INTERNAL ERROR: bad SOAP version: " + this.soapVersion);
               }

               header.write(ByteArray.numToByteArray(
                        verflags,
                        LENGTH_OF_VER_BYTE));

               String wsdl20String = p.getProperty("WSDL_2.0");
               // for a WSDL 2.0 version fall back to the WSDL name if no 2.0 name is set
               if (WSDLVersion == WSDL_VER_2_0 || WSDLVersion == WSDL_VER_1_1_and_2_0)
               {
                  // A 2.0 WSDL with no WSDL_2.0 name uses the WSDL property instead.
                  if (wsdl20String == null || "".equals(wsdl20String))
                  {
                     wsdl20String = p.getProperty("WSDL");
                  }

                  header.write(Util.padBytes(ByteArray.toCodePageByteArray(
                           wsdl20String,
                           LENGTH_OF_WSDL_NAME_2_0,
                           US_EBCDIC)));
               }
               else
               {
                  header.write(ByteArray.toCodePageByteArray(
                           null,
                           LENGTH_OF_WSDL_NAME_2_0,
                           US_EBCDIC));
               }
               if ((RuntimeLevelHelper.supportsRuntimeLevel_2_1(bindFileVersionNumber)))
               {
                  // Add the wsdl namespace
                  header.write(Util.padBytes(ByteArray.toCodePageByteArray(
                           targetNamespace,
                           LENGTH_OF_WSDL_NAMESPACE,
                           US_EBCDIC)));

                  // add the port namespace name
                  header.write(Util.padBytes(ByteArray.toCodePageByteArray(
                           portNSName,
                           LENGTH_OF_PORT_NS_NAME,
                           US_EBCDIC)));
               }

               if ((RuntimeLevelHelper.supportsRuntimeLevel_3_0(bindFileVersionNumber)))
               {
                  int eprLength = 0;
                  if (endpointReference != null)
                  {
                     eprLength = endpointReference.length();
                  }

                  // endpointReferenceOffset was computed above and stays 0 when there is no
                  // endpoint reference.
                  header.write(ByteArray.numToByteArray(
                           eprLength,
                           LENGTH_OF_ENDPOINT_LENGTH));
                  header.write(ByteArray.numToByteArray(
                           endpointReferenceOffset,
                           LENGTH_OF_ENDPOINT_OFFSET));
               }
               else if ((RuntimeLevelHelper.supportsRuntimeLevel_2_1(bindFileVersionNumber)))
               {
                  // write out the empty space which is 6 bytes
                  header.write(ByteArray.toCodePageByteArray(
                           null,
                           LENGTH_OF_EMPTY_SPACE_2_1,
                           US_EBCDIC));
               }
               else
               {
                  header.write(ByteArray.toCodePageByteArray(
                           null,
                           LENGTH_OF_EMPTY_SPACE_2_0,
                           US_EBCDIC));
               }
            }

            // Vendor fields at 2152-2201. The 6 padding bytes end the section at 2208.
            addVendorFields(header, startingOffset);
            // 6 bytes padding at the end of that to move the file over an 8 byte boundary
            header.write(ByteArray.toCodePageByteArray(
                     " ",
                     LENGTH_OF_POST_VENDOR_PADDING_BYTES,
                     US_EBCDIC), 0, LENGTH_OF_POST_VENDOR_PADDING_BYTES);
         }

         // Channel files and names occupy 2208-2751.
         if (RuntimeLevelHelper.supportsRuntimeLevel_3_0(bindFileVersionNumber))
         {
            // channel description files and channel names
            header.write(ByteArray.toCodePageByteArray(
                           p.getProperty("REQUEST-CHANNEL"),
                           LENGTH_OF_REQ_CHANNEL_DESCRIPTION_FILE,
                           US_EBCDIC));
                     
            header.write(ByteArray.toCodePageByteArray(
                     p.getProperty("RESPONSE-CHANNEL"),
                     LENGTH_OF_RESP_CHANNEL_DESCRIPTION_FILE,
                     US_EBCDIC));
            header.write(ByteArray.toCodePageByteArray(
                     requestChannelName,
                     LENGTH_OF_REQ_CHANNEL_NAME,
                     US_EBCDIC));
            header.write(ByteArray.toCodePageByteArray(
                     responseChannelName,
                     LENGTH_OF_RESP_CHANNEL_NAME,
                     US_EBCDIC));
         }

         // Alternate CCSID at 2752, 0 unless UTF-16 was requested.
         if (RuntimeLevelHelper.supportsRuntimeLevel_4_0(bindFileVersionNumber))
         {
            header.write(ByteArray.numToByteArray(
                     altCcsid,
                     LENGTH_OF_ALT_CCSID));
         }


         // Write the header
         output.write(header.toByteArray());

         // Add the index
         output.write(index.toByteArray());
         
         // Add the vendor meta data, if present
         if (this.vendorMetaData != null)
         {
            // Vendor meta data sits between the index and the first ICM. addVendorFields records
            // startingOffset as its offset.
            output.write(vendorMetaData);
         }

         // Now put with the ICM stuff at the end.
         try
         {

            for (i = 0; i < operations.size(); i++)
            {
               oper = operations.get(i);
               addICMToWSBindFile(oper, true, output);
            }
            for (i = 0; i < operations.size(); i++)
            {
               oper = operations.get(i);
               addICMToWSBindFile(oper, false, output);
            }
         }
         catch (IOException e)
         {
            CICSWSDLException newEx = new CICSWSDLException(e.getLocalizedMessage());
            newEx.initCause(e);
            throw newEx;
         }
         catch (ICMException exc)
         {
            CICSWSDLException newEx = new CICSWSDLException(exc.getLocalizedMessage());
            newEx.initCause(exc);
            throw newEx;
         }
         // The endpoint reference is written only at 3.0 and above, after the last output ICM.
         if ((RuntimeLevelHelper.supportsRuntimeLevel_3_0(bindFileVersionNumber))
                  && endpointReference != null)
         {
            // if the EPR is not null add it after the ICMs
            output.write(ByteArray.toCodePageByteArray(
                     endpointReference,
                     endpointReference.length(),
                     US_EBCDIC));
         }
         // else do nothing
      }
      catch (ICMException exc)
      {
         CICSWSDLException newEx = new CICSWSDLException(exc.getLocalizedMessage());
         newEx.initCause(exc);
         throw newEx;
      }
      
      // Indexed by the version byte itself, so MAJOR_VER_AS_STRING must follow the MAJOR_VERSION
      // values; for example, 6 gives "3.0".
      String minRuntimeLevel = MAJOR_VER_AS_STRING[bindFileVersionNumber];
      Logging.writeMessage(
               1,
               "DFHPI9629I",
               new Object[]
                        {minRuntimeLevel});
      
      
      // If we're not running in LS->JS or JS->LS the SOAP version is logged.
      String toolInUse = p.getProperty("INTERNAL_TOOLNAME");
      if ( !("DFHLS2JS".equals(toolInUse)) && !("DFHJS2LS".equals(toolInUse)))
     {  
      
        // An unspecified SOAP version logs as "1.1".
        Logging.writeMessage(
               1,
               "DFHPI9640I",
               new Object[]
                        {SOAP_VER_AS_STRING[this.soapVersion]});
     }
   }

   /**
    * Static vendor fields. If we're creating a vendor file try and read these from the property
    * provider. Else write out spaces/0 as these are non-static and apply only to non-CICS
    * implentations of the product.
    * 
    * @param out the current buffer that the information needs to be added to
    * @param startOfVendorMetaData The offset of the vendor meta-data tokens, specified relative to
    *           the start of the body of the bind file, i.e. either zero or rounded up to the next
    *           eight a multiple of eight.
    * @throws ICMException The interface length property could not be got
    * @throws Exception If the fields could not be written
    */
   private void addVendorFields(OutputStream out, int startOfVendorMetaData)
            throws ICMException , IOException, Exception
   {
      // VENDOR-APP-INTERFACE-LENGTH must parse as an int, or NumberFormatException ends the write.
      // Both branches write 50 bytes.
      if (vendorWSBindFile)
      {
         out.write(Util.padBytes(ByteArray
                  .toCodePageByteArray(
                           (String) p
                                    .getProperty("VENDOR-CONVERTER-NAME"),
                           LENGTH_OF_VENDOR_CONVERTER_NAME,
                           US_EBCDIC)));
         out.write(ByteArray
                  .numToByteArray(
                           Integer
                                    .parseInt((String) p
                                             .getProperty("VENDOR-APP-INTERFACE-LENGTH")),
                           LENGTH_OF_VENDOR_BUFFER_LENGTH));

         if (vendorMetaData != null)
         {
            out.write(ByteArray.numToByteArray(
                     vendorMetaData.length,
                     LENGTH_OF_VENDOR_META_DATA_LENGTH));
            out.write(ByteArray.numToByteArray(
                     startOfVendorMetaData,
                     LENGTH_OF_OFFSET_OF_VENDOR_META_DATA));
         }
         else
         {
            out.write(ByteArray.numToByteArray(
                     0,
                     LENGTH_OF_VENDOR_META_DATA_LENGTH));
            out.write(ByteArray.numToByteArray(
                     0,
                     LENGTH_OF_OFFSET_OF_VENDOR_META_DATA));
         }
         
         out.write(ByteArray.toCodePageByteArray(
                  BLANK_SPACE,
                  LENGTH_OF_VENDOR_RESERVED,
                  US_EBCDIC));
      }
      else
      {
         // write as one big empty space, includes various offsets etc
         out.write(ByteArray.toCodePageByteArray(
                  BLANK_SPACE,
                  TOTAL_LENGTH_OF_VENDOR_BYTES,
                  US_EBCDIC));
      }
   }

   
   /**
    * Given the mapping level, return the corresponding
    * major version number for the WSBind.
    * 
    * @param mappingLevel
    * @return the major version number to use 
    * @throws CICSWSDLException if the mapping level provided is invalid.
    */
   protected static byte getWSBindMajorVersionNumberToUse(int mappingLevel)
            throws CICSWSDLException
   {

      byte majorVersion = -1;

      switch (mappingLevel)
      {

         // Mapping levels do not map in order. 1 gives version byte 3 (2.0), 2 gives 1 (1.1), and
         // 0 and 3 both give 1.0.
         case 0:
         case 3:
            majorVersion = MAJOR_VERSION_1;
            break;
         case 1:
            majorVersion = MAJOR_VERSION_2;
            break;
         case 2:
            majorVersion = MAJOR_VERSION_1_1;
            break;
         case 4:
            majorVersion = MAJOR_VERSION_1_2;
            break;
         case 5:
            majorVersion = MAJOR_VERSION_2_1;
            break;
         case 6:
            majorVersion = MAJOR_VERSION_2_2;
            break;
         case 7:
            majorVersion = MAJOR_VERSION_3_0;
            break;
         case 8:
            majorVersion = MAJOR_VERSION_4_0;
            break;
         case 9:
            majorVersion = MAJOR_VERSION_4_1;
            break;
         case 10:
            majorVersion = MAJOR_VERSION_4_2;
            break;
         case 11:
            majorVersion = MAJOR_VERSION_4_3;
            break;

         default:
            throw new CICSWSDLException("INTERNAL ERROR: bad mapping level " + mappingLevel);
      }

      return majorVersion;
   }

   
   
   
   /**
    * Given the mapping level, return the corresponding
    * minor version number for the WSBind.
    * 
    * @param mappingLevel
    * @return the minor version number to use 
    * @throws CICSWSDLException if the mapping level provided is invalid.
    */
   protected static byte[] getWSBindMinorVersionNumberToUse(int mappingLevel)
            throws CICSWSDLException
   {
      byte[] minorVersion = null;

      switch (mappingLevel)
      {

         case 0:
         case 3:
            minorVersion = MINOR_VERSION_1;
            break;
         case 1:
            minorVersion = MINOR_VERSION_2;
            break;
         case 2:
            minorVersion = MINOR_VERSION_1_1;
            break;
         case 4:
            minorVersion = MINOR_VERSION_1_2;
            break;
         case 5:
            minorVersion = MINOR_VERSION_2_1;
            break;
         case 6:
            minorVersion = MINOR_VERSION_2_2;
            break;
         case 7:
            minorVersion = MINOR_VERSION_3_0;
            break;
         case 8:
            minorVersion = MINOR_VERSION_4_0;
            break;
         case 9:
            minorVersion = MINOR_VERSION_4_1;
            break;
         case 10:
            minorVersion = MINOR_VERSION_4_2;
            break;
         case 11:
            minorVersion = MINOR_VERSION_4_3;
            break;
         default:
            throw new CICSWSDLException("INTERNAL ERROR: bad mapping level " + mappingLevel);
      }

      return minorVersion;
   }
   
   
   /**
    * Given the major version, return the corresponding
    * minor version number for the WSBind.
    * 
    * @param majorVer the version for which we want the minor version
    * @return the minor version number to use 
    * @throws CICSWSDLException if the major version provided is invalid.
    */
   protected static byte[] getWSBindMinorVersionNumberToUse(byte majorVer)
            throws CICSWSDLException
   {
      // Java picks this overload for a byte argument.
      // getWSBindMinorVersionNumberToUse(MAJOR_VERSION_2) returns MINOR_VERSION_2, but passing the
      // int 3 reaches the mapping level overload and returns MINOR_VERSION_1.
      byte[] minorVersion = null;

      switch (majorVer)
      {
         case MAJOR_VERSION_1:
            minorVersion = MINOR_VERSION_1;
            break;
         case MAJOR_VERSION_2:
            minorVersion = MINOR_VERSION_2;
            break;
         case MAJOR_VERSION_1_1:
            minorVersion = MINOR_VERSION_1_1;
            break;
         case MAJOR_VERSION_1_2:
            minorVersion = MINOR_VERSION_1_2;
            break;
         case MAJOR_VERSION_2_1:
            minorVersion = MINOR_VERSION_2_1;
            break;
         case MAJOR_VERSION_2_2:
            minorVersion = MINOR_VERSION_2_2;
            break;
         case MAJOR_VERSION_3_0:
            minorVersion = MINOR_VERSION_3_0;
            break;
         case MAJOR_VERSION_4_0:
            minorVersion = MINOR_VERSION_4_0;
            break;
         case MAJOR_VERSION_4_1:
            minorVersion = MINOR_VERSION_4_1;
            break;
         case MAJOR_VERSION_4_2:
            minorVersion = MINOR_VERSION_4_2;
            break;
         case MAJOR_VERSION_4_3:
            minorVersion = MINOR_VERSION_4_3;
            break;
         default:
            throw new CICSWSDLException("INTERNAL ERROR: bad major version " + majorVer);
      }

      return minorVersion;
   }
   
   
   
}
