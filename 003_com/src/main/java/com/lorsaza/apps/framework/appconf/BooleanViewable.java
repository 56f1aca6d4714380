package com.lorsaza.apps.framework.appconf;

import org.w3c.dom.Node;

public class BooleanViewable extends ApplicationViewable
{
	public BooleanViewable(ApplicationGroupConfiguration root, Node tuneable)
	{
		super(root, tuneable);
	}
	
	public Object createBasicValue(String value)
	{
		// Lowercased first, so "True" gives true; any other text, including an empty string, gives
		// false.
		return Boolean.valueOf(value.toLowerCase());
	}
	
	/** Dump a BooleanViewable to a string
	 * @return a BooleanViewable in string form
	 */
	public String toDebugString()
	{
		return "Boolean Viewable\n" + super.toDebugString();
	}
	
	/**
	 * compares two objects for equality
	 *
	 * @param obj the object to be compared to <code>this<code>
	 *
	 * @return true if equal, otherwise false
	 */
	public boolean equals(Object obj)
	{
		// A plain BooleanTuneable never equals this, even with the same fields.
		if (obj == null || !(obj instanceof BooleanViewable))
		{
			return false;
		}

		if(!super.equals(obj)) return false;

		return true;
	}	
}
