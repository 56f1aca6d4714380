package com.lorsaza.management.common;

/**
 * This interface defines an exception that wraps a set of throwables.
 */
public interface ExceptionsSetWrapper
{
	/**
	 * Returns the throwables this exception wraps.
	 */
	Throwable[] getWrappedThrowables();
}
