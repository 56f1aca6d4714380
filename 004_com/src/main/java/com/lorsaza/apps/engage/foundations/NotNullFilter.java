package com.lorsaza.apps.engage.foundations;

import com.lorsaza.apps.framework.commons.Filter;

public class NotNullFilter implements Filter
{
	/**
	 * Accepts every non-null object.
	 */
	public boolean accept(Object o)
	{
		if(o != null)
			return true;
		else
			return false;
	}

	/**
	 * Chaining is a no-op, so the result accepts only non-null values.
	 */
	public Filter chain(Filter f)
	{
		// The given filter is ignored; this filter is returned.
		return this;
	}

}
