/*
 * Wraps a throwable and a message as a WrapperException. Its constructor is visible only inside
 * this package.
 */
package com.lorsaza.management.framework.invocationstreaming;

import com.lorsaza.management.common.WrapperException;

public class StreamFatalException extends WrapperException {
	StreamFatalException(Throwable t, String message) {
		super(t, message);
	}
	
	private static final long serialVersionUID = 4984122652602636026L;
}
