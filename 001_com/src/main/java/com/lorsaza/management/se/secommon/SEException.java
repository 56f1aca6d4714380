/*
 * Checked exception with an optional message; SENotConfiguredException extends it.
 */
package com.lorsaza.management.se.secommon;

public class SEException extends Exception {

	private static final long serialVersionUID = -3907600874326496499L;

	public SEException (String s) {
		super(s);
	}
	
	public SEException () {
		super();
	}
	
}
