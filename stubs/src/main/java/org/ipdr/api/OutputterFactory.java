// Stand-in for the IPDR collector library (org.ipdr), not served: a collector of the IPDR Streaming Protocol
// (IPDR/SP, version 2) over TCP, written from the callers in framework.ipdr.collector and leg.ipdr.
package org.ipdr.api;

/** Makes the outputter of each connection. */
public interface OutputterFactory {
    Outputter createOutputter();
}
