package com.lorsaza.management.api.install;

/**
 * Abstract class grouping all exceptions signaling a problem in installation
 *
 */
public abstract class InstallException extends Exception {
	/**
	 * Abstract base, so callers can catch every install failure with one type.
	 */
	private static final long serialVersionUID = 887882060682646309L;

	public InstallException(String message) {
	    super(message);
	}
}
