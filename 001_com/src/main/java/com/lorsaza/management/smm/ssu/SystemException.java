package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.ExceptionWrapper;

/**
 * parent class for system exceptions. this exception denotes a situation that shouldn't have occured in an ideal, flawless system. i.e. there is a design fault.
 * 
 */
public class SystemException
	extends RuntimeException
	implements ExceptionWrapper {

private static final long serialVersionUID = -1155997895638396646L;
	private Throwable wrappedThrowable;

	SystemException() {

	}

	SystemException(String message) {

		super(message);
	}

	SystemException(Throwable t) {

		// The wrapped throwable's message becomes this exception's message; a null t throws here.
		this(t.getMessage());
		wrappedThrowable = t;
	}

	SystemException(Throwable t, String message) {

		// Keeps the given message and stores t, which may be null, as the wrapped cause.
		this(message);
		wrappedThrowable = t;
	}

	/**
	* Return the wrapped throwable, if any.
	* This allows to access the root cause, if any.
	*/
	public Throwable getWrappedThrowable() {

		return wrappedThrowable;
	}
}
