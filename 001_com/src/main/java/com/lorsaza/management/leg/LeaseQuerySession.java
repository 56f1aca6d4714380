/*
 * Holds the state of one outstanding lease query: its id, IDLE or LEASE_QUERY_SENT state, an
 * absolute expiration time, the queried IP taken from an external pull operation, and the servers
 * it was sent to. Instances can be reused through setup, which resets every field first.
 * LeaseQuerySessionMonitor reads expired sessions and uses either the active server or the
 * queried-servers array, depending on the handler's mode.
 */
package com.lorsaza.management.leg;

import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.smm.ExternalPull.ExternalOperation;
import com.lorsaza.management.smm.SubscriberLoginData;

import java.net.InetAddress;

public class LeaseQuerySession {

	/**
	 * Marks a session that is not in use; resetToDefault sets it and the monitor skips sessions
	 * carrying it.
	 */
	public static final int INVALID_ID = -1;

// Lease Query session states
	public static final int IDLE = 1;
	public static final int LEASE_QUERY_SENT = 2;

    // Queried item in the DHCP server
    private long queriedIp = 0;
    
	private int id;
	private long expirationTime = 0;
	
	private int state;
	
	private InetAddress activeServer = null; // used in active-standby mode
	private InetAddress[] queriedServers = null;
    private ExternalOperation operation = null;
	
	public long getQueriedIp() {
		return queriedIp;
	}

	public LeaseQuerySession() {
		resetToDefault();
	}

	/**
	 * this() runs resetToDefault first, so the id assigned after it is not overwritten.
	 */
	public LeaseQuerySession(int id) {
		this();
		this.id = id;
	}
	
	public LeaseQuerySession(int id, ExternalOperation operation) throws IllegalArgumentException {
		this(id);
		setOperation(operation);
	}
	
	public void resetToDefault() {
		state = IDLE;
		id = INVALID_ID;
		expirationTime = 0;
		queriedIp = 0;
		activeServer = null;
		queriedServers = null;
		operation = null;
	}
	
	/**
	 * Because the reset also clears the operation and queried IP, setOperation must be called
	 * after setup, not before.
	 */
	public void setup(int id) {
		resetToDefault();
		this.id = id;
		setSessionStateIdle();
	}
	
	public int getId() {
		return id;
	}

	/**
	 * Only this setter is synchronized; the readers of state are not.
	 */
	public synchronized void setSessionState(int state) {
		this.state = state;
	}
	
	public void setSessionStateIdle() {
		setSessionState(IDLE);
	}

	public void setSessionStateLeaseQuerySent() {
		setSessionState(LEASE_QUERY_SENT);
	}

	public boolean isInLeaseQuerySentState() {
		return state == LEASE_QUERY_SENT;
	}
	
   	public String getStateAsString() {
		String res = "";
		
		if(state == IDLE) {
			return "IDLE";
		}
		if(state == LEASE_QUERY_SENT) {
			return "LEASE_QUERY_SENT";
		}
		
		return "unknown state" + '(' + state +')'; 
		
	}

    public void setExpirationTime(int expiredInSec) {
        // The 1000L makes the product a long, so large second values don't overflow int; e.g. 30
        // gives now + 30000 ms.
        expirationTime = System.currentTimeMillis() + expiredInSec * 1000L;
    }
    
    public long getExpirationTime() {
    	return expirationTime;
    }
    
    /**
     * Strictly later than the deadline; a reset session with expirationTime 0 counts as expired at
     * once.
     */
    public boolean isSessionExpired() {
    	return System.currentTimeMillis() > expirationTime;
    }

	public void setQueriedServers(InetAddress[] servers) {
		queriedServers = servers;
		
	}

	public InetAddress[] getQueriedServers() {
		return queriedServers;
	}

	public void setActiveServer(InetAddress server) {
		activeServer = server;
	}
	
	public InetAddress getActiveServer() {
		return activeServer;
	}
	
	public ExternalOperation getOperation() {
		return operation;
	}
	
	public void setOperation(ExternalOperation operation) throws IllegalArgumentException {
		// A null operation is rejected before any field changes.
		if(operation == null) {
			throw new IllegalArgumentException("Invalid external pull operation");
		}
		
		this.operation = operation;
		
		SubscriberLoginData queriedData = operation.getQueriedSubData();
		if(queriedData != null && queriedData.mappings != null) {
			// Only the first mapping is used; it is parsed as a range and its IP address is kept
			// as a long.
			queriedIp = IPUtilities.parseToRange(queriedData.mappings[0]).getIpAddr(); 
		}
		else {
			throw new IllegalArgumentException("Invalid IP range in the external pull operation");
		}
	}
    	
	public String toString() {
		String res = "";
		
		res +=  "ID=" + getId() +
				", state=" + getStateAsString() +
				", expired at=" + LeaseQueryUtil.getTimeAsString(getExpirationTime()) + "(" + getExpirationTime() + ')' 
				; 
		return res;
	}
}
