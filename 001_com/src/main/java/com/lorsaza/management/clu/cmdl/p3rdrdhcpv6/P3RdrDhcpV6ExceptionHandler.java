package com.lorsaza.management.clu.cmdl.p3rdrdhcpv6;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;

/**
 * Exceptions occuring in Operations are translated to Result Codes.
 * P3RdrDhcpV6ExceptionHandler -  is a Class to handle being thrown from actions initiated from
 * P3RdrDhcpV6Operation Objects.
 * P3RdrDhcpV6Operation#setResult is called towards the Operation Object,
 * which is non-null and non-visible. This method displays the error and
 * takes care of putting the return code at the Operation.
 * <br>Accordingly the ExceptionHandler, knows the Operation Object
 * it needs to handle for.
 *  <br>Note that exceptions not directly attached with the ResultCode
 * and the Operation in mind will have a misleading message, such as
 * a RuntimeException thrown and describing a wrong error situation.
 */

public  class P3RdrDhcpV6ExceptionHandler extends OperationExceptionHandler{

    /** holds the Operation from which the error arises. */
    private P3RdrDhcpV6Operation op = null;

    /**
     * holds "cosmetic" printing of the error message intended for the caller
     * to change the generic message.
     */
    String prefix = "";

    //---------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------

    /**
     * Constructor. The contructor gets the "owner" Operation object.
     *
     * @param operation Operation.
     */
    public P3RdrDhcpV6ExceptionHandler(P3RdrDhcpV6Operation operation){
        // May be null; handle then fails until setOperation is called.
        op = operation;
    }

    //---------------------------------------------------------------------

    /**
     * Constructor without an owner; the Operation is set later through setOperation.
     *
     */
    public P3RdrDhcpV6ExceptionHandler(){
        // Used by the default constructor of P3RdrDhcpV6Operation, whose run method then calls
        // setOperation.
        this(null);
    }

    //---------------------------------------------------------------------
    // setOperation
    //---------------------------------------------------------------------

    /**
     * Sets the Operation of this ExceptionHandler.
     *
     * @param oper P3RdrDhcpV6Operation.
     */
    public final void setOperation(P3RdrDhcpV6Operation oper){
        // Replaces any owner given to the constructor.
        op = oper;
    }

    //---------------------------------------------------------------------

    /**
     * sets prefix.
     *
     * @param msg String.
     */
    public void setPrefix(String msg){
        // The separator is appended so that the prefix sits on its own line above the message.
        String line_separator = System.getProperty("line.separator");
        // Each call replaces the prefix, so only the most recent one is used; each operation
        // method sets its own.
        prefix = msg + line_separator;
    }

    //---------------------------------------------------------------------
    // handle
    //---------------------------------------------------------------------

    /**
     * Attempts to handle an Exception. The actual handling of a given
     * Exception depends on the Exception and available information.
     * It is essential that the Operation object (holding the return code) is
     * accessible for setting the return code which is returned to the caller.
     *
     * @param t Throwable.
     */
    public void handle(Throwable t){
        // The superclass handling always runs first; the result code set below comes after it.
        super.handle(t);
        // The root cause's message is shown rather than the outer exception's.
        Throwable t1 = Exceptions.getRoot(t);
        // Every exception maps to 3001, the failure code used all through the operation class; op
        // must be set before this runs.
        op.setResult(3001, prefix + t1.getMessage());
    }

    //---------------------------------------------------------------------
    // toString
    //---------------------------------------------------------------------

    /*
     * (non-Javadoc)
     *
     * @see com.lorsaza.management.clu.operation.OperationExceptionHandler#toString()
     */
    public String toString(){
        // Adds nothing to the inherited text.
        return super.toString();
    }
}
