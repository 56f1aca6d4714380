/*
 * Unchecked exception for SQL errors, built either from a message or by wrapping another exception
 * as its cause.
 */
package com.lorsaza.management.smm.database;

/**
 * Runtime wrapper for SQL related errors.
 */
public class DBSqlException extends RuntimeException
{
    private static final long serialVersionUID = 3339849147792361361L;

    public DBSqlException(String msg) 
    {
        super( msg);     
    }
    
    public DBSqlException(Exception ex) 
    {
        super(ex);     
    }
}
