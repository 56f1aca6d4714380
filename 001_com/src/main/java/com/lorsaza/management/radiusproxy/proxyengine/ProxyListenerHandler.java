/*
 * Routes proxied packets to registered listeners by packet code, and picks which target server a
 * session's packet goes to. Listeners register through setProxyEngineListener, which adds each one
 * to a Vector for every code it reports and returns an integer handle kept in handles for later
 * removal. changeProxy and changeResponse pass the attribute list to the matching listeners
 * through callListeners and return the same array they were given. changeProxy also sets
 * info.radiusToAssign from getRadiusTagretId, which reads the NAS record's current target index
 * and advances it on failover; retxMaintenance resets those indices to zero. logs must set dbg
 * before the other methods run, because they log through it.
 */
package com.lorsaza.management.radiusproxy.proxyengine;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.radiusproxy.ProxyLog;
import com.lorsaza.management.radiusproxy.database.DatabaseFactory;
import com.lorsaza.management.radiusproxy.database.NasRecord;
import com.lorsaza.management.radiusproxy.database.RadiusTargetRecord;
import com.lorsaza.management.radiusproxy.theorem.radserver.Attribute;
import com.lorsaza.management.radiusproxy.theorem.radserver.LogImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.ProxyImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.SessionData;
import com.lorsaza.management.radiusproxy.theorem.radserver.SessionDataManager;

import java.util.HashMap;
import java.util.Vector;

/* 
 * Encapsulate the ProxyEngineListener objects.
 */
public class ProxyListenerHandler extends ProxyImpl implements
		ProxyListenerReg {

	/** Listener list indices; the trailing comments give the matching packet code. */
	protected static final int NUM_OF_PACKET_TYPES = 9;
	protected static final int ACCESS_REQUEST_INDEX = 0;           //   1
	protected static final int ACCESS_ACCEPT_INDEX = 1;            //   2
	protected static final int ACCESS_REJECT_INDEX = 2;            //   3
	protected static final int ACCESS_CHALLENGE_INDEX = 3;         //  11
	protected static final int ACCOUNTING_REQUEST_INDEX = 4;       //   4
	protected static final int ACCOUNTING_RESPONSE_INDEX = 5;      //   5
	protected static final int COA_REQUEST_INDEX = 6;              //  43
	protected static final int COA_ACK_INDEX = 7;                  //  44
	protected static final int COA_NAK_INDEX = 8;                  //  45
	
	/**
	 * One Vector per packet code, indexed by the *_INDEX constants, so a listener that reports
	 * several codes sits in several Vectors. The constructor fills every slot, so callListeners
	 * never meets a null slot.
	 */
	Vector[] listeners = null;
	/**
	 * Maps each Integer handle returned by setProxyEngineListener to its listener, so removal
	 * needs only the handle.
	 */
	HashMap handles = new HashMap();
	/**
	 * Last handle issued. Handles count up from 1 and are not reused, so the first registration
	 * gets 1.
	 */
	int lastHandle = 0;

	/**
	 * Assigned only by logs(), and null until then.
	 */
	ProxyLog dbg;
	private SessionDataManager sessionDataMgr;
	private DatabaseFactory dbFactory;
	
	public ProxyListenerHandler(
			SessionDataManager sessionDataManager, DatabaseFactory _dbFactory) {

		sessionDataMgr = sessionDataManager;
		dbFactory = _dbFactory;
		listeners = new Vector[NUM_OF_PACKET_TYPES];
		for (int i = 0; i < NUM_OF_PACKET_TYPES; i++) {
			listeners[i] = new Vector();
		}
	}
	
	/**
	 * Synchronized with removeProxyEngineListener so that handles and the listener Vectors change
	 * together. A listener reporting codes {1, 4} is appended to listeners[0] and listeners[4] and
	 * gets the next handle. A null array, or any code without a slot, returns -1 and issues no
	 * handle.
	 */
	public synchronized int setProxyEngineListener(
			ProxyEngineListener listener) {

		int[] packetIds = listener.getRegisteredTypes();
		if (null == packetIds) {
			return -1;
		}
		for (int i = 0; i < packetIds.length; i++) {
			int index = packerIdToIndex(packetIds[i]);
			if (index < 0) {
				return -1;
			}
			listeners[index].addElement(listener);
		}

		//assign handle value to this listener
		lastHandle++;
		// The handle is boxed as an Integer; removal builds an equal Integer, so the HashMap
		// lookup matches by value.
		handles.put(new Integer(lastHandle), listener);
		return lastHandle;
	}

	/**
	 * Maps a packet code to its slot in listeners; for example, 11 maps to 3. Any other code gives
	 * -1, which setProxyEngineListener treats as failure.
	 */
	private int packerIdToIndex(int packetId) {
		switch (packetId) {
		case 1:
			return ACCESS_REQUEST_INDEX;
		case 2:
			return ACCESS_ACCEPT_INDEX;
		case 3:
			return ACCESS_REJECT_INDEX;
		case 11:
			return ACCESS_CHALLENGE_INDEX;
		case 4:
			return ACCOUNTING_REQUEST_INDEX;
		case 5:
			return ACCOUNTING_RESPONSE_INDEX;
		case 43:
			return COA_REQUEST_INDEX;
		case 44:
			return COA_ACK_INDEX;
		case 45:
			return COA_NAK_INDEX;
		default: 
			return -1;
		}
	}
	
	/**
	 * An unknown handle does nothing. Otherwise the listener is taken out of every slot.
	 * removeElement drops only the first equal entry in each Vector, so a listener registered
	 * twice loses one entry per slot for each handle removed.
	 */
	public synchronized void removeProxyEngineListener(int handle) {

		Integer val = new Integer(handle);
		Object listener = handles.remove(val);
		if (null != listener) {
			for (int i = 0; i < NUM_OF_PACKET_TYPES; i++) {
				listeners[i].removeElement(listener);
			}
		}
	}

	/**
	 * Chooses the target for this session and stores it in info.radiusToAssign before the
	 * listeners run. Any exception from getRadiusTagretId, such as a NAS with no targets, leaves
	 * the target null.
	 */
	public Attribute[] changeProxy(
			String name,
			int packetType,
			Attribute[] list,
			byte[] secret,
			byte[] authenticator,
			SessionData info) {

		dbg.trace(2, "ProxyListenerHandler", new String("devuser>> name: "+name+" nasId: "+info.nas));
		String radiusId;
		try {
			radiusId = getRadiusTagretId(info,packetType);
		} catch (Exception e) {
			radiusId = null;
		}
		// When the chosen target equals the session's current one, null is stored, so a non-null
		// radiusToAssign always names a different target.
		if (info.radius != null && radiusId != null && radiusId.equals(info.radius.NASIdentifier)) {
			radiusId = null;
		}
		info.radiusToAssign = radiusId;
		// Listeners receive the request's name argument here, while changeResponse passes
		// info.userName from the session.
		callListeners(name,info.nas.NASIdentifier, packetType, list,secret,authenticator);
		return list;
	}

	public Attribute[] changeResponse(
			int packetType, 
			Attribute[] list,
			byte[] secret,
			byte[] authenticator,
			SessionData info) {

		dbg.trace(2, "ProxyListenerHandler", new String("devuser<< name: "+info.userName+" nasId: "+info.nas+" dest:"+info.radius));
		callListeners(info.userName,info.nas.NASIdentifier, packetType, list, secret, authenticator);
		return list;
	}

	public void logs(LogImpl svrLog, LogImpl dbgLog) {
		// The cast requires dbgLog to be a ProxyLog; any other LogImpl throws ClassCastException.
		dbg = (ProxyLog)dbgLog;
	}

	/**
	 * Codes 1, 2, 3, 11 and 0 select the authentication target list. Every other code, including
	 * 4, 5 and 43 to 45, uses the accounting list.
	 */
	boolean isAuthentication(int packetType)
	{
		return (packetType == 1 ||
				packetType == 2 ||
				packetType == 11 ||
				packetType == 3 ||
				packetType == 0
				);
	}
	
	/**
	 * Handles three cases: a session with no target yet gets the NAS's current target; a session
	 * past the retransmit threshold may rotate the NAS to its next target; any other session keeps
	 * its current target.
	 */
	String getRadiusTagretId(SessionData info, int packetType)
	{
		// if there were too many re-transmissions, change the target
		NasRecord nas = dbFactory.getDatabase().getNas(info.nas.NASIdentifier);
		
		// New session: with the authentication list [A, B] and current index 1, the method returns
		// B's id.
		if (info.radius == null)  {
			int currentServerIndex = 0;
			Vector radiuses;
			
			if (isAuthentication(packetType)) {
				radiuses = nas.getAuthenticationRadiusTargets();
				currentServerIndex = nas.getCurrentAuthRadiusIndex();
			}
			else {
				radiuses = nas.getAccountingRadiusTargets();
				currentServerIndex = nas.getCurrentAcctRadiusIndex();
			}

			if (radiuses.size() > 0) {
				return ((RadiusTargetRecord)radiuses.elementAt(currentServerIndex)).getId();
			}
			
			throw new RuntimeException("no radius destinations for this NAS: " + info.nas.NASIdentifier);
		}
		
		// Example: list [A, B], index 0, session on A, so the index moves to 1 and B is returned.
		// If another session has already moved the index to 1, this session's A no longer matches
		// B, so the index stays put and B is returned.
		if (info.passedRetransmitCnt(nas.getFailOverThreshold())) {
			//failed! change the radius server
			dbg.trace(2, "RETX", "passed retransmission threshold for " + nas.getId() + " to " + 
					info.radius.NASIdentifier + " id=" + info.nasPacketId);
			
			int currentServerIndex = 0;
			Vector radiuses;
			
			//if we were still looking at the current radius server, switch to the other server,
			//	otherwise someone preceeded us and we should just return that other server's target
			if (isAuthentication(packetType)) {
				radiuses = nas.getAuthenticationRadiusTargets();
				currentServerIndex = nas.getCurrentAuthRadiusIndex();
				
				if (info.radius.NASIdentifier.equals(((RadiusTargetRecord)radiuses.elementAt(currentServerIndex)).getId())) {
					// The modulo wraps the index; with two targets, index 1 goes back to 0.
					currentServerIndex = (currentServerIndex+1) % radiuses.size();
					// The new index is stored on the NAS record, which is what the null-radius
					// branch reads for new sessions until retxMaintenance resets it.
					nas.setCurrentAuthRadiusIndex(currentServerIndex);
				}
			} else {
				radiuses = nas.getAccountingRadiusTargets();
				currentServerIndex = nas.getCurrentAcctRadiusIndex();
				if (info.radius.NASIdentifier.equals(((RadiusTargetRecord)radiuses.elementAt(currentServerIndex)).getId())) {
					currentServerIndex = (currentServerIndex+1) % radiuses.size();
					nas.setCurrentAcctRadiusIndex(currentServerIndex);
				}
			}
			
			if (radiuses.size() > 0) {
				return ((RadiusTargetRecord)radiuses.elementAt(currentServerIndex)).getId();
			}
			
			throw new RuntimeException("no radius destinations for this NAS: " + info.nas.NASIdentifier);
		}
		dbg.trace(2, "RETX", "sending to " + info.radius.NASIdentifier + " id=" + info.nasPacketId);
		// Below the threshold the session keeps its current target, and changeProxy then turns
		// this id into null.
		return info.radius.NASIdentifier;
	}
	
	/**
	 * Calls each listener for the code in registration order. An exception from one listener is
	 * logged and the remaining listeners still run. A code with no case calls no listener and only
	 * writes a trace.
	 */
	private void callListeners(String name, String nasId, int packetType, 
			Attribute[] list, byte[] secret, byte[] authenticator)
	{
		// Strips a single trailing NUL, so "user\0" becomes "user"; a second NUL would remain.
		if (name != null && name.length() > 0 && name.charAt(name.length() - 1) == '\0') {
			name = name.substring(0,name.length() - 1);
		}
		
		int i;

		switch (packetType) {
		case 1:
			for (i = 0; i < listeners[ACCESS_REQUEST_INDEX].size(); i++) {
				try {
					((ProxyEngineListener)listeners[ACCESS_REQUEST_INDEX].elementAt(i)).
					onAccessRequest(name,nasId, list,secret,authenticator);
				}
				catch (Exception e) {
					// Writes the stack trace to standard error and also to dbg, then continues the
					// loop.
					e.printStackTrace();
					dbg.error("ProxyListenerHandler", "error when calling listener:\n" + 
							e.getMessage() + Exceptions.getExceptionDumpString(e, false));
				}
			}
			return;
		case 2:
			for (i = 0; i < listeners[ACCESS_ACCEPT_INDEX].size(); i++) {
				try {
					((ProxyEngineListener)listeners[ACCESS_ACCEPT_INDEX].elementAt(i)).
					onAccessAccept(name,nasId, list,secret,authenticator);
				}
				catch (Exception e) {
					e.printStackTrace();
					dbg.error("ProxyListenerHandler", "error when calling listener:\n" + 
							e.getMessage() + Exceptions.getExceptionDumpString(e, false));
				}
			}
			return;
		case 3:
			for (i = 0; i < listeners[ACCESS_REJECT_INDEX].size(); i++) {
				try {
					((ProxyEngineListener)listeners[ACCESS_REJECT_INDEX].elementAt(i)).
					onAccessReject(name,nasId, list,secret,authenticator);
				}
				catch (Exception e) {
					e.printStackTrace();
					dbg.error("ProxyListenerHandler", "error when calling listener:\n" + 
							e.getMessage() + Exceptions.getExceptionDumpString(e, false));
				}
			}
			return;
		case 4:
			for (i = 0; i < listeners[ACCOUNTING_REQUEST_INDEX].size(); i++) {
				try {
					((ProxyEngineListener)listeners[ACCOUNTING_REQUEST_INDEX].elementAt(i)).
					onAccountingRequest(name,nasId, list,secret,authenticator);
				}
				catch (Exception e) {
					e.printStackTrace();
					dbg.error("ProxyListenerHandler", "error when calling listener:\n" + 
							e.getMessage() + Exceptions.getExceptionDumpString(e, false));
				}
			}
			return;
		case 5:
			for (i = 0; i < listeners[ACCOUNTING_RESPONSE_INDEX].size(); i++) {
				try {
					((ProxyEngineListener)listeners[ACCOUNTING_RESPONSE_INDEX].elementAt(i)).
					onAccountingResponse(name,nasId, list,secret,authenticator);
				}
				catch (Exception e) {
					e.printStackTrace();
					dbg.error("ProxyListenerHandler", "error when calling listener:\n" + 
							e.getMessage() + Exceptions.getExceptionDumpString(e, false));
				}
			}
			return;
		case 11:
			for (i = 0; i < listeners[ACCESS_CHALLENGE_INDEX].size(); i++) {
				try {
					((ProxyEngineListener)listeners[ACCESS_CHALLENGE_INDEX].elementAt(i)).
					onAccessChallenge(name,nasId, list,secret,authenticator);
				}
				catch (Exception e) {
					e.printStackTrace();
					dbg.error("ProxyListenerHandler", "error when calling listener:\n" + 
							e.getMessage() + Exceptions.getExceptionDumpString(e, false));
				}
			}
			return;
		case 43:
			for (i = 0; i < listeners[COA_REQUEST_INDEX].size(); i++) {
				try {
					((ProxyEngineListener)listeners[COA_REQUEST_INDEX].elementAt(i)).
					onCoARequest(name, nasId, list, secret, authenticator);
				}
				catch (Exception e) {
					e.printStackTrace();
					dbg.error("ProxyListenerHandler", "error when calling listener:\n" + 
							e.getMessage() + Exceptions.getExceptionDumpString(e, false));
				}
			}
			return;
		case 44:
			for (i = 0; i < listeners[COA_ACK_INDEX].size(); i++) {
				try {
					((ProxyEngineListener)listeners[COA_ACK_INDEX].elementAt(i)).
					onCoAAck(name, nasId, list, secret, authenticator);
				}
				catch (Exception e) {
					e.printStackTrace();
					dbg.error("ProxyListenerHandler", "error when calling listener:\n" + 
							e.getMessage() + Exceptions.getExceptionDumpString(e, false));
				}
			}
			return;
		case 45:
			for (i = 0; i < listeners[COA_NAK_INDEX].size(); i++) {
				try {
					((ProxyEngineListener)listeners[COA_NAK_INDEX].elementAt(i)).
					onCoANak(name, nasId, list, secret, authenticator);
				}
				catch (Exception e) {
					e.printStackTrace();
					dbg.error("ProxyListenerHandler", "error when calling listener:\n" + 
							e.getMessage() + Exceptions.getExceptionDumpString(e, false));
				}
			}
			return;
		}
		// Reached only for codes that have no case, because every case returns.
		dbg.trace(2, "ProxyListenerHandler", "called with packet type:" + packetType + " name:" + name + " nas:" + nasId);
	}
	
	/**
	 * Sets both target indices to 0 on every NAS returned by getAllNASes, undoing any failover. An
	 * exception is logged through dbg and ends the loop early.
	 */
	public void retxMaintenance()
	{
		//reset every NAS back to its first radius target

		try {
			Vector nases = dbFactory.getDatabase().getAllNASes();
		
			for (int i=0; i<nases.size(); i++) {
				((NasRecord)nases.elementAt(i)).setCurrentAcctRadiusIndex(0);
				((NasRecord)nases.elementAt(i)).setCurrentAuthRadiusIndex(0);
			}

		} catch (Exception e) {
			dbg.exception("ProxyListenerHandler", e);
		}
	}
}
