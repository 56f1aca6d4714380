package com.lorsaza.apps.console.sm;

import com.lorsaza.management.api.Exceptions;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * 
 *         This represents a generic exception, thrown from the SubscriberManager
 *         client when there is a programming bug related errors. For
 *         information related to Exception return by management agent, you
 *         would have <code>WrapperException</code>
 * 
 */
public class SmGeneralException extends Exception {

	/**
	 * The wrapped throwable is kept apart from the standard cause, so only these printStackTrace
	 * overrides show its trace.
	 */
	private Throwable wrappedThrowable;

	public SmGeneralException() {
		super();
	}

	public SmGeneralException(String message) {
		super(message);
	}

	public SmGeneralException(Throwable other) {
		// Only the message is copied; getCause() stays null, and a null argument throws
		// NullPointerException.
		super(other.getMessage()); // Just set message
		wrappedThrowable = other;
	}

	public Throwable getWrappedThrowable() {
		return wrappedThrowable;
	}

	@Override
	public void printStackTrace() {
		super.printStackTrace();
		if (wrappedThrowable != null)
			System.err.println(getWrappedStackTrace());
	}

	@Override
	public void printStackTrace(PrintStream s) {
		super.printStackTrace(s);
		if (wrappedThrowable != null)
			s.println(getWrappedStackTrace());
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		super.printStackTrace(s);
		if (wrappedThrowable != null) {
			// Unlike the other two overloads, this one prints the wrapped trace twice: once
			// directly and once as a dump string.
			wrappedThrowable.printStackTrace(s);
			s.println(getWrappedStackTrace());
		}
	}

	private String getWrappedStackTrace() {
		return Exceptions.getExceptionDumpString(wrappedThrowable, false);
	}

}
