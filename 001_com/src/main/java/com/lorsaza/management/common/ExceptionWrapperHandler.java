package com.lorsaza.management.common;

/**
 * This interface defines a handler that wraps a throwable with a specific exception for it.
 */
public interface ExceptionWrapperHandler
{
	/**
	 * This method returns a wrapped throwable.
	 *
	 * @param t The throwable to wrap.
	 * @return A throwable that wraps the parameter.
	 */
   Throwable getWrappedThrowable(Throwable t);
}
