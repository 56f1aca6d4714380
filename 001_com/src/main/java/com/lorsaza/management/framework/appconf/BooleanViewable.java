package com.lorsaza.management.framework.appconf;

import org.w3c.dom.Node;

public class BooleanViewable extends ApplicationViewable {

    private static final long serialVersionUID = -7763367217886276982L;

    /**
     * Construct a new BooleanViewable object from the supplied XML document node.
     * 
     * @param root the root ApplicationGroupConfiguration object
     * @param tuneable the xml document node describing this viewable
     */

    public BooleanViewable(ApplicationGroupConfiguration root, Node tuneable) {
        super(root, tuneable);
    }


    public Object createBasicValue(String value) {
        // Lowercasing is redundant for Boolean.valueOf, which ignores case; "1" is read as true
        // here, as in BooleanTuneable.
        return Boolean.valueOf("1".equals(value) || Boolean.valueOf(value.toLowerCase()).booleanValue());
        
    }


	/**
	 * gets a debugging string of this object
	 * 
	 * @return a debugging string of this object
	 */

	public String toDebugString() {
		return "Boolean Viewable\n" + super.toDebugString();
	}

  	/**
	 * compares the two elements of this class
	 * 
	 * @param obj
	 *            the object to compare
	 */

    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof BooleanViewable))
            return false;

        if (!super.equals(obj))
            return false;

        return true;
    }	    

}
