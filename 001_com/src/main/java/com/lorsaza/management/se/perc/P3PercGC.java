/*
 * Exposes static calls on a garbage-collector class that is resolved only by name at run time, so
 * this code compiles and loads without that class on the class path. The static block looks up
 * each target method once and keeps it in a field. Every public method then invokes its cached
 * method reflectively with no receiver, unboxes any result, and turns any failure into
 * InvocationException. If the class or any method is missing, class initialization fails and none
 * of the methods here can be used.
 */
package com.lorsaza.management.se.perc;

import com.lorsaza.management.common.InvocationException;

import org.apache.log4j.Logger;

/**
 * Wrapper class for Perc's GC. All static access to
 * Perc's GC should pass through this class
 */
public class P3PercGC
{
    private static java.lang.reflect.Method getMaximumMemory;
    private static java.lang.reflect.Method getPeakMemory;
    private static java.lang.reflect.Method resetPeakMemory;
    private static java.lang.reflect.Method getRegionCount;
    private static java.lang.reflect.Method runFullCycle;
    private static java.lang.reflect.Method setMaximumMemory;
    
    private static Logger logcat = Logger.getLogger(P3PercGC.class);
    
    
    /**
     * Load methods from Perc VM
     */
    static
    {
        try
        {
            // A lookup failure is logged and rethrown as an unchecked exception, so the JVM
            // reports the first use of this class as an initialization error and later uses as
            // NoClassDefFoundError.
            Class gcClass = Class.forName("COM.newmonics.pvm.GC");

            // An empty parameter array selects the no-argument method of each name.
            final Class[] noClasses = new Class[0];
            getMaximumMemory = gcClass.getMethod("getMaximumMemory", noClasses);
            getPeakMemory = gcClass.getMethod("getPeakMemory", noClasses);
            resetPeakMemory = gcClass.getMethod("resetPeakMemory", noClasses);
            getRegionCount = gcClass.getMethod("getRegionCount", noClasses);
            runFullCycle = gcClass.getMethod("runFullCycle", noClasses);
            // Looked up with the primitive long parameter, so setMaximumMemory below must pass a
            // value that reflection can unwrap to long.
            setMaximumMemory = gcClass.getMethod("setMaximumMemory", long.class);
        }
        catch(Exception e)
        {
            logcat.error("Failed initializing P3PercGC (Perc's GC class wrapper)", e);
            throw new InvocationException(e);
        }
    }
    
    /**
     * @see COM.newmonics.pvm.GC#getMaximumMemory()
     */
    public static long getMaximumMemory()
    {
        try
        {
            // A null receiver calls the static method; the primitive return comes back boxed, so
            // it is cast to Long before unboxing.
            Long maximumMemory = (Long) getMaximumMemory.invoke(null);
            return maximumMemory.longValue();
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }

    /**
     * @see COM.newmonics.pvm.GC#getPeakMemory()
     */
    public static long getPeakMemory()
    {
        try
        {
            Long peakMemory = (Long) getPeakMemory.invoke(null);
            return peakMemory.longValue();
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }

    /**
     * @see COM.newmonics.pvm.GC#resetPeakMemory()
     */
    public static void resetPeakMemory()
    {
        try
        {
            resetPeakMemory.invoke(null);
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }

    /**
     * @see COM.newmonics.pvm.GC#runFullCycle()
     */
    public static void runFullCycle()
    {
        try
        {
            runFullCycle.invoke(null);
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }

    /**
     * @see COM.newmonics.pvm.GC#getRegionCount()
     */
    public static int getRegionCount()
    {
        try
        {
            Integer regionCount = (Integer) getRegionCount.invoke(null);
            return regionCount.intValue();
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }
    
    /**
     * @see COM.newmonics.pvm.GC#setMaximumMemory(long)
     */
    public static void setMaximumMemory(long max)
    {
        try
        {
            setMaximumMemory.invoke(null, new Long(max));
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }
}
