package com.lanravo.common;

import com.lorsaza.management.common.ArrayUtilities;

import java.io.Serializable;

/**
 * This is the class which contains the information about extended attributes
 * A extended attribute object contain information about ESA type,
 * Vendor Id,data type and data value. These ExtendedAttributes objects are
 * used to create subscriber and modify subscribers.
 */
public class ExtendedAttributes implements Serializable
{

    private static final long serialVersionUID = 1;

    private final static String ESA = "ExtendedAttributes ";
    private final static String IS_NULL = " is null";

    /**
     * Allowed data type codes lie in the range INTEGER to OCTET_STRING, and validation depends on
     * their order.
     */
    public final static byte INTEGER = 1;
    public final static byte IP_ADDRESS = 2;
    public final static byte STRING = 3;
    public final static byte OCTET_STRING = 4;

    /**
     * VSA Code
     */
    private long[] esaCode;
    /**
     * VSA Vendor Id
     */
    private long[] vendorId;
    /**
     * Stores associated VSA Flags which are reserved fields
     */
    private byte[] esaFlags = new byte[0];
    /**
     * values will be @see INTEGER, @see IP_ADDRESS, @see STRING, @see OCTET_STRING
     */
    private byte[] esaDataType;
    /**
     * Stores associated VSA Data
     */
    private String[] esaData;

    /**
     * Constructor of associated extended attributes class 
     *
     * @param esaCodeArr Stores associated VSA Codes
     * @param vendorIdArr Stores associated VSA Vendor Id
     * @param esaDataTypeArr Stores associated VSA DataType @see INTEGER, @see IP_ADDRESS, @see STRING, @see OCTET_STRING
     * @param esaDataArr Stores associated VSA Data
     * @throws java.lang.Exception
     */
    public ExtendedAttributes(long[] esaCodeArr,
            long[] vendorIdArr, byte[] esaDataTypeArr,
            String[] esaDataArr) throws java.lang.Exception
    {
        // The arrays are validated before any field is set, so a failed construction leaves
        // nothing half set.
        validateArguments(esaCodeArr, vendorIdArr, esaDataTypeArr, esaDataArr);
        // The caller's arrays are stored as given, not copied, and the getters hand the same
        // arrays back.
        esaCode = esaCodeArr;
        vendorId = vendorIdArr;
        esaDataType = esaDataTypeArr;
        esaData = esaDataArr;
        if (esaCodeArr != null) {
            // One zeroed flag per attribute; the flags cannot be set through the constructor.
            esaFlags = new byte[esaCodeArr.length];
        }
    }

    /**
     * Get ESA Code
     *
     * @return ESA Code
     */
    final public long[] getEsaCode() {
        return esaCode;
    }

    /**
     * Get VendorId
     *
     * @return VendorId
     */
    final public long[] getVendorId() {
        return vendorId;
    }

    /**
     * Get ESA Flags
     *
     * @return ESA Flags
     */
    final public byte[] getEsaFlags() {
        return esaFlags;
    }

    /**
     * Get ESA Data Types
     *
     * @return ESA Data Types
     */
    final public byte[] getEsaDataType() {
        return esaDataType;
    }

    /**
     * Get ESA Data.
     * The format of the data depends on the associated data type
     *
     * @return ESA Data
     */
    final public String[] getEsaData() {
        return esaData;
    }

    /**
     * ExtendedAttributes arguments validation.
     *
     * @param esaCodeArr Stores associated VSA Code
     * @param vendorIdArr Stores associated VSA Vendor Id
     * @param esaDataTypeArr Stores associated VSA DataType @see INTEGER, @see IP_ADDRESS, @see STRING, @see OCTET_STRING
     * @param esaDataArr Stores associated VSA Data
     * @throws java.lang.Exception
     */
    private static void validateArguments(long[] esaCodeArr,
            long[] vendorIdArr, byte[] esaDataTypeArr,
            String[] esaDataArr) throws java.lang.Exception
    {
        StringBuilder strBuilder = new StringBuilder(ESA);
        //validate all array values are not null
        if (esaCodeArr == null) {
            strBuilder.append("EsaCode").append(IS_NULL).append(",");
        }

        if (vendorIdArr == null) {
            strBuilder.append("VendorId").append(IS_NULL).append(",");
        }

        if (esaDataTypeArr == null) {
            strBuilder.append("EsaDataType").append(IS_NULL).append(",");
        }

        if (esaDataArr == null) {
            strBuilder.append("EsaData").append(IS_NULL).append(",");
        }

        // All null arrays are reported together, and the method stops before any length is read.
        if (strBuilder.length() > ESA.length()) {
            throw new IllegalArgumentException(strBuilder.toString());
        }

        //validate array are of same length 
        int vsaCodeArrayLength = esaCodeArr.length;
        // A length mismatch is only recorded here; the exception is thrown after the type check
        // has also run.
        if (vsaCodeArrayLength != vendorIdArr.length ||
                vsaCodeArrayLength != esaDataTypeArr.length ||
                vsaCodeArrayLength != esaDataArr.length) {
            strBuilder.append("array length must be equal \"");
            strBuilder.append("EsaCode").append(" = ").append(vsaCodeArrayLength).append(",");
            strBuilder.append("VendorId").append(" = ").append(vendorIdArr.length).append(",");
            strBuilder.append("EsaDataType").append(" = ").append(esaDataTypeArr.length).append(",");
            strBuilder.append("EsaData").append(" = ").append(esaDataArr.length).append("\"");
        }

        //validate DataType have proper value
        for (int index = 0; index < esaDataTypeArr.length; index++) {
            if (esaDataTypeArr[index] < INTEGER ||
                    esaDataTypeArr[index] > OCTET_STRING) {
                strBuilder.append(",").append("EsaDataType").append("[").append(index).append("]").append(" = ");
                strBuilder.append(esaDataTypeArr[index]).append(" value is not supported.");
                // Only the first unsupported type is reported.
                break;
            }
        }
        if (strBuilder.length() > ESA.length()) {
            throw new IllegalArgumentException(strBuilder.toString());
        }
    }

    /**
     * ExtendedAttributes array arguments validation.
     *
     * @param esa ExtendedAttributes object array, must not be null
     * @throws java.lang.IllegalArgumentException
     */
    public static void validateArguments(ExtendedAttributes[] esa) throws IllegalArgumentException {
        if (esa == null) {
            String str = ESA.concat(IS_NULL);
            throw new IllegalArgumentException(str);
        }

        for (int i = 0; i < esa.length; ++i) {
            try {
                // A null element fails here with a NullPointerException, which is wrapped as an
                // IllegalArgumentException.
                ExtendedAttributes.validateArguments(esa[i].getEsaCode(),
                        esa[i].getVendorId(), esa[i].getEsaDataType(),
                        esa[i].getEsaData());
            } catch (Exception e) {
                // The message keeps the text of the original exception, but the cause passed on is
                // the original's own cause, not the original itself.
                throw new IllegalArgumentException(e.toString(), e.getCause());
            }
        }
    }

    /**
     * Used for debugging
     *
     * @return ExtendedAttributes String representation
     */
    public String toString() {
        String COLON_SPACE = ": ";
        String COMMA = ",";
        StringBuilder strBuilder = new StringBuilder();

        strBuilder.append(ESA).append("{ ");
        strBuilder.append("EsaCode").append(COLON_SPACE);
        strBuilder.append(ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(esaCode), COMMA));
        strBuilder.append(COMMA);

        strBuilder.append("VendorId").append(COLON_SPACE);
        strBuilder.append(ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(vendorId), COMMA));
        strBuilder.append(COMMA);

        strBuilder.append("EsaDataType").append(COLON_SPACE);
        strBuilder.append(ArrayUtilities.stringArrayToString(ArrayUtilities.byteArrayToStringArray(esaDataType), COMMA));
        strBuilder.append(COMMA);

        strBuilder.append("EsaData").append(COLON_SPACE);
        strBuilder.append(ArrayUtilities.stringArrayToString(esaData, COMMA)).append(" }");

        return strBuilder.toString();
    }
}
