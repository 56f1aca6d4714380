/*
 * Pairs an invocation descriptor with the value that invocation produced, where a Throwable value
 * marks a failure. The typed getters only cast, so a mismatched type throws ClassCastException.
 * The parse methods also accept any value whose string form is a number. Equality compares only
 * the results, through ArrayUtilities.
 */
package com.lorsaza.apps.framework.batch;

import com.lorsaza.management.common.ArrayUtilities;

import java.io.Serializable;

import javax.management.AttributeList;

/**
 * The result of a single invocation on a managed bean.
 */
public class SingleResult implements Serializable,ExecutionResult {

	/**
	 * Fixed serial version id for serialized forms of this class.
	 */
	private static final long serialVersionUID = 3617010841011304759L;
	
	public InvocationDescriptor descriptor;
    /**
     * Holds either the returned value or the Throwable that stands for the failure.
     */
    public Object result;
    
    public SingleResult(InvocationDescriptor descriptor,Object result) {
        this.descriptor=descriptor;
        this.result=result;        
    }
    
    public int getType() {
    	return descriptor.getType();
    }
    
    public Object getResult() {
    	return result;
    }
    
    /**
     * Any Throwable counts as an error, even one an invocation returned as its normal value.
     */
    public boolean errorOccured() {
    	return result instanceof Throwable;
    }   
    
    public InvocationDescriptor getInvocationDescriptor() {
    	return descriptor;
    }
    
    
    void setInvocationDescriptor(InvocationDescriptor d) {
    	descriptor=d;
    }
    
    
    public String getResultAsString() throws ClassCastException {    	
    	return (String)result;
    }
    
    public int getResultAsInt() throws ClassCastException {
        // A null result throws NullPointerException on unboxing instead of ClassCastException; the
        // other typed getters behave the same way.
        return ((Integer)result).intValue();
    }
    
    public boolean getResultAsBoolean() throws ClassCastException {    	
        return ((Boolean)result).booleanValue();
    }
    
    public short getResultAsShort() throws ClassCastException {    	    		    	
        return ((Short)result).shortValue();
    }
                                           
    public float getResultAsFloat() throws ClassCastException {    	
        return ((Float)result).floatValue();
    }
    
    public double getResultAsDouble() throws ClassCastException {    	
    	return ((Double)result).doubleValue();
    }
    
    public long getResultAsLong() throws ClassCastException {
    	return ((Long)result).longValue();
    }
    
    
    public int parseResultToInt() throws NumberFormatException {    	
    	if(result instanceof Integer) return ((Integer)result).intValue();
    	// Example: a Long 42 becomes "42" and parses to 42, while "abc" throws
    	// NumberFormatException and a null result throws NullPointerException.
    	return Integer.parseInt(result.toString());    	
    }               
    
    public long parseResultToLong() throws NumberFormatException { 
    	if(result instanceof Long) return ((Long)result).longValue();
    	return Long.parseLong(result.toString()); 
    }    
    
    /**
     * Assumes that the result is stored as an Attribute List.
     * @return The AttributeList held as the result.
     * @throws ClassCastException
     */
    public AttributeList getResultAsAttributeList() throws ClassCastException {
        return (AttributeList)result;
    }

    /**
     * Descriptors are ignored, so results of different invocations are equal whenever their values
     * compare equal.
     */
    public boolean equals(Object obj) {
    	if(obj instanceof SingleResult) {
    		SingleResult other=(SingleResult)obj;
    		return ArrayUtilities.compare(other.result,result);
    	} else {
    		return false;
    	}
    }
}
