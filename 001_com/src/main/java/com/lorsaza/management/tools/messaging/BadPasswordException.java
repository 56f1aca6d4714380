/*
 * A messaging exception that CliConnection.sanityEnable throws when the prompt doesn't follow the
 * enable password in time.
 */
package com.lorsaza.management.tools.messaging;

public class BadPasswordException extends MessagingException {

	private static final long serialVersionUID = 3803182443549777345L;

	public BadPasswordException() {
		super();
	}

	public BadPasswordException(String message) {
		super(message);
	}
}
