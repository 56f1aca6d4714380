/*
 * Keeps a bounded FIFO of reusable lease query requests that all share one client id option.
 * setMaxObjects fills the pool with that many new requests, getObject takes one out, and
 * returnObjectToPool puts one back; additions are serialized on sessionLock.
 */
package com.lorsaza.management.leg.dhcpv6;

import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.dhcpv6.option.DhcpClientIdOption;

import org.apache.log4j.Logger;

public class Dhcpv6RequestObjectPool {
	ObjectFIFO availableObjects = null;
	private static final int DEFAULT_MAX_POOL_SESSION = 1024;
	DhcpClientIdOption dhcpv6ClientIdOption = null;
	
	Object sessionLock = new Object();
    private static Logger logcat = Logger.getLogger(Dhcpv6RequestObjectPool.class);

	public Dhcpv6RequestObjectPool(DhcpClientIdOption dhcpv6ClientIdOption) {
		availableObjects = new ObjectFIFO(DEFAULT_MAX_POOL_SESSION, true);
		this.dhcpv6ClientIdOption = dhcpv6ClientIdOption;
	}
	public void setMaxObjects(int max) {
		fillUpSessions(max);
	}
	/**
	 * Counts an attempt even when the add is interrupted, so at most max requests are added.
	 */
	protected void fillUpSessions(int max){
		int count = 0;
		while (max != count){
			synchronized (sessionLock) {
				try {
					availableObjects.add(new Dhcpv6LeaseQueryRequest(dhcpv6ClientIdOption));
				} catch (InterruptedException e) {
				}
				count++;
			}
		}
	}
	public Dhcpv6LeaseQueryRequest getObject() {
		
		Dhcpv6LeaseQueryRequest s = null;
		try {
			// Returns null if interrupted while removing.
			s = (Dhcpv6LeaseQueryRequest) availableObjects.remove();
		} catch (InterruptedException e) {
		}
		return s;
	}
	
	public void returnObjectToPool(Dhcpv6LeaseQueryRequest s) {
		// A null return from getObject can be passed back here and is ignored.
		if (s != null)  {
			synchronized (sessionLock) {
				try {
					availableObjects.add(s);
				} catch (InterruptedException e) {
					logcat.error("Unable to add lease query object. "+e.getMessage());
				}
			}
		}
	}
}
