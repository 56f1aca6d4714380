package com.lorsaza.management.framework.flowfilter;

import java.io.Serializable;

/**
 * Class representing a list of Tos restrictions
 * 
 */
public class TosRestrictions implements Serializable {

	private static final long serialVersionUID = -5562612089173473359L;

	/** the minimum Tos number to match */
	protected short  tosMin;

	/** the maximum Tos number to match */
	protected short  tosMax;

	/** inverse clause? */
	protected boolean  tosInverse;

	/** minimum allowed tos value */
	private static final int  TOS_MIN  = 0 ;
	
	/** maximum allowed tos value */
	private static final int  TOS_MAX  = 255;

	/**
	 * Default constructor
	 */
	public  TosRestrictions() {
		super();
		// Defaults to the full 0 to 255 range, not inverted, which is exactly the state isDefault
		// reports.
		tosMin = (short) TOS_MIN;
		tosMax = (short) TOS_MAX;
	}

	/**
	 * Copy constructor. Takes a deep copy. Convenience function.
	 */
	public TosRestrictions(TosRestrictions tosRestrictions) {
		this();

		if (tosRestrictions != null) {
			tosMin = tosRestrictions.tosMin;
			tosMax = tosRestrictions.tosMax;
			tosInverse = tosRestrictions.tosInverse;
		}
	}

	/**
	 * Convenience constructor
	 */
	public TosRestrictions(String tosMin, String tosMax, String tosInverse) {
		// createShort enforces 0 to 255, but min greater than max is still accepted.
		this.tosMin = createShort(tosMin);
		this.tosMax = createShort(tosMax);
		// Any value but exactly "yes" means not inverted; null throws NullPointerException.
		if ( tosInverse.equals("yes")) {
			this.tosInverse = true;
		} else {
			this.tosInverse = false;
		}
	}
	
	/**
	 * Returns the minimum tos number to match for this record
	 * @return the minimum tos
	 */
	public short getTosMin() {
		return tosMin;
	}

	/**
	 * Sets the minimum tos number to match for this record
	 * @param min the minimum tos
	 */
	public void setTosMin(short min) throws FlowFilterParameterFormatException {
		// Needed because a short can hold values outside the range, such as -1 or 300.
		if (min < TOS_MIN || min > TOS_MAX) {
			throw new FlowFilterParameterFormatException("Tos min value "+min+" is not legal. "+getAllowedRangeDescription());
		}
		this.tosMin = min;
	}

	/**
	 * Returns the maximum tos number to match for this record
	 * @return the maximum tos
	 */
	public short getTosMax() {
		return tosMax;
	}

	/**
	 * Sets the maximum tos number to match for this record
	 * @param max the maximum tos
	 */
	public void setTosMax(short max) throws FlowFilterParameterFormatException {
		if (max < TOS_MIN || max > TOS_MAX) {
			throw new FlowFilterParameterFormatException("Tos max value "+max+" is not legal. "+getAllowedRangeDescription());
		}
		this.tosMax = max;
	}

	public void setTosInverse(boolean v) {
		this.tosInverse = v;
	}

	public boolean getTosInverse() {
		return tosInverse;
	}

	/**
	 * Returns true if the full tos range is matched and the clause is not inverted
	 * @return boolean
	 */
	public boolean isDefault() {
		return tosMax == TOS_MAX && tosMin == TOS_MIN && !tosInverse;
	}

	
	/**
	 * @return String description
	 */
	public static  String getAllowedRangeDescription() {
		return "The Allowed range is " + TOS_MIN + "-" + TOS_MAX;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// hashCode is not overridden, so equal instances may hash differently.
		if (obj instanceof TosRestrictions) {
			if (obj == this) {
				return true;
			}
			TosRestrictions other = (TosRestrictions) obj;

			if ((other.tosInverse != this.tosInverse)
					|| (other.tosMin != this.tosMin)
					|| (other.tosMax != this.tosMax)) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/** Creates a short integer by handling strings prefixed with "0x" as 
	 * hex quantities.
	 * @param text textual description of the integer (e.g., "10" or "0xfe")
	 * @return a short integer
	 * @throws NumberFormatException if the string was not an integer in the allowed range.
	 */
	private short createShort( String text) throws NumberFormatException {
		int value;
		// Only a lowercase "0x" prefix is taken as hex. For example "0xfe" gives 254, and "0x100"
		// gives 256, which is rejected.
		if ( text.startsWith("0x")) {
			value = Integer.parseInt(text.substring(2), 16);
		} else {
			value = Integer.parseInt(text);
		}
		if (value < TOS_MIN || value > TOS_MAX) {
			throw new NumberFormatException(text+" Allowed range is "+TOS_MIN+"-"+TOS_MAX);
		}
		// The range check above ensures this cast never wraps.
		return (short) value;
	}

}
