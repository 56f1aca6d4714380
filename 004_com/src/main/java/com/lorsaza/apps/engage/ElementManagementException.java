package com.lorsaza.apps.engage;

/**
 * Thrown when a call to the managed element fails for a reason other than the apply itself, for
 * example a remote invocation error. It is unchecked, so methods declaring only ApplyException may
 * pass it on.
 */
public class ElementManagementException extends RuntimeException {

	public ElementManagementException(Throwable cause) {
		// The cause carries the failure; the message becomes the cause's toString.
		super(cause);
	}
}
