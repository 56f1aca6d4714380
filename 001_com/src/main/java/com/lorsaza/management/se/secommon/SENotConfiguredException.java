/*
 * Subtype of SEException, so a handler that catches SEException also catches this one; it carries
 * an optional message.
 */
package com.lorsaza.management.se.secommon;

public class SENotConfiguredException extends SEException {

	private static final long serialVersionUID = 2634985401727224463L;

	public SENotConfiguredException (String s) {
		super(s);
	}
	
	public SENotConfiguredException () {
		super();
	}
	
}
