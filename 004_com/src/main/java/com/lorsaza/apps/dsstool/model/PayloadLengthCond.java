/*
 * Holds a payload length as a simple, non-enumerated condition, exposed generically as a boxed
 * Integer.
 */
package com.lorsaza.apps.dsstool.model;

public class PayloadLengthCond implements Condition {
	private int length;

	public PayloadLengthCond() {
	    length=0;
	}

	public PayloadLengthCond(int length) {
	    // Negative lengths are rejected here. The no-argument constructor starts at 0.
	    if (length<0) throw new IllegalArgumentException("Invalid payload length "+length);
	    this.length=length;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
	    this.length=length;
	}
	
	public Object getValue() {
	    return new Integer(getLength());
	}
	
	public boolean isEnumeration() {
		return false;
	}
	
	public boolean isSimple() {
		return true;
	}
	
	public void setValue(Object value) {
	    // Parses the value's toString, so "64" and Integer 64 both set 64. Non-numeric text throws
	    // NumberFormatException.
	    setLength(Integer.parseInt(value.toString()));
	}
}
