package com.lorsaza.management.smm.database;

/**
 * Error thrown when an inline assertion check fails.
 */
class AssertionFailedError extends Error
{

    public AssertionFailedError()
    {
        super();
    }

    public AssertionFailedError(String s)
    {
        super(s);
    }
}
