// Stand-in for the IPDR collector library (org.ipdr), not served: a collector of the IPDR Streaming Protocol
// (IPDR/SP, version 2) over TCP, written from the callers in framework.ipdr.collector and leg.ipdr.
package org.ipdr.api.log;

/** Receives the collector's log messages. */
public interface LogHandler {
    void log(int level, String source, String message, Throwable error);
}
