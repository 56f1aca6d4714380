/*
 * Checked exception for a failed connection setup; CONNECTION_FAILED_PREFIX is a public message
 * prefix that these constructors do not add themselves.
 */
package com.lorsaza.management.framework.rpc;

public class ConnectionEstablishmentFailedException extends Exception
{
	private static final long serialVersionUID = 2348199048709305048L;

	public static final String CONNECTION_FAILED_PREFIX = "Connection establishment failed: ";
    
    public ConnectionEstablishmentFailedException() {
        super();
    }
    
    public ConnectionEstablishmentFailedException(String mes) {
        super(mes);
    }
    
}
