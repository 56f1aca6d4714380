package com.lorsaza.management.common;

/**
 * The IncompatibleFormatException has to be throwed when two components
 * with not compatible data formats are trying to be connected.
 */
public class IncompatibleFormatException extends Exception {

	private static final long serialVersionUID = 7058858145464280521L;

	/**
	 * Leaves the message null.
	 */
	public IncompatibleFormatException() {
	}

	public IncompatibleFormatException(String msg) {
		super(msg);
	}

}
