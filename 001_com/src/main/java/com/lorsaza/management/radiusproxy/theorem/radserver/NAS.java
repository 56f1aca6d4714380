package com.lorsaza.management.radiusproxy.theorem.radserver;

import java.net.InetAddress;
import java.util.Vector;

/**
 * A RADIUS client (NAS), or a proxy target seen as one: its address, identifier and shared
 * secret, and the sessions in progress with it by RADIUS packet id (0 to 255).
 */
public class NAS {

	public InetAddress NASAddress;
	/** NASAddress as text, filled in by the server when the NAS is added. */
	public String NAS_Address;
	public String NASIdentifier;
	public String secret;
	/** secret in the server's secret encoding, filled in by the server when the NAS is added. */
	public byte[] secretBytes;
	/** When true, requests must carry this NAS's NAS-Identifier. */
	public boolean NASIdEnforced;
	/** NAS-IP-Address value put in the requests proxied for this NAS, when set. */
	public byte[] proxyIP;
	/** NAS-Identifier value put in the requests proxied for this NAS, when set. */
	public byte[] proxyID;

	/**
	 * One slot for each 8-bit RADIUS packet id; & 0xff folds any int into 0 to 255, so -1 and 255
	 * share a slot.
	 */
	private SessionData[] sessions = new SessionData[256];
	private int nextId = 0;

	public NAS(InetAddress address, String identifier, String secret, boolean idEnforced) {
		this.NASAddress = address;
		this.NASIdentifier = identifier;
		this.secret = secret;
		this.NASIdEnforced = idEnforced;
	}

	public synchronized SessionData getSessionData(int packetId) {
		return sessions[packetId & 0xff];
	}

	public synchronized void setSessionData(int packetId, SessionData data) {
		sessions[packetId & 0xff] = data;
	}

	public synchronized void freeSessionData(int packetId) {
		sessions[packetId & 0xff] = null;
	}

	/**
	 * A packet id for a new request to this NAS: the next free one in turn, or the next in turn
	 * when all 256 are in use.
	 */
	public synchronized int assignPacketId(SessionData data) {
		// The search starts after the last id given out, so a just-freed id is not handed out
		// again at once.
		for (int i = 0; i < 256; i++) {
			int id = (nextId + i) & 0xff;
			if (sessions[id] == null) {
				// nextId may reach 256; the & 0xff on the next call wraps it.
				nextId = id + 1;
				return id;
			}
		}
		// Here the id still has a live session, which a later setSessionData for it replaces.
		int id = nextId & 0xff;
		nextId = id + 1;
		return id;
	}

	/** The sessions in progress. */
	public synchronized Vector getAllSessionData() {
		// A snapshot; later changes to the slots do not show in it.
		Vector v = new Vector();
		for (int i = 0; i < sessions.length; i++)
			if (sessions[i] != null)
				v.addElement(sessions[i]);
		return v;
	}
}
