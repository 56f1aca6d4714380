package com.lorsaza.apps.framework.appconf;

import org.w3c.dom.Node;

/**
 * This class represents an integer based application viewable.
 */
public class IntegerViewable extends ApplicationViewable {


	/**
	 * Constructs a new viewable.
	 * 
	 * @param tuneable the node object
	 */
	public IntegerViewable(ApplicationGroupConfiguration root, Node tuneable) {
		super(root, tuneable);
	}

	/**
	 * Creates the value object of this viewable from its
	 * string form.
	 * 
	 * @return the value as a Long.
	 */
	public Object createBasicValue(String value) {
		// Viewables hold no constraints here; the only thing checked is that the text parses as a
		// long.
		return(Long.valueOf(value));
	}

	/**
	 * Returns a string representation of the object.
	 * 
	 * @return a string representation of the viewable.
	 */
	public String toDebugString() {
		String debug = "Integer Viewable\n";
		return(debug+super.toDebugString());
	}

	/**
	 * This override will compare between two objects.
	 * @return true if the objects are equal, or false
	 * otherwise.
	 */
	public boolean equals(Object obj) {
		if (obj == null) return(false);
		if (!(obj instanceof IntegerViewable)) return(false);
		// IntegerViewable adds no fields, so equality is decided entirely by the type check and
		// the superclass.
		if (!super.equals(obj)) return(false);
		// no additional members
		return(true);
	}

}
