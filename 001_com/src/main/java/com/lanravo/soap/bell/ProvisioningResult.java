/*
 * Holds the outcome of a provisioning call: the inherited error code, success flag and error
 * message, plus a list of failed regions and the provisioned adapter. It also tells Apache Axis
 * how to map these fields to and from XML. The constructor with arguments passes the first three
 * values to the Result constructor and stores the rest, and the getters and setters expose the two
 * own fields as a bean. equals and hashCode cover both fields on top of the superclass result,
 * with guards against re-entering themselves. The static typeDesc is built once and shared by the
 * serializer and deserializer factories.
 */
package com.lanravo.soap.bell;

public class ProvisioningResult
    extends com.lanravo.soap.bell.Result
    implements java.io.Serializable
{
    private static final long serialVersionUID = -1543190398659432689L;
    private com.lanravo.soap.bell.Region[] regionalFailures;
    private com.lanravo.soap.bell.WirelessAdapter provisionedAdapter;

    public ProvisioningResult()
    {
    }

    public ProvisioningResult(java.lang.String errorCode, boolean isSuccess, java.lang.String errorMessage, com.lanravo.soap.bell.Region[] regionalFailures, com.lanravo.soap.bell.WirelessAdapter provisionedAdapter)
    {
        super(errorCode, isSuccess, errorMessage);
        this.regionalFailures = regionalFailures;
        this.provisionedAdapter = provisionedAdapter;
    }


    /**
     * Gets the regionalFailures value for this ProvisioningResult.
     * 
     * @return regionalFailures
     */
    public com.lanravo.soap.bell.Region[] getRegionalFailures()
    {
        return regionalFailures;
    }


    /**
     * Sets the regionalFailures value for this ProvisioningResult.
     * 
     * @param regionalFailures
     */
    public void setRegionalFailures(com.lanravo.soap.bell.Region[] regionalFailures)
    {
        this.regionalFailures = regionalFailures;
    }


    /**
     * Gets the provisionedAdapter value for this ProvisioningResult.
     * 
     * @return provisionedAdapter
     */
    public com.lanravo.soap.bell.WirelessAdapter getProvisionedAdapter()
    {
        return provisionedAdapter;
    }


    /**
     * Sets the provisionedAdapter value for this ProvisioningResult.
     * 
     * @param provisionedAdapter
     */
    public void setProvisionedAdapter(com.lanravo.soap.bell.WirelessAdapter provisionedAdapter)
    {
        this.provisionedAdapter = provisionedAdapter;
    }

    /**
     * Object being compared while equals runs on this instance; a nested call during that
     * comparison answers by identity with it instead of recursing, which stops endless loops in
     * object graphs that refer back to themselves.
     */
    private Object __equalsCalc = null;
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof ProvisioningResult)) return false;
        ProvisioningResult other = (ProvisioningResult) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Each field matches when both sides are null, or when this side is non-null and equal to
        // the other; region arrays are compared element by element with Arrays.equals.
        _equals = super.equals(obj) && 
            ((this.regionalFailures==null && other.getRegionalFailures()==null) || 
             (this.regionalFailures!=null &&
              java.util.Arrays.equals(this.regionalFailures, other.getRegionalFailures()))) &&
            ((this.provisionedAdapter==null && other.getProvisionedAdapter()==null) || 
             (this.provisionedAdapter!=null &&
              this.provisionedAdapter.equals(other.getProvisionedAdapter())));
        // Cleared so the next, unrelated comparison runs in full.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Set while hashCode runs; a re-entrant call returns 0, so a cycle adds nothing instead of
     * overflowing the stack.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        int _hashCode = super.hashCode();
        // Element hashes are summed, skipping null entries and entries that are themselves arrays,
        // so the order of regions does not change the result. Example: regions with hashes 5 and 7
        // add 12 to the superclass hash.
        if (getRegionalFailures() != null) {
            for (int i=0;
                i<java.lang.reflect.Array.getLength(getRegionalFailures());
                i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getRegionalFailures(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        if (getProvisionedAdapter() != null) {
            _hashCode += getProvisionedAdapter().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ProvisioningResult.class, true);

    static {
        // Both fields are optional in XML (minOccurs 0) and may not be sent as nil; the regions
        // element is an array whose items use the Region item name.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisioningResult"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("regionalFailures");
        elemField.setXmlName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "RegionalFailures"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "Region"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setItemQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "Region"));
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("provisionedAdapter");
        elemField.setXmlName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisionedAdapter"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "WirelessAdapter"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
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
                                                                    Class _javaType,
                                                                    javax.xml.namespace.QName _xmlType) {
        // The mechanism type is ignored, and the serializer and deserializer both work from the
        // same typeDesc, so a change to field metadata affects both directions.
        return 
            new org.apache.axis.encoding.ser.BeanSerializer(
                                                            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
                                                                        java.lang.String mechType,
                                                                        Class _javaType,
                                                                        javax.xml.namespace.QName _xmlType) {
        return 
            new org.apache.axis.encoding.ser.BeanDeserializer(
                                                              _javaType, _xmlType, typeDesc);
    }

}
