package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
Accounting handler to be implemented by a custom class.
*/
public abstract class AccountingImpl {
	public abstract void logs(LogImpl info, LogImpl error);
	
	/**
	 * Same refusal contract as access: reject to refuse, drop to send no reply.
	 */
	public abstract Attribute[] accounting(String string,Attribute[] attrlist)
	    throws AccessRejectException, AccessDropException;
}
