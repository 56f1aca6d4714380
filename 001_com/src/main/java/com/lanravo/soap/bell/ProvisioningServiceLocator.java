/**
 * ProvisioningServiceLocator.java
 *
 * This file was auto-generated from WSDL
 * by the Apache Axis 1.4 Apr 22, 2006 (06:55:48 PDT) WSDL2Java emitter
 * (001_com/src/main/resources/com/lanravo/soap/bell/ProvisioningService.wsdl).
 */

package com.lanravo.soap.bell;

public class ProvisioningServiceLocator extends org.apache.axis.client.Service implements com.lanravo.soap.bell.ProvisioningService {

    public ProvisioningServiceLocator() {
    }


    public ProvisioningServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public ProvisioningServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for ProvisioningServiceSoap
    private java.lang.String ProvisioningServiceSoap_address = "http://localhost:8080/axis/services/ProvisioningServiceSoap";

    public java.lang.String getProvisioningServiceSoapAddress() {
        return ProvisioningServiceSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String ProvisioningServiceSoapWSDDServiceName = "ProvisioningServiceSoap";

    public java.lang.String getProvisioningServiceSoapWSDDServiceName() {
        return ProvisioningServiceSoapWSDDServiceName;
    }

    public void setProvisioningServiceSoapWSDDServiceName(java.lang.String name) {
        ProvisioningServiceSoapWSDDServiceName = name;
    }

    public com.lanravo.soap.bell.ProvisioningServiceSoap getProvisioningServiceSoap() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            // An unparsable address becomes a ServiceException rather than a
            // MalformedURLException.
            endpoint = new java.net.URL(ProvisioningServiceSoap_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getProvisioningServiceSoap(endpoint);
    }

    public com.lanravo.soap.bell.ProvisioningServiceSoap getProvisioningServiceSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            com.lanravo.soap.bell.ProvisioningServiceSoapStub _stub = new com.lanravo.soap.bell.ProvisioningServiceSoapStub(portAddress, this);
            // The stub's port name comes from the WSDD service name, which defaults to the port
            // name.
            _stub.setPortName(getProvisioningServiceSoapWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // A fault while building the stub yields null, not an exception, so callers of this
            // overload must check for null.
            return null;
        }
    }

    public void setProvisioningServiceSoapEndpointAddress(java.lang.String address) {
        ProvisioningServiceSoap_address = address;
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Matches when the requested interface is ProvisioningServiceSoap or extends it. A
            // null argument throws inside the try and ends up as a ServiceException.
            if (com.lanravo.soap.bell.ProvisioningServiceSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                com.lanravo.soap.bell.ProvisioningServiceSoapStub _stub = new com.lanravo.soap.bell.ProvisioningServiceSoapStub(new java.net.URL(ProvisioningServiceSoap_address), this);
                _stub.setPortName(getProvisioningServiceSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared. The namespace of portName is ignored.
        if ("ProvisioningServiceSoap".equals(inputPortName)) {
            return getProvisioningServiceSoap();
        }
        else  {
            // Any other port name falls back to the interface lookup and then renames the returned
            // stub's port.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisioningService");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // Built lazily on first use and holding the single port this service defines.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisioningServiceSoap"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// The name must match exactly. Any other port name is rejected with an exception, and no address
// changes.
if ("ProvisioningServiceSoap".equals(portName)) {
            setProvisioningServiceSoapEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Only the local part is used, so a QName in any namespace with the right local name is
        // accepted.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
