/*
 * A read-only integer value whose text form is converted to a Long; the debug string and equality
 * add only a type label and a type check to the parent's behaviour.
 */
package com.lorsaza.management.framework.appconf;

import org.w3c.dom.Node;

public class IntegerViewable extends ApplicationViewable {

	private static final long serialVersionUID = 1909414956841981968L;

	public IntegerViewable(ApplicationGroupConfiguration root, Node viewable) {
        super(root, viewable) ;
    }

    /**
     * Non-numeric text throws NumberFormatException.
     */
    public Object createBasicValue (String value) {
        return Long.valueOf(value) ;    }

    public String toDebugString() {
        return "Integer Viewable" + '\n' + super.toDebugString() ; 
    }
    
    public boolean equals (Object obj) {
    	if ((obj==null)||!(obj instanceof IntegerViewable))
    		return false;
    	if (!super.equals(obj))
    		return false ; 
    	return true ; 
    }
    
}
