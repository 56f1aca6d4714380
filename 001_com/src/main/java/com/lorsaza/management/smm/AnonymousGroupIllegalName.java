package com.lorsaza.management.smm;

/**
 * This exception is thrown when an illegal anonymous group name is passed to
 * a function.
 */
public class AnonymousGroupIllegalName extends Exception
{   
    /**
     * Declaring the serial version keeps serialized instances readable while the class stays
     * compatible.
     */
    private static final long serialVersionUID = 2942184314006032846L;

    /**
     * Standard constructor
     * @param msg Will be available as printed exception message.
     */
    AnonymousGroupIllegalName(String msg)
    {
        super(msg);
    }    
 }
