/*
 * Mutable boolean holder, letting one object set a flag another reads.
 */
package com.lorsaza.management.framework.authorization;

class BooleanEncapsulator{

	boolean encapsulatedBoolean;

	public BooleanEncapsulator(boolean val)
	{
		encapsulatedBoolean = val;
	}
}
