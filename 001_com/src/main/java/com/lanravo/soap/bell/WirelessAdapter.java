/**
 * WirelessAdapter.java
 *
 * This file was auto-generated from WSDL
 * by the Apache Axis 1.4 Apr 22, 2006 (06:55:48 PDT) WSDL2Java emitter
 * (001_com/src/main/resources/com/lanravo/soap/bell/ProvisioningService.wsdl).
 */

package com.lanravo.soap.bell;

/**
 * Wrapper holding the RegionalSettings list of Region items.
 */
public class WirelessAdapter  implements java.io.Serializable {
    private com.lanravo.soap.bell.Region[] regionalSettings;

    public WirelessAdapter() {
    }

    public WirelessAdapter(
           com.lanravo.soap.bell.Region[] regionalSettings) {
           // The array is kept by reference, not copied, so later changes the caller makes to it
           // show through here.
           this.regionalSettings = regionalSettings;
    }


    /**
     * Gets the regionalSettings value for this WirelessAdapter.
     * 
     * @return regionalSettings
     */
    public com.lanravo.soap.bell.Region[] getRegionalSettings() {
        return regionalSettings;
    }


    /**
     * Sets the regionalSettings value for this WirelessAdapter.
     * 
     * @param regionalSettings
     */
    public void setRegionalSettings(com.lanravo.soap.bell.Region[] regionalSettings) {
        this.regionalSettings = regionalSettings;
    }

    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(java.lang.Object obj) {
        if (!(obj instanceof WirelessAdapter)) return false;
        WirelessAdapter other = (WirelessAdapter) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Arrays.equals compares element by element using Region.equals. A null array equals only
        // another null, and an empty array is not equal to null.
        _equals = true && 
            ((this.regionalSettings==null && other.getRegionalSettings()==null) || 
             (this.regionalSettings!=null &&
              java.util.Arrays.equals(this.regionalSettings, other.getRegionalSettings())));
        __equalsCalc = null;
        return _equals;
    }

    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Adds element hashes starting at 1, and null elements add nothing. Because it is a plain
        // sum, order does not matter: [a, b] and [b, a] hash alike, while equals still tells them
        // apart.
        int _hashCode = 1;
        if (getRegionalSettings() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getRegionalSettings());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getRegionalSettings(), i);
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
        new org.apache.axis.description.TypeDesc(WirelessAdapter.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "WirelessAdapter"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("regionalSettings");
        elemField.setXmlName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "RegionalSettings"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "Region"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Each array element is written as its own Region item inside RegionalSettings.
        elemField.setItemQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "Region"));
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
