package com.sun.corba.se.impl.io;

/**
 * Stand-in for the JDK-internal CORBA class of this name, which later JDKs no longer ship: the
 * protocol-pack upgrade (com.lorsaza.dpi.UpgradeUtilities) throws it when a flavor is not of the
 * expected type, and its callers catch it as an Exception.
 */
public class TypeMismatchException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public TypeMismatchException(String message)
    {
        super(message);
    }
}
