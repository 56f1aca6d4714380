// Stand-in for the IPDR collector library's configuration types (org.ipdr.api.configuration), not
// served: plain holders of the settings that framework.ipdr.collector fills, written from its callers.
package org.ipdr.api.configuration;

import java.util.ArrayList;
import java.util.List;

public class ConnectionConfigBase {
    protected ExporterConfigI exporter;
    protected int connectionPort;
    protected int connectTimeout;
    protected int keepAliveInterval;
    protected int connectionCount;
    protected int retryCount;
    protected int retryInterval;
    protected boolean passiveConnection;
    protected String connectionDescription;
    protected int referenceCount;
    protected List sessionList = new ArrayList();

    public ConnectionConfigBase(ExporterConfigI exporter) {
        this.exporter = exporter;
    }

    public ExporterConfigI getExporter() {
        return exporter;
    }

    public int getConnectionPort() {
        return connectionPort;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public boolean isPassiveConnection() {
        return passiveConnection;
    }

    public List getSessionList() {
        return sessionList;
    }
}
