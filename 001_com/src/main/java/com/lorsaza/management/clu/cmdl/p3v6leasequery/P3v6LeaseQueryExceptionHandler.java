package com.lorsaza.management.clu.cmdl.p3v6leasequery;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;

/** DHCP LEASE-QUERY specific operation exception handler
 * 
 * 
 *  
 */
public class P3v6LeaseQueryExceptionHandler extends OperationExceptionHandler 
{ 
    
    /** Operation this handler belongs to */ 
    private P3v6LeaseQueryOperation op = null;
    
    /** The prefix prepended to the error message */
    String prefix="";
    
    /** Constructs the handler
     *  
     * @param argOperation operation this handler belongs to
     */
    public P3v6LeaseQueryExceptionHandler(P3v6LeaseQueryOperation argOperation)
    { 
    	// This may be null. In that case handle() cannot report a result until setOperation() has
    	// been called.
    	op = argOperation;
    } // P3v6LeaseQueryExceptionHandler
    
    
	/** Constructs the handler without setting the operation
     *  
     */
    public P3v6LeaseQueryExceptionHandler()
    { 
    	// Operations created without a handler use this constructor, and run() binds the operation
    	// before any call can throw.
    	this(null);
    } // P3v6LeaseQueryExceptionHandler


    /** Sets the DHCP LEG operation this exception handler is used for
     *  
     * @param argOperation operation to set
     */
    public void setOperation(P3v6LeaseQueryOperation argOperation)
    {
    	op = argOperation;
    } // setOperation
    
    
    /**
     * Sets the prefix prepended to the error message
     * 
     * @param argPrefix the prefix to be added to the error message
     */
    public void setPrefix(String argPrefix){
    	// A newline is always appended, so the root cause message starts on its own line below the
    	// prefix.
    	prefix=argPrefix+'\n';
    }
    
	/** This method handles an exception and cleans up resources
	 *  
	 * @param argThrowable throwable to be handled
	 */
	public void handle(Throwable argThrowable)
	{
	    // The base handler runs first. The result code is set only after the base handling has
	    // finished.
	    super.handle(argThrowable);
        // The message comes from the root cause rather than from the wrapper, so the user sees the
        // underlying failure text.
        Throwable t = Exceptions.getRoot(argThrowable);
		
	    // The following will work as long as the consequence is that
	    // the result is set in an operation (the last operation to fail
	    // handles the result.
	    op.setResult(3001, prefix + t.getMessage());   
	} // handle

    
} // P3v6LeaseQueryExceptionHandler
