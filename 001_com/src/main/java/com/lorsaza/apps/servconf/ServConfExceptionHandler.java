/*
 * Adds service-configuration messages to the file-transfer exception handler. handle lets the
 * superclass try first and returns if it consumed the throwable. Otherwise it prints a format
 * message for InvalidSpqiFormatException and the plain message for ApplyException, marking both
 * consumed. Any other throwable also gets its message printed but is left unconsumed.
 */
package com.lorsaza.apps.servconf;

import com.lorsaza.apps.common.se.FileTransferExceptionHandler;
import com.lorsaza.apps.engage.common.ApplyException;

import org.apache.log4j.Category;

public class ServConfExceptionHandler extends FileTransferExceptionHandler
{
    private static Category logcat = 
        Category.getInstance(
            ServConfExceptionHandler.class);
            
/*****************************************************************************/            
/*****************************************************************************/

    public ServConfExceptionHandler()
    {        
    }
    
/*****************************************************************************/
/*****************************************************************************/
/*****************************************************************************/

    public void handle(Throwable t)
    {
        logcat.info("exception handler:" + t);
        
        // If the superclass consumes the throwable, none of the messages below are printed.
        super.handle(t);
        
        if (isConsumed())
        {
            return;
        }
        
        if (t instanceof InvalidSpqiFormatException)
        {
            setConsumed(true);
            printError("invalid SPQI file format (" + t.getMessage() + ")");
            return;
        }
        else
        if (t instanceof ApplyException)
        {
            setConsumed(true);
            printError(t.getMessage());
            return;
        }
        
        // Other throwables have their message printed but stay unconsumed, so isConsumed still
        // reports false for them.
        if (!isConsumed())
        {
            printError(t.getMessage());
        }
    }
}
