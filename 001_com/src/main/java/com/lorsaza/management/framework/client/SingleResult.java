/*
 * Pairs one invocation's outcome with the descriptor that produced it. The type is read from the
 * descriptor, and a Throwable stored as the result marks a failure. The typed getters cast the raw
 * result, while the parse methods also accept any value whose text form is a number.
 */
package com.lorsaza.management.framework.client;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.InvocationDescriptor;

import java.io.Serializable;

import javax.management.AttributeList;

/**
 * A container for a single result.
 * The value of this result is stored as an Object so all we're doing here is returning it. 
 *   
 */
public class SingleResult implements Serializable, ExecutionResult
{

	private static final long serialVersionUID = 6250211546745584674L;
	
	private InvocationDescriptor descriptor;
	private Object result;
	
	/**
	 * @param descriptor The descriptor of the invocation
	 * @param result The result of the invocation
	 */
	public SingleResult(InvocationDescriptor descriptor,Object result)
	{
		this.descriptor = descriptor;
		this.result = result;
	}
	
	public int getType()
	{
		return descriptor.getType();
	}
	
	public Object getResult()
	{
		return result;
	}
	
	/**
	 * True only when the stored result is a Throwable, so a null result counts as success.
	 */
	public boolean errorOccured()
	{							  
		return result instanceof Throwable;
	}
	
	public InvocationDescriptor getInvocationDescriptor()
	{
		return descriptor;
	}
	
	void setInvocationDescriptor(InvocationDescriptor d) {
		this. descriptor = d;
	}
	
	public String getResultAsString() throws ClassCastException
	{
		return (String)result;
	}
	
	/**
	 * The getters cast without converting: a result of the wrong boxed type throws
	 * ClassCastException, and a null result makes the primitive getters throw NullPointerException
	 * on unboxing.
	 */
	public int getResultAsInt() throws ClassCastException
	{
		return ((Integer)result).intValue();
	}
	
	public boolean getResultAsBoolean() throws ClassCastException
	{
		return ((Boolean)result).booleanValue();
	}
	
	public short getResultAsShort() throws ClassCastException
	{
		return ((Short)result).shortValue();
	}
	
	public float getResultAsFloat() throws ClassCastException
	{
		return ((Float)result).floatValue();
	}
	
	public double getResultAsDouble() throws ClassCastException
	{
		return ((Double)result).doubleValue();
	}
	
	public long getResultAsLong() throws ClassCastException
	{
		return ((Long)result).longValue();
	}
	
    public int parseResultToInt() 
    throws NumberFormatException 
    {
        // An Integer is used directly; anything else is parsed from its toString, so the String
        // "42" or a Short 42 both give 42, while "4.2" throws NumberFormatException.
        if (result instanceof Integer) {
            return ((Integer)result).intValue();
        } 
		return Integer.parseInt(result.toString());
    }

    public long parseResultToLong() 
    throws NumberFormatException 
    {
        if (result instanceof Long) {
            return ((Long)result).longValue();
        } 
		return Long.parseLong(result.toString());
    }
	
	public AttributeList getResultAsAttributeList() throws ClassCastException
	{
		return(AttributeList) result;
	}
	
	public boolean equals(Object obj)
	{
		if(obj instanceof SingleResult)
		{
			SingleResult other = (SingleResult) obj;
			// Only the results are compared, through ArrayUtilities.compare, and the descriptors
			// are ignored, so results of two different invocations holding equal values are equal.
			return ArrayUtilities.compare(other.result, result);
		}
		return false;
	}
}
