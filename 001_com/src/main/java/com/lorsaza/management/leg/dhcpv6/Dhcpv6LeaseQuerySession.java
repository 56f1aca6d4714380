/*
 * Holds the state of one outstanding lease query: its id, idle or query-sent state, expiry
 * deadline, queried IP, the servers involved, the external operation that asked, and reply
 * counters. resetToDefault returns the object to an idle session with an invalid id, and setup(id)
 * makes the same object ready for a new query. The watcher reads the id, expiry and servers to
 * handle timeouts.
 */
package com.lorsaza.management.leg.dhcpv6;

import com.lorsaza.management.leg.LeaseQueryUtil;
import com.lorsaza.management.smm.ExternalPull.ExternalOperation;
import com.lorsaza.management.smm.SubscriberLoginData;

import java.net.InetAddress;

public class  Dhcpv6LeaseQuerySession {

	/**
	 * Marks a session that is not in use; the watcher skips expired sessions that carry this id.
	 */
	public static final int INVALID_ID = -1;
	private int id;
	private long expirationTime = 0;
	public static final int IDLE = 1;
	public static final int LEASE_QUERY_SENT = 2;
	private int state;
	private String queriedIp = null;
	private InetAddress activeServer = null;
	private InetAddress[] queriedServers = null;
	private ExternalOperation operation = null;
	private int replyCount = 0;
	private boolean isActiveReplyReceived = false;

	public String getQueriedIp() {
		return queriedIp;
	}
	public Dhcpv6LeaseQuerySession() {
		resetToDefault();
	}
	public Dhcpv6LeaseQuerySession(int id) {
		this();
		this.id = id;
	}
	public Dhcpv6LeaseQuerySession(int id, ExternalOperation operation) throws IllegalArgumentException {
		this(id);
		setOperation(operation);
	}
	public void resetToDefault() {
		state = IDLE;
		id = INVALID_ID;
		expirationTime = 0;
		queriedIp = null;
		activeServer = null;
		queriedServers = null;
		operation = null;
		replyCount = 0;
		isActiveReplyReceived = false;
	}
	public void setup(int id) {
		resetToDefault();
		this.id = id;
		setSessionStateIdle();
	}
	public int getId() {
		return id;
	}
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
		return (state==LEASE_QUERY_SENT);
	}
	public String getStateAsString() {
		if(state==IDLE)
			return "IDLE";
		else if(state==LEASE_QUERY_SENT)
			return "LEASE_QUERY_SENT";
		return "unknown state("+state+")";
	}
	public void setExpirationTime(int expiredInSec) {
		// The cast to long happens before the multiplication, so large second counts do not
		// overflow int; for example, 5 seconds at clock 1000000 ms gives a deadline of 1005000.
		expirationTime = System.currentTimeMillis() + (long) expiredInSec*1000;
	}
	public long getExpirationTime() {
		return expirationTime;
	}
	/**
	 * True only strictly after the deadline; a reset session has a deadline of 0, so it always
	 * reads as expired.
	 */
	public boolean isSessionExpired() {
		return (System.currentTimeMillis() > expirationTime);
	}
	public void setQueriedServers(InetAddress[] servers) {
		queriedServers = servers;
	}
	public InetAddress[] getQueriedServers() {
		return queriedServers;
	}
	public void setActiveServer( InetAddress server ) {
		activeServer = server;
	}
	public InetAddress getActiveServer() {
		return activeServer;
	}
	public ExternalOperation getOperation() {
		return operation;
	}
	/**
	 * Rejects a null operation, and one whose queried data or mappings are absent; otherwise the
	 * first mapping becomes the queried IP. The operation is stored before the mapping check, so
	 * it stays set even when that check throws.
	 */
	public void setOperation(ExternalOperation operation) throws IllegalArgumentException {
		if(operation==null) {
			throw new IllegalArgumentException("Invalid external pull operation");
		}
		this.operation = operation;
		
		SubscriberLoginData queriedData = operation.getQueriedSubData();
		
		if(queriedData!=null && queriedData.mappings!=null) {
			queriedIp = queriedData.mappings[0];
		} else {
			throw new IllegalArgumentException("Invalid IP range in the external pull operation");
		}
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ID=");
		sb.append(getId());
		sb.append(", state=");
		sb.append(getStateAsString());
		sb.append(", expired at=");
		sb.append(LeaseQueryUtil.getTimeAsString(getExpirationTime()));
		sb.append("(");
		sb.append(getExpirationTime());
		sb.append(")");
		return sb.toString();
	}	
	public int getReplyCount() {
		return replyCount;
	}
	public void incrementReplyCount() {
		replyCount++;
	}
	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}
	public boolean isActiveReplyReceived() {
		return isActiveReplyReceived;
	}
	public void setActiveReplyReceived(boolean isActiveReplyReceived) {
		this.isActiveReplyReceived = isActiveReplyReceived;
	}
}
