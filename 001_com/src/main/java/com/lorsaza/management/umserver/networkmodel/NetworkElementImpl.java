/*
 * Represents one managed network element: its address, port, service name, type, cascade pair and
 * free-form properties read from a configuration section, plus the remote session used to reach
 * it. connectElement logs in or resets the session under a small state machine kept in
 * internalState. stopElement, disableElement and quarantine tear the session down or block
 * reconnection, and canConnect gates scheduled retries. A separate quarantine state machine
 * refuses connections for a timeout that doubles when quarantine recurs during the post-quarantine
 * window. Notifications from the remote agent delegate keep the cached application version
 * current, and most state transitions synchronize on the instance.
 */
package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.AgentApi;
import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.api.LoginApi;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.api.SmmSEAgentApiFactory;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.common.Services;
import com.lorsaza.management.common.UrlUtilities;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ExtendedProperties;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.notifications.PropertyChangeNotification;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.tools.messaging.CliMessagingAgent;
import com.lorsaza.management.tools.messaging.MessagingException;
import com.lorsaza.management.tools.messaging.MessagingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

/**
 * Registers itself with the session as a NotificationListener on the agent delegate, so property
 * changes on the remote side reach handleNotification.
 */
class NetworkElementImpl extends NotificationBroadcasterSupport
	implements NetworkElement, NotificationListener
{
	private static final int SEC_PER_MIN = 60;
	private static final int MILLI_PER_SEC = 1000;
	private static final int TELNET_PORT = 23;
	private static final String USERLOG_NAME ="NetworkElement";
    	/**
    	 * Forms the configuration section name together with getSectionPrefix(), and labels every
    	 * log and user-log message.
    	 */
    	private String logicalName;
	/**
	 * ip and host start out equal, but connectElement can replace host for a single attempt while
	 * ip keeps the configured address used by getConfiguration and connectConfigChanged.
	 */
	private String ip             = null;
	private String host           = null;
	private String applicationVersion = null;
	private String pairElement    = null;
	private int    port           = LoginApi.DEFAULT_RPC_PORT;
	private String type           = "Unknown";
	/**
	 * Only the exact value "name=RmiConnectorServer:DC" selects the plain login path in
	 * connectElement; every other value logs in through loginRpc.
	 */
	private String serviceName    = "name=RmiConnectorServer:SE";
	/**
	 * Holds the tokens parsed from the comma-separated sce_list, while cmSceStr keeps the raw
	 * string so getConfiguration can write it back unchanged.
	 */
	private ArrayList cmSceList   = new ArrayList();
	private String cmSceStr       = "";
	/**
	 * Null means no session, and getConnectionState then reports 1; the asynchronous stopElement
	 * path resets it to null.
	 */
	private SessionObject so      = null;
	/**
	 * Records why the last connectElement call failed; getLastConnectionFailureException returns
	 * it only while there is no session.
	 */
	Exception lastConnectionException = null;
    	/**
    	 * Set only when canConnect approves an attempt.
    	 */
    	private long lastConnectionAttemptTime;
	private long nextConnectionAttemptTime;
	private NotificationListener connectionStateNotificationListener;
	private Object connectionStateNotificationHandback;
	/**
	 * True while reconnectAndChangeHostname runs; it makes canConnect refuse and rejects a second
	 * concurrent call.
	 */
	private volatile boolean disableAutomaticReconnect = false;

	ExtendedProperties properties = new ExtendedProperties();

	public static final long DEFAULT_QUARANTINE_TIMEOUT_IN_SEC = 60;
	/**
	 * 10 * 60 = 600 seconds after quarantine ends, during which a new quarantine doubles the
	 * timeout.
	 */
	public static final long DEFAULT_POST_QUARANTINE_TIMEOUT_IN_SEC = 10*SEC_PER_MIN;
	public static final long MILLIS_IN_SEC = 1000;
	// quarantine states: 0 = not in quarantine, 1 = in quarantine, 2 = post-quarantine
	private int quarantineState = 0;
	private long quarantineStateTime = 0;
	/**
	 * Starts at 60 * 1000 = 60000 ms. quarantine() doubles it in post-quarantine state and resets
	 * it to this default when quarantining from state 0.
	 */
	private long quarantineTimeoutInMilli = DEFAULT_QUARANTINE_TIMEOUT_IN_SEC * MILLIS_IN_SEC;
	private long postQuarantineTimeoutInMilli = DEFAULT_POST_QUARANTINE_TIMEOUT_IN_SEC * MILLIS_IN_SEC;


	/**
	 * Values of internalState. A new element starts in STATE_CONNECT_DISABLE and stays there until
	 * enableElement moves it to STATE_RUN.
	 */
	final static int STATE_NEW_ELEMENT         = 0;
	final static int STATE_RUN                 = 1;
	final static int STATE_INITIATING_CONNECTION = 2;
	final static int STATE_LOGGING_OUT = 3;
	final static int STATE_NO_CONNECTION = 4;
	final static int STATE_CONNECT_DISABLE = 5;

	protected final String getCascadePair()
	{
		return pairElement;
	}

	protected final void setCascadePair(String _pairElement)
	{
		pairElement = _pairElement;
	}

	/**
	 * Only leaves the disabled state. An element that is connecting or logging out keeps its
	 * current state.
	 */
	protected void enableElement()
	{
		synchronized (this)
    		{
			if (internalState == STATE_CONNECT_DISABLE) {
				internalState = STATE_RUN;
			}
		}
	}

	/**
	 * Setting the disabled state first matters during a connect in progress: stopElement then
	 * skips its STATE_LOGGING_OUT branch, and connectElement's finally block sees
	 * STATE_CONNECT_DISABLE, logs out and throws InterruptedException.
	 */
	protected void disableElement()
	{
		synchronized (this)
    		{
			internalState = STATE_CONNECT_DISABLE;
		}
		stopElement(false);
	}

	/**
	 * Advances state 1 to 2 after the quarantine timeout and state 2 to 0 after the
	 * post-quarantine timeout, and only when called. Example: quarantined at t=0 with 60 s; a call
	 * at t=70 s moves to 2 and restarts the clock, and a call at or after t=670 s moves to 0.
	 */
	protected void checkQuarentineState()
	{
		if (quarantineState == 1 &&
			(quarantineStateTime + quarantineTimeoutInMilli) <= System.currentTimeMillis()) {

			logcat.info("quarantine ended for " + logicalName);

			quarantineState = 2;
			quarantineStateTime = System.currentTimeMillis();
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME+".quarantineEnd", new String[]{logicalName}));
		}
		if (quarantineState == 2 &&
			(quarantineStateTime + postQuarantineTimeoutInMilli) <= System.currentTimeMillis()) {

			logcat.info("post-quarantine timeout expired for " + logicalName);

			quarantineState = 0;
			quarantineStateTime = System.currentTimeMillis();
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME+".postQuarantineEnd", new String[]{logicalName}));
		}
	}

	/**
	 * Forces state 0 without touching the timeout, so the next quarantine starts again from the 60
	 * s default.
	 */
	protected synchronized void resetQuarantineState()
	{
		logcat.info("reset-quarantine was called for " + logicalName);
		quarantineState = 0;
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME+".quarantineReset", new String[]{logicalName}));
	}

	/**
	 * Example: the first quarantine lasts 60 s; another call during post-quarantine gives 120 s,
	 * then 240 s, and so on. Once the element is back in state 0 it returns to 60 s. Calls while
	 * disabled or already quarantined are ignored.
	 */
	protected void quarantine(String reason)
	{
		synchronized(this)
		{
			if (internalState == STATE_CONNECT_DISABLE) {
				logcat.info("quarantine was called for " + logicalName + " while disabled (" + reason + ')');
				return;
			}
			if (quarantineState == 1) {

				logcat.info("quarantine was called for " + logicalName + " while in 'in-quarantine' state - ignoring (" + reason +')');
				return;
			} else if (quarantineState == 2) {

				quarantineTimeoutInMilli = quarantineTimeoutInMilli + quarantineTimeoutInMilli;
				logcat.info("quarantine was called for " + logicalName + " while in post-quarantine state - doubling the timeout to " +
					(quarantineTimeoutInMilli / MILLIS_IN_SEC) + " seconds (" + reason + ')');
			} else if (quarantineState == 0) {

				quarantineTimeoutInMilli = DEFAULT_QUARANTINE_TIMEOUT_IN_SEC * MILLIS_IN_SEC;
				logcat.info("quarantine was called for " + logicalName + " while not in quarantine - setting the timeout to " +
					(quarantineTimeoutInMilli / MILLIS_IN_SEC) + " seconds (" + reason + ')');
			} else {
				quarantineTimeoutInMilli = DEFAULT_QUARANTINE_TIMEOUT_IN_SEC * MILLIS_IN_SEC;
				logcat.error("quarantine was called for " + logicalName + " while not in an UNKNOWN state - setting the timeout to " +
					(quarantineTimeoutInMilli / MILLIS_IN_SEC) + " seconds (" + reason + ')', new Exception());
			}
			UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME+".quarantineStart",
				new String[]{logicalName, "" + (quarantineTimeoutInMilli / MILLIS_IN_SEC), reason}));
			quarantineState = 1;
			quarantineStateTime = System.currentTimeMillis();
		}
		// abort=true skips removing the delegate listener and reporting the disconnection before
		// the asynchronous logout.
		stopElement(false, true);
	}

	/**
	 * Refreshes the state first, so an expired quarantine is never reported as still active.
	 */
	public int getQuarantineState()
	{
		checkQuarentineState();
		return quarantineState;
	}
	/**
	 * Both end times derive from quarantineStateTime, which is reset at each phase change, so each
	 * is meaningful only during its own phase.
	 */
	public long getQuarantineEndTime()
	{
		return quarantineStateTime + quarantineTimeoutInMilli;
	}
	public long getPostQuarantineEndTime()
	{
		return quarantineStateTime + postQuarantineTimeoutInMilli;
	}
	/**
	 * The version is fetched and the listener registered only when the new session reports state
	 * 0; passing null just clears the reference.
	 */
	void setSessionObject(SessionObject session)
	{
		so = session;
		if (so != null && so.getState() == 0 ) {
			applicationVersion = getElementApplicationVersionFromRemoteAgent();
			addAgentDelegateNotificationListener();
		}
	}
	/**
	 * A failure is only logged, so the connection proceeds without live application-version
	 * updates.
	 */
	void addAgentDelegateNotificationListener()
	{
	 	try
		{
			so.addNotificationListener(MBeanNames.AGENT_DELEGATE,this,null,null);
		} catch(Exception e) {
			logcat.warn("Could not add notification listener ", e);
		}
	}
	void removeAgentDelegateNotificationListener()
	{
	 	try
		{
			so.removeNotificationListener(MBeanNames.AGENT_DELEGATE, this);
		} catch(Exception e) {
			logcat.warn("Could not remove notification listener ", e);
		}
	}
	final SessionObject getSessionObject()
	{
		return so;
	}

	public void addRelationToCM(String cmName)
	{
		cmSceList.add(cmName);
	}

	/**
	 * Returns a fresh array, so callers cannot modify cmSceList through it.
	 */
	final String[] getCMNamesConnectedToSE()
    	{
        	return (String[])cmSceList.toArray(new String[cmSceList.size()]);
    	}
	/**
	 * A plain Notification of type "agent.property.changed" is rewrapped as a
	 * PropertyChangeNotification, so plain and typed forms are handled alike. Only the
	 * application_version property is acted on.
	 */
	public void handleNotification(Notification n, Object handback)
	{
		Notification notif = n;
		logcat.debug("Received notification [class=" + notif.getClass() +
			",type=" + notif.getType() + ",msg=" + notif.getMessage() + ']');
		if ( (notif!= null) && (notif.getClass() == Notification.class) &&
		(notif.getType().equals("agent.property.changed"))){
			notif = new PropertyChangeNotification(notif);
		}

		if (notif instanceof PropertyChangeNotification) {
			PropertyChangeNotification propChange = (PropertyChangeNotification)notif;

			if ( propChange.getPropertyName().equals("application_version") )
			{
				logcat.info("Setting the value of the application version to  " + propChange.getPropertyValue());

				applicationVersion = propChange.getPropertyValue();
			}
		}
	}

	/**
	 * Splits a URL-style host argument into protocol, port and bare host through UrlUtilities
	 * before the common validation in initialize.
	 */
	NetworkElementImpl(String argHost, int argPort, String _serviceName, String _logicalName, String superuserName, String superuserPassword, String description)
	{
		String protocol = UrlUtilities.getProtocol(argHost, "");
		int thePort = UrlUtilities.getPort(argHost, argPort);
		String theHost = UrlUtilities.getHost(argHost);
		initialize(theHost, protocol, thePort, _serviceName, _logicalName, superuserName, superuserPassword, description);
	}

	/**
	 * Property keys are written as "property." + name, the same prefix updateConfig strips when
	 * reading, e.g. property foo=1 is stored as property.foo=1. sce_list is written only when it
	 * is non-empty.
	 */
	public void getConfiguration(CompleteConfiguration cfg)
	{
		String section = getSectionPrefix() + logicalName;

		cfg.setProperty(section, "ip", ip+"");
		cfg.setProperty(section, "port", port+"");
		cfg.setProperty(section, "service", serviceName+"");
		if (cmSceStr.length() > 0) {
			cfg.setProperty(section, "sce_list", cmSceStr);
		}
		String[] propNames = properties.getPropertyNames();
		for (int i = 0 ; i < propNames.length ; i++)
		{
			String name = propNames[i];
			String value = properties.getProperty(name);
			cfg.setProperty(section, "property." + name, value);
		}
	}
	/**
	 * logicalName must be set before updateConfig, because updateConfig derives the cascade pair
	 * from its suffix.
	 */
	NetworkElementImpl(String cfgName, String prefix, String _logicalName, String _ip, CompleteConfiguration conf)
	{
		this.logicalName = _logicalName;
		updateConfig(cfgName, prefix, _logicalName, _ip, conf);
	}


	/**
	 * Example: prefix "CM." and cfgName "dc1" read section "CM.dc1", set the type to "Data
	 * collector" and use the CM default port. Other prefixes leave the type unchanged.
	 */
	public void updateConfig(String cfgName, String prefix, String _logicalName, String _ip, CompleteConfiguration conf)
	{

		String sectionName = prefix + cfgName;


		if ( prefix.startsWith("CM.") )
		{
			type = "Data collector";
			this.port = conf.getIntParam(sectionName, "port", LoginApi.DEFAULT_CM_RPC_PORT);
		}
		else {
			this.port = conf.getIntParam(sectionName, "port", LoginApi.DEFAULT_RPC_PORT);
		}

		ip = _ip;
		// host and ip are the same
		host = _ip;

		serviceName = conf.getStringParam(sectionName, "service", "name=RmiConnectorServer:SE");


		// interested only in properties.
		CompleteConfFile.Property[] props = conf.getProperties(conf.getSection1(sectionName), SMCompleteConf.getPropertiesFilter());

		if ( props != null )
		{
			this.properties = new ExtendedProperties(props,"property.");
		}


		// The pair is built from cfgName, not logicalName. Example: logicalName "x_cascade1" with
		// cfgName "x" gives pair "x_cascade2", and a name with neither suffix clears the pair.
		if(logicalName.endsWith("_cascade1"))
			this.setCascadePair(cfgName + "_cascade2");
		else
			if(logicalName.endsWith("_cascade2"))
				this.setCascadePair(cfgName + "_cascade1");
			else
				this.setCascadePair(null);

		// The list is cleared before re-parsing so repeated updates do not accumulate entries.
		// "a,b" yields [a, b], and an empty string yields an empty list.
		cmSceList.clear();

		cmSceStr = conf.getStringParam(sectionName, "sce_list", "");
		StringTokenizer cmToken = new StringTokenizer(cmSceStr,",");

		while(cmToken.hasMoreTokens())
			cmSceList.add(cmToken.nextToken());

	}

	/**
	 * With two configured ips the address counts as unchanged if it matches either one, e.g. ips
	 * {A, B} and ip B means no change. ips[0] is read unconditionally, so the section must supply
	 * at least one ip. The default port used for comparison depends on the type.
	 */
	public boolean connectConfigChanged(String sectionName, CompleteConfiguration conf)
	{
		// true if the address or the port differ from the configuration
		String[] ips = conf.getPropertyArray(sectionName, "ip", null);
		if (ips.length == 2) {
			if (!ip.equals(ips[0]) && !ip.equals(ips[1]))
				return true;
		}
		else {
			if (!ip.equals(ips[0]))
				return true;
		}
		if ( type.equals("Data collector") )
		{
			if (port != conf.getIntParam(sectionName, "port", LoginApi.DEFAULT_CM_RPC_PORT))
				return true;
		}
		else if (port != conf.getIntParam(sectionName, "port", LoginApi.DEFAULT_RPC_PORT))
		{
				return true;
		}
		return false;
	}

	/**
	 * Two configured ips mean a redundant topology. A change is reported when that disagrees with
	 * whether a cascade pair is set.
	 */
	public boolean topologyConfigChanged(String sectionName, CompleteConfiguration conf)
	{
		// is this a redundant topology or not
		String[] ips = conf.getPropertyArray(sectionName, "ip", null);
		if ((ips.length == 2) && (pairElement == null))
			return true;
		if ((pairElement != null) && (ips.length == 1))
			return true;
		return false;
	}

	void setToDefault() {
		port = LoginApi.DEFAULT_RPC_PORT;
		logicalName = null;
		type = "Unknown";
		ip = null;
		host = null;
	}

	/**
	 * A port of zero or less keeps the DEFAULT_RPC_PORT set by setToDefault.
	 */
	private void initialize(String _host, String protocol, int _port, String argServiceName, String _logicalName, String superuserName, String superuserPassword, String description){
		setToDefault();
		if (_host == null || _host.length() == 0)
			throw new IllegalArgumentException("Host can't be null nor empty");
		if (_logicalName == null || _logicalName.length() == 0)
			throw new IllegalArgumentException("Logical name can't be null nor empty");
		logicalName = _logicalName;

		// host and ip are the same
		host = _host;
		ip = _host;

		serviceName = argServiceName;

		if (_port > 0) {
    		    port = _port;
		}
	}

	/**
	 * Only one listener is kept, and a second call replaces it. It is stored so
	 * reconnectAndChangeHostname can re-attach it to the session after reconnecting.
	 */
	void addConnectionStateNotificationListener(NotificationListener l, Object handback) {
		connectionStateNotificationListener = l;
		connectionStateNotificationHandback = handback;
		addConnectionStateNotificationListener();
	}

	/**
	 * Registration is silently skipped while there is no session or either stored value is null,
	 * including a null handback.
	 */
	private void addConnectionStateNotificationListener() {
		if(so == null || connectionStateNotificationHandback == null || connectionStateNotificationListener == null)
			return;
		so.addConnectionStateNotificationListener(connectionStateNotificationListener, null, connectionStateNotificationHandback);
	}

	final String getApplicationVersion()
	{
		return applicationVersion;
	}

	public final String getIp()
	{
		return ip;
	}

	public final int getPort() {
		return port;
	}

	void connectElement()
	throws ElementAlreadyBeingConnectedException, InterruptedException, IllegalStateException, WrapperException {
		connectElement(null, -1);
	}

	/**
	 * Runs in three phases. Under the lock it rejects busy, disabled or quarantined elements and
	 * marks STATE_INITIATING_CONNECTION. Outside the lock it logs in or resets the session, so
	 * stopElement can run meanwhile and request a logout. The finally block then honours that
	 * request or returns to STATE_RUN.
	 */
	private void connectElement(String updateHost, int updatePort)
	throws ElementAlreadyBeingConnectedException, InterruptedException, IllegalStateException, WrapperException
	{
		//connect only once
		synchronized(this)
    		{
		  try {
			if (internalState == STATE_INITIATING_CONNECTION) {
				throw new ElementAlreadyBeingConnectedException(
				"Connection is already being initiated to " + logicalName);
			}
			if (internalState == STATE_LOGGING_OUT) {
				throw new IllegalStateException(
				"Can not connect when in STATE_LOGGING_OUT");
			}
			if (internalState == STATE_CONNECT_DISABLE) {
				throw new IllegalStateException(
				"Can not connect when in STATE_CONNECT_DISABLE");
			}
			if (quarantineState == 1) {
				throw new IllegalStateException(
				"Can not connect as element is in quarantine");
			}
			internalState = STATE_INITIATING_CONNECTION;
		}
		catch(ElementAlreadyBeingConnectedException e) {
			lastConnectionException = e;
			throw e;
		}
		catch (IllegalStateException e) {
			lastConnectionException = e;
			throw e;
		}
	  }

	    // The overrides are applied only after the state checks pass, and they persist for later
	    // calls.
	    if(updateHost != null)
		host = updateHost;
	    if(updatePort != -1)
		port = updatePort;

		logcat.debug("connectElement - " + this);

		try
		{
			// The type must be fetched before resetFailureCountdown, which chooses its action by
			// type prefix.
			if (so == null) {
				String hostUrl = getHostUrl();
				logcat.debug("logging in to " + hostUrl);

				if (serviceName.equals("name=RmiConnectorServer:DC")) {

					so = LoginApiFactory.createLoginApi().
              login(hostUrl, "admin", "<password>", port, serviceName );
				} else {

					so = LoginApiFactory.createLoginApi().
              loginRpc("SM", host, port, true);
				}

				type = getElementTypeFromRemoteAgent();
				resetFailureCountdown();
				applicationVersion = getElementApplicationVersionFromRemoteAgent();
   				addAgentDelegateNotificationListener();
				logcat.debug("done logging in to " + hostUrl);

			} else {
				logcat.debug("reset " + so);
				// State 0 refreshes the version, 1 to 3 are treated as a connection already in
				// progress, and 4 is rejected as a dead session.
				int state = so.resetConnection();
				switch (state) {
					case 0 : {
						applicationVersion = getElementApplicationVersionFromRemoteAgent();
						break;
						}
					case 1 :
					case 2 :
					case 3 : {
						throw new ElementAlreadyBeingConnectedException(
						"Connection is being initiated to " + logicalName);
						}
					case 4 : {
						throw new IllegalStateException(
						"attempt to reset a dead session - " + so);
						}
					default:
						logcat.error("Unrecognized session state (="+ state +
						") of " + so + " after reset connectionm");
						break;

				}
			}
		} catch(ElementAlreadyBeingConnectedException e) {
			lastConnectionException = e;
			throw e;
		} catch (IllegalStateException e) {
			lastConnectionException = e;
			throw e;
		} catch (WrapperException e) {
			lastConnectionException = e;
			throw e;
		} catch(Exception  e) {
			lastConnectionException = e;
			throw new WrapperException(e);
		} finally {
			// An exception thrown here replaces any exception from the try block. A logout
			// requested during the connect returns the element to STATE_RUN, while a disabled
			// element stays disabled. The session reference is kept after this logout.
			synchronized(this) {
				if ((internalState == STATE_LOGGING_OUT || internalState == STATE_CONNECT_DISABLE) && so != null) {
					logcat.debug("logging out of " + so);
					so.logout(false);

					if (internalState == STATE_LOGGING_OUT) {
						internalState = STATE_RUN;
					}
					throw new InterruptedException("Element was logged out due to client request");
				}
				if (internalState != STATE_CONNECT_DISABLE) {
					internalState = STATE_RUN;
				}
			}
		}
	}

	private String getHostUrl() {
		return host + ':' + port;
	}

	private volatile int internalState = STATE_CONNECT_DISABLE;
	/**
	 * Example: hosts {h1, h2}, 3 retries and a 1000 ms sleep give up to 6 connect attempts with a
	 * 1 s sleep after each round. A final attempt then uses whatever host was last assigned.
	 * Returns the connected host, or null.
	 */
	String reconnectAndChangeHostname(String[] hostnames, int numberOfRetries, long sleepPeriod)
		throws InterruptedException
	{
		if (disableAutomaticReconnect)
			throw new IllegalStateException("reconnectAndChangeHostname already running");
		if (internalState == STATE_CONNECT_DISABLE)
			throw new IllegalStateException("reconnectAndChangeHostname not allowed to reconnect");
		if (quarantineState == 1)
			throw new IllegalStateException("reconnectAndChangeHostname not allowed to reconnect as element is in quarantine");

		disableAutomaticReconnect = true;
		try {
			try {
				logcat.debug("reconnectAndChangeHostname: stopElement");
				// A synchronous stop logs out but keeps the session object, so the attempts below
				// go through the reset branch of connectElement.
				stopElement(true);
				logcat.debug("reconnectAndChangeHostname: done stopElement");
			} catch (Throwable t) {
				logcat.error(t,t);
			}
			int _try;
			for (_try = 0 ; _try < numberOfRetries ; _try++) {
				logcat.debug("reconnectAndChangeHostname: attemp #" + _try + '/' + numberOfRetries);
				for (int hostIndex = 0 ; hostIndex < hostnames.length ; hostIndex++) {
					try {
						logcat.debug("reconnectAndChangeHostname: connectElement("+hostnames[hostIndex]+')');
						connectElement(hostnames[hostIndex],-1);
						logcat.debug("reconnectAndChangeHostname: done connectElement("+hostnames[hostIndex]+')');
					} catch (Throwable t) {
						logcat.debug("reconnectAndChangeHostname: fail in connectElement("+hostnames[hostIndex]+") : "+t);
						// Checking the interrupt flag after each failure lets an interrupted
						// thread leave the loop instead of trying the remaining hosts.
						if (Thread.currentThread().isInterrupted()) {
							throw new InterruptedException();
						}
						continue;
					}

					addConnectionStateNotificationListener();
					logcat.debug("reconnectAndChangeHostname: done:"+host);
					return host;
				}
				Thread.sleep(sleepPeriod);
			}


			try {
				String currentHostname = host;
				logcat.debug("reconnectAndChangeHostname: set back to - connectElement("+currentHostname+')');
				connectElement(currentHostname,-1);
				addConnectionStateNotificationListener();
				logcat.debug("reconnectAndChangeHostname: done:"+host);
				return host;
			} catch (Throwable t) {
				logcat.error(t,t);
			}

			logcat.debug("reconnectAndChangeHostname: done:null");
			return null;

		} finally {
			// Cleared on every exit path, so canConnect resumes scheduled reconnects.
			disableAutomaticReconnect = false;
		}
	}

	/**
	 * Both session getters dereference so without a check, so a session must exist.
	 */
	public int getSessionMaxReconnectRetries()
	{
		return so.getReconnectRetries();
	}
	public long getSessionReconnectPeriod()
	{
		return so.getReconnectPeriod();
	}
	/**
	 * Logs out on its own thread so the caller of stopElement does not block, then clears the
	 * cached application version.
	 */
	class StopElement implements Runnable {
		SessionObject sessionObject;
		@Override
		public String toString() {
			return super.toString();
		}
		public StopElement(SessionObject session) {
			sessionObject = session;
		}
		public void run() {
			try {
				logcat.debug("logout-session-object-"+getLogicalName() + " in a separate thread");
				sessionObject.logout(false);
			} catch (Throwable t) {
				logcat.warn("could not logout", t);
			}
			applicationVersion = null;
		}
	}
	protected void stopElement(boolean synchronous) {
		stopElement(synchronous, false);
	}
	/**
	 * While a connect is in progress this only marks STATE_LOGGING_OUT, and connectElement's
	 * finally block performs the logout. Otherwise a session in state 0 first gets its delegate
	 * listener removed and the disconnect reported, unless aborting. A synchronous stop logs out
	 * in this thread and keeps so, while an asynchronous one starts a thread and clears so.
	 */
	protected synchronized void stopElement(boolean synchronous, boolean abort) {
		if (internalState == STATE_LOGGING_OUT) return;
		if (internalState == STATE_INITIATING_CONNECTION) {
			internalState = STATE_LOGGING_OUT;
		} else {
			if (so != null) {
				if (getConnectionState() == 0 && 	!abort){
				  try
				  {
					removeAgentDelegateNotificationListener();
				  } catch (Throwable t) {
					logcat.warn("could not remove agent delegate notitication listener", t);
				  }
				  try
				  {
					reportSMDisconnected();
				  } catch (Throwable t) {
					logcat.warn("could not notify SCE that SM went down ", t);
				  }
				}
				if (synchronous) {
					try {
						logcat.debug("logout-session-object-"+getLogicalName());
						so.logout(abort);
					} catch (Throwable t) {
						logcat.warn("could not logout", t);
					}
				} else {
					StopElement se = new StopElement(so);
					Thread t = new Thread(se,"logout-session-"+getLogicalName());
					t.start();
					setSessionObject(null);
				}
			}
		}
	}
	/**
	 * Acts only for types starting with "SE" or "SOL", and needs so already set.
	 */
	private final void resetFailureCountdown() throws Exception
	{
		if(getType().startsWith("SE") || getType().startsWith("SOL"))
		{
			SmmSEAgentApi smmApi = SmmSEAgentApiFactory.createSmmSEAgentApi(so);
			smmApi.resetFailureCountdown();
		}
	}
	private final void reportSMDisconnected() throws Exception
	{
		if(getType().startsWith("SE") || getType().startsWith("SOL"))
		{
			SmmSEAgentApi smmApi = SmmSEAgentApiFactory.createSmmSEAgentApi(so);
			smmApi.smDisconnected();
		}
	}
	public final String getType() {
		return type;
	}

	public String getUsername() {
		return "cisco";
	}
	public String getPassword(){
		return "<password>";
	}

	public final String getHost() {
		return host;
	}

	public final String getLogicalName() {
		return logicalName;
	}

	public final String setLogicalName(String _logicalName) {
		logicalName = _logicalName;
		return _logicalName;
	}

	public int getConnectionState()
	{
		if (so == null) {
			return 1;
		}
		return so.getState();
	}
	/**
	 * Refusal checks run first. On approval it records now as the last attempt and schedules the
	 * next one CONNECT_ELEMENTS_TASK_INTERVAL seconds later, converted to milliseconds.
	 */
	boolean canConnect()
	{
		logcat.debug("canConnect was called");

		if (disableAutomaticReconnect) return false;
		if (internalState == STATE_CONNECT_DISABLE) return false;
		if (quarantineState == 1) return false;
		if (so != null && (so.getState() == 0 ||
				   so.getState() == 2 ||
				   so.getState() == 3)) {
			return false;
		}
		if (getElementState() == STATE_INITIATING_CONNECTION || getElementState() == STATE_LOGGING_OUT) return false;
		if (getElementState() == STATE_NEW_ELEMENT) return false;

		lastConnectionAttemptTime = System.currentTimeMillis();
		nextConnectionAttemptTime = lastConnectionAttemptTime + NetworkModelMBean.CONNECT_ELEMENTS_TASK_INTERVAL*MILLIS_IN_SEC;
		return true;
	}

	public int checkConnectionState()
	{
		if (so == null) {
			return 1;
		}
		return so.checkConnected();
	}

	public final long getNextReconnectionTryTime()
	{
		return nextConnectionAttemptTime;
	}

	public final long getLastReconnectionTryTime()
	{
    		return lastConnectionAttemptTime;

	}

	/**
	 * Once a session exists, the session's own failure record takes precedence over
	 * lastConnectionException.
	 */
	public Exception getLastConnectionFailureException()
	{
		if (so == null) {
			return lastConnectionException;
		}
		return so.getLastConnectionFailureException();
	}

	/**
	 * An unrecognised attribute name returns null. "Description" and a missing "Pair" both return
	 * an empty string, and "CM List" is the comma-joined list.
	 */
	public Object getElementAttribute(String attributeName)
	{
			if ( attributeName.equals("Host Name") )
			{
					return host;
			}
			if ( attributeName.equals("Logical Name") )
			{
					return logicalName;
			}
			if ( attributeName.equals("Type") )
			{
					return getType();
			}
			if ( attributeName.equals("Description") )
			{
					return "";
			}
			if ( attributeName.equals("IP") )
			{
					return ip;
			}
			if ( attributeName.equals("Port") )
			{
					return new Integer(port);
			}
			if ( attributeName.equals("CM List") )
			{
					return getCmSceList();
			}
			if ( attributeName.equals("Pair") )
			{
					if(pairElement == null)
						return "";
					else
						return pairElement;
			}

			return null;
	}
	public Object setProperty(String propertyName, String propertyValue)
	{
		return properties.setProperty(propertyName,propertyValue);
	}
	public Object getProperty(String propertyName)
	{
		return properties.getProperty(propertyName);
	}
	public Object getProperty(String propertyName,String defaultValue)
	{
		return properties.getProperty(propertyName,defaultValue);
	}
	public String[] getPropertyNames(String prefix)
	{
		return properties.getPropertyNames(prefix);
	}
	public void clearProperties(String prefix)
	{
		properties.clearProperties(prefix);
	}
	public NameValuePair[] getProperties(String prefix)
	{
		return properties.getProperties(prefix);
	}
	public final String getDescription() {
		return logicalName;
	}

	/**
	 * Looks up a public method on the session's runtime class, so a wrong name or signature throws
	 * NoSuchMethodException. Failures inside the method arrive wrapped in
	 * InvocationTargetException.
	 */
	protected Object invokeSession(String method, Object[] params, Class[] signature)
	throws Throwable {
		return so.getClass().getMethod(method,signature).invoke(so,params);
	}
	public final String getServiceName() {
		return serviceName;
	}

	public String getConnectionInfo()
	{
		if(so != null && so instanceof RpcSessionObjectImpl)
		{
			 return ((RpcSessionObjectImpl)so).getInfo();
		}
		else
			return "N/A";
	}

	public String toString() {
		return "[Name=" + logicalName + ", host=" + getHostUrl() + ", type=" + getType()+", pair="+getCascadePair()+ ']';
	}

	final synchronized int getElementState()
	{
		return internalState;
	}

	/**
	 * On failure it falls back to "Unknown", which makes getSectionPrefix return "NE.".
	 */
	private String getElementTypeFromRemoteAgent()
	{
		try
		{
			return Services.getElementType(so);
		}catch (Exception e)
		{
			logcat.warn("Could not get type network element type", e);
			return "Unknown";
		}
	}

	/**
	 * Example: [a, b] becomes "a,b", and an empty list becomes "".
	 */
	private String getCmSceList()
	{
		StringBuffer strBuf = new StringBuffer();
		int cmSceSize = cmSceList.size();

		for ( int i = 0; i < cmSceSize; i++ )
		{
			if ( i > 0 )
				strBuf.append(",");

			strBuf.append( cmSceList.get(i) );
		}

		return strBuf.toString();
	}

	private String getElementApplicationVersionFromRemoteAgent()
	{
		try
		{
			AgentApi agentApi = AgentApiFactory.createAgentApi(so);
			return (String)agentApi.getProperty("application_version" );
		}catch (Exception e)
		{
			logcat.warn("Could not get type network element type", e);
			return "Unknown";
		}
	}

	/**
	 * The order differs by type. SE and SOL elements stop the session before the CLI restart; a
	 * data collector restarts through the still-open session and only then stops it. Other types
	 * are only stopped.
	 */
	public void flushToDefaultsRestart() throws WrapperException
	{
		if (getType().startsWith("SE") ||
			getType().startsWith("SOL")) {
			stopElement(true);
			flushToDefaultsRestartSE();
		}
		else
		{
			if (getType().startsWith("Data collector")) {
				flushToDefaultsRestartDC();
				stopElement(true);
			}
			else {
				stopElement(true);
			}
		}
	}

	/**
	 * Connects to the element's CLI on port 23 at authorization level 15 and appends -deleteStates
	 * to the JVM input string if it is absent. It then stops the agent and retries starting it
	 * until success or the deadline, and restores the saved string.
	 */
	protected void flushToDefaultsRestartSE() throws WrapperException
	{
		logcat.info("restart SCE " + so);

		try
		{
			CliMessagingAgent cli = new CliMessagingAgent();
			MessagingListener listener = null;

			if (logcat.isDebugEnabled()) {
				listener = new MessagingListener() {
					public void connected(String argHost, int argPort) {
					 logcat.debug("CLI: connected to " + argHost + " on " + argPort);
					}
					public void disconnected() {
					 logcat.debug("CLI: disconnected");
					}
					public void messageReceived (String message) {
					 logcat.debug("CLI< " + message);
					}
					public void messageSent (String message) {
					 logcat.debug("CLI> " + message);
					}
					public void errorOccurred(String error){
					 logcat.debug("CLI: Error: " + error);
					}
				};
			}

			int handle = cli.connectToSanityBox(getHost(), TELNET_PORT);
			if (logcat.isDebugEnabled()) {
				cli.setMessagingListener(handle, listener);
			}
			cli.setAuthorizationLevel(handle, 15, getPassword());

			String jvmInputString = cli.getJVMInputString(handle);
			final String DELETE_STATE_ARG = " -deleteStates";
			if (jvmInputString.indexOf(DELETE_STATE_ARG) == -1) {
				// strip the leading quote and the trailing characters of a quoted string
				if (jvmInputString.startsWith("\"")) {
					jvmInputString = jvmInputString.substring(1, jvmInputString.length()-2);
				}
				cli.setJVMInputString(handle,jvmInputString + DELETE_STATE_ARG);
			}
			try {
				logcat.debug("stopping UM via CLI");
				cli.stopUM(handle);
				logcat.debug("done stopping UM via CLI");
			} catch (Exception e) {
				// A stop failure is only logged, so the start loop still runs even if the agent
				// was already down.
				logcat.debug("error while stopping UM via CLI", e);
			}

			boolean startOk = false;
			// keep trying to start until it succeeds or the deadline passes
			final long MAX_SHUTDOWN_TIME_MS = 12 * 60 * 1000;
    			// The deadline is 12 * 60 * 1000 = 720000 ms from now. After it, the next start
    			// failure throws instead of retrying once a second.
    			long endT = System.currentTimeMillis() + MAX_SHUTDOWN_TIME_MS;

			while (!startOk) {
				try{
					logcat.debug("starting UM via CLI");
					cli.startUM(handle);
					logcat.debug("done starting UM via CLI");
					startOk = true;
				}catch (Exception e) {
					if (System.currentTimeMillis() > endT)
						throw new WrapperException(e,"Failed restarting SCE's agent");

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
				}
			}
			try {
				Thread.sleep(1500);
			} catch(Exception e) {

			}
			logcat.debug("setting input string back to " + jvmInputString);
			// Restoring the saved string after the start keeps later starts from inheriting the
			// appended flag.
			cli.setJVMInputString(handle,jvmInputString);
			cli.disconnectFromSanityBox(handle);
		}
		catch (IOException e)
		{
			throw new WrapperException(e);
		}catch(MessagingException e)
		{
			throw new WrapperException(e);
		}
	}
	/**
	 * Uses AgentApi on the current session, so so must still be set when this runs.
	 */
	protected void flushToDefaultsRestartDC() throws WrapperException
	{
		logcat.debug("restart DC " + so);
		AgentApi agent = AgentApiFactory.createAgentApi(so);
		agent.agentRestart(5);
	}

	/**
	 * Maps the type back to the configuration prefix, matching the "CM." check in updateConfig.
	 * Any type other than "Unknown" or "Data collector" maps to "SCE.".
	 */
	public String getSectionPrefix()
	{
		if ( getType().equals("Unknown") )
			return "NE.";

		else if ( getType().equals("Data collector") )
			return "CM.";

		return "SCE.";
	}

	private static Logger logcat = Logger.getLogger(NetworkElementImpl.class);
}
