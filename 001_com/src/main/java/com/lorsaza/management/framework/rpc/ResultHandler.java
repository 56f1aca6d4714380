package com.lorsaza.management.framework.rpc;

public interface ResultHandler
{
    /**
     * This is the handler interface for results
     * of RPC calls to the RPC server.
     * 
     * @param counter the operation counter of the call
     * @param result the decoded result of the call
     */
    public void handleSuccess(long counter, Object result);
    
    /**
     * Gets the decoded result when it is a Throwable; counter identifies the call.
     */
    public void handleError(long counter, Object result);
}
