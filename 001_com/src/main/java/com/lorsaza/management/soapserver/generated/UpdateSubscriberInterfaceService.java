/*
 * JAX-RPC service view of the updateSubscriber port: it exposes the default endpoint address and
 * returns a client proxy for either that default or a URL the caller supplies.
 */
package com.lorsaza.management.soapserver.generated;

public interface UpdateSubscriberInterfaceService extends javax.xml.rpc.Service {
    public java.lang.String getupdateSubscriberAddress();

    public com.lorsaza.management.soapserver.generated.UpdateSubscriberInterface getupdateSubscriber() throws javax.xml.rpc.ServiceException;

    public com.lorsaza.management.soapserver.generated.UpdateSubscriberInterface getupdateSubscriber(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
