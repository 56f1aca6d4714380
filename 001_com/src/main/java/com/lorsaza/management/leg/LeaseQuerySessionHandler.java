package com.lorsaza.management.leg;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.cable.LoginHandler;
import com.lorsaza.management.leg.DHCPData.DHCPOption;
import com.lorsaza.management.smm.ExternalPull.ExternalOperation;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.SubscriberMappings;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class contains core logical flow of DHCP lease query LEG.
 *
 * It provides methods required by the DHCP Lease Query Manager (<code>LeaseQueryManager</code>) and also implements
 * DHCP protocol by providing following logical flows:
 * <ul>
 * <li><b>The Sending Query Request Flow</b>
 * <li><b>The Receiving Query Reply Flow</b>
 * </ul>
 *
 */
public final class LeaseQuerySessionHandler
{
	@Override
	public String toString() {
		return super.toString();
	}

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private SessionRepository sessionRepository = new SessionRepository();

	private SubscriberLogonCustomizer pkgHandler = null;

	/**
	 * Default server mode.
	 */
	public static final String DEFAULT_SERVER_MODE = "active_standby";
	public static final String ACTIVE_ACTIVE_MODE = "active_active";

	/**
	 * Default number of sessions.
	 */
	public static final int DEFAULT_NUMBER_OF_SESSIONS = 256;

	/**
	 * Default value of the use-forwarder flag.
	 */
	public static final boolean DEFAULT_USE_FORWARDER = true;

	/**
	 * Default value of the CNR support flag.
	 */
	public static final boolean DEFAULT_SUPPORT_CNR = true;


	/**
	 * Lock object for synchronization
	 */
	private Object syncLock = new Object();

	/**
	 * DHCP Message Type: LEASEQUERY
	 */
	public static final byte LEASE_QUERY_MESSAGE_TYPE = 13;

	/**
	 * Value of the DHCP "Message Type" option for Lease Query message.
	 */
	public byte leaseQueryMessageType = LEASE_QUERY_MESSAGE_TYPE;

	/**
	 * Value of the DHCP "Message Type" option for Lease Active message.
	 */
	public byte leaseActiveMessageType = LEASE_QUERY_MESSAGE_TYPE;

	/**
	 * DHCP Server IPs to be used for lease quering and subscriber login.
	 */
	private InetAddress [] servers = null;

	/**
	 * A value between 0 and 1 indicating what is the active server to be queried
	 */
	private int mainServerIndex = 0;

	/**
	 * Statistics for sessions and errors
	 */
	private HashMap<InetAddress, Stats> counterObjects = new HashMap<InetAddress, Stats>();

	/**
	 * Default lease query session timeout.
	 */
	public static final int DEFAULT_SESSION_TIMEOUT = 20;

	/**
	 * Timeout for lease query sessions in seconds.
	 */
	private int sessionTimeout = DEFAULT_SESSION_TIMEOUT;

	private boolean isEnableSnmpBgforVlinks = false;

	/**
	 * Default number of retries before failover.
	 */
	public static final int MAX_NUMBER_OF_QUERY_FAILURES_BEFORE_FAILOVER = 3;

	/**
	 * Maximum number of lease query retries allowed when the DHCP server times out.
	 */
	private int maxNumberOfQueryFailuresBeforeFailover = MAX_NUMBER_OF_QUERY_FAILURES_BEFORE_FAILOVER;

	/**
	 * the port of the DHCP server
	 */
	private int serverPort = 9067;

	/**
	 * virtual IP address representing the client for DHCP user login.
	 */
	private InetAddress clientAddress = null;

	/**
	 * the IP address of the interface to bind to.
	 */
	private InetAddress localhost = null;

	/**
	 * the port from which the queries are sent from.
	 */
	private int clientPort = 8068;

	/**
	 * whether to use the go.Forwarder: true - use it.
	 */
	private boolean useForwarder = true;

	/**
	 * whether to support checking of CNR replies.
	 */
	private boolean supportCnr = true;

	/**
	 * interface for sending UDP messages to the DHCP server.
	 */
	private DatagramSocket outSocket = null;

	/**
	 * Connectivity mode: "active_active"/"active_standby".
	 */
	private String serverMode = DEFAULT_SERVER_MODE;

	/**
	 * Array of package association options
	 */
	private DHCPOption[] pkgAssociationOptions = null;
	private byte[] pkgAssociationOptionByteArray = null;

	/**
	 * Array of option IDs to be added to lease query (by default option 82, Lease-Time and option 54)
	 */
	private byte[] optionByteArray = { Byte.valueOf((byte)82), Byte.valueOf((byte)51), Byte.valueOf((byte)54) };

	private static Logger logcat = Logger.getLogger(LeaseQuerySessionHandler.class);
	protected CustomUserLogMessages userLogFormatter = null;

	/**
	 * Prefix of the statistics variable names.
	 */
	public static final String STATS_DHCP_LEASE_QUERY = "DHCP";

	public static final String STATS_NUM_SENT_QUERIES = STATS_DHCP_LEASE_QUERY + ".LeaseQueryLEG.numSentQueries";
	public static final String STATS_NUM_RECEIVED_REPLIES = STATS_DHCP_LEASE_QUERY + ".LeaseQueryLEG.numReceivedReplies";
	public static final String STATS_NUM_DISCARDED_REPLIES = STATS_DHCP_LEASE_QUERY + ".LeaseQueryLEG.numDiscardedReplies";
	public static final String STATS_NUM_LEASE_ACTIVE_REPLIES = STATS_DHCP_LEASE_QUERY + ".LeaseQueryLEG.numLeaseActiveReplies";
	public static final String STATS_NUM_LEASE_NOT_ACTIVE_REPLIES = STATS_DHCP_LEASE_QUERY + ".LeaseQueryLEG.numLeaseNotActiveReplies";
	public static final String STATS_NUM_FAILED_QUERIES = STATS_DHCP_LEASE_QUERY + ".LeaseQueryLEG.numFailedQueries";
	public static final String STATS_NUM_CONSECUTIVE_FAILED_QUERIES = STATS_DHCP_LEASE_QUERY + ".LeaseQueryLEG.numConsecutiveFailedQueries";
	public static final String STATS_NUM_FAILOVERS = STATS_DHCP_LEASE_QUERY + ".LeaseQueryLEG.numFailovers";
	public static final String STATS_NUM_FAILED_LOGINS = STATS_DHCP_LEASE_QUERY + ".LeaseQueryLEG.numFailedLogins";
	public static final String STATS_NUM_FAILED_LOGOUTS = STATS_DHCP_LEASE_QUERY + ".LeaseQueryLEG.numFailedLogouts";
	public static final String STATS_ANONYMOUS_REPLIES = STATS_DHCP_LEASE_QUERY + ".LeaseQueryLEG.anonymousReplies";

	/**
	 * Number of sent lease query packets.
	 */
	private StatsVar numSentQueries = null;
	private StatsVar numReceivedReplies = null;
	/**
	 * số lượng gói bỏ đi
	 */
	private StatsVar numDiscardedReplies = null;
	/**
	 * số lượng gói quay về dạng lease active vŕ not active
	 */
	private StatsVar numLeaseActiveReplies = null;
	private StatsVar numLeaseNotActiveReplies = null;
	/**
	 * số lượng gói ở server quá hạn
	 */
	private StatsVar numFailedQueries = null;
	/**
	 * số lượng gói ở server quá hạn lięn tục
	 */
	private StatsVar numConsecutiveFailedQueries = null;
	/**
	 * số lần switch server
	 */
	private StatsVar numFailovers = null;
	private StatsVar numFailedLogins = null;
	private StatsVar numFailedLogouts = null;
	private StatsVar anonymousReplies = null;

	/**
	 * Default value of the log-failed-queries flag.
	 */
	public static final boolean DEFAULT_LOG_FAILED_QUERIES = true;

	/**
	 * Default value of the log-all-queries flag.
	 */
	public static final boolean DEFAULT_LOG_ALL_QUERIES = false;

	/**
	 * Default value of the log-login-failures flag.
	 */
	public static final boolean DEFAULT_LOG_LOGIN_FAILURES = true;


	/**
	 * Flag to enable logging in the UserLog of failed queries (invalid and not-active).
	 */
	private boolean logFailedQueries = DEFAULT_LOG_FAILED_QUERIES;

	/**
	 * Flag to enable logging in the UserLog of all queries (invalid and not-active).
	 */
	private boolean logAllQueries = DEFAULT_LOG_ALL_QUERIES;

	/**
	 * Flag to enable logging in the UserLog of subscriber login operation failures.
	 */
	private boolean logLoginFailures = DEFAULT_LOG_LOGIN_FAILURES;

	/**
	 * DHCP Option 51 (Lease Time)
	 */
	protected static final DHCPData.DHCPOption LEASE_TIME_OPTION =
			new DHCPData.DHCPOption((short) 51, (short) -1);

	public static final int SUB_ID_NO_FALLBACK = 0;
	public static final int SUB_ID_IP_FALLBACK = 1;

	/**
	 * DHCP Option 82:2 (RAI: Remote Agent ID)
	 */
	public static final DHCPData.DHCPOption RELAY_AGENT_REMOTE_ID_OPTION =
			new DHCPData.DHCPOption((short) 82, (short) 2);
	public static final DHCPData.DHCPOption DEFAULT_SUB_ID_OPTION = RELAY_AGENT_REMOTE_ID_OPTION;

	/**
	 * The sub-Id parameters
	 */
	protected DHCPOption subIdOption = DEFAULT_SUB_ID_OPTION;
	protected int subIdFallbackMethod = SUB_ID_NO_FALLBACK;
	protected boolean subIdOptionIsString = false;

	// Handler used for SNMP background queries after login
	private LoginHandler loginHandler = null;

	/**
	 * The constructor is private, so the only instance is the one returned by getInstance. The
	 * global counters here sum over all servers.
	 */
	private LeaseQuerySessionHandler() {
		numSentQueries = new StatsVar(STATS_NUM_SENT_QUERIES);
		numReceivedReplies = new StatsVar(STATS_NUM_RECEIVED_REPLIES);
		numDiscardedReplies = new StatsVar(STATS_NUM_DISCARDED_REPLIES);
		numLeaseActiveReplies = new StatsVar(STATS_NUM_LEASE_ACTIVE_REPLIES);
		numLeaseNotActiveReplies = new StatsVar(STATS_NUM_LEASE_NOT_ACTIVE_REPLIES);
		numFailedQueries = new StatsVar(STATS_NUM_FAILED_QUERIES);
		numConsecutiveFailedQueries = new StatsVar(STATS_NUM_CONSECUTIVE_FAILED_QUERIES);
		numFailovers = new StatsVar(STATS_NUM_FAILOVERS);
		numFailedLogins = new StatsVar(STATS_NUM_FAILED_LOGINS);
		numFailedLogouts = new StatsVar(STATS_NUM_FAILED_LOGOUTS);
		anonymousReplies = new StatsVar(STATS_NUM_FAILED_LOGOUTS);
	}

	/**
	 * Per-server counters, kept only in the counter map and updated mainly in active_active mode.
	 * There is no per-server failover count. As an inner class, each instance belongs to the
	 * handler that creates it.
	 */
	class Stats {

		/**
		 * số lượng gói bắn đi
		 */
		StatsVar numSentQueries = new StatsVar(STATS_NUM_SENT_QUERIES);
		/**
		 * Number of received lease query replies.
		 */
		StatsVar numReceivedReplies = new StatsVar(STATS_NUM_RECEIVED_REPLIES);
		/**
		 * Number of discarded invalid lease query replies.
		 */
		StatsVar numDiscardedReplies = new StatsVar(STATS_NUM_DISCARDED_REPLIES);
		/**
		 * số lượng gói quay về có dạng lease active
		 */
		StatsVar numLeaseActiveReplies = new StatsVar(STATS_NUM_LEASE_ACTIVE_REPLIES);
		/**
		 * Number of received lease not-active replies.
		 */
		StatsVar numLeaseNotActiveReplies = new StatsVar(STATS_NUM_LEASE_NOT_ACTIVE_REPLIES);
		/**
		 * Total number of query requests failed after exceeding maximum number of retries.
		 */
		StatsVar numFailedQueries = new StatsVar(STATS_NUM_FAILED_QUERIES);
		/**
		 * Number of consecutive failed lease query requests.
		 */
		StatsVar numConsecutiveFailedQueries = new StatsVar(STATS_NUM_CONSECUTIVE_FAILED_QUERIES);
		/**
		 * Number of failed subscriber login operations.
		 */
		StatsVar numFailedLogins = new StatsVar(STATS_NUM_FAILED_LOGINS);
		/**
		 * Number of failed subscriber logout operations.
		 */
		StatsVar numFailedLogouts = new StatsVar(STATS_NUM_FAILED_LOGOUTS);
	}

	public static LeaseQuerySessionHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Get the DHCP Sub-Id parameters
	 */
	protected final DHCPOption getSubIdOption() {
		return subIdOption;
	}
	protected final boolean getSubIdIsString() {
		return subIdOptionIsString;
	}
	protected final int getSubIdFallbackMethod() {
		return subIdFallbackMethod;
	}

	/**
	 * 	Set the LEG user log custom message handler.
	 */
	public final void setUserLogFormatter(CustomUserLogMessages _userLogFormatter) {
		userLogFormatter = _userLogFormatter;
	}

	/**
	 *	Set the SubscriberLogonCustomizer handle DHCP package revelation.
	 */
	public final void setSubscriberLogonCustomizer(SubscriberLogonCustomizer _pkgHandler) {
		pkgHandler = _pkgHandler;
	}

	/**
	 * Set queue size in session handler.
	 */
	public void setSessionRepository(int num) {
		sessionRepository.setMaxSessions(num);
	}

	public void setCounterObjects(HashMap<InetAddress, Stats> st) {
		counterObjects = st;
	}

	public HashMap<InetAddress, Stats> getCounterObjects() {
		return counterObjects;
	}

	public void resetCounter(Stats s) {
		s.numSentQueries.reset();
		s.numReceivedReplies.reset();
		s.numDiscardedReplies.reset();
		s.numLeaseActiveReplies.reset();
		s.numLeaseNotActiveReplies.reset();
		s.numFailedQueries.reset();
		s.numConsecutiveFailedQueries.reset();
		s.numFailedLogins.reset();
		s.numFailedLogouts.reset();
	}

	/**
	 * Per-server counters are all reset. Of the global counters, only anonymous replies, failovers
	 * and the session high-water mark are reset here.
	 */
	public void resetCountersObjects() {
		InetAddress key;
		Stats tempStat;
		HashMap<InetAddress, Stats> as = getCounterObjects();
		Iterator<InetAddress> itr = as.keySet().iterator();
		while(itr.hasNext()){
			key = itr.next();
			tempStat = as.get(key);
			resetCounter(tempStat);
		}
		anonymousReplies.reset();
		numFailovers.reset();
		sessionRepository.concurrentSessionHighWater.reset();
	}

	/**
	 * Store the IP addresses of the primary (and backup) DHCP servers against which lease query will be
	 * sent.
	 *
	 * @param _servers An array of at least one IP.
	 * @throws Exception
	 */
	public void setDhcpServers(String[] _servers, int maxNumberOfRetries, int _sessionTimeout) throws Exception {
		if ((_servers == null) || (_servers.length == 0)) {
			logcat.error("invalid server IPs (null or with len 0)");
			throw new IllegalArgumentException("invalid server IPs (null or empty array)");
		}

		// Resolve the server addresses
		InetAddress[] ips = new InetAddress[_servers.length];

		// All names are resolved before any state changes. An unresolvable name throws and leaves
		// the previous server list and counters untouched.
		for (int i = 0; i < _servers.length; i++) {
			ips[i] = InetAddress.getByName(_servers[i]);
		}

		HashMap<InetAddress, Stats> currentCounterObjs = getCounterObjects ();

		synchronized (syncLock) {
			servers = ips;
			// A new server list always makes the first entry active again.
			mainServerIndex = 0;
		}

		// The first configuration creates one zeroed Stats per server. Later calls keep the counts
		// of servers still listed, add zeroed Stats for new ones and drop Stats for removed ones.
		if (currentCounterObjs.isEmpty()) {
			//Initialize counter objects
			HashMap<InetAddress, Stats> hm = new HashMap<InetAddress, Stats>();
			for (InetAddress s : servers) {
				hm.put(s, new Stats() );
			}
			setCounterObjects (hm);
		}else {
			//Update  the  counter objects with deleted or added server stats
			Set<InetAddress> configuredServersIp = new HashSet<InetAddress>();
			for (InetAddress ip : ips ){
				configuredServersIp.add (ip);
			}

			/**
			 * If the counter object is not aligned with the current servers list then it should be updated
			 */
			if ( currentCounterObjs.keySet().size() != configuredServersIp.size() ||
					! currentCounterObjs.keySet().containsAll(configuredServersIp)){
				//Add  zero stats  to the counter objects
				Iterator<InetAddress> itr = configuredServersIp.iterator();
				InetAddress tempAddr;
				while(itr.hasNext()){
					tempAddr = itr.next();
					if (!currentCounterObjs.keySet().contains(tempAddr)){
						currentCounterObjs.put(tempAddr, new Stats() );
					}
				}
				// Remove the removed servers stats object
				itr = currentCounterObjs.keySet().iterator();
				while(itr.hasNext()){
					tempAddr = itr.next();
					if (!configuredServersIp.contains(tempAddr)){
						currentCounterObjs.remove(tempAddr);
						// Removing a key directly from the map invalidates the running iterator.
						// Restarting it avoids a ConcurrentModificationException, and already-kept
						// keys are simply checked again.
						itr = currentCounterObjs.keySet().iterator();
					}
				}
				setCounterObjects(currentCounterObjs);
			}
		}

		maxNumberOfQueryFailuresBeforeFailover = maxNumberOfRetries;
		sessionTimeout = _sessionTimeout;
	}

	/**
	 * Set the number of retries to be done before failover to the next element in the server list.
	 *
	 * @param maxNumberOfRetries Number of lease query retries before attempting failover to backup DHCP server.
	 */
	public final void setNumberRetries(int maxNumberOfRetries) {
		maxNumberOfQueryFailuresBeforeFailover = maxNumberOfRetries;
	}

	/**
	 * Set the lease query session timeout.
	 *
	 * @param _sessionTimeout Session timeout in seconds.
	 */
	public final void setSessionTimeout(int _sessionTimeout) {
		sessionTimeout = _sessionTimeout;
	}

	/**
	 * Store the UDP ports of the DHCP servers and create the outgoing UDP client socket.
	 *
	 * @param sPort DHCP server port for lease query requests.
	 * @param cPort DHCP client port for lease query replies, used as the source port for the lease query requests.
	 * @param cAddr Client IP address to be set in the lease query requests.
	 */
	public void setDhcpPorts(int sPort, int cPort, InetAddress cAddr) {
		serverPort = sPort;

		// Close existing port
		if ((outSocket != null) && (cPort != clientPort)) {
			logcat.info("client port has changed from " + clientPort + " to " + cPort + " after resetting the port ");

			try {
				outSocket.close();
				outSocket = null;
			}
			catch (Exception e) {
				logcat.error( e, e);
			}
		}

		if (outSocket == null) {
			logcat.info(" Creating socket on port " + cPort);
			try {
				// The socket binds to the local host address. If creation fails, the error is
				// logged and outSocket stays null.
				localhost = InetAddress.getLocalHost();
				outSocket = new DatagramSocket(cPort, localhost);
			}
			catch (Exception ex) {
				logcat.error("Failed to create instance of LeaseQuerySessionHandler, info: " + ex.getMessage(), ex);
			}	// catch
		}	// if

		clientPort = cPort;
		clientAddress = cAddr;
	}

	/**
	 * Close the client socket.
	 */
	public void stop() {
		logcat.info(" Request to stop, closing client socket.");
		try {
			if (outSocket != null) {
				outSocket.close();
				outSocket = null;
			}
		}
		catch (Exception e) {
			logcat.error( e, e);
		}
	}


	/**
	 * Switch between the two DHCP servers (only used if available).
	 * Called upon failure.
	 */
	private void toggleDhcpServers() {
		// Everything runs under syncLock, so the index flip, releasing sessions and the counter
		// reset appear as one step to callers that also hold the lock. The index only moves
		// between 0 and 1, so servers beyond the second are never queried.
		synchronized (syncLock) {
			// Both names are read before the index flips, so failedServer is the old active server
			// and activatedServer is the new one. The caller guarantees a second server exists, so
			// getRedundantServer is not null here.
			String failedServer = getActiveServer().getHostAddress();
			String activatedServer = getRedundantServer().getHostAddress();

			// switch the active server index to the standby one
		    getActiveServer();
			mainServerIndex = getStandbyIndex();

			// write to UserLog and Logger
			UserLog.info("SM", userLogFormatter.get("DhcpLeaseQueryLegMBean.serverToggle", new String[]
					{ failedServer, activatedServer }));
			logcat.info("Toggled servers: " + failedServer + " DHCP server failed, activating server " + activatedServer);

			// release any active sessions
			int[] releasedSessionIds = sessionRepository.releaseAllActiveSessions();

			for (int i=0; i<releasedSessionIds.length; i++) {
				numFailedQueries.increaseCount();
			}

			if (releasedSessionIds.length > 0) {
				// Logs only the first and last released IDs as a range.
				logcat.info("released sessions " + releasedSessionIds[0] + " to " + releasedSessionIds[releasedSessionIds.length - 1]
						+ " due to DHCP server toggle");
			}

			// A null server matches the active server, so in non active_active mode the shared
			// consecutive counter restarts at zero for the new active server.
			resetNumberOfFailures(null);
			numFailovers.increaseCount();
		}
	}
	/*
	 * Get the opposite server index, to be used between 0 and 1.
	 */
	private int getStandbyIndex () {
		return mainServerIndex == 0 ? 1:0;
	}


	/**
	 * Get the currently active DHCP server (only used if such exists).
	 *
	 * @return The IP address of the DHCP server.
	 */
	public InetAddress getActiveServer() {
		if (servers != null) {
			return servers[mainServerIndex];
		}
		return null;
	}

	public boolean isActiveStandby(){
		return serverMode.equalsIgnoreCase ("active_standby");
	}

	/**
	 * Get the configured servers.
	 *
	 * @return The servers configured
	 */
	public InetAddress[] getServers() {
		return servers;
	}	


	/**
	 * Get the currently passive DHCP server (only used if such exists).
	 *
	 * @return The IP address of the DHCP server.
	 */
	public InetAddress getRedundantServer () {
		// With a single configured server there is no standby, and null is returned.
		if ( servers != null && servers.length > getStandbyIndex()){
			return servers[getStandbyIndex()];
		}
		return null;
	}


	/**
	 * Increment the number of failed queries of every server in the counter objects.
	 */
	public void incrementNumberOfFailures(InetAddress []server){
		InetAddress key;
		Stats tempStat;
		HashMap<InetAddress, Stats> cObj = getCounterObjects();
		Iterator<InetAddress> itr = cObj.keySet().iterator();
		while(itr.hasNext()){
			key = itr.next();
			tempStat = cObj.get(key);
			tempStat.numFailedQueries.increaseCount();
		}
	}

	/**
	 * Increment the number of failed consecutive lease query requests of the active server.
	 *
	 * @return true upon failover.
	 */
	public boolean incrementNumberOfFailures(InetAddress server) {
		// Only failures charged to the active server, or to no server (null), are counted.
		// Failures reported for the standby are ignored. On failover the counters are not bumped
		// here; toggleDhcpServers counts the released sessions and clears the consecutive counter.
		synchronized (syncLock) {
			if (( server == null) || server.equals(getActiveServer())) {
				// Failover needs both enough consecutive failures and a second server. With a
				// single server the counter keeps growing and no toggle happens.
				if (isTooManyFailures(server) && isTogglingPossible()) {
					toggleDhcpServers();
					return true;
				} else {
					numFailedQueries.increaseCount();
					numConsecutiveFailedQueries.increaseCount();
				}
			}
			return false;
		}
	}

	/**
	 * Are there too many failures, so need to toggle
	 */

	public boolean isTooManyFailures(InetAddress server) {

		// The +1 counts the failure being reported now. With the default limit of 3 and a counter
		// of 2, 2 + 1 >= 3 is true, so the third consecutive failure triggers failover instead of
		// being counted.
		if (numConsecutiveFailedQueries.getCounter() + 1 >= maxNumberOfQueryFailuresBeforeFailover) {
			return true;
		}
		return false;
	}

	/**
	 * Are both servers active, or is the other one available for toggle.
	 */
	public boolean isTogglingPossible () {
		return servers != null && servers.length != 1;
	}

	/**
	 * Reset at the end of a session
	 */
	public void resetNumberOfFailures(InetAddress server) {
		synchronized (syncLock) {
			if (!isActiveActive ()) {
				if (( server == null) || server.equals(getActiveServer())) {
					numConsecutiveFailedQueries.reset();
				}
			}
			if ( isActiveActive() && getCounterObjects().get(server)!=null )	{
				getCounterObjects().get(server).numConsecutiveFailedQueries.reset();
			}
		}
	}

	/**
	 * Store the logging options for failed query and subscriber login operation failures.
	 *
	 * @param _logFailedQueries Enable logging in the UserLog of failed queries (invalid and not-active).
	 * @param _logAllQueries Enable logging in the UserLog of all queries (including successful ones).
	 * @param _logLoginFailures Enable logging in the UserLog of subscriber login operation failures.
	 */
	public void setLoggingFlags(boolean _logFailedQueries, boolean _logAllQueries, boolean _logLoginFailures) {
		logFailedQueries = _logFailedQueries;
		logAllQueries = _logAllQueries;
		logLoginFailures = _logLoginFailures;
	}

	/**
	 * get the value of logging in the UserLog of failed queries (invalid and not-active).
	 * @return	the value of logFailedQueries
	 */
	public final boolean getLogFailedQueries() {
		return logFailedQueries;
	}

	/**
	 * get the value of logging in the UserLog of all queries (including successful ones).
	 * @return	the value of logAllQueries
	 */
	public final boolean getLogAllQueries() {
		return logAllQueries;
	}

	/**
	 * get the value of logging in the UserLog of subscriber login operation failures.
	 * @return	the value of logLoginFailures
	 */
	public final boolean getLogLoginFailure() {
		return logLoginFailures;
	}

	/**
	 * get the max number of the lease query session.
	 * @return	the max number of the lease query session.
	 */
	public int getNumberOfSessions() {
		return sessionRepository.getMaxSessins();
	}

	/**
	 * Set the value of the "leaseQueryMessgeType" property.
	 *
	 * @param type Value for "leaseQueryMessgeType".
	 */
	public final void setLeaseQueryMessageType(byte type) {
		leaseQueryMessageType = type;
	}

	/**
	 * Set the value of the "leaseActiveMessageType" property.
	 *
	 * @param type Value for "leaseActiveMessageType".
	 */
	public final void setActiveMessageType(byte type) {
		leaseActiveMessageType = type;
	}

	/**
	 * Get the currently configured lease query session timeout.
	 */
	public final int getSessionTimeout() {
		return sessionTimeout;
	}

	/**
	 * Get a lease query session based on its session ID (index with the repository).
	 *
	 * @param sessionId Session ID.
	 * @return The session object.
	 */
	public LeaseQuerySession getLeaseQuerySession(int sessionId) {
		return sessionRepository.getSession(sessionId);
	}

	/**
	 * set the package association options
	 */
	public void setPackageAssociationOptions (DHCPOption[] options) {
		// Both this setter and setSubIdCfg rebuild the whole list from the current fields, so the
		// order in which they are called does not matter.
		pkgAssociationOptions = options;
		pkgAssociationOptionByteArray = convertOptionArrayToByteArray (options);
		optionByteArray = createOptionList ();
	}

	/**
	 * get the list of pkg association options
	 */
	public final DHCPOption[] getPackageAssociationOptions () {
		return pkgAssociationOptions;
	}

	/**
	 * Duplicates are removed by type only, keeping the last occurrence, so sub-types are ignored.
	 * For example, types 82, 60, 82 give {60, 82}. A null array gives null. Types are narrowed to
	 * a byte.
	 */
	protected byte[] convertOptionArrayToByteArray (DHCPOption[] options) {
		byte[] opts = null;

		if (options != null) {
			// remove duplicate options
			ArrayList<Byte> list = new ArrayList<Byte>();
			for (int i=0; i<options.length; i++) {
				short type = options[i].type;
				boolean add = true;
				for (int j=i+1; j<options.length; j++) {
					if (type == options[j].type) {
						add = false;
						break;
					}
				}
				if (add) {
					list.add(new Byte((byte)type));
				}
			}	// for
			opts = new byte[list.size()];
			for (int i=0; i<list.size(); i++) {
				opts[i] = list.get(i).byteValue();
				logcat.debug("get option " + opts[i]);
			}
		}	// if
		return opts;
	}

	/**
	 * Consider Cable Modem responses as well as regular 'ack'.
	 * Called as part of the lease query reply handling.
	 *
	 * @param reply A Lease Query Reply packet object.
	 * @return Whether to check the CIADDR or not.
	 */
	public boolean shouldSkipCiaddrCheck(LeaseQueryReply reply) {
		// When this returns true, the queried-IP versus ciaddr comparison is skipped entirely.
		return (supportCnr && (reply.getType() == 6));
	}

	/**
	 * Check if the reply is a CNR "fake" ack (indicated by lease >0)
	 * Called as part of the lease query reply handling.
	 *
	 * @param reply A Lease Query Reply packet object.
	 * @return Whether a legitimate lease query reply.
	 */
	public boolean isLeaseActiveCnrStyle(LeaseQueryReply reply) {
		// Type 5 is an ACK. It counts as an active lease only when option 51 is present and
		// decodes to a value greater than zero.
		if (reply.getType() != 5) {
			return false;
		}
		byte [] data = reply.getOption (51);

		if (data != null) {
			int lease = LegUtils.byteArrayToInt(data);
			logcat.debug("got an ACK when CNR support is on the lease is " + lease);
			return (lease > 0);
		}
		else {
			logcat.debug("got an ACK when CNR support is on, but there is no lease option");
			return false;
		}
	}


	/**
	 * Send a lease query packet against the default or redundant DHCP server.
	 *
	 * @param operation The external operation holding the queried subscriber.
	 * @return true upon success, false if sending failed.
	 * @throws IllegalArgumentException Thrown if no session could be created.
	 */
	public boolean sendQueryRequest(ExternalOperation operation) throws IllegalArgumentException {
		LeaseQuerySession session = null;

		try {
			// The repository throws IllegalArgumentException when no session can be created, for
			// example when the session limit is reached. It is rethrown with a prefixed message.
			session = sessionRepository.createSession ();
			session.setOperation(operation);
			session.setExpirationTime(getSessionTimeout());
		}
		catch (IllegalArgumentException ex) {
			String info = "Failed to send query, info: " + ex.getMessage();

			logcat.error(info, ex);
			throw new IllegalArgumentException(info);
		}

		LeaseQueryRequest leaseQuery = null;
		leaseQuery = new LeaseQueryRequest(leaseQueryMessageType, optionByteArray);
		// The session holds the queried IP as a long. It is narrowed to the 32-bit IPv4 form the
		// request and comparisons use.
		int queriedIp = (int) session.getQueriedIp();
		leaseQuery.setQueryParameters(session.getId(), queriedIp, clientAddress);

		//If active active mode is selected the queries will need to be sent to all servers
		InetAddress [] servers = getServers();
		// serverMode is compared exactly here, while isActiveActive ignores case. A value matching
		// neither constant sends nothing and returns false.
		if (serverMode.equals( ACTIVE_ACTIVE_MODE) ) {

			// In active_active mode the same query, with the same transaction ID, goes to every
			// configured server. Whichever reply arrives first and is handled releases the
			// session.
			session.setQueriedServers(servers);

			if (logAllQueries) {
				StringBuffer sbr = new StringBuffer ();
				for (InetAddress server:servers){
					sbr.append(server.getHostAddress()+",");
				}

				// Removes the trailing comma. setDhcpServers rejects an empty list, so at least
				// one comma is present.
				sbr.deleteCharAt(sbr.lastIndexOf(","));
				String[] options = ArrayUtilities.unsignedByteArrayToStringArray(optionByteArray);
				String msg = userLogFormatter.get("DhcpLeaseQueryLegMBean.queryToBeSent", new String[]
						{ "" + session.getId(), operation.getQueriedSubData().mappings[0], sbr.toString(), ArrayUtilities.stringArrayToString(options, ",") } );
				UserLog.info("SM", msg);
				logcat.debug(msg);
			}
			// The session is marked as sent before the packet goes out. A reply that arrives at
			// once then passes the isInLeaseQuerySentState check in checkSessionValidForReply.
			session.setSessionStateLeaseQuerySent();

			session.getId();
			try {
				if (useForwarder) {
					// The forwarder path sends to localhost and passes the real server address as
					// raw bytes. The direct path sends straight to the server. An IOException part
					// way through the loop leaves earlier servers already queried.
					for (InetAddress server:servers){
						leaseQuery.send(localhost, serverPort, outSocket, server.getAddress());
						if (getCounterObjects().get(server) !=null) getCounterObjects().get(server).numSentQueries.increaseCount();
					}
				}
				else {
					for (InetAddress server:servers){
						leaseQuery.send(server, serverPort, outSocket);
						if (getCounterObjects().get(server) !=null) getCounterObjects().get(server).numSentQueries.increaseCount();
					}
				}

				if (logcat.isDebugEnabled()) {
					logcat.debug("Query details " + leaseQuery.toString());
				}

				// The global counter rises once per query. The per-server counters rise once per
				// server actually sent to.
				numSentQueries.increaseCount();

				if (logcat.isDebugEnabled()) {
					logcat.debug("Statistics info:" + getStatistics());
				}

				return true;
			}
			catch (IOException leaseQuerySend) {
				String info = "Failed to send query for IP=" + IPUtilities.ipLongToString(queriedIp) + ", info: " + leaseQuerySend.getMessage();

				logcat.error(info, leaseQuerySend);
				return false;
			}
		}else if (serverMode.equals( DEFAULT_SERVER_MODE) ){
			InetAddress server = getActiveServer();

			session.setActiveServer(server);

			if (logAllQueries) {
				String[] options = ArrayUtilities.unsignedByteArrayToStringArray(optionByteArray);
				String msg = userLogFormatter.get("DhcpLeaseQueryLegMBean.queryToBeSent", new String[]
						{ "" + session.getId(), operation.getQueriedSubData().mappings[0], server.getHostAddress(), ArrayUtilities.stringArrayToString(options, ",") } );
				UserLog.info("SM", msg);
				logcat.debug(msg);
			}
			session.setSessionStateLeaseQuerySent();

			try {
				if (useForwarder) {
					leaseQuery.send(localhost, serverPort, outSocket, server.getAddress());
				}
				else {
					leaseQuery.send(server, serverPort, outSocket);
				}

				if (logcat.isDebugEnabled()) {
					logcat.debug("Query details " + leaseQuery.toString());
				}

				numSentQueries.increaseCount();

				if (logcat.isDebugEnabled()) {
					logcat.debug("Statistics info:" + getStatistics());
				}

				return true;
			}
			catch (IOException leaseQuerySend) {
				String info = "Failed to send query for IP=" + IPUtilities.ipLongToString(queriedIp) + ", info: " + leaseQuerySend.getMessage();

				logcat.error(info, leaseQuerySend);
				return false;
			}
		}
		return false;
	}

	/**
	 * Handle a lease query reply packet received from the ForwarderDhcp receive socket.
	 * Check its session, mark it a legitimate to prevent timeout, check its status, and if active than login the
	 * subscriber and handle the package association.
	 *
	 * @param reply Lease query reply packet object received from the socket.
	 */
	public void replyReceived(LeaseQueryReply reply) {

		// Option 54, the server identifier, is the only way to tie a reply to a configured server
		// and its per-server Stats. createOptionList always asks for it. Replies without it, or
		// naming an unconfigured server, count only as anonymous. They are dropped before the
		// received counter and before any session lookup.
		byte [] data = reply.getOption (SERVER_IDENTIFIER_OPTION);
		InetAddress repliedServer = null;
		try{
			if ( data != null){
				repliedServer = InetAddress.getByName(LeaseQueryUtil.getIpAsString(data));
			}
		}catch(Exception r){r.printStackTrace();}

		if ( repliedServer == null ){
			if (logAllQueries) {
				UserLog.error("SM", userLogFormatter.get("DhcpLeaseQueryLegMBean.leaseReplyNoServerIdentifier", new String[]
						{ ""+ reply.getFromServer().getHostAddress()  } ));
			}
			anonymousReplies.increaseCount();
			return;
		}
		if ( repliedServer != null && getCounterObjects().get(repliedServer) == null ){
			if (logAllQueries) {
				UserLog.error("SM", userLogFormatter.get("DhcpLeaseQueryLegMBean.anonymousReply", new String[]
						{ ""+ repliedServer.getHostAddress()  } ));
			}
			anonymousReplies.increaseCount();
			return;
		}
		Stats tempCtrObj=null;
		// tempCtrObj is set only in active_active mode. Every later per-server increment is
		// guarded by the same isActiveActive check, so it is never used while null.
		if ( isActiveActive() ){
			tempCtrObj = getCounterObjects().get(repliedServer);
			tempCtrObj.numReceivedReplies.increaseCount();
		}
		// The global received count covers only replies that passed the server identifier checks
		// above.
		numReceivedReplies.increaseCount();

		int id = reply.getXid();
		if (logcat.isDebugEnabled()) {
			logcat.debug("Reply was received for transaction ID=" + id + ", reply: " + reply.toString());
		}
		LeaseQuerySession session = checkSessionValidForReply(id);

		if (session != null) {
			int queriedIp = (int) session.getQueriedIp();
			String queriedIpS =  IPUtilities.ipLongToString(queriedIp);

			byte[] ciaddr = reply.getCiaddr();		// IPv4 only
			// The ciaddr of the reply must equal the queried IP, unless CNR support is on and the
			// reply type is 6. In that case the address check is bypassed.
			if (LeaseQueryUtil.compareIp(queriedIp, ciaddr) || shouldSkipCiaddrCheck(reply)){
				resetNumberOfFailures(session.getActiveServer());

				// active lease check
				if ((reply.getType() == leaseActiveMessageType) || (supportCnr && isLeaseActiveCnrStyle(reply))) {
					logcat.debug("Active lease reply was received, going to login IP=" + queriedIpS);

					// A failed login or package association counts the reply as discarded, not as
					// active. The session is released either way.
					if (loginOperation(reply, session.getOperation(), repliedServer.getHostAddress())) {
						if (isActiveActive()){
							tempCtrObj.numLeaseActiveReplies.increaseCount();
						}
						numLeaseActiveReplies.increaseCount();
					}
					else {
						if (isActiveActive()){
							tempCtrObj.numDiscardedReplies.increaseCount();
						}
						numDiscardedReplies.increaseCount();
					}
				}
				// not-active lease reply
				else {
					logcat.debug("Query reply for IP=" + queriedIpS + " with not-active message type : " +
							reply.replyTypeAsString() + " (" + reply.getType() + ')');

					if (logAllQueries) {
						UserLog.warn("SM", userLogFormatter.get("DhcpLeaseQueryLegMBean.leaseReplyNotActive", new String[]
								{ "" + reply.getXid(), queriedIpS, repliedServer.getHostAddress() } ));
					}

					if (isActiveActive()){
						tempCtrObj.numLeaseNotActiveReplies.increaseCount();
					}
					numLeaseNotActiveReplies.increaseCount();
					try {
						 // A not-active lease logs the subscriber out. A logout failure is only
						 // counted and logged; the session is still released below.
						 session.getOperation().logout ();
					}catch (Exception e) {
						if (isActiveActive()){
							tempCtrObj.numFailedLogouts.increaseCount();
						}
						numFailedLogouts.increaseCount();

						if (logAllQueries || logFailedQueries) {
							UserLog.warn("SM", userLogFormatter.get("DhcpLeaseQueryLegMBean.logoutFailed", new String[]
									{ "" + reply.getXid(), queriedIpS, Exceptions.getRootMessage(e) } ));
						}
					}
				}	// else if != LEASE_ACTIVE
				// Releasing the session here ends it, so a second reply for the same transaction
				// ID finds no session.
				releaseSession(id);

				if (logcat.isDebugEnabled()) {
					logcat.debug("Statistics info:" + getStatistics());
				}
			}	// if valid IP
			// IP does not match session - error and discard
			else {

				// not matching to session IP - invalid packet
				String ciaddrS = LeaseQueryUtil.getIpAsString(ciaddr);
				logcat.error("Session with sessionId=" + id + ", queriedIp=" + queriedIpS + " does not match ciaddr=" + ciaddrS + ", reply is discarded");

				if (logAllQueries || logFailedQueries) {
					UserLog.error("SM", userLogFormatter.get("DhcpLeaseQueryLegMBean.leaseReplyInvalidSession", new String[]
							{ "" + id, queriedIpS,  ciaddrS, repliedServer.getHostAddress()} ));
				}
				if (isActiveActive()){
					tempCtrObj.numDiscardedReplies.increaseCount();
				}
				numDiscardedReplies.increaseCount();

				// A reply whose ciaddr does not match still ends the session, so a later correct
				// reply for the same ID finds no session.
				sessionRepository.releaseSession(id);
			}

		}	// if valid session
		// not from the transmitted session - error
		else {
			// Covers IDs with no session and sessions in the wrong state. In both cases
			// checkSessionValidForReply has already released anything that existed.
			String ciaddrS = LeaseQueryUtil.getIpAsString(reply.getCiaddr());
			logcat.warn("Lease reply received (" + id + ") for IP " + ciaddrS + ", but there is no session in the repository - maybe it has expired");

			if (logAllQueries || logFailedQueries) {
				UserLog.warn("SM", userLogFormatter.get("DhcpLeaseQueryLegMBean.leaseReplyNoSession", new String[]
						{ "" + id,  ciaddrS, repliedServer.getHostAddress() } ));
			}
			if (isActiveActive()){
				tempCtrObj.numDiscardedReplies.increaseCount();
			}
			numDiscardedReplies.increaseCount();
		}
	}

	/**
	 * Performs a subscriber login based on contents of a lease query reply.
	 *
	 * DHCP package association is performed by pulling DHCP options from
	 * the lease query reply:
	 * option 82 sub-option 2 - Remote ID, or other sub option according to configuration,
	 * option 51 - Lease Time,
	 * other additional option provided by the package handler.
	 *
	 * @param reply The Lease Query reply (of type LEASEACTIVE).
	 * @param operation The subscriber login operation to be performed.
	 * @param serverAddress The queried server address.
	 * @return	success or failure
	 */
	private boolean loginOperation(LeaseQueryReply reply, ExternalOperation operation, String serverAddress) {
		// Returns false only when there is no subscriber ID or package association fails. A login
		// that throws is counted and logged but still returns true.
		DHCPData dhcpData = parseDHCPData(reply);

		// login operation
		SubscriberLoginData loginData = new SubscriberLoginData();

		loginData.autoLogoutTime = -1;	// by default there is no timeout
		DHCPData.DHCPOption option = dhcpData.findDHCPParam(LEASE_TIME_OPTION);
		if (option != null) {
			loginData.autoLogoutTime = LegUtils.byteArrayToInt(option.data);
			logcat.debug("auto logout time = " + loginData.autoLogoutTime);
		}

		// The login mapping is the ciaddr from the reply, which also fills dhcpData.assignedIp.
		loginData.mappings = new String[] { IPUtilities.ipLongToString(dhcpData.assignedIp) };
		loginData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;
		loginData.subscriberName = retreiveSubId(dhcpData, subIdOption, subIdFallbackMethod, subIdOptionIsString, loginData.mappings[0]);
		// Without a subscriber ID and without fallback, no login is attempted and the reply is
		// treated as discarded.
		if (loginData.subscriberName == null) {
			logcat.error("DHCPLEASEACTIVE received (" + reply.getXid() + ") but there is no subscriber Id: " + "" + operation.getQueriedSubData().mappings[0]);

			if (logAllQueries || logFailedQueries || logLoginFailures) {
				UserLog.error("SM", userLogFormatter.get("DhcpLeaseQueryLegMBean.leaseActiveReplyNoSubId", new String[]
						{ "" + reply.getXid(), loginData.mappings[0], serverAddress  } ));
			}
			return false;
		}
		loginData.domain = operation.getQueriedSubData().domain;
		logcat.debug("domain = " + loginData.domain);

		loginData.isMappingAdditive = true;

		// Only logs when the MAC string starts with the subscriber name; the login flow is the
		// same either way.
		if (dhcpData.cpeMac.startsWith(loginData.subscriberName)) {
			logcat.debug("this is a CM lease query !!!! for CM " + loginData.subscriberName);
		}
		// The customizer may replace loginData. A null result means package association failed.
		loginData = pkgHandler.convert(dhcpData, loginData, "LeaseQueryListener", null);

		// depending if package association failed, invoke the login operation on the subscriber.
		if (loginData != null) {
			if (logAllQueries) {
				UserLog.info("SM", userLogFormatter.get("DhcpLeaseQueryLegMBean.leaseActiveReplyReceived", new String[]
						{ "" + reply.getXid(), loginData.toString(), serverAddress } ));

				if (logcat.isDebugEnabled()) {
					logcat.debug("DHCPLEASEACTIVE received (" + reply.getXid() + ") logging in subscriber:" + loginData.toString());
				}
			}

			try {
				 operation.login(loginData);
			}
			catch (Exception e) {
				if (isActiveActive()){
					try{
						// serverAddress is resolved back to an address to find its Stats. An
						// unresolvable name skips only the per-server count.
						if (getCounterObjects().get(InetAddress.getByName(serverAddress))!=null)
							getCounterObjects().get(InetAddress.getByName(serverAddress)).numFailedLogins.increaseCount();
					}catch(UnknownHostException ukhe){}
				}
				numFailedLogins.increaseCount();

				if (logAllQueries || logFailedQueries) {
					UserLog.warn("SM", userLogFormatter.get("DhcpLeaseQueryLegMBean.loginFailed", new String[]
							{ "" + reply.getXid(), loginData.subscriberName, Exceptions.getRootMessage(e), serverAddress } ));
				}
			}
			// The SNMP background query is queued whether or not the login threw. loginHandler
			// must be set whenever this flag is on.
			if ( isEnableSnmpBgforVlinks()){
				loginHandler.addToSnmpBgQuery(loginData.subscriberName.toLowerCase());
			}
		}
		// package association failed
		else {
			if (logAllQueries || logFailedQueries || logLoginFailures) {
				UserLog.error("SM", userLogFormatter.get("DhcpLeaseQueryLegMBean.leaseActiveReplyPkgFailed", new String[]
						{ "" + reply.getXid(), dhcpData.toString() } ));

				if (logcat.isDebugEnabled()) {
					logcat.debug("DHCPLEASEACTIVE received (" + reply.getXid() + ") but custmization failed:" + dhcpData.toString());
				}
			}
			logcat.debug("package association failue");
			return false;
		}

		return true;
	}

	/**
	 * Extract the subscriber's identification information and transform it into standard,
	 * protocol agnostic class.
	 */
	private DHCPData parseDHCPData (LeaseQueryReply reply) {
		DHCPData dhcpData = new DHCPData();

		// extract layer-2 info
		byte[] macAddr = reply.getChaddr();
		dhcpData.cpeMac = macAddrString(macAddr);

		logcat.debug("MAC address = " + dhcpData.cpeMac);

		dhcpData.relayAgentIp = LeaseQueryUtil.getIpAsInt(reply.getGiaddr());
		logcat.debug("Relay agent IP = " + IPUtilities.ipLongToString(dhcpData.relayAgentIp));

		dhcpData.assignedIp = LeaseQueryUtil.getIpAsInt(reply.getCiaddr());
		logcat.debug("Assigned IP = " + IPUtilities.ipLongToString(dhcpData.assignedIp));

		dhcpData.releasedIp = 0;
		logcat.debug("Transaction ID = " + reply.getXid());

		// extract IP and App-Agent related info
		ArrayList<DHCPOption> dhcpOptions = new ArrayList<DHCPOption>();
		byte [] data;
		DHCPOption dhcpOption = null;
		// getOption returns null if no such option

		//Get the lease time for login.
		data = reply.getOption(51);
		if (data != null) {
			dhcpOption = new DHCPData.DHCPOption((short) 51, data);
			//Add lease time option to the package association options.
			dhcpOptions.add(dhcpOption);

			logcat.debug("option 51 exists - size " + reply.getOption(51).length);
		}

		//Get the sub-id option.
		if (subIdOption.subType == -1) {
			data = reply.getOption(subIdOption.type);
		}
		else {
			data = reply.getOption(subIdOption.type, subIdOption.subType);
		}

		if (data != null) {
			dhcpOption = new DHCPData.DHCPOption(subIdOption.type, subIdOption.subType, data);
			//Add sub-id option to the package association options.
			dhcpOptions.add(dhcpOption);

			logcat.debug("sub-Id option exists - size " + reply.getOption(subIdOption.type).length);
		}

		if (pkgAssociationOptions != null) {
			for (int i=0; i<pkgAssociationOptions.length; i++) {
				if (pkgAssociationOptions[i].subType == -1) {
					data = reply.getOption(pkgAssociationOptions[i].type);
					if (data != null) {
						dhcpOption = new DHCPData.DHCPOption(pkgAssociationOptions[i].type, data);
						dhcpOptions.add(dhcpOption);

						logcat.debug("option " + pkgAssociationOptions[i].type + " exists - size " + data.length);
					}
				}
				else {
					data = reply.getOption(pkgAssociationOptions[i].type, pkgAssociationOptions[i].subType);
					if (data != null) {
						dhcpOption = new DHCPData.DHCPOption(pkgAssociationOptions[i].type, pkgAssociationOptions[i].subType, data);
						dhcpOptions.add(dhcpOption);

						logcat.debug("option " + pkgAssociationOptions[i].type + '(' + pkgAssociationOptions[i].subType + ") exists - size " + data.length);
					}
				}
			}
		}

		dhcpData.options = dhcpOptions.toArray (new DHCPData.DHCPOption[dhcpOptions.size()]);

		return dhcpData;
	}

	/**
	 * <p>
	 * Change a byte array containing an ethernet address into a HEX string.
	 * </p>
	 *
	 * @param macAddrArray Byte array containing ethernet MAC address.
	 *
	 * @return The MAC as HEX String, or null if the array is too long.
	 */
	private static String macAddrString(byte[] macAddrArray) {
		// Longer hardware addresses give null for cpeMac instead of a hex string.
		if (macAddrArray.length > MAX_MAC_ADDR_LENGTH) {
			logcat.error("mac address array size is too long "+ macAddrArray.length);
			return null;
		}
		
		return LegUtils.byteArrayToHexString(macAddrArray);
	}

	/**
	 * Release an existing session after packet reception. Calls the appropriate function in the sessionRepository.
	 *
	 * @param sId Session ID.
	 */
	public void releaseSession(int sId) {
		logcat.debug("Going to release session=" + sId);

		sessionRepository.releaseSession(sId);

		logcat.debug("Session=" + sId + " is released, current number of active sessions=" + getNumberOfActiveSession());
	}

	/**
	 * Validate that a session is active for the given session ID index. If it exists a session is returned;
	 * Otherwise NULL is returned.
	 *
	 * @param id The session ID extracted from a lease query reply packet.
	 * @return The matching session object or NULL if one does not exist.
	 */
	private LeaseQuerySession checkSessionValidForReply(int id) {
		LeaseQuerySession session = sessionRepository.getSession(id);

		if (session == null) {
			logcat.error("Session with sessionId=" + id + " is invalid during receive, reply is discarded");
			return null;
		}

		// A session found in any state other than query-sent is released and the reply is refused.
		if (! session.isInLeaseQuerySentState()) {
			logcat.error("Session with sessionId=" + id + " is in invalid state during receive, reply is discarded");
			releaseSession(id);
			return null;
		}

		return session;
	}

	/**
	 * Return current statistics.
	 *
	 * @return String containing statistics.
	 */
	public String getStatistics() {
		StringBuffer sb = new StringBuffer("");
		sb.append(LINE_SEPARATOR + "Current time: " + LeaseQueryUtil.getTimeAsString(System.currentTimeMillis()));
		sb.append(LINE_SEPARATOR + "Number of sent queries=" + numSentQueries.getCounter());
		sb.append(LINE_SEPARATOR + "Number of lease active replies=" + numLeaseActiveReplies.getCounter());
		sb.append(LINE_SEPARATOR + "Number of lease not-active replies=" + numLeaseNotActiveReplies.getCounter());
		sb.append(LINE_SEPARATOR + "Number of received replies=" + numReceivedReplies.getCounter());
		sb.append(LINE_SEPARATOR + "Number of invalid replies=" + numDiscardedReplies.getCounter());
		sb.append(LINE_SEPARATOR + "Total number of timed-out sessions=" + numFailedQueries.getCounter());
		sb.append(LINE_SEPARATOR + "Number of consecutive timed-out sessions=" + numConsecutiveFailedQueries.getCounter());
		sb.append(LINE_SEPARATOR + "Number of failed login operations=" + numFailedLogins.getCounter());
		sb.append(LINE_SEPARATOR + "Number of failed logout operations=" + numFailedLogouts.getCounter());
		sb.append(getSessionMap());

		return sb.toString();
	}

	/**
	 * Return information in the DHCP session map.
	 *
	 * @return String containing current contents of the session repository.
	 */
	public String getSessionMap() {
		StringBuffer sb = new StringBuffer("");
		sb.append(LINE_SEPARATOR + "Number of active sessions=" + getNumberOfActiveSession());
		return sb.toString();
	}

	/**
	 * Statistical function.
	 */
	public long getNumDiscardedReplies() { return numDiscardedReplies.getCounter(); }

	/**
	 * Statistical function.
	 */
	public long getNumFailedQueries() { return numFailedQueries.getCounter(); }

	/**
	 * Statistical function.
	 */
	public long getNumConsequtiveFailedQueries() { return numConsecutiveFailedQueries.getCounter(); }

	/**
	 * Statistical function.
	 */
	public long getNumLeaseActiveReplies() { return numLeaseActiveReplies.getCounter(); }

	/**
	 * Statistical function.
	 */
	public long getNumLeaseNotActiveReplies() { return numLeaseNotActiveReplies.getCounter(); }

	/**
	 * Statistical function.
	 */
	public long getNumReceivedReplies() { return numReceivedReplies.getCounter(); }

	/**
	 * Statistical function.
	 */
	public long getNumSentQueries() { return numSentQueries.getCounter(); }

	/**
	 * Statistical function.
	 */
	public int getNumberOfActiveSession() {
		return sessionRepository.getCurrentSessions();
	}

	/**
	 * Statistical function.
	 */
	public long getConcurrentSessionHighWater () {
		return sessionRepository.getConcurrentSessionHighWater ();
	}

	/**
	 * Statistical function.
	 */
	public long getNumFailovers() { return numFailovers.getCounter(); }

	/**
	 * Statistical function.
	 */
	public long getNumFailedLogins() { return numFailedLogins.getCounter(); }

	/**
	 * Statistical function.
	 */
	public long getNumFailedLogouts() { return numFailedLogouts.getCounter(); }

	public long getAnonymousReplies() { return anonymousReplies.getCounter(); }

	/**
	 * Statistical function.
	 */
	public LeaseQuerySession[] getExpiredSessions() {
		return sessionRepository.getExpiredSessions();
	}

	/**
	 * get the value of useForwarder
	 * @return	the value of useForwarder
	 */
	public final boolean getUseForwarder() {
		return useForwarder;
	}

	/**
	 * set the value of Server Mode
	 */
	public final void setServerMode (String _mode) {
		serverMode = _mode;
	}

	/**
	 * set the value of useForwarder
	 * @param	_useForwarder	the new value
	 */
	public final void setUseForwarder(boolean _useForwarder) {
		useForwarder = _useForwarder;
	}

	public final String getServerMode(){
	  return serverMode;
	}

	/**
	 * Compared ignoring case, unlike the exact match used in sendQueryRequest.
	 */
	public final boolean isActiveActive (){
		return getServerMode().equalsIgnoreCase ("active_active");
	}

	/**
	 * get the value of supportCnr
	 * @return	the value of supportCnr
	 */
	public final boolean getSupportCnr() {
		return supportCnr;
	}

	/**
	 * set the value of supportCnr
	 * @param	_supportCnr	the new value
	 */
	public final void setSupportCnr(boolean _supportCnr) {
		supportCnr = _supportCnr;
	}

	// -------------------------------------------------------------------------
	// STATIC ITEMS
	// -------------------------------------------------------------------------
	private static final LeaseQuerySessionHandler INSTANCE = new LeaseQuerySessionHandler();

	/**
	 * convert DHCPData's DHCP Sub-Id option into a string.
	 */
	public static String retreiveSubId(DHCPData dhcpData, DHCPData.DHCPOption subId, int fallbackMethod, boolean isString, String ip) {
		// the string parameter name - depends on the sub ID type
		String subIdParam = null;

		// get the Sub-ID value from the DHCP data
		DHCPData.DHCPOption option = dhcpData.findDHCPParam(subId);
		if ((option == null) || (option.data == null)) {
			// the option does not exist - fallback method to IP
			switch (fallbackMethod) {
				// fallback - no Sub-ID
				case SUB_ID_NO_FALLBACK: {
					logcat.debug("retreiveSubId: no fallback");
					subIdParam = null;
				}	break;

				// fallback - IP as Sub-ID
				case SUB_ID_IP_FALLBACK: {
					if (ip != null) {
						logcat.debug("retreiveSubId: falling back to IP as Sub-Id: " + ip);
						subIdParam = "IP_" + ip;
					}
					else {
						logcat.warn("retreiveSubId: falling back to IP but it is null");
						subIdParam = null;
					}
				}	break;

				default:
				{
					logcat.warn("retreiveSubId: invalid fallback settings - " + fallbackMethod);
					subIdParam = null;
				}	break;
			}
		}
		// get the Sub-ID value
		else {
			if (isString) {
				// String IDs are decoded with the platform default charset and trimmed. Otherwise
				// the raw bytes become a hex string.
				subIdParam = new String(option.data).trim();
			}
			else {
				subIdParam = LegUtils.byteArrayToHexString(option.data);
			}
		}
		return subIdParam;
	}

	/**
	 * Set Sub-ID parameters
	 */
	public void setSubIdCfg (DHCPOption option, int fallbackMethod, boolean isString) {
		if (option != null) {
			subIdOption = option;
			subIdFallbackMethod = fallbackMethod;
			subIdOptionIsString = isString;
			// A null option leaves all sub-Id settings, including the fallback and string flag,
			// unchanged.
			optionByteArray = createOptionList ();
		}
	}

	/**
	 * add subId option as the first option to query
	 */
	private byte[] createOptionList () {
		// The request option list is the sub-Id option type, then 51 (lease time), then 54 (server
		// identifier), then the package options. For example, sub-Id type 82 with package options
		// {60} gives {82, 51, 54, 60}. No duplicates are removed across these parts.
		byte [] options = new byte[3 + (pkgAssociationOptionByteArray==null? 0:pkgAssociationOptionByteArray.length)];
		options[0] = (byte) subIdOption.type;
		options[1] = (byte) 51;
		options[2] = (byte) SERVER_IDENTIFIER_OPTION;
		if (pkgAssociationOptionByteArray!=null){
			 System.arraycopy(pkgAssociationOptionByteArray, 0, options, 3, pkgAssociationOptionByteArray.length);
		}
		return options;
	}

	private static final int SERVER_IDENTIFIER_OPTION = 54;

	private static final int MAX_MAC_ADDR_LENGTH = 16;

	/**
	 * get whether SNMP background queries are enabled for vlinks.
	 * @return	 the value of isEnableSnmpBgforVlinks
	 */
	public boolean isEnableSnmpBgforVlinks() {
		return isEnableSnmpBgforVlinks;
	}

	/**
	 *
	 * @param isEnableSnmpBgforVlinks whether SNMP background queries are enabled for vlinks
	 */
	public void setEnableSnmpBgforVlinks(boolean isEnableSnmpBgforVlinks) {
		this.isEnableSnmpBgforVlinks = isEnableSnmpBgforVlinks;
	}

	/**
	 * get the value of loginHandler
	 * @return	 the value of loginHandler
	 */
	public LoginHandler getLoginHandler() {
		return loginHandler;
	}

	/**
	 * Set the value of loginHandler
	 * @param loginHandler	 the value of loginHandler
	 */
	public void setLoginHandler(LoginHandler loginHandler) {
		this.loginHandler = loginHandler;
	}
}
