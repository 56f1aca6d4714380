/*
 * Serves eight provisioning SOAP operations by forwarding each call to a wrapped
 * ProvisioningServiceSoap implementation, and describes those operations to Axis through static
 * metadata. A static initializer runs once, at class load, and builds one OperationDesc per
 * operation. Each one records the request parameters with their XML types and Java classes, the
 * result element, the body element QName and the SOAPAction. Each descriptor goes both into an
 * ordered collection and into a list keyed by method name. The two static lookups hand out those
 * shared structures, while the instance methods only delegate, returning the delegate's result and
 * letting its RemoteException propagate.
 */
package com.lanravo.soap.bell;

public class ProvisioningServiceSoapSkeleton implements com.lanravo.soap.bell.ProvisioningServiceSoap, org.apache.axis.wsdl.Skeleton {
	private static final long serialVersionUID = 4975188442684778814L;

	/**
	 * Receives every forwarded call. It is set once by a constructor and never reassigned, so
	 * passing null to the one-argument constructor makes the first operation call throw
	 * NullPointerException.
	 */
	private com.lanravo.soap.bell.ProvisioningServiceSoap impl;
	/**
	 * Maps a Java method name to a list of descriptors, so overloads sharing one name could sit
	 * together; here each of the eight names maps to a one-element list. Hashtable rejects null
	 * keys.
	 */
	private static java.util.Map _myOperations = new java.util.Hashtable();
	/**
	 * Holds all eight descriptors in registration order, the same order as the static block below,
	 * and is shared by every instance.
	 */
	private static java.util.Collection _myOperationsList = new java.util.ArrayList();

	/**
	 * Returns List of OperationDesc objects with this name
	 */
	public static java.util.List getOperationDescByName(java.lang.String methodName) {
		// Returns null for a name that was never registered, and otherwise the live list from the
		// map rather than a copy.
		return (java.util.List) _myOperations.get(methodName);
	}

	/**
	 * Returns Collection of OperationDescs
	 */
	public static java.util.Collection getOperationDescs() {
		// Hands out the shared collection itself, so a caller that adds or removes entries changes
		// what every later caller sees.
		return _myOperationsList;
	}

	static {
		// Both locals are reused by every registration below; each operation's block overwrites
		// them before its descriptor is stored, so nothing carries over between operations.
		org.apache.axis.description.OperationDesc _oper;
		org.apache.axis.description.ParameterDesc[] _params;
		// Each ParameterDesc gives the request element name, IN mode, the element's XML type and
		// the Java class it binds to; the two false flags mean the value is carried in the body,
		// not in a SOAP header.
		_params = new org.apache.axis.description.ParameterDesc[] { new org.apache.axis.description.ParameterDesc(
				new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "DeviceInformation"),
				org.apache.axis.description.ParameterDesc.IN,
				new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ArrayOfWirelessAdapter"),
				com.lanravo.soap.bell.WirelessAdapter[].class, false, false) };
		// The first argument must equal the Java method name, because that name is the key used in
		// the map below. The third argument names the response element that wraps the result.
		_oper = new org.apache.axis.description.OperationDesc("bulkProvision", _params,
				new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "BulkProvisionResult"));
		_oper.setReturnType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0",
				"BulkProvisioningResult"));
		// The body element QName and the SOAPAction set just below are the two values by which an
		// incoming request can be matched to this descriptor.
		_oper.setElementQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "BulkProvision"));
		_oper.setSoapAction("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0/BulkProvision");
		_myOperationsList.add(_oper);
		// Creates the list only on the first registration of a name. The check-then-put is not
		// atomic, but it runs inside class initialization, which the JVM performs once per class
		// loader.
		if (_myOperations.get("bulkProvision") == null) {
			_myOperations.put("bulkProvision", new java.util.ArrayList());
		}
		((java.util.List) _myOperations.get("bulkProvision")).add(_oper);
		// Same shape as bulkProvision, but with a single WirelessAdapter instead of an array, and
		// with ProvisioningResult as the return type instead of BulkProvisioningResult.
		_params = new org.apache.axis.description.ParameterDesc[] { new org.apache.axis.description.ParameterDesc(
				new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "DeviceInformation"),
				org.apache.axis.description.ParameterDesc.IN,
				new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "WirelessAdapter"),
				com.lanravo.soap.bell.WirelessAdapter.class, false, false) };
		_oper = new org.apache.axis.description.OperationDesc("provision", _params,
				new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisionResult"));
		_oper.setReturnType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisioningResult"));
		_oper.setElementQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "Provision"));
		_oper.setSoapAction("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0/Provision");
		_myOperationsList.add(_oper);
		if (_myOperations.get("provision") == null) {
			_myOperations.put("provision", new java.util.ArrayList());
		}
		((java.util.List) _myOperations.get("provision")).add(_oper);
		// The lookup operations take a single xsd:string and bind it to java.lang.String.
		_params = new org.apache.axis.description.ParameterDesc[] { new org.apache.axis.description.ParameterDesc(
				new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "IPAddress"),
				org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"),
				java.lang.String.class, false, false) };
		_oper = new org.apache.axis.description.OperationDesc("getWirelessAdapterByIP", _params,
				new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "GetWirelessAdapterByIPResult"));
		_oper.setReturnType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisioningResult"));
		_oper.setElementQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "GetWirelessAdapterByIP"));
		_oper.setSoapAction("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0/GetWirelessAdapterByIP");
		_myOperationsList.add(_oper);
		if (_myOperations.get("getWirelessAdapterByIP") == null) {
			_myOperations.put("getWirelessAdapterByIP", new java.util.ArrayList());
		}
		((java.util.List) _myOperations.get("getWirelessAdapterByIP")).add(_oper);
		// Unlike the single-adapter lookups, this one returns BulkQueryResult.
		_params = new org.apache.axis.description.ParameterDesc[] { new org.apache.axis.description.ParameterDesc(
				new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "LineOfBusiness"),
				org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"),
				java.lang.String.class, false, false) };
		_oper = new org.apache.axis.description.OperationDesc("getWirelessAdaptersByLoB", _params, new javax.xml.namespace.QName(
				"http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "GetWirelessAdaptersByLoBResult"));
		_oper.setReturnType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "BulkQueryResult"));
		_oper.setElementQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "GetWirelessAdaptersByLoB"));
		_oper.setSoapAction("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0/GetWirelessAdaptersByLoB");
		_myOperationsList.add(_oper);
		if (_myOperations.get("getWirelessAdaptersByLoB") == null) {
			_myOperations.put("getWirelessAdaptersByLoB", new java.util.ArrayList());
		}
		((java.util.List) _myOperations.get("getWirelessAdaptersByLoB")).add(_oper);
		_params = new org.apache.axis.description.ParameterDesc[] { new org.apache.axis.description.ParameterDesc(
				new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "MACAddress"),
				org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"),
				java.lang.String.class, false, false) };
		_oper = new org.apache.axis.description.OperationDesc("getWirelessAdapterByMac", _params, new javax.xml.namespace.QName(
				"http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "GetWirelessAdapterByMacResult"));
		_oper.setReturnType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisioningResult"));
		_oper.setElementQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "GetWirelessAdapterByMac"));
		_oper.setSoapAction("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0/GetWirelessAdapterByMac");
		_myOperationsList.add(_oper);
		if (_myOperations.get("getWirelessAdapterByMac") == null) {
			_myOperations.put("getWirelessAdapterByMac", new java.util.ArrayList());
		}
		((java.util.List) _myOperations.get("getWirelessAdapterByMac")).add(_oper);
		// Uses the same IPAddress parameter as getWirelessAdapterByIP but returns Region. The two
		// operations are told apart only by their element QName and SOAPAction.
		_params = new org.apache.axis.description.ParameterDesc[] { new org.apache.axis.description.ParameterDesc(
				new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "IPAddress"),
				org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"),
				java.lang.String.class, false, false) };
		_oper = new org.apache.axis.description.OperationDesc("getRegionByIP", _params,
				new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "GetRegionByIPResult"));
		_oper.setReturnType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "Region"));
		_oper.setElementQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "GetRegionByIP"));
		_oper.setSoapAction("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0/GetRegionByIP");
		_myOperationsList.add(_oper);
		if (_myOperations.get("getRegionByIP") == null) {
			_myOperations.put("getRegionByIP", new java.util.ArrayList());
		}
		((java.util.List) _myOperations.get("getRegionByIP")).add(_oper);
		// The array order must match the Java signature, adapters first and then the boolean flag,
		// because parameters are bound by position. The flag binds to primitive boolean, so it
		// cannot be null.
		_params = new org.apache.axis.description.ParameterDesc[] {
				new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0",
						"ProvisionedAdapters"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName(
						"http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ArrayOfWirelessAdapter"), com.lanravo.soap.bell.WirelessAdapter[].class,
						false, false),
				new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0",
						"DeleteCPLProfile"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema",
						"boolean"), boolean.class, false, false) };
		// Pairs with deleteServiceAccount below, taking an array where that one takes a single
		// adapter and returning BulkProvisioningResult.
		_oper = new org.apache.axis.description.OperationDesc("bulkDeleteServiceAccount", _params, new javax.xml.namespace.QName(
				"http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "BulkDeleteServiceAccountResult"));
		_oper.setReturnType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "BulkProvisioningResult"));
		_oper.setElementQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "BulkDeleteServiceAccount"));
		_oper.setSoapAction("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0/BulkDeleteServiceAccount");
		_myOperationsList.add(_oper);
		if (_myOperations.get("bulkDeleteServiceAccount") == null) {
			_myOperations.put("bulkDeleteServiceAccount", new java.util.ArrayList());
		}
		((java.util.List) _myOperations.get("bulkDeleteServiceAccount")).add(_oper);
		_params = new org.apache.axis.description.ParameterDesc[] {
				new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0",
						"ProvisionedAdapter"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName(
						"http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "WirelessAdapter"), com.lanravo.soap.bell.WirelessAdapter.class, false,
						false),
				new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0",
						"DeleteCPLProfile"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema",
						"boolean"), boolean.class, false, false) };
		_oper = new org.apache.axis.description.OperationDesc("deleteServiceAccount", _params, new javax.xml.namespace.QName(
				"http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "DeleteServiceAccountResult"));
		_oper.setReturnType(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "ProvisioningResult"));
		_oper.setElementQName(new javax.xml.namespace.QName("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0", "DeleteServiceAccount"));
		_oper.setSoapAction("http://bell.ca/Athena/WebServices/Provisioning/Versions/1.0.0.0/DeleteServiceAccount");
		_myOperationsList.add(_oper);
		if (_myOperations.get("deleteServiceAccount") == null) {
			_myOperations.put("deleteServiceAccount", new java.util.ArrayList());
		}
		((java.util.List) _myOperations.get("deleteServiceAccount")).add(_oper);
	}

	/**
	 * Wires in ProvisioningServiceSoapImpl as the default delegate, for when the container
	 * instantiates the skeleton with no arguments.
	 */
	public ProvisioningServiceSoapSkeleton() {
		this.impl = new com.lanravo.soap.bell.ProvisioningServiceSoapImpl();
	}

	/**
	 * Lets a caller supply any implementation, such as a test double; the reference is stored
	 * without any check.
	 */
	public ProvisioningServiceSoapSkeleton(com.lanravo.soap.bell.ProvisioningServiceSoap impl) {
		this.impl = impl;
	}

	/**
	 * Every operation method follows this pattern: pass the arguments through untouched, return
	 * whatever the delegate returns, including null, and add no handling of its exceptions.
	 */
	public com.lanravo.soap.bell.BulkProvisioningResult bulkProvision(com.lanravo.soap.bell.WirelessAdapter[] deviceInformation) throws java.rmi.RemoteException {
		com.lanravo.soap.bell.BulkProvisioningResult ret = impl.bulkProvision(deviceInformation);
		return ret;
	}

	public com.lanravo.soap.bell.ProvisioningResult provision(com.lanravo.soap.bell.WirelessAdapter deviceInformation) throws java.rmi.RemoteException {
		com.lanravo.soap.bell.ProvisioningResult ret = impl.provision(deviceInformation);
		return ret;
	}

	public com.lanravo.soap.bell.ProvisioningResult getWirelessAdapterByIP(java.lang.String IPAddress) throws java.rmi.RemoteException {
		com.lanravo.soap.bell.ProvisioningResult ret = impl.getWirelessAdapterByIP(IPAddress);
		return ret;
	}

	public com.lanravo.soap.bell.BulkQueryResult getWirelessAdaptersByLoB(java.lang.String lineOfBusiness) throws java.rmi.RemoteException {
		com.lanravo.soap.bell.BulkQueryResult ret = impl.getWirelessAdaptersByLoB(lineOfBusiness);
		return ret;
	}

	public com.lanravo.soap.bell.ProvisioningResult getWirelessAdapterByMac(java.lang.String MACAddress) throws java.rmi.RemoteException {
		com.lanravo.soap.bell.ProvisioningResult ret = impl.getWirelessAdapterByMac(MACAddress);
		return ret;
	}

	public com.lanravo.soap.bell.Region getRegionByIP(java.lang.String IPAddress) throws java.rmi.RemoteException {
		com.lanravo.soap.bell.Region ret = impl.getRegionByIP(IPAddress);
		return ret;
	}

	/**
	 * The deleteCPLProfile flag is passed through as given; any per-adapter interpretation happens
	 * in the delegate.
	 */
	public com.lanravo.soap.bell.BulkProvisioningResult bulkDeleteServiceAccount(com.lanravo.soap.bell.WirelessAdapter[] provisionedAdapters, boolean deleteCPLProfile)
			throws java.rmi.RemoteException {
		com.lanravo.soap.bell.BulkProvisioningResult ret = impl.bulkDeleteServiceAccount(provisionedAdapters, deleteCPLProfile);
		return ret;
	}

	public com.lanravo.soap.bell.ProvisioningResult deleteServiceAccount(com.lanravo.soap.bell.WirelessAdapter provisionedAdapter, boolean deleteCPLProfile)
			throws java.rmi.RemoteException {
		com.lanravo.soap.bell.ProvisioningResult ret = impl.deleteServiceAccount(provisionedAdapter, deleteCPLProfile);
		return ret;
	}

}
