/*
 * Checked exception for URL Filtering adapter failures; each constructor passes its message and/or
 * cause unchanged to the matching Exception constructor.
 */
package com.cisco.scasbb.agents.mbean.sce.urlfilter;

/**
 *
 * <p>Title: URLFilteringAdapterException</p>
 * <p>Description: Exception thrown by URL Filtering adapters</p>
 */
public class URLFilteringAdapterException
    extends Exception
{
	public URLFilteringAdapterException()
	{
	}

	public URLFilteringAdapterException(String s)
	{
		super(s);
	}

	public URLFilteringAdapterException(String s, Throwable throwable)
	{
		super(s, throwable);
	}

	public URLFilteringAdapterException(Throwable throwable)
	{
		super(throwable);
	}

}
