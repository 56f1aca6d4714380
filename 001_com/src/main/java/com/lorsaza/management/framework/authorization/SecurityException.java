/*
 * Unchecked exception; classes in this package that refer to SecurityException resolve to this
 * class, not the java.lang one.
 */
package com.lorsaza.management.framework.authorization;

/**
 * security exception
 */
public class SecurityException extends RuntimeException
{
    private static final long serialVersionUID = -485036378355574957L;

    public  SecurityException()
    {
        super();
    }
    
    public  SecurityException(String message)
    {
        super(message);
    }
    
	
}
