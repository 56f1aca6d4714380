package com.lorsaza.apps.engage.common;

/**
 * Thrown when the license is incompatible.
 */
public class IncompatibleLicenseException extends RuntimeException {
	
	/**
	 * The message is fixed; callers cannot supply their own.
	 */
	public IncompatibleLicenseException() {
		super("incompatible license");
	}
}
