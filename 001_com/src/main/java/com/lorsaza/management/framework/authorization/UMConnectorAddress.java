/*
 * A common view over a protocol-specific connector address: host, port, a descriptive label and a
 * fresh connector client for that protocol.
 */
package com.lorsaza.management.framework.authorization;

import com.sun.jdmk.comm.ConnectorAddress;

import java.io.Serializable;

interface UMConnectorAddress extends Serializable{
    public ConnectorAddress getConnectorAddress();
	public String getHost();
	public int getPort();
	public EncapsulatedConnector getConnectorClient();
	public String getInfoString();
}
