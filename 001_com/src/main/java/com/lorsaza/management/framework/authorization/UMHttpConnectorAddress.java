/*
 * Adapts a JDMK HttpConnectorAddress to UMConnectorAddress: host and port come from the wrapped
 * address, and the label is the fixed text HttpConnector.
 */
package com.lorsaza.management.framework.authorization;

import com.sun.jdmk.comm.ConnectorAddress;
import com.sun.jdmk.comm.HttpConnectorAddress;
import com.sun.jdmk.comm.HttpConnectorClient;

class UMHttpConnectorAddress implements UMConnectorAddress {

    private static final long serialVersionUID = -6223209035954308618L;
    /**
     * Stored as given; a null address only fails when getHost or getPort is called.
     */
    private HttpConnectorAddress connectorAddress;
    public UMHttpConnectorAddress(HttpConnectorAddress addr){
        this.connectorAddress=addr;
    }

    public ConnectorAddress getConnectorAddress() {
        return connectorAddress;
    }

    public String getHost() {
        return connectorAddress.getHost();
    }

    public int getPort() {
        return connectorAddress.getPort();
    }

	public EncapsulatedConnector getConnectorClient() {
		// Each call creates a new HttpConnectorClient. The same object fills both constructor
		// arguments of EncapsulatedConnector.
		HttpConnectorClient connector=new HttpConnectorClient();
		return new EncapsulatedConnector(connector,connector);	
	}
   
    public String getInfoString() {
        return "HttpConnector";
    }

}
