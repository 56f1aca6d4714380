/*
 * Checked exception holding a reason string and optional reply attributes; getMessage delegates to
 * toString, so both yield the prefixed text, and getAttributes gives null until setAttributes
 * runs.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
Signals that access is rejected; may carry attributes for the reply.
*/
public class AccessRejectException
	extends Exception
{
	private static final long serialVersionUID = 6110205425954304238L;
	private Attribute[] rList;
	private String msg;
	String replyMessage;

	public  AccessRejectException(String message)
	{
    	this.msg = message;
	}
	
	public String toString()
	{
		return "AccessRejectException: " + msg;
	}
	public void setAttributes(Attribute[] returnList)
	{
		// Keeps the caller's array reference, not a copy.
		rList = returnList;
	}
	public Attribute[] getAttributes()
	{
		return rList;
	}

	public String getMessage()
	{
		return this.toString();
	}
}
