package com.lorsaza.management.framework.invocationstreaming;

/**
 * the exception is thrown, when the invocation and reply queue are full,
 * while trying to invoke<br>
 */
public class FullQueuesException extends Exception {

	private static final long serialVersionUID = -269649999358093641L;

	/**
	 * Package-private, so only classes in this package can raise it; callers outside can only
	 * catch it.
	 */
	FullQueuesException(String s) {
		super(s);
	}
}
