/*
 * Represents a string-valued tuneable whose limits come from the first "constraints" element
 * anywhere under its XML node. initialize reads that element into a StringConstraintsDescriptor,
 * so it must run before any getter or check, since these all read that descriptor. With no
 * constraints element, item(0) returns null and the descriptor keeps its defaults: length 0 to
 * Integer.MAX_VALUE, no charset and no enumeration.
 */
package com.lorsaza.management.framework.appconf;

import com.lorsaza.management.common.ArrayUtilities;

import java.util.BitSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StringTuneable extends ApplicationTuneable {
	   
    private static final long serialVersionUID = -5951791736211021673L;

    StringConstraintsDescriptor constraintsDescriptor;
	
    /**
     * Init based on the 'tuneable' XML
     * @param tuneable a tuneable XML (that describes a string tuneable)
     */
    public StringTuneable(ApplicationGroupConfiguration root, Node tuneable) {
        super(root, tuneable);
    }
    
	public void initialize(Node tuneable) {
	    super.initialize(tuneable);
		// getElementsByTagName searches descendants at any depth, so a nested "constraints"
		// element would also match here.
		Element element = (Element) ((Element) tuneable).getElementsByTagName("constraints").item(0);
		constraintsDescriptor = new StringConstraintsDescriptor(element);
	}

    /** Returns minimum string size */
	public int getMinLength() {
	    return constraintsDescriptor.getMinLength();
	}
	
	/** Returns maximum string size */
	public int getMaxLength() {
	    return constraintsDescriptor.getMaxLength();
	}
    
	/** Return charset for characters in the string */
	public BitSet getCharset() {
	    return constraintsDescriptor.getCharset();
    }

    /** Returns enumeration string values */
    public String[] getStringValues() {
        return constraintsDescriptor.getStringValues();
    }
        
    /**
     * The descriptor checks the value's toString against the maximum length, then the minimum
     * length, then the charset, throwing at the first failure. The enumeration list is returned by
     * getStringValues but is not enforced here.
     */
    public void checkScalarValueMeetsConstraints(Object val)
        throws ValueDoesNotMeetConstraintsException {
        constraintsDescriptor.checkValue(val);
    }
        
    /** For debug prints */
    public String toDebugString() {
	    String debug = "String Tuneable\n";
	    System.out.println("my min length" + getMinLength());
	    debug += "min length: " + getMinLength() + "\n";
	    debug += "max length: " + getMaxLength() + "\n";
	    
	    if (getCharset() != null) {
	        debug += "charset: ";
	        debug += "THIS DEBUG PRINT IS NOT ACTIVE IN 1.1.8 - CONTACT ALEX R";
	        debug += "\n";
	    }        

	    return debug + super.toDebugString();
    }

    /**
     * A string tuneable stores its text unchanged, so no parsing happens here.
     */
    public Object createBasicValue(String value) {
        return value;
    }

    /**
     * This runs the superclass comparison first, then requires matching constraint descriptors, so
     * two tuneables differing only in length limits or charset are not equal.
     */
    public boolean equals(Object obj) {
	    if (obj == null || !(obj instanceof StringTuneable))
	        return false;
	    if (! super.equals(obj))
			return false;
        StringTuneable other = (StringTuneable)obj;
        if (! ArrayUtilities.compare(constraintsDescriptor, other.constraintsDescriptor))
            return false;
	    return true;
	}
}
