package com.lorsaza.management.framework.appconf;

import org.w3c.dom.Node;

/**
 * A read-only string value. Equality adds nothing beyond the superclass.
 */
public class StringViewable extends ApplicationViewable {
   
    private static final long serialVersionUID = 6853227323591051892L;

    /**
    * Init based on the 'tuneable' XML
    * @param tuneable a tuneable XML (that describes a string tuneable)
    */
    public StringViewable(ApplicationGroupConfiguration root, Node tuneable) {
        super(root, tuneable);
    }	
	        
    /**
     * Strings need no conversion, so the input is returned as is.
     */
    public Object createBasicValue(String value) {
        return value;
    }
    
    public String toDebugString() {
        return "String Viewable\n" + super.toDebugString();
    }

    public boolean equals(Object obj) {
	    if (obj == null || !(obj instanceof StringViewable))
	        return false;
	    if (! super.equals(obj))
			return false;
	    return true;
	}
}
