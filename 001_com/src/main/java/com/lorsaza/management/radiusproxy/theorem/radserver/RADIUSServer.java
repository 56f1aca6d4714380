package com.lorsaza.management.radiusproxy.theorem.radserver;

import com.lorsaza.management.radiusproxy.theorem.misc.MersenneTwister;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Configure it in this order: logs, server info and impls first, then the start methods. Each
 * start method refuses to run while these are missing.
 */
public class RADIUSServer {

	// RADIUS Sever Version
	public static final String	Version = "2.46";

	public static final int		SL_SUCCESS			= 1;	// log success events
	public static final int		SL_FAILURE			= 2;	// log failure events
	public static final int		SL_BOTH				= 3;	// log success & failure events
	public static final int		SL_NONE				= 0;

	public static final int		DEFAULT_MAX_PACKETS	= 50;

	// Default ports and RADIUS packet types
	public static final int		AUTH_PORT				= 1812;
	public static final int		ALT_AUTH_PORT			= 1645;
	public static final int		ACCT_PORT				= 1813;
	public static final int		ALT_ACCT_PORT			= 1646;
	public static final int		ACCESS_REQUEST			= 1;
	public static final int		ACCESS_ACCEPT			= 2;
	public static final int		ACCESS_REJECT			= 3;
	public static final int		ACCOUNTING_REQUEST		= 4;
	public static final int		ACCOUNTING_RESPONSE		= 5;
	public static final int		ACCESS_CHALLENGE		= 11;
	public static final int		STATUS_SERVER			= 12;
	public static final int		STATUS_CLIENT			= 13;
	public static final int		RESERVED				= 255;

	/**
	 * This same G instance is passed to every RADIUSReceiver started by this class.
	 */
	protected G					g						= new G();

	/**************************************************************************/
	public RADIUSServer()
	{
		g.NASIpList			= new Hashtable<InetAddress, NAS>();
		g.NASIdList			= new Hashtable<String, NAS>();
		g.proxyIdList		= new Hashtable<String, ProxyTarget>();
		g.proxyIpList		= new Hashtable<InetAddress, ProxyTarget>();
		g.proxyNASIdList	= new Hashtable<String, NAS>();
		g.proxyNASIpList	= new Hashtable<InetAddress, NAS>();
		g.dbgLogFilter		= new Vector<InetAddress>();
		g.maxPackets		= DEFAULT_MAX_PACKETS;
		g.minPackets		= 1;
		setMultihome(true); // List all available network interface addrs.

		g.packetTypeList	= new PacketTypeList();

		// Default authentication packet types (direction: 1 = request, 0 = response).
		addAuthPacketType(ACCESS_REQUEST, 1);
		addAuthPacketType(ACCESS_ACCEPT, 0);
		addAuthPacketType(ACCESS_REJECT, 0);
		addAuthPacketType(ACCESS_CHALLENGE, 0);

		// Default accounting packet types.
		addAcctPacketType(ACCOUNTING_REQUEST, 1);
		addAcctPacketType(ACCOUNTING_RESPONSE, 0);

		// Default CoA packet types.
		handleCoAPacketTypes();

		// When the RADIUS Server is created, it creates a new statistics summary accumulator
		// Once the server is running, this accumulator can be accessed using getStats().
		g.stats = new RADIUSStats();

		// PAP, CHAP Passwords may require UNICODE or other encodings.
		// Call setPasswordEncoding() to set the password & secret encodings.
		// If you need to customrize these, over-ride the setXXXEncoding methods.

		// Java still encodes Strings internally as UTF-16.  Specifying UTF8 doesn't
		// change the internal Java encoding.  It only tells RADIUS to encode/decode
		// passwords and secret strings using the UTF8 encoding.
		g.passEnc = g.secretEnc = "UTF8";
		// Only secretEnc is tested, which is enough because both fields hold the same name at this
		// point.
		if (!testEnc(g.secretEnc)) // Make sure these encodings are supported
		{
			System.err.println("Warning: Can't use UNICODE character encoding for: "+g.secretEnc+". Using platform default encoding");
			g.passEnc = g.secretEnc = System.getProperty("file.encoding");
		}

		if (g.radiusn != null) // If there is an expiration date ...
		{
			// The remaining time is truncated to whole days. With 36 hours left this prints 1 day.
			// With 20 hours left it gives 0, which falls through to the seconds branch and prints
			// 72000 seconds.
			long days = ((g.radiusn.getTime() - (new Date()).getTime()+1) / 86400000L);
			if (days > 0)
			{
				System.err.println("The RADIUS server API will expire in "+days+" days.");
			}
			else
			{
				long seconds = (g.radiusn.getTime() - (new Date()).getTime()) / (1000L);
				if (seconds >= 0)
				{
					System.err.println("The RADIUS server API will expire in "+seconds+" seconds.");
				}
				else
				{
					System.err.println("The RADIUS server API has expired.");
					// System.exit ends the whole JVM, not only this server, and it happens inside
					// the constructor.
					System.exit(1);
				}
			}
		}

		g.snmpstats	= new SNMPStats();
	}

	protected void handleCoAPacketTypes()
	{
		// Default Packet types: CoA request, ACK and NAK
		addCoAPacketType(43, 1);
		addCoAPacketType(44, 0);
		addCoAPacketType(45, 0);
	}

	/**************************************************************************/
	/** Starts the RADIUS Server, listening for authentication requests.
	 *  If the Authentication Handler is not set, the server is not started.
	 */
	public void startAuthenticationServer()
	{
		startAuthenticationServer(false);
	}

	/** Starts the RADIUS Server, listening for authentication requests.
	 *  If the Authentication Handler is not set, the server is not started.
	 *
	 *  @param singleThread Only 1 thread is created for this port.
	 */
	public void startAuthenticationServer(boolean singleThread)
	{
		if (g.listenOnly)
		{
			g.svrLog.write("RADIUS in listenOnly mode, authentication server is off");
			return;
		}

		if (g.access == null)
		{
			g.svrLog.write("AccessImpl not set up.  Quitting.");
			return;
		}

		// This also hands the logs to the impls and calls startSessions, and it repeats on every
		// start call. It must run before the receiver is created so that the impls have their logs
		// before the first packet.
		if (!startServerChecks(singleThread))
		{
			return;
		}

		g.authReceiver = new RADIUSReceiver(g, g.info.authPort, singleThread);
		g.authThread = new Thread(g.authReceiver, "Access Receiver");
		g.authThread.start();

		g.snmpstats.initAuthStartTime();
	}

	/**************************************************************************/
	/** Returns the original instance of the access implementation which was set
	 *  by the setAccessImplFactory method.  This way the proxy/access
	 *  implementation has a way to access objects & data from the original
	 *  RADIUS Server.
	 *
	 *  @return The original access implementation which was 'setup' for this
	 *  instance of the RADIUS Server
	 */
	public AccessImpl getAccessImpl()
	{
		return g.access;
	}

	public AccountingImpl getAccountingImpl()
	{
		return g.accounting;
	}

	/**************************************************************************/
	/** Start up the accounting server if it's set up.
	 */
	public void startAccountingServer()
	{
		startAccountingServer(false);
	}

	/** Start up the accounting server if it's set up.
	 *
	 *  @param singleThread Only 1 thread is created for this port.
	 */
	public void startAccountingServer(boolean singleThread)
	{
		// Unlike the authentication path, a missing server log is tolerated here. The message is
		// simply dropped.
		if (g.accounting == null)
		{
			if (g.svrLog != null)
			{
				g.svrLog.write("AccountingImpl not set up.  Quitting.");
			}
			return;
		}

		if (!startServerChecks(singleThread))
		{
			return;
		}

		// setServerInfo replaces a zero acctPort with 1813, so this branch is only skipped if
		// g.info is set some other way.
		if (g.info.acctPort != 0)
		{
			g.acctReceiver = new RADIUSReceiver(g, g.info.acctPort, singleThread);
			g.acctThread = new Thread(g.acctReceiver, "Accounting Receiver");
			g.acctThread.start();

			g.snmpstats.initAcctStartTime();
		}
	}

	/**
	 * The server log is checked first because every later failure message is written to it.
	 */
	private boolean startServerChecks(boolean singleThread)
	{
		if (g.svrLog == null)
		{
			System.err.println("Server Log is not defined.  Quitting.");
			return false;
		}

		if (g.dbgLog == null)
		{
			g.svrLog.write("Debug Log not set up.  Quitting.");
			return false;
		}

		if (g.info == null)
		{
			g.svrLog.write("Server Information is not set up.  Missed call to RADIUSServer.setServerInfo().  Quitting.");
			return false;
		}

		informImpls();

		startSessions(singleThread);

		return true;
	}

	/**************************************************************************/
	/** Starts the RADIUS Server, listening for CoA requests.
	 */
	public void startCoAServer(boolean singleThread)
	{
		if (!startServerChecks(singleThread))
		{
			return;
		}

		// The CoA receiver is only started when CoA handling is enabled.
		if (g.coaEnable)
		{
			g.coaReceiver = new RADIUSReceiver(g, g.coaPort, singleThread);
			g.coaThread = new Thread(g.coaReceiver, "CoA Receiver");
			g.coaThread.start();
		}
	}

	public void startCoAServer()
	{
		startCoAServer(false);
	}

	/**************************************************************************/
	/** Sets the server information.
	 *  The information given here is used by the accounting and proxy
	 *  functions and for the Signature.
	 */
	public void setServerInfo(InetAddress ipServer, String realm, int authPort, int acctPort)
	throws IOException
	{
		// A zero port means the default. Defaults are applied before the range check, so 0 becomes
		// 1812 or 1813 and any other value must be 1 to 65535. For example, authPort 1813 with
		// acctPort 0 gives two equal ports and throws.
		if (authPort == 0)
		{
			authPort = AUTH_PORT;
		}
		if (authPort <= 0 || authPort > 65535)
		{
			throw new IOException("Bad server Authentication port number: "+authPort);
		}

		if (acctPort == 0)
		{
			acctPort = ACCT_PORT;
		}
		if (acctPort <= 0 || acctPort > 65535)
		{
			throw new IOException("Bad server Accounting port number: "+acctPort);
		}

		if (authPort == acctPort)
		{
			throw new IOException("Bad server port numbers - Authentication & Accounting ports are the same.");
		}

		// g.info is replaced as a whole. Running receivers keep the port numbers they were built
		// with, but the stop methods send their wake packet to the ports in the new g.info. Call
		// this before any start method and not again while receivers are running.
		g.info = new ProxyTarget();
		g.info.authPort		= authPort;
		g.info.acctPort		= acctPort;
		g.info.targetAddr	= ipServer;
		g.info.targetName	= realm;

		// Set the "Proxy" signature
		new MersenneTwister(0);
		byte[] rand = MersenneTwister.nextBytes();
		MD5 md = new MD5();
		md.update(rand);
		rand = md.digest();

		// The signature is 8 bytes: the ASCII bytes 'I' and 'R', then the first six bytes of the
		// 16-byte MD5 digest of the random bytes. It is stored as an Attribute of type 1. Each
		// call to setServerInfo makes a new signature.
		byte[] sig = new byte[8];
		sig[0] = (byte)'I';
		sig[1] = (byte)'R';
		sig[2] = rand[0];
		sig[3] = rand[1];
		sig[4] = rand[2];
		sig[5] = rand[3];
		sig[6] = rand[4];
		sig[7] = rand[5];
		g.proxySignature = new Attribute(1, sig);
	}

	/**************************************************************************/
	/** Stops the RADIUS Server Authentication receivers.
	 */
	public void stopAuthenticationServer()
	{
		// Stopping takes three steps in this order: the receiver's stop flag first, so no new
		// request is accepted, then the interrupt, then a dummy datagram to the server's own port.
		// A thread blocked in DatagramSocket.receive is not woken by an interrupt alone. The
		// fields stay non-null, so a second call sends another packet.
		if (g.authThread != null)
		{
			g.authReceiver.stop(); // Prevent further authentications
			g.authThread.interrupt(); // Wake up waiting thread.
			sendPacket(g.info.authPort);
		}

		// The SNMP start time is cleared even when the authentication receiver was never started.
		g.snmpstats.clearAuthStartTime();
	}

	/**************************************************************************/
	/** Stops the RADIUS Server Accounting receivers.
	 */
	public void stopAccountingServer()
	{
		if (g.acctThread != null)
		{
			g.acctReceiver.stop(); // Prevent further accountings
			g.acctThread.interrupt(); // Wake up waiting thread.
			sendPacket(g.info.acctPort);
		}

		g.snmpstats.clearAcctStartTime();
	}

	/**************************************************************************/
	/** Stops the RADIUS Server CoA receivers.
	 */
	public void stopCoAServer()
	{
		if (g.coaThread != null)
		{
			g.coaReceiver.stop();
			g.coaThread.interrupt();
			sendPacket(g.coaPort);
		}
	}

	/**************************************************************************/
	/** Closes all log files.
	 *  Used normally to shutdown a server.
	 */
	public void closeLogFiles()
	{
		if (g.dbgLog != null)
		{
			g.dbgLog.close();
		}
		g.dbgLog = null;

		if (g.svrLog != null)
		{
			g.svrLog.close();
		}
		g.svrLog = null;
	}

	/**************************************************************************/
	/** Stops all servers listening on any defined port and kills all sessions.
	 */
	public void stopServer()
	{
		stopAccountingServer();
		stopAuthenticationServer();
		stopCoAServer();

		g.stats.close();

		try
		{
			// The receivers have just been sent their wake packets. This pause comes before the
			// session manager is killed. An interrupt during the sleep is swallowed, so
			// killAllSessions always runs.
			Thread.sleep(200);
		}
		catch (Exception e)
		{
			// ignore
		}

		killAllSessions();
	}

	/**************************************************************************/
	/** Used to set the maximum number of total packets to be handled at one time
	 * by the server.
	 * The maximum packet count defaults to 50 packets an instant.
	 */
	public void setMaximumPackets(int maxPackets)
	{
		// g.sessionMgr exists only after a start method and until killAllSessions. Without it,
		// only g.maxPackets is kept, and startSessions uses it. getCurrentPacketCount still
		// dereferences null after stopServer.
		g.maxPackets = maxPackets;
		if (g.sessionMgr != null)
		{
			g.sessionMgr.setMaxThreads(maxPackets);
		}
	}

	/**************************************************************************/
	/** Used to set the minumum number of total idle packets to be handled at
	 *  one time by the server.
	 * The minimum packet count defaults to 1 packets an instant.
	 */
	public void setMinimumPackets(int minPackets)
	{
		// Only the session manager receives this value. g.minPackets keeps the value 1 set in the
		// constructor.
		if (g.sessionMgr != null)
		{
			g.sessionMgr.setMinThreads(minPackets);
		}
	}

	/**************************************************************************/
	/** Returns the maximum number of total packets to be handled at one time
	 * by the server.
	 * The maximum packet count defaults to 50 packets an instant.
	 */
	public int getMaximumPackets()
	{
		return g.maxPackets;
	}

	/**************************************************************************/
	/** Returns the number of packets currently being handled at this instant.
	 */
	public int getCurrentPacketCount()
	{
		return g.sessionMgr.getActiveCount();
	}

	/**************************************************************************/
	/** The RADIUS Server can accummulate several statistics during operation.
	 *  This method returns the statistics accumulator, thus allowing this data
	 *  to be displayed, monitored, etc.
	 *
	 *  For a more detailed description on the statistics values, see the
	 *  RADIUSStats class itself.
	 */
	public RADIUSStats getStats()
	{
		return g.stats;
	}

	/**************************************************************************/
	/** Returns an instance of the SNMPStats class.
	 *  This class accumulates SNMP-specific data and is updated via method
	 *  calls.
	 *
	 *  For more information, refer to the SNMP Stats class.
	 */
	public SNMPStats getSNMPStats()
	{
		// The uptime is recomputed on each call before the object is returned.
		g.snmpstats.calcUpTime();
		return g.snmpstats;
	}

	/**************************************************************************/
	/** Clears the statistics accumulation.
	 */
	public void clearStats()
	{
		g.stats.reset();
	}

	/**************************************************************************/
	/** Used to add a Target NAS for packet forwarding.
	 *  The Target NAS is basically a NAS with authorization information
	 *  defined.
	 *
	 *  If the address or name already exists, it will be over-written.
	 *
	 *  @param pt A ProxyTarget object with the target information.
	 */
	public void addProxyTarget(ProxyTarget pt)
	throws IOException
	{
		if (pt.targetName == null)
		{
			throw new IOException("Missing proxy target name.");
		}

		if (pt.targetAddr == null)
		{
			throw new IOException("Missing proxy target address.");
		}

		// Both maps are overwritten by key. If a target is re-added under an existing name with a
		// new address, the old address entry stays in proxyIpList.
		g.proxyIdList.put(pt.targetName, pt);
		g.proxyIpList.put(pt.targetAddr, pt);

		// Every proxy target is also registered as a proxy NAS, keyed by the same address. If
		// pt.secret is null, addProxyNAS logs and skips the NAS, but the target stays in both
		// proxy maps.
		NAS n = new NAS(pt.targetAddr, pt.targetName, pt.secret, pt.NASIdEnforced);
		addProxyNAS(n);
	}

	/**************************************************************************/
	/** Used to remove a Target NAS for proxying.
	 *  If the name does not exist, nothing is done.
	 */
	public void removeProxyTarget(String targetName)
	{
		ProxyTarget proxyIp;
		// The address to remove is taken from the stored target, not passed in, so only the name
		// is needed.
		if ( (proxyIp = g.proxyIdList.get(targetName)) == null)
		{
			return;
		}

		g.proxyIpList.remove(proxyIp.targetAddr);
		g.proxyIdList.remove(targetName);

		removeProxyNAS(proxyIp.targetAddr);
	}

	/**************************************************************************/
	/** Clears the list of Target NAS for proxying.
	 */
	public void clearProxyTarget()
	{
		// The proxy NAS entries are removed while the address keys are still present, so this must
		// come before the clear. Proxy NAS entries added directly through addProxyNAS at other
		// addresses are left in place.
		Enumeration e = g.proxyIpList.keys();
		while (e.hasMoreElements())
		{
			removeProxyNAS( (InetAddress)e.nextElement() );
		}

		g.proxyIpList.clear();
		g.proxyIdList.clear();
	}

	/**************************************************************************/
	/** Used to add or update a NAS.
	 *  The NAS address is given as an InetAddress.
	 *
	 *  The secret is stored as a character string, but sent as an array
	 *  of bytes.
	 *
	 *  If the address already exists, it will be over-written.
	 *
	 *  @param nas An NAS object with the NAS information.
	 */
	public void addNAS(NAS nas)
	{
		if (nas.NASAddress == null)
		{
			log("RADIUSServer.addNAS: NAS address is null.  Ignoring entry.");
			return;
		}

		// NAS_Address is filled in before the secret check, so a NAS rejected for a null secret
		// still has it set.
		nas.NAS_Address = nas.NASAddress.getHostAddress();

		if (nas.secret == null)
		{
			log("RADIUSServer.addNAS: NAS secret is null, ignoring entry.");
			return;
		}

		try
		{
			// The secret bytes are fixed at add time using the current g.secretEnc. A later
			// setSecretEncoding call does not re-encode NAS entries that are already stored.
			nas.secretBytes = nas.secret.getBytes(g.secretEnc);
		}
		catch (UnsupportedEncodingException uee)
		{
			nas.secretBytes = nas.secret.getBytes(); // Use default platform encoding
		}

		// The entry is keyed by address and replaces any earlier NAS there. If the earlier NAS had
		// a different NASIdentifier, its old id entry stays in NASIdList.
		g.NASIpList.put(nas.NASAddress, nas);
		String id;
		if ((id = nas.NASIdentifier) != null)
		{
			g.NASIdList.put(id, nas);
		}

		// The SNMP client entry is added on every add. removeNAS and clearNAS do not touch it.
		g.snmpstats.addRadiusAuthClientEntry(nas);
	}

	/**************************************************************************/
	/** Used to remove a NAS.
	 *  If the address does not exist, nothing is done.
	 */
	public void removeNAS(InetAddress ip)
	{
		NAS nas;
		// The identifier comes from the stored NAS, so the id entry is removed together with its
		// address entry.
		if ((nas = g.NASIpList.get(ip)) == null)
		{
			return;
		}

		String id = nas.NASIdentifier;

		g.NASIpList.remove(ip);
		if (id != null)
		{
			g.NASIdList.remove(id);
		}
	}

	/**************************************************************************/
	/** Clears the list of NAS.
	 */
	public void clearNAS()
	{
		g.NASIpList.clear();
		g.NASIdList.clear();
	}

	/**************************************************************************/
	/** Used to add or update a NAS for proxying.
	 *  The NAS address is given as an InetAddress.
	 *
	 *  The secret is stored as a character string, but sent as an array
	 *  of bytes.
	 *
	 *  If the address already exists, it will be over-written.
	 *
	 *  @param nas An NAS object with the NAS information.
	 */
	public void addProxyNAS(NAS nas)
	{
		if (nas.NASAddress == null)
		{
			log("RADIUSServer.addProxyNAS: NAS address is null.  Ignoring entry.");
			return;
		}

		nas.NAS_Address = nas.NASAddress.getHostAddress();

		if (nas.secret == null)
		{
			log("RADIUSServer.addProxyNAS: NAS secret is null, ignoring entry.");
			return;
		}

		try
		{
			nas.secretBytes = nas.secret.getBytes(g.secretEnc);
		}
		catch (UnsupportedEncodingException uee)
		{
			nas.secretBytes = nas.secret.getBytes(); // Use default platform encoding
		}

		g.proxyNASIpList.put(nas.NASAddress, nas);
		String id;
		if ((id = nas.NASIdentifier) != null)
		{
			g.proxyNASIdList.put(id, nas);
		}

		g.snmpstats.addRadiusAuthClientEntry(nas);
	}

	/**************************************************************************/
	/** Used to remove a NAS from proxying.
	 *  If the address does not exist, nothing is done.
	 */
	public void removeProxyNAS(InetAddress ip)
	{
		NAS nas;
		if ((nas = g.proxyNASIpList.get(ip)) == null)
		{
			return;
		}

		String id = nas.NASIdentifier;

		g.proxyNASIpList.remove(ip);
		if (id != null)
		{
			g.proxyNASIdList.remove(id);
		}
	}

	/**************************************************************************/
	/** Clears the list of NAS for proxying.
	 */
	@SuppressWarnings("unused")
	private void clearProxyNAS()
	{
		g.proxyNASIpList.clear();
		g.proxyNASIdList.clear();
	}

	/**************************************************************************/
	/** Used to change the character used as a proxy marker.
	 */
	public void setProxyCharacter(char proxyChar)
	{
		g.proxyCharacter = proxyChar;
	}

	/**************************************************************************/
	public void setMaxPacketSize(int packetSize)
	{
		g.maxPacketSize = packetSize;
	}

	/**************************************************************************/
	/** Pass in the factory which can instantiate the access handler
	 @param fac AccessImplFactory which can instantiate an access handler
	 */
	public void setAccessImplFactory(AccessImplFactory fac)
	{
		// The assignment was just made here for clarity.  This allows the
		// type of the instance being stored in g.access to be seen clearly.
		AccessImpl impl = fac.createAccessImpl();
		// Each call builds a new instance and replaces the previous one. getAccessImpl returns
		// whatever was set last.
		g.access = impl;
	}

	/**************************************************************************/
	/** Pass in the factory which can instantiate the proxy handler
	 @param fac ProxyImplFactory which can instantiate a proxy handler
	 */
	public void setProxyImplFactory(ProxyImplFactory fac)
	{
		// The assignment was just made here for clarity.  This allows the
		// type of the instance being stored in g.proxy to be seen clearly.
		ProxyImpl impl = fac.createProxyImpl();
		g.proxy = impl;
	}

	/**************************************************************************/
	/** Pass in the factory which can instantiate the encryption handler
	 @param fac EncryptImplFactory which can instantiate an encryption handler
	 */
	public void setEncryptImplFactory(EncryptImplFactory fac)
	{
		// The assignment was just made here for clarity.  This allows the
		// type of the instance being stored in g.encrypt to be seen clearly.
		EncryptImpl impl = fac.createEncryptImpl();
		g.encrypt = impl;
	}

	/**************************************************************************/
	/** Pass in the factory which can instantiate the snoop handler
	 @param fac SnoopImplFactory which can instantiate a snoop handler
	 */
	public void setSnoopImplFactory(SnoopImplFactory fac)
	{
		// The assignment was just made here for clarity.  This allows the
		// type of the instance being stored in g.snoop to be seen clearly.
		SnoopImpl impl = fac.createSnoopImpl();
		g.snoop = impl;
	}

	/**************************************************************************/
	/** Pass in the factory which can instantiate the accounting handler
	 @param fac AccountingImplFactory which can instantiate an accounting handler
	 */
	public void setAccountingImplFactory(AccountingImplFactory fac)
	{
		g.accounting = fac.createAccountingImpl();
	}

	/**************************************************************************/
	/** Set the server logging facility object.
	 *  Only one call is allowed; any later call throws an exception.
	 *
	 *  @exception IOException thrown if the log was previously set.
	 */
	public void setServerLogImplFactory(LogImplFactory fac)
	throws IOException
	{
		// The null check makes this a one-time setter: a second call throws before the factory is
		// used. The server log starts enabled at level SL_NONE, so accept and reject packets are
		// not logged until one of the setServerLogXXX methods runs.
		if (g.svrLog != null)
		{
			throw new IOException("Server Log factory already defined");
		}

		g.svrLog = fac.createLogImpl();
		g.svrLog.state	= 3;
		g.svrLog.enabled	= true;
		g.svrLog.level		= SL_NONE;

		g.svrLog.open();
		g.svrLog.isOpen	= true;
	}

	/**************************************************************************/
	/** Set the debug logging facility object.
	 *  Only one call is allowed; any later call throws an exception.
	 *
	 *  @param fac LogImplementation for debug log
	 *  @exception IOException thrown if the log was previously set.
	 */
	public void setDebugLogImplFactory(LogImplFactory fac)
	throws IOException
	{
		if (g.dbgLog != null)
		{
			throw new IOException("Debug Log factory already defined");
		}

		// The debug log is opened but left disabled until startDebug is called.
		g.dbgLog = fac.createLogImpl();
		g.dbgLog.state	= 0;
		g.dbgLog.enabled	= false;
		g.dbgLog.level		= SL_NONE;

		g.dbgLog.open();
		g.dbgLog.isOpen	= true;
	}

	/**************************************************************************/
	/** Sets a source IP address to debug filter level.
	 *  When the debug flag is true, the RADIUS Server logs debug messages.
	 *  These messages are logged to the debug log (see setDebugLog).
	 *
	 *  The filter determines which packets are logged to the debug log.
	 *  All others are ignored.
	 *
	 */
	public void addDebugFilter(InetAddress filterIP)
	{
		g.dbgLogFilter.addElement(filterIP);
	}

	/**************************************************************************/
	/** Removes a source IP address to debug filter level.
	 *  When the debug flag is true, the RADIUS Server logs debug messages.
	 *  These messages are logged to the debug log (see setDebugLog).
	 *
	 *  The filter determines which packets are logged to the debug log.
	 *  All others are ignored.
	 *
	 */
	public void removeDebugFilter(InetAddress filterIP)
	{
		g.dbgLogFilter.removeElement(filterIP);
	}

	/**************************************************************************/
	/** Removes all source IP address to debug filter levels.
	 *  When the debug flag is true, the RADIUS Server logs debug messages.
	 *  These messages are logged to the debug log (see setDebugLog).
	 *
	 *  The filter determines which packets are logged to the debug log.
	 *  All others are ignored.
	 *
	 */
	public void clearDebugFilter()
	{
		g.dbgLogFilter.removeAllElements();
	}

	/**************************************************************************/
	/** Set the logging level to output
	 *  By default the logging level is 0 if the has not been used.
	 */
	public void setServerLogLevel(int loglevel)
	{
		// This requires the server log factory to be set first; g.svrLog is dereferenced without a
		// check.
		g.svrLog.level = loglevel;
	}

	/**************************************************************************/
	/** When setServerLogAll is called, all Accept and Reject packets are written to the log file.
	 *  By default without calling this method, no data is written.
	 */
	public void setServerLogAll()
	{
		setServerLogLevel(SL_BOTH);
	}

	/**************************************************************************/
	/** When setServerLogSuccess is called, Access Accept packets are written to the log file.
	 *  By default without calling this method, no data is written.
	 */
	public void setServerLogSuccess()
	{
		setServerLogLevel(SL_SUCCESS);
	}

	/**************************************************************************/
	/** When setServerLogFailure is called, Access Reject Packets are written to the log file.
	 *  By default without calling this method, no data is written..
	 */
	public void setServerLogFailure()
	{
		setServerLogLevel(SL_FAILURE);
	}

	/**************************************************************************/
	public void setServerLogNone()
	{
		setServerLogLevel(SL_NONE);
	}

	/**************************************************************************/
	/** Writes a string to the server log object if it exists.
	 *  If it does not, it writes the data to System.err.
	 */
	public void log(String msg)
	{
		if (g.svrLog == null)
		{
			// Messages from addNAS or addProxyNAS called before the log factory is set end up
			// here.
			System.err.println(msg);
		}
		else
		{
			g.svrLog.write(msg);
		}
	}

	/**************************************************************************/
	/** Writes a string to the debug log object if it exists.
	 *  If it does not, it writes the data to System.out.
	 *
	 *  This log is not affected by the filter.
	 */
	public void debugLog(String msg)
	{
		if (g.dbgLog == null)
		{
			System.out.println(msg);
		}
		else
		{
			g.dbgLog.write(msg);
		}
	}

	/***************************************************************************
	 * Determine if all interfaces on a multihomed system are to be reported.
	 */
	public void setMultihome(boolean allInterfaces)
	{
		g.multihomedAll = allInterfaces;
	}

	/**************************************************************************/
	/** Determine if a different character encoding is to be used to map
	 *  the password to bytes.
	 *  This should only be needed for custom implementations.
	 *
	 *  @param enc The encoding to use
	 *  @return false if the encoding is not supported.  In this case, the
	 *  default encoding (UTF8) is used.
	 */
	public boolean setPasswordEncoding(String enc)
	{
		// On failure the field is reset to UTF8, replacing any earlier valid choice. UTF8 itself
		// is not tested here.
		if (testEnc(enc))
		{
			g.passEnc = enc;
			return true;
		}
		g.passEnc = "UTF8";
		return false;
	}

	/**************************************************************************/
	/** Determine if a different character encoding is to be used to map
	 *  the secret to bytes.  This can sometimes happen for passwords in access
	 *  handlers, but the secret is usually 7-bit ascii characters.
	 *
	 *  @param enc The encoding to use
	 *  @return false if the encoding is not supported.  In this case, the
	 *  default encoding (UTF8) is used.
	 */
	public boolean setSecretEncoding(String enc)
	{
		if (testEnc(enc))
		{
			g.secretEnc = enc;
			return true;
		}
		g.secretEnc = "UTF8";
		return false;
	}

	/**************************************************************************/
	/** Determine if an attempt can be made to use the given encoding
	 *
	 *  @param enc The encoding to use
	 *  @return Returns false if the encoding is not supported.
	 *  In this case, you should use the default encoding (UTF8).
	 */
	public static boolean testEnc(String enc)
	{
		try
		{
			// The check decodes two bytes with the named encoding. Only
			// UnsupportedEncodingException is caught, so a null name throws NullPointerException
			// instead of returning false.
			byte[] b = new byte[2];
			b[0] = 0;
			b[1] = 1;
			new String(b, 0, b.length, enc);
			return true;
		}
		catch (UnsupportedEncodingException uee)
		{
			return false;
		}
	}

	/**************************************************************************/
	public void setExtendedPacketImplFactory(ExtendedPacketImplFactory fac)
	{
		g.extendedPacketHandler = fac.createExtendedPacketImpl();
	}

	/**************************************************************************/
	/** Adds a packet type to the packet type list.
	 *  There are several types defined, but if you are creating your own
	 *  extensions, you should use these methods to tell the RADIUSServer what
	 *  packet types to accept.
	 */
	public void addAuthPacketType(int packetType, int direction)
	{
		// The two-argument form always registers the type with proxyAttribute 1.
		g.packetTypeList.addAuth(packetType, direction, 1);
	}

	/**************************************************************************/
	/** Adds a packet type to the packet type list.
	 *  There are several types defined, but if you are creating your own
	 *  extensions, you should use these methods to tell the RADIUSServer what
	 *  packet types to accept.
	 */
	public void addAuthPacketType(int packetType, int direction, int proxyAttribute)
	{
		g.packetTypeList.addAuth(packetType, direction, proxyAttribute);
	}

	/**************************************************************************/
	/** Removes an authentication packet type from the packet type list.
	 *  There are several types defined, but if you are creating your own
	 *  extensions, you should use these methods to tell the RADIUSServer what
	 *  packet types to accept.
	 *
	 *  <br>If you remove an existing type and then re-add it.
	 *  The default values will be re-used.  This is important to remember
	 *  since the addXXXXPacketType() methods allow the proxyAttribute value
	 *  to be set explicitely.
	 */
	public void removeAuthPacketType(int packetType)
	{
		g.packetTypeList.removeAuth(packetType);
	}

	/**************************************************************************/
	/** Adds an accounting packet type to the packet type list.
	 *  There are several types defined, but if you are creating your own
	 *  extensions, you should use these methods to tell the RADIUSServer what
	 *  packet types to accept.
	 */
	public void addAcctPacketType(int packetType, int direction)
	{
		g.packetTypeList.addAcct(packetType, direction, 1);
	}

	/**************************************************************************/
	/** Adds an accounting packet type to the packet type list.
	 *  There are several types defined, but if you are creating your own
	 *  extensions, you should use these methods to tell the RADIUSServer what
	 *  packet types to accept.
	 */
	public void addAcctPacketType(int packetType, int direction, int proxyAttribute)
	{
		g.packetTypeList.addAcct(packetType, direction, proxyAttribute);
	}

	/**************************************************************************/
	/** Removes an accounting packet type from the packet type list.
	 *  There are several types defined, but if you are creating your own
	 *  extensions, you should use these methods to tell the RADIUSServer what
	 *  packet types to accept.
	 *
	 *  <br>If you remove an existing type and then re-add it.
	 *  The default values will be re-used.  This is important to remember
	 *  since the addXXXXPacketType() methods allow the proxyAttribute value
	 *  to be set explicitely.
	 */
	public void removeAcctPacketType(int packetType)
	{
		g.packetTypeList.removeAcct(packetType);
	}

	/**************************************************************************/
	/** Adds a CoA packet type to the packet type list.
	 *  There are several types defined, but if you are creating your own
	 *  extensions, you should use these methods to tell the RADIUSServer what
	 *  packet types to accept.
	 */
	public void addCoAPacketType(int packetType, int direction)
	{
		g.packetTypeList.addCoA(packetType, direction, 1);
	}

	/**************************************************************************/
	/** Adds a CoA packet type to the packet type list.
	 *  There are several types defined, but if you are creating your own
	 *  extensions, you should use these methods to tell the RADIUSServer what
	 *  packet types to accept.
	 */
	public void addCoAPacketType(int packetType, int direction, int proxyAttribute)
	{
		g.packetTypeList.addCoA(packetType, direction, proxyAttribute);
	}

	/**************************************************************************/
	/** Removes a CoA packet type from the packet type list.
	 *  There are several types defined, but if you are creating your own
	 *  extensions, you should use these methods to tell the RADIUSServer what
	 *  packet types to accept.
	 *
	 *  <br>If you remove an existing type and then re-add it.
	 *  The default values will be re-used.  This is important to remember
	 *  since the addXXXXPacketType() methods allow the proxyAttribute value
	 *  to be set explicitely.
	 */
	public void removeCoAPacketType(int packetType)
	{
		g.packetTypeList.removeCoA(packetType);
	}

	/**************************************************************************/

	private void informImpls()
	{
		if (g.access != null)
		{
			// Each impl gets the logs only here, at start time. An impl set by a factory after the
			// server is running receives no logs until a start method runs again.
			g.access.logs(g.svrLog, g.dbgLog);
		}

		if (g.accounting != null)
		{
			g.accounting.logs(g.svrLog, g.dbgLog);
		}

		if (g.proxy != null)
		{
			g.proxy.logs(g.svrLog, g.dbgLog);
		}

		if (g.snoop != null)
		{
			g.snoop.logs(g.svrLog, g.dbgLog);
		}
	}

	/**************************************************************************/

	public void startDebug()
	{
		// This requires setDebugLogImplFactory to have run, because g.dbgLog is dereferenced
		// without a check.
		g.dbgLog.enabled = true;
	}

	public void stopDebug()
	{
		g.dbgLog.enabled = false;
	}

	/**************************************************************************/
	public String toString()
	{
		return "Radius Server version "+Version;
	}

	/**************************************************************************/

	// Sends a one-byte dummy packet to the given port to wake up a blocked receiver.
	private void sendPacket(int port)
	{
		// The content of this one-byte packet does not matter; it only has to arrive so that a
		// blocked receive returns. It goes to g.info.targetAddr, the address given to
		// setServerInfo. If the socket cannot be created, nothing is sent and the receiver stays
		// blocked until real traffic arrives.
		byte[] p = new byte[1];

		DatagramPacket dp = new DatagramPacket(p, p.length, g.info.targetAddr, port);

		DatagramSocket ds;
		try
		{
			ds = new DatagramSocket();
		}
		catch (SocketException se)
		{
			return;
		}

		try
		{
			ds.send(dp);
		}
		catch (IOException ioe)
		{
			// Ignore
		}

		ds.close();
	}

	/**************************************************************************/

	private void startSessions(boolean singleThread)
	{
		if (g.sessionDataManager == null)
		{
			g.sessionDataManager = new SessionDataManager();
		}
		if (g.sessionMgr == null)
		{
			g.sessionMgr = new SessionManager(0, g.maxPackets);
		}
	}

	/**************************************************************************/
	/** If true, a proxy event is forced on all accepted AAA requests/responses.
	 *  This boolean is set to false by default.
	 *
	 *  This is useful if you wish to use the RADIUS engine as a RADIUS client
	 *  to send AAA requests/receive AAA response for use in composite login
	 *  applications.
	 *
	 *  See Also: setCheckUserAndPasswordOnAccess()
	 */
	public void setProxyAll(boolean enable)
	{
		g.proxyAll = enable;
	}

	/**************************************************************************/
	/** This setting is used in conjuction with setProxyAll(true)
	 *  initiate a RADIUS client access. As a result of this setting either
	 *  the g.access.checkUserAndPassword(reply, req) will be
	 *  called or the g.access.access(reply, req) will be called in the
	 *  AccessSession.
	 *
	 *  @param enable if true, then g.access.checkUserAndPassword(reply, req)
	 *   is called.  Otherwise g.access.access(reply, req) will be called.
	 */
	public void setCheckUserAndPasswordOnAccess(boolean enable)
	{
		g.checkUsrAndPasswdOnAccess = enable;
	}

	/**************************************************************************/
	/** Kills all sessions running in the RADIUS server and releases the
	 *  session manager.
	 */
	public void killAllSessions()
	{
		// After the first call the reference is null, so a repeated call does nothing.
		if (g.sessionMgr != null)
		{
			g.sessionMgr.killAll();
			g.sessionMgr = null;
		}
	}

	/**************************************************************************/
}
