package com.lorsaza.apps.framework.appconf;

import com.lorsaza.management.common.ArrayUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class represents an integer based application tunable.
 */
public class IntegerTuneable extends ApplicationTuneable {

	IntegerConstraintsDescriptor constraintsDescriptor;

	/**
	 * Constructs a new tuneable.
	 * 
	 * @param tuneable the <tunable> node object
	 */
	public IntegerTuneable(ApplicationGroupConfiguration root, Node tuneable) {
		super(root, tuneable);
	}

	/**
	 * Initializes the tuneable with the information in
	 * the <tuneable> node (from document).
	 * 
	 * @param tuneable the <tunable> node object
	 */
	public void initialize(Node tuneable) {
		super.initialize(tuneable);
		
		// get constraints descriptor
		Element tmp = (Element)((Element)tuneable).getElementsByTagName(CompilerConstants.XMLNodeNames_CONSTRAINTS_NODE_NAME).item(0);
		
		// A null tmp, meaning no constraints node, gives unbounded limits with no enumeration.
		constraintsDescriptor = new IntegerConstraintsDescriptor(tmp);
	}

	/**
	 * This method gets the minimum value for this
	 * tuneable.
	 * 
	 * @return the minimum value of the tuneable
	 */
	public long getMinValue() {
		return( constraintsDescriptor.getMinValue() );
	}

	/**
	 * This method gets the maximum value for this
	 * tuneable.
	 * 
	 * @return the maximum value of the tuneable
	 */
	public long getMaxValue() {
		return( constraintsDescriptor.getMaxValue() );
	}

	/**
	 * This method gets the enumeration for this
	 * tuneable. If enumeration constraint does not exist
	 * then null will be returned.
	 * 
	 * @return the enumeration of the tuneable
	 */
	public IntegerConstraintsDescriptor.IntegerEnumerationElement[] getEnumeration() {
		return( constraintsDescriptor.getEnumeration() );
	}
	
	/**
	 * Checks if a value meets the constraints specified for the tuneable.
	 * The actual checking is done by the ConstraintsDescriptor.
	 * 
	 * @param val an object that represents the value to be checked.
	 * @throws ValueDoesNotMeetConstraintsException is thrown if the value
	 * does not meet the described constraints.
	 * 
	 */		
	public void checkScalarValueMeetsConstraints(Object val) throws ValueDoesNotMeetConstraintsException {
		// Constraints apply to single scalar values; every check goes to the descriptor built in
		// initialize.
		constraintsDescriptor.checkValue(val);
	}

	/**
	 * Creates the value object of this tuneable from its
	 * string form.
	 * 
	 * @return the value as a Long.
	 */
	public Object createBasicValue(String value) {
		// Throws NumberFormatException for text that is not a decimal long.
		return(Long.valueOf(value));
	}
	
	/**
	 * Returns a string representation of the object.
	 * 
	 * @return a string representation of the tuneable.
	 */
	public String toDebugString() {
		String debug = "Integer Tuneable\n";
		debug += "min value: "+this.getMinValue()+"\n";
		debug += "max value: "+this.getMaxValue()+"\n";
		if (this.getEnumeration() != null) {
			debug += "enumeration:\n";
			// getEnumeration returns the descriptor's own array, so callers that modify it change
			// the constraints.
			for (int i=0;i<this.getEnumeration().length;i++)
				debug += "\t("+this.getEnumeration()[i].name+","+this.getEnumeration()[i].value+")"+"\n";
		}
		return(debug+super.toDebugString());
	}
	
	/**
	 * This override will compare between two objects.
	 * @return true if the objects are equal, or false
	 * otherwise.
	 */
	public boolean equals(Object obj) {
		if (obj == null) return(false);
		if (!(obj instanceof IntegerTuneable)) return(false);
		// The superclass fields must match before the constraints descriptors are compared.
		if (!super.equals(obj)) return(false);
		IntegerTuneable other = (IntegerTuneable)obj;
		// more member specific
		if (!(ArrayUtilities.compare(constraintsDescriptor,other.constraintsDescriptor))) return(false);
		return(true);
	}

}
