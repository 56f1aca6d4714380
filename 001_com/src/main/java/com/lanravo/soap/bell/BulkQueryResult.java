/**
 * BulkQueryResult.java
 *
 * This file was auto-generated from WSDL
 * by the Apache Axis 1.4 Apr 22, 2006 (06:55:48 PDT) WSDL2Java emitter
 * (001_com/src/main/resources/com/lanravo/soap/bell/ProvisioningService.wsdl).
 */

package com.lanravo.soap.bell;

/**
 * Response body of the line-of-business query. wirelessAdapters stays null when the response
 * carries no adapter list.
 */
public class BulkQueryResult  extends com.lanravo.soap.bell.Result  implements java.io.Serializable {
    private com.lanravo.soap.bell.WirelessAdapter[] wirelessAdapters;

    public BulkQueryResult() {
    }

    public BulkQueryResult(
           java.lang.String errorCode,
           boolean success,
           java.lang.String errorMessage,
           com.lanravo.soap.bell.WirelessAdapter[] wirelessAdapters) {
        super(
            errorCode,
            success,
            errorMessage);
        this.wirelessAdapters = wirelessAdapters;
    }


    /**
     * Gets the wirelessAdapters value for this BulkQueryResult.
     * 
     * @return wirelessAdapters
     */
    public com.lanravo.soap.bell.WirelessAdapter[] getWirelessAdapters() {
        return wirelessAdapters;
    }


    /**
     * Sets the wirelessAdapters value for this BulkQueryResult.
     * 
     * @param wirelessAdapters
     */
    public void setWirelessAdapters(com.lanravo.soap.bell.WirelessAdapter[] wirelessAdapters) {
        this.wirelessAdapters = wirelessAdapters;
    }

    /**
     * Records the object under comparison, so a cycle leading back here returns at once instead of
     * overflowing the stack.
     */
    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(java.lang.Object obj) {
        if (!(obj instanceof BulkQueryResult)) return false;
        BulkQueryResult other = (BulkQueryResult) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // A nested equals with the same object yields true, and with any other object yields
        // false. The synchronized method confines re-entry to the thread that holds the lock.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // A null array equals only another null array. Non-null arrays must match element by
        // element and in order.
        _equals = super.equals(obj) && 
            ((this.wirelessAdapters==null && other.getWirelessAdapters()==null) || 
             (this.wirelessAdapters!=null &&
              java.util.Arrays.equals(this.wirelessAdapters, other.getWirelessAdapters())));
        // Reset before returning. Otherwise later comparisons would be answered by the stale
        // guard.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Re-entrant hashCode calls return 0 while this flag is set, ending recursion through cyclic
     * references.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        int _hashCode = super.hashCode();
        // The hash is the parent's hash plus the sum of non-null, non-array element hashes.
        // Element order therefore does not change it.
        if (getWirelessAdapters() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getWirelessAdapters());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getWirelessAdapters(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(BulkQueryResult.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "BulkQueryResult"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("wirelessAdapters");
        elemField.setXmlName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "WirelessAdapters"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "WirelessAdapter"));
        // The adapter list is optional on the wire, so a deserialized result may hold null here.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setItemQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "WirelessAdapter"));
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new  org.apache.axis.encoding.ser.BeanSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
