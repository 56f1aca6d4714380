package com.lorsaza.management.common;

/**
 * An exception that carries several throwables at once, e.g. the failures of a batch.
 */
public class WrappedExceptionsSet extends Exception implements ExceptionsSetWrapper {

	private static final long serialVersionUID = -3461277386542157120L;

	private Throwable[] wrappedThrowables;

	public WrappedExceptionsSet(String msg, Throwable[] throwables) {
		super(msg);
		// Null becomes an empty array so callers can loop without a null check; the given array is
		// kept, not copied.
		wrappedThrowables = throwables != null ? throwables : new Throwable[0];
	}

	public Throwable[] getWrappedThrowables() {
		return wrappedThrowables;
	}
}
