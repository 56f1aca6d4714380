/*
 * Holds one packet direction as a condition, defaulting to DONT_CARE. It exposes the direction
 * both as a typed property and through the generic getValue/setValue pair, which reports it as a
 * simple enumerated value.
 */
package com.lorsaza.apps.dsstool.model;

public class PacketDirectionCond implements Condition {
	private PacketDirection direction;

	public PacketDirectionCond() {
		direction = PacketDirection.DONT_CARE;
	}

	public PacketDirectionCond(PacketDirection direction) {
		this.direction = direction;
	}

	public PacketDirection getDirection() {
		return direction;
	}

	public void setDirection(PacketDirection direction) {
		this.direction = direction;
	}
	
	public Object getValue() {
		return getDirection();
	}
	
	public boolean isEnumeration() {
		return true;
	}
	
	public boolean isSimple() {
		return true;
	}
	
	public void setValue(Object value) {
	    PacketDirection[] directions = PacketDirection.ENUMERATION;
	    for (int i = 0; i < directions.length; i++) {
	        // Matches the given string against each direction's label ignoring case, so "from
	        // server" selects FROM_SERVER. A value that is not a String fails the cast, and an
	        // unmatched label throws.
	        if (directions[i].toString().equalsIgnoreCase((String) value)) {
		        setDirection(directions[i]);
		        return;
	        }
	    }
	    throw new IllegalArgumentException("No packet direction named " + value);
	}
}
