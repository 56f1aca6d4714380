/*
 * Exposes four integer I/O statistics from a runtime class that is found only by name when this
 * class initializes. The static block caches each reflective method. Every public method calls its
 * cached method with no receiver and no arguments, unboxes the Integer result, and wraps any
 * failure, including a wrong return type, in InvocationException.
 */
package com.lorsaza.management.se.perc;

import com.lorsaza.management.common.InvocationException;

import org.apache.log4j.Logger;

/**
 * Wrapper class for Perc's IOStatistics.
 * All static access to Perc's IOStatistics
 * should pass through this class
 */
public class P3PercIOStatistics
{
    private static java.lang.reflect.Method fileIORequests;
    private static java.lang.reflect.Method netIORequests;
    private static java.lang.reflect.Method openFiles;
    private static java.lang.reflect.Method openSockets;

    private static Logger logcat = Logger.getLogger(P3PercIOStatistics.class);
    
    
    /**
     * Load methods from Perc VM
     */
    static
    {
        try
        {
            // A missing class or method is logged and rethrown as an unchecked exception, which
            // leaves this class unusable for the rest of the run because failed static
            // initialization is not retried.
            Class IOStatisticsClass = Class.forName("COM.newmonics.pvm.IOStatistics");

            final Class[] noClasses = new Class[0];
            
            // Each field holds the method of the same name, looked up with no parameters.
            fileIORequests = IOStatisticsClass.getMethod("fileIORequests", noClasses);
            netIORequests = IOStatisticsClass.getMethod("netIORequests", noClasses);
            openFiles = IOStatisticsClass.getMethod("openFiles", noClasses);
            openSockets = IOStatisticsClass.getMethod("openSockets", noClasses);
        }
        catch(Exception e)
        {
            logcat.error("Failed initializing P3PercIOStatistics (Perc's IOStatistics class wrapper)", e);
            throw new InvocationException(e);
        }
    }

    /**
     * @see COM.newmonics.pvm.IOStatistics#fileIORequests()
     */
    public static int fileIORequests()
    {
        try
        {
            // The invoked method's int result arrives boxed; a null or non-Integer result surfaces
            // as a NullPointerException or ClassCastException, which the catch wraps.
            Integer count = (Integer) fileIORequests.invoke(null);
            return count.intValue();
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }

    /**
     * @see COM.newmonics.pvm.IOStatistics#netIORequests()
     */
    public static int netIORequests()
    {
        try
        {
            Integer count = (Integer) netIORequests.invoke(null);
            return count.intValue();
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }

    /**
     * @see COM.newmonics.pvm.IOStatistics#openFiles()
     */
    public static int openFiles()
    {
        try
        {
            Integer count = (Integer) openFiles.invoke(null);
            return count.intValue();
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }

    /**
     * @see COM.newmonics.pvm.IOStatistics#openSockets()
     */
    public static int openSockets()
    {
        try
        {
            Integer count = (Integer) openSockets.invoke(null);
            return count.intValue();
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }
}
