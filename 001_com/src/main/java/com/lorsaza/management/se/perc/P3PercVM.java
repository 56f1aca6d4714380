/*
 * Reads the VM's uptime in milliseconds and its user thread count through two methods of a VM
 * class that is looked up by name once, in the static block. Each public method invokes its cached
 * method statically, unboxes the result and wraps any failure in InvocationException. A failed
 * lookup makes this class fail to initialize.
 */
package com.lorsaza.management.se.perc;

import com.lorsaza.management.common.InvocationException;

import org.apache.log4j.Logger;

/**
 * Wrapper class for Perc's VM. All static access to Perc's VM
 * should pass through this class
 */
public class P3PercVM
{
    private static java.lang.reflect.Method upTimeMillis;
    private static java.lang.reflect.Method userThreadCount;

    private static Logger logcat = Logger.getLogger(P3PercVM.class);
    
    
    /**
     * Load methods from Perc VM
     */
    static
    {
        try
        {
            Class vmClass = Class.forName("COM.newmonics.pvm.VM");

            final Class[] noClasses = new Class[0];
            upTimeMillis = vmClass.getMethod("upTimeMillis", noClasses);
            userThreadCount = vmClass.getMethod("userThreadCount", noClasses);
        }
        catch(Exception e)
        {
            logcat.error("Failed initializing P3PercVM (Perc's VM class wrapper)", e);
            throw new InvocationException(e);
        }
    }
    
    
    /**
     * @see COM.newmonics.pvm.VM#upTimeMillis()
     */
    public static long upTimeMillis()
    {
        try
        {
            // The long result arrives as a Long; a null result would fail at unboxing and be
            // wrapped by the catch.
            Long millis = (Long) upTimeMillis.invoke(null);
            return millis.longValue();
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }
    
    /**
     * @see COM.newmonics.pvm.VM#userThreadCount()
     */
    public static int userThreadCount()
    {
        try
        {
            Integer count = (Integer) userThreadCount.invoke(null);
            return count.intValue();
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }
    
}
