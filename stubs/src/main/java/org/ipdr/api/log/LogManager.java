// Stand-in for the IPDR collector library (org.ipdr), not served: a collector of the IPDR Streaming Protocol
// (IPDR/SP, version 2) over TCP, written from the callers in framework.ipdr.collector and leg.ipdr.
package org.ipdr.api.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the collector's log messages to the registered handlers. */
public class LogManager {

    public static final int DEBUG = 0;
    public static final int INFO = 1;
    public static final int WARN = 2;
    public static final int ERROR = 3;

    private static final List<LogHandler> handlers = new CopyOnWriteArrayList<LogHandler>();

    public static void registerLogHandler(LogHandler handler) {
        handlers.add(handler);
    }

    public static void log(int level, String source, String message, Throwable error) {
        for (LogHandler h : handlers) {
            h.log(level, source, message, error);
        }
    }
}
