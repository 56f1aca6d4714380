// Stand-in for JDMK's trace facility (com.sun.jdmk.Trace), which the served OpenDMK runtime lacks;
// written from the callers (NetworkEntityAgent, utilities.support). The OpenDMK runtime traces
// through java.util.logging: this class selects trace levels and types from the LEVEL_* and INFO_*
// system properties, turns the matching java.util.logging loggers on, and forwards their records
// as TraceNotifications to the listeners added here.
package com.sun.jdmk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.management.ListenerNotFoundException;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

public class Trace {
    public static final int LEVEL_TRACE = 1;
    public static final int LEVEL_DEBUG = 2;

    public static final int INFO_MBEANSERVER = 1;
    public static final int INFO_MLET = 2;
    public static final int INFO_MONITOR = 4;
    public static final int INFO_TIMER = 8;
    public static final int INFO_ADAPTOR_HTML = 16;
    public static final int INFO_MISC = 32;
    public static final int INFO_SNMP = 64;
    public static final int INFO_NOTIFICATION = 128;
    public static final int INFO_CONNECTOR_RMI = 256;
    public static final int INFO_CONNECTOR_HTTP = 512;
    public static final int INFO_ADAPTOR_SNMP = 1024;
    public static final int INFO_CONNECTOR_HTTPS = 2048;
    public static final int INFO_DISCOVERY = 4096;
    public static final int INFO_HEARTBEAT = 8192;
    public static final int INFO_RELATION = 16384;
    public static final int INFO_MODELMBEAN = 32768;
    public static final int INFO_ADAPTOR_CONNECTOR = INFO_CONNECTOR_RMI | INFO_CONNECTOR_HTTP
            | INFO_ADAPTOR_SNMP | INFO_CONNECTOR_HTTPS;
    public static final int INFO_ALL = 65535;

    /** java.util.logging logger names of the runtime and the trace type of each */
    private static final Object[][] LOGGERS = {
        {"javax.management.mbeanserver", INFO_MBEANSERVER},
        {"com.sun.jdmk.mbeanserver", INFO_MBEANSERVER},
        {"javax.management.mlet", INFO_MLET},
        {"javax.management.monitor", INFO_MONITOR},
        {"javax.management.timer", INFO_TIMER},
        {"com.sun.jdmk.comm.timer", INFO_TIMER},
        {"com.sun.jdmk.html.adaptor", INFO_ADAPTOR_HTML},
        {"javax.management.misc", INFO_MISC},
        {"javax.management.snmp", INFO_SNMP},
        {"javax.management.notification", INFO_NOTIFICATION},
        {"com.sun.jdmk.comm.legacy.connector.rmi", INFO_CONNECTOR_RMI},
        {"com.sun.jdmk.comm.legacy.connector.http", INFO_CONNECTOR_HTTP},
        {"com.sun.jdmk.comm.legacy.connector.https", INFO_CONNECTOR_HTTPS},
        {"com.sun.jdmk.discovery", INFO_DISCOVERY},
        {"com.sun.jdmk.comm.legacy.connector.heartbeat", INFO_HEARTBEAT},
        {"javax.management.relation", INFO_RELATION},
        {"javax.management.modelmbean", INFO_MODELMBEAN},
        {"com.sun.jdmk", INFO_MISC},
    };

    private static final String[] TYPE_NAMES = {"INFO_MBEANSERVER", "INFO_MLET", "INFO_MONITOR", "INFO_TIMER",
        "INFO_ADAPTOR_HTML", "INFO_MISC", "INFO_SNMP", "INFO_NOTIFICATION", "INFO_CONNECTOR_RMI",
        "INFO_CONNECTOR_HTTP", "INFO_ADAPTOR_SNMP", "INFO_CONNECTOR_HTTPS", "INFO_DISCOVERY", "INFO_HEARTBEAT",
        "INFO_RELATION", "INFO_MODELMBEAN"};

    private static int levels;
    private static int types;
    private static long sequence;
    private static final NotificationBroadcasterSupport broadcaster = new NotificationBroadcasterSupport();
    private static final Map<NotificationListener, Object> listeners = new HashMap<NotificationListener, Object>();
    private static final Handler handler = new Handler() {
        public void publish(LogRecord r) {
            int level = r.getLevel().intValue() <= Level.FINEST.intValue() ? LEVEL_DEBUG : LEVEL_TRACE;
            int type = typeOf(r.getLoggerName());
            if (!isSelected(level, type))
                return;
            TraceNotification n;
            synchronized (Trace.class) {
                n = new TraceNotification(Trace.class, ++sequence, level, type, r.getSourceClassName(),
                        r.getSourceMethodName(), r.getMessage(), r.getThrown());
            }
            broadcaster.sendNotification(n);
        }

        public void flush() {
        }

        public void close() {
        }
    };

    private static int typeOf(String loggerName) {
        for (int i = 0; i < LOGGERS.length; i++)
            if (loggerName != null && loggerName.startsWith((String) LOGGERS[i][0]))
                return ((Integer) LOGGERS[i][1]).intValue();
        return INFO_MISC;
    }

    /**
     * Takes the trace levels and types from the system properties (LEVEL_TRACE, LEVEL_DEBUG,
     * INFO_ALL, INFO_MBEANSERVER, ...) and turns on the runtime's loggers for the selected types.
     */
    public static synchronized void parseTraceProperties() throws IOException {
        levels = 0;
        types = 0;
        if (System.getProperty("LEVEL_TRACE") != null)
            levels |= LEVEL_TRACE;
        if (System.getProperty("LEVEL_DEBUG") != null)
            levels |= LEVEL_DEBUG | LEVEL_TRACE;
        if (System.getProperty("INFO_ALL") != null)
            types = INFO_ALL;
        for (int i = 0; i < TYPE_NAMES.length; i++)
            if (System.getProperty(TYPE_NAMES[i]) != null)
                types |= 1 << i;
        if (System.getProperty("INFO_ADAPTOR_CONNECTOR") != null)
            types |= INFO_ADAPTOR_CONNECTOR;
        Level julLevel = (levels & LEVEL_DEBUG) != 0 ? Level.FINEST : levels != 0 ? Level.FINER : null;
        for (int i = 0; i < LOGGERS.length; i++) {
            if ((types & ((Integer) LOGGERS[i][1]).intValue()) != 0 && julLevel != null)
                Logger.getLogger((String) LOGGERS[i][0]).setLevel(julLevel);
        }
    }

    public static synchronized boolean isSelected(int level, int type) {
        return (levels & level) != 0 && (types & type) != 0;
    }

    public static synchronized void addNotificationListener(NotificationListener listener, NotificationFilter filter,
            Object handback) {
        if (listeners.isEmpty()) {
            handler.setLevel(Level.ALL);
            Logger.getLogger("javax.management").addHandler(handler);
            Logger.getLogger("com.sun.jdmk").addHandler(handler);
        }
        broadcaster.addNotificationListener(listener, filter, handback);
        listeners.put(listener, handback);
    }

    /** Removes a listener added before; one that is not there is ignored. */
    public static synchronized void removeNotificationListener(NotificationListener listener) {
        try {
            broadcaster.removeNotificationListener(listener);
        } catch (ListenerNotFoundException e) {
            return;
        }
        listeners.remove(listener);
        if (listeners.isEmpty())
            detach();
    }

    public static synchronized void removeAllListeners() {
        for (Iterator<NotificationListener> it = listeners.keySet().iterator(); it.hasNext();) {
            try {
                broadcaster.removeNotificationListener(it.next());
            } catch (ListenerNotFoundException e) {
                // already gone
            }
        }
        listeners.clear();
        detach();
    }

    private static void detach() {
        Logger.getLogger("javax.management").removeHandler(handler);
        Logger.getLogger("com.sun.jdmk").removeHandler(handler);
    }
}
