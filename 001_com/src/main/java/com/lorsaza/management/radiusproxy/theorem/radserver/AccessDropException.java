package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
 * Signals that a request should be dropped without sending a response.
 */
public class  AccessDropException
extends Exception
{
	private static final long serialVersionUID = 5516879428989709034L;
	private String msg;
	
	/**
	 * The message lives only in msg and Exception's own message stays unset, so getMessage goes
	 * through toString.
	 */
	public  AccessDropException(String message)
	{
    	this.msg = message;
	}
	
	public String toString()
	{
		return "AccessDropException: " + msg;
	}  
	
	public String getMessage()
	{
		return this.toString();
	}  
}
