package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import com.lorsaza.management.radiusproxy.theorem.radserver.AccessDropException;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccessRejectException;
import com.lorsaza.management.radiusproxy.theorem.radserver.Attribute;

/**
 * The ServerWithCoAListener notifies the events to the user. The events here may not be one to one mapping with the RADIUS messages. The user has to implement all the methods in the class.
 * <p>
 * You can use ScmpRadiusServerListener.
 * 
 */

public interface ServerWithCoaListener {

	/**
	 * Called by the server - get the return attribute for the authentication request. This method can implement any type of authentication.
	 * 
	 * @param name
	 *            sender's IP address and port
	 * @param attribute
	 *            attributes sent in from the NAS or Proxy of the client
	 * @return the attributes to return
	 */
	Attribute[] authGetReturnAttributes(String name, Attribute[] attribute);

	/**
	 * Called by the server - just used to validate the attributes. This must be implemented by user's program.
	 * 
	 * @param name
	 *            sender's IP address and port
	 * @param list
	 *            attributes sent in from the NAS or Proxy of the client
	 * @param secret
	 *            the secret of the client's NAS
	 * @param authenticator
	 *            the authenticator
	 * @throws AccessRejectException
	 * @throws AccessDropException
	 */
	void authCheckAttributes(String name, Attribute[] list, byte[] secret, byte[] authenticator)
			throws AccessRejectException, AccessDropException;

	/**
	 * Called by the server -- return the attribute for the accounting request. This method can implement any type of accounting.
	 * 
	 * @param name
	 *            sender's IP address and port
	 * @param attribute
	 *            attributes sent in from the NAS or Proxy of the client
	 * @return the attributes to return
	 */
	Attribute[] acctGetReturnAttributes(String name, Attribute[] attribute);
}
