package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import com.lorsaza.management.radiusproxy.theorem.radserver.AccessDropException;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccessImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccessRejectException;
import com.lorsaza.management.radiusproxy.theorem.radserver.Attribute;
import com.lorsaza.management.radiusproxy.theorem.radserver.LogImpl;

/**
 * This must be used with ServerWithCoA since none of the methods are implemented and the full attribute list is returned by default.
 * 
 * <p>
 * The getAttributes() method is overridden to use the listener.
 * 
 *
 */
public class ServerWithCoaAccess extends AccessImpl {

	protected ServerWithCoA serverWithCoA = null;

	void setServerWithCoA(ServerWithCoA server) {
		serverWithCoA = server;
	}

	/**
	 * Call the listener interface defined in ServerWithCoA class.
	 * 
	 */
	public Attribute[] getAttributes(String name, Attribute[] attribute) {
		// Without a linked server or listener, the request attributes are echoed back.
		Attribute[] retval = attribute;
		if (serverWithCoA != null) {
			ServerWithCoaListener listener = serverWithCoA.getListener();
			if (listener != null)
				retval = listener.authGetReturnAttributes(name, attribute);
		}
		return retval;
	}

	/**
	 * Empty implementation.
	 * 
	 */
	public void logs(LogImpl svrLog, LogImpl dbgLog) {
	}

	/**
	 * Call the listener interface defined in ServerWithCoA class.
	 * 
	 */
	public String getPassword(String name, Attribute[] list, byte[] secret,
			byte[] authenticator) throws AccessRejectException,
			AccessDropException {
		if (serverWithCoA != null) {
			ServerWithCoaListener listener = serverWithCoA.getListener();
			if (listener != null)
				listener.authCheckAttributes(name, list, secret, authenticator);
		}

		return null;
	}

	/**
	 * Empty implementation.
	 * 
	 */
	public Attribute[] getAccessChallenge(String name, Attribute[] list,
			byte[] secret, byte[] authenticator) throws AccessRejectException,
			AccessDropException {
		return null;
	}
}
