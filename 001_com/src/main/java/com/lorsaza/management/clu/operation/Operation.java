package com.lorsaza.management.clu.operation;

import com.lorsaza.management.clu.util.CustomResultMessages;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * A generic operation that can be performed on a device.
 */
public abstract class Operation 
{
    public String toString() { return super.toString(); }

    
    /** logging category */
    private static Logger logcat = Logger.getLogger(Operation.class);
    /** result not set yet */
    public static final int RESULT_UNDEF = 0;
    /** operation was performed successfully */
    public static final int RESULT_SUCCESS = 3000;
    /** operation failed */
    public static final int RESULT_FAILURE = 3001;
    
    /** the operations result */
    private int result = RESULT_UNDEF;   
    /** an object to handle exceptions thrown during performing the operation */
    private OperationExceptionHandler exceptionHandler;

    /**
     * Default text returned when the one-argument setResult was the only one used.
     */
    private String myResultString = "no additional info";
    
    /**
     * Uses myResultString above.  When an operation requires to set the result String (via
     * setResult(argResult,argMsg), then set this to true.
     */
    private boolean myIsResultStringSet = false;
    
    // global timeout from commandline
    protected long cmdlOperationTimeout = 0;

    // for result messages	
    public CustomResultMessages msgFormat = new CustomResultMessages();
    
    /**
     * Create an instance with a default
     * <code>OperationExceptionHandler</code>.
     */
    public Operation()
    {
        this(new OperationExceptionHandler());
    }
    
    /**
     * Create an instance.
     * @param exceptionHandler an <code>OperationExceptionHandler</code>
     * that will be used to handle any checked exceptions that are
     * thrown during performing the <code>run</code>.
     */
    public Operation(OperationExceptionHandler exceptionHandler)
    {
        this.exceptionHandler = exceptionHandler;
    }
    
    /**
     * Returns the <code>OperationExceptionHandler</code> that suppose 
     * to handle exceptions for this <code>Operation</code>.
     * @return the <code>OperationExceptionHandler</code>
     */
    public final OperationExceptionHandler getExceptionHandler()
    {
        return exceptionHandler;
    }    
    
    /** 
     * Returns the result code of the <code>DeviceOperation</code>
     * after it was run (by calling the <code>run</code> method.
     */
    public final int getResult()
    {
        return result;
    }
    
    public final void setResult(int result)
    {
        this.result = result;
    }
    
	public static void println(String text)
	{
		System.out.println(text);
		logcat.info(text);
	}    
	
	public static void print(String text)
	{
		System.out.print(text);
		logcat.info(text);
	}       
	
	public static void printInNewLine(String text)
	{
		println(text);
	}	
	
    /**
     * Sets result code to a value.
     * @param argResult constant RESULT_SUCCESS or RESULT_FAILURE.
     * @param argMsg A human readable message corresponding to the result code.
     */
    public void setResult(int argResult, String argMsg)
    {
        // A null message is stored as an empty string, so getResultString never returns null.
        logcat.info("result=" + (argResult == RESULT_SUCCESS ? "succses" : "fail") + " message=" + argMsg);
        setResult(argResult);
        if (argMsg == null)
            myResultString = new String();
        else
            myResultString = argMsg;
        myIsResultStringSet = true;
    }
    
    /**
     * Returns true if setResult(code,msg) was called.
     */
    public final boolean wasResultStringSet()
    {
        return myIsResultStringSet;
    }
    
    /**
     * Returns result of result.
     */
    public final String getResultString()
    {
        return myResultString;
    }    
    
	/**
	 * Run this operation.
	 * @param se 
	 * @throws Exception if the operation fails
	 */
	public abstract void run(SessionObject se) throws Exception;	
    
    /**
     * Attempts to run this operation. When this method terminates,
     * the operation's result code can be retrieved via a call to <code>getResult</code>.
     * @param se a session to an agent or <code>null</code> if
     * no session is needed.
     * @see com.lorsaza.management.clu.operation.Operation#getResult()
     * @see {@link com.lorsaza.management.clu.operation.Operation#needsSessionToAgent}
     */
    public void safeRun(SessionObject se)
    {
        // Operations that need a session fail fast with a message instead of running with null.
        if (se == null && needsSessionToAgent()) {
            setResult(RESULT_FAILURE,"The operation cannot be performed");
            return;
        }
    	try
        {
    	    run(se);
        }
    	catch (Exception e)
        {    		
            getExceptionHandler().handle(e);
            // An operation's own message is kept; otherwise the exception message becomes the
            // result string.
            if (wasResultStringSet())
                setResult(RESULT_FAILURE);
            else
                setResult(RESULT_FAILURE,e.getMessage());
        }
    }
    
    /**
     * Returns true if a session to an agent is needed
     * in order to run this <code>Operation</code>.
     * @return true if a session to an agent is needed
     * in order to run this <code>Operation</code>
     */
    public boolean needsSessionToAgent()
    {
        return true;
    }
    
    /**
     * Converts a <code>Properties</code> of <code>String</code> keys and 
     * <code>String</code> values to two <code>String</code> arrays.
     * This methods assumes that <code>keysArray</code> and <code>valuesArray</code>
     * have been allocated in advance.
     * @param properties <code>Properties</code> of <code>String</code> keys and
     * <code>String</code> values
     * @param keysArray array to put the keys in
     * @param valuesArray array to put the values in
     */
    protected void splitPropertiesToKeysAndValues(Properties properties, String[] keysArray, String valuesArray[])
    {
        // The caller must size both arrays to the property count; keys keep the Properties
        // enumeration order.
        if (properties.size() != keysArray.length || properties.size() != valuesArray.length)
            throw new IllegalArgumentException("internal error: properties array with different sizes");
        
        Enumeration keysEnum = properties.keys();
        int count = 0;
        String key;
        while (keysEnum.hasMoreElements())
        {
            key = (String) keysEnum.nextElement();
            keysArray[count] = key;
            valuesArray[count] = properties.getProperty(key);
            count++;
        }        
    }

    /**
     * timeout_seconds can be one of the following:
     *          default:    when -1 => using current setting in command
     *          otherwise:  the timeout to set
     */
    public void setOperationTimeout( long timeout_seconds, boolean verbose, SessionObject se ){
        if (se == null){
            logcat.debug("Session is null - exiting");
            return;
        }
        
        // se must be an RpcSessionObjectImpl or this cast throws.
        long currentOperationTimeout = ((RpcSessionObjectImpl)se).getOperationTimeout();
        
        //if set to default
        if (timeout_seconds == -1){
            String message = "Using current timeout - " + currentOperationTimeout; 
            if (verbose)
                Operation.println(message);
            
            return;
        }
        
        //set up timeout
        String message = "Setting operation timeout to " + timeout_seconds + ", current timeout - " + currentOperationTimeout;
        if (verbose)
            Operation.println(message);
            
        ((RpcSessionObjectImpl)se).setOperationTimeout(timeout_seconds);    
    }
    
    /**
     * set the default timeout - as requested via commandline parameter
     * now set all operations to it.
     * @param default_operation_timeout
     * @param verbose
     * @param se
     */
    public void setCmdlOperationTimeout( long default_operation_timeout, boolean verbose, SessionObject se ){
        cmdlOperationTimeout = default_operation_timeout;
        
        // -1 means leave the session timeout unchanged.
        if (cmdlOperationTimeout != -1)
            setOperationTimeout(default_operation_timeout, verbose, se);
    }
}
