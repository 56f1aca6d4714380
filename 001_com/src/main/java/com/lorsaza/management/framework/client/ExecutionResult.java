package com.lorsaza.management.framework.client;

/**
 * The ExecutionResult interface allows polymorphic handling of result objects
 * which can be generated as a result of Batch or Invoke requests.
 * The interface is used by the API to polymorphically handle Batch or Invoke
 * execution result objects.
 * 
 * @see Batch#execute
 * @see SessionObject#invoke
 */
public interface ExecutionResult {

    /** 
     * Returns true if an exception occured while executing the invocation.
     * @return true if an exception occured during invocation.
     */
    public boolean errorOccured();
}
