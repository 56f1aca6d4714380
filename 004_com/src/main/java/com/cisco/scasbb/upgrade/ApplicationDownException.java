package com.cisco.scasbb.upgrade;

import com.lorsaza.management.common.ExceptionWrapper;

/**
 * A utility exception to be used to wrap other exceptions when there is reason
 * to believe that the application is not reachable. You can wrap any other
 * exception thrown when talking with the application such that this exception
 * will be thrown instead.
 *
 * In most cases you will be forced to utilize the {@link #getWrappedThrowable()}
 * method to take some action based on the original thrown exception.
 *
 */
public class ApplicationDownException extends RuntimeException implements ExceptionWrapper
{
    private Throwable target;

    public ApplicationDownException ( String msg )
    {
        super ( msg );
    }

    public ApplicationDownException ( String msg, Throwable t )
    {
        super ( msg );
        // The cause goes only into target, not into the superclass cause, so getCause() returns
        // null and stack traces do not show it; use getWrappedThrowable().
        target = t;
    }

    public Throwable getWrappedThrowable ()
    {
        return target;
    }
}
