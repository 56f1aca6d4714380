/*
 * Abstract access handler a custom class fills in: logs receives separate info and error LogImpl
 * sinks, getPassword and getAccessChallenge may end a request by throwing AccessRejectException or
 * AccessDropException, and getAttributes declares neither exception.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
Access handler to be implemented by a custom class.
*/
public abstract class AccessImpl {
	public abstract void logs(LogImpl info, LogImpl error);
	
	public abstract String getPassword(String string,
	    Attribute[] attrlist, 
	    byte[] challenge, 
	    byte[] response) throws AccessRejectException, AccessDropException;

	public	abstract Attribute[] getAccessChallenge(String string, 
																		Attribute[] attrlist, 
																		byte[] challenge, 
			    																byte[] response) throws AccessRejectException, AccessDropException;

	public abstract Attribute[] getAttributes(String string,
	    Attribute[] attrlist);
}
