/*
 * Wraps one TransportProtocol as a simple, enumerated condition that starts as ANY; the generic
 * setValue maps display text back to an instance.
 */
package com.lorsaza.apps.dsstool.model;

public class TransportProtocolCond implements Condition {

	private TransportProtocol protocol;

	public TransportProtocolCond() {
		this.protocol = TransportProtocol.ANY;
	}

	public TransportProtocolCond(TransportProtocol protocol) {
		this.protocol = protocol;
	}

	public TransportProtocol getProtocol() {
		return protocol;
	}

	public void setProtocol(TransportProtocol protocol) {
		this.protocol = protocol;
	}

	public Object getValue() {
		return getProtocol();
	}

	public boolean isEnumeration() {
		return true;
	}

	public boolean isSimple() {
		return true;
	}

	public void setValue(Object value) {
		TransportProtocol[] protocols = TransportProtocol.ENUMERATION;
		for (int i = 0; i < protocols.length; i++) {
			// Case-insensitive, so "tcp" selects TCP and "don't care" selects ANY; a non-String
			// value throws ClassCastException, and null or unknown text reaches the exception
			// below.
			if (protocols[i].toString().equalsIgnoreCase((String) value)) {
				this.setProtocol(protocols[i]);
				return;
			}
		}
		throw new IllegalArgumentException("No transport protocol named "
				+ value);
	}
}
