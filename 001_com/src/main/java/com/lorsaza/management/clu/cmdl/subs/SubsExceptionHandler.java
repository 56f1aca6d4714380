package com.lorsaza.management.clu.cmdl.subs;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.NotASubscriberDomainException;
import com.lorsaza.management.smm.SeException;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberDomainException;
import com.lorsaza.management.smm.SubscriberDomainMappingException;
import com.lorsaza.management.umserver.networkmodel.NoSuchDomainException;

/**
 * Handles exceptions raised by the subs command-line
 */
public class SubsExceptionHandler extends OperationExceptionHandler
{
    private SubsOperation op=null;
    
    String prefix=""; 

    /**
     * @param operation to which operation to write the message to
     */
    public SubsExceptionHandler(SubsOperation operation)
    {
        this.op = operation;
    }

//  configuration via setters
    /**
     * zero-arg constructor for DI via setters
     */
    public SubsExceptionHandler()
    {
        super();
        this.op = null;
    }

    /**
     * sets the operation to which this handler should delegate
     * @param oper operation to which handler will delegate error reporting
     */
    public void setOperation(SubsOperation oper)
    {
        this.op = oper;
    }
    
    /**
     * sets a prefix to be added to any error message reported
     * @param msg message to be added to any error message reported
     */
    public void setPrefix(String msg)
    {
        // A newline follows the prefix, so the prefix sits on its own line above the error text.
        this.prefix = msg + '\n';
    }

    /**
     * handles the throwable
     * @param t the throwable to handle
     */
    public void handle(Throwable t)
    {
        // The base handler runs first, and the result set below is written after it, so it holds
        // the final code and message.
        super.handle(t);
        
        // Matching is done on the root cause, so a wrapped domain or subscriber exception still
        // gets its own message.
        Throwable t1 = Exceptions.getRoot(t);

        // Every branch reports code 3001; only the message text differs.
        if (t1 instanceof NoSuchDomainException)
        {
            NoSuchDomainException e = (NoSuchDomainException)t1;
            // op is null when the handler was built with the zero-arg constructor and setOperation
            // was never called.
            op.setResult(3001, prefix + "there is no domain called '" + e.getDomainName() + "'");
        }
        else if (t1 instanceof SubscriberAlreadyExistsException)
        {
            op.setResult(3001, prefix + t1.getMessage());
        }
        else if (t1 instanceof NotASubscriberDomainException)
        {
            NotASubscriberDomainException e = (NotASubscriberDomainException)t1;
            op.setResult(3001, prefix + "domain '" + e.getDomain() + "' is not a subscriber domain");
        }
        else if (t1 instanceof DomainNotFoundException)
        {
            DomainNotFoundException e = (DomainNotFoundException)t1;
            op.setResult(3001, prefix + "there is no domain called '" + e.getDomain() + "'");
        }
        else if (t1 instanceof SeException)
        {
            op.setResult(3001, prefix + t1.getMessage());
        }
        else if (t1 instanceof SubscriberDoesNotExistException)
        {
            SubscriberDoesNotExistException e = (SubscriberDoesNotExistException)t1;
            op.setResult(3001, prefix + e.getMessage());
        }
        else if (t1 instanceof SubscriberDomainException)
        {
            op.setResult(3001, prefix + t1.getMessage());
        }
        else if (t1 instanceof SubscriberDomainMappingException)
        {
            op.setResult(3001, prefix + t1.getMessage());
        }
        else if (t1 instanceof NullPointerException)
        {
        	// No prefix is added here, unlike every other branch.
        	op.setResult(3001,
    				"Internal Error - Please extract support file and send to Examplecorp's customer support");
        }
        else
        {
            // Any other root cause falls through to its own message, which may be null and then
            // prints as "null".
            op.setResult(3001, prefix + t1.getMessage());
        }
    }    
}
