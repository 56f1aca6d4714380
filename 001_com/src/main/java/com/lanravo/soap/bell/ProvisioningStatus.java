/*
 * Defines a fixed set of three provisioning states as singleton objects, each wrapping its string
 * value. Each constant registers itself in a static table when it is constructed, and fromValue
 * resolves strings through that table. Equality is by identity, and readResolve maps deserialized
 * copies back to the registered singletons. The Axis hooks and TypeDesc bind the class to its XML
 * enumeration type.
 */
package com.lanravo.soap.bell;

public class ProvisioningStatus implements java.io.Serializable {
	private static final long serialVersionUID = -4188642222761487110L;

	private String _value_;
	/**
	 * Must stay declared above the three constants: static fields initialize in text order, so the
	 * constructors need this map to exist already.
	 */
	private static java.util.HashMap _table_ = new java.util.HashMap();

	// Constructor
	protected ProvisioningStatus(String value) {
		_value_ = value;
		_table_.put(_value_, this);
	}

	public static final String _Provisionable = "Provisionable";
	public static final String _Enabled = "Enabled";
	public static final String _Disabled = "Disabled";
	public static final ProvisioningStatus Provisionable = new ProvisioningStatus(_Provisionable);
	public static final ProvisioningStatus Enabled = new ProvisioningStatus(_Enabled);
	public static final ProvisioningStatus Disabled = new ProvisioningStatus(_Disabled);

	public String getValue() {
		return _value_;
	}

	/**
	 * Matching is exact and case-sensitive, so "enabled" throws. A null value also throws, because
	 * HashMap returns null for it.
	 */
	public static ProvisioningStatus fromValue(String value) throws IllegalArgumentException {
		ProvisioningStatus enumeration = (ProvisioningStatus) _table_.get(value);
		if (enumeration == null) {
			throw new IllegalArgumentException();
		}
		return enumeration;
	}

	public static ProvisioningStatus fromString(String value) throws IllegalArgumentException {
		return fromValue(value);
	}

	public boolean equals(Object obj) {
		// Identity equality works only because readResolve keeps a single instance per value.
		return (obj == this);
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		return _value_;
	}

	public Object readResolve() throws java.io.ObjectStreamException {
		// Swaps a deserialized object for the registered constant with the same value.
		return fromValue(_value_);
	}

	public static org.apache.axis.encoding.Serializer getSerializer(java.lang.String mechType, java.lang.Class _javaType, javax.xml.namespace.QName _xmlType) {
		return new org.apache.axis.encoding.ser.EnumSerializer(_javaType, _xmlType);
	}

	public static org.apache.axis.encoding.Deserializer getDeserializer(java.lang.String mechType, java.lang.Class _javaType, javax.xml.namespace.QName _xmlType) {
		return new org.apache.axis.encoding.ser.EnumDeserializer(_javaType, _xmlType);
	}

	// Type metadata
	private static org.apache.axis.description.TypeDesc typeDesc = new org.apache.axis.description.TypeDesc(ProvisioningStatus.class);

	static {
		typeDesc.setXmlType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisioningStatus"));
	}

	public static org.apache.axis.description.TypeDesc getTypeDesc() {
		return typeDesc;
	}
}
