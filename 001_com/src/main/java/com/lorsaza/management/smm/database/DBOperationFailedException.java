/*
 * Unchecked exception with a message-only constructor, so callers need not declare or catch it.
 */
package com.lorsaza.management.smm.database;

/**
 * Operation on DB failed.  
 *  
 */
public class DBOperationFailedException extends RuntimeException
{
	private static final long serialVersionUID = 4546241066671824948L;
	
public DBOperationFailedException(String message)
{
	super( message);
}
}
