/*
 * Gives static access to per-thread details held by a runtime thread class that is resolved by
 * name when this class initializes. It returns the list of all threads and, for a given Thread,
 * its ids, state, effective priority, CPU and start times and stack trace. The static block caches
 * the eight reflective methods. Each public method invokes its cached method with no receiver,
 * passes the Thread in a one-element argument array, and casts or unboxes the result. Any
 * reflective or casting failure is rethrown as InvocationException, so callers see a single
 * unchecked exception type.
 */
package com.lorsaza.management.se.perc;

import com.lorsaza.management.common.InvocationException;

import org.apache.log4j.Logger;

/**
 * Wrapper class for Perc's PercThread. All static access to
 * Perc's PercThread should pass through this class
 */
public class P3PercThread
{
    // The Perc Thread class methods that we'll use.
    private static java.lang.reflect.Method getThreads;
    private static java.lang.reflect.Method getID;
    private static java.lang.reflect.Method getOSID;
    private static java.lang.reflect.Method getState;
    private static java.lang.reflect.Method getEffectivePriority;
    private static java.lang.reflect.Method getCpuTime;
    private static java.lang.reflect.Method getStartTime;
    private static java.lang.reflect.Method getStackTrace;
    
    private static Logger logcat = Logger.getLogger(P3PercThread.class);
    
    /**
     * Load methods from Perc VM
     */
    static
    {
        try
        {
            // If the class or any of the eight methods is absent, the error is logged and
            // rethrown, and static initialization of this wrapper fails for good.
            Class percThread = Class.forName("COM.newmonics.pvm.PercThread");
            
            // Every per-thread method is looked up with a single Thread parameter, so invoke must
            // be given exactly one Thread argument.
            final Class[] argsThread = {Thread.class};
            final Class[] noClasses = new Class[0];
            
            // Several fields differ from the names they look up: getThreads holds getAllThreads,
            // getState holds state, getCpuTime holds CPUTime, getStartTime holds startTime and
            // getStackTrace holds stackTrace.
            getThreads = percThread.getMethod("getAllThreads", noClasses);
            getID = percThread.getMethod("getID", argsThread);
            getOSID = percThread.getMethod("getOSID", argsThread);
            getState = percThread.getMethod("state", argsThread);
            getEffectivePriority = percThread.getMethod("getEffectivePriority", argsThread);
            getCpuTime = percThread.getMethod("CPUTime", argsThread);
            getStartTime = percThread.getMethod("startTime", argsThread);
            getStackTrace = percThread.getMethod("stackTrace", argsThread);
        }
        catch(Exception e)
        {
            logcat.error("Failed initializing P3PercThread (PercThread class wrapper)", e);
            throw new InvocationException(e);
        }
    }
    
    /**
     * @see COM.newmonics.pvm.PercThread#getAllThreads()
     */
    public static Thread[] getAllThreads()
    {
        try
        {
            Object threads = getThreads.invoke(null);
            // The result is cast straight to Thread[], so a differently typed array fails with
            // ClassCastException and is wrapped below.
            return (Thread[]) threads;
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }
    
    /**
     * @see COM.newmonics.pvm.PercThread#getID(Thread)
     */
    public static int getID(Thread t)
    {
        try
        {
            // Wrapping t in an Object array passes a null t as a single null argument rather than
            // as an empty argument list.
            Integer id = (Integer) getID.invoke(null, new Object[]{t});
            return id.intValue();
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }
    
    /**
     * @see COM.newmonics.pvm.PercThread#getOSID(Thread)
     */
    public static int getOSID(Thread t)
    {
        try
        {
            Integer osId = (Integer) getOSID.invoke(null, new Object[]{t});
            return osId.intValue();
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }

    /**
     * @see COM.newmonics.pvm.PercThread#state(Thread)
     */
    public static String state(Thread t)
    {
        try
        {
            // There is no unboxing here: the String result is returned as is, and it may be null
            // if the invoked method returns null.
            return (String) getState.invoke(null, new Object[]{t});
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }
    
    /**
     * @see COM.newmonics.pvm.PercThread#getEffectivePriority(Thread)
     */
    public static int getEffectivePriority(Thread t)
    {
        try
        {
            Integer priority = (Integer) getEffectivePriority.invoke(null, new Object[]{t});
            return priority.intValue();
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }

    /**
     * @see COM.newmonics.pvm.PercThread#CPUTime(Thread)
     */
    public static long CPUTime(Thread t)
    {
        try
        {
            Long cpuTime = (Long) getCpuTime.invoke(null, new Object[]{t});
            return cpuTime.longValue();
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }

    /**
     * @see COM.newmonics.pvm.PercThread#startTime(Thread)
     */
    public static long startTime(Thread t)
    {
        try
        {
            Long startTime = (Long) getStartTime.invoke(null, new Object[]{t});
            return startTime.longValue();
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }

    /**
     * @see COM.newmonics.pvm.PercThread#stackTrace(Thread)
     */
    public static String[] stackTrace(Thread t)
    {
        try
        {
            return (String[]) getStackTrace.invoke(null, new Object[]{t});
        }
        catch(Exception e)
        {
            throw new InvocationException(e);
        }
    }

}
