/*
 * Checked exception whose constructor only classes in this package can call.
 */
package com.lorsaza.management.framework.invocationstreaming;

public class MissedReplyException extends Exception {
	MissedReplyException(String desc) {
		super(desc);
	}
	private static final long serialVersionUID = -4213881727781185974L;
}
