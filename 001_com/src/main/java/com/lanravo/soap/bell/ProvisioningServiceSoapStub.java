/**
 * ProvisioningServiceSoapStub.java
 *
 * This file was auto-generated from WSDL
 * by the Apache Axis 1.4 Apr 22, 2006 (06:55:48 PDT) WSDL2Java emitter
 * (001_com/src/main/resources/com/lanravo/soap/bell/ProvisioningService.wsdl).
 */

package com.lanravo.soap.bell;

/**
 * One method per service operation. Each method uses the operation description at a fixed index of
 * _operations and throws RemoteException for transport and SOAP faults.
 */
public class ProvisioningServiceSoapStub extends org.apache.axis.client.Stub implements com.lanravo.soap.bell.ProvisioningServiceSoap {
    /**
     * Four parallel lists. Entry i of each describes one type mapping (Java class, XML name,
     * serializer, deserializer). They must always be appended together and in the same order, or
     * createCall would pair the wrong factories with a class.
     */
    private java.util.Vector cachedSerClasses = new java.util.Vector();
    private java.util.Vector cachedSerQNames = new java.util.Vector();
    private java.util.Vector cachedSerFactories = new java.util.Vector();
    private java.util.Vector cachedDeserFactories = new java.util.Vector();

    /**
     * Shared by all stubs and filled once when the class loads.
     */
    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        // The size must equal the number of operations filled in below. Index 0 is BulkProvision,
        // 1 Provision, 2 GetWirelessAdapterByIP, 3 GetWirelessAdaptersByLoB, 4
        // GetWirelessAdapterByMac, 5 GetRegionByIP, 6 BulkDeleteServiceAccount and 7
        // DeleteServiceAccount. The call methods depend on these positions.
        _operations = new org.apache.axis.description.OperationDesc[8];
        _initOperationDesc1();
    }

    private static void _initOperationDesc1(){
        org.apache.axis.description.OperationDesc oper;
        org.apache.axis.description.ParameterDesc param;
        oper = new org.apache.axis.description.OperationDesc();
        oper.setName("BulkProvision");
        // An array parameter. The item QName makes each element go out as its own WirelessAdapter
        // element inside DeviceInformation.
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "DeviceInformation"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ArrayOfWirelessAdapter"), com.lanravo.soap.bell.WirelessAdapter[].class, false, false);
        param.setItemQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "WirelessAdapter"));
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "BulkProvisioningResult"));
        oper.setReturnClass(com.lanravo.soap.bell.BulkProvisioningResult.class);
        oper.setReturnQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "BulkProvisionResult"));
        // Wrapped literal style: the parameters travel as children of one element named after the
        // operation, without SOAP encoding.
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        _operations[0] = oper;

        oper = new org.apache.axis.description.OperationDesc();
        oper.setName("Provision");
        // Single-adapter counterpart of BulkProvision, under the same DeviceInformation element
        // name.
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "DeviceInformation"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "WirelessAdapter"), com.lanravo.soap.bell.WirelessAdapter.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisioningResult"));
        oper.setReturnClass(com.lanravo.soap.bell.ProvisioningResult.class);
        oper.setReturnQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisionResult"));
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        _operations[1] = oper;

        oper = new org.apache.axis.description.OperationDesc();
        oper.setName("GetWirelessAdapterByIP");
        // The plain string parameters of the lookup operations are declared non-nillable and
        // required.
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "IPAddress"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisioningResult"));
        oper.setReturnClass(com.lanravo.soap.bell.ProvisioningResult.class);
        oper.setReturnQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "GetWirelessAdapterByIPResult"));
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        _operations[2] = oper;

        oper = new org.apache.axis.description.OperationDesc();
        oper.setName("GetWirelessAdaptersByLoB");
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "LineOfBusiness"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "BulkQueryResult"));
        oper.setReturnClass(com.lanravo.soap.bell.BulkQueryResult.class);
        oper.setReturnQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "GetWirelessAdaptersByLoBResult"));
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        _operations[3] = oper;

        oper = new org.apache.axis.description.OperationDesc();
        oper.setName("GetWirelessAdapterByMac");
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "MACAddress"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisioningResult"));
        oper.setReturnClass(com.lanravo.soap.bell.ProvisioningResult.class);
        oper.setReturnQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "GetWirelessAdapterByMacResult"));
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        _operations[4] = oper;

        oper = new org.apache.axis.description.OperationDesc();
        oper.setName("GetRegionByIP");
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "IPAddress"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "Region"));
        oper.setReturnClass(com.lanravo.soap.bell.Region.class);
        oper.setReturnQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "GetRegionByIPResult"));
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        _operations[5] = oper;

        oper = new org.apache.axis.description.OperationDesc();
        oper.setName("BulkDeleteServiceAccount");
        // The two delete operations take the adapters plus a boolean flag, in that order. The call
        // methods must pass their arguments in this same order.
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisionedAdapters"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ArrayOfWirelessAdapter"), com.lanravo.soap.bell.WirelessAdapter[].class, false, false);
        param.setItemQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "WirelessAdapter"));
        oper.addParameter(param);
        // Declared as primitive boolean, so the call methods box the flag into a Boolean before
        // invoking.
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "DeleteCPLProfile"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"), boolean.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "BulkProvisioningResult"));
        oper.setReturnClass(com.lanravo.soap.bell.BulkProvisioningResult.class);
        oper.setReturnQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "BulkDeleteServiceAccountResult"));
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        _operations[6] = oper;

        oper = new org.apache.axis.description.OperationDesc();
        oper.setName("DeleteServiceAccount");
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisionedAdapter"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "WirelessAdapter"), com.lanravo.soap.bell.WirelessAdapter.class, false, false);
        oper.addParameter(param);
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "DeleteCPLProfile"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"), boolean.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisioningResult"));
        oper.setReturnClass(com.lanravo.soap.bell.ProvisioningResult.class);
        oper.setReturnQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "DeleteServiceAccountResult"));
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        _operations[7] = oper;

    }

    /**
     * With a null service, the delegated constructor creates a fresh Service for this stub.
     */
    public ProvisioningServiceSoapStub() throws org.apache.axis.AxisFault {
         this(null);
    }

    public ProvisioningServiceSoapStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
         this(service);
         // Set after the delegated constructor runs. If the endpoint is left null, every operation
         // throws NoEndPointException before building a call.
         super.cachedEndpoint = endpointURL;
    }

    public ProvisioningServiceSoapStub(javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service)super.service).setTypeMappingVersion("1.2");
            java.lang.Class cls;
            javax.xml.namespace.QName qName;
            javax.xml.namespace.QName qName2;
            java.lang.Class beansf = org.apache.axis.encoding.ser.BeanSerializerFactory.class;
            java.lang.Class beandf = org.apache.axis.encoding.ser.BeanDeserializerFactory.class;
            java.lang.Class enumsf = org.apache.axis.encoding.ser.EnumSerializerFactory.class;
            java.lang.Class enumdf = org.apache.axis.encoding.ser.EnumDeserializerFactory.class;
            java.lang.Class arraysf = org.apache.axis.encoding.ser.ArraySerializerFactory.class;
            java.lang.Class arraydf = org.apache.axis.encoding.ser.ArrayDeserializerFactory.class;
            java.lang.Class simplesf = org.apache.axis.encoding.ser.SimpleSerializerFactory.class;
            java.lang.Class simpledf = org.apache.axis.encoding.ser.SimpleDeserializerFactory.class;
            java.lang.Class simplelistsf = org.apache.axis.encoding.ser.SimpleListSerializerFactory.class;
            java.lang.Class simplelistdf = org.apache.axis.encoding.ser.SimpleListDeserializerFactory.class;
            // Array types store factory instances that carry the component type and item element
            // name. Bean types below store factory classes. createCall tells the two apart with
            // instanceof.
            qName = new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ArrayOfProvisioningResult");
            cachedSerQNames.add(qName);
            cls = com.lanravo.soap.bell.ProvisioningResult[].class;
            cachedSerClasses.add(cls);
            qName = new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisioningResult");
            // The first QName is the component XML type and the second is the name of each item
            // element.
            qName2 = new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisioningResult");
            cachedSerFactories.add(new org.apache.axis.encoding.ser.ArraySerializerFactory(qName, qName2));
            cachedDeserFactories.add(new org.apache.axis.encoding.ser.ArrayDeserializerFactory());

            qName = new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ArrayOfRegion");
            cachedSerQNames.add(qName);
            cls = com.lanravo.soap.bell.Region[].class;
            cachedSerClasses.add(cls);
            qName = new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "Region");
            qName2 = new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "Region");
            cachedSerFactories.add(new org.apache.axis.encoding.ser.ArraySerializerFactory(qName, qName2));
            cachedDeserFactories.add(new org.apache.axis.encoding.ser.ArrayDeserializerFactory());

            qName = new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ArrayOfString");
            cachedSerQNames.add(qName);
            cls = java.lang.String[].class;
            cachedSerClasses.add(cls);
            qName = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string");
            // For ArrayOfString the component type is xsd:string, while each item element is named
            // "string" in the service namespace.
            qName2 = new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "string");
            cachedSerFactories.add(new org.apache.axis.encoding.ser.ArraySerializerFactory(qName, qName2));
            cachedDeserFactories.add(new org.apache.axis.encoding.ser.ArrayDeserializerFactory());

            qName = new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ArrayOfWirelessAdapter");
            cachedSerQNames.add(qName);
            cls = com.lanravo.soap.bell.WirelessAdapter[].class;
            cachedSerClasses.add(cls);
            qName = new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "WirelessAdapter");
            qName2 = new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "WirelessAdapter");
            cachedSerFactories.add(new org.apache.axis.encoding.ser.ArraySerializerFactory(qName, qName2));
            cachedDeserFactories.add(new org.apache.axis.encoding.ser.ArrayDeserializerFactory());

            // Bean mappings reuse the shared factory classes. Entries are appended in the same
            // order in all four lists.
            qName = new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "BulkProvisioningResult");
            cachedSerQNames.add(qName);
            cls = com.lanravo.soap.bell.BulkProvisioningResult.class;
            cachedSerClasses.add(cls);
            cachedSerFactories.add(beansf);
            cachedDeserFactories.add(beandf);

            qName = new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "BulkQueryResult");
            cachedSerQNames.add(qName);
            cls = com.lanravo.soap.bell.BulkQueryResult.class;
            cachedSerClasses.add(cls);
            cachedSerFactories.add(beansf);
            cachedDeserFactories.add(beandf);

            qName = new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisioningResult");
            cachedSerQNames.add(qName);
            cls = com.lanravo.soap.bell.ProvisioningResult.class;
            cachedSerClasses.add(cls);
            cachedSerFactories.add(beansf);
            cachedDeserFactories.add(beandf);

            qName = new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "Region");
            cachedSerQNames.add(qName);
            cls = com.lanravo.soap.bell.Region.class;
            cachedSerClasses.add(cls);
            cachedSerFactories.add(beansf);
            cachedDeserFactories.add(beandf);

            // The Result base class is registered too, so its inherited fields can be read and
            // written for every result subtype.
            qName = new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "Result");
            cachedSerQNames.add(qName);
            cls = com.lanravo.soap.bell.Result.class;
            cachedSerClasses.add(cls);
            cachedSerFactories.add(beansf);
            cachedDeserFactories.add(beandf);

            qName = new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "WirelessAdapter");
            cachedSerQNames.add(qName);
            cls = com.lanravo.soap.bell.WirelessAdapter.class;
            cachedSerClasses.add(cls);
            cachedSerFactories.add(beansf);
            cachedDeserFactories.add(beandf);

    }

    protected org.apache.axis.client.Call createCall() throws java.rmi.RemoteException {
        try {
            org.apache.axis.client.Call _call = super._createCall();
            // Only settings the caller has actually set on the stub are copied. A null value
            // leaves the Call's own default in place.
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                _call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                _call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                _call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            // Every stub property is copied onto each new Call. The keys are cast to String.
            java.util.Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                java.lang.String key = (java.lang.String) keys.nextElement();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            // All the type mapping information is registered
            // when the first call is made.
            // The type mapping information is actually registered in
            // the TypeMappingRegistry of the service, which
            // is the reason why registration is only needed for the first call.
            synchronized (this) {
                if (firstCall()) {
                    // must set encoding style before registering serializers
                    _call.setEncodingStyle(null);
                    for (int i = 0; i < cachedSerFactories.size(); ++i) {
                        java.lang.Class cls = (java.lang.Class) cachedSerClasses.get(i);
                        javax.xml.namespace.QName qName =
                                (javax.xml.namespace.QName) cachedSerQNames.get(i);
                        java.lang.Object x = cachedSerFactories.get(i);
                        // A Class entry means a bean mapping given by factory classes. A factory
                        // instance means an array mapping. Any other kind of entry would be
                        // skipped.
                        if (x instanceof Class) {
                            java.lang.Class sf = (java.lang.Class)
                                 cachedSerFactories.get(i);
                            java.lang.Class df = (java.lang.Class)
                                 cachedDeserFactories.get(i);
                            _call.registerTypeMapping(cls, qName, sf, df, false);
                        }
                        else if (x instanceof javax.xml.rpc.encoding.SerializerFactory) {
                            org.apache.axis.encoding.SerializerFactory sf = (org.apache.axis.encoding.SerializerFactory)
                                 cachedSerFactories.get(i);
                            org.apache.axis.encoding.DeserializerFactory df = (org.apache.axis.encoding.DeserializerFactory)
                                 cachedDeserFactories.get(i);
                            _call.registerTypeMapping(cls, qName, sf, df, false);
                        }
                    }
                }
            }
            return _call;
        }
        catch (java.lang.Throwable _t) {
            // Any failure while preparing the call, including a registration error, reaches the
            // caller as an AxisFault.
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", _t);
        }
    }

    public com.lanravo.soap.bell.BulkProvisioningResult bulkProvision(com.lanravo.soap.bell.WirelessAdapter[] deviceInformation) throws java.rmi.RemoteException {
        // Checked before any Call is created, so a stub without an address fails fast.
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(_operations[0]);
        // The SOAPAction header carries the operation's action URI.
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0/BulkProvision");
        _call.setEncodingStyle(null);
        // No xsi:type attributes are sent, and objects are written inline instead of as multi-ref
        // elements, as literal use expects.
        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        // The request is sent as SOAP 1.1.
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "BulkProvision"));

        setRequestHeaders(_call);
        setAttachments(_call);
 try {        java.lang.Object _resp = _call.invoke(new java.lang.Object[] {deviceInformation});

        // invoke can hand back a RemoteException as its result instead of throwing it. Such a
        // value is rethrown here.
        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException)_resp;
        }
        else {
            // Response attachments are read only after a non-fault reply.
            extractAttachments(_call);
            try {
                // Direct cast first. If the deserialized value has another type, JavaUtils.convert
                // attempts a conversion to the declared return class.
                return (com.lanravo.soap.bell.BulkProvisioningResult) _resp;
            } catch (java.lang.Exception _exception) {
                return (com.lanravo.soap.bell.BulkProvisioningResult) org.apache.axis.utils.JavaUtils.convert(_resp, com.lanravo.soap.bell.BulkProvisioningResult.class);
            }
        }
  } catch (org.apache.axis.AxisFault axisFaultException) {
  throw axisFaultException;
}
    }

    public com.lanravo.soap.bell.ProvisioningResult provision(com.lanravo.soap.bell.WirelessAdapter deviceInformation) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        // Uses the descriptor at index 1 (Provision). The index must match the order set in
        // _initOperationDesc1.
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(_operations[1]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0/Provision");
        _call.setEncodingStyle(null);
        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "Provision"));

        setRequestHeaders(_call);
        setAttachments(_call);
 try {        java.lang.Object _resp = _call.invoke(new java.lang.Object[] {deviceInformation});

        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException)_resp;
        }
        else {
            extractAttachments(_call);
            try {
                return (com.lanravo.soap.bell.ProvisioningResult) _resp;
            } catch (java.lang.Exception _exception) {
                return (com.lanravo.soap.bell.ProvisioningResult) org.apache.axis.utils.JavaUtils.convert(_resp, com.lanravo.soap.bell.ProvisioningResult.class);
            }
        }
  } catch (org.apache.axis.AxisFault axisFaultException) {
  throw axisFaultException;
}
    }

    public com.lanravo.soap.bell.ProvisioningResult getWirelessAdapterByIP(java.lang.String IPAddress) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        // Index 2: GetWirelessAdapterByIP. It returns a ProvisioningResult rather than a bare
        // adapter.
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(_operations[2]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0/GetWirelessAdapterByIP");
        _call.setEncodingStyle(null);
        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "GetWirelessAdapterByIP"));

        setRequestHeaders(_call);
        setAttachments(_call);
 try {        java.lang.Object _resp = _call.invoke(new java.lang.Object[] {IPAddress});

        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException)_resp;
        }
        else {
            extractAttachments(_call);
            try {
                return (com.lanravo.soap.bell.ProvisioningResult) _resp;
            } catch (java.lang.Exception _exception) {
                return (com.lanravo.soap.bell.ProvisioningResult) org.apache.axis.utils.JavaUtils.convert(_resp, com.lanravo.soap.bell.ProvisioningResult.class);
            }
        }
  } catch (org.apache.axis.AxisFault axisFaultException) {
  throw axisFaultException;
}
    }

    public com.lanravo.soap.bell.BulkQueryResult getWirelessAdaptersByLoB(java.lang.String lineOfBusiness) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        // Index 3: GetWirelessAdaptersByLoB, whose BulkQueryResult may carry a null adapter array.
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(_operations[3]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0/GetWirelessAdaptersByLoB");
        _call.setEncodingStyle(null);
        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "GetWirelessAdaptersByLoB"));

        setRequestHeaders(_call);
        setAttachments(_call);
 try {        java.lang.Object _resp = _call.invoke(new java.lang.Object[] {lineOfBusiness});

        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException)_resp;
        }
        else {
            extractAttachments(_call);
            try {
                return (com.lanravo.soap.bell.BulkQueryResult) _resp;
            } catch (java.lang.Exception _exception) {
                return (com.lanravo.soap.bell.BulkQueryResult) org.apache.axis.utils.JavaUtils.convert(_resp, com.lanravo.soap.bell.BulkQueryResult.class);
            }
        }
  } catch (org.apache.axis.AxisFault axisFaultException) {
  throw axisFaultException;
}
    }

    public com.lanravo.soap.bell.ProvisioningResult getWirelessAdapterByMac(java.lang.String MACAddress) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        // Index 4: GetWirelessAdapterByMac.
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(_operations[4]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0/GetWirelessAdapterByMac");
        _call.setEncodingStyle(null);
        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "GetWirelessAdapterByMac"));

        setRequestHeaders(_call);
        setAttachments(_call);
 try {        java.lang.Object _resp = _call.invoke(new java.lang.Object[] {MACAddress});

        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException)_resp;
        }
        else {
            extractAttachments(_call);
            try {
                return (com.lanravo.soap.bell.ProvisioningResult) _resp;
            } catch (java.lang.Exception _exception) {
                return (com.lanravo.soap.bell.ProvisioningResult) org.apache.axis.utils.JavaUtils.convert(_resp, com.lanravo.soap.bell.ProvisioningResult.class);
            }
        }
  } catch (org.apache.axis.AxisFault axisFaultException) {
  throw axisFaultException;
}
    }

    public com.lanravo.soap.bell.Region getRegionByIP(java.lang.String IPAddress) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        // Index 5: GetRegionByIP, the only operation returning Region.
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(_operations[5]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0/GetRegionByIP");
        _call.setEncodingStyle(null);
        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "GetRegionByIP"));

        setRequestHeaders(_call);
        setAttachments(_call);
 try {        java.lang.Object _resp = _call.invoke(new java.lang.Object[] {IPAddress});

        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException)_resp;
        }
        else {
            extractAttachments(_call);
            try {
                return (com.lanravo.soap.bell.Region) _resp;
            } catch (java.lang.Exception _exception) {
                return (com.lanravo.soap.bell.Region) org.apache.axis.utils.JavaUtils.convert(_resp, com.lanravo.soap.bell.Region.class);
            }
        }
  } catch (org.apache.axis.AxisFault axisFaultException) {
  throw axisFaultException;
}
    }

    public com.lanravo.soap.bell.BulkProvisioningResult bulkDeleteServiceAccount(com.lanravo.soap.bell.WirelessAdapter[] provisionedAdapters, boolean deleteCPLProfile) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        // Index 6: BulkDeleteServiceAccount, with two parameters in the declared order.
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(_operations[6]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0/BulkDeleteServiceAccount");
        _call.setEncodingStyle(null);
        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "BulkDeleteServiceAccount"));

        setRequestHeaders(_call);
        setAttachments(_call);
 // The primitive flag is boxed, because invoke takes an Object array.
 try {        java.lang.Object _resp = _call.invoke(new java.lang.Object[] {provisionedAdapters, new java.lang.Boolean(deleteCPLProfile)});

        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException)_resp;
        }
        else {
            extractAttachments(_call);
            try {
                return (com.lanravo.soap.bell.BulkProvisioningResult) _resp;
            } catch (java.lang.Exception _exception) {
                return (com.lanravo.soap.bell.BulkProvisioningResult) org.apache.axis.utils.JavaUtils.convert(_resp, com.lanravo.soap.bell.BulkProvisioningResult.class);
            }
        }
  } catch (org.apache.axis.AxisFault axisFaultException) {
  throw axisFaultException;
}
    }

    public com.lanravo.soap.bell.ProvisioningResult deleteServiceAccount(com.lanravo.soap.bell.WirelessAdapter provisionedAdapter, boolean deleteCPLProfile) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        // Index 7: DeleteServiceAccount, the single-adapter form of the bulk delete.
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(_operations[7]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0/DeleteServiceAccount");
        _call.setEncodingStyle(null);
        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "DeleteServiceAccount"));

        setRequestHeaders(_call);
        setAttachments(_call);
 // Arguments follow the parameter order declared for index 7: the adapter first, then the boxed
 // flag.
 try {        java.lang.Object _resp = _call.invoke(new java.lang.Object[] {provisionedAdapter, new java.lang.Boolean(deleteCPLProfile)});

        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException)_resp;
        }
        else {
            extractAttachments(_call);
            try {
                return (com.lanravo.soap.bell.ProvisioningResult) _resp;
            } catch (java.lang.Exception _exception) {
                return (com.lanravo.soap.bell.ProvisioningResult) org.apache.axis.utils.JavaUtils.convert(_resp, com.lanravo.soap.bell.ProvisioningResult.class);
            }
        }
  } catch (org.apache.axis.AxisFault axisFaultException) {
  throw axisFaultException;
}
    }

}
