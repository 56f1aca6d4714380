package com.lorsaza.apps.framework.appconf;

import com.lorsaza.management.common.ArrayUtilities;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class represents the constraints that can be applied on
 * integer objects (tuneables, viewables). The constraints
 * consist of minimum value, maximum value and an enumeration.
 */
public class IntegerConstraintsDescriptor implements Serializable, ConstraintsDescriptor {
	
	protected long minValue;
	protected long maxValue;
	protected IntegerEnumerationElement[] enumeration;

	/**
	 * Values and names must both be null or both be arrays of the same length; element i pairs
	 * enumerationValues[i] with enumerationNames[i].
	 */
	IntegerConstraintsDescriptor(long minValue, long maxValue, long[] enumerationValues, String[] enumerationNames) {
		if ((enumerationValues != null && enumerationNames == null) ||
			(enumerationValues == null && enumerationNames != null)) throw new IllegalArgumentException("both values and names should be in the same length or null");
		
		this.minValue = minValue;
		this.maxValue = maxValue;
		
		if (enumerationValues != null) {
			if (enumerationValues.length != enumerationNames.length) throw new IllegalArgumentException("both values and names should be in the same length or null");
			enumeration = new IntegerEnumerationElement[enumerationValues.length];
			for (int i=0;i<enumeration.length;i++) {
				enumeration[i] = new IntegerEnumerationElement();
				enumeration[i].name = enumerationNames[i];
				enumeration[i].value = enumerationValues[i];
			}
		}
	}

	/**
	 * A null root leaves the bounds at Long.MIN_VALUE and Long.MAX_VALUE with no enumeration, so
	 * every long value passes.
	 */
	IntegerConstraintsDescriptor(Node constraintsRoot) {
		// first initialize the object with default values,
		// which means infinity limits, and no enumeration
		minValue = Long.MIN_VALUE;
		maxValue = Long.MAX_VALUE;
		enumeration = null;
		
		// if no constraints specified, no checking at all
		if (constraintsRoot == null) return;

		// check if explicit MIN value
		Element tmp = (Element)((Element)constraintsRoot).getElementsByTagName(CompilerConstants.XMLNodeNames_MIN_VALUE_NODE_NAME).item(0);
		if (tmp != null) {
			// Only the first min_value element is read, and its text must parse as a long,
			// otherwise NumberFormatException is thrown.
			minValue = Long.parseLong(tmp.getFirstChild().getNodeValue());
		}
		
		// check if explicit MAX value
		tmp = (Element)((Element)constraintsRoot).getElementsByTagName(CompilerConstants.XMLNodeNames_MAX_VALUE_NODE_NAME).item(0);
		if (tmp != null) {
			maxValue = Long.parseLong(tmp.getFirstChild().getNodeValue());
		}

		// Check if enumeration is needed
		tmp = (Element)((Element)constraintsRoot).getElementsByTagName(CompilerConstants.XMLNodeNames_ENUM_NODE_NAME).item(0);
		if (tmp != null) {
			IntegerEnumerationElement enumElement=null;
			
			// count number of elements
			int size  = tmp.getChildNodes().getLength();
			enumeration = new IntegerEnumerationElement[size];
			
			// read enumeration
			tmp = (Element)tmp.getFirstChild();
			boolean moreElements = (tmp!=null);
			int i=0;

			while(moreElements) {
				enumElement = new IntegerEnumerationElement();
				enumElement.name = tmp.getAttribute(CompilerConstants.XMLNodeNames_NAME_ATTRIBUTE_NAME);
				// Each enumeration element's text is its value and its name attribute is its
				// label.
				enumElement.value = Long.parseLong(tmp.getFirstChild().getNodeValue());
				enumeration[i++] = enumElement;
				tmp = (Element)tmp.getNextSibling();
				moreElements = (tmp!=null);
			}
		}
	}
	
	/**
	 * Receives a value, and checks if it meets the
	 * semantic constraints described by the descriptor.
	 * 
	 * @param value an object that represents the value to be checked.
	 * @throws ValueDoesNotMeetConstraintsException is thrown if the value
	 * does not meet the described constraints.
	 */		
	public void checkValue(Object value) throws ValueDoesNotMeetConstraintsException {
		// first convert value to Long
		// transforming the constraints values to long and comparing
		long val = Long.parseLong(value.toString());

		// check 1: check if MAX is satisfied
		if (val > maxValue) throw new ValueDoesNotMeetConstraintsException("Value ("+val+") is higher than the maximum allowed ("+maxValue+")");
		
		// check 2: check if MIN is satisfied
		if (val < minValue) throw new ValueDoesNotMeetConstraintsException("Value ("+val+") is lower than the minimum allowed ("+minValue+")");

		// check 3: if enumeration exists, check if value falls within specified
		// enumeration
		
		if (enumeration != null) {
			// Enumeration membership is checked only after both bounds pass; an empty enumeration
			// rejects every value.
			boolean found = false;
			for (int i=0;i<enumeration.length;i++) {
				if (val == enumeration[i].value)
					found = true;
			}
			if (!found) throw new ValueDoesNotMeetConstraintsException("Value ("+val+") does not meet enumeration constraint.");
		}
	}

	/**
	 * Returns the minimum value.
	 * 
	 * @return the minimum value
	 */
	public long getMinValue() {
		return(minValue);
	}

	/**
	 * Returns the maximum value.
	 * 
	 * @return the maximum value
	 */	
	public long getMaxValue() {
		return(maxValue);
	}

	/**
	 * Returns the enumeration constraint.
	 * 
	 * @return the enumeration
	 */	
	public IntegerEnumerationElement[] getEnumeration() {
		return(enumeration);
	}
	
	/**
	 * An inner, non-static class, so each element holds a reference to its enclosing descriptor,
	 * and serializing it also serializes that descriptor.
	 */
	public class IntegerEnumerationElement implements Serializable {
		long value;
		String name;
		
		public long getValue() {
			return(value);
		}

		public String getName() {
			return(name);
		}
		public String toString() {
			return(name);
		}
		public boolean equals(Object obj) {
			if (obj == null) return(false);
			if (!(obj instanceof IntegerEnumerationElement)) return(false);
			IntegerEnumerationElement other = (IntegerEnumerationElement)obj;
			if (!(value == other.value)) return(false);
			if (!(ArrayUtilities.compare(name, other.name))) return(false);
			return(true);
		}
	}
	

	/**
	 * This override will compare between two descriptors.
	 * @return true if the descriptor are equal, or false
	 * otherwise.
	 */
	public boolean equals(Object obj) {
		if (obj == null) return(false);
		if (!(obj instanceof IntegerConstraintsDescriptor)) return(false);
		IntegerConstraintsDescriptor other = (IntegerConstraintsDescriptor)obj;
		if (!(minValue == other.minValue)) return(false);
		if (!(maxValue == other.maxValue)) return(false);
		// Enumerations compare element by element, so the same values in a different order make
		// the descriptors unequal.
		if (!(ArrayUtilities.compare(enumeration, other.enumeration))) return(false);
		return(true);
	}
}
