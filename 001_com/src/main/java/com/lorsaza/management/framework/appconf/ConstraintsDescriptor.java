package com.lorsaza.management.framework.appconf;

/**
 * this is a package private interface that's implemented by objects in this
 * package that can validate/check basic values agains the constraints that it
 * represents 
 */
interface ConstraintsDescriptor 
{
	/**
	 * checks whether the given <code>object</code> is valid according to the
	 * constraints of this object or not.
	 * 
	 * @param object the basic value to check (for an enum, an integer is a
	 * valid object, while for an IP range, a string is more valid)
	 * @throws ValueDoesNotMeetConstraintsException in case this value is not a
	 * valid part of this constraints descriptor object
	 */
	public void checkValue (Object object) 
			throws ValueDoesNotMeetConstraintsException;
}
