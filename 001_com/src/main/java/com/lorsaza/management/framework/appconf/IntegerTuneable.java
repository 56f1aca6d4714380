/*
 * An integer setting whose limits come from its DOM definition. initialize runs the parent's
 * setup, then builds an IntegerConstraintsDescriptor from the first "constraints" descendant. The
 * getters and checkScalarValueMeetsConstraints defer to that descriptor, and createBasicValue
 * turns text into a Long.
 */
package com.lorsaza.management.framework.appconf;

import com.lorsaza.management.common.ArrayUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IntegerTuneable extends ApplicationTuneable {

	private static final long serialVersionUID = -1696201310441365404L;
	IntegerConstraintsDescriptor constraintsDescriptor ; 

	public IntegerTuneable(ApplicationGroupConfiguration root, Node tuneable) {
		super(root, tuneable);
	}
	
	public void initialize (Node tuneable) {
		super.initialize(tuneable);
		Element tmp  = (Element) (((Element)tuneable).getElementsByTagName("constraints").item(0));
		// Without a constraints element, item(0) is null and the descriptor imposes no bounds and
		// no enumeration.
		this.constraintsDescriptor = new IntegerConstraintsDescriptor(tmp);
	}
	
	public long getMinValue() {
		return constraintsDescriptor.getMinValue() ; 
	}
	public long getMaxValue() {
		return constraintsDescriptor.getMaxValue() ; 
	}
	public IntegerConstraintsDescriptor.IntegerEnumerationElement[] getEnumeration() {
		return constraintsDescriptor.getEnumeration() ; 
	}
	public void checkScalarValueMeetsConstraints(Object val) throws ValueDoesNotMeetConstraintsException {
		constraintsDescriptor.checkValue(val) ; 
	}
	
    /**
     * Non-numeric text throws NumberFormatException from Long.valueOf.
     */
    public Object createBasicValue (String value) {
        return Long.valueOf(value) ;
    }

    public String toDebugString() {
 		String debug = "Integer Tuneable" + '\n' ; 
 		debug += "min value: " + getMinValue() + '\n' ; 
 		debug += "max value: " + getMaxValue() + '\n' ; 
 		if (getEnumeration() != null) {
 			debug += "enumeration:" + '\n' ;
 			for (int i=0 ; i<getEnumeration().length ; i++)
 				debug += "\t(" + getEnumeration()[i].name + "," + getEnumeration()[i].value + ")" + '\n' ; 
 		}
 		return debug + super.toDebugString() ; 
    }
    
    public boolean equals (Object obj) {
    	if ((obj==null)||!(obj instanceof IntegerTuneable))
    		return false;
    	IntegerTuneable other = (IntegerTuneable) obj ; 
    	if (!super.equals(obj))
    		return false ; 
    	// Inherited state is compared first; the constraint descriptors must then match through
    	// ArrayUtilities.compare.
    	if (!ArrayUtilities.compare(this.constraintsDescriptor,other.constraintsDescriptor))
    		return false ;
    	return true ; 
    }
}
