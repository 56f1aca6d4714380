/**
 * BulkProvisioningResult.java
 *
 * This file was auto-generated from WSDL
 * by the Apache Axis 1.4 Apr 22, 2006 (06:55:48 PDT) WSDL2Java emitter
 * (001_com/src/main/resources/com/lanravo/soap/bell/ProvisioningService.wsdl).
 */

package com.lanravo.soap.bell;

/**
 * Response body of the bulk provision and bulk delete operations. The results element may be
 * absent, which leaves results null.
 */
public class BulkProvisioningResult  extends com.lanravo.soap.bell.Result  implements java.io.Serializable {
    private com.lanravo.soap.bell.ProvisioningResult[] results;

    public BulkProvisioningResult() {
    }

    public BulkProvisioningResult(
           java.lang.String errorCode,
           boolean success,
           java.lang.String errorMessage,
           com.lanravo.soap.bell.ProvisioningResult[] results) {
        super(
            errorCode,
            success,
            errorMessage);
        this.results = results;
    }


    /**
     * Gets the results value for this BulkProvisioningResult.
     * 
     * @return results
     */
    public com.lanravo.soap.bell.ProvisioningResult[] getResults() {
        return results;
    }


    /**
     * Sets the results value for this BulkProvisioningResult.
     * 
     * @param results
     */
    public void setResults(com.lanravo.soap.bell.ProvisioningResult[] results) {
        this.results = results;
    }

    /**
     * Holds the object being compared while equals runs. A re-entrant call through a cyclic object
     * graph then ends instead of recursing forever.
     */
    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(java.lang.Object obj) {
        if (!(obj instanceof BulkProvisioningResult)) return false;
        BulkProvisioningResult other = (BulkProvisioningResult) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Re-entry with the same object counts as equal, and with any other object as unequal.
        // Because the method is synchronized, only the thread already inside can re-enter.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        // The guard must be cleared on the way out, or every later equals would take the re-entry
        // branch.
        __equalsCalc = obj;
        boolean _equals;
        // Two null arrays are equal. A null array never equals a non-null one. Otherwise elements
        // are compared pairwise in order.
        _equals = super.equals(obj) && 
            ((this.results==null && other.getResults()==null) || 
             (this.results!=null &&
              java.util.Arrays.equals(this.results, other.getResults())));
        __equalsCalc = null;
        return _equals;
    }

    /**
     * While set, a nested hashCode call returns 0, which breaks cycles through the results.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        int _hashCode = super.hashCode();
        // Null elements and nested arrays add nothing. Because element hashes are summed, order
        // does not matter: {a, b} and {b, a} hash the same.
        if (getResults() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getResults());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getResults(), i);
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
        new org.apache.axis.description.TypeDesc(BulkProvisioningResult.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "BulkProvisioningResult"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("results");
        elemField.setXmlName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "Results"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisioningResult"));
        // minOccurs 0 lets the element be left out, so callers must allow results to be null.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setItemQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisioningResult"));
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
