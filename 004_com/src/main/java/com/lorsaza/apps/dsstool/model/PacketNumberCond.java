/*
 * Holds a packet number as a simple, non-enumerated condition whose generic value is the number
 * boxed as an Integer.
 */
package com.lorsaza.apps.dsstool.model;

public class PacketNumberCond implements Condition {
	private int number;

	public PacketNumberCond() {
	    number=0;
	}

	public PacketNumberCond(int number) {
	    // Negative numbers are rejected here. The no-argument constructor starts at 0.
	    if (number < 0) throw new IllegalArgumentException("Invalid packet number " + number);
	    this.number=number;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
	    this.number=number;
	}
	
	public Object getValue() {
	    return new Integer(getNumber());
	}
	
	public boolean isEnumeration() {
		return false;
	}
	
	public boolean isSimple() {
		return true;
	}
	
	public void setValue(Object value) {
	    // Parses the value's toString, so Integer 7 and "7" both set 7. Non-numeric text throws
	    // NumberFormatException.
	    setNumber(Integer.parseInt(value.toString()));
	}
}
