package com.lorsaza.management.framework.client;

/**
 * Holds the result of an invocation executed in a recurring manner. 
 */
public interface RecurringResult 
{

	/**
	 * @return Whether to execute again
	 */
	public boolean executeAgain();
	
	/**
	 * @return The result of calling method remotally
	 */
	public Object getResult();
	
	/**
	 * @return The sequence nunber of this recurring result 
	 */
	public int getSequenceNumber();
}
