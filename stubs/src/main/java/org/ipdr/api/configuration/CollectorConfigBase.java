// Stand-in for the IPDR collector library's configuration types (org.ipdr.api.configuration), not
// served: plain holders of the settings that framework.ipdr.collector fills, written from its callers.
package org.ipdr.api.configuration;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.List;

public class CollectorConfigBase implements CollectorConfigI {
    protected Inet4Address collectorAddress;
    protected int collectorStartInterval;
    protected int acceptTimeout;
    protected int collectorProtocolVersion;
    protected String vendorId;
    protected int localPort;
    protected int backLogSize;
    protected int udpDiscoveryPort;
    protected int udpDiscoveryTimeout;
    protected boolean strictTemplates;
    protected boolean collectorSupportDiscovery;
    protected boolean collectorTemplateNegotiation;
    protected int controllerQueryInterval;
    protected int defaultProtocolVersion;
    protected boolean supportCRANE;
    protected List exporterConfigList = new ArrayList();
    protected List templatesConfigList = new ArrayList();

    public List getExporterConfigList() {
        return exporterConfigList;
    }

    public List getTemplatesConfigList() {
        return templatesConfigList;
    }

    public Inet4Address getCollectorAddress() {
        return collectorAddress;
    }

    public int getAcceptTimeout() {
        return acceptTimeout;
    }

    public String getVendorId() {
        return vendorId;
    }

    public int getLocalPort() {
        return localPort;
    }

    public boolean isStrictTemplates() {
        return strictTemplates;
    }

    public boolean isCollectorTemplateNegotiation() {
        return collectorTemplateNegotiation;
    }
}
