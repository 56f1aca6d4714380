/*
 * Static helpers creating RMI login transports, filling in port 1099 or a fixed service name when
 * the caller omits one.
 */
package com.lorsaza.management.api.misc;

public class SessionObjectTransportFactory {
	
	public static SessionObjectTransport getRmiTransport(String serviceName){
		return new SessionObjectRmiTransport(1099,serviceName);
	}
	
	/**
	 * The int argument becomes the port, paired with a fixed service name.
	 */
	public static SessionObjectTransport getRmiTransport(int serviceName){
		return new SessionObjectRmiTransport(serviceName,"name=RmiConnectorServer:SE");
	}

	public static SessionObjectTransport getRmiTransport(int port, String rmiServiceName) {
		return new SessionObjectRmiTransport(port,rmiServiceName);
	}

}
