/*
 * Declares a three-call contract: set up with a log, a host and a port, then log subscribers into
 * and out of a domain, reporting success as a boolean.
 */
package com.lorsaza.management.radiusproxy.LorsaZaApi;

import com.lorsaza.management.radiusproxy.ProxyLog;
import com.lorsaza.management.radiusproxy.database.SubscriberRecord;

public interface LorsaZaApiOperations {

	public abstract void init(ProxyLog log, String UMhost, String port);
	
	public abstract boolean logout(SubscriberRecord subscriber, String domain);
	
	public abstract boolean login(SubscriberRecord subscriber, String domain);

}
