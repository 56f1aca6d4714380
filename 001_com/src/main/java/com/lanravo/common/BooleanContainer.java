package com.lanravo.common;

/**
 * Utility class representing boolean values that can be passed as arguments
 * to SCE Subscriber API methods (as out-arguments).
 *
 */
public class BooleanContainer {
	
	/**
	 * Held boolean value
	 */
	private boolean boolValue;
	
	/**
	 * Creates a new instance of BooleanContainer with the given initial value
	 * @param value The initial boolean value
	 */
	public BooleanContainer(boolean value)
	{
		// The value is held by reference to this container, so a callee that calls setValue hands
		// the result back to the caller.
		this.boolValue = value;
	}
	
	/**
	 * Gets the Boolean contained within this object
	 * @return The held boolean value
	 */
	final public boolean getValue()
	{
		return boolValue;
	}
	
	
	/**
	 * Sets the boolean value of this object
	 * @param value The boolean value to set
	 */
	final public void setValue(boolean value)
	{
		this.boolValue = value;
	}


	/**
	 * Converts the boolean value contained within this object to a string
	 * @return The string representation of the held value
	 */
	public String toString()
	{
		return Boolean.toString(this.boolValue);
	}
	
	

}
