package com.lorsaza.apps.framework.appconf;

import org.w3c.dom.Node;

public class BooleanTuneable extends ApplicationTuneable
{
	public BooleanTuneable(ApplicationGroupConfiguration root, Node tuneable)
	{
		super(root, tuneable);
	}
	
	public Object createBasicValue(String value)
	{
		// Lowercased first, so "TRUE" gives true; any text other than "true" gives false.
		return Boolean.valueOf(value.toLowerCase());
	}
	
	/** Dump a BooleanTuneable to a string
	 * @return a BooleanTuneable in string form
	 */
	public String toDebugString()
	{
		return "Boolean Tuneable\n" + super.toDebugString();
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
		if (obj == null || !(obj instanceof BooleanTuneable))
		{
			return false;
		}

		if(!super.equals(obj)) return false;

		return true;
	}
	/**
	 * Every value is accepted, so this never throws.
	 */
	public void checkScalarValueMeetsConstraints(Object newValue2)
	{
		// boolean values have no constraints to check
	}	
}
