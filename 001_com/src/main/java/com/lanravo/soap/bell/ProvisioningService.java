/*
 * JAX-RPC service interface that exposes the provisioning port's address and creates port stubs,
 * either without arguments or bound to a caller-supplied URL.
 */
package com.lanravo.soap.bell;

public interface ProvisioningService
    extends javax.xml.rpc.Service
{
    public java.lang.String getProvisioningServiceSoapAddress();

    public com.lanravo.soap.bell.ProvisioningServiceSoap getProvisioningServiceSoap()
        throws javax.xml.rpc.ServiceException;

    public com.lanravo.soap.bell.ProvisioningServiceSoap getProvisioningServiceSoap(java.net.URL portAddress)
        throws javax.xml.rpc.ServiceException;
}
