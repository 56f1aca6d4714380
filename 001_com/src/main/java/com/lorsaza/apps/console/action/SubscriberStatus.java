/*
 * Holds one name/value pair of subscriber status, set by the two-argument constructor or the
 * setters; toString joins the two with one space, e.g. name "a" and value "b" give "a b".
 */
package com.lorsaza.apps.console.action;

public class SubscriberStatus
{
	private String susName;
	private String susValue;

	public SubscriberStatus()
	{

	}

	public SubscriberStatus(String susName, String susValue)
	{
		this.susName = susName;
		this.susValue = susValue;
	}

	public String getSusName()
	{
		return susName;
	}

	public String getSusValue()
	{
		return susValue;
	}

	public void setSusName(String susName)
	{
		this.susName = susName;
	}

	public void setSusValue(String susValue)
	{
		this.susValue = susValue;
	}

	public String toString()
	{
		return susName + " " + susValue;
	}
}
