/*
 * Checked exception thrown when a value breaks a tuneable's constraints, optionally with a
 * message.
 */
package com.lorsaza.apps.framework.appconf;

public class ValueDoesNotMeetConstraintsException extends Exception {

	public ValueDoesNotMeetConstraintsException() {
		super();
	}

	public ValueDoesNotMeetConstraintsException(String message) {
		super(message);
	}
}
