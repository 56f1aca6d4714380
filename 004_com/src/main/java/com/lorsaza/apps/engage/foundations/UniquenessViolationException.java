package com.lorsaza.apps.engage.foundations;

/**
 * This class represents an exception thrown when an object is added
 * whose property value is already used by another object.
 */
public class UniquenessViolationException extends Exception
{
	private String propName;
	private Object propValue;
	/**
	 * The message embeds the property name, and the value stays null.
	 */
	public UniquenessViolationException(String propName)
	{
		super(propName+" must be unique");
		this.propName = propName;
	}

	public UniquenessViolationException(String propName, Object propValue)
	{
		super(propName+" must be unique. value = "+propValue);
		this.propName = propName;
		this.propValue = propValue;
	}
	
	public String getPropertyName()
	{
		return propName;
	}
	
	public Object getPropertyValue()
	{
		return propValue;
	}

}
