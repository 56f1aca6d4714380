/*
 * Static helpers that subscribe and unsubscribe an RdrListener by invoking registerRdrListener and
 * unregisterRdrListener on the RDR server MBean through the given MBeanServer. Each call passes an
 * explicit signature so the server can resolve the operation, and logs at info level only after
 * the invoke returns; invoke exceptions propagate to the caller.
 */
package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.rdr.mbean.RdrListener;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * The class provides static util metods for RdrListener subscribtion
 *
 */
public class RdrServerUtils
{
    private static final Logger logcat = Logger.getLogger(RdrServerUtils.class);
    
    public static void registerRdrListener(MBeanServer mbeanServer, RdrListener listener, long[] rdrTags) throws InstanceNotFoundException, MBeanException, ReflectionException
    {
        String methodName = "registerRdrListener";
        Object[] arguments = new Object[] {listener, rdrTags};
        // The long[] type name is taken from an empty array's class, which gives the JVM array
        // name [J.
        String[] signature = new String[] {RdrListener.class.getName(), (new long[0]).getClass().getName()};
        mbeanServer.invoke(MBeanNames.RDR_SERVER, methodName, arguments, signature);
        
        String tagsAsString = "";
        for (int i=0; i<rdrTags.length; i++)
        {
            // Each tag is followed by a comma and a space, so tags 1 and 2 log as 1, 2, with a
            // trailing separator.
            tagsAsString += rdrTags[i] + ", ";
        }
        logcat.info("Registered a RdrListener instance for RDR tags:" + tagsAsString);
    }

    public static boolean unregisterSubQuotaRdrListsner(MBeanServer mbeanServer, RdrListener listener) throws Exception
    {
        String methodName = "unregisterRdrListener";        
        Object[] arguments = new Object[] {listener};
        String[] signature = new String[] {RdrListener.class.getName()};
        mbeanServer.invoke(MBeanNames.RDR_SERVER, methodName, arguments, signature);
        logcat.info("Unregistered a RdrListener instance");
        return true;
    }
    
    /**
     * Private so the class is used only through its static methods.
     */
    private RdrServerUtils()
    {
    }
}
