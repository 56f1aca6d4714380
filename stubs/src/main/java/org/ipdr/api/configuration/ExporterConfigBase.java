// Stand-in for the IPDR collector library's configuration types (org.ipdr.api.configuration), not
// served: plain holders of the settings that framework.ipdr.collector fills, written from its callers.
package org.ipdr.api.configuration;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.List;

public class ExporterConfigBase implements ExporterConfigI {
    protected CollectorConfigI collectorConfig;
    protected Inet4Address exporterAddress;
    protected int udpDiscoveryPort;
    protected List connectionConfigList = new ArrayList();

    public ExporterConfigBase(CollectorConfigI collectorConfig) {
        this.collectorConfig = collectorConfig;
    }

    public CollectorConfigI getCollectorConfig() {
        return collectorConfig;
    }

    public List getConnectionConfigList() {
        return connectionConfigList;
    }

    public Inet4Address getExporterAddress() {
        return exporterAddress;
    }
}
