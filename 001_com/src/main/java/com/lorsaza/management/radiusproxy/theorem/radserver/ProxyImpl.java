package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
 * Provides a hook to modify request information that will be proxied to the
 * remote server, and to modify reply information received from the remote
 * server, before it is send back the the RADIUS client.
 *
 * In addition, access to the incoming packet is provided for authentication
 * and authorization purposes through the change method. If the appropriate
 * Exceptions are thrown, a rejection or "drop" (i.e., no reply) will be
 * sent immediately to the RADIUS client.
 *
 * Logging and debugging facilities are also provided for writing information
 * to the RADIUS server, and a debug log interface.
 *
 * @see ProxyTarget
 * @see ProxyImplFactory
 * @see RADIUSServer#setProxyImplFactory
 * @see Attribute
 * @see LogImpl
 * @see LogImplFactory
 */

public abstract class ProxyImpl {
	/**
	 * Invoked by the Proxy target server to supply implementations of
	 * {@link LogImpl LogImpl} for logging all packets to a
	 * file, and for writing debugging information to a file.
	 *
	 * @param svrLog an implementation of {@link LogImpl LogImpl}; this log file will contain a log of all packets.
	 * @param dbgLog an implementation of {@link LogImpl LogImpl}; this log file will contain an internal debug log.
	 */
	public abstract void logs( LogImpl svrLog, LogImpl dbgLog );


	/**
	 * Invoked by the Proxy target server to modify an Access-Request packet
	 * before it is to be proxied to the remote server.
	 *
	 * @param NASIdentifier the NAS Identifier of the incoming packet.
	 * @param code the type of packet coming from the client.
	 * @param attrList the raw attribute list of the incoming packet
	 * @param secret the RADIUS shared secret; may be NULL; used to decrypt the User-Password attribute as necessary
	 * @param authenticator the current request authenticator for the Access-Request packet
	 * @param s the session data of the request
	 */
	public abstract Attribute[] changeProxy( String NASIdentifier,
							int code, Attribute[] attrList,
	                        byte[] secret, byte[] authenticator,
	                        SessionData s )
										throws AccessDropException, AccessRejectException ;

	/**
	 * Invoked by the RADIUS server to modify the reply information received from
	 * the remote server, before it is sent back to the RADIUS client.
	 *
	 * @param code the type of packet coming from the client.
	 * @param attrList the raw attribute list of the incoming packet
	 * @param secret the RADIUS shared secret; may be NULL; used to decrypt the User-Password attribute as necessary
	 * @param authenticator the request authenticator for the Access-Request packet; used for the decryption of the User-Password if necessary
	 * @param s the session data of the request
	 */
	public abstract Attribute[] changeResponse( int code, Attribute[] attrList,
	                        byte[] secret, byte[] authenticator,
	                        SessionData s
	                      )
					 throws AccessDropException, AccessRejectException;


}
