package com.lorsaza.management.radiusproxy.theorem.radserver;

import java.net.InetAddress;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The state of one RADIUS server, shared by its receivers and sessions: the configured NAS and
 * proxy targets, the handlers, logs, statistics, and the settings.
 */
public class G {

	public Hashtable<InetAddress, NAS> NASIpList;
	public Hashtable<String, NAS> NASIdList;
	public Hashtable<String, ProxyTarget> proxyIdList;
	public Hashtable<InetAddress, ProxyTarget> proxyIpList;
	public Hashtable<String, NAS> proxyNASIdList;
	public Hashtable<InetAddress, NAS> proxyNASIpList;
	public Vector<InetAddress> dbgLogFilter;

	public AccessImpl access;
	public AccountingImpl accounting;
	public ProxyImpl proxy;
	public EncryptImpl encrypt;
	public SnoopImpl snoop;
	public ExtendedPacketImpl extendedPacketHandler;

	public LogImpl svrLog;
	public LogImpl dbgLog;

	public RADIUSReceiver authReceiver;
	public RADIUSReceiver acctReceiver;
	public RADIUSReceiver coaReceiver;
	public Thread authThread;
	public Thread acctThread;
	public Thread coaThread;

	public SessionManager sessionMgr;
	public SessionDataManager sessionDataManager;
	public PacketTypeList packetTypeList;
	public RADIUSStats stats;
	public SNMPStats snmpstats;

	/** This server's address, realm and ports. */
	public ProxyTarget info;
	/** Proxy-State signature that marks the packets this server proxied. */
	public Attribute proxySignature;
	/** The date the server stops working, if there is one. */
	public Date radiusn;

	public int maxPackets;
	public int minPackets;
	/**
	 * 4096 is the largest packet RADIUS allows; it is also RADIUSClient's default.
	 */
	public int maxPacketSize = 4096;
	/**
	 * 3799 is the standard CoA and Disconnect port (RFC 5176).
	 */
	public int coaPort = 3799;
	public boolean coaEnable;
	public boolean multihomedAll;
	public boolean listenOnly;
	public boolean sendResponseWhenListenOnly;
	public boolean proxyAll;
	public boolean checkUsrAndPasswdOnAccess;
	/** Separates the user name from the realm that selects a proxy target. */
	public char proxyCharacter = '@';
	public String passEnc;
	/**
	 * The server's secret encoding, in which NAS.secretBytes holds the secret.
	 */
	public String secretEnc;
	/**
	 * One shared array; writing into it would change it for every user.
	 */
	public byte[] emptyAuthenticator = new byte[16];
}
