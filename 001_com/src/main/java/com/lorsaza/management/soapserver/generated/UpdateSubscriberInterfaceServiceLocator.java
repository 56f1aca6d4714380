/*
 * Axis service locator that builds UpdateSubscriberSoapBindingStub proxies for its single port,
 * updateSubscriber. The endpoint address and the WSDD port name are mutable instance fields, read
 * each time a stub is built, so a setter must run before the stub is requested to take effect.
 * Lookups by interface class or by QName all end in the same stub construction, and
 * setEndpointAddress accepts only the port name "updateSubscriber".
 */
package com.lorsaza.management.soapserver.generated;

// Use to get a proxy class for updateSubscriber
public class UpdateSubscriberInterfaceServiceLocator extends org.apache.axis.client.Service implements com.lorsaza.management.soapserver.generated.UpdateSubscriberInterfaceService {

    public UpdateSubscriberInterfaceServiceLocator() {
    }


    public UpdateSubscriberInterfaceServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public UpdateSubscriberInterfaceServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for updateSubscriber
    private java.lang.String updateSubscriber_address = "http://localhost:8090/axis/services/updateSubscriber";

    public java.lang.String getupdateSubscriberAddress() {
        return updateSubscriber_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String updateSubscriberWSDDServiceName = "updateSubscriber";

    public java.lang.String getupdateSubscriberWSDDServiceName() {
        return updateSubscriberWSDDServiceName;
    }

    public void setupdateSubscriberWSDDServiceName(java.lang.String name) {
        updateSubscriberWSDDServiceName = name;
    }

    public com.lorsaza.management.soapserver.generated.UpdateSubscriberInterface getupdateSubscriber() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            // A malformed stored address is reported as a ServiceException that wraps the
            // MalformedURLException.
            endpoint = new java.net.URL(updateSubscriber_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getupdateSubscriber(endpoint);
    }

    public com.lorsaza.management.soapserver.generated.UpdateSubscriberInterface getupdateSubscriber(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            com.lorsaza.management.soapserver.generated.UpdateSubscriberSoapBindingStub _stub = new com.lorsaza.management.soapserver.generated.UpdateSubscriberSoapBindingStub(portAddress, this);
            // The stub's port name comes from the WSDD service name, which starts as
            // "updateSubscriber" and can be changed through its setter.
            _stub.setPortName(getupdateSubscriberWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // An AxisFault while building the stub yields null instead of an exception, so callers
            // of this overload must check the result for null.
            return null;
        }
    }

    public void setupdateSubscriberEndpointAddress(java.lang.String address) {
        updateSubscriber_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Matches when the given class is UpdateSubscriberInterface or a subtype of it; a null
            // class makes isAssignableFrom throw, and the catch below wraps that as a
            // ServiceException.
            if (com.lorsaza.management.soapserver.generated.UpdateSubscriberInterface.class.isAssignableFrom(serviceEndpointInterface)) {
                com.lorsaza.management.soapserver.generated.UpdateSubscriberSoapBindingStub _stub =
                	new com.lorsaza.management.soapserver.generated.UpdateSubscriberSoapBindingStub(new java.net.URL(updateSubscriber_address), this);
                _stub.setPortName(getupdateSubscriberWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            // Every failure here, including a malformed stored address or an AxisFault, becomes a
            // ServiceException, unlike the URL overload, which returns null on AxisFault.
            throw new javax.xml.rpc.ServiceException(t);
        }
        // Reached only when the class is not assignable to UpdateSubscriberInterface.
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // Without a port name the lookup falls back to matching on the interface class alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so the namespace is ignored: a QName with any namespace
        // and local part "updateSubscriber" returns a stub for the current default address.
        if ("updateSubscriber".equals(inputPortName)) {
            return getupdateSubscriber();
        }
        else  {
            // For any other name the stub is built by class and then relabelled with the given
            // QName; an unmatched class makes getPort throw before the cast runs.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("urn:com-lorsaza-management-soapserver", "UpdateSubscriberInterfaceService");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The set is created on the first call and then reused; it always holds exactly one QName.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("urn:com-lorsaza-management-soapserver", "updateSubscriber"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // The comparison is exact and case-sensitive; any other name, including null, throws.
        if ("updateSubscriber".equals(portName)) {
            setupdateSubscriberEndpointAddress(address);
        }
        else { // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Delegates using only the local part of the QName; a null portName throws
        // NullPointerException here.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
