/**
 * Result.java
 *
 * This file was auto-generated from WSDL
 * by the Apache Axis 1.4 Apr 22, 2006 (06:55:48 PDT) WSDL2Java emitter
 * (001_com/src/main/resources/com/lanravo/soap/bell/ProvisioningService.wsdl).
 */

package com.lanravo.soap.bell;

/**
 * Bean for the Result element. Its fields are tied to ErrorCode, Success and ErrorMessage by name
 * in the type metadata below, so renaming a field also needs the matching setFieldName string
 * changed.
 */
public class Result  implements java.io.Serializable {
    private java.lang.String errorCode;

    private boolean success;

    private java.lang.String errorMessage;

    public Result() {
    }

    /**
     * Values are stored as given. A null string is allowed and means the optional element is
     * absent.
     */
    public Result(
           java.lang.String errorCode,
           boolean success,
           java.lang.String errorMessage) {
           this.errorCode = errorCode;
           this.success = success;
           this.errorMessage = errorMessage;
    }


    /**
     * Gets the errorCode value for this Result.
     * 
     * @return errorCode
     */
    public java.lang.String getErrorCode() {
        return errorCode;
    }


    /**
     * Sets the errorCode value for this Result.
     * 
     * @param errorCode
     */
    public void setErrorCode(java.lang.String errorCode) {
        this.errorCode = errorCode;
    }


    /**
     * Gets the success value for this Result.
     * 
     * @return success
     */
    public boolean isSuccess() {
        return success;
    }


    /**
     * Sets the success value for this Result.
     * 
     * @param success
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }


    /**
     * Gets the errorMessage value for this Result.
     * 
     * @return errorMessage
     */
    public java.lang.String getErrorMessage() {
        return errorMessage;
    }


    /**
     * Sets the errorMessage value for this Result.
     * 
     * @param errorMessage
     */
    public void setErrorMessage(java.lang.String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Holds the object being compared while equals runs. If a cycle reaches this pair again, the
     * call answers with a reference comparison instead of recursing without end.
     */
    private java.lang.Object __equalsCalc = null;
    /**
     * Two Results are equal when both strings are pairwise null or equal and success matches. The
     * method is synchronized because the guard field is shared state on this instance.
     */
    public synchronized boolean equals(java.lang.Object obj) {
        if (!(obj instanceof Result)) return false;
        Result other = (Result) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // This is a re-entrant call during the same comparison, so it answers true only for the
        // same partner object.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        _equals = true && 
            ((this.errorCode==null && other.getErrorCode()==null) || 
             (this.errorCode!=null &&
              this.errorCode.equals(other.getErrorCode()))) &&
            this.success == other.isSuccess() &&
            ((this.errorMessage==null && other.getErrorMessage()==null) || 
             (this.errorMessage!=null &&
              this.errorMessage.equals(other.getErrorMessage())));
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Set while hashCode runs. A re-entrant call returns 0, so cyclic object graphs still finish.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // The hash is a plain sum starting at 1, and null strings add nothing. For example, null,
        // false, null gives 1 + 1237 (Boolean.FALSE) = 1238.
        int _hashCode = 1;
        if (getErrorCode() != null) {
            _hashCode += getErrorCode().hashCode();
        }
        _hashCode += (isSuccess() ? Boolean.TRUE : Boolean.FALSE).hashCode();
        if (getErrorMessage() != null) {
            _hashCode += getErrorMessage().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Result.class, true);

    static {
        // Binds each property to its XML element. minOccurs 0 with nillable false lets a null
        // string be left out of the message. success has no setMinOccurs call, so it keeps the
        // library default.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "Result"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("errorCode");
        elemField.setXmlName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ErrorCode"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("success");
        elemField.setXmlName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "Success"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("errorMessage");
        elemField.setXmlName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ErrorMessage"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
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
        // Returns a new serializer on each call, sharing the static typeDesc. mechType is not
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
        // Returns a new deserializer on each call, built from the same static typeDesc as the
        // serializer.
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
