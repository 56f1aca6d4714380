package com.lorsaza.management.framework.authorization;

import java.io.Serializable;

import javax.management.ObjectName;

/**
 * This class defines the security entry for a specific object in 
 * the MBeanServer.
 */

public  class ObjectSecurityEntry implements Serializable
{
    /**
     * Base entry that allows everything: each check returns without throwing, and subclasses throw
     * SecurityException to deny.
     */
    private static final long serialVersionUID = 3239964398358075077L;

    /** The ObjectName of the MBean reflected by this security entry */
    protected ObjectName objectName;

    /**
     * Check invocation for the operation on the secured object
     */
    protected void checkInvoke(String operationName, Object[] params, 
                               String[] signature) 
    {
        return;
    }

    /**
     * check read access
     */
    protected void checkRead() 
    {
        return;
    }

    /**
     * check write access
     */
    protected void checkWrite() 
    {
        return;
    }

    /**
     * check notification access
     */
    protected void checkNotification() 
    {
        return;
    }



}
