/*
 * Carries a failed RPC's numeric code, the server-side stack trace text and extra data objects.
 * Printing a stack trace emits the local trace first and then the server text, if any. The extra
 * data also feeds the ConvertsToParameters methods.
 */
package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.common.InvocationHelper;

import java.io.PrintStream;
import java.io.PrintWriter;

public class RpcErrorException extends Exception implements ConvertsToParameters
{
    private static final long serialVersionUID = 2433723410157350575L;
    
    protected long code;
    protected String stacktrace;
    protected Object[] additionalData;
    
    public RpcErrorException(long code,String message,String stacktrace,Object[] additionalData)
    {
        super(message);
        this.code = code;
        this.stacktrace = stacktrace;
        this.additionalData = additionalData;
    }
    
    public String getMessage()
    {
        return super.getMessage();
    }

    public long getCode()
    {
        return code;
    }
    
    public Object[]getAdditionalData()
    {
        return additionalData;
    }
    
    /**
     * Returns the server-side text, separate from the inherited getStackTrace of local frames.
     */
    public String getStackTrace1()
    {
        return stacktrace;
    }

    /**
     * Every printStackTrace overload prints the local trace first and then the server section.
     */
    public void printStackTrace() 
    {
        super.printStackTrace();
        internalPrintStackTrace( System.err );
    }

    public void printStackTrace(PrintWriter s) 
    {
        super.printStackTrace( s );
        internalPrintStackTrace( s );
    }

    public void printStackTrace(PrintStream s) 
    {
        super.printStackTrace( s );
        internalPrintStackTrace( s );
    }

    private void internalPrintStackTrace(PrintWriter stream)
    {
        // The server section is skipped when no trace text was supplied.
        if ( stacktrace != null )
        {
            stream.println("*** Server side exception:");
            stream.println(stacktrace);
        }
    }

    private void internalPrintStackTrace(PrintStream stream)
    {
        if ( stacktrace != null )
        {
            stream.println("*** Server side exception:");
            stream.println(stacktrace);
        }
    }

    /**
     * Returns the stored array itself, or an empty array rather than null when there is no data.
     */
    public Object[] getParameters()
    {
        if(additionalData != null)
            return additionalData;
        
        return new Object[0];
    }

    public String[] getSignature()
    {
        // The signature is rebuilt from the data on each call.
        if(additionalData != null)
            return InvocationHelper.createSignature(additionalData);

        return new String[0];
    }
}
