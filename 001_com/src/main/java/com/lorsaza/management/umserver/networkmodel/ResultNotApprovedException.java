/*
 * Unchecked exception carrying a rejected result and the logical name of the network element it
 * came from. A wrapped Throwable can be attached only once.
 */
package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.common.ExceptionWrapper;

public class ResultNotApprovedException
extends RuntimeException
implements ExceptionWrapper
{

    private static final long serialVersionUID = -887840416929677142L;

    public ResultNotApprovedException(String msg, String neLogicalName, Object result)
    {
        super(msg);
        this.result = result;
        this.neLogicalName = neLogicalName;
    }

    public Object getResult()
    {
        return result;
    }
    public String toString(){
        return "ResultNotApproved result="+result+"message="+getMessage();
    }

    /**
     *
     * @return network element logical name
     */
    public String getNELogicalName()
    {
        return neLogicalName;
    }

    public void setWrappedThrowable(Throwable t){
        // Setting it a second time throws RuntimeException, so the first cause attached is never
        // overwritten.
        if(wrappedThrowable != null)
            throw new RuntimeException("wrappedThrowable already set");
        wrappedThrowable = t;
    }

    public Throwable getWrappedThrowable(){
        if(wrappedThrowable != null)
            return wrappedThrowable;
        // With no cause set, a Throwable result stands in as the cause, and any other result gives
        // null.
        if(getResult() instanceof Throwable)
            return (Throwable)getResult();
        return null;
    }

    private Object result;
    private Throwable wrappedThrowable;
    private String neLogicalName;

}
