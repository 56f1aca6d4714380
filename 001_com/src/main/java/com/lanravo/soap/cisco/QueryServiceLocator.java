/**
 * QueryServiceLocator.java
 *
 * This file was auto-generated from WSDL
 * by the Apache Axis 1.4 Apr 22, 2006 (06:55:48 PDT) WSDL2Java emitter
 * (001_com/src/main/resources/com/lanravo/soap/cisco/QueryService.wsdl).
 */

package com.lanravo.soap.cisco;

/**
 * Service object for the single QueryServiceSoap port. It hands out stubs aimed at an endpoint
 * address that can be replaced at run time.
 */
public class QueryServiceLocator extends org.apache.axis.client.Service implements com.lanravo.soap.cisco.QueryService {

    public QueryServiceLocator() {
    }


    public QueryServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public QueryServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for QueryServiceSoap
    private java.lang.String QueryServiceSoap_address = "http://localhost:8080/axis/services/QueryServiceSoap";

    public java.lang.String getQueryServiceSoapAddress() {
        return QueryServiceSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String QueryServiceSoapWSDDServiceName = "QueryServiceSoap";

    public java.lang.String getQueryServiceSoapWSDDServiceName() {
        return QueryServiceSoapWSDDServiceName;
    }

    public void setQueryServiceSoapWSDDServiceName(java.lang.String name) {
        QueryServiceSoapWSDDServiceName = name;
    }

    /**
     * Parses the current address on every call. A malformed address surfaces as a
     * ServiceException.
     */
    public com.lanravo.soap.cisco.QueryServiceSoap getQueryServiceSoap() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(QueryServiceSoap_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getQueryServiceSoap(endpoint);
    }

    /**
     * An AxisFault while building the stub yields null rather than an exception, so callers must
     * check for null.
     */
    public com.lanravo.soap.cisco.QueryServiceSoap getQueryServiceSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            com.lanravo.soap.cisco.QueryServiceSoapStub _stub = new com.lanravo.soap.cisco.QueryServiceSoapStub(portAddress, this);
            _stub.setPortName(getQueryServiceSoapWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
     * This only affects stubs created after the call. A stub already handed out keeps the URL it
     * was built with.
     */
    public void setQueryServiceSoapEndpointAddress(java.lang.String address) {
        QueryServiceSoap_address = address;
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // Accepts QueryServiceSoap or any subinterface of it. A null interface throws inside the
        // try and comes out as a ServiceException.
        try {
            if (com.lanravo.soap.cisco.QueryServiceSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                com.lanravo.soap.cisco.QueryServiceSoapStub _stub = new com.lanravo.soap.cisco.QueryServiceSoapStub(new java.net.URL(QueryServiceSoap_address), this);
                _stub.setPortName(getQueryServiceSoapWSDDServiceName());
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
        // A null port name falls back to lookup by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        if ("QueryServiceSoap".equals(inputPortName)) {
            return getQueryServiceSoap();
        }
        else  {
            // Any other port name gets a stub chosen by interface and relabeled with that name.
            // The stub still uses the QueryServiceSoap address.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "QueryService");
    }

    private java.util.HashSet ports = null;

    /**
     * The port set is built on first use and holds only the QueryServiceSoap port.
     */
    public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "QueryServiceSoap"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
if ("QueryServiceSoap".equals(portName)) {
            setQueryServiceSoapEndpointAddress(address);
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
        // Only the local part selects the port, and the namespace is ignored. A null QName throws
        // NullPointerException here.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
