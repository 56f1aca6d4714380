/*
 * Unchecked, message-only exception, so it can leave setup code without a throws clause.
 */
package com.lorsaza.management.smm.database;

/**
 * Setup of the DB failed.
 */
public class DBSetupFailedException extends RuntimeException
{
	private static final long serialVersionUID = 4109287317963884687L;
	
public DBSetupFailedException(String message)
{
	super( message);
}
}
