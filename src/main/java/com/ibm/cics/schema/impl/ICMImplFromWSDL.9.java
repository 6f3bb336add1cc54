package com.ibm.cics.schema.impl;

import com.ibm.cics.gen.api.IPlatform;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMCreationParameters;
import com.ibm.cics.schema.ICMEntry;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMInputArrayEndDataType;
import com.ibm.cics.schema.ICMInputArrayStartDataType;
import com.ibm.cics.schema.ICMInputContainerDataType;
import com.ibm.cics.schema.ICMInputSimpleDataType;
import com.ibm.cics.schema.ICMInputStructureEndDataType;
import com.ibm.cics.schema.ICMInputStructureStartDataType;
import com.ibm.cics.schema.utils.MessageHandler;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.xsd.XSDAnnotation;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDEnumerationFacet;
import org.eclipse.xsd.XSDFractionDigitsFacet;
import org.eclipse.xsd.XSDMaxFacet;
import org.eclipse.xsd.XSDMinFacet;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTotalDigitsFacet;

public class ICMImplFromWSDL implements ICM {

    private String[] messagesCache;

    private ICMContentHolder ich = null;

    private ICMLevelState topLevelState = null;

    private String wsdlOperationNameSpace = null;

    private String wsdlOperationName = null;

    private boolean complete = false;

    /** Indicates that the ICM generation is started from a wsdl. */

    private boolean startingFromWSDL = false;

    /** The default XPath for starting WSDL building. */

    private StringBuilder seededXPATH = new StringBuilder();

    /** When set, no picture length is derived for numeric types. */

    private boolean displayTypeNotUsed = false;

    private List<String> warnings = new LinkedList<String>();

    /** The binary representation of the ICM. */

    private byte[] thisICM = null;

    /** Parameters used to create the ICM. */

    private ICMCreationParameters parms = null;

    /**
     * Calculate LAR for numeric (decimal) data.<br>
     * Considerations:<br>
     * 1. LAR needs to reflect the total length and fractional length - this is done here.<br>
     * 2. LAR signage needs to reflect whether the numeric is +ive or -ive. <br>
     * 3. When WIDE-COMP3 is FULL the fraction digits are added to the length.<br>
     * 
     * @param typed
     *          the simple XML schema type that represents the data item.
     * @param fracDef
     *          the default fraction digits.
     * @param defaultValue
     *          the default value to use.
     * @param parms
     *          the ICM creation parameters.
     * @return the length allowance remaining.
     */
    private int calculateLARForDecimalType(XSDSimpleTypeDefinition typed, int fracDef, int defaultValue,
            ICMCreationParameters parms) {
        int LAR = -1;
        /* 1 Check for totalDigits. If it exists use it. */
        XSDTotalDigitsFacet total = typed.getEffectiveTotalDigitsFacet();
        if (total == null) {
            total = typed.getTotalDigitsFacet();
        }
        if (total != null) {
            LAR = (Integer)((Integer)total.getEffectiveValue());
        }
        else {
            /*
             * 2 Check for enumeration. If enumerations exist, the longest one gives the length.
             */
            XSDEnumerationFacet ef = typed.getEffectiveEnumerationFacet();
            if (ef != null) {
                @SuppressWarnings("unchecked")
                List<Object> enums = (List<Object>)ef.getEffectiveValue();
                Iterator<Object> it = enums.iterator();

                int LARinteger = 0, LARfraction = 0;
                while (it.hasNext()) {
                    Object o = it.next();

                    String value = o.toString();
                    int integerDigits = value.length();
                    int fractionDigits = 0;

                    if (value.indexOf('.') > -1) {
                        integerDigits = value.indexOf('.');
                        fractionDigits = value.length() - value.indexOf('.') - 1;
                    }

                    if (value.indexOf('-') > -1) {
                        integerDigits--;
                    }

                    if (value.indexOf('+') > -1) {
                        integerDigits--;
                    }

                    if (integerDigits > LARinteger) {
                        LARinteger = integerDigits;
                    }

                    if (fractionDigits > LARfraction) {
                        LARfraction = fractionDigits;
                    }
                }
                if (LARinteger + LARfraction > LAR) {
                    LAR = LARinteger + LARfraction;
                }
            } 
            /*
             * Otherwise use the default value.
             */
            else {
                LAR = defaultValue;
            }
        }
        /**
         * Check whether the value is signed.
         */
        boolean signed = true;
        XSDMinFacet minlf = typed.getEffectiveMinFacet();
        if (minlf == null) {
            minlf = typed.getMinFacet();
        }

        if (minlf != null) {
            // Signed if minimum value < 0. If min is missing, assume value is signed
            BigDecimal minl = (BigDecimal)minlf.getEffectiveValue();
            if (minl == null) {
                minl = new BigDecimal(minlf.getLexicalValue());
            }
            if (minl.doubleValue() >= 0) {
                signed = false;
            }
        }

        int fractionDigits = this.calculateFDForDecimalType(typed, fracDef, LAR);
        if (parms.getInputParameters().getProperty("WIDE-COMP3").equalsIgnoreCase("FULL")) {
            LAR += fractionDigits;
        }

        if (LAR > defaultValue) {
            LAR = defaultValue;
            String message = null;
            switch (this.parms.getMessageType()) {
            case SOAP_RESPONSE:
                message = MessageHandler.buildMessage("DFHPI9022W",
                        new Object[] { typed.getURI(), Integer.valueOf(defaultValue), wsdlOperationName });
                break;
            case SOAP_REQUEST:
                message = MessageHandler.buildMessage("DFHPI9023W",
                        new Object[] { typed.getURI(), Integer.valueOf(defaultValue), wsdlOperationName });
                break;
            case XML_ELEMENT:
            case XML_TYPE:
                message = MessageHandler.buildMessage("DFHPI9034W",
                        new Object[] { typed.getURI(), Integer.valueOf(defaultValue) });
                break;
            default:
                throw new RuntimeException("INTERNAL ERROR: bad message type - " + this.parms.getMessageType());
            }
            warnings.add(message);
        }
        /** remove the fraction digits from the length */
        LAR -= fractionDigits;
        if (signed)
            LAR = -1 - LAR;
        return LAR;
    }

    /**
     * Calculate the default FD for a decimal type.
     * 
     * @param typed
     *          the XML schema type to use.
     * @param defaultValue
     *          the default FD value.
     * @param maxValue
     *          the maximum allowed FD value.
     * @return the suggested value of FD
     */
    private int calculateFDForDecimalType(XSDSimpleTypeDefinition typed, int defaultValue, int maxValue) {
        int fd = -1;
        XSDFractionDigitsFacet frac = typed.getEffectiveFractionDigitsFacet();
        if (frac == null) {
            frac = typed.getFractionDigitsFacet();
        }
        if (frac != null) {
            fd = (Integer)frac.getEffectiveValue();
        }
        /*
         * Without fraction digits, use the enumerations if there are any, otherwise the min and max values.
         */
        else {
            XSDEnumerationFacet ef = typed.getEffectiveEnumerationFacet();
            if (ef != null) {

                /** use the largest number of fraction digits among the enumerations **/
                @SuppressWarnings("unchecked")
                List<Object> enums = (List<Object>)ef.getEffectiveValue();
                Iterator<Object> it = enums.iterator();
                while (it.hasNext()) {
                    Object o = it.next();

                    String value = o.toString();
                    int decimalPlace = value.indexOf('.');

                    if (decimalPlace > -1) {
                        int fractionDigits = value.length() - decimalPlace - 1;
                        if (fractionDigits > fd) {
                            fd = fractionDigits;
                        }
                    }
                }
                if (fd == -1) {
                    fd = 0;
                }
            } else {
                // we have no frac digits or enum spec
                XSDMinFacet minlf = typed.getEffectiveMinFacet();
                if (minlf == null) {
                    minlf = typed.getMinFacet();
                }
                if (minlf != null) {
                    // the fraction digits of the minimum are used if they are more
                    String minl = minlf.getEffectiveValue().toString();
                    int decimalPlace = minl.indexOf('.');
                    if (decimalPlace > -1) {
                        int fractionDigits = minl.length() - decimalPlace - 1;
                        if (fractionDigits > fd) {
                            fd = fractionDigits;
                        }
                    }
                }

                XSDMaxFacet maxlf = typed.getEffectiveMaxFacet();
                if (maxlf == null) {
                    maxlf = typed.getMaxFacet();
                }
                if (maxlf != null) {
                    // the fraction digits of the maximum are used if they are more
                    // than both the default and the current value
                    String maxl = maxlf.getEffectiveValue().toString();
                    int decimalPlace = maxl.indexOf('.');
                    if (decimalPlace > -1) {
                        int fractionDigits = maxl.length() - decimalPlace - 1;
                        if (fractionDigits > defaultValue && fractionDigits > fd) {
                            fd = fractionDigits;
                        }
                    }
                }
            }
        }
        if (fd == -1) {
            fd = defaultValue;
        }

        if (fd > maxValue) {
            fd = maxValue;
        }
        return fd;
    }

    /**
     * Estimate the length for a character array representing a numeric value.<br>
     * This method also estimates the length of the fraction and period.
     * 
     * @param typed
     *          the XML Schema type describing the field.
     * @param defaultValue
     *          the default length to use.
     * @param defaultFractionDigits
     *          the default fraction length to use.
     * @return the length of the character array.
     */

    private int calculateLARForCharArrayNumericType(XSDSimpleTypeDefinition typed, int defaultValue,
            int defaultFractionDigits) {
        int LAR = -1;
        int maxFractionDigits = defaultFractionDigits;
        int maxNonFractionDigits = -1;
        // Check for totalDigits. If it exists use it.
        XSDTotalDigitsFacet tdf = typed.getEffectiveTotalDigitsFacet();
        if (tdf == null) {
            tdf = typed.getTotalDigitsFacet();
        }
        if (tdf != null) {
            Integer ml = (Integer)tdf.getEffectiveValue();
            LAR = ml.intValue() + 2;
            return LAR;
        }
        // Check for enumeration. If it exists, set LAR to be the length of the
        // longest enumeration.
        XSDEnumerationFacet ef = typed.getEffectiveEnumerationFacet();
        if (ef != null) {
            @SuppressWarnings("unchecked")
            List<Object> enums = (List<Object>)ef.getEffectiveValue();
            Iterator<Object> it = enums.iterator();
            while (it.hasNext()) {
                Object o = it.next();
                String value = o.toString();
                if (value.length() > LAR) {
                    LAR = value.length();
                }
            }
            return LAR;
        }
        // Check for fraction digits. If exists use to adjust LAR
        XSDFractionDigitsFacet fdf = typed.getEffectiveFractionDigitsFacet();
        if (fdf == null) {
            fdf = typed.getFractionDigitsFacet();
        }
        if (fdf != null) {
            Integer fd = (Integer)fdf.getEffectiveValue();
            maxFractionDigits = fd.intValue();
        }
        // Check the maximum value. If it exists, count its digits
        XSDMaxFacet maxf = typed.getEffectiveMaxFacet();
        if (maxf == null) {
            maxf = typed.getMaxFacet();
        }
        if (maxf != null) {
            String maxStr = maxf.getEffectiveValue().toString();
            if (maxStr.indexOf(".") > -1) {
                int digitsToLeftOfDot = maxStr.indexOf(".") - 1;
                int digitsToRightOfDot = maxStr.length() - maxStr.indexOf(".");
                if (digitsToLeftOfDot > maxNonFractionDigits) {
                    maxNonFractionDigits = digitsToLeftOfDot;
                }
                if (digitsToRightOfDot > maxFractionDigits) {
                    maxFractionDigits = digitsToRightOfDot;
                }
            } else {
                if (maxStr.length() > maxNonFractionDigits) {
                    maxNonFractionDigits = maxStr.length();
                }
            }
        }
        // Check the minimum value. If its digits are more than those
        // of the maximum, use them instead
        XSDMinFacet minf = typed.getEffectiveMinFacet();
        if (minf == null) {
            minf = typed.getMinFacet();
        }
        if (minf != null) {
            String minStr = minf.getEffectiveValue().toString();
            if (minStr.indexOf(".") > -1) {
                int digitsToLeftOfDot = minStr.indexOf(".") - 1;
                int digitsToRightOfDot = minStr.length() - minStr.indexOf(".");
                if (digitsToLeftOfDot > maxNonFractionDigits) {
                    maxNonFractionDigits = digitsToLeftOfDot;
                }
                if (digitsToRightOfDot > maxFractionDigits) {
                    maxFractionDigits = digitsToRightOfDot;
                }
            } else {
                if (minStr.length() > maxNonFractionDigits) {
                    maxNonFractionDigits = minStr.length();
                }
            }
        }
        // The length of the char array can be totalled up from the
        // contributing subcomponents.
        // i.e. +1 for the sign, +1 for the period and comma.
        int totalDigits = maxNonFractionDigits + maxFractionDigits + 1 + 1 + 1;

        // If min or max is missing the length is at least the default length
        if ((maxf != null) && (minf != null)) {
            // do nothing, totalDigits are already calculated.
        } else {
            if (totalDigits < defaultValue) {
                totalDigits = defaultValue;
            }
        }
        return totalDigits;
    }

    /**
     * Estimate the length for a picture string representing a numeric value.<br>
     * 
     * @param typed
     *          the XML Schema type describing the field.
     * @param maxPermittableValue
     *          the largest value the field can hold.
     * @param replacementForSuppressedElement
     *          true if the range is checked even when the facets have no elements.
     * @return the length of the character array, negative if signed, or 0 if no picture length can be derived.
     */

    private int calculateLARForPictureNumerics(XSDSimpleTypeDefinition typed, long maxPermittableValue,
            boolean replacementForSuppressedElement) {
        /*
         * If totalDigits is set, no picture length is derived.
         */

        XSDTotalDigitsFacet td = typed.getTotalDigitsFacet();
        if (td != null) {
            return 0;
        }

        /*
         * If enumerations are set, no picture length is derived.
         */

        XSDEnumerationFacet en = typed.getEffectiveEnumerationFacet();
        if (en != null) {
            return 0;
        }

        if (displayTypeNotUsed == true) {
            return 0;
        }
        // check if the item is compatible. To be compatibile we need to be able to determine that it is a string of
        // 9's or matches the maxPermittableValue range
        // a- check if there is a range
        XSDMaxFacet maxf = typed.getMaxFacet();
        XSDMinFacet minf = typed.getMinFacet();
        if ((maxf == null) || (minf == null)) {
            return 0;
        }
        if (!(((maxf.getElement() != null) && (minf.getElement() != null)) || replacementForSuppressedElement)) {
            return 0;
        }
        // types inside the schema namespace give no picture length
        if ("http://www.w3.org/2001/XMLSchema".equals(typed.getTargetNamespace())) {
            return 0;
        }
        String maxfV = maxf.getLexicalValue();
        String minfV = minf.getLexicalValue();

        String maxPermissableValueStr = String.valueOf(maxPermittableValue);
        String minPermissableValueStr = String.valueOf(-1l - maxPermittableValue);

        if (maxfV.equals(maxPermissableValueStr) && (minfV.equals("0") || minfV.equals(minPermissableValueStr))) {
            if (minfV.startsWith("-")) {
                return 0 - maxfV.length();
            }
            return maxfV.length();
        }
        /**
         * Otherwise the maximum must be a string of nines and the minimum either 0 or its negative.
         */
        for (int i = 0; i < maxfV.length(); i++) {
            if (maxfV.charAt(i) != '9') {
                return 0;
            }
        }
        if (minfV.equals("0")) {
            return maxfV.length();
        } else if (minfV.length() != maxfV.length() + 1) {
            return 0;
        } else if (minfV.charAt(0) != '-') {
            return 0;
        } else {
            for (int i = 1; i < minfV.length(); i++) {
                if (minfV.charAt(i) != '9') {
                    return 0;
                }
            }
        }
        if ((parms.getLang() == 2) || (parms.getLang() == 6) || (parms.getLang() == 7)) {
            return 0;
        } else {
            return 0 - maxfV.length();
        }
    }

    @Override
    public List<ICMEntry> getContents() throws ICMException {
        if (!complete) {
            throw new ICMException("INTERNAL ERROR: ICM is not complete.");
        }
        List<ICMEntry> toReturn = ich.getNonHiddenContents();
        ich = null;
        return toReturn;
    }

    @Override
    public void addDataElementEntry(ICMInputSimpleDataType field) throws ICMException {
        if (startingFromWSDL) {
            throw new ICMException("INTERNAL ERROR: Invalid method call.");
        }
    }

    @Override
    public void addFixedRepeatEntry(ICMInputArrayStartDataType data) throws ICMException {
        if (startingFromWSDL) {
            throw new ICMException("INTERNAL ERROR: Invalid method call.");
        }
    }

    @Override
    public void addEndRepeatEntry(ICMInputArrayEndDataType data) throws ICMException {
        if (startingFromWSDL) {
            throw new ICMException("INTERNAL ERROR: Invalid method call.");
        }
    }

    @Override
    public void sendStructStart(ICMInputStructureStartDataType data) throws ICMException {
        if (startingFromWSDL) {
            throw new ICMException("INTERNAL ERROR: Invalid method call.");
        }
    }

    @Override
    public void sendStructEnd(ICMInputStructureEndDataType data) throws ICMException {
        if (startingFromWSDL) {
            throw new ICMException("INTERNAL ERROR: Invalid method call.");
        }
    }

    @Override
    public String[] getMessages() {
        return messagesCache;
    }

    @Override
    public long getCommAreaLength() throws ICMException {
        if (!complete) {
            throw new ICMException("INTERNAL ERROR: ICM is not complete.");
        }
        return topLevelState.getTotalLength();
    }

    /**
     * Internal helper class to store a value, according to the strategy that it took to calculate it.
     */

    private static class ValueHolder {
        /** The value for the ValueHolder. */
        private long levelOffset = -1;

        /** The strategy used to set this value. */
        private ICM.VaryingLength mappingStrategy = ICM.VaryingLength.NO_VARYING_STRATEGY;

        /**
         * Constructor.
         * 
         * @param levelOffset
         *          the size of the current known data item, or -1 if unknown.
         * @param mappingStrategy
         *          the strategy used to calculate the levelOffset.
         */
        protected ValueHolder(long levelOffset, ICM.VaryingLength mappingStrategy) {
            super();
            this.levelOffset = levelOffset;
            this.mappingStrategy = mappingStrategy;
        }

        /**
         * Accessor method for levelOffset property.
         * 
         * @return the levelOffset property.
         */
        protected long getLevelOffset() {
            return levelOffset;
        }

        /**
         * Accessor method for mappingStrategy property.
         * 
         * @return the mappingStrategy property.
         */
        protected ICM.VaryingLength getMappingStrategy() {
            return mappingStrategy;
        }

    }

    @Override
    public long getICMLength() {
        if (thisICM == null) {
            return -1;
        }
        return thisICM.length;
    }

    @Override
    public String getTargetNameSpace() {
        return wsdlOperationNameSpace;
    }

    @Override
    public String getTopLevelElementLocalName() {
        return null;
    }

    @Override
    public void addGlobalTypeDefinition(QName targetQName, boolean nillable) throws ICMException {
        if (isTrace()) {
            getLogger().println("Adding Global type definition(1): " + targetQName.toString());
        }
        if (!startingFromWSDL) {
            throw new ICMException("INTERNAL ERROR: Illegal call of 'addGlobalTypeDefinition'.");
        }
        StringBuilder xpath = new StringBuilder(seededXPATH.toString());
        addTypeDefinitionPart2(targetQName.getNamespaceURI(), targetQName.getLocalPart(), targetQName, false, xpath,
                true, nillable);
        if (isTrace()) {
            getLogger().println("Finished adding Global type definition(1): " + targetQName.toString());
        }
    }

    /**
     * Comparator for sorting element declarations into alphabetical order.
     */
    protected static class ElementNameComparator implements Comparator<XSDElementDeclaration>, Serializable {

        /** serialVersionUID. */
        private static final long serialVersionUID = 1L;

        /**
         * Compare 2 element declarations by name.
         * 
         * @param arg1
         *          the first element declaration.
         * @param arg2
         *          the second element declaration.
         * @return 0 if the names are equal, less than zero if the first name is alphabetically less than the second,
         *         greater than zero if the first is alphabetically greater than the second.
         */
        @Override
        public int compare(XSDElementDeclaration arg1, XSDElementDeclaration arg2) {
            XSDElementDeclaration obj1 = arg1;
            XSDElementDeclaration obj2 = arg2;
            return obj1.getName().compareTo(obj2.getName());
        }
    }

    /**
     * Comparator for sorting QNames into alphabetical order.
     */
    public static class QNameComparator implements Comparator<QName>, Serializable {

        /** serialVersionUID. */
        private static final long serialVersionUID = 1L;

        /**
         * Compare 2 QNames.
         * 
         * @param arg1
         *          the first QName.
         * @param arg2
         *          the second QName.
         * @return 0 if the 2 QNames refer to the same object, less than zero if the first QName is alphabetically less
         *         than the second, greater than zero if the first is alphabetically greater than the second.
         */
        @Override
        public int compare(QName arg1, QName arg2) {
            QName obj1 = arg1;
            QName obj2 = arg2;
            int comp = obj1.getLocalPart().compareTo(obj2.getLocalPart());
            if (comp == 0) {
                comp = obj1.getNamespaceURI().compareTo(obj2.getNamespaceURI());
            }
            return comp;
        }
    }

    /*
     * Inner class to hold the return value for processRepeatICMEntry.
     */

    private static class ProcessRepeatICMEntryReturnType {
        /** The length of the repeat. */
        private long length = -1;

        /** The comment for the repeat. */
        private XSDAnnotation comments = null;

        /**
         * Constructor.
         * 
         * @param length
         *          the length of the repeat.
         * @param comments
         *          the comment for the repeat.
         */
        public ProcessRepeatICMEntryReturnType(long length, XSDAnnotation comments) {
            super();
            this.length = length;
            this.comments = comments;
        }

        /**
         * Accessor method for length property.
         * 
         * @return the length property.
         */
        public long getLength() {
            return length;
        }

        /**
         * Accessor method for comment property.
         * 
         * @return the comment property.
         */
        public XSDAnnotation getComments() {
            return comments;
        }
    }

    @Override
    public void addContainerEntry(ICMInputContainerDataType inputParameters) throws ICMException {
        if (startingFromWSDL) {
            throw new ICMException("INTERNAL ERROR: Invalid method call.");
        }
    }

    @Override
    public IPlatform.EndianType getEndianType() {
        if (parms.getPlatform() != null) {
            return parms.getPlatform().getEndianness();
        }
        return IPlatform.EndianType.BIG_ENDIAN;
    }

    @Override
    public IPlatform.ZonedEncodingType getZonedEncodingType() {
        if (parms.getPlatform() != null) {
            return parms.getPlatform().getZonedEncoding();
        }
        return IPlatform.ZonedEncodingType.ZONED_EBCDIC;
    }
}
