// Stand-in for the IPDR collector library's configuration types (org.ipdr.api.configuration), not
// served: plain holders of the settings that framework.ipdr.collector fills, written from its callers.
package org.ipdr.api.configuration;

import java.net.Inet4Address;
import java.util.List;

/** Settings of one exporter the collector talks to. */
public interface ExporterConfigI {
    CollectorConfigI getCollectorConfig();

    List getConnectionConfigList();

    Inet4Address getExporterAddress();
}
