/*
 * Unchecked exception carrying a message; only code in this package can construct it.
 */
package com.lorsaza.management.framework.rpc;

public class EncodingException extends RuntimeException
{
	private static final long serialVersionUID = 4551436548749648870L;

	EncodingException(String message)
    {
        super(message);
    }
}
