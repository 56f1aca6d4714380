/*
 * Describes the limits on an integer setting: an inclusive minimum and maximum plus an optional
 * list of named allowed values. The limits come either from parallel value and name arrays or from
 * a DOM constraints element. checkValue parses any object's string form as a long and tests it
 * against the range, then against the list.
 */
package com.lorsaza.management.framework.appconf;

import com.lorsaza.management.common.ArrayUtilities;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IntegerConstraintsDescriptor implements Serializable, ConstraintsDescriptor {
	private static final long serialVersionUID = -712895854703452610L;
	
	/**
	 * Inclusive bounds; the DOM constructor defaults them to Long.MIN_VALUE and Long.MAX_VALUE, so
	 * a missing bound imposes nothing.
	 */
	protected long minValue , maxValue;
    /**
     * Null means there is no enumeration rule; otherwise a value must equal one entry's value.
     */
    protected IntegerEnumerationElement[] enumeration  ;
    /**
     * An inner (non-static) class, so each entry keeps a reference to its enclosing descriptor;
     * equality needs the same value and a name matching through ArrayUtilities.compare.
     */
    public class IntegerEnumerationElement implements Serializable{
		long value  ; 
    	String name ; 
    	public long getValue() {
    		return value ; 
    	}
    	public String getName() {
    		return name ; 
    	}
    	public String toString() {
    		return name ; 
    	}
    	public boolean equals (Object obj) {
    		if ((obj==null)||!(obj instanceof IntegerEnumerationElement))
    			return false;
    		IntegerEnumerationElement other = (IntegerEnumerationElement) obj ;
    		if ((value!=other.value) || !ArrayUtilities.compare(name, other.name))
    			return false;
    		return true ;
    	}
    }
    /**
     * Values and names must both be null or have the same length, e.g. values {1,2} with names
     * {"a"}, or values with null names, throws IllegalArgumentException.
     */
    IntegerConstraintsDescriptor(long minValue , long maxValue , long specificValues[] , String names[]) {
    	if (((specificValues != null) && (names == null)) || ((specificValues==null) && (names != null))) 
    		throw new IllegalArgumentException ("both values and names should be in the same length or null") ; 
    	this.minValue = minValue ; 
    	this.maxValue = maxValue ;
    	if (specificValues != null) {
    		if (specificValues.length != names.length)
        		throw new IllegalArgumentException ("both values and names should be in the same length or null") ;    		
    		this.enumeration = new IntegerEnumerationElement[specificValues.length];
    		for (int i=0 ; i<enumeration.length ; i++) {
    			this.enumeration[i] = new IntegerEnumerationElement() ;
    			this.enumeration[i].name = names[i] ; 
    			this.enumeration[i].value = specificValues[i] ;
    		}
    	}
		
	}
 
	/**
	 * A null root yields an unbounded descriptor with no enumeration; getElementsByTagName
	 * searches all descendants and only the first match of each tag is used.
	 */
	IntegerConstraintsDescriptor (Node constraintsRoot) {
    	minValue = Long.MIN_VALUE ; 
    	maxValue = Long.MAX_VALUE ; 
    	enumeration = null ;
    	if (constraintsRoot == null)
    		return ;
    	
		Element tmp = (Element) (((Element)constraintsRoot).getElementsByTagName("min_value").item(0));
		if (tmp != null)
			minValue = Long.parseLong(tmp.getFirstChild().getNodeValue()) ;  
		
	    tmp = (Element) (((Element)constraintsRoot).getElementsByTagName("max_value").item(0));
		if (tmp != null)
			maxValue = Long.parseLong(tmp.getFirstChild().getNodeValue()) ; 
		
	    tmp = (Element) (((Element)constraintsRoot).getElementsByTagName("enumeration").item(0));
		if (tmp != null) {
			IntegerEnumerationElement enumElement  = null ;
			// The array is sized by the element children only; whitespace and other non-element
			// nodes between entries are skipped.
			int i= 0 , size = 0 ; 
			for (Node n = tmp.getFirstChild() ; n != null ; n = n.getNextSibling())
				if (n.getNodeType() == Node.ELEMENT_NODE)
					size++ ;
			this.enumeration = new IntegerEnumerationElement[size];
			Node node = tmp.getFirstChild() ; 
			while (node != null) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					tmp = (Element) node ; 
					enumElement = new IntegerEnumerationElement() ; 
					// Under DOM rules a missing name attribute gives an empty string, not null.
					enumElement.name = tmp.getAttribute("name") ; 
					enumElement.value = Long.parseLong(tmp.getFirstChild().getNodeValue());
					this.enumeration[i++] = enumElement ;
				}
				node = node.getNextSibling() ; 
			}
		}
	}
	
    /**
     * The range is checked before the enumeration; with min 0, max 10 and entries {2,5}, "5"
     * passes, "7" fails the enumeration and "11" fails the maximum. Non-numeric input throws
     * NumberFormatException instead of the constraint exception.
     */
    public void checkValue(Object value) throws ValueDoesNotMeetConstraintsException {
		long val = Long.parseLong(value.toString()) ; 
		if (val > maxValue )
			throw new ValueDoesNotMeetConstraintsException ("Value (" + val + ") is higher than the maximum allowed ("+ maxValue + ")");
		
		if (val < minValue )
			throw new ValueDoesNotMeetConstraintsException ("Value (" + val + ") is lower than the minimum allowed ("+ minValue + ")");
		
		if (enumeration != null) {
			boolean found = false ;
			// The loop runs to the end even after a match; the result is the same.
			for (int i=0 ; i<enumeration.length ; i++) {
				if (val == enumeration[i].value)
					found = true ;
			}
			if (!found) 
				throw new ValueDoesNotMeetConstraintsException ("Value (" + val + ") does not meet enumeration constraint.");
		}
    	
    }

	public long getMinValue() {
		return this.minValue;
	}

	public long getMaxValue() {
		return this.maxValue;
	}

	public IntegerEnumerationElement[] getEnumeration() {
		return enumeration;
	}
	 
    public boolean equals (Object obj) {
    	if ((obj==null)||!(obj instanceof IntegerConstraintsDescriptor))
    		return false;
    	IntegerConstraintsDescriptor other = (IntegerConstraintsDescriptor) obj ;
    	// compare min & max values
    	if ((minValue != other.minValue) || (maxValue!=other.maxValue))
    		return false ; 
    	if (!ArrayUtilities.compare(enumeration,other.enumeration))
    		return false ; 
    	return true ; 
    }
    

}
