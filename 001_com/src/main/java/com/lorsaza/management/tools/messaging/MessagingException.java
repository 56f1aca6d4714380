package com.lorsaza.management.tools.messaging;

/**
 * A device answered a messaging request in a way the messaging layer cannot accept.
 */
public class MessagingException extends Exception {

	private static final long serialVersionUID = -5103781546377935812L;

	/**
	 * Stays -1 unless the two-argument constructor is used.
	 */
	private int errorCode = -1;

	public MessagingException() {
		super();
	}

	public MessagingException(String message) {
		super(message);
	}

	/**
	 * @param errorCode the number the device's error text was recognised as
	 */
	public MessagingException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}
}
