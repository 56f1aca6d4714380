package com.lorsaza.management.framework.client;

import javax.management.ReflectionException;

/**
 * This exception occures when the execution of a multi method failed
 */
public class MultiExecutionException extends ReflectionException
{
	/**
	 * Fixed so that both ends of the remote connection agree on the serialized form.
	 */
	private static final long serialVersionUID = -2798596629078127526L;
	
	/** 
	 * @param e The exception that rose while invoking remote method
	 */
	public MultiExecutionException(Exception e) 
	{
		// The cause is kept by ReflectionException and can be read back through
		// getTargetException.
		super(e);
	}
	
	/** 
	 * @param e The exception that rose while invoking remote method
	 * @param mes Message that describes this exception 
	 */
	public MultiExecutionException(Exception e,String mes) 
	{
		super(e,mes);		
	}
}
