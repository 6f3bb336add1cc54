/*
 * Builds and parses one fixed 64-byte data-element record, holding an element's data type, length,
 * digits, white-space option, encoding and mapping flags, plus offsets to its name strings. The
 * first constructor takes field values, checks them against the mapping level and data type, packs
 * the options into two flag bytes and registers the strings as constants in a shared constants
 * holder. The second constructor does the reverse: it reads a record at an offset in a byte array,
 * rebuilds those constants and the optional Occurs Depending On target, and then calls
 * buildByteArray. buildByteArray writes the fields in the same order as the OFFSET_OF_ constants.
 * The getters, toString and getTraceParameters read the resulting state.
 */
package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMDataElementEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.util.ByteArray;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
 *
 * Implementation of ICMDataElementEntry
 *
 * The record consists of:
 * ICM Entry Data Type indicator (1 byte) - must be 1.
 * Data type
 * Length and reference (low two bytes of the LAR)
 * Number of digits following decimal point
 * Whitespace option
 * Element namespace length
 * Element local name length
 * Extended LAR (high byte of the LAR)
 * XML location name length
 * Default value length
 * Flags byte
 * Container name length
 * Second flags byte
 * Padding
 * Offset within structure
 * Container name offset
 * Element namespace offset
 * Offset of target of Occurs Depending On
 * Local name offset
 * XML template location name offset (preceded by padding)
 * Default value offset (preceded by padding)
 * Tail padding and tail pointer
 *
 */

class ICMDataElementEntryImpl extends ICMEntryImpl implements ICMDataElementEntry {
    static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. 5655-Y04 (c) Copyright Example Corp. 2004, 2015 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

    /* dataType = data type of the element */
    private ICM.ICMDataType dataType = null;
    private static final int ICM_DATATYPE_LENGTH = 1;
    /* LAR = LengthAndReference */
    private int LAR = -1;
    private static final int ICM_LAR_LENGTH = 2;
    /* fractionDigits = Number of digits following decimal point for decimal data types*/
    private int fractionDigits = -1;
    private static final int ICM_FRACTION_DIGITS_LENGTH = 1;
    /* whiteSpace = collapse, preserve or replace for string data types*/
    private ICM.WhiteSpace whiteSpace = null;
    private static final int ICM_WHITESPACE_LENGTH = 1;
    /** true if this element is aligned. */
    private boolean aligned = true;
    /**
     * Constant for the container name, null when none is given; capped at 16 characters, with its
     * length written in the one-byte field at offset 15 and its constant offset at 24.
     */
    private ICMConstantsSectionEntry containerName = null;
    private static final int ICM_CONTAINER_NAME_OFFSET_LENGTH = 4;
    /**
     * Also the width that getNamedContainerName pads a shorter name to.
     */
    private static final int ICM_CONTAINER_NAME_MAX_VALUE = 16;
    /* localName = local name of element */
    private ICMConstantsSectionEntry localName = null;
    private static final int ICM_ELEMENT_LOCALNAME_LENGTH_LENGTH = 2;
    private static final int ICM_ELEMENT_LOCALNAME_OFFSET_LENGTH = 4;
    /**
     * Cap on the local name constant; its length is stored in the two-byte field at offset 8.
     */
    private static final long ICM_ELEMENT_LOCALNAME_MAX_VALUE = 32767;
    /* nameSpace = NameSpace of element, can be null*/
    private ICMConstantsSectionEntry nameSpace = null;
    private static final int ICM_ELEMENT_NAMESPACE_LENGTH_LENGTH = 2;
    private static final int ICM_ELEMENT_NAMESPACE_OFFSET_LENGTH = 4;
    private static final long ICM_ELEMENT_NAMESPACE_MAX_VALUE = 32767;
    /* defaultValue = default value if field containing this data element is not set when ICM is translated*/
    private ICMConstantsSectionEntry defaultValue = null;
    private static final int ICM_DEFAULT_VALUE_LENGTH_LENGTH = 2;
    private static final int ICM_DEFAULT_VALUE_OFFSET_LENGTH = 8;
    private static final long ICM_DEFAULT_VALUE_MAX_VALUE = 32767;
    private List<String> comments = null;
    /**
     * Defaults to 0 and is changed only through the setter below; toString adds it to the ICM
     * offset it displays, but buildByteArray does not write it.
     */
    private int offsetWithinExtendedStructure = 0; // data elements can be part of structures in structures.
    /**
     * Equals LENGTH_OF_TYPE1_ICMENTRY below, which sums all field lengths to 64.
     */
    protected static final int ICM_LENGTH_OF_DATA_ELEMENT_RECORD = 64;
    private static final int ICM_CONTAINER_NAME_LENGTH_LENGTH = 1;
    private static final int ICM_UNUSED_OFFSET_LENGTH = 8;
    /**
     * Bit layout as set in the first constructor and decoded in the second: 0x80 DBCS, 0x40 sign
     * leading, 0x20 separate sign character, 0x10 Occurs Depending On target present, 0x08 named
     * container, 0x04 varying container, 0x02 varying array, 0x01 null-terminated array.
     * FIXED_LENGTH_ARRAY and NO_VARYING_STRATEGY both leave bits 0x01–0x08 clear.
     */
    private byte flagsByte = 0;

    /**
     * Only bit 0x80 is used here, meaning UTF-16BE; the DBCS bit lives in flagsByte instead.
     */
    private byte flagsByte2 = 0; // extended flags

    /**
     * Drives one flag bit: DBCS sets 0x80 in flagsByte, UTF16BE sets 0x80 in flagsByte2, and SBCS
     * sets neither.
     */
    private ICM.EncodingType encodingType = ICM.EncodingType.SBCS;
    private static final int ICM_FLAGS_BYTES_LENGTH = 1;

    // mapping strategy
    private ICM.VaryingLength variableLengthMappingStrategy = ICM.VaryingLength.NO_VARYING_STRATEGY;

    // booleans corresponding to mapping strategy.
    private boolean useContainerMapping = false;

    /**
     * At most one of these four booleans is true, matching the strategy; both constructors set all
     * four together, so they never disagree with the flag bits.
     */
    private boolean useVaryingMapping = false;

    private boolean useNullTerminatedMapping = false;

    private boolean useNamedContainerMapping = false;

    // only valid for zoned data types
    private boolean signIsLeading = false;
    /**
     * Both of these are accepted only for ZONED and UNSIGNED_ZONED at a mapping level that
     * supports 1.2; otherwise the constructor throws.
     */
    private boolean separateChar = false;
    /**
     * Each OFFSET_OF_ constant is the previous field's offset plus that field's length, giving
     * byte positions in the record: type 0, data type 1, LAR 2, fraction digits 4, white space 5,
     * namespace length 6, local name length 8, extended LAR 10, location name length 11, default
     * length 12, flags 14, container name length 15, flags2 16.
     */
    private static final int LENGTH_OF_ICMENTRY_TYPE = 1;
    private static final int OFFSET_OF_ICMENTRY_TYPE = 0;
    private static final int LENGTH_OF_ICM_DATATYPE = 1;
    private static final int OFFSET_OF_ICM_DATATYPE = LENGTH_OF_ICMENTRY_TYPE + OFFSET_OF_ICMENTRY_TYPE;
    private static final int LENGTH_OF_ICM_LAR = 2;
    private static final int OFFSET_OF_ICM_LAR = LENGTH_OF_ICM_DATATYPE + OFFSET_OF_ICM_DATATYPE;
    private static final int LENGTH_OF_FRACTION_DIGITS = 1;
    private static final int OFFSET_OF_FRACTION_DIGITS = LENGTH_OF_ICM_LAR + OFFSET_OF_ICM_LAR;
    private static final int OFFSET_OF_WHITESPACE = LENGTH_OF_FRACTION_DIGITS + OFFSET_OF_FRACTION_DIGITS;
    private static final int LENGTH_OF_NAMESPACE_LENGTH = 2;
    /**
     * The literal 1 is the white-space byte's length, so the namespace length starts at 5 + 1 = 6.
     */
    private static final int OFFSET_OF_NAMESPACE_LENGTH = OFFSET_OF_WHITESPACE + 1;
    private static final int LENGTH_OF_LOCAL_NAME_LENGTH = 2;
    private static final int OFFSET_OF_LOCAL_NAME_LENGTH = LENGTH_OF_NAMESPACE_LENGTH + OFFSET_OF_NAMESPACE_LENGTH;
    private static final int LENGTH_OF_EXTENDED_LAR = 1;
    private static final int OFFSET_OF_EXTENDED_LAR = LENGTH_OF_LOCAL_NAME_LENGTH + OFFSET_OF_LOCAL_NAME_LENGTH;
    private static final int LENGTH_OF_LOCATION_NAME_LENGTH = 1;
    private static final int OFFSET_OF_LOCATION_NAME_LENGTH = LENGTH_OF_EXTENDED_LAR + OFFSET_OF_EXTENDED_LAR;
    private static final int LENGTH_OF_DEFAULT_NAME_LENGTH = 2;
    private static final int OFFSET_OF_DEFAULT_NAME_LENGTH = LENGTH_OF_LOCATION_NAME_LENGTH + OFFSET_OF_LOCATION_NAME_LENGTH;
    private static final int LENGTH_OF_FLAGS_BYTE = 1;
    private static final int OFFSET_OF_FLAGS_BYTE = LENGTH_OF_DEFAULT_NAME_LENGTH + OFFSET_OF_DEFAULT_NAME_LENGTH;
    private static final int LENGTH_OF_CONTAINER_NAME_LENGTH = 1;
    private static final int OFFSET_OF_CONTAINER_NAME_LENGTH = LENGTH_OF_FLAGS_BYTE + OFFSET_OF_FLAGS_BYTE;
    private static final int LENGTH_OF_FLAGS2_BYTE = 1;
    private static final int OFFSET_OF_FLAGS2_BYTE = LENGTH_OF_CONTAINER_NAME_LENGTH + OFFSET_OF_CONTAINER_NAME_LENGTH;
    /**
     * Three padding bytes after flags2 (offset 16) push the structure offset to 20, a multiple of
     * 4; the remaining fields follow at 24, 28, 32, 36, with padding at 40 before the location
     * name offset at 44, padding at 48 before the default value offset at 52, and the tail at 56
     * and 60.
     */
    private static final int LENGTH_OF_CONTAINER_OFFSET_PADDING = 3;
    private static final int OFFSET_OF_CONTAINER_OFFSET_PADDING = LENGTH_OF_FLAGS2_BYTE + OFFSET_OF_FLAGS2_BYTE;
    private static final int LENGTH_OF_DE_CONTAINER_OFFSET = 4;
    private static final int OFFSET_OF_DE_CONTAINER_OFFSET = LENGTH_OF_CONTAINER_OFFSET_PADDING + OFFSET_OF_CONTAINER_OFFSET_PADDING;
    private static final int LENGTH_OF_DE_CONTAINER_NAME_OFFSET = 4;
    private static final int OFFSET_OF_DE_CONTAINER_NAME_OFFSET = LENGTH_OF_DE_CONTAINER_OFFSET + OFFSET_OF_DE_CONTAINER_OFFSET;
    private static final int LENGTH_OF_ELEMENT_NAMESPACE_OFFSET = 4;
    private static final int OFFSET_OF_ELEMENT_NAMESPACE_OFFSET = LENGTH_OF_DE_CONTAINER_NAME_OFFSET + OFFSET_OF_DE_CONTAINER_NAME_OFFSET;
    private static final int LENGTH_OF_ODO_TARGET_OFFSET = 4;
    private static final int OFFSET_OF_ODO_TARGET_OFFSET = LENGTH_OF_ELEMENT_NAMESPACE_OFFSET + OFFSET_OF_ELEMENT_NAMESPACE_OFFSET;
    private static final int LENGTH_OF_LOCAL_NAME_OFFSET = 4;
    private static final int OFFSET_OF_LOCAL_NAME_OFFSET = LENGTH_OF_ODO_TARGET_OFFSET + OFFSET_OF_ODO_TARGET_OFFSET;
    private static final int LENGTH_OF_LOCATION_NAME_PADDING = 4;
    private static final int OFFSET_OF_LOCATION_NAME_PADDING = LENGTH_OF_LOCAL_NAME_OFFSET + OFFSET_OF_LOCAL_NAME_OFFSET;
    private static final int LENGTH_OF_LOCATION_NAME_OFFSET = 4;
    private static final int OFFSET_OF_LOCATION_NAME_OFFSET = LENGTH_OF_LOCATION_NAME_PADDING + OFFSET_OF_LOCATION_NAME_PADDING;
    private static final int LENGTH_OF_DEFAULT_VALUE_PADDING = 4;
    private static final int OFFSET_OF_DEFAULT_VALUE_PADDING = LENGTH_OF_LOCATION_NAME_OFFSET + OFFSET_OF_LOCATION_NAME_OFFSET;
    private static final int LENGTH_OF_DEFAULT_VALUE_OFFSET = 4;
    private static final int OFFSET_OF_DEFAULT_VALUE_OFFSET = LENGTH_OF_DEFAULT_VALUE_PADDING + OFFSET_OF_DEFAULT_VALUE_PADDING;
    private static final int LENGTH_OF_TAIL_PADDING = 4;
    private static final int OFFSET_OF_TAIL_PADDING = LENGTH_OF_DEFAULT_VALUE_OFFSET + OFFSET_OF_DEFAULT_VALUE_OFFSET;
    private static final int LENGTH_OF_TAIL_POINTER = 4;
    private static final int OFFSET_OF_TAIL_POINTER = LENGTH_OF_TAIL_PADDING + OFFSET_OF_TAIL_PADDING;

    /**
     * Adds up to 64, matching ICM_LENGTH_OF_DATA_ELEMENT_RECORD and the number of bytes
     * buildByteArray writes.
     */
    private static final int LENGTH_OF_TYPE1_ICMENTRY = LENGTH_OF_ICMENTRY_TYPE + LENGTH_OF_ICM_DATATYPE + LENGTH_OF_ICM_LAR + LENGTH_OF_FRACTION_DIGITS + ICM_WHITESPACE_LENGTH + LENGTH_OF_NAMESPACE_LENGTH + LENGTH_OF_LOCAL_NAME_LENGTH + LENGTH_OF_EXTENDED_LAR + LENGTH_OF_LOCATION_NAME_LENGTH + LENGTH_OF_DEFAULT_NAME_LENGTH
            + LENGTH_OF_FLAGS_BYTE + LENGTH_OF_CONTAINER_NAME_LENGTH + LENGTH_OF_FLAGS2_BYTE + LENGTH_OF_CONTAINER_OFFSET_PADDING + LENGTH_OF_DE_CONTAINER_OFFSET + LENGTH_OF_DE_CONTAINER_NAME_OFFSET +
            LENGTH_OF_ELEMENT_NAMESPACE_OFFSET + LENGTH_OF_ODO_TARGET_OFFSET + LENGTH_OF_LOCAL_NAME_OFFSET + LENGTH_OF_LOCATION_NAME_PADDING +
            LENGTH_OF_LOCATION_NAME_OFFSET + LENGTH_OF_DEFAULT_VALUE_PADDING + LENGTH_OF_DEFAULT_VALUE_OFFSET + LENGTH_OF_TAIL_PADDING + LENGTH_OF_TAIL_POINTER;

    /**
     * Filled on the first call to getNamedContainerName and reused after that, so a later change
     * to containerName is not reflected.
     */
    private ByteArray CACHED_NAME_VALUE;

    /**
     * Stores the values, turns each non-null string into a constant in cse (the local name
     * always), then validates. Validation covers the 24-bit LAR, the -1 sentinel, a missing XPath,
     * the strategy against the mapping level, and the zoned-only sign options. Each accepted
     * option sets its flag bit. Any rejection throws ICMException.
     */
    protected ICMDataElementEntryImpl(ICM.ICMDataType dataType, int LAR, ICM.WhiteSpace whiteSpace, String localName, String nameSpace, String xmlName, String defaultValue, List<String> comments, ICMConstantsSectionHolder cse, int fractionDigits,
            boolean aligned, ICM.EncodingType encodingType, ICM.VaryingLength variableLengthMappingStrategy, int mappingLevel, String simplifiedXPath, boolean signIsLeading, boolean separateChar, boolean slackBytes, String containerName,
            ICMSlackBytesElementEntryImpl odoTarget, boolean odoTargetClone, int minLength, ICM icm) throws ICMException {
        // Passes the record type, holder, mapping level, XPath, slack-bytes flag, ODO-clone flag
        // and ICM to the base entry.
        super(ICM.ICMRecord.DATA_ELEMENT_RECORD_TYPE, cse, mappingLevel, simplifiedXPath, slackBytes, odoTargetClone, icm);

        this.dataType = dataType;
        this.LAR = LAR;
        this.whiteSpace = whiteSpace;
        this.localName = cse.createConstant(localName, ICM_ELEMENT_LOCALNAME_MAX_VALUE);
        this.variableLengthMappingStrategy = variableLengthMappingStrategy;
        this.signIsLeading = signIsLeading;
        this.separateChar = separateChar;

        if (containerName != null) {
            this.containerName = cse.createConstant(containerName, ICM_CONTAINER_NAME_MAX_VALUE);
        }
        this.odoTarget = odoTarget;

        if (nameSpace != null) {
            this.nameSpace = cse.createConstant(nameSpace, ICM_ELEMENT_NAMESPACE_MAX_VALUE);
        }

        // Registered before the null check below, so a null xmlName reaches the setter before the
        // constructor throws.
        setXMLTemplateVariableName(xmlName);
        this.fractionDigits = fractionDigits;
        this.aligned = aligned;
        if (defaultValue != null) {
            this.defaultValue = cse.createConstant(defaultValue, ICM_DEFAULT_VALUE_MAX_VALUE);
        }
        this.comments = comments;
        this.minLength = minLength;

        // 16777215 is 0xFFFFFF, the largest value the two low LAR bytes plus the extended byte can
        // hold. For example, 16777216 is rejected with message DFHPI9028E naming the element and
        // both numbers.
        if (this.LAR > 16777215) {
            String messageId = "DFHPI9028E";
            throw new ICMException(MessageHandler.buildMessage(messageId, new Object[] { localName, Integer.valueOf(this.LAR),
                                                                                         Integer.valueOf(16777215) }));
        }
        // -1 is the field's unset default, so an entry cannot be built without a real LAR.
        if (LAR == -1) {
            throw new ICMException("INTERNAL ERROR: LAR of '" + LAR + "' is invalid.");
        }
        if (xmlName == null) {
            throw new ICMException("INTERNAL ERROR: No XPATH provided for element '" + localName + "'.");
        }

        this.encodingType = encodingType;
        // DBCS is tested first, so only one encoding bit is ever set by this constructor.
        if (encodingType == ICM.EncodingType.DBCS) {
            flagsByte = (byte) (flagsByte | 0x80);
        } else if (encodingType == ICM.EncodingType.UTF16BE) {
            flagsByte2 = (byte) (flagsByte2 | 0x80);
        }

        // NO_VARYING_STRATEGY skips every check below and leaves the four mapping booleans false
        // and bits 0x01–0x08 clear.
        if (!this.variableLengthMappingStrategy.equals(ICM.VaryingLength.NO_VARYING_STRATEGY)) {

            // Keeps the code in 0–4, which also bounds the index into VARYING_LENGTH_OPTIONS in
            // the error message below.
            if (this.variableLengthMappingStrategy.getCode() < 0 || this.variableLengthMappingStrategy.getCode() > 4) {
                throw new ICMException("INTERNAL ERROR: Invalid variable length mapping strategy '" + this.variableLengthMappingStrategy + "' requested.");
            }

            // FIXED_LENGTH_ARRAY is available at mapping level 1.
            // VARYING_CONTAINER needs a level above 1.
            // Anything else needs level 1.2.
            boolean mappingProblem = false;
            // Any strategy except FIXED_LENGTH_ARRAY is rejected when the helper reports mapping
            // level 1.
            if (!this.variableLengthMappingStrategy.equals(ICM.VaryingLength.FIXED_LENGTH_ARRAY)
                && MappingLevelHelper.requiresMappingLevel_1(mappingLevel)) {
                mappingProblem = true;
            }

            // Only FIXED_LENGTH_ARRAY and VARYING_CONTAINER are allowed below level 1.2. For
            // example, VARYING_ARRAY at a level where supportsMappingLevel_1_2 is false sets
            // mappingProblem.
            if (!this.variableLengthMappingStrategy.equals(ICM.VaryingLength.FIXED_LENGTH_ARRAY)
                && !this.variableLengthMappingStrategy.equals(ICM.VaryingLength.VARYING_CONTAINER)
                && !MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)) {
                mappingProblem = true;
            }

            if (mappingProblem) {
                throw new ICMException("INTERNAL ERROR: Requested mapping strategy '" + ICM.VARYING_LENGTH_OPTIONS[this.variableLengthMappingStrategy.getCode()] + "' is not available at this mapping level.");
            }

            // Maps the strategy to exactly one boolean and one flag bit (1, 2, 4 or 8).
            // FIXED_LENGTH_ARRAY sets no bit, which is how the reading constructor recognises it.
            switch (this.variableLengthMappingStrategy) {
                case FIXED_LENGTH_ARRAY:
                    useContainerMapping = false;
                    useNullTerminatedMapping = false;
                    useVaryingMapping = false;
                    useNamedContainerMapping = false;
                    break;
                case NULL_TERMINATED_CHAR_ARRAY:
                    useContainerMapping = false;
                    useNullTerminatedMapping = true;
                    useVaryingMapping = false;
                    useNamedContainerMapping = false;
                    flagsByte = (byte) (flagsByte | 1);
                    break;
                case VARYING_ARRAY:
                    useContainerMapping = false;
                    useNullTerminatedMapping = false;
                    useVaryingMapping = true;
                    useNamedContainerMapping = false;
                    flagsByte = (byte) (flagsByte | 2);
                    break;
                case VARYING_CONTAINER:
                    useContainerMapping = true;
                    useNullTerminatedMapping = false;
                    useVaryingMapping = false;
                    useNamedContainerMapping = false;
                    flagsByte = (byte) (flagsByte | 4);
                    break;
                case VARYING_NAMED_CONTAINER:
                    useContainerMapping = false;
                    useNullTerminatedMapping = false;
                    useVaryingMapping = false;
                    useNamedContainerMapping = true;
                    flagsByte = (byte) (flagsByte | 8);
                    break;
                // guards against strategies not handled above.
                default:
                    throw new ICMException("INTERNAL ERROR: unexpected strategy: " + this.variableLengthMappingStrategy);
            }
        }
        // Sign leading sets 0x40; the same level and data-type test guards separate character
        // (0x20) below.
        if (this.signIsLeading) {
            if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)
                && (this.dataType.equals(ICM.ICMDataType.ZONED) || this.dataType.equals(ICM.ICMDataType.UNSIGNED_ZONED))) {
                flagsByte = (byte) (flagsByte | 0x40);
            } else {
                throw new ICMException("INTERNAL ERROR: SIGN LEADING is not available at this mapping level or for this data type.");
            }
        }

        if (this.separateChar) {
            if (MappingLevelHelper.supportsMappingLevel_1_2(mappingLevel)
                && (this.dataType.equals(ICM.ICMDataType.ZONED) || this.dataType.equals(ICM.ICMDataType.UNSIGNED_ZONED))) {
                flagsByte = (byte) (flagsByte | 0x20);
            } else {
                throw new ICMException("INTERNAL ERROR: SEPARATE CHARACTER is not available at this mapping level or for this data type.");
            }
        }

        // Bit 0x10 only marks that an ODO target was supplied; the target's ICM offset is written
        // separately at offset 32 by buildByteArray.
        if (this.odoTarget != null) {
            flagsByte = (byte) (flagsByte | 0x10);
        }

    }

    /**
     * toString
     * Returns a string representation of the entry
     */
    @Override
    public String toString() {
        // Same output as toString(0), with no extra indent.
        return toString(0);

    }

    /**
     * Builds a multi-line dump with every line prefixed by indent spaces, for nesting inside a
     * parent structure's dump. The displayed ICM offset is getOffsetIntoICM plus
     * offsetWithinExtendedStructure. Constants print through their own toString with the same
     * indent.
     */
    protected String toString(int indent) {
        StringBuilder indentStrB = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            indentStrB.append(" ");
        }
        String indentStr = indentStrB.toString();
        StringBuilder sb = new StringBuilder();
        sb.append(LINE_SEPARATOR + indentStr + "  Data Element (Offset within ICM = " + ByteArray.formatNumForDisplay(getOffsetIntoICM() + getOffsetWithinExtendedStructure()) + ")" + LINE_SEPARATOR);
        sb.append(indentStr + "    RECORD TYPE = " + getTypeEnum().getCode() + LINE_SEPARATOR);
        sb.append(indentStr + "    DATA TYPE = " + ICM.DATA_TYPES[dataType.getCode()] + LINE_SEPARATOR);
        // For decimal and zoned types LAR holds the count of digits before the decimal point, so
        // it prints as a single number.
        if (dataType.equals(ICM.ICMDataType.DECIMAL) || dataType.equals(ICM.ICMDataType.UNSIGNED_DECIMAL) || dataType.equals(ICM.ICMDataType.ZONED) || dataType.equals(ICM.ICMDataType.UNSIGNED_ZONED)) {
            sb.append(indentStr + "    NON-FRACTION DIGITS = " + LAR + LINE_SEPARATOR);
        } else {
            // For other types LAR is split as it is stored: for example, LAR 70000 (0x011170)
            // prints LAR = 4464 (0x1170) and EXTENDED LAR = 1.
            sb.append(indentStr + "    LAR = " + (LAR & 0x0000FFFF) + LINE_SEPARATOR);
            sb.append(indentStr + "    EXTENDED LAR = " + ((LAR & 0x00FF0000) >>> 16) + " (TOTAL LAR = " + LAR + ")" + LINE_SEPARATOR);
        }
        sb.append(indentStr + "    FRACTION DIGITS = " + fractionDigits + LINE_SEPARATOR);
        sb.append(indentStr + "    WHITE SPACE = " + ICM.WHITESPACE_TYPES[whiteSpace.getCode()] + LINE_SEPARATOR);
        if (nameSpace != null) {
            sb.append(indentStr + "    ELEMENT NAMESPACE " + nameSpace.toString(indentStr) + LINE_SEPARATOR);
        } else {
            sb.append(indentStr + "    ELEMENT NAMESPACE = null" + LINE_SEPARATOR);
        }
        sb.append(indentStr + "    ELEMENT LOCAL NAME " + localName.toString(indentStr) + LINE_SEPARATOR);
        sb.append(indentStr + "    XML TEMPLATE LOCATION NAME " + getXMLTemplateVariableNameEntry().toString(indentStr) + LINE_SEPARATOR);
        if (defaultValue == null) {
            sb.append(indentStr + "    DEFAULT VALUE LENGTH = UNSPECIFIED" + LINE_SEPARATOR);
        } else {
            sb.append(indentStr + "    DEFAULT VALUE " + defaultValue.toString(indentStr) + LINE_SEPARATOR);
        }
        sb.append(indentStr + "    FLAGS BYTE: " + LINE_SEPARATOR);
        sb.append(indentStr + "        WIDE CHARS = " + (encodingType == ICM.EncodingType.DBCS) + LINE_SEPARATOR);
        sb.append(indentStr + "        UTF16-BE = " + (encodingType == ICM.EncodingType.UTF16BE) + LINE_SEPARATOR);
        sb.append(indentStr + "        SIGN LEADING = " + signIsLeading + LINE_SEPARATOR);
        sb.append(indentStr + "        SEPARATE CHAR = " + separateChar + LINE_SEPARATOR);
        sb.append(indentStr + "        IS ODO = " + (odoTarget != null) + LINE_SEPARATOR);
        sb.append(indentStr + "        NAMED CONTAINER MAPPING = " + useNamedContainerMapping + LINE_SEPARATOR);
        sb.append(indentStr + "        CONTAINER MAPPING = " + useContainerMapping + LINE_SEPARATOR);
        sb.append(indentStr + "        VARIABLE MAPPING = " + useVaryingMapping + LINE_SEPARATOR);
        sb.append(indentStr + "        NULL TERMINATED MAPPING = " + useNullTerminatedMapping + LINE_SEPARATOR);
        sb.append(indentStr + "    OFFSET WITHIN STRUCTURE = " + ByteArray.formatNumForDisplay(getOffsetIntoStructure()) + LINE_SEPARATOR);
        sb.append(indentStr + "    ABSOLUTE OFFSET WITHIN STRUCTURE = " + ByteArray.formatNumForDisplay(getAbsoluteOffsetInStructure()) + LINE_SEPARATOR);
        if (containerName != null) {
            sb.append(indentStr + "    CONTAINER NAME = " + containerName.toString(indentStr) + LINE_SEPARATOR);
        }
        // The old target is the slack-bytes entry passed to the first constructor, printed by name
        // and ICM offset; the new target below comes from getODOTarget and is the one
        // buildByteArray writes.
        if (odoTarget != null) {
            sb.append(indentStr + "    ODO OLD TARGET = " + odoTarget.getODOFieldName() + " (AT ICM OFFSET " + ByteArray.formatNumForDisplay(odoTarget.getOffsetIntoICM()) + ")" + LINE_SEPARATOR);
        }
        if (getODOTarget() != null) {
            sb.append(indentStr + "    ODO NEW TARGET = " + ByteArray.formatNumForDisplay(getODOTarget().getOffsetIntoICM()) + LINE_SEPARATOR);
        }
        sb.append(indentStr + "    (COMMENTS = " + comments + ")" + LINE_SEPARATOR);
        return sb.toString();
    }

    /*
     * Builds the byte array from the instance values.
     */
    @Override
    protected void buildByteArray() throws IOException {
        // Writes the 64 bytes in OFFSET_OF_ order and hands them to setBinaryData. It reads each
        // constant's getOffset, so the constants need their final offsets first; the reading
        // constructor sets them before it calls this.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(new byte[] { (byte) 1 });
        baos.write(ByteArray.numToByteArray(dataType.getCode(), 1));
        // Only the low 16 bits go here; bits 16–23 are written at offset 10 as the extended LAR.
        // For example, 70000 writes 4464 here and 1 there.
        baos.write(ByteArray.numToByteArray(LAR & 0x0000FFFF, 2));
        baos.write(ByteArray.numToByteArray(fractionDigits, 1));
        baos.write(ByteArray.numToByteArray(whiteSpace.getCode(), 1));
        // A length of 0 is written when there is no namespace; the namespace offset field further
        // on then holds -1.
        if (nameSpace != null) {
            baos.write(ByteArray.numToByteArray(nameSpace.getLength(), 2));
        } else {
            baos.write(ByteArray.numToByteArray(0, 2));
        }
        baos.write(ByteArray.numToByteArray(localName.getLength(), 2));
        baos.write((byte) ((LAR & 0x00FF0000) >>> 16));
        // One byte, so the location name length is 0–255, the same cap the reading constructor
        // applies to that constant.
        baos.write(ByteArray.numToByteArray(getXMLTemplateVariableNameEntry().getLength(), 1));
        if (defaultValue != null) {
            baos.write(ByteArray.numToByteArray(defaultValue.getLength(), 2));
        } else {
            baos.write(ByteArray.numToByteArray(0, 2));
        }
        // Flags, container name length (0 when none) and flags2 fill offsets 14, 15 and 16.
        baos.write(ByteArray.numToByteArray(flagsByte, 1));
        int containerNameLen = 0;
        if (containerName != null) {
            containerNameLen = containerName.getLength();
        }
        baos.write(ByteArray.numToByteArray(containerNameLen, 1));
        baos.write(ByteArray.numToByteArray(flagsByte2, 1));
        // The reading constructor takes the structure offset from bytes 20–23 of this 7-byte span.
        baos.write(ByteArray.numToByteArray(getOffsetIntoStructure(), 7)); // 3 bytes of padding plus the 4 byte offset.
        // With a container name its constant offset is written. Without one, the filler is 0 when
        // a namespace exists and -1 otherwise.
        if (containerName != null) {
            baos.write(ByteArray.numToByteArray(containerName.getOffset(), 4));
        } else {
            int fillerValue = -1;
            if (nameSpace != null) {
                fillerValue = 0;
            }
            baos.write(ByteArray.numToByteArray(fillerValue, 4));
        }
        if (nameSpace != null) {
            baos.write(ByteArray.numToByteArray(nameSpace.getOffset(), 4));
        } else {
            baos.write(ByteArray.numToByteArray(-1, 4));
        }
        // 0 means no ODO target; the reading constructor follows this offset only when it is
        // greater than 0.
        if (getODOTarget() != null) {
            baos.write(ByteArray.numToByteArray(getODOTarget().getOffsetIntoICM(), 4));
        } else {
            baos.write(ByteArray.numToByteArray(0, 4));
        }
        baos.write(ByteArray.numToByteArray(localName.getOffset(), 4));
        // Eight bytes span the padding at 40 and the offset field at 44, which is where the
        // reading constructor looks; the default value below spans 48–55 in the same way.
        baos.write(ByteArray.numToByteArray(getXMLTemplateVariableNameEntry().getOffset(), 8));
        if (defaultValue != null) {
            baos.write(ByteArray.numToByteArray(defaultValue.getOffset(), 8));
        } else {
            baos.write(ByteArray.numToByteArray(-1, 8));
        }
        // Tail padding and tail pointer, offsets 56–63.
        baos.write(ByteArray.numToByteArray(-1, 8));
        setBinaryData(baos.toByteArray());
    }

    @Override
    public List<String> getComments() {
        return comments;
    }

    /**
     * Returns the numeric code; getDataTypeEnum returns the enum itself.
     */
    @Override
    @Deprecated
    public int getDataType() {
        return dataType.getCode();
    }

    /**
     * Returns null when no default was given, unlike getNameSpace, which returns an empty string.
     */
    @Override
    public String getDefaultValue() {
        if (defaultValue == null) {
            return null;
        } else {
            return defaultValue.getConstant();
        }
    }

    @Override
    public int getLAR() {
        return LAR;
    }

    /**
     * For decimal types LAR is the non-fraction digit count: LAR 5 with 2 fraction digits gives 7.
     */
    @Override
    public int getTotalDigits() {
        return LAR + fractionDigits;
    }

    @Override
    public int getFractionDigits() {
        return fractionDigits;
    }

    @Override
    public int getNonFractionDigits() {
        return LAR;
    }

    @Override
    public String getLocalName() {
        return localName.getConstant();
    }

    /**
     * Returns an empty string, not null, when no namespace was given.
     */
    @Override
    public String getNameSpace() {
        if (nameSpace != null) {
            return nameSpace.getConstant();
        }
        return "";
    }

    @Override
    @Deprecated
    public int getWhiteSpace() {
        return whiteSpace.getCode();
    }

    @Override
    public boolean getAligned() {
        return aligned;
    }

    protected int getOffsetWithinExtendedStructure() {
        return offsetWithinExtendedStructure;
    }

    /**
     * Set by code that places this element inside a nested structure; it affects only the offset
     * toString displays.
     */
    protected void setOffsetWithinExtendedStructure(int offsetWithinExtendedStructure) {
        this.offsetWithinExtendedStructure = offsetWithinExtendedStructure;
    }

    @Override
    @Deprecated
    public int getVariableLengthMappingStrategy() {
        return variableLengthMappingStrategy.getCode();
    }

    @Override
    public boolean isSignLeading() {
        return signIsLeading;
    }

    @Override
    public boolean isPureDBCS() {
        return encodingType == ICM.EncodingType.DBCS;
    }

    @Override
    public boolean isSeparateChar() {
        return separateChar;
    }

    /**
     * Returns the container name as a 16-byte value built once and cached. Names shorter than 16
     * bytes are padded with byte 64; longer names are used unchanged. Any failure, including a
     * null containerName, is rethrown as an unchecked RuntimeException with the original as its
     * cause.
     */
    @Override
    public ByteArray getNamedContainerName() {
        if (CACHED_NAME_VALUE == null) {
            try {
                byte[] shortName = containerName.getBytes();
                if (shortName.length < ICM_CONTAINER_NAME_MAX_VALUE) {
                    // pad the name out to 16 bytes with EBCDIC spaces
                    byte[] spacesArray = new byte[] { 64, 64, 64, 64, 64, 64, 64, 64,
                                                     64, 64, 64, 64, 64, 64, 64, 64 };
                    // Copies the name over the start of the filled array: an 8-byte name fills
                    // bytes 0–7 and leaves 8–15 as 64.
                    System.arraycopy(shortName, 0, spacesArray, 0, shortName.length);
                    CACHED_NAME_VALUE = new ByteArray(spacesArray, true);
                } else {
                    CACHED_NAME_VALUE = new ByteArray(shortName, true);
                }

            } catch (Exception e) {
                RuntimeException re = new RuntimeException();
                re.initCause(e);
                throw re;
            }
        }
        return CACHED_NAME_VALUE;
    }

    /**
     * Reads a data element record from the binary contents of an ICM.
     *
     * @param icm ICM the record belongs to
     * @param ICMContents binary contents of the ICM
     * @param offset offset of the record within the contents
     * @param length length of the record
     * @param constants holder for the constants referenced by the record
     * @param CodePage code page of the strings in the contents
     */

    protected ICMDataElementEntryImpl(ICMImplFromWSBind icm, byte[] ICMContents, int offset, int length, ICMConstantsSectionHolder constants, Charset CodePage) throws IOException, ICMException {
        // The base entry starts with a null holder, mapping level 0 and an empty XPath. The
        // record's own bytes then supply every field, and no mapping-level checks are repeated.
        super(ICM.ICMRecord.DATA_ELEMENT_RECORD_TYPE, null, 0, "", false, false, icm);

        // The type byte is decoded first, so a record of any other kind is rejected before further
        // parsing.
        setType(ICM.ICMRecord.get(ICMContents[offset + OFFSET_OF_ICMENTRY_TYPE]));
        if (getTypeEnum() != ICM.ICMRecord.DATA_ELEMENT_RECORD_TYPE) {
            throw new ICMException("INTERNAL ERROR: Wrong ICM Entry Type : " + getTypeEnum());
        }

        // Read as a signed byte, so a stored 0xFF comes back as -1.
        fractionDigits = ICMContents[offset + OFFSET_OF_FRACTION_DIGITS];

        // ICM.WhiteSpace.get returns null for an unknown code, which is turned into an
        // ICMException.
        whiteSpace = ICM.WhiteSpace.get(ICMContents[offset + OFFSET_OF_WHITESPACE]);
        if (whiteSpace == null) {
            throw new ICMException("INTERNAL ERROR: Invalid white space type '" + ICMContents[offset + OFFSET_OF_WHITESPACE] + "' requested.");
        }

        // element namespace.
        int namespaceLength = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_NAMESPACE_LENGTH, LENGTH_OF_NAMESPACE_LENGTH);
        // A non-negative offset means a namespace is present, since buildByteArray writes -1 when
        // there is none. The constant keeps the offset it was read from.
        int namespaceOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_ELEMENT_NAMESPACE_OFFSET);
        if (namespaceOffset >= 0) {
            String namespaceString = ByteArray.byteArrayToString(ICMContents, namespaceOffset, namespaceLength, CodePage, false);
            nameSpace = constants.createConstant(namespaceString, ICM_ELEMENT_NAMESPACE_MAX_VALUE);
            nameSpace.setOffset(namespaceOffset);
        }

        // Occurs Depending On switching target.
        int odoTargetOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_ODO_TARGET_OFFSET);
        // A positive offset is parsed at once through the ICM as another entry and cast to a data
        // element, so a different entry kind there raises ClassCastException.
        if (odoTargetOffset > 0) {
            setODOTarget((ICMDataElementEntryImpl) icm.getICMEntry(ICMContents, odoTargetOffset, constants, CodePage));
        }

        // local name.
        int localNameLength = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_LOCAL_NAME_LENGTH, LENGTH_OF_LOCAL_NAME_LENGTH);
        int localNameOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_LOCAL_NAME_OFFSET);
        if (localNameOffset >= 0) {
            String localNameString = ByteArray.byteArrayToString(ICMContents, localNameOffset, localNameLength, CodePage, false);
            localName = constants.createConstant(localNameString, ICM_ELEMENT_LOCALNAME_MAX_VALUE);
            localName.setOffset(localNameOffset);
        }

        // location name.
        int locationNameLength = ICMContents[offset + OFFSET_OF_LOCATION_NAME_LENGTH] & 0xFF;
        // The length byte is masked with 0xFF to give 0–255, matching the 255 cap on this
        // constant; the string is stored in the inherited xmlName field.
        int locationNameOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_LOCATION_NAME_OFFSET);
        if (locationNameOffset >= 0) {
            String locationNameString = ByteArray.byteArrayToString(ICMContents, locationNameOffset, locationNameLength, CodePage, false);
            // Holds the same string the first constructor passes to setXMLTemplateVariableName.
            xmlName = constants.createConstant(locationNameString, 255L);
            xmlName.setOffset(locationNameOffset);
        }

        // default value.
        int defaultValueLength = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_DEFAULT_NAME_LENGTH, LENGTH_OF_DEFAULT_NAME_LENGTH);
        int defaultValueOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_DEFAULT_VALUE_OFFSET);
        if (defaultValueOffset >= 0) {
            String defaultValueString = ByteArray.byteArrayToString(ICMContents, defaultValueOffset, defaultValueLength, CodePage, false);
            defaultValue = constants.createConstant(defaultValueString, ICM_DEFAULT_VALUE_MAX_VALUE);
            defaultValue.setOffset(defaultValueOffset);
        }

        // container name
        int contNameLength = ICMContents[offset + OFFSET_OF_CONTAINER_NAME_LENGTH];
        // Unlike the location name length, the container name length byte is read without masking,
        // so values above 127 would come back negative.
        int contNameOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_DE_CONTAINER_NAME_OFFSET);
        if (contNameOffset >= 0) {
            String containerNameString = ByteArray.byteArrayToString(ICMContents, contNameOffset, contNameLength, CodePage, false);
            containerName = constants.createConstant(containerNameString, ICM_CONTAINER_NAME_MAX_VALUE);
            containerName.setOffset(contNameOffset);
        }

        // An unknown data type code yields null and is rejected just after the flag bytes are
        // copied.
        dataType = ICM.ICMDataType.get(ICMContents[offset + OFFSET_OF_ICM_DATATYPE]);
        flagsByte = ICMContents[offset + OFFSET_OF_FLAGS_BYTE];
        flagsByte2 = ICMContents[offset + OFFSET_OF_FLAGS2_BYTE];
        if (dataType == null) {
            throw new ICMException("INTERNAL ERROR: Invalid data type '" + ICMContents[offset + OFFSET_OF_ICM_DATATYPE] + "' requested.");
        }
        // Read from the 4 bytes at offset 20, past the 3 padding bytes.
        int containerOffset = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_DE_CONTAINER_OFFSET);
        setOffsetIntoStructure(containerOffset);

        byte highByteOfLAR = ICMContents[offset + OFFSET_OF_EXTENDED_LAR];
        int lowByteOfLAR = ByteArray.byteArrayToInt(ICMContents, offset + OFFSET_OF_ICM_LAR, LENGTH_OF_ICM_LAR);

        // The high byte is sign-extended when shifted, so the mask keeps only bits 16–23. For
        // example, bytes 0x01 and 0x1170 give 0x010000 | 0x1170 = 70000.
        LAR = highByteOfLAR << 16 & 0x00FF0000;
        LAR |= lowByteOfLAR & 0x0000FFFF;

        // These are the same limits the first constructor applies to LAR.
        if (LAR > 16777215) {
            String messageId = "DFHPI9028E";
            throw new ICMException(MessageHandler.buildMessage(messageId, new Object[] { localName, Integer.valueOf(LAR),
                                                                                         Integer.valueOf(16777215) }));
        }

        if (LAR == -1) {
            throw new ICMException("INTERNAL ERROR: LAR of '" + LAR + "' is invalid.");
        }

        final int tempFlags = flagsByte;
        int tempFlags2 = flagsByte2;
        // DBCS takes precedence: if both 0x80 bits are set the entry reads as DBCS, matching the
        // first constructor, which never sets both.
        if ((tempFlags & 0x80) != 0) {
            encodingType = ICM.EncodingType.DBCS;
        } else if ((tempFlags2 & 0x80) != 0) {
            encodingType = ICM.EncodingType.UTF16BE;
        } else {
            encodingType = ICM.EncodingType.SBCS;
        }

        // variable length mapping strategy
        if ((tempFlags & 1) != 0) {
            // Bits are tested in order 1, 2, 4, 8, so if more than one is set the lowest wins. A
            // record with none of them reads as FIXED_LENGTH_ARRAY, never NO_VARYING_STRATEGY.
            variableLengthMappingStrategy = ICM.VaryingLength.NULL_TERMINATED_CHAR_ARRAY;
            useContainerMapping = false;
            useNullTerminatedMapping = true;
            useVaryingMapping = false;
            useNamedContainerMapping = false;
        } else if ((tempFlags & 2) != 0) {
            variableLengthMappingStrategy = ICM.VaryingLength.VARYING_ARRAY;
            useContainerMapping = false;
            useNullTerminatedMapping = false;
            useVaryingMapping = true;
            useNamedContainerMapping = false;
        } else if ((tempFlags & 4) != 0) {
            variableLengthMappingStrategy = ICM.VaryingLength.VARYING_CONTAINER;
            useContainerMapping = true;
            useNullTerminatedMapping = false;
            useVaryingMapping = false;
            useNamedContainerMapping = false;
        } else if ((tempFlags & 8) != 0) {
            variableLengthMappingStrategy = ICM.VaryingLength.VARYING_NAMED_CONTAINER;
            useContainerMapping = false;
            useNullTerminatedMapping = false;
            useVaryingMapping = false;
            useNamedContainerMapping = true;
        } else {
            variableLengthMappingStrategy = ICM.VaryingLength.FIXED_LENGTH_ARRAY;
            useContainerMapping = false;
            useNullTerminatedMapping = false;
            useVaryingMapping = false;
            useNamedContainerMapping = false;
        }

        // The strategy comes from the chain above, so its code is one of the values the first
        // constructor accepts.
        if (!variableLengthMappingStrategy.equals(ICM.VaryingLength.NO_VARYING_STRATEGY)) {
            if (variableLengthMappingStrategy.getCode() < 0 || variableLengthMappingStrategy.getCode() > 4) {
                throw new ICMException("INTERNAL ERROR: Invalid variable length mapping strategy '" + variableLengthMappingStrategy + "' requested.");
            }
        }
        // Sign leading (0x40) and separate character (0x20) are taken from the bits without the
        // data-type or level checks that the first constructor applies.
        if ((tempFlags & 0x40) != 0) {
            signIsLeading = true;
        }

        if ((tempFlags & 0x20) != 0) {
            separateChar = true;
        }
        // Regenerates the binary image from the parsed fields, using the constant offsets set
        // above, so getBinaryData-style consumers see the same layout the first constructor would
        // give.
        buildByteArray();
    }

    @Override
    public ICM.WhiteSpace getWhiteSpaceEnum() {
        return whiteSpace;
    }

    @Override
    public ICM.VaryingLength getVariableLengthMappingStrategyEnum() {
        return variableLengthMappingStrategy;
    }

    @Override
    public ICM.ICMDataType getDataTypeEnum() {
        return dataType;
    }

    @Override
    public int getMinLength() {
        return minLength;
    }

    /**
     * Built on the first call to getTraceParameters and reused after that, so later changes, such
     * as a new ODO target, do not appear.
     */
    private Object[] traceParms = null;

    @Override
    public Object[] getTraceParameters() {
        if (traceParms != null) {
            return traceParms;
        }
        traceParms = new Object[14]; // Note that if you add anything to this, the length of the array MUST be updated.
        // Each entry is a labelled string except the ODO target, whose value is "N/A" or the
        // target's ICM offset boxed as a Long.
        traceParms[0] = "Name: " + getLocalName();
        traceParms[1] = "Type: " + getDataTypeEnum();
        traceParms[2] = "LAR: " + getLAR();
        traceParms[3] = "Offset: " + getOffsetIntoStructure();
        traceParms[4] = "TotalDigits: " + getTotalDigits();
        traceParms[5] = "FractionDigits: " + getFractionDigits();
        traceParms[6] = "WhiteSpace: " + getWhiteSpaceEnum();
        traceParms[7] = "Pure DBCS: " + isPureDBCS();
        traceParms[8] = "Separate Char: " + isSeparateChar();
        traceParms[9] = "Sign Leading: "  + isSignLeading();
        traceParms[10] = "Varying: " + getVariableLengthMappingStrategyEnum();
        traceParms[11] = "Min Length: " + minLength;
        traceParms[12] = "ODO target: " + ((getODOTarget() == null) ? "N/A" : Long.valueOf(getODOTarget().getOffsetIntoICM()));
        traceParms[13] = "UTF-16BE: " + (encodingType == ICM.EncodingType.UTF16BE);

        return traceParms;
    }

    /**
     * One of SBCS, DBCS or UTF16BE, as set from the constructor argument or decoded from the two
     * 0x80 flag bits.
     */
    @Override
    public ICM.EncodingType getEncodingType() {
        return encodingType;
    }

}
