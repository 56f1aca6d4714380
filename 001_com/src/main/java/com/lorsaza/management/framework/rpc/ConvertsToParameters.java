package com.lorsaza.management.framework.rpc;

/**
 * Lets an object supply its own parameter and signature arrays for an operation call.
 */
public interface ConvertsToParameters
{
    /**
     * @return a non-null, non empty array of objects which serve as parameters. 
     * null can be part of the array.
     */
    public Object[] getParameters();
    /**
     * @return  a non-null, non empty array of signature strings. null can be
     * part of the array
     */
    public String[] getSignature();
}
