/*
 * Reports device-operation failures on standard error after the base handler has logged them.
 * handle first calls the inherited handler, which logs the throwable and prints its stack trace
 * when the com.lorsaza.management.clu.debug system property is true. It then takes at most one
 * branch, chosen by the throwable's type. A WrapperException is unwrapped to its root cause, and
 * the root's type selects the text; native status failures go to a helper that picks text by error
 * number. A throwable that matches no branch gets only the inherited logging.
 */
package com.lorsaza.management.clu.operation;

import com.lorsaza.management.clu.util.InvliadDeviceTypeException;
import com.lorsaza.management.clu.util.TextUtils;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IncompatibleVersionException;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.rmi.NotBoundException;

import javax.management.InstanceNotFoundException;
import javax.management.RuntimeOperationsException;

import org.apache.log4j.Logger;

/**
 * Handle device relate exceptions.
 */
public class DeviceExceptionHandler extends OperationExceptionHandler
{
    private static Logger logcat = Logger.getLogger(DeviceExceptionHandler.class);
    
	/* (non-Javadoc)
	 * @see com.lorsaza.management.clu.operation.OperationExceptionHandler#handle(java.lang.Throwable)
	 */
	@Override
	public void handle(Throwable t) 
	{
		// handle generic handler
		super.handle(t);
		
		if (t instanceof InvliadDeviceTypeException)
		{
			System.err.println("invalid device type");
		}
        else
        if (t instanceof WrapperException)
        {
            // The full dump goes to the log, while the console gets only the short text chosen
            // below.
            logcat.error(Exceptions.getExceptionDumpString(t,false));
            
            // Messages are chosen by the root returned by Exceptions.getRoot, not by the wrapper,
            // so a wrapped ConnectException prints its own message.
            Throwable root = Exceptions.getRoot(t);
                
            if ( root instanceof com.lorsaza.management.framework.authorization.SecurityException )            
                System.err.println(root.getMessage());
            else
            if (root instanceof NotBoundException)
                System.err.println("connection failed");
            else
            if (root instanceof IncompatibleVersionException)
                System.err.println(root.getMessage());
            else
            if (root instanceof NoRouteToHostException )
                System.err.println(root.getMessage());
            else
            if (root instanceof ConnectException )
                System.err.println(root.getMessage());
			else
            if (root instanceof NativeMethodStatusFailException) 
                handleNativeMethodStatusFailException((NativeMethodStatusFailException)root);
            //
            // This exception is thrown if a remote method is invoked on an invalid name
            //
            else
            if (root instanceof InstanceNotFoundException) 
            {
                String msg = root.getMessage();
                // Keeps only the text after the first '=': a message "name=Foo" becomes "Foo",
                // while a message with no '=' or with '=' only at index 0 is printed whole.
                if (msg.indexOf('=') > 0)
                    msg = msg.substring(msg.indexOf('=') + 1);
                System.err.println("invalid or missing software component on device (" + msg + ')');
                System.err.println("you may need to reinstall the product"); 
            }
            else
            {
                // Fallback for any root type not matched above.
                System.err.println("general error");
                System.err.println("additional information: " +  root.getMessage());
            }
        }
        else
        if (t instanceof ConnectionDownException)
        {
            // Notification Service lost connectivity to the target.            
            System.err.println("SCE abnormally disconnected"); 
        }
        else
        if (t instanceof RuntimeOperationsException)
        {
            // Only the target exception's message is shown, after passing through
            // TextUtils.javaIdentifierToText.
            System.err.println("general error");
            System.err.println("additional information: " + 
                TextUtils.javaIdentifierToText(
                    ((RuntimeOperationsException)t).getTargetException().getMessage(),true));
        }
	}    
    
    /**
     * Prints an "error" heading, then text chosen by the error number and, for code 5, also by the
     * native function name.
     */
    private void 
    handleNativeMethodStatusFailException(NativeMethodStatusFailException nmsfe)
    {
        String desc,detail; 
        int code;
        desc = nmsfe.getErrorDesc();
        detail = nmsfe.getErrorDetailedDesc();
        code = nmsfe.getErrorNumber();
        System.err.println("error");
        // the order of the if statements matters here: code 5 is only reported as a
        // missing file when it comes from FFS_FTPGetFilePort, matched by the native function name
        if ( code == 5 && 
                nmsfe.getNativeFunctionName().startsWith("FFS_FTPGetFilePort:"))
        {
           System.err.println("the specified file does not exist or is currently unavailable"); 
        }
        else
        if (code == 4)
        {
            // Code 4 prints the description as is, with no fallback to the error number, then a
            // hint about locked destination files.
            System.err.println(desc);
            System.err.println("please verify that the destination file is not currently locked by another application");
                        
        }
        else
        {
            // if the desc is null or empty use the error number
         
        if (desc == null || desc.equals(""))
                System.err.println("error code: " + nmsfe.getErrorNumber());
            else
                System.err.println(desc);

        // The detail is printed only when it is non-empty and differs from the description, so a
        // description "X" with detail "X" prints a single line.
        if (detail != null && !detail.equals("") && !detail.equals(desc))
                System.err.println(detail);
            
	    }	
    }	
}
