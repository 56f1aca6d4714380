/*
 * Sends DHCPv6 lease queries for subscriber addresses and turns the replies into subscriber login
 * or logout operations. sendQueryRequest opens a session in the repository and sends one request
 * to the active server, or one to every configured server in active-active mode. The session ID
 * goes out as the transaction ID, and replyReceived uses it to find the session again. Replies are
 * checked for client ID, server ID and lease state. Active replies are turned into
 * SubscriberLoginData and queued on the login handler thread, while not-active replies log the
 * subscriber out. Failure counters kept under syncLock decide when the active and standby servers
 * swap.
 */
package com.lorsaza.management.leg.dhcpv6;

import com.jagornet.dhcpv6.xml.IaAddrOption;
import com.jagornet.dhcpv6.xml.IaPrefixOption;
import com.jagornet.dhcpv6.xml.OpaqueData;
import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;
import com.lorsaza.management.dhcpv6.leasequery.option.DhcpClientDataOption;
import com.lorsaza.management.dhcpv6.leasequery.option.DhcpLQRelayDataOption;
import com.lorsaza.management.dhcpv6.message.DhcpRelayMessage;
import com.lorsaza.management.dhcpv6.option.DhcpClientIdOption;
import com.lorsaza.management.dhcpv6.option.DhcpIaAddrOption;
import com.lorsaza.management.dhcpv6.option.DhcpIaPrefixOption;
import com.lorsaza.management.dhcpv6.option.DhcpRemoteIdOption;
import com.lorsaza.management.dhcpv6.option.DhcpServerIdOption;
import com.lorsaza.management.dhcpv6.option.DhcpVendorInfoOption;
import com.lorsaza.management.dhcpv6.option.OpaqueDataUtil;
import com.lorsaza.management.dhcpv6.option.base.DhcpOption;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.cable.LoginHandler;
import com.lorsaza.management.leg.LeaseQueryUtil;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.smm.ExternalPull.ExternalOperation;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.SubscriberMappings;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Eager singleton reached through getInstance. Every collaborator except the session repository
 * and the counters arrives through setters, so the pool, socket, servers, client ID option,
 * formatter and customizer must be set before queries or replies are handled.
 */
public final class Dhcpv6LeaseQuerySessionHandler {

	private static Logger logcat = Logger
			.getLogger(com.lorsaza.management.leg.dhcpv6.Dhcpv6LeaseQuerySessionHandler.class);

	/**
	 * Builds every UserLog message. It must be set before any logging path runs, including
	 * toggleDhcpServers, which writes a user-log entry whatever the logging flags say.
	 */
	protected CustomUserLogMessages userLogFormatter = null;

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Guards the server array, mainServerIndex and the failure-counter updates. toggleDhcpServers
	 * is entered while this lock is already held by incrementNumberOfFailures; Java monitors are
	 * reentrant, so the nested synchronized block does not block.
	 */
	private Object syncLock = new Object();

	/**
	 * sendQueryRequest matches this and ACTIVE_ACTIVE_MODE with case-sensitive equals, while
	 * isActiveStandby and isActiveActive ignore case.
	 */
	public static final String DEFAULT_SERVER_MODE = "active_standby";
	public static final String ACTIVE_ACTIVE_MODE = "active_active";

	public static final int DEFAULT_NUMBER_OF_SESSIONS = 256;

	public static final boolean DEFAULT_USE_FORWARDER = true;

	/**
	 * Filled only by setDhcpServers, and null until then. getActiveServer and getRedundantServer
	 * read it with mainServerIndex.
	 */
	private InetAddress[] servers = null;
	/**
	 * Flipped by getStandbyIndex, so it only ever holds 0 or 1. With more than two servers, only
	 * the first two take turns being active.
	 */
	private int mainServerIndex = 0;

	/**
	 * Passed to session.setExpirationTime for each new session. It is replaced by setDhcpServers
	 * or setSessionTimeout.
	 */
	public static final int DEFAULT_SESSION_TIMEOUT = 30; //seconds
	private int sessionTimeout = DEFAULT_SESSION_TIMEOUT;

	private boolean isEnableSnmpBgforVlinks = false;

	/**
	 * After how many lease query failures, a failover should be attempted
	 */
	public static final int MAX_NUMBER_OF_QUERY_FAILURES_BEFORE_FAILOVER = 3;
	/**
	 * isTooManyFailures compares the consecutive-failure counter against this threshold. It is
	 * overwritten by setDhcpServers and setNumberRetries.
	 */
	private int maxNumberOfQueryFailuresBeforeFailover = MAX_NUMBER_OF_QUERY_FAILURES_BEFORE_FAILOVER;

	/**
	 * The standard DHCPv6 server and client ports, used until setDhcpv6Ports replaces them.
	 */
	private int serverPort = 547;

	/**
	 * The local address the socket binds to. In forwarder mode it is also passed as the first
	 * argument of each send.
	 */
	private InetAddress clientAddress = null;
	private int clientPort = 546;

	/**
	 * Selects which send overload sendQueryRequest uses in both server modes.
	 */
	private boolean useForwarder = DEFAULT_USE_FORWARDER;

	/**
	 * A single socket shared by all queries. setDhcpv6Ports creates it and stop closes it. It
	 * stays null if creation failed or before the first setDhcpv6Ports call.
	 */
	private DatagramSocket outSocket = null;

	/**
	 * Selects the send path in sendQueryRequest. An unrecognised value makes every query fail and
	 * release its session at once.
	 */
	private String serverMode = DEFAULT_SERVER_MODE;

	public static final String STATS_DHCPV6_LEASE_QUERY = "DHCPv6";

	public static final String STATS_NUM_SENT_QUERIES = "DHCPv6.LeaseQueryLEG.numSentQueries";

	public static final String STATS_NUM_RECEIVED_REPLIES = "DHCPv6.LeaseQueryLEG.numReceivedReplies";

	public static final String STATS_NUM_DISCARDED_REPLIES = "DHCPv6.LeaseQueryLEG.numDiscardedReplies";

	public static final String STATS_NUM_LEASE_ACTIVE_REPLIES = "DHCPv6.LeaseQueryLEG.numLeaseActiveReplies";

	public static final String STATS_NUM_LEASE_NOT_ACTIVE_REPLIES = "DHCPv6.LeaseQueryLEG.numLeaseNotActiveReplies";

	public static final String STATS_NUM_FAILED_QUERIES = "DHCPv6.LeaseQueryLEG.numFailedQueries";

	public static final String STATS_NUM_CONSECUTIVE_FAILED_QUERIES = "DHCPv6.LeaseQueryLEG.numConsecutiveFailedQueries";

	public static final String STATS_NUM_FAILOVERS = "DHCPv6.LeaseQueryLEG.numFailovers";

	public static final String STATS_NUM_FAILED_LOGINS = "DHCPv6.LeaseQueryLEG.numFailedLogins";

	public static final String STATS_NUM_FAILED_LOGOUTS = "DHCPv6.LeaseQueryLEG.numFailedLogouts";

	/**
	 * Each counter is created once in the constructor and never replaced, so the getters keep
	 * reporting cumulative values across reconfiguration.
	 */
	private StatsVar numSentQueries = null;

	private StatsVar numReceivedReplies = null;

	private StatsVar numDiscardedReplies = null;

	private StatsVar numLeaseActiveReplies = null;

	private StatsVar numLeaseNotActiveReplies = null;

	private StatsVar numFailedQueries = null;

	/**
	 * Drives failover. It grows on each failure of the active server and is reset by any reply
	 * from that server or by a toggle, but only outside active-active mode.
	 */
	private StatsVar numConsecutiveFailedQueries = null;

	private StatsVar numFailovers = null;

	private StatsVar numFailedLogins = null;

	private StatsVar numFailedLogouts = null;

	public static final boolean DEFAULT_LOG_FAILED_QUERIES = true;
	public static final boolean DEFAULT_LOG_ALL_QUERIES = false;
	public static final boolean DEFAULT_LOG_LOGIN_FAILURES = true;

	/**
	 * Gate the optional UserLog output. logAllQueries widens every gate, and logLoginFailures
	 * widens only the login-failure messages in loginOperation.
	 */
	private boolean logFailedQueries = DEFAULT_LOG_FAILED_QUERIES;
	private boolean logAllQueries = DEFAULT_LOG_ALL_QUERIES;
	private boolean logLoginFailures = DEFAULT_LOG_LOGIN_FAILURES;

	/**
	 * Owns session IDs, states and expiry. Because the session ID is sent as the transaction ID, a
	 * reply is matched only while its session is still held here.
	 */
	private Dhcpv6SessionRepository sessionRepository = null;

	/**
	 * Turns the extracted DHCPv6Data and partial login data into the final login data. A null
	 * result is treated as a package association failure.
	 */
	private SubscriberLogonCustomizer pkgHandler = null;

	// paremeters required for sending Lease Query messages

	private static final short RELAY_AGENT_INFORMATION_OPTION = 37;
	// server identifier or subscriber identifier

	public static final DHCPv6Data.DHCPv6Option DEFAULT_SUB_ID_OPTION = new DHCPv6Data.DHCPv6Option(
			RELAY_AGENT_INFORMATION_OPTION);

	/**
	 * Declared after logcat and DEFAULT_SUB_ID_OPTION on purpose: the constructor and field
	 * initialisers run during this static initialisation, so subIdOption starts with the
	 * already-built default option. Moving INSTANCE above them would leave those null.
	 */
	private static final Dhcpv6LeaseQuerySessionHandler INSTANCE = new Dhcpv6LeaseQuerySessionHandler();

	/**
	 * Decides where retrieveSubId looks. A code equal to RELAY_AGENT_INFORMATION_OPTION reads the
	 * remote ID, and otherwise a non-zero vendorSpecificOptionCode reads a vendor sub-option.
	 */
	protected DHCPv6Data.DHCPv6Option subIdOption = DEFAULT_SUB_ID_OPTION;
	protected static final String BINARY_OPTION_TYPE = "binary";
	protected static final String STRING_OPTION_TYPE = "string";
	/**
	 * Compared ignoring case with STRING_OPTION_TYPE. A match takes the ASCII value, and any other
	 * value gives a hex string of the raw bytes.
	 */
	protected String subIdOptionDataType = BINARY_OPTION_TYPE;

	// Client Identifier options - part of reply message received in response
	// to lease query
	private DhcpClientIdOption dhcpv6ClientIdOption = null;

	/**
	 * Option codes sent with every query. It is rebuilt by createOptionArray whenever the
	 * subscriber ID option or the package options change, and stays null until one of those
	 * setters runs.
	 */
	private int[] dhcpv6OptionArray = null;

	/**
	 * Configured package-association options. extractDHCPv6Data reads only their vendor code and
	 * sub-type when copying data from a reply.
	 */
	private DHCPv6Data.DHCPv6Option[] pkgAssociationOptions = null;
	/**
	 * The de-duplicated codes taken from pkgAssociationOptions. They are appended after the first
	 * two slots of dhcpv6OptionArray.
	 */
	private Integer[] pkgAssociationOptionArray = null;

	public static final boolean DEFAULT_IA_NA_SUPPORT = true;
	/**
	 * When false, IA_NA addresses in replies are ignored and only IA_PD prefixes become mappings.
	 */
	private boolean isIANASupported = DEFAULT_IA_NA_SUPPORT;
	/**
	 * Appended to every IA_NA address, since IA address options carry no prefix length of their
	 * own.
	 */
	private short iaNaPrefixLength = 64;

	protected static final String IPV6_PREFIX_SEPARATOR = "/";

	/**
	 * A subscriber name equal to this constant, ignoring case, is rejected in loginOperation just
	 * like a null name.
	 */
	protected static final String EMPTY_STRING = " ";

	/**
	 * Supplies reusable request objects. A request goes back only after all its sends succeed.
	 */
	private Dhcpv6RequestObjectPool dhcpv6RequestObjectPool = null;

	/**
	 * Receives operations with login data. Its queue may refuse an entry, which counts as a failed
	 * login.
	 */
	private Dhcpv6LoginHandlerThread dhcpv6LoginHandlerThread = null;

	/**
	 * Set separately from serverMode. replyReceived and loginOperation branch on this flag, while
	 * sendQueryRequest and resetNumberOfFailures read serverMode, so the two must be kept in
	 * agreement.
	 */
	private boolean isActiveActiveMode = false;

	/**
	 * Set separately from servers. In active-active mode a session is released once its reply
	 * count equals this value, so it must match the number of servers queried.
	 */
	private int serverCount = 0;

	public static Dhcpv6LeaseQuerySessionHandler getInstance() {
		return INSTANCE;
	}

	private LoginHandler loginHandler = null;

	/**
	 * Creates only the session repository and the ten counters. Everything else keeps its field
	 * default until configured.
	 */
	private Dhcpv6LeaseQuerySessionHandler() {
		sessionRepository = new Dhcpv6SessionRepository();
		numSentQueries = new StatsVar(STATS_NUM_SENT_QUERIES);
		numReceivedReplies = new StatsVar(STATS_NUM_RECEIVED_REPLIES);
		numDiscardedReplies = new StatsVar(STATS_NUM_DISCARDED_REPLIES);
		numLeaseActiveReplies = new StatsVar(STATS_NUM_LEASE_ACTIVE_REPLIES);
		numLeaseNotActiveReplies = new StatsVar(
				STATS_NUM_LEASE_NOT_ACTIVE_REPLIES);
		numFailedQueries = new StatsVar(STATS_NUM_FAILED_QUERIES);
		numConsecutiveFailedQueries = new StatsVar(
				STATS_NUM_CONSECUTIVE_FAILED_QUERIES);
		numFailovers = new StatsVar(STATS_NUM_FAILOVERS);
		numFailedLogins = new StatsVar(STATS_NUM_FAILED_LOGINS);
		numFailedLogouts = new StatsVar(STATS_NUM_FAILED_LOGOUTS);
	}

	/**
	 * Toggles which DHCPv6 server should be active.
	 */
	private void toggleDhcpServers() {
		// The whole swap runs under syncLock, so no other failure update can see a half-changed
		// index.
		synchronized (syncLock) {
			// Both addresses are read before the index flips. Afterwards getActiveServer returns
			// the former redundant server.
			String failedServer = getActiveServer().getHostAddress();
			String activatedServer = getRedundantServer().getHostAddress();
			mainServerIndex = getStandbyIndex();
			UserLog.info("SM", userLogFormatter
					.get("DhcpV6LeaseQueryLEGMBean.serverToggle",
							new String[] { failedServer, activatedServer }));
			logcat.info("Toggled servers: " + failedServer
					+ " DHCPv6 server failed, activating server "
					+ activatedServer);
			// release all active sessions
			int[] releasedSessionIds = sessionRepository
					.releaseAllActiveSessions();
			// Each released session counts as one failed query. Its outstanding query went to the
			// server being abandoned and can no longer be answered.
			for (int i = 0; i < releasedSessionIds.length; i++) {
				numFailedQueries.increaseCount();
			}
			// Guarded because an empty result has no first or last ID to print. The log shows only
			// the range ends, for example 12 to 40.
			if (releasedSessionIds.length > 0) {
				logcat.info("released sessions " + releasedSessionIds[0] + " to "
						+ releasedSessionIds[releasedSessionIds.length - 1]
						+ " due to DHCPv6 server toggle");
			}
			// Passing null always satisfies the server check, so the consecutive counter restarts
			// at zero for the newly active server in active-standby mode.
			resetNumberOfFailures(null); // null -> active server
			numFailovers.increaseCount();
		}
	}

	public final void setUserLogFormatter(
			CustomUserLogMessages _userLogFormatter) {
		userLogFormatter = _userLogFormatter;
	}

	/**
	 * setting the reference of loginData Customizer
	 * 
	 * @param _pkgHandler
	 */
	public final void setSubscriberLogonCustomizer(
			SubscriberLogonCustomizer _pkgHandler) {
		pkgHandler = _pkgHandler;
	}

	/**
	 * setting the maximum number of concurrent sessions
	 * 
	 * @param num
	 */
	public void setSessionRepository(int num) {
		sessionRepository.setMaxSessions(num);
	}

	/**
	 * set the server name. If this is a new server configuration, then this
	 * should be called after the server is stopped (no active transactions). If
	 * not, then there is a risk of inconsistent statistics.
	 * 
	 * @param _servers
	 *            server names
	 * @param maxNumberOfRetries
	 *            the number of retries when querying the server
	 * @param _sessionTimeout
	 *            server response timeout in seconds
	 */
	public void setDhcpServers(String[] _servers, int maxNumberOfRetries,
			int _sessionTimeout) throws Exception {

		// Rejected before anything changes, so a bad call keeps the previous server list.
		if (_servers == null || _servers.length == 0) {
			logcat.error("invalid server IPs (null or with len 0)");
			throw new IllegalArgumentException(
					"invalid server IPs (null or empty array)");
		}
		// resolve the servers before synchronizing on syncLock
		// since this may take some (unknown) time.
		InetAddress[] ips = new InetAddress[_servers.length];
		// getByName throws if a name cannot be resolved. The exception leaves the method before
		// the lock is taken, so servers and mainServerIndex stay as they were.
		for (int i = 0; i < _servers.length; i++) {
			ips[i] = InetAddress.getByName(_servers[i]);
		}
		// The array and index are swapped together under the lock, so the first server becomes
		// active again.
		synchronized (syncLock) {
			servers = ips;
			mainServerIndex = 0;
		}
		// The retry count and timeout are set outside the lock. Sessions created before this keep
		// their earlier expiration.
		maxNumberOfQueryFailuresBeforeFailover = maxNumberOfRetries;
		sessionTimeout = _sessionTimeout;
	}

	/**
	 * Create a lease query session for the specified query
	 * 
	 * @param operation
	 * @return
	 * @throws IllegalArgumentException
	 */
	public boolean sendQueryRequest(ExternalOperation operation)
			throws IllegalArgumentException {

		// Returns true only when every required send succeeded. On a send failure or an unknown
		// mode the session is released at once, so no reply can be matched to it later.
		boolean isDebugEnabled = logcat.isDebugEnabled();

		Dhcpv6LeaseQuerySession session = null;

		try {

			// Any IllegalArgumentException from creating or configuring the session is logged and
			// rethrown with only its message, and nothing is sent.
			session = sessionRepository.createSession();
			session.setOperation(operation);

			session.setExpirationTime(getSessionTimeout());
		} catch (IllegalArgumentException ex) {
			String info = "Failed to send query, info: " + ex.getMessage();
			logcat.error(info, ex);
			throw new IllegalArgumentException(info);
		}

		// The session ID is sent as the transaction ID; replyReceived uses
		// reply.getTransactionId() to find this session again.
		Dhcpv6LeaseQueryRequest leaseQueryRequest = dhcpv6RequestObjectPool
				.getObject();
		String queryIPv6Address = session.getQueriedIp();

		leaseQueryRequest.setQueryParameters(session.getId(), queryIPv6Address,
				dhcpv6OptionArray);

		// send the actual query
		if (serverMode.equals(ACTIVE_ACTIVE_MODE)) {
			// Every configured server gets the same request and transaction ID, so every reply
			// lands on one session. The session records which servers were asked.
			InetAddress[] servers = getServers();
			session.setQueriedServers(servers);

			if (logAllQueries) {
				StringBuffer sbr = new StringBuffer();
				for (InetAddress server : servers) {
					sbr.append(server.getHostAddress() + ",");
				}
				// Removes the comma after the last address, so "a,b," becomes "a,b".
				sbr.deleteCharAt(sbr.lastIndexOf(","));
				String[] options = ArrayUtilities
						.intArrayToStringArray(dhcpv6OptionArray);
				String msg = userLogFormatter.get(
						"DhcpV6LeaseQueryLEGMBean.queryToBeSent", new String[] {
								"" + session.getId(),
								operation.getQueriedSubData().mappings[0],
								sbr.toString(),
								ArrayUtilities.stringArrayToString(options, ",") });
				UserLog.info("SM", msg);
				logcat.debug(msg);

			}

			// The state is set before sending so that a reply arriving at once already passes the
			// lease-query-sent check.
			session.setSessionStateLeaseQuerySent();

			try {
				// numSentQueries grows once per server. An IOException on a later server leaves
				// earlier sends counted but releases the session.
				if (useForwarder) {
					for (InetAddress server : servers) {
						leaseQueryRequest.send(clientAddress, serverPort,
								outSocket, server.getAddress());
						numSentQueries.increaseCount();
					}
				} else {
					for (InetAddress server : servers) {
						leaseQueryRequest.send(server, serverPort, outSocket);
						numSentQueries.increaseCount();
					}
				}
				// The request returns to the pool only after every send succeeded.
				dhcpv6RequestObjectPool.returnObjectToPool(leaseQueryRequest);
				if (isDebugEnabled) {
					logcat.debug("Statistics info:" + getStatistics());
				}
				return true;
			} catch (IOException io) {
				String info = "Failed to send query for IP=" + queryIPv6Address
						+ ", info: " + io.getMessage();
				logcat.error(info, io);
				// if the sending the query failed, then the session should be
				// released immediately
				releaseSession(session.getId());
				return false;
			}

		} else if (serverMode.equals(DEFAULT_SERVER_MODE)) {

			// The server is stored on the session so that a reply can later reset the failure
			// count for exactly that server.
			InetAddress server = getActiveServer();
			session.setActiveServer(server);
			if (logAllQueries) {
				String[] options = ArrayUtilities
						.intArrayToStringArray(dhcpv6OptionArray);
				String msg = userLogFormatter.get(
						"DhcpV6LeaseQueryLEGMBean.queryToBeSent", new String[] {
								"" + session.getId(),
								operation.getQueriedSubData().mappings[0],
								server.getHostAddress(),
								ArrayUtilities.stringArrayToString(options, ",") });
				UserLog.info("SM", msg);
				logcat.debug(msg);

			}

			session.setSessionStateLeaseQuerySent();

			try {
				// In forwarder mode the client address goes first and the server's raw address
				// bytes last. Otherwise the datagram is addressed to the server directly.
				if (useForwarder) {
					leaseQueryRequest.send(clientAddress, serverPort, outSocket,
							server.getAddress());
				} else {
					leaseQueryRequest.send(server, serverPort, outSocket);
				}
				dhcpv6RequestObjectPool.returnObjectToPool(leaseQueryRequest);
				// Counted only after a successful send, unlike the per-server counting in the
				// active-active branch.
				numSentQueries.increaseCount();
				if (isDebugEnabled) {
					logcat.debug("Statistics info:" + getStatistics());
				}
				return true;
			} catch (IOException io) {
				String info = "Failed to send query for IP=" + queryIPv6Address
						+ ", info: " + io.getMessage();
				logcat.error(info, io);
				// if the sending the query failed, then the session should be
				// released immediately
				releaseSession(session.getId());
				return false;
			}
		} else {

			// Neither mode string matched, so no request is sent and the session is freed.
			logcat
					.error("Failed to send query. Invalid server mode: "
							+ serverMode);
			releaseSession(session.getId());
			return false;

		}

	}

	/**
	 * Check the session ID is valid for client reply
	 * 
	 * @param id
	 * @return
	 */
	private Dhcpv6LeaseQuerySession checkSessionValidForReply(int id) {
		// Returns null both for an unknown ID and for a session not waiting for a reply. Only the
		// second case releases the session, since an unknown ID has nothing to free.
		Dhcpv6LeaseQuerySession session = sessionRepository.getSession(id);
		if (session == null) {
			logcat
					.error("Session with sessionId=" + id
							+ " is invalid during receive, reply is discarded");
		} else {
			if (!session.isInLeaseQuerySentState()) {
				logcat
						.error("Session with sessionId="
								+ id
								+ " is in invalid state during receive, reply is discarded");
				// release the session
				releaseSession(id);
				return null;
			}
		}
		return session;
	}

	/**
	 * Check the session ID is valid for client reply and session state.
	 * 
	 * @param id
	 * @return
	 */
	private Dhcpv6LeaseQuerySession checkSessionValidForReplyActiveActive(int id) {
		// Same as checkSessionValidForReply, but a session in the wrong state is released only if
		// checkReplyCountAndReleaseSession allows it, because other servers may still answer.
		Dhcpv6LeaseQuerySession session = sessionRepository.getSession(id);
		if (session == null) {
			logcat
					.error("Session with sessionId=" + id
							+ " is invalid during receive, reply is discarded");
		} else {
			if (!session.isInLeaseQuerySentState()) {
				logcat
						.error("Session with sessionId="
								+ id
								+ " is in invalid state during receive, reply is discarded");
				// release the session
				checkReplyCountAndReleaseSession(session);
				return null;
			}
		}
		return session;
	}

	/**
	 * Releases the session once an active reply has been handled or once every server has
	 * answered. For example, with serverCount 2 and no active reply, the first reply leaves the
	 * session open and the second releases it.
	 */
	public void checkReplyCountAndReleaseSession(
			Dhcpv6LeaseQuerySession session) {
		int sessionId = session.getId();
		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (session.isActiveReplyReceived() || checkSessionReplyCount(session)) {
			logcat.debug("Going to release session=" + sessionId);
			sessionRepository.releaseSession(sessionId);
			logcat.debug("Session=" + sessionId
					+ " is released, current number of active sessions="
					+ getNumberOfActiveSession());
		} else {
			if (isDebugEnabled) {
				logcat.debug("Some server reply is pending. "
						+ "Not releasing the session " + sessionId
						+ "Server Count =" + getServerCount() + " Reply Count="
						+ session.getReplyCount());
			}

		}
	}

	private boolean checkSessionReplyCount(Dhcpv6LeaseQuerySession session) {
		// An exact match, so the session is released only when the count reaches serverCount and
		// not on any later reply.
		return getServerCount() == session.getReplyCount();
	}

	/**
	 * Process lease query replies.
	 * 
	 * @param reply
	 *            the reply
	 */
	public void replyReceived(Dhcpv6LeaseQueryReply reply) {
		// Every reply is counted as received before validation. Each later rejection adds one
		// discarded reply, and the mode flag chooses between per-server reply counting and
		// immediate release.
		boolean isDebugEnabled = logcat.isDebugEnabled();
		int sessionId = reply.getTransactionId();

		// update statistics
		numReceivedReplies.increaseCount();

		if (isDebugEnabled) {
			logcat.debug("Lease Query Reply Details:"
					+ reply.toStringWithOptions());
		}

		if (isActiveActiveMode()) {

			// In active-active mode, a reply for a missing or wrong-state session is discarded
			// without counting it against any server.
			Dhcpv6LeaseQuerySession session = checkSessionValidForReplyActiveActive(sessionId);
			if (session == null) {
				// invalid session (not existing)
				if (logAllQueries || logFailedQueries) {
					UserLog
							.warn(
									"SM",
									userLogFormatter
											.get(
													"DhcpV6LeaseQueryLEGMBean.leaseReplyNoSession",
													new String[] { String
															.valueOf(sessionId) }));
				}
				numDiscardedReplies.increaseCount();
				return;
			}

			String queriedIp = session.getQueriedIp();

			// Validating CLIENT_ID option.
			if (reply.getDhcpClientIdOption() == null
					|| !dhcpv6ClientIdOption.equals(reply
							.getDhcpClientIdOption())) {

				// A missing or foreign client ID is counted as a reply before the release check.
				// Otherwise this server's answer would never count toward serverCount, and the
				// session would only leave through expiry.
				logcat
						.error("Reply message does not include an OPTION_CLIENTID "
								+ "option, or the contents of the OPTION_CLIENTID "
								+ "do not match SM DUID ");
				if (logAllQueries || logFailedQueries) {
					UserLog
							.error(
									"SM",
									userLogFormatter
											.get(
													"DhcpV6LeaseQueryLEGMBean.leaseReplyClientIdentifier",
													new String[] {
															reply
																	.getDhcpClientIdOption() == null ? null
																	: reply
																			.getDhcpClientIdOption()
																			.toString(),
															dhcpv6ClientIdOption
																	.toString() }));
				}
				numDiscardedReplies.increaseCount();
				session.incrementReplyCount();
				checkReplyCountAndReleaseSession(session);
				return;
			}

			// This message received is a valid reply for the
			// lease query session
			session.incrementReplyCount();

			// validating SERVER_ID Option
			DhcpServerIdOption serverIdentifier = reply
					.getDhcpServerIdOption();
			// The reply was already counted above, so the release check can close the session even
			// though this reply is discarded.
			if (serverIdentifier == null) {
				logcat.error("Reply message does not include an "
						+ "OPTION_SERVERID option.");
				if (logAllQueries || logFailedQueries) {
					UserLog
							.error(
									"SM",
									userLogFormatter
											.get(
													"DhcpV6LeaseQueryLEGMBean.leaseReplyNoServerIdentifier",
													new String[] { queriedIp }));
				}
				numDiscardedReplies.increaseCount();
				checkReplyCountAndReleaseSession(session);
				return;
			}

			// Only lease-query replies go further. Others are discarded, but their counted reply
			// still falls through to the release check at the end.
			if (!reply.isLeaseQueryReply()) {
				numDiscardedReplies.increaseCount();
				if (isDebugEnabled) {
					logcat.debug("Query reply for IP=" + queriedIp
							+ " is not lease query reply. so discarding the reply ");
				}
				if (logAllQueries) {
					UserLog
							.warn(
									"SM",
									userLogFormatter
											.get(
													"DhcpV6LeaseQueryLEGMBean.isNotLeaseReply",
													new String[] {
															String
																	.valueOf(sessionId),
															queriedIp }));
				}
			} else if (reply.isLeaseQueryReply() && reply.isActiveReply()
					&& (getClientDataOption(reply) != null)) {
				// An active reply without a client data option goes to the not-active branch
				// instead, since logins are built from that option's contents.
				if (isDebugEnabled) {
					logcat.debug("Active lease reply was received, going to login IP="
							+ queriedIp);
				}

				// loginOperation marks the session as having an active reply, so the release check
				// at the end frees it at once.
				if (loginOperation(reply, session)) {
					numLeaseActiveReplies.increaseCount();
				} else {
					numDiscardedReplies.increaseCount();
				}
			} else {
				if (isDebugEnabled) {
					logcat.debug("Query reply for IP=" + queriedIp
							+ " with not-active message type : "
							+ reply.getReplyStatusMessage() + " ("
							+ reply.getLeaseQueryReplyStatusCodeAsString() + ')');
				}

				if (logAllQueries) {
					UserLog
							.warn(
									"SM",
									userLogFormatter
											.get(
													"DhcpV6LeaseQueryLEGMBean.leaseReplyNotActive",
													new String[] {
															String
																	.valueOf(sessionId),
															queriedIp,
															reply
																	.getLeaseQueryReplyStatusCodeAsString() }));
				}
				numLeaseNotActiveReplies.increaseCount();
				// logoff the subscriber
				try {
					// Logout needs both conditions: the operation's capabilities equal 258, and
					// every server has replied. A single server's not-active answer therefore
					// cannot log out a subscriber that another server may still report as active.
					ExternalOperation operation = session.getOperation();
					boolean sessionReplyCount = checkSessionReplyCount(session);
					if (operation.getCapabilities() == 258L
							&& sessionReplyCount) {
						if (isDebugEnabled) {
							logcat
									.debug("Server Count and reply count matches."
											+ "Logout the subscriber.");
						}
						operation.logout();
					}
				} catch (Exception e) {
					numFailedLogouts.increaseCount();
					if (logAllQueries || logFailedQueries) {
						UserLog
								.warn(
										"SM",
										userLogFormatter
												.get(
														"DhcpV6LeaseQueryLEGMBean.logoutFailed",
														new String[] {
																String
																		.valueOf(sessionId),
																queriedIp,
																Exceptions
																		.getRootMessage(e) }));
					}
				}
			}
			// Runs after every reply that reached this point, whatever its outcome, so the last
			// expected reply or an active one frees the session.
			checkReplyCountAndReleaseSession(session);
		} else {
			Dhcpv6LeaseQuerySession session = checkSessionValidForReply(sessionId);
			if (session == null) {
				// invalid session (not existing)
				if (logAllQueries || logFailedQueries) {
					UserLog
							.warn(
									"SM",
									userLogFormatter
											.get(
													"DhcpV6LeaseQueryLEGMBean.leaseReplyNoSession",
													new String[] { String
															.valueOf(sessionId) }));
				}
				numDiscardedReplies.increaseCount();
				return;
			}

			// Any matched reply proves the server is answering, so the consecutive-failure count
			// for that server is reset before the reply's contents are checked.
			resetNumberOfFailures(session.getActiveServer());

			String queriedIp = session.getQueriedIp();

			// Validating CLIENT_ID option.
			if (reply.getDhcpClientIdOption() == null
					|| !dhcpv6ClientIdOption.equals(reply
							.getDhcpClientIdOption())) {

				logcat
						.error("Reply message does not include an OPTION_CLIENTID "
								+ "option, or the contents of the OPTION_CLIENTID "
								+ "do not match SM DUID ");
				if (logAllQueries || logFailedQueries) {
					UserLog
							.error(
									"SM",
									userLogFormatter
											.get(
													"DhcpV6LeaseQueryLEGMBean.leaseReplyClientIdentifier",
													new String[] {
															reply
																	.getDhcpClientIdOption() == null ? null
																	: reply
																			.getDhcpClientIdOption()
																			.toString(),
															dhcpv6ClientIdOption
																	.toString() }));
				}
				numDiscardedReplies.increaseCount();
				// In active-standby mode only one server was asked, so a rejected reply ends the
				// session immediately.
				sessionRepository.releaseSession(sessionId);
				return;
			}

			// validating SERVER_ID Option
			DhcpServerIdOption serverIdentifier = reply
					.getDhcpServerIdOption();
			if (serverIdentifier == null) {
				logcat.error("Reply message does not include an "
						+ "OPTION_SERVERID option.");
				if (logAllQueries || logFailedQueries) {
					UserLog
							.error(
									"SM",
									userLogFormatter
											.get(
													"DhcpV6LeaseQueryLEGMBean.leaseReplyNoServerIdentifier",
													new String[] { queriedIp }));
				}
				numDiscardedReplies.increaseCount();
				sessionRepository.releaseSession(sessionId);
				return;
			}

			if (!reply.isLeaseQueryReply()) {
				numDiscardedReplies.increaseCount();
				if (isDebugEnabled) {
					logcat.debug("Query reply for IP=" + queriedIp
							+ " is not lease query reply. so discarding the reply ");
				}
				if (logAllQueries) {
					UserLog
							.warn(
									"SM",
									userLogFormatter
											.get(
													"DhcpV6LeaseQueryLEGMBean.isNotLeaseReply",
													new String[] {
															String
																	.valueOf(sessionId),
															queriedIp }));
				}
			} else if (reply.isLeaseQueryReply() && reply.isActiveReply()
					&& (getClientDataOption(reply) != null)) {
				if (isDebugEnabled) {
					logcat.debug("Active lease reply was received, going to login IP="
							+ queriedIp);
				}

				if (loginOperation(reply, session)) {
					numLeaseActiveReplies.increaseCount();
				} else {
					numDiscardedReplies.increaseCount();
				}
			} else {
				if (isDebugEnabled) {
					logcat.debug("Query reply for IP=" + queriedIp
							+ " with not-active message type : "
							+ reply.getReplyStatusMessage() + " ("
							+ reply.getLeaseQueryReplyStatusCodeAsString() + ')');
				}

				if (logAllQueries) {
					UserLog
							.warn(
									"SM",
									userLogFormatter
											.get(
													"DhcpV6LeaseQueryLEGMBean.leaseReplyNotActive",
													new String[] {
															String
																	.valueOf(sessionId),
															queriedIp,
															reply
																	.getLeaseQueryReplyStatusCodeAsString() }));
				}
				numLeaseNotActiveReplies.increaseCount();
				// logoff the subscriber
				try {
					// Unlike active-active mode, a single not-active reply is enough to log the
					// subscriber out, with no capabilities check.
					session.getOperation().logout();
				} catch (Exception e) {
					numFailedLogouts.increaseCount();
					if (logAllQueries || logFailedQueries) {
						UserLog
								.warn(
										"SM",
										userLogFormatter
												.get(
														"DhcpV6LeaseQueryLEGMBean.logoutFailed",
														new String[] {
																String
																		.valueOf(sessionId),
																queriedIp,
																Exceptions
																		.getRootMessage(e) }));
					}
				}
			}

			// Reached after login, logout or discard, so every reply with a valid session frees
			// it.
			releaseSession(sessionId);
		}

	}

	private boolean loginOperation(Dhcpv6LeaseQueryReply reply,
			Dhcpv6LeaseQuerySession session) {

		// Returns true when login data was built, even if queuing it then failed. It returns false
		// for each earlier failure, which replyReceived counts as a discarded reply.
		boolean isDebugEnabled = logcat.isDebugEnabled();

		ExternalOperation operation = session.getOperation();

		DHCPv6Data dhcpData = null;
		// Filled in place by extractDHCPv6Data with mappings and auto-logout times. The returned
		// DHCPv6Data keeps the relay and package options.
		SubscriberLoginData loginData = new SubscriberLoginData();
		try {
			dhcpData = extractDHCPv6Data(reply, loginData);
		} catch (Exception e) {
			logcat.error("Active reply received (" + reply.getTransactionId()
					+ ") but exception occurred while extrating data for "
					+ "the IP " + operation.getQueriedSubData().mappings[0], e);

			if (logAllQueries || logFailedQueries || logLoginFailures) {
				UserLog
						.error(
								"SM",
								userLogFormatter
										.get(
												"DhcpV6LeaseQueryLEGMBean.extractFail",
												new String[] {
														String.valueOf(reply
																.getTransactionId()),
														operation
																.getQueriedSubData().mappings[0],
														Exceptions
																.getRootMessage(e) }));
			}
			return false;
		}

		// A null mappings array after extraction means the reply gave no usable prefix or address,
		// so there is nothing to log in.
		if (loginData.mappings == null) {
			logcat
					.error("Active reply received ("
							+ reply.getTransactionId()
							+ ") but there is no prefix for the IP: "
							+ operation.getQueriedSubData().mappings[0]);
			if (logAllQueries || logFailedQueries || logLoginFailures) {
				UserLog
						.error(
								"SM",
								userLogFormatter
										.get(
												"DhcpV6LeaseQueryLEGMBean.prefixNotFound",
												new String[] {
														String.valueOf(reply
																.getTransactionId()),
														operation
																.getQueriedSubData().mappings[0] }));
			}
			return false;
		}

		// The mappings are marked as IPv6 before the customizer sees them.
		loginData.mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;

		// get the subscriber login id
		try {
			loginData.subscriberName = retrieveSubId(reply);
		} catch (Exception so) {
			logcat
					.error("Active reply received ("
							+ reply.getTransactionId()
							+ ") but exception occurred while retrieving subscriber ID for "
							+ "the IP "
							+ operation.getQueriedSubData().mappings[0], so);
			if (logAllQueries || logFailedQueries || logLoginFailures) {
				UserLog
						.error(
								"SM",
								userLogFormatter
										.get(
												"DhcpV6LeaseQueryLEGMBean.extractFail",
												new String[] {
														String.valueOf(reply
																.getTransactionId()),
														operation
																.getQueriedSubData().mappings[0],
														Exceptions
																.getRootMessage(so) }));
			}
			return false;
		}
		if (isDebugEnabled) {
			logcat.debug("Subscriber ID = " + loginData.subscriberName);
		}

		// The null check must come first, because equalsIgnoreCase would throw on a null name.
		if (loginData.subscriberName == null
				|| loginData.subscriberName.equalsIgnoreCase(EMPTY_STRING)) {
			logcat.error("Active reply received (" + reply.getTransactionId()
							+ ") but there is no subscriber Id for the IP: "
							+ operation.getQueriedSubData().mappings[0]);
			if (logAllQueries || logFailedQueries || logLoginFailures) {
				UserLog
						.error(
								"SM",
								userLogFormatter
										.get(
												"DhcpV6LeaseQueryLEGMBean.leaseActiveReplyNoSubId",
												new String[] {
														String.valueOf(reply
																.getTransactionId()),
														loginData.mappings[0] }));
			}
			return false;
		}

		// The domain comes from the operation that started the query, not from the reply.
		loginData.domain = operation.getQueriedSubData().domain;

		if (isDebugEnabled) {
			logcat.debug("domain = " + loginData.domain);
		}

		// The new mappings are marked additive before the data is handed to the customizer.
		loginData.isMappingAdditive = true;

		try {
			// The customizer may return a different object or null, so loginData is reassigned and
			// checked again below.
			loginData = pkgHandler.convert(dhcpData, loginData,
					"Dhcpv6LeaseQueryListener", null);
		} catch (Exception e) {
			if (logAllQueries || logFailedQueries || logLoginFailures) {
				UserLog
						.error(
								"SM",
								userLogFormatter
										.get(
												"DhcpV6LeaseQueryLEGMBean.leaseActiveReplyPkgFailed",
												new String[] {
														String.valueOf(reply
																.getTransactionId()),
														dhcpData.toString() }));
			}
			if (isDebugEnabled) {
				logcat.debug("Active reply received ("
						+ reply.getTransactionId()
						+ ") but policy custmization failed:"
						+ dhcpData.toString() + "   "
						+ Exceptions.getRootMessage(e));
			}
			return false;
		}

		// A null result skips the login and falls through to the package association failure
		// logging at the end.
		if (loginData != null) {

			if (logAllQueries) {
				UserLog
						.info(
								"SM",
								userLogFormatter
										.get(
												"DhcpV6LeaseQueryLEGMBean.leaseActiveReplyReceived",
												new String[] {
														String.valueOf(reply
																.getTransactionId()),
														loginData.toString() }));
			}
			if (isDebugEnabled) {
				logcat.debug("Active Reply received ("
						+ reply.getTransactionId()
						+ ") logging in subscriber:" + loginData.toString());
			}
			try {
				// The session is flagged before queuing, so that in active-active mode
				// checkReplyCountAndReleaseSession releases it even when other servers have not
				// answered.
				operation.setSubLoginData(loginData);
				session.setActiveReplyReceived(true);
				// Both branches queue the operation. The active-active branch also computes
				// whether all servers have replied and logs the auto-logout request.
				if (isActiveActiveMode()
						&& operation.getCapabilities() == 258L) {

					if (isDebugEnabled) {
						logcat
								.debug("AUTO LOGOUT task request in ACTIVE ACTIVE mode");
					}
					boolean sessionReplyCount = checkSessionReplyCount(session);
					if (loginData != null) {
						// The login runs on the handler thread, and a full queue only raises
						// numFailedLogins.
						boolean added = dhcpv6LoginHandlerThread
								.addOperationToQueue(operation);
						if (!added) {
							logcat
									.error("DHCPv6 LQ Login Handler Thread Queue FULL");
							numFailedLogins.increaseCount();
						} else {
							if (isDebugEnabled) {
								logcat
										.debug("LOGIN DATA added to DHCPv6 LOGIN Thread Queue");
							}
						}
					} else {
						if (loginData == null && sessionReplyCount) {
							operation.logout();
						}
					}
				} else {
					boolean added = dhcpv6LoginHandlerThread
							.addOperationToQueue(operation);
					if (!added) {
						logcat.error("DHCPv6 LQ Login Handler Thread Queue FULL");
						numFailedLogins.increaseCount();
					} else {
						if (isDebugEnabled) {
							logcat
									.debug("LOGIN DATA added to DHCPv6 LOGIN Thread Queue");
						}
					}
				}
			} catch (Exception e) {
				numFailedLogins.increaseCount();
				if (logAllQueries || logFailedQueries) {
					UserLog.warn("SM", userLogFormatter
							.get("DhcpV6LeaseQueryLEGMBean.loginFailed",
									new String[] {
											String.valueOf(reply.getTransactionId()),
											loginData.subscriberName,
											Exceptions.getRootMessage(e) }));
				}
				if (isDebugEnabled) {
					logcat.error("Failed to Login due to " + e.getMessage());
				}

			}
			// Reached whether queuing succeeded or failed, so replyReceived counts the reply as
			// active in both cases.
			return true;
		}
		// Reached only when the customizer returned null. The debug line is written only when one
		// of the user-log flags is also set.
		if (logAllQueries || logFailedQueries || logLoginFailures) {
			UserLog
					.error(
							"SM",
							userLogFormatter
									.get(
											"DhcpV6LeaseQueryLEGMBean.leaseActiveReplyPkgFailed",
											new String[] {
													String.valueOf(reply
															.getTransactionId()),
													dhcpData.toString() }));
			if (isDebugEnabled) {
				logcat.debug("Active reply received ("
						+ reply.getTransactionId()
						+ ") but custmization failed:" + dhcpData.toString());
			}
		}
		logcat.debug("package association failure");
		return false;

	}

	/**
	 * Builds mappings and auto-logout times from the client data option's IA_PD prefixes, then its
	 * IA_NA addresses, both merged into loginData. The returned object carries the relay agent IP
	 * and copies of the configured vendor sub-options.
	 */
	private DHCPv6Data extractDHCPv6Data(Dhcpv6LeaseQueryReply reply,
			SubscriberLoginData loginData) throws Exception {

		boolean isDebugEnabled = logcat.isDebugEnabled();

		DHCPv6Data dhcpv6Data = new DHCPv6Data();

		// Extractin prefix details
		List<DhcpIaPrefixOption> iaPrefixOptions = getPrefixDetails(reply);

		String[] ipv6Prefix = null;
		long[] prefixLeaseTimes = null;
		// extracting prefix details
		if (iaPrefixOptions != null && iaPrefixOptions.size() > 0) {
			// The prefix and lifetime arrays share rowCount, so index i of each describes the same
			// prefix.
			ipv6Prefix = new String[iaPrefixOptions.size()];
			prefixLeaseTimes = new long[iaPrefixOptions.size()];
			StringBuilder sb = new StringBuilder();

			int rowCount = 0;
			for (DhcpIaPrefixOption dhcpIaPrefixOption : iaPrefixOptions) {
				IaPrefixOption iaPrefixOption = dhcpIaPrefixOption
						.getIaPrefixOption();

				// The prefix and its length are joined with the separator, so a prefix
				// 2001:db8:1:: of length 56 becomes "2001:db8:1::/56".
				sb.append(iaPrefixOption.getIpv6Prefix())
						.append(IPV6_PREFIX_SEPARATOR).append(
								iaPrefixOption.getPrefixLength());

				ipv6Prefix[rowCount] = sb.toString();
				prefixLeaseTimes[rowCount] = iaPrefixOption.getValidLifetime();

				if (isDebugEnabled) {
					logcat.debug("IPv6 Prefix  = " + ipv6Prefix[rowCount]
							+ " Leasetime  = " + prefixLeaseTimes[rowCount]);
				}
				rowCount = rowCount + 1;
				// The shared builder is cleared after each prefix so the next string does not
				// carry the previous one.
				sb.setLength(0);
			}
		} else {
			if (isDebugEnabled) {
				logcat.debug("IA_PD Prefix Option not found in the Reply");
			}
		}

		String[] iaNaAddr = null;
		long[] iaNaLeaseTimes = null;

		// When IA_NA support is off, iaNaAddr and iaNaLeaseTimes stay null and only prefixes are
		// merged below.
		if (isIANASupported) {
			// Extract the ipaddresses from IANA options(if ia_na support is
			// available)
			List<DhcpIaAddrOption> iaNaOptions = getIANADetails(reply);

			// extracting IA_NA address details
			if (iaNaOptions != null && iaNaOptions.size() > 0) {
				iaNaAddr = new String[iaNaOptions.size()];
				iaNaLeaseTimes = new long[iaNaOptions.size()];
				StringBuilder sb = new StringBuilder();

				int rowCount = 0;
				for (DhcpIaAddrOption dhcpIaAddrOption : iaNaOptions) {
					IaAddrOption iaAddrOption = dhcpIaAddrOption
							.getIaAddrOption();

					// Each address gets the configured length, so with the default 64 an address
					// 2001:db8::5 becomes "2001:db8::5/64".
					sb.setLength(0);
					sb.append(iaAddrOption.getIpv6Address()).append(
							IPV6_PREFIX_SEPARATOR).append(iaNaPrefixLength);

					iaNaAddr[rowCount] = sb.toString();
					iaNaLeaseTimes[rowCount] = iaAddrOption.getValidLifetime();

					if (isDebugEnabled) {
						logcat.debug("IA_NA Address= " + iaNaAddr[rowCount]
								+ " IA_NA LeaseTime= "
								+ iaNaLeaseTimes[rowCount]);
					}
					rowCount = rowCount + 1;
				}
			}
		}
		// Both merges put prefix data before address data, so mapping i and auto-logout time i
		// describe the same entry.
		loginData.mappings = ArrayUtilities.mergeArrays(ipv6Prefix, iaNaAddr);
		loginData.autoLogoutTimes = ArrayUtilities.mergeArrays(prefixLeaseTimes, iaNaLeaseTimes);


		// Get the relayAgent IP from the reply (47 = OPTION_LQ_RELAY_DATA)
		DhcpOption relayAgentOption = getDhcpOption(47, reply);
		// getDhcpOption also searches inside the client data option, so the relay data option is
		// found at either level.
		if (relayAgentOption != null) {
			DhcpLQRelayDataOption dhcpLQRelayDataOption = (DhcpLQRelayDataOption) relayAgentOption;
			InetAddress relayAgentIp = dhcpLQRelayDataOption.getPeerAddress();
			dhcpv6Data.relayAgentIp = relayAgentIp.getHostAddress();
			if (isDebugEnabled) {
				logcat.debug("Relay Agent IP address = "
						+ dhcpv6Data.relayAgentIp);
			}
		} else {
			if (isDebugEnabled) {
				logcat.debug("Relay Agent IP address not found in the reply");
			}
		}
		List<DHCPv6Data.DHCPv6Option> list = new ArrayList<DHCPv6Data.DHCPv6Option>();

		if (pkgAssociationOptions != null) {
			// Get each option value of package association and create
			// List for keeping it in the LoginData object.
			DHCPv6Data.DHCPv6Option option = null;
			// Each configured option is looked up by its vendor-specific code and sub-type only.
			// Options found with non-null data are copied into the list together with the
			// enterprise number.
			for (int i = 0; i < pkgAssociationOptions.length; i++) {
				short vendorSpecificCode = pkgAssociationOptions[i].vendorSpecificOptionCode;
				short vendorSpecificSubType = pkgAssociationOptions[i].vendorSpecificSubType;
				DhcpOption vendorOption = getDhcpOption(
						vendorSpecificCode, reply);
				if (vendorOption != null) {
					DhcpVendorInfoOption vendorInfoOption = (DhcpVendorInfoOption) vendorOption;
					long enterpriseNumber = vendorInfoOption
							.getVendorInfoOption().getEnterpriseNumber();
					// Get the OpaqueData object specific to the subtype
					OpaqueData vendorSubCodeDataOpaqueData = vendorInfoOption
							.getVendorSubCodeData(vendorSpecificSubType);
					if (vendorSubCodeDataOpaqueData != null) {
						byte[] data = OpaqueDataUtil
								.getRawData(vendorSubCodeDataOpaqueData);
						if (data != null) {
							if (isDebugEnabled) {
								logcat.debug("For Policy Association: option ("
										+ vendorSpecificSubType + ") exists  "
										+ "- size " + data.length);
							}

							option = new DHCPv6Data.DHCPv6Option(enterpriseNumber,
									vendorSpecificCode, vendorSpecificSubType,
									data);
							list.add(option);
						} else {
							if (isDebugEnabled) {
								logcat.debug("For Policy Association: option ("
										+ vendorSpecificSubType + ") exists  "
										+ "- But value is NULL ");
							}
						}
					} else {
						if (isDebugEnabled) {
							logcat.debug("For Policy Association: option ("
									+ vendorSpecificSubType + ") doesn't exists in the reply ");
						}
					}

				} else {
					if (isDebugEnabled) {
						logcat.debug("For Policy Association: Vendor "
								+ "Specific informations are not available "
								+ "in the Reply.");
					}
					// The first configured vendor code missing from the reply ends the scan, so
					// any later configured options are not checked.
					break;
				}
			}

		}
		// The array is empty, never null, when no options were found or none are configured.
		dhcpv6Data.dhcpv6Options = list
				.toArray(new DHCPv6Data.DHCPv6Option[list.size()]);
		return dhcpv6Data;
	}

	/**
	 * Returns null when the configured option, the relay data option, or the sub-option is
	 * missing. loginOperation then rejects the reply.
	 */
	private String retrieveSubId(Dhcpv6LeaseQueryReply reply) throws Exception {

		boolean isDebugEnabled = logcat.isDebugEnabled();

		String subId = null;
		// The remote-ID branch takes priority, so the default option always reads the remote ID
		// from the relay message.
		if (subIdOption.code != 0
				&& subIdOption.code == RELAY_AGENT_INFORMATION_OPTION) {
			// get the Remote ID from the LQ RELAY DATA OPTION - top level of
			// reply
			DhcpOption remoteDhcpOption = getRelayMessageOption(
					RELAY_AGENT_INFORMATION_OPTION, reply);
			if (remoteDhcpOption != null) {
				DhcpRemoteIdOption remoteIdOption = (DhcpRemoteIdOption) remoteDhcpOption;
				OpaqueData remoteData = remoteIdOption
						.getOpaqueDataOptionType().getOpaqueData();
				if (isDebugEnabled) {
					logcat.debug("Remote ID found in the LQ RELAY DATA OPTION : "
							+ remoteIdOption);
				}

				// The configured data type picks ASCII text or a hex string of the raw bytes, and
				// it must match how subscribers are named.
				if (getSubIdIsString()) {
					subId = remoteData.getAsciiValue();
				} else {
					subId = LegUtils.byteArrayToHexString(remoteData
									.getHexValue());
				}

			}
		} else if (subIdOption.vendorSpecificOptionCode != 0) {
			// get the Vendor option (17 = OPTION_VENDOR_OPTS) from the RELAY AGENT MESSAGE
			DhcpOption vendorOption = getRelayMessageOption(17, reply);
			// The vendor option is taken from the relay message inside the relay data option, not
			// from the reply's top level.
			if (vendorOption != null) {
				DhcpVendorInfoOption vendorInfoOption = (DhcpVendorInfoOption) vendorOption;
				long enterpriseNumber = vendorInfoOption.getVendorInfoOption()
						.getEnterpriseNumber();
				if (isDebugEnabled) {
					logcat.debug("Vendor Specific Enterprise Number is "
							+ enterpriseNumber);
				}
				// Get the OpaqueData object specific to the subtype
				OpaqueData vendorSubCodeDataOpaqueData = vendorInfoOption
						.getVendorSubCodeData(subIdOption.vendorSpecificSubType);
				// A missing sub-option leaves subId null, which loginOperation reports as a reply
				// without a subscriber ID.
				if (vendorSubCodeDataOpaqueData != null) {
					if (getSubIdIsString()) {
						subId = vendorSubCodeDataOpaqueData.getAsciiValue();
					} else {
						subId = LegUtils.byteArrayToHexString(vendorSubCodeDataOpaqueData.getHexValue());
					}
				} else {
					if (isDebugEnabled) {
						logcat.debug("Configured suboption "
								+ subIdOption.vendorSpecificSubType
								+ " not found in the Relay Message vendor specific option");
					}
				}
			}
		}
		return subId;
	}

	/**
	 * Get the client data option (45 = OPTION_CLIENT_DATA)
	 * 
	 * @param reply
	 * @return
	 */
	private DhcpClientDataOption getClientDataOption(Dhcpv6LeaseQueryReply reply) {

		// The option under this code is cast to DhcpClientDataOption, and absence gives null.
		DhcpClientDataOption dhcpClientDataOption = null;

		DhcpOption clientDataDhcpOption = reply.getDhcpOption(45);
		if (clientDataDhcpOption != null) {
			dhcpClientDataOption = (DhcpClientDataOption) clientDataDhcpOption;
		}
		return dhcpClientDataOption;
	}

	/**
	 * Get the DhcpIaPrefixOption from the client data option
	 * 
	 * @param reply
	 * @return
	 */
	private List<DhcpIaPrefixOption> getPrefixDetails(
			Dhcpv6LeaseQueryReply reply) {

		// Null, not an empty list, when the reply has no client data option. extractDHCPv6Data
		// checks for both cases.
		List<DhcpIaPrefixOption> prefixList = null;

		DhcpClientDataOption dhcpClientDataOption = getClientDataOption(reply);
		if (dhcpClientDataOption != null) {
			prefixList = dhcpClientDataOption.getIaPrefixOptions();
		}
		return prefixList;
	}

	/**
	 * Get the DhcpIaAddrOption list from the client data option
	 * 
	 * @param reply
	 * @return
	 */
	private List<DhcpIaAddrOption> getIANADetails(Dhcpv6LeaseQueryReply reply) {

		// Null, not an empty list, when the reply has no client data option, just like
		// getPrefixDetails.
		List<DhcpIaAddrOption> iaNaprefixList = null;

		DhcpClientDataOption dhcpClientDataOption = getClientDataOption(reply);
		if (dhcpClientDataOption != null) {
			iaNaprefixList = dhcpClientDataOption.getIaAddrOptions();
		}
		return iaNaprefixList;
	}

	/**
	 * Get an option from the relay message carried in the LQ relay data
	 * option (47)
	 */
	private DhcpOption getRelayMessageOption(int code,
			Dhcpv6LeaseQueryReply reply) {

		// Null when the reply has no relay data option. Otherwise the result is whatever the
		// embedded relay message holds for the code, which may also be null.
		DhcpOption dhcpOption = getDhcpOption(47, reply);
		if (dhcpOption != null) {
			DhcpLQRelayDataOption dhcpLQRelayDataOption = (DhcpLQRelayDataOption) dhcpOption;
			DhcpRelayMessage dhcpRelayMessage = dhcpLQRelayDataOption
					.getRelayMessage();
			dhcpOption = dhcpRelayMessage.getDhcpOption(code);
		}
		return dhcpOption;
	}

	/**
	 * Get the dhcp option with the option code passed as parameter for which
	 * option the value has to be retrieved from reply
	 * 
	 * @param code
	 * @param reply
	 * @return
	 */
	private DhcpOption getDhcpOption(int code, Dhcpv6LeaseQueryReply reply) {

		// try to find option in top level first
		DhcpOption dhcpOption = reply.getDhcpOption(code);
		// The top level is searched first, so an option present at both levels is always taken
		// from the top level.
		if (dhcpOption == null) {
			// the option was not found in the top-level list,
			// now look inside the CLIENT_DATA_OPTION
			DhcpOption clientDataDhcpOption = reply.getDhcpOption(45);
			if (clientDataDhcpOption != null) {
				DhcpClientDataOption dhcpClientDataOption = (DhcpClientDataOption) clientDataDhcpOption;
				dhcpOption = dhcpClientDataOption.getDhcpOption(code);
			}

		}
		return dhcpOption;
	}

	/**
	 * setting the maximum number of retries after which the failover of session
	 * should happen
	 * 
	 * @param maxNumberOfRetries
	 */
	public final void setNumberRetries(int maxNumberOfRetries) {
		// Takes effect on the next isTooManyFailures check. The consecutive counter is not reset.
		maxNumberOfQueryFailuresBeforeFailover = maxNumberOfRetries;
	}

	/**
	 * Sets the session time out
	 * 
	 * @param _sessionTimeout
	 */
	public final void setSessionTimeout(int _sessionTimeout) {
		sessionTimeout = _sessionTimeout;
	}

	/**
	 * setting the server port and client port for dhcpv6
	 * 
	 * @param serPort
	 * @param cliPort
	 * @param cliAddr
	 */
	public void setDhcpv6Ports(int serPort, int cliPort, InetAddress cliAddr) {

		// The server port changes at once. The socket is recreated only when the client port
		// differs from the current one or no socket exists.
		serverPort = serPort;

		// A change of cliAddr alone keeps the existing socket bound where it was. Only a new port
		// closes and reopens it.
		if ((outSocket != null) && (cliPort != clientPort)) {
			logcat.info("client port has changed from " + clientPort + " to "
					+ cliPort + " after resetting the port ");
			try {
				outSocket.close();
				outSocket = null;
			} catch (Exception e) {
				logcat.error(e, e);
			}

		}

		// A creation failure is only logged, so outSocket stays null and callers get no exception.
		if (outSocket == null) {
			logcat.info(" Creating socket on port " + cliPort);

			try {

				outSocket = new DatagramSocket(cliPort, cliAddr);
			} catch (Exception ex) {
				logcat.error("Failed to create instance of "
						+ "LeaseQuerySessionHandler, info: " + ex.getMessage(),
						ex);
			}
		}

		// Stored even if the socket could not be created, so the fields reflect the requested
		// settings.
		clientPort = cliPort;
		clientAddress = cliAddr;
	}

	/**
	 * Stopping the service by closing the client socket
	 */
	public void stop() {
		// Setting outSocket to null lets a later setDhcpv6Ports call create a fresh socket even
		// with an unchanged port.
		logcat.info(" Request to stop, closing client socket.");
		try {
			if (outSocket != null) {
				outSocket.close();
				outSocket = null;
			}
		} catch (Exception e) {
			logcat.error(e, e);
		}
	}

	/**
	 * Only two slots take part: 0 gives 1, and any other index gives 0.
	 */
	private int getStandbyIndex() {
		return (mainServerIndex == 0) ? 1 : 0;
	}

	/**
	 * Null until setDhcpServers has run.
	 */
	public InetAddress getActiveServer() {
		if (servers != null) {
			return servers[mainServerIndex];
		}
		return null;
	}

	/**
	 * Return true if the server mode is activeStandby. False otherwise in Case
	 * of ActiveActive.
	 */
	public boolean isActiveStandby() {
		// Ignores case, unlike the check in sendQueryRequest.
		return serverMode.equalsIgnoreCase(DEFAULT_SERVER_MODE) ? true : false;
	}

	/**
	 * Returns the internal array itself, not a copy.
	 */
	public InetAddress[] getServers() {
		return servers;
	}

	public InetAddress getRedundantServer() {
		// Null when only one server is configured, since index 1 does not exist.
		if ((servers != null) && (servers.length > getStandbyIndex())) {
			return servers[getStandbyIndex()];
		}
		return null;
	}

	/**
	 * Increments the number of DHCPv6 server failures.
	 * 
	 * @param server
	 *            the queried servers. If it is null, the call is ignored;
	 *            otherwise the failed and consecutive failed queries counters
	 *            are increased.
	 */
	public void incrementNumberOfFailures(InetAddress[] server) {
		// The array is only tested for null and never compared with the active server, so any
		// non-null array counts one failed and one consecutive failure without triggering a
		// toggle.
		synchronized (syncLock) {
			if (server != null) {
				numFailedQueries.increaseCount();
				numConsecutiveFailedQueries.increaseCount();
			}
		}
	}

	/**
	 * Increments the number of DHCPv6 server failures.
	 * 
	 * @param server
	 *            if this is not the currently active server, the call is
	 *            ignored. If it is null, the num consequtive failures counter
	 *            is increased.
	 */
	public boolean incrementNumberOfFailures(InetAddress server) {

		synchronized (syncLock) {

			// Failures reported for a server that is no longer active are ignored, so late
			// timeouts from before a toggle do not count against the new server.
			if ((server == null) || server.equals(getActiveServer())) {
				// When this failure reaches the threshold and a second server exists, the servers
				// swap instead. The failure itself is not counted, though toggleDhcpServers counts
				// every released session as failed.
				if (isTooManyFailures(server) && isTogglingPossible()) {
					toggleDhcpServers();
					return true;
				}
				// Counting happens only when no toggle occurred, including the single-server case
				// where failures keep accumulating.
				numFailedQueries.increaseCount();
				numConsecutiveFailedQueries.increaseCount();

			}
			return false;
		}
	}

	public boolean isTooManyFailures(InetAddress server) {

		// The pending failure is included, so with the default threshold 3 and a counter of 2, the
		// third consecutive failure triggers failover. The server argument is not used.
		return (numConsecutiveFailedQueries.getCounter() + 1 >= maxNumberOfQueryFailuresBeforeFailover);
	}

	public boolean isTogglingPossible() {
		// Only a null array or a single server rules toggling out. Two or more servers allow it.
		if ((servers == null) || (servers.length == 1)) {
			return false;
		}
		return true;
	}

	/**
	 * Resets the number of DHCPv6 server failures.
	 * 
	 * @param server
	 *            if this is not the currently active server, the call is
	 *            ignored. If it is null, the num consequtive failures counter
	 *            is reset.
	 */
	public void resetNumberOfFailures(InetAddress server) {

		synchronized (syncLock) {
			// Checks the serverMode string, not the isActiveActiveMode flag, and skips the reset
			// entirely in active-active mode.
			if (!isActiveActive()) {
				if (server == null || server.equals(getActiveServer())) {
					numConsecutiveFailedQueries.reset();
				}
			}
		}

	}

	/**
	 * sets if the failed queries and successful queries should be logged in
	 * user log
	 * 
	 * @param _logFailedQueries
	 * @param _logAllQueries
	 */
	public void setLoggingFlags(boolean _logFailedQueries,
			boolean _logAllQueries, boolean _logLoginFailures) {
		// Read on every query and reply without locking, so a change applies to the next message
		// handled.
		logFailedQueries = _logFailedQueries;
		logAllQueries = _logAllQueries;
		logLoginFailures = _logLoginFailures;
	}

	/**
	 * get the log failed query parameter.
	 * 
	 * @return
	 */
	public final boolean getLogFailedQueries() {
		return logFailedQueries;
	}

	/**
	 * get the log all query parameter.
	 * 
	 * @return
	 */
	public final boolean getLogAllQueries() {
		return logAllQueries;
	}

	/**
	 * get the log Login Failure parameter.
	 * 
	 * @return
	 */
	public final boolean getLogLoginFailure() {
		return logLoginFailures;
	}

	public int getNumberOfSessions() {
		// This is the configured maximum, not the number of sessions in use.
		return sessionRepository.getMaxSessins();
	}

	/**
	 * get the session timeout supported by dhcpv6 Lease Query server
	 * 
	 * @return
	 */
	public final int getSessionTimeout() {
		return sessionTimeout;
	}

	public Dhcpv6LeaseQuerySession getLeaseQuerySession(int sessionId) {
		return sessionRepository.getSession(sessionId);
	}

	/**
	 * Release a lease query session
	 * 
	 * @param sId
	 *            the session ID
	 */
	public void releaseSession(int sId) {
		logcat.debug("Going to release session=" + sId);
		// Releases unconditionally, unlike checkReplyCountAndReleaseSession, which waits for the
		// other servers' replies.
		sessionRepository.releaseSession(sId);
		logcat.debug("Session=" + sId
				+ " is released, current number of active sessions="
				+ getNumberOfActiveSession());
	}

	/**
	 * Release a lease query session in the Active-Active server mode.
	 * 
	 * @param sId
	 *            the session ID
	 */
	public void releaseSessionInActiveActive(int sId) {
		logcat.debug("Going to release session=" + sId);
		// Delegates to the repository's separate active-active release path.
		sessionRepository.releaseSessionInActiveActive(sId);
		logcat.debug("Session=" + sId
				+ " is released, current number of active sessions="
				+ getNumberOfActiveSession());
	}

	/**
	 * get the dhcpv6 Leasequey statistics
	 * 
	 */
	public String getStatistics() {
		// A multi-line snapshot. Each counter is read separately, so values may come from slightly
		// different moments under load.
		StringBuilder sb = new StringBuilder("");
		sb.append(LINE_SEPARATOR + "Current time: "
				+ LeaseQueryUtil.getTimeAsString(System.currentTimeMillis()));
		sb.append(LINE_SEPARATOR + "Number of sent queries="
				+ numSentQueries.getCounter());
		sb
				.append(LINE_SEPARATOR + "Number of lease active replies="
						+ numLeaseActiveReplies.getCounter());
		sb.append(LINE_SEPARATOR + "Number of lease not-active replies="
				+ numLeaseNotActiveReplies.getCounter());
		sb.append(LINE_SEPARATOR + "Number of received replies="
				+ numReceivedReplies.getCounter());
		sb.append(LINE_SEPARATOR + "Number of invalid replies="
				+ numDiscardedReplies.getCounter());
		// numFailedQueries covers timed-out sessions and those released by a toggle.
		sb.append(LINE_SEPARATOR + "Total number of timed-out sessions="
				+ numFailedQueries.getCounter());
		sb.append(LINE_SEPARATOR + "Number of consecutive timed-out sessions="
				+ numConsecutiveFailedQueries.getCounter());
		sb.append(LINE_SEPARATOR + "Number of failed login operations="
				+ numFailedLogins.getCounter());
		sb.append(LINE_SEPARATOR + "Number of failed logout operations="
				+ numFailedLogouts.getCounter());
		// The current active-session count is appended as the final line.
		sb.append(getSessionMap());
		return sb.toString();
	}

	/**
	 * get the dhcpv6 session map statistics
	 * 
	 */
	public String getSessionMap() {
		StringBuilder sb = new StringBuilder("");
		sb.append(LINE_SEPARATOR);
		sb.append("Number of active sessions=");
		sb.append(getNumberOfActiveSession());
		return sb.toString();
	}

	/**
	 * @return Returns the numDiscardedReplies.
	 */
	public long getNumDiscardedReplies() {
		return numDiscardedReplies.getCounter();
	}

	/**
	 * @return Returns the numFailedQueries.
	 */
	public long getNumFailedQueries() {
		return numFailedQueries.getCounter();
	}

	/**
	 * @return Returns the numConsequtiveFailedQueries.
	 */
	public long getNumConsequtiveFailedQueries() {
		return numConsecutiveFailedQueries.getCounter();
	}

	/**
	 * @return Returns the numLeaseActiveReplies.
	 */
	public long getNumLeaseActiveReplies() {
		return numLeaseActiveReplies.getCounter();
	}

	/**
	 * @return Returns the numLeaseNotActiveReplies.
	 */
	public long getNumLeaseNotActiveReplies() {
		return numLeaseNotActiveReplies.getCounter();
	}

	/**
	 * @return Returns the numReceivedReplies.
	 */
	public long getNumReceivedReplies() {
		return numReceivedReplies.getCounter();
	}

	/**
	 * @return Returns the numSentQueries.
	 */
	public long getNumSentQueries() {
		return numSentQueries.getCounter();
	}

	/**
	 * Get number of active sessions
	 * 
	 * @return number of active sessions
	 */
	public int getNumberOfActiveSession() {
		// The number currently held in the repository, which is at most getNumberOfSessions.
		return sessionRepository.getCurrentSessions();
	}

	/**
	 * Get concurrent session high water mark
	 * 
	 * @return the session count high water mark
	 */
	public long getConcurrentSessionHighWater() {
		return sessionRepository.getConcurrentSessionHighWater();
	}

	/**
	 * @return Returns the numFailovers.
	 */
	public long getNumFailovers() {
		return numFailovers.getCounter();
	}

	/**
	 * @return Returns the numFailedLogins.
	 */
	public long getNumFailedLogins() {
		return numFailedLogins.getCounter();
	}

	/**
	 * @return Returns the numFailedLogouts.
	 */
	public long getNumFailedLogouts() {
		return numFailedLogouts.getCounter();
	}

	/**
	 * Get all expired sessions for all subscribers.
	 * 
	 * @return all expired sessions
	 */
	public Dhcpv6LeaseQuerySession[] getExpiredSessions() {
		// Returns the repository's expired sessions. This class does not release them itself.
		return sessionRepository.getExpiredSessions();
	}

	/**
	 * get the use forwarder parameter
	 * 
	 * @return
	 */
	public final boolean getUseForwarder() {
		return useForwarder;
	}

	/**
	 * Setting of Server Mode
	 * 
	 * @param _mode
	 */

	public final void setServerMode(String _mode) {
		// Not validated, and any string other than the two mode constants makes sendQueryRequest
		// release each session without sending.
		serverMode = _mode;
	}

	/**
	 * setting the use_forwarder parameter
	 * 
	 * @param _useForwarder
	 *            to be set
	 */
	public final void setUseForwarder(boolean _useForwarder) {
		useForwarder = _useForwarder;
	}

	/**
	 * get the server mode parameter.
	 * 
	 * @return
	 */
	public final String getServerMode() {
		return serverMode;
	}

	/**
	 * 
	 * @return True if the server mode is 'active_active', false otherwise.
	 */
	public final boolean isActiveActive() {
		// Ignores case, so it can disagree with sendQueryRequest's exact comparison.
		return getServerMode().equalsIgnoreCase(ACTIVE_ACTIVE_MODE) ? true
				: false;
	}

	/**
	 * sets the Client Identifier option expected in the lease query replies
	 * 
	 * @param dhcpClientIdOption
	 */
	public final void setClientIdentifierOption(
			DhcpClientIdOption dhcpClientIdOption) {
		// Compared with every reply's client ID. Replies are discarded whenever it does not match.
		this.dhcpv6ClientIdOption = dhcpClientIdOption;
	}

	/**
	 * @return the subscriber identifier option (if configured)
	 */
	protected final DHCPv6Data.DHCPv6Option getSubIdOption() {
		return subIdOption;
	}

	/**
	 * @return true if the sub ID is a string when used as login_name in the
	 *         logout / login request XML
	 */
	protected final boolean getSubIdIsString() {
		// Any type other than the string type, ignoring case, is treated as binary.
		return subIdOptionDataType.equalsIgnoreCase(STRING_OPTION_TYPE);
	}

	/**
	 * sets the dhcpv6 Options array
	 * 
	 * @param options
	 */
	public void setPackageAssociationOptions(DHCPv6Data.DHCPv6Option[] options) {
		// The integer codes are derived first because createOptionArray reads
		// pkgAssociationOptionArray.
		pkgAssociationOptions = options;
		pkgAssociationOptionArray = convertOptionArrayToIntegerArray(options);
		dhcpv6OptionArray = createOptionArray();
	}

	/**
	 * gets the dhcpv6 options array
	 * 
	 * @return
	 */
	public final DHCPv6Data.DHCPv6Option[] getPackageAssociationOptions() {
		return pkgAssociationOptions;
	}

	/**
	 * Extracts the option codes from the DHCPOption array and converts it to a
	 * Integer Array If the option has contains a vendor option code, then it is
	 * added, otherwise the option code is added.
	 * 
	 * @param options
	 *            the dhcpOption array
	 * @return an Integer array with option code
	 */
	protected Integer[] convertOptionArrayToIntegerArray(
			DHCPv6Data.DHCPv6Option[] options) {

		Integer[] opts = null;
		// Null or empty input gives null, which createOptionArray treats as no package options.
		if (options != null && options.length > 0) {
			Set<Integer> s = new HashSet<Integer>();
			for (int i = 0; i < options.length; i++) {
				// The vendor code is used only when both the vendor code and the sub-type are
				// non-zero. Otherwise the option's own code is used.
				if (options[i].vendorSpecificOptionCode != 0
						&& options[i].vendorSpecificSubType != 0) {
					s.add(new Integer(options[i].vendorSpecificOptionCode));
				} else {
					s.add(new Integer(options[i].code));
				}
			}
			// The set removes duplicates, so two sub-types under one vendor code give one entry.
			// The order of the array is not defined.
			opts = s.toArray(new Integer[s.size()]);
		}
		return opts;
	}

	/**
	 * @param dhcpv6SubIdOption
	 *            the subscriber Identifier Option
	 * @param subIdOptionType
	 *            the subscriber identifier's type - 'string' or 'binary'
	 */
	public final void setSubscriberIdOption(
			DHCPv6Data.DHCPv6Option dhcpv6SubIdOption, String subIdOptionType) {
		// Rebuilds the query option array immediately so the next query requests the new option.
		subIdOption = dhcpv6SubIdOption;
		subIdOptionDataType = subIdOptionType;
		dhcpv6OptionArray = createOptionArray();
	}

	/**
	 * creates an integer array with the subscriber identifier option and the
	 * LQ relay data option, addition to this it also takes the option code of
	 * each package dhcpv6 options
	 * 
	 * @return
	 */
	private int[] createOptionArray() {

		// Two fixed slots plus the package codes. For example, sub ID code 37 with package codes
		// {17} gives [37, 47, 17].
		int[] optionArray = new int[2 + (pkgAssociationOptionArray == null ? 0
				: pkgAssociationOptionArray.length)];
		// A null subIdOption leaves slot 0 at 0. A zero code falls back to the vendor-specific
		// option code.
		if (subIdOption != null) {
			if (subIdOption.code != 0) {
				optionArray[0] = subIdOption.code;
			} else {
				optionArray[0] = subIdOption.vendorSpecificOptionCode;
			}
		}

		// set the LQ relay data option (47) as second option to be queried
		optionArray[1] = 47;

		if (pkgAssociationOptionArray != null) {

			int index = 2;
			for (int i = 0; i < pkgAssociationOptionArray.length; i++) {
				// Package codes follow from index 2 in the set's iteration order.
				optionArray[index] = pkgAssociationOptionArray[i].intValue();
				index++;
			}
		}

		return optionArray;

	}

	/**
	 * Only stored and returned here, and not consulted by the query or reply handling in this
	 * class.
	 */
	public boolean isEnableSnmpBgforVlinks() {
		return isEnableSnmpBgforVlinks;
	}

	public void setEnableSnmpBgforVlinks(boolean isEnableSnmpBgforVlinks) {
		this.isEnableSnmpBgforVlinks = isEnableSnmpBgforVlinks;
	}

	public LoginHandler getLoginHandler() {
		return loginHandler;
	}

	public void setLoginHandler(LoginHandler loginHandler) {
		this.loginHandler = loginHandler;
	}

	public boolean isIANASupported() {
		return isIANASupported;
	}

	public void setIANASupported(boolean isIANASupported) {
		this.isIANASupported = isIANASupported;
	}

	public short getIaNaPrefixLength() {
		return iaNaPrefixLength;
	}

	public void setIaNaPrefixLength(short iaNaPrefixLength) {
		this.iaNaPrefixLength = iaNaPrefixLength;
	}

	public Dhcpv6RequestObjectPool getDhcpv6RequestObjectPool() {
		return dhcpv6RequestObjectPool;
	}

	public void setDhcpv6RequestObjectPool(
			Dhcpv6RequestObjectPool dhcpv6RequestObjectPool) {
		this.dhcpv6RequestObjectPool = dhcpv6RequestObjectPool;
	}

	public Dhcpv6LoginHandlerThread getDhcpv6LoginHandlerThread() {
		return dhcpv6LoginHandlerThread;
	}

	public void setDhcpv6LoginHandlerThread(
			Dhcpv6LoginHandlerThread dhcpv6LoginHandlerThread) {
		this.dhcpv6LoginHandlerThread = dhcpv6LoginHandlerThread;
	}

	/**
	 * 
	 * @return True if the server mode is 'activeActive', false otherwise.
	 */
	public boolean isActiveActiveMode() {
		return isActiveActiveMode;
	}

	/**
	 * 
	 * @param isActiveActiveMode
	 *            True/false.
	 */
	public void setActiveActiveMode(boolean isActiveActiveMode) {
		this.isActiveActiveMode = isActiveActiveMode;
	}

	public int getServerCount() {
		// Compared with each session's reply count in checkSessionReplyCount and never derived
		// from servers.
		return serverCount;
	}

	public void setServerCount(int serverCount) {
		this.serverCount = serverCount;
	}

}
