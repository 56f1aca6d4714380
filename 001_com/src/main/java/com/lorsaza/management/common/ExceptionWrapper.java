package com.lorsaza.management.common;

/**
 * This interface defines an exception that wraps a throwable.
 */
public interface ExceptionWrapper
{
	/**
	 * Returns the throwable this exception wraps.
	 */
	Throwable getWrappedThrowable();
}
