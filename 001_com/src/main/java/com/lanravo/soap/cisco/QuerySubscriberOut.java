/**
 * QuerySubscriberOut.java
 *
 * This file was auto-generated from WSDL
 * by the Apache Axis 1.4 Apr 22, 2006 (06:55:48 PDT) WSDL2Java emitter
 * (001_com/src/main/resources/com/lanravo/soap/cisco/QueryService.wsdl).
 */

package com.lanravo.soap.cisco;

/**
 * Axis bean for the QuerySubscriberOut response element. Each field maps to the XML element
 * registered in the static block below. The paired arrays (mappings and mappingTypes,
 * propertiesKeys and propertiesValues, keys and values) are held as received, and nothing here
 * checks that their lengths agree.
 */
public class QuerySubscriberOut  implements java.io.Serializable {
    private java.lang.String subscriberId;

    private java.lang.String[] mappings;

    private short[] mappingTypes;

    private java.lang.String[] propertiesKeys;

    private java.lang.String[] propertiesValues;

    private java.lang.String[] keys;

    private java.lang.String[] values;

    private com.lorsaza.management.smm.SubscriberAttributesLoginData subscriberAttrsLoginData;

    public QuerySubscriberOut() {
    }

    /**
     * Stores the arrays as passed, without copying, so later changes to them by the caller show
     * through the getters and in equals and hashCode.
     */
    public QuerySubscriberOut(
           java.lang.String subscriberId,
           java.lang.String[] mappings,
           short[] mappingTypes,
           java.lang.String[] propertiesKeys,
           java.lang.String[] propertiesValues,
           java.lang.String[] keys,
           java.lang.String[] values,
           com.lorsaza.management.smm.SubscriberAttributesLoginData subscriberAttrsLoginData) {
           this.subscriberId = subscriberId;
           this.mappings = mappings;
           this.mappingTypes = mappingTypes;
           this.propertiesKeys = propertiesKeys;
           this.propertiesValues = propertiesValues;
           this.keys = keys;
           this.values = values;
           this.subscriberAttrsLoginData = subscriberAttrsLoginData;
    }


    /**
     * Gets the subscriberId value for this QuerySubscriberOut.
     * 
     * @return subscriberId
     */
    public java.lang.String getSubscriberId() {
        return subscriberId;
    }


    /**
     * Sets the subscriberId value for this QuerySubscriberOut.
     * 
     * @param subscriberId
     */
    public void setSubscriberId(java.lang.String subscriberId) {
        this.subscriberId = subscriberId;
    }


    /**
     * Gets the mappings value for this QuerySubscriberOut.
     * 
     * @return mappings
     */
    public java.lang.String[] getMappings() {
        return mappings;
    }


    /**
     * Sets the mappings value for this QuerySubscriberOut.
     * 
     * @param mappings
     */
    public void setMappings(java.lang.String[] mappings) {
        this.mappings = mappings;
    }


    /**
     * Gets the mappingTypes value for this QuerySubscriberOut.
     * 
     * @return mappingTypes
     */
    public short[] getMappingTypes() {
        return mappingTypes;
    }


    /**
     * Sets the mappingTypes value for this QuerySubscriberOut.
     * 
     * @param mappingTypes
     */
    public void setMappingTypes(short[] mappingTypes) {
        this.mappingTypes = mappingTypes;
    }


    /**
     * Gets the propertiesKeys value for this QuerySubscriberOut.
     * 
     * @return propertiesKeys
     */
    public java.lang.String[] getPropertiesKeys() {
        return propertiesKeys;
    }


    /**
     * Sets the propertiesKeys value for this QuerySubscriberOut.
     * 
     * @param propertiesKeys
     */
    public void setPropertiesKeys(java.lang.String[] propertiesKeys) {
        this.propertiesKeys = propertiesKeys;
    }


    /**
     * Gets the propertiesValues value for this QuerySubscriberOut.
     * 
     * @return propertiesValues
     */
    public java.lang.String[] getPropertiesValues() {
        return propertiesValues;
    }


    /**
     * Sets the propertiesValues value for this QuerySubscriberOut.
     * 
     * @param propertiesValues
     */
    public void setPropertiesValues(java.lang.String[] propertiesValues) {
        this.propertiesValues = propertiesValues;
    }


    /**
     * Gets the keys value for this QuerySubscriberOut.
     * 
     * @return keys
     */
    public java.lang.String[] getKeys() {
        return keys;
    }


    /**
     * Sets the keys value for this QuerySubscriberOut.
     * 
     * @param keys
     */
    public void setKeys(java.lang.String[] keys) {
        this.keys = keys;
    }


    /**
     * Gets the values value for this QuerySubscriberOut.
     * 
     * @return values
     */
    public java.lang.String[] getValues() {
        return values;
    }


    /**
     * Sets the values value for this QuerySubscriberOut.
     * 
     * @param values
     */
    public void setValues(java.lang.String[] values) {
        this.values = values;
    }


    /**
     * Gets the subscriberAttrsLoginData value for this QuerySubscriberOut.
     * 
     * @return subscriberAttrsLoginData
     */
    public com.lorsaza.management.smm.SubscriberAttributesLoginData getSubscriberAttrsLoginData() {
        return subscriberAttrsLoginData;
    }


    /**
     * Sets the subscriberAttrsLoginData value for this QuerySubscriberOut.
     * 
     * @param subscriberAttrsLoginData
     */
    public void setSubscriberAttrsLoginData(com.lorsaza.management.smm.SubscriberAttributesLoginData subscriberAttrsLoginData) {
        this.subscriberAttrsLoginData = subscriberAttrsLoginData;
    }

    /**
     * Holds the object under comparison while equals runs. A nested call that reaches this object
     * again, as through subscriberAttrsLoginData, then compares by identity instead of recursing
     * without end.
     */
    private java.lang.Object __equalsCalc = null;
    /**
     * Synchronized because the recursion guard is an instance field, which two threads comparing
     * the same object would otherwise share. Null fields equal only null fields, and arrays
     * compare element by element.
     */
    public synchronized boolean equals(java.lang.Object obj) {
        if (!(obj instanceof QuerySubscriberOut)) return false;
        QuerySubscriberOut other = (QuerySubscriberOut) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // A re-entrant call during an ongoing comparison is true only when handed the very object
        // already under comparison.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        _equals = true && 
            ((this.subscriberId==null && other.getSubscriberId()==null) || 
             (this.subscriberId!=null &&
              this.subscriberId.equals(other.getSubscriberId()))) &&
            ((this.mappings==null && other.getMappings()==null) || 
             (this.mappings!=null &&
              java.util.Arrays.equals(this.mappings, other.getMappings()))) &&
            ((this.mappingTypes==null && other.getMappingTypes()==null) || 
             (this.mappingTypes!=null &&
              java.util.Arrays.equals(this.mappingTypes, other.getMappingTypes()))) &&
            ((this.propertiesKeys==null && other.getPropertiesKeys()==null) || 
             (this.propertiesKeys!=null &&
              java.util.Arrays.equals(this.propertiesKeys, other.getPropertiesKeys()))) &&
            ((this.propertiesValues==null && other.getPropertiesValues()==null) || 
             (this.propertiesValues!=null &&
              java.util.Arrays.equals(this.propertiesValues, other.getPropertiesValues()))) &&
            ((this.keys==null && other.getKeys()==null) || 
             (this.keys!=null &&
              java.util.Arrays.equals(this.keys, other.getKeys()))) &&
            ((this.values==null && other.getValues()==null) || 
             (this.values!=null &&
              java.util.Arrays.equals(this.values, other.getValues()))) &&
            ((this.subscriberAttrsLoginData==null && other.getSubscriberAttrsLoginData()==null) || 
             (this.subscriberAttrsLoginData!=null &&
              this.subscriberAttrsLoginData.equals(other.getSubscriberAttrsLoginData())));
        // Cleared so the next top-level call compares fields again instead of taking the identity
        // shortcut.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Set while hashCode runs. A re-entrant call returns 0, which keeps cyclic object graphs from
     * recursing without end.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // An instance with every field null hashes to 1. The sums wrap in int arithmetic on
        // overflow.
        int _hashCode = 1;
        if (getSubscriberId() != null) {
            _hashCode += getSubscriberId().hashCode();
        }
        if (getMappings() != null) {
            // Array elements are summed, so their order does not matter: {"a", "b"} and {"b", "a"}
            // hash alike although equals tells them apart. Null elements add nothing.
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getMappings());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getMappings(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        if (getMappingTypes() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getMappingTypes());
                 i++) {
                // Array.get boxes each short into a Short, whose hash is the value itself, so
                // mappingTypes {3, 5} adds 8.
                java.lang.Object obj = java.lang.reflect.Array.get(getMappingTypes(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        if (getPropertiesKeys() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getPropertiesKeys());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getPropertiesKeys(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        if (getPropertiesValues() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getPropertiesValues());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getPropertiesValues(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        if (getKeys() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getKeys());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getKeys(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        if (getValues() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getValues());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getValues(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        if (getSubscriberAttrsLoginData() != null) {
            _hashCode += getSubscriberAttrsLoginData().hashCode();
        }
        // Cleared so later calls compute the hash again. The fields are mutable, so the result is
        // not kept.
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(QuerySubscriberOut.class, true);

    static {
        // The '>' prefix names the anonymous type declared inline in the QuerySubscriberOut
        // element, not a named schema type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", ">QuerySubscriberOut"));
        // Each ElementDesc ties a bean property (setFieldName) to its XML element. The property
        // names must match the getters and setters, since the bean serializers reach the fields
        // through them.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("subscriberId");
        elemField.setXmlName(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "SubscriberId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // MinOccurs 0 lets every element be absent, leaving its field null. Nillable false rules
        // out xsi:nil for it.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("mappings");
        elemField.setXmlName(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "Mappings"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Array items are written as repeated child elements named "string" in the CiscoQuery
        // namespace, inside the Mappings element.
        elemField.setItemQName(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "string"));
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("mappingTypes");
        elemField.setXmlName(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "MappingTypes"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "short"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // The short items of MappingTypes are wrapped the same way, each as a child named "short".
        elemField.setItemQName(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "short"));
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("propertiesKeys");
        elemField.setXmlName(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "PropertiesKeys"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setItemQName(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "string"));
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("propertiesValues");
        elemField.setXmlName(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "PropertiesValues"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setItemQName(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "string"));
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("keys");
        elemField.setXmlName(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "Keys"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setItemQName(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "string"));
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("values");
        elemField.setXmlName(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "Values"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setItemQName(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "string"));
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("subscriberAttrsLoginData");
        elemField.setXmlName(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "SubscriberAttrsLoginData"));
        // Unlike the other fields, this type comes from the separate SubscriberAttributes
        // namespace.
        elemField.setXmlType(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery/SubscriberAttributes", "SubscriberAttributesLoginData"));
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
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Builds a new BeanSerializer on every call, driven by typeDesc. mechType is not
        // consulted.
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
        // Uses the same typeDesc as the serializer, so reading and writing follow one field
        // mapping.
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
