/*
 * Adapts a JDMK RmiConnectorAddress to UMConnectorAddress: host and port come from the wrapped
 * address, and the label is the address's name.
 */
package com.lorsaza.management.framework.authorization;

import com.sun.jdmk.comm.ConnectorAddress;
import com.sun.jdmk.comm.RmiConnectorAddress;
import com.sun.jdmk.comm.RmiConnectorClient;

class UMRmiConnectorAddress implements UMConnectorAddress {

    private static final long serialVersionUID = 4312022796174344026L;
    private RmiConnectorAddress connectorAddress;
    public UMRmiConnectorAddress(RmiConnectorAddress addr){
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
		// Each call returns a new RmiConnectorClient, which is passed as both arguments of
		// EncapsulatedConnector.
		RmiConnectorClient connector=new RmiConnectorClient();
		return new EncapsulatedConnector(connector,connector);	
	}
   
    public String getInfoString() {
       
        // Unlike the HTTP adapter's fixed label, this text changes with the wrapped address.
        return connectorAddress.getName();
    }

}
