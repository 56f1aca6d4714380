// Stand-in for the IPDR collector library (org.ipdr), not served: a collector of the IPDR Streaming Protocol
// (IPDR/SP, version 2) over TCP, written from the callers in framework.ipdr.collector and leg.ipdr.
package org.ipdr.api;

import java.util.List;

import org.ipdr.api.configuration.TemplateConfig;

/** Chooses the templates (and their enabled fields) the collector asks of an exporter. */
public interface TemplateNegotiator {

    /**
     * The templates to ask for, given the ones the exporter offers and the ones the collector is configured
     * with; null to take the offered ones as they are.
     */
    List<TemplateConfig> negotiate(List<TemplateConfig> offered, List<TemplateConfig> configured);
}
