/*
 * Holds a mask of the TPs a packet is duplicated on, kept in 0..255. Zero means no duplication and
 * is what isDefault reports. String and short inputs both go through setDuplicateTpMask for the
 * range check.
 */
package com.lorsaza.management.framework.flowfilter;

import java.io.Serializable;

public class QuickForwardingAction implements Serializable {

	private static final long serialVersionUID = 4368465776566952179L;

	/*
	 * The classes would normally be stored as a bitmask 
	 * a bitmap would contain one byte, 1 bit for each NP
	 */
	 
	short duplicateTpMask = 0; // indicates what TPs the packet will be duplicated on
	
	public static final short NO_DUPLICATE = 0; 
	public static final short ALL_TPS_DUPLICATE = (short) 255; 
	
	public QuickForwardingAction() {
		super();
	}
	
	public QuickForwardingAction(String quickForwardingAction) {
		int value = NO_DUPLICATE;
		try {
			// Any text that fits in a short parses here, such as "300" or "-1", and the setter
			// then rejects it. Non-numeric text fails with the same range message.
			value = Short.parseShort(quickForwardingAction);
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException("Legal values are numbers [0..255]");
		}
		this.setDuplicateTpMask((short)value);
	}
	
	public QuickForwardingAction(short value) {
		this.setDuplicateTpMask(value);
	}
	
	/**
	 * copy constructor
	 */
	public QuickForwardingAction(QuickForwardingAction other) {
		this();
		if(other != null) {
			// The field is copied directly without a fresh check, because the source already holds
			// a value in range.
			duplicateTpMask = other.duplicateTpMask;
		}
	}
  
	public boolean equals(Object obj) {
		if(obj instanceof QuickForwardingAction) {
			QuickForwardingAction other = (QuickForwardingAction) obj;
			return duplicateTpMask == other.duplicateTpMask;
		} else {
			return false;
		}
	}
	
	public boolean isDefault() {
		return this.duplicateTpMask == NO_DUPLICATE;
	}

	public short getDuplicateTpMask() {
		return duplicateTpMask;
	}

	public void setDuplicateTpMask(short duplicateTpMask) {
		// For example, 256 and -1 are rejected, while 0 and 255 are stored.
		if ( duplicateTpMask < NO_DUPLICATE || duplicateTpMask > ALL_TPS_DUPLICATE) {
			throw new IllegalArgumentException("Legal values are numbers [0..255]");
		}
		this.duplicateTpMask = duplicateTpMask;
	}
	
	
}
