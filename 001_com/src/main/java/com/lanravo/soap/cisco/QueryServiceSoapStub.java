/**
 * QueryServiceSoapStub.java
 *
 * This file was auto-generated from WSDL
 * by the Apache Axis 1.4 Apr 22, 2006 (06:55:48 PDT) WSDL2Java emitter
 * (001_com/src/main/resources/com/lanravo/soap/cisco/QueryService.wsdl).
 */

package com.lanravo.soap.cisco;

/**
 * Client stub for the QuerySubscriber operation, sent as document/literal SOAP 1.1.
 */
public class QueryServiceSoapStub extends org.apache.axis.client.Stub implements com.lanravo.soap.cisco.QueryServiceSoap {
    /**
     * The four vectors are parallel lists: entries at the same index describe one type mapping.
     * Add to all four together, or createCall will pair the wrong class, name and factories.
     */
    private java.util.Vector cachedSerClasses = new java.util.Vector();
    private java.util.Vector cachedSerQNames = new java.util.Vector();
    private java.util.Vector cachedSerFactories = new java.util.Vector();
    private java.util.Vector cachedDeserFactories = new java.util.Vector();

    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        // The array size must match the number of operations filled in below. querySubscriber
        // reads index 0.
        _operations = new org.apache.axis.description.OperationDesc[1];
        _initOperationDesc1();
    }

    private static void _initOperationDesc1(){
        org.apache.axis.description.OperationDesc oper;
        org.apache.axis.description.ParameterDesc param;
        oper = new org.apache.axis.description.OperationDesc();
        oper.setName("QuerySubscriber");
        // There is a single IN parameter, the QuerySubscriberIn element. The ">" prefix names the
        // anonymous type of that element.
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "QuerySubscriberIn"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", ">QuerySubscriberIn"), com.lanravo.soap.cisco.QuerySubscriberIn.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", ">QuerySubscriberOut"));
        oper.setReturnClass(com.lanravo.soap.cisco.QuerySubscriberOut.class);
        oper.setReturnQName(new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "QuerySubscriberOut"));
        oper.setStyle(org.apache.axis.constants.Style.DOCUMENT);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        _operations[0] = oper;

    }

    public QueryServiceSoapStub() throws org.apache.axis.AxisFault {
         this(null);
    }

    /**
     * The endpoint is stored after construction. createCall copies it onto each Call, and
     * querySubscriber refuses to run without it.
     */
    public QueryServiceSoapStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
         this(service);
         super.cachedEndpoint = endpointURL;
    }

    /**
     * With no service given, a fresh one is created. Type mappings are then registered in that
     * private service rather than in a locator's.
     */
    public QueryServiceSoapStub(javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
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
            // Bean types register factory classes, which the library instantiates itself.
            qName = new javax.xml.namespace.QName("http://cisco.com/CiscoQuery/SubscriberAttributes", "SubscriberAttributesLoginData");
            cachedSerQNames.add(qName);
            cls = com.lorsaza.management.smm.SubscriberAttributesLoginData.class;
            cachedSerClasses.add(cls);
            cachedSerFactories.add(beansf);
            cachedDeserFactories.add(beandf);

            qName = new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", ">QuerySubscriberIn");
            cachedSerQNames.add(qName);
            cls = com.lanravo.soap.cisco.QuerySubscriberIn.class;
            cachedSerClasses.add(cls);
            cachedSerFactories.add(beansf);
            cachedDeserFactories.add(beandf);

            qName = new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", ">QuerySubscriberOut");
            cachedSerQNames.add(qName);
            cls = com.lanravo.soap.cisco.QuerySubscriberOut.class;
            cachedSerClasses.add(cls);
            cachedSerFactories.add(beansf);
            cachedDeserFactories.add(beandf);

            // Array types register factory instances that carry the item type and the item element
            // name. createCall tells the two kinds apart with instanceof.
            qName = new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "ArrayOfShort");
            cachedSerQNames.add(qName);
            cls = short[].class;
            cachedSerClasses.add(cls);
            qName = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "short");
            qName2 = new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "short");
            cachedSerFactories.add(new org.apache.axis.encoding.ser.ArraySerializerFactory(qName, qName2));
            cachedDeserFactories.add(new org.apache.axis.encoding.ser.ArrayDeserializerFactory());

            qName = new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "ArrayOfString");
            cachedSerQNames.add(qName);
            cls = java.lang.String[].class;
            cachedSerClasses.add(cls);
            qName = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string");
            qName2 = new javax.xml.namespace.QName("http://cisco.com/CiscoQuery", "string");
            cachedSerFactories.add(new org.apache.axis.encoding.ser.ArraySerializerFactory(qName, qName2));
            cachedDeserFactories.add(new org.apache.axis.encoding.ser.ArrayDeserializerFactory());

    }

    /**
     * Builds a Call carrying the stub's session flag, credentials, endpoint, timeout, port name
     * and properties. Any failure is wrapped in an AxisFault.
     */
    protected org.apache.axis.client.Call createCall() throws java.rmi.RemoteException {
        try {
            org.apache.axis.client.Call _call = super._createCall();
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
            // Every stub property is copied onto each Call. Keys are cast to String, so a
            // non-String key fails here and gets wrapped.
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
                // Mappings go into the service's registry only on the first call. The lock on this
                // stub keeps two threads from both registering.
                if (firstCall()) {
                    // must set encoding style before registering serializers
                    _call.setEncodingStyle(null);
                    for (int i = 0; i < cachedSerFactories.size(); ++i) {
                        java.lang.Class cls = (java.lang.Class) cachedSerClasses.get(i);
                        javax.xml.namespace.QName qName =
                                (javax.xml.namespace.QName) cachedSerQNames.get(i);
                        java.lang.Object x = cachedSerFactories.get(i);
                        // An entry that is neither a Class nor a SerializerFactory is skipped
                        // without notice.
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
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", _t);
        }
    }

    public com.lanravo.soap.cisco.QuerySubscriberOut querySubscriber(com.lanravo.soap.cisco.QuerySubscriberIn parameters) throws java.rmi.RemoteException {
        // Fails with NoEndPointException before any Call is built when no endpoint was set.
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(_operations[0]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("http://cisco.com/CiscoQuery/QuerySubscriber");
        _call.setEncodingStyle(null);
        // Turns off xsi:type attributes and multi-ref encoding for this literal message.
        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new javax.xml.namespace.QName("", "QuerySubscriber"));

        setRequestHeaders(_call);
        setAttachments(_call);
 try {        java.lang.Object _resp = _call.invoke(new java.lang.Object[] {parameters});

        // invoke may return a RemoteException as a value. It is rethrown rather than cast.
        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException)_resp;
        }
        else {
            extractAttachments(_call);
            // A plain cast is tried first, and JavaUtils.convert is used only if the cast throws.
            // A null response passes the cast and is returned as null.
            try {
                return (com.lanravo.soap.cisco.QuerySubscriberOut) _resp;
            } catch (java.lang.Exception _exception) {
                return (com.lanravo.soap.cisco.QuerySubscriberOut) org.apache.axis.utils.JavaUtils.convert(_resp, com.lanravo.soap.cisco.QuerySubscriberOut.class);
            }
        }
  } catch (org.apache.axis.AxisFault axisFaultException) {
  throw axisFaultException;
}
    }

}
