package com.lorsaza.management.framework.flowfilter;

import java.io.Serializable;

/**
 * Class representing a list of port restrictions
 */
public class PortRestrictions implements Serializable {


	private static final long serialVersionUID = 4601517748699809957L;

	/** the minimum port number to match */
	protected int  portMin;

	/** the maximum port number to match */
	protected int  portMax;

	/** inverse clause? */
	protected boolean  portInverse;

	private static int  PORT_MIN  = 0 ;
	private static int  PORT_MAX  = 65535;

	/**
	 * Default constructor
	 */
	public  PortRestrictions() {
		super();
		// The default matches every port, 0 to 65535, not inverted.
		portMin = PORT_MIN;
		portMax = PORT_MAX;
		portInverse = false;
	}

	/**
	 * Copy constructor. Takes a deep copy. Convenience function.
	 */
	public PortRestrictions(PortRestrictions portRestrictions) {
		this();

		if (portRestrictions != null) {
			portMin = portRestrictions.portMin;
			portMax = portRestrictions.portMax;
			portInverse = portRestrictions.portInverse;
		}
	}

	/**
	 * Convenience constructor
	 */
	public PortRestrictions(String portMin, String portMax, String portInverse) {
		// Unlike the setters, this path does not check the range, and it leaves min greater than
		// max alone.
		this.portMin = createInteger(portMin);
		this.portMax = createInteger(portMax);
		// Any value but exactly "yes" means not inverted; null throws NullPointerException.
		if ( portInverse.equals("yes")) {
			this.portInverse = true;
		} else {
			this.portInverse = false;
		}
	}
	
	/**
	 * Returns the minimum port number to match for this record
	 * @return the minimum port
	 */
	public int getPortMin() {
		return portMin;
	}

	/**
	 * Sets the minimum port number to match for this record
	 * @param min the minimum port
	 */
	public void setPortMin(int min) throws FlowFilterParameterFormatException {
		if (min < PORT_MIN || min > PORT_MAX) {
			throw new FlowFilterParameterFormatException("Port min value "+min+" is not legal. "+getAllowedRangeDescription());
		}
		this.portMin = min;
	}

	/**
	 * Returns the maximum port number to match for this record
	 * @return the maximum port
	 */
	public int getPortMax() {
		return portMax;
	}

	/**
	 * Sets the maximum port number to match for this record
	 * @param max the maximum port
	 */
	public void setPortMax(int max) throws FlowFilterParameterFormatException {
		if (max < PORT_MIN || max > PORT_MAX) {
			throw new FlowFilterParameterFormatException("Port max value "+max+" is not legal. "+getAllowedRangeDescription());
		}
		this.portMax = max;
	}

	public void setPortInverse(boolean v) {
		this.portInverse = v;
	}

	public boolean getPortInverse() {
		return portInverse;
	}

	public String toString() {
		return new String(
				"Min:" + portMin +", max:" + portMax +", inverse:" + portInverse);
	}


	/**
	 * Returns true if ports are all zero and the clause is not inverted
	 * @return boolean
	 */
	public boolean isDefault() {
		// Checks for all zeros, not the default range, so a newly constructed instance (0 to
		// 65535) is not reported as default.
		return portMax == 0 && portMin == 0 && !portInverse;
	}

	
	/**
	 * @return String description
	 */
	public static  String getAllowedRangeDescription() {
		return "The Allowed range is " + PORT_MIN + "-" + PORT_MAX;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// hashCode is not overridden, so equal instances may hash differently.
		if (obj instanceof PortRestrictions) {
			if (obj == this) {
				return true;
			}
			PortRestrictions other = (PortRestrictions) obj;

			if ((other.portInverse != this.portInverse)
					|| (other.portMin != this.portMin)
					|| (other.portMax != this.portMax)) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/** Creates an integer by handling strings prefixed with "0x" as 
	 * hex quantities.
	 * @param text textual description of the integer (e.g., "10" or "0xfe")
	 * @return an integer
	 * @throws NumberFormatException if the string was not an integer.
	 */
	private int createInteger( String text) throws NumberFormatException {
		int value;
		// Only a lowercase "0x" prefix is taken as hex, so "0X1F" throws NumberFormatException.
		if (text.startsWith("0x")) {
			value = Integer.parseInt(text.substring(2), 16);
		} else {
			value = Integer.parseInt(text);
		}
		return value;
	}

}
