package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.common.ExceptionsSetWrapper;

import java.util.HashMap;

/**
 * Collects one failure per network element, keyed by element name.
 */
public class NetworkModelException extends Exception implements ExceptionsSetWrapper {

	private static final long serialVersionUID = 7255735845095960706L;
	
	private HashMap map = new HashMap();

	/**
	 * Constructor of NetworkModelException.
	 * Elements' names and throwables are matched by index
	 * in corresponding arrays
	 * (i.e. name[i]=<network element name> matches throwables[i]="problem with <network element name>")
	 * @param msg - message of the exception
	 * @param elementsNames
	 * @param throwables
	 */
	public NetworkModelException(String msg, String[] elementsNames, Throwable[] throwables) {
		// Null arrays and arrays of different lengths are rejected. Empty arrays are accepted and
		// give an empty map.
		super(msg);
		if(elementsNames==null) {
			throw new IllegalArgumentException("Empty element names array");
		}
		if(throwables==null) {
			throw new IllegalArgumentException("Empty throwables array");
		}
		if(throwables.length!=elementsNames.length) {
			throw new IllegalArgumentException("Elemenets names array and throwables array are not of equal size.");
		}

		// If a name appears twice, the later throwable replaces the earlier one, so fewer entries
		// may come out than were passed in.
		for(int i = 0; i<elementsNames.length; i++) {
			map.put(elementsNames[i],throwables[i]);
		}
	}
	
	/**
	 * Returns array of elements names, for which exception has been thrown
	 * @return Array of elements names, for which exception has been thrown
	 */
	public String[] getNetworkElemensNames() {
		// The order of names follows the HashMap, not the constructor arrays, and need not match
		// the order of getWrappedThrowables.
		return (String [])map.keySet().toArray(new String[0]);
	}
	
	/**
	 * Returns the exception corresponding to specified networkelement name
	 * @param elementName
	 * @return The exception corresponding to specified networkelement name
	 */
	public Throwable getThrowableForElement(String elementName) {
		// Returns null for a name that has no entry.
		return map.get(elementName)==null?null:(Throwable)map.get(elementName); 
	}
	
	/**
	 * Returns all the wrapped exceptions 
	 * @return All the wrapped exceptions 
	 */
	public Throwable[] getWrappedThrowables() {
		return (Throwable[])map.values().toArray(new Throwable[0]);
	}
}
