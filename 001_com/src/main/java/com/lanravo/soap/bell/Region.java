/**
 * Region.java
 *
 * This file was auto-generated from WSDL
 * by the Apache Axis 1.4 Apr 22, 2006 (06:55:48 PDT) WSDL2Java emitter
 * (001_com/src/main/resources/com/lanravo/soap/bell/ProvisioningService.wsdl).
 */

package com.lanravo.soap.bell;

public class Region  implements java.io.Serializable {
    private java.lang.String name;

    private java.lang.String[] SLAName;

    private boolean isCurrent;

    public Region() {
    }

    public Region(
           java.lang.String name,
           java.lang.String[] SLAName,
           boolean isCurrent) {
           this.name = name;
           this.SLAName = SLAName;
           this.isCurrent = isCurrent;
    }


    /**
     * Gets the name value for this Region.
     * 
     * @return name
     */
    public java.lang.String getName() {
        return name;
    }


    /**
     * Sets the name value for this Region.
     * 
     * @param name
     */
    public void setName(java.lang.String name) {
        this.name = name;
    }


    /**
     * Gets the SLAName value for this Region.
     * 
     * @return SLAName
     */
    public java.lang.String[] getSLAName() {
        // Returns the stored array itself, so changing its entries changes this bean's equality
        // and hash.
        return SLAName;
    }


    /**
     * Sets the SLAName value for this Region.
     * 
     * @param SLAName
     */
    public void setSLAName(java.lang.String[] SLAName) {
        this.SLAName = SLAName;
    }


    /**
     * Gets the isCurrent value for this Region.
     * 
     * @return isCurrent
     */
    public boolean isIsCurrent() {
        return isCurrent;
    }


    /**
     * Sets the isCurrent value for this Region.
     * 
     * @param isCurrent
     */
    public void setIsCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    /**
     * Set while an equals call on this object is running, so a cycle that compares back into this
     * object ends instead of recursing forever.
     */
    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(java.lang.Object obj) {
        if (!(obj instanceof Region)) return false;
        Region other = (Region) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // On re-entry, only the same object counts as equal. Any other object returns false
        // without comparing fields.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        _equals = true && 
            ((this.name==null && other.getName()==null) || 
             (this.name!=null &&
              this.name.equals(other.getName()))) &&
            ((this.SLAName==null && other.getSLAName()==null) || 
             (this.SLAName!=null &&
              java.util.Arrays.equals(this.SLAName, other.getSLAName()))) &&
            this.isCurrent == other.isIsCurrent();
        __equalsCalc = null;
        return _equals;
    }

    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        // Returns 0 on re-entry so that a cycle through this object ends. The lock covers only
        // this object, not the other side.
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // For example, with name and SLAName null and isCurrent true, the hash is 1 + 1231 = 1232.
        int _hashCode = 1;
        if (getName() != null) {
            _hashCode += getName().hashCode();
        }
        if (getSLAName() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getSLAName());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getSLAName(), i);
                // Null entries and nested arrays add nothing. Entries are summed, so reordering
                // SLAName keeps the hash but breaks equality.
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        _hashCode += (isIsCurrent() ? Boolean.TRUE : Boolean.FALSE).hashCode();
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Region.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "Region"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("name");
        elemField.setXmlName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "Name"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // minOccurs 0 lets the Name element be absent from the XML, leaving the field null.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("SLAName");
        elemField.setXmlName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "SLAName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Each array entry is written as its own item element under SLAName.
        elemField.setItemQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "string"));
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("isCurrent");
        elemField.setXmlName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "IsCurrent"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        // No minOccurs is set here, and the field is a primitive, so it always has a value and is
        // false when unset.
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
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // mechType is ignored. The serializer and deserializer both use the field mapping built in
        // the static block above.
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
