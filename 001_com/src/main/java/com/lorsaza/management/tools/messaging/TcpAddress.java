package com.lorsaza.management.tools.messaging;

/**
 * 
 * TCP Address interface to represent something that is addressed to a specific TCP port of a specific host
 * 
 */
public interface TcpAddress {

	/**
	 * Returns the IP of the host addressed by this TcpAddress instance
	 * 
	 * @return the IP of the host addressed by this TcpAddress instance
	 */
	byte[] getIp();


	/**
	 * Returns the name of the host addressed by this TcpAddress instance
	 * 
	 * @return the name of the host addressed by this TcpAddress instance
	 */
	String getHost();


	/**
	 * Returns the port addressed on the host
	 * 
	 * @return the port addressed on the host
	 */
	short getPort();

}
