/*
 * Checked exception carrying the message of a failed option validation.
 */
package com.lorsaza.apps.engage.policy.adv;

public class ValidationException extends Exception {
	private static final long serialVersionUID = 3689910673807522102L;

	public ValidationException(String msg) {
		super(msg);
	}
}
