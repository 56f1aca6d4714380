package com.lorsaza.apps.framework.appconf;

/**
 * This interface is the common type for all constraint-
 * descriptors in the configuration files.
 * It enables unique handling for all different constraints.
 * Use the instanceof to find out the dynamic type of the object.
 */
interface ConstraintsDescriptor {

	/**
	 * Receives a value, and checks if it meets the
	 * semantic constraints described by the descriptor.
	 * 
	 * @param value an object that represents the value to be checked.
	 * @throws ValueDoesNotMeetConstraintsException is thrown if the value
	 * does not meet the described constraints.
	 * 
	 */		
	public void checkValue(Object value) throws ValueDoesNotMeetConstraintsException;

}
