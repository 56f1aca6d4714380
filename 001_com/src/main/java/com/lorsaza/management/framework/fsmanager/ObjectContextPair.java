/*
 * Holds an object together with its context in two public, mutable fields.
 */
package com.lorsaza.management.framework.fsmanager;

class ObjectContextPair											  
{
	public ObjectContextPair( Object _object, Object _context ) { object = _object; context = _context; }
	public Object object;
	public Object context;
}
