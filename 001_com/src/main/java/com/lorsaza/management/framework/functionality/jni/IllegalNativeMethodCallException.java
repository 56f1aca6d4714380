/*
 * Checked exception, as it extends Exception, built with or without a message.
 */
package com.lorsaza.management.framework.functionality.jni;

public class IllegalNativeMethodCallException extends Exception {
	private static final long serialVersionUID = 3734283637605433534L;

	public IllegalNativeMethodCallException() {
		super();
	}

	public IllegalNativeMethodCallException(String msg_)
	{
		super(msg_);
	}
}
