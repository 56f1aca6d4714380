package com.lorsaza.management.framework.appconf;

import org.w3c.dom.Node;

public class BooleanTuneable extends ApplicationTuneable {

    private static final long serialVersionUID = -5186106821090578991L;

    /**
     * Construct a new BooleanTuneable object from the supplied XML document node.
     * 
     * @param root the root ApplicationGroupConfiguration object
     * @param tuneable the xml document node describing this tuneable
     */

    public BooleanTuneable(ApplicationGroupConfiguration root, Node tuneable) {
        super(root, tuneable);
    }


    /**
     * Stores booleans as the strings "1" or "0"; any value other than "1" or "true" (ignoring
     * case) becomes "0".
     */
    public Object createBasicValue(String value) {

		if (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true"))
			return "1";
		else 
			return "0";
    }


	/**
	 * gets a debugging string of this object
	 * 
	 * @return a debugging string of this object
	 */

	public String toDebugString() {
		return "Boolean Tuneable\n" + super.toDebugString();
	}

  	/**
	 * compares the two elements of this class
	 * 
	 * @param obj
	 *            the object to compare
	 */

    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof BooleanTuneable))
            return false;

        if (!super.equals(obj))
            return false;

        return true;
    }

    /**
     * checks that the given value is a valid boolean value
     * @param val the value to check
     * @throws ValueDoesNotMeetConstraintsException if the value is not true/false/1/0
     */
    public void checkScalarValueMeetsConstraints(Object val)
        throws ValueDoesNotMeetConstraintsException
    {

        String strVal = val.toString();

        // Accepts only true, false, 1 or 0 ignoring case, wider than what createBasicValue maps to
        // "1".
        if (!(strVal.equalsIgnoreCase("true") || 
             strVal.equalsIgnoreCase("false")  ||
             strVal.equalsIgnoreCase("1") ||
             strVal.equalsIgnoreCase("0")))
            throw new ValueDoesNotMeetConstraintsException("Value (" + val
                    + ") is not valid boolean value (true/false,1/0)");
    }
}
