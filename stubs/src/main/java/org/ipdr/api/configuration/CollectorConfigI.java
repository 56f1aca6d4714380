// Stand-in for the IPDR collector library's configuration types (org.ipdr.api.configuration), not
// served: plain holders of the settings that framework.ipdr.collector fills, written from its callers.
package org.ipdr.api.configuration;

import java.net.Inet4Address;
import java.util.List;

/** Settings of a collector. */
public interface CollectorConfigI {
    List getExporterConfigList();

    List getTemplatesConfigList();

    Inet4Address getCollectorAddress();

    int getAcceptTimeout();

    String getVendorId();

    int getLocalPort();

    boolean isStrictTemplates();

    boolean isCollectorTemplateNegotiation();
}
