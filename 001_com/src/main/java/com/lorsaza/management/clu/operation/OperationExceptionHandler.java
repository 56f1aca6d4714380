package com.lorsaza.management.clu.operation;

import org.apache.log4j.Logger;

/**
 * Base for handling exceptions during running of an <code>Operation</code>.
 */
public class OperationExceptionHandler 
{
	/// logger category
	private static Logger logcat = Logger.getLogger(OperationExceptionHandler.class);
	
    /**
     * Handles an exception.
     * @param t the exception to handle.
     */
    public void handle(Throwable t)
    {
        // The stack trace goes to stderr only when this system property is true; logging happens
        // regardless.
        if (Boolean.getBoolean("com.lorsaza.management.clu.debug"))
            t.printStackTrace();
        logcat.error(t.getMessage(),t);
    }
}
