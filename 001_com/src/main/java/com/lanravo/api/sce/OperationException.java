/*
 * Carries an exception message with a numeric error code and an optional server-side trace text.
 * Wrapping an RpcErrorException copies its code and its getStackTrace1 text. Any other exception
 * gets a code from ApiConstants chosen by its type, and a dump string of itself as the trace. Each
 * printStackTrace overload prints the normal trace first, then the server trace under a header
 * line when one is set.
 */
package com.lanravo.api.sce;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.framework.rpc.RpcErrorException;
import com.lanravo.api.sce.prpc.ApiConstants;
import com.lanravo.sce.exceptions.FatalException;
import com.lanravo.sce.exceptions.InvalidParameterException;
import com.lanravo.sce.exceptions.NoApplicationException;
import com.lanravo.sce.exceptions.OperationAbortedException;
import com.lanravo.sce.exceptions.ResourceShortageException;
import com.lanravo.sce.exceptions.SubscriberNotExistException;

import java.io.PrintStream;
import java.io.PrintWriter;

public class OperationException extends Exception
{
	private static final long serialVersionUID = -3213074396064704113L;
	/**
	 * Package-private, so classes in com.lanravo.api.sce can read and write code and
	 * serverStackTrace directly, without going through the constructors.
	 */
	long code;
	String serverStackTrace;
	
	public OperationException()
	{
		super();
		code = 0;
	}
	
	public OperationException(long code, String msg, String serverStackTrace)
	{
		super(msg);
		this.code = code;
		this.serverStackTrace = serverStackTrace;
	}
	
	/**
	 * The type checks run top to bottom and the first match wins: an InvalidParameterException
	 * becomes 500003, and anything unmatched becomes 0. A null e throws NullPointerException at
	 * e.getMessage() before any check.
	 */
	public OperationException(Exception e)
	{
		super(e.getMessage());
		if (e instanceof RpcErrorException)
		{
			this.code = ((RpcErrorException) e).getCode();
			this.serverStackTrace = ((RpcErrorException) e).getStackTrace1();
			// Returns early so the server trace copied from the RPC error is not replaced by a
			// local dump.
			return;
		}
		
		if (e instanceof InvalidParameterException)
		{
			code = ApiConstants.ERROR_CODE_INVALID_PARAMETER;
		} else if (e instanceof SubscriberNotExistException)
		{
			code = ApiConstants.ERROR_CODE_SUBSCRIBER_DOES_NOT_EXIST;
		} else if (e instanceof NoApplicationException)
		{
			code = ApiConstants.ERROR_CODE_NO_APPLICATION_INSTALLED;
		} else if (e instanceof ResourceShortageException)
		{
			code = ApiConstants.ERROR_CODE_RESOURCE_SHORTAGE;
		} else if (e instanceof OperationAbortedException)
		{
			code = ApiConstants.ERROR_CODE_OPERATION_ABORTED;
		} else if (e instanceof FatalException)
		{
			code = ApiConstants.ERROR_CODE_FATAL_EXCEPTION;
		} else
		{
			this.code = ApiConstants.ERROR_CODE_UNKNOWN;
		}
		// Stores the dump string that Exceptions.getExceptionDumpString builds from the wrapped
		// exception.
		this.serverStackTrace = Exceptions.getExceptionDumpString(e, false);
	}

	public long getCode()
	{
		return code;
	}
	
	public String getServerStackTrace() {
		return serverStackTrace;
	}

	public String getMessage()
	{
		return super.getMessage();
	}
	
	/**
	 * The server section is printed after the local trace, on the same stream.
	 */
	public void printStackTrace()
	{
		super.printStackTrace();
		internalPrintStackTrace(System.err);
	}
	
	public void printStackTrace(PrintWriter stream)
	{
		super.printStackTrace(stream);
		internalPrintStackTrace(stream);
	}
	
	public void printStackTrace(PrintStream stream)
	{
		super.printStackTrace(stream);
		internalPrintStackTrace(stream);
	}
	
	/**
	 * Two overloads exist because PrintWriter and PrintStream share no type that declares println.
	 * Both print nothing when serverStackTrace is null, as after the no-argument constructor.
	 */
	private void internalPrintStackTrace(PrintWriter stream)
	{
        if (serverStackTrace != null)
        {
            stream.println("*** Server side exception:");
            stream.println(serverStackTrace);
        }	    
	}
	
	private void internalPrintStackTrace(PrintStream stream)
	{
        if (serverStackTrace != null)
        {
            stream.println("*** Server side exception:");
            stream.println(serverStackTrace);
        }	    
	}		
}
