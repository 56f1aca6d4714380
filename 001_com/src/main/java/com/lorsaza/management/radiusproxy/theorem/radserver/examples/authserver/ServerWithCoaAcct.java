package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import com.lorsaza.management.radiusproxy.theorem.radserver.AccessDropException;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccessRejectException;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccountingImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.Attribute;
import com.lorsaza.management.radiusproxy.theorem.radserver.LogImpl;

/**
 * 
 * You must use with ServerWithCoA since none of the methods are implemented and the full attribute list is returned by default.
 * 
 * 
 */
public class ServerWithCoaAcct extends AccountingImpl {

	protected ServerWithCoA serverWithCoA = null;

	protected void setServerWithCoA(ServerWithCoA server) {
		serverWithCoA = server;
	}

	/**
	 * This is the method called when an accounting packet is received by the server.
	 * 
	 */
	public Attribute[] accounting(String name, Attribute[] attribute) throws AccessRejectException, AccessDropException {
		// Without a linked server or listener, the request attributes are returned as the
		// response.
		Attribute[] retval = attribute;
		if (serverWithCoA != null) {
			ServerWithCoaListener listener = serverWithCoA.getListener();
			if (listener != null)
				retval = listener.acctGetReturnAttributes(name, attribute);
		}
		return retval;
	}

	/**
	 * Empty implementation.
	 * 
	 */
	public void logs(LogImpl svrLog, LogImpl dbgLog) {
	}
}
