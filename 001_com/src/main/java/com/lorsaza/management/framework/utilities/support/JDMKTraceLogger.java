package com.lorsaza.management.framework.utilities.support;

import javax.management.NotificationListener;

import org.apache.log4j.Logger;

/**
 * JDMKTraceLogger provides convenient helper methods to add JDMK
 * notification traces into log files.
 */
public class JDMKTraceLogger
{
    static class MyTraceListener implements javax.management.NotificationListener
    {
        private static Logger logcat = Logger.getLogger("jdmk.trace");

        public void handleNotification(javax.management.Notification notif, Object handback)
        {
            // Assumes every notification delivered here is a TraceNotification; anything else
            // throws ClassCastException.
            com.sun.jdmk.TraceNotification n = (com.sun.jdmk.TraceNotification)(Object)notif;
            logcat.info(n.info+" (C="+n.className+", M="+n.methodName+", T="+n.type+")",
                    n.exception);
        }
    }

    /**
     * Enables JDMK notification logging and sets trace levels and types to the values specified.
     * Trace levels and types are defined in the JDMK documentation.
     */
    static NotificationListener addTraceLogger(int levels, int types)
    {
        MyTraceListener listener = new MyTraceListener();
        // The filter limits forwarded traces to the given levels and types; the listener is
        // returned so the caller can remove it later.
        com.sun.jdmk.Trace.addNotificationListener(
                listener,
                new com.sun.jdmk.TraceFilter(levels, types),
                null);
        return listener;
    }

    /**
     * Enables JDMK notification logging without setting trace levels and types.
     */
    static NotificationListener addTraceLogger()
    {
        MyTraceListener listener = new MyTraceListener();
        // A null filter forwards every trace notification to the log.
        com.sun.jdmk.Trace.addNotificationListener(listener, null, null);
        return listener;
    }
    
    /**
     * Disables JDMK notification logging that was enabled previously.
     */
    static void removeTraceLogger(NotificationListener listener)
    {
        // Pass the listener returned by addTraceLogger; other instances will not match.
        com.sun.jdmk.Trace.removeNotificationListener(listener);
    }
    
    /**
     * Disables ALL JDMK notification logging that was enabled previously.
     */
    static void removeAllTraceLoggers()
    {
        com.sun.jdmk.Trace.removeAllListeners();
    }
}
