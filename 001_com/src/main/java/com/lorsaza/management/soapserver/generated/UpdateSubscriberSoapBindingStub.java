package com.lorsaza.management.soapserver.generated;

/**
 * Client stub of the updateSubscriber port: each call sends an RPC/encoded SOAP request with the
 * QuerySubscriberIn bean to the endpoint address.
 */
public class UpdateSubscriberSoapBindingStub extends org.apache.axis.client.Stub implements com.lorsaza.management.soapserver.generated.UpdateSubscriberInterface {

    private static final java.lang.String NAMESPACE = "urn:com-lorsaza-management-soapserver";
    private static final javax.xml.namespace.QName QUERY_SUBSCRIBER_IN = new javax.xml.namespace.QName(NAMESPACE, "QuerySubscriberIn");

    public UpdateSubscriberSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        // Without a service, a default Axis Service is made.
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        super.cachedEndpoint = endpointURL;
    }

    private org.apache.axis.client.Call createCall(java.lang.String operation) throws java.rmi.RemoteException {
        try {
            // A fresh Call for each invocation, so no operation or parameter carries over between
            // calls.
            org.apache.axis.client.Call call = super._createCall();
            call.setTargetEndpointAddress(super.cachedEndpoint);
            // Registered on every Call so QuerySubscriberIn is written as a bean under the
            // QUERY_SUBSCRIBER_IN type name.
            call.registerTypeMapping(QuerySubscriberIn.class, QUERY_SUBSCRIBER_IN,
                    org.apache.axis.encoding.ser.BeanSerializerFactory.class,
                    org.apache.axis.encoding.ser.BeanDeserializerFactory.class);
            call.setOperationName(new javax.xml.namespace.QName(NAMESPACE, operation));
            // "querySubsIn" is the parameter name the request carries for both operations.
            call.addParameter("querySubsIn", QUERY_SUBSCRIBER_IN, QuerySubscriberIn.class, javax.xml.rpc.ParameterMode.IN);
            // Both operations return nothing; a SOAP fault comes back as a RemoteException from
            // invoke.
            call.setReturnType(org.apache.axis.encoding.XMLType.AXIS_VOID);
            return call;
        } catch (javax.xml.rpc.ServiceException e) {
            // Wrapped as an AxisFault so callers only ever see a RemoteException.
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", e);
        }
    }

    public void updateSubscriberDetails(com.lorsaza.management.soapserver.generated.QuerySubscriberIn querySubsIn) throws java.rmi.RemoteException {
        createCall("updateSubscriberDetails").invoke(new java.lang.Object[] {querySubsIn});
    }

    public void logout(com.lorsaza.management.soapserver.generated.QuerySubscriberIn querySubsIn) throws java.rmi.RemoteException {
        createCall("logout").invoke(new java.lang.Object[] {querySubsIn});
    }
}
