// Stand-in for the IPDR collector library (org.ipdr), not served: a collector of the IPDR Streaming Protocol
// (IPDR/SP, version 2) over TCP, written from the callers in framework.ipdr.collector and leg.ipdr.
package org.ipdr.api;

import java.util.Map;

import org.ipdr.api.configuration.TemplateConfig;

/** Takes the records the collector receives. */
public interface Outputter {

    /**
     * One record of an exporter's session: the template it was sent with and its fields, field name to value
     * text, in template order.
     */
    void outputRecord(String exporter, byte sessionId, TemplateConfig template, Map<String, String> fields);
}
