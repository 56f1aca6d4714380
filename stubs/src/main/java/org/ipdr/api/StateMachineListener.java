// Stand-in for the IPDR collector library (org.ipdr), not served: a collector of the IPDR Streaming Protocol
// (IPDR/SP, version 2) over TCP, written from the callers in framework.ipdr.collector and leg.ipdr.
package org.ipdr.api;

/** Told of the state changes of the collector's connections and sessions. */
public interface StateMachineListener {
    void stateChanged(String exporter, byte sessionId, String state);
}
