package com.lorsaza.management.framework.authorization;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.UMVersion;
import com.lorsaza.management.api.AgentApi;
import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.api.misc.SessionObjectRmiTransport;
import com.lorsaza.management.common.ExceptionWrapper;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IncompatibleVersionException;
import com.lorsaza.management.common.InvocationDescriptorImpl;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.BatchExecutionResult;
import com.lorsaza.management.framework.client.RecurringResult;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.client.SingleResult;
import com.lorsaza.management.framework.fsmanager.DefaultPaths;
import com.lorsaza.management.framework.fsmanager.FTPFileCopier;
import com.lorsaza.management.framework.fsmanager.FTPFileCopierImpl;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.sun.jdmk.ThreadContext;
import com.sun.jdmk.comm.AuthInfo;
import com.sun.jdmk.comm.HttpConnectorAddress;
import com.sun.jdmk.comm.RmiConnectorAddress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * A user/password authentication <code>UserManager</code> MBean.
 *
 * This User Manager MBean authenticates users against a password source,
 * keeps the sessions of logged in users, purges sessions that stopped sending
 * keep alive and allows changing the superuser password.
 * Users are authenticated using a non-encrypted username/password token.
 */
public class UserManagerMBean extends ExtendedMBean implements ClientProperties
{
private static final String USERLOG_NAME = "UserManagerMBean";
				
	/**
	 * How many times a session should be skipped before being purged.
	 * Setting this to '1' means that a user needs to be purged at least twice
	 * before it is removed.
	 */
	protected static final int PURGE_REQUETS_BEFORE_DELETE = 1;

	public static final String DEFAULT_SUPER_USER_NAME = "admin";

	public static final String OPERATION_CONTEXT_PROPERTY_NAME = "operationContext";
									
	public static final String DEFAULT_SUPER_USER_PASSWORD = "changeme";

	/**
	 * The purge task name
	 */
	private static final String PURGE_OLD_USERS_TASK_NAME = "usermanager.purge.oldsessions";
	
	/**
	 * The purge task purge interval, in minutes
	 */
	private static final long PURGE_OLD_USERS_TASK_INTERVAL = 5;

	/**
	 * Create a <code>UserManagerMBean</code> with the default superuser.
	 *
	 * @exception MalformedObjectNameException if an MBean name is malformed
	 */
	public UserManagerMBean() throws MalformedObjectNameException
	{
		// The no-argument form uses the default superuser credentials. Those credentials are kept
		// in a SimplePasswordSource until setPasswordSource replaces it.
		this(DEFAULT_SUPER_USER_NAME,DEFAULT_SUPER_USER_PASSWORD);

		/*
		 * These assignments have no effect; they only reference classes
		 * that are used by this MBean.
		 */
		Class c = SessionObjectImpl.class;
		// Only the class literals matter here. The variable is overwritten on each line and never
		// read.
		c = SecurityException.class;
		c = SecurityManager.class;
		c = UserContext.class;
		c = UserSessionData.class;
		c = SessionObjectFactory.class;
		c = UMRmiConnectorAddress.class;
		c = BatchExecutionResult.class;
		c = SingleResult.class;
		c = RecurringResult.class;
		c = Batch.class;
		c = SessionObjectRmiTransport.class;
		c = FTPFileCopier.class;
		c = FTPFileCopierImpl.class;
		c = InternalHeartBeatNotificationListener.class;
		c = ExceptionWrapper.class;
		c = IncompatibleVersionException.class;
		c = InvocationDescriptorImpl.class;
		c = Exceptions.class;
	}

	/**
	 * Create a <code>UserManagerMBean</code> and decide whether the HTML adaptor
	 * should be protected by the superuser password.
	 * @param htmlEnabled only the string <i>disableHtml</i> will generate an effect
	 *
	 */
	public UserManagerMBean(String htmlEnabled) throws MalformedObjectNameException
	{
		this();
		// Any value other than exactly "disableHtml" leaves the HTML adaptor protected. A null
		// argument throws NullPointerException.
		if (htmlEnabled.equals("disableHtml"))
			disableHtml=true;
	}

	/**
	 * Creates the user manager with the given super user credentials.
	 * @param userName the super user name
	 * @param password the password of the super user
	 */
	UserManagerMBean(String userName,String password) throws MalformedObjectNameException
	{
		delegateObjectName = MBeanNames.AGENT_DELEGATE;
		// The password source starts with exactly one user, the superuser. Every later superuser
		// lookup uses DEFAULT_SUPER_USER_NAME, not the name passed in here.
		passwordSource = new SimplePasswordSource(new String[]{userName},new String[]{password});
		currentUsers = new Hashtable();
		htmlAdaptorObjectName = MBeanNames.HTML_ADAPTOR;

		// The sessions file lives under the file manager root. If the directory cannot be created,
		// the error is only logged, and later saves and restores fail with logged errors.
		userManagerDirectoryName = FileManagerMBean.getRoot()+DefaultPaths.USER_MANAGER_DIRECTORY_NAME;
		currentUsersFilename=userManagerDirectoryName+CURRENT_USERS_FILENAME;
		File tmpFile=new File(userManagerDirectoryName);
		if (!tmpFile.isDirectory()) {
			if (!tmpFile.mkdirs()) {
				logcat.error("Could not create directory " + userManagerDirectoryName+", The user manager may not function properly");
			}
		}


	}

	/**
	 * Login to this Mbeanserver
	 * @param clientProperties the client properties, including the client user manager core version
	 * @param username the name of the user that try to login
	 * @param password the password of the user that try to login
	 * @return a <code>SessionObject</code> if the user was accepted
	 * @exception SecurityException thrown if the user/password are not supprted
	 * @exception IncompatibleVersionException thrown if the Runtime User Manager versions
	 * are incompatible
	 */
	public SessionObject login(Properties clientProperties,String username, String password) throws SecurityException,IncompatibleVersionException
	{
		return login(clientProperties,username,password,null);
	}

	/**
	 * Create a loopback session
	 * login as super user with the password from the password source
	 */
	SessionObject createLoopBackSession()
	{
		try {
			Properties props = new Properties();
			props.put("clientHost", "Loopback");
			props.put("clientUMCore", UMVersion.getVersion());

			// The loopback session logs in with the password currently stored for the superuser.
			// This keeps it working after a password change. It also sends the server's own
			// version, so preLogin always accepts it.
			return login(props, UserManagerMBean.DEFAULT_SUPER_USER_NAME, passwordSource.getPassword(UserManagerMBean.DEFAULT_SUPER_USER_NAME));
		}
		catch (SecurityException se) {
			logcat.error("Could not create loopback",se);
			return null;
		}
		catch (IncompatibleVersionException e) {
			logcat.error("Could not create loopback",e);
			return null;
		}
	}

	/**
	 * Login to this network entity with an address.
	 *
	 * @param clientProperties the client properties, including the client user manager core version
	 * @param username the name of the user that try to login
	 * @param password the password of the user that try to login
	 * @param address the address used by the client to perform the login, may be null
	 * @return a <code>SessionObject</code> if the user was accepted
	 * @exception SecurityException thrown if the user/password are not supprted
	 * @exception IncompatibleVersionException thrown if the Runtime User Manager versions
	 * are incompatible
	 */
	public synchronized SessionObject login(Properties clientProperties,
											String username,
											String password,
											RmiConnectorAddress address) throws SecurityException,IncompatibleVersionException
	{
		// preLogin runs before anything is created. A rejected login therefore leaves no entry in
		// currentUsers and no context in the agent delegate.
		preLogin(clientProperties,username,password);

		SecurityManager sm = new SecurityManager(true);
		Hashtable bypassOperations = null;

		//each client gets a different user context
		UserContext ctx = createNewContext();
		// The creation time recorded here is the starting point for isAlive checks until the first
		// keep alive arrives.
		UserSessionData usd = new UserSessionData(username,System.currentTimeMillis(),sm);
		usd.addProperty("protocol","RMI");
		usd.addProperties(clientProperties);
		// The session is put in the table before the delegate is told about it. The delegate's
		// security manager may look the context up while handling later calls.
		currentUsers.put(ctx, usd);

		try
		{
			assignContextToAgentDelegate(ctx,sm);
			// The bypass operations are fetched after the new context is added, so the returned
			// table matches what the delegate now enforces.
			bypassOperations = (Hashtable)getMBeanServer().invoke(delegateObjectName,"getBypassOperationsHidden",new Object[]{},new String[]{});
		}
		catch (Exception e) {
			String err = "unexpected login error ("+usd+")";
			logcat.error(err,e);
			throw new InvocationException(e,err+" : "+e.getMessage());
		}
		// The sessions file is rewritten on every successful login, so a restart can restore this
		// session.
		saveCurrentUsers();
		logcat.info("Login successful: username="+username+", "+usd.getPropertiesString());
			
		UserLog.info(UserLogMessages.getCategory(), 
			UserLogMessages.get("UserManagerMBean.login", new String[] {username, usd.getProperty("clientHost")}));

		// The first argument is the notification type. 0 is login success, 1 is login failure, 2
		// is logout and 3 is a purged session.
		sendNotification(new UserManagerNotification(0, username, this, "Login successful"));

		// A null address is allowed for RMI logins; it selects the factory overload without an
		// address.
		if (address!=null)
			return SessionObjectFactory.createSessionObject(sm,bypassOperations,ctx,getMBeanServer(),address);
		else
			return SessionObjectFactory.createSessionObject(sm,bypassOperations,ctx,getMBeanServer());

	}


	/**
	 * Make pre login checks. Checks that:
	 *
	 * 1.credentials are valid
	 * 2.client version info is provided
	 * 3.the client version matched the server version
	 *
	 * @param clientProperties version info is checked on this instance
	 * @param username user to check
	 * @param password password to check
	 * @throws SecurityException
	 * @throws IncompatibleVersionException
	 */
	protected void preLogin(Properties clientProperties,
						  String username,
						  String password) throws SecurityException,IncompatibleVersionException	
	{
		// Credentials are checked first. A bad password is reported the same way whether the user
		// or the password is wrong, and no version details are revealed before authentication.
		if(!passwordSource.checkPassword(username,password))
		{
			logcat.info("Access denied, incorrect user ("+username+") or password");
			
			UserLog.info(UserLogMessages.getCategory(), 
				UserLogMessages.get("UserManagerMBean.loginFail", new String[] {username, "Incorrect user or password."}));

			sendNotification(new UserManagerNotification(1, username, this, "Login failure (incorrect user or password)"));
			throw new SecurityException("Access denied, incorrect user or password");
		}

		// A missing version is rejected with a RuntimeException, not IncompatibleVersionException.
		// Callers catching only the declared exceptions will not catch it.
		if (!clientProperties.containsKey("clientUMCore")) {
			logcat.info("Login failure: version info is missing, user="+username);
			UserLog.info(UserLogMessages.getCategory(), 
				UserLogMessages.get("UserManagerMBean.loginFail", new String[] {username, "Version information is missing."}));
			sendNotification(new UserManagerNotification(1, username, this, "Login failure (missing version info)"));
			throw new RuntimeException("Version information is missing for user "+username);
		}

		String ver = clientProperties.getProperty("clientUMCore");
		if(!checkVersionCompatibility(ver))
		{
			// The message is built from best-effort parts. If the agent type or host cannot be
			// resolved, the word "agent" or the host part is simply left out, and the login is
			// still rejected.
			String err = "agent";
			try {
				AgentApi agentApi = AgentApiFactory.createAgentApi(getMBeanServer());
				err = String.valueOf(agentApi.getAgentType());
			}
			catch (Exception e) {
				logcat.debug(e,e);
			}

			try {
				err += (" on "+String.valueOf(InetAddress.getLocalHost()));
			}
			catch (UnknownHostException e) {
				logcat.debug(e,e);
			}

			err += " is incompatible with "+ver+" (expecting "+UMVersion.getVersion()+")";
			logcat.info("Login failure: "+err+", user="+username);
			UserLog.info(UserLogMessages.getCategory(), 
				UserLogMessages.get("UserManagerMBean.loginFail", new String[] {username, err}));
			sendNotification(new UserManagerNotification(1, username, this, "Login failure ("+err+")"));
			throw new IncompatibleVersionException(err);
		}
	}


	/**
	 * Checks if a specific version is compatible with the core version
	 * @param ver the version to check
	 * @return true if the version is compatible. False otherwise
	 */
	private boolean checkVersionCompatibility(String ver)
	{
		// A version starting with "ignore:" skips the check entirely. Otherwise the string must
		// equal the server version exactly, with no range or prefix matching.
		return ver.startsWith("ignore:") || ver.equals(UMVersion.getVersion());
	}

	/**
	 * Checks a username/password with those stored in the password source.
	 * This method authenticate the user and create a new session for it. Sessions
	 * are held until they are removed by the <code>logout</code> method.
	 *
	 * @param clientProperties a set of property/value pairs that describes the client
	 * @param username the username of the client
	 * @param password the password of the client
	 * @param address the address used by the client to perform the login
	 * @return a <code>SessionObject</code> if authenication was secussfull.
	 * @exception SecurityException thrown if the client names were not recognized
	 * @exception IncompatibleVersionException thrown if the client runtime version
	 * is incompatible
	 */
	public synchronized SessionObject loginHttp(Properties clientProperties,String username, String password, HttpConnectorAddress address) throws SecurityException,IncompatibleVersionException
	{
		// This follows the same sequence as the RMI login, with "HTTP" recorded as the protocol.
		preLogin(clientProperties,username,password);

		SecurityManager sm = new SecurityManager(true);
		Hashtable bypassOperations = null;

		//each client gets a different user context
		UserContext ctx = createNewContext();
		UserSessionData usd = new UserSessionData(username,System.currentTimeMillis(),sm);
		usd.addProperty("protocol","HTTP");
		usd.addProperties(clientProperties);
		currentUsers.put(ctx, usd);

		// add the new user context to the agent delegate
		try
		{
			assignContextToAgentDelegate(ctx,sm);
			bypassOperations = (Hashtable)getMBeanServer().invoke(delegateObjectName,"getBypassOperationsHidden",new Object[]{},new String[]{});
		}
		catch (Exception e)
		{
			logcat.error("login unexpected error",e);
			throw new InvocationException(e,"login unexpected error "+e.getMessage());
		}
		saveCurrentUsers();
		logcat.info("Login successful: username="+username+", "+usd.getPropertiesString()); 
			
		UserLog.info(UserLogMessages.getCategory(), 
			UserLogMessages.get("UserManagerMBean.login", new String[] {username, address.getHost()}));

		sendNotification(new UserManagerNotification(0, username, this, "Login successful"));

		if (address!=null)						
			return SessionObjectFactory.createSessionObject(sm,bypassOperations,ctx,getMBeanServer(),address);

		// A null address is rejected only after the session was stored and the login was logged
		// and notified.
		throw new RuntimeException("null address is not supported");
	}

	/**
	 * Assign a new user context to the agent delegate.
	 * This is used by clients loggin on to this user manager and when
	 * restoring saved sessions.
	 *
	 * @param context used to assign the security manager
	 * @param sm a non null security manager
	 */
	private void assignContextToAgentDelegate(Object context,SecurityManager sm) 
		throws MBeanException, ReflectionException, InstanceNotFoundException
	{
		// The parameter types must match the delegate's addUserContextHidden signature exactly, or
		// the MBean server cannot resolve the call.
		getMBeanServer().invoke(delegateObjectName,
								"addUserContextHidden",
 								new Object[]{context,sm},
 								new String[]{"java.lang.Object",
 											 "com.lorsaza.management.framework.authorization.SecurityManager"});
 	}


	/**
	 * Logout from this Mbeanserver.
	 * This is the logout operation performed by a client.
	 *
	 * @param userContext The user context that a secuirty manager assigned to it
	 */
	protected void logoutHidden(Object userContext) 
	{
		// The delay is 1 ms, not LOGOUT_DELAY_IN_MILLIS. The logout runs on the caller's thread,
		// so the client call returns only after the logout has finished.
		LogoutThread logoutThread = new LogoutThread(this, userContext, 1L);
		logoutThread.run();
	}

	/**
	 * Performs a logout after a delay, on the calling thread.
	 */
	class LogoutThread
	{
		private UserManagerMBean userManager;
		private Object userContext;
		private long delay;
	
		LogoutThread(UserManagerMBean userManager, Object userContext, long delay)
		{
		  	this.userManager = userManager;
			this.userContext = userContext;
		    	this.delay = delay;
		}
		    
		public void run()
		{
			try {
				// An interrupt only cuts the delay short. The logout still proceeds, and the
				// thread's interrupt status is not restored.
				Thread.currentThread().sleep(delay);
			} catch (InterruptedException igonred) { 
				logcat.warn("User manager logout thread was interrupted");
			}
	
			// A null result means the context was unknown or the delegate call failed. In that
			// case no notification or user log entry is produced.
			UserSessionData data = logout(userContext);
	    
			if (data != null) {
				if (getMBeanServer() != null) {
					sendNotification(new UserManagerNotification(2, 
					    data.getUsername(), userManager, "User logged out"));			
				}
			}
			logcat.info("logout of "+data);
			if (data != null) {
				UserLog.info(UserLogMessages.getCategory(), 
					UserLogMessages.get("UserManagerMBean.logout", new String[] {data.getUsername(), data.getProperty("clientHost")}));
			}
		}
	}
	    
	private static int logoutRunnableNameCounter = 0;
	

	/**
	 * @return the mbean server registered with this mbean
	 */
	@Override
	protected MBeanServer getMBeanServer()
	{
		return super.getMBeanServer();
	}


	/**
	 * Logout from this Mbeanserver.
	 * Removes the session of the given user context and its context in the agent delegate.
	 * @param userContext The user context that was assigned to it by this UM
	 * @return The session data if logged out correctly
	 */
	private synchronized UserSessionData logout(Object userContext)
	{
		// The session is removed from the table before the delegate is updated. It stays removed
		// even if the delegate call below fails.
		UserSessionData data = (UserSessionData)currentUsers.remove(userContext);

		// Without an mbean server there is no agent delegate to update
		if (getMBeanServer() == null) {
			// Without an MBean server the session is dropped locally, and the sessions file is not
			// rewritten.
			return data;
		}

		if (data == null) {
			logcat.error("Bad user context given to logout");
			return null;
		} else {
			try {
				// pass the logout operation to the agent delegate
				getMBeanServer().invoke(delegateObjectName,"removeUserContextHidden",new Object[]{userContext},new String[]{"java.lang.Object"});
				// The file is saved only after the delegate has dropped the context. A failed
				// delegate call leaves the file still listing this session.
				saveCurrentUsers();
				return data;
			} catch (Exception e) {
				logcat.error(e,e);
			}
		}
		return null;
	}	


	/**
	 * Send a test notification
	 * @param notificationType type of notification
	 * @param msg message to send with the notification
	 */
	public void sendTestNotification(String notificationType, String msg)
	{
		sendNotification(new Notification(notificationType, this, 0, msg));
	}
	
	/**
	 * Keep a live UM session by a timeout for each session, if the timeout expired the session will be removed
	 * @param userContext The user context that was assigned to it by this UM
	 */
	protected void keepAliveHidden(Object userContext) throws SecurityException
	{
	
		// Unknown or already purged contexts are refused. This is how a client learns that its
		// session expired.
		UserSessionData data = (UserSessionData) currentUsers.get(userContext);
		if (data == null) {
			logcat.error("A keep alive request to a non existing user context");
			throw new SecurityException("No such user context");
		}
		// A keep alive only refreshes the timestamp. Any purge count is reset on the next purge
		// pass that finds the session alive.
		data.keepAlive();
	}


	/**
	 * Checks if the given object is a valid user context
	 */
	public boolean isContextValid(Object ctx)
	{
		return currentUsers.get(ctx) != null;
	}

	/**
	 * Purges all the sessions that have not sent keep alive in the last X minutes
	 */
	public synchronized void purgeOldSessions()
	{
		logcat.debug("purgeOldSessions called");
		int size = currentUsers.size();
		Enumeration enumeration = currentUsers.keys();
		Object key;
		UserSessionData data;
		long currentTime = System.currentTimeMillis();
		// The arithmetic is done in int before widening to long. With the default 10 minutes this
		// gives 600000 ms, and it fits only while minutes stay at or below 35791.
		long delta = sessionExpirationTimeInMinutes*60*1000;
		
		Vector expiredKeys = new Vector();

		/**
		 * This section marks sessions that have not had activity
		 * for a while to be removed
		 */
		for(int i=0 ; i<size ; i++)
		{
			key = enumeration.nextElement();
			data = (UserSessionData)currentUsers.get(key);
			if (!data.isAlive(currentTime,delta)) {
				data.incrementPurgeCount();
				// With the threshold at 1, a session must be found stale on two consecutive
				// passes. With a 5-minute task and a 10-minute expiry, a session silent since time
				// t is first marked near t+10 and removed near t+15, and up to 5 minutes later
				// than that depending on when the passes fall.
				if (data.getPurgeCount() > PURGE_REQUETS_BEFORE_DELETE) {
					logcat.debug("Adding user: "+data.getUsername()+"with user context: "+key+" to 'to be removed' users");
					expiredKeys.addElement(key);
				}

				// a session is removed only after it was found stale
				// more than PURGE_REQUETS_BEFORE_DELETE times
			} else {
				//good entries are reset
				data.resetPurgeCount();
			}
		}
		

		/**
		 * And this section purge stale sessions
		 */	
		size = expiredKeys.size();
		for(int i=0 ; i<size ; i++) {
			key = expiredKeys.elementAt(i);
			// logout is synchronized on this same object, so calling it from here re-enters the
			// lock without blocking.
			data =logout(key);
			if (data != null) {								   	
				sendNotification(new UserManagerNotification(3, 
					data.getUsername(), this, "Session purged"));
			}
			logcat.info("purge stale session of "+data);
		}
		// logout already saves after each successful removal. This extra save covers removals
		// where the delegate update failed.
		if (size > 0) {
			saveCurrentUsers();
		}
		logcat.debug("purgeOldSessions finished");
	}

		
	/**
	 * Is agent session watchdog enabled
	 */
	private synchronized boolean shouldEnableSessionWatchdog(int allowedDelta)
	{
		int liveCount = 0;
		int smLiveCount = 0;
		int smConnections = 0;
		boolean enable;
		Object key;
		UserSessionData data;
		
		Enumeration enumeration = currentUsers.keys();

		long currentTime = System.currentTimeMillis();
		
		while (enumeration.hasMoreElements()) {
			key = enumeration.nextElement();
			data = (UserSessionData)currentUsers.get(key);	
			if (data.hasProperty("smConnection")) {
				smConnections++;
				if (data.isAlive(currentTime, allowedDelta)) {
					smLiveCount++;
					liveCount++;
					continue;
				}
			} else {
				if (data.isAlive(currentTime, allowedDelta)) {
					liveCount++;
					continue;
				}
			}
		}

		/*
		 * Enabled if there are no connection alive
		 */
		enable = (liveCount == 0 && currentUsers.size() > 0) || (smLiveCount == 0 && smConnections > 0);

		logcat.debug("shouldEnableSessionWatchdog: live sessions = "+liveCount+" total sessions = "+currentUsers.size()+
				" live SM sessions "+smLiveCount+" total SM sessions = "+smConnections+", enableWatchdog="+enable);
		return enable;
	}


	/**
	 * How many sm connections does the SCE has
	 * @return the number of sessions that have the smConnection property
	 */
	public synchronized int getSMConnectionsNum()
	{
		int smConnectionCount = 0;
		Object key;
		UserSessionData data;
		
		Enumeration enumeration = currentUsers.keys();

		while (enumeration.hasMoreElements()) {
			key = enumeration.nextElement();
			data = (UserSessionData)currentUsers.get(key);	
			if (data.hasProperty("smConnection")) {
				smConnectionCount++;
			}
		}

		return smConnectionCount;
	}
	
	/**
	 * <br/>
	 * Get the ammount of time that a user session is held without receiving heartbeat.
	 * The user session will die after the specified time, that is - if the user session did
	 * not send heartbeat in this specified time, it will be automatically purged
	 * @return the session expiration time in minutes
	 */
	public int getSessionExpirationTimeInMinutes()
	{
		return sessionExpirationTimeInMinutes;
	}
	
	/**
	 * <br/>
	 * Set the ammount of time that a user session is held without receiving heartbeat
	 * The user session will die after the specified time, that is - if the user session did
	 * not send heartbeat in this specified time, it will be automatically purged
	 * @param minutes session expiration time in minutes
	 */
	public void setSessionExpirationTimeInMinutes(int minutes)
	{
		sessionExpirationTimeInMinutes = minutes;
	}
	
	/**
	 * <br/>
	 * this operation returns the keep alive interval time in minutes which is used by the session object
	 * @return the session object keep alive interval time in minutes
	 * @see getSessionExpirationTimeInMinutes
	 */
	public int getKeepAliveInterval()
	{
		return SessionObjectImpl.KEEP_ALIVE_INTERVAL_IN_MINUTES;
	}
		

	/**
	 * Change the superuser password.<br>
	 * @param userCurrentPassword the current password of the super user
	 * @param newPassword a <code>String</code> denoting the new password
	 */
	public synchronized void changeSuperuserPassword(String userCurrentPassword,String newPassword) throws SecurityException
	{
		// The old password must be confirmed before any change. A wrong password is logged to the
		// user log and no state changes.
		if(!passwordSource.checkPassword(UserManagerMBean.DEFAULT_SUPER_USER_NAME,userCurrentPassword))
		{
			String msg = "Wrong password for user "+UserManagerMBean.DEFAULT_SUPER_USER_NAME;
			UserLog.info(UserLogMessages.getCategory(), 
				UserLogMessages.get("UserManagerMBean.changePasswordFail", new String[] {msg}));
			throw new SecurityException(msg);
		}

		if(passwordSource.setPassword(UserManagerMBean.DEFAULT_SUPER_USER_NAME,newPassword))
		{
			// update the html adapter if it is protected
			if (!disableHtml) {
				// The old AuthInfo is removed before authInfo is replaced, because removal uses
				// the object currently held in authInfo.
				removeAuthInfoFromHtmlAdaptor();
				authInfo = new AuthInfo(UserManagerMBean.DEFAULT_SUPER_USER_NAME,newPassword);
				addAuthInfoToHtmlAdaptor();
				// The state is saved only on the HTML-protection branch.
				saveState();
			}
			UserLog.info(UserLogMessages.getCategory(), 
				UserLogMessages.get("UserManagerMBean.changePassword", new String[] {UserManagerMBean.DEFAULT_SUPER_USER_NAME}));
			return;
		}
		UserLog.info(UserLogMessages.getCategory(), 
			UserLogMessages.get("UserManagerMBean.changePasswordFail", new String[] {"User "+UserManagerMBean.DEFAULT_SUPER_USER_NAME}));
		// A password source that refuses the new password gives a RuntimeException. The superuser
		// password and the HTML adaptor credentials are left as they were.
		throw new RuntimeException("Could not change password");
	}

	/**
	 * Stop this MBean.
	 */
	@Override
	public void stopMBean()
	{
		super.stopMBean();
	}

	/**
	 * Reload password source and repercusions.
	 */
	public synchronized void refreshFromPasswordSource()
	{
		if (!disableHtml) {
			removeAuthInfoFromHtmlAdaptor();
			// The HTML adaptor credentials are rebuilt from the source's current superuser
			// password, so an external change to the source takes effect here.
			authInfo = new AuthInfo(UserManagerMBean.DEFAULT_SUPER_USER_NAME,passwordSource.getPassword(UserManagerMBean.DEFAULT_SUPER_USER_NAME));
			addAuthInfoToHtmlAdaptor();
		}
	}

	/**
	 * Set password source and repercusions.
	 */
	public synchronized void setPasswordSource(PasswordSource source)
	{
		if (source != null) {
			// A null source is ignored, and the current source stays in place.
			passwordSource = source;
			// update the HTML adapter authentication with the new source
			if (!disableHtml) {
				// The authInfo null check skips removal when no credentials have been installed
				// yet, for example before postAllRegister.
				if (authInfo != null) {
					removeAuthInfoFromHtmlAdaptor();
				}
				authInfo = new AuthInfo(UserManagerMBean.DEFAULT_SUPER_USER_NAME,source.getPassword(UserManagerMBean.DEFAULT_SUPER_USER_NAME));
				addAuthInfoToHtmlAdaptor();
			}
		}
	}

	/**
	 * Incoke operation on this MBean.
	 */
	@Override
	public Object invoke(String operationName, Object[] params, String[] signature) 
		throws MBeanException, ReflectionException
	{
		// preInvoke runs for every operation, including the locally restricted ones below.
		preInvoke(operationName,params,signature);

		// The logout and keep-alive operations take the context as params[0]. They are registered
		// as bypass operations, so sessions can call them directly.
		if(operationName.equals("logoutHidden"))
		{
			logoutHidden(params[0]);						
		}
		else if (operationName.equals("keepAliveHidden"))
		{
			keepAliveHidden(params[0]);						
		} 
		else if (operationName.equals("setPasswordSource") && params!= null && signature != null && params.length == signature.length &&
				params.length == 1 && params[0] instanceof PasswordSource && signature[0].equals(PasswordSource.class.getName())) 
		{
			// make sure this is a local call
			if (ThreadContext.get(OPERATION_CONTEXT_PROPERTY_NAME) == null) {
				setPasswordSource((PasswordSource)params[0]);
			} else {
				logcat.error("Attempt to set password source from remote location, blocked");
			}
		} 
		else if (operationName.equals("refreshFromPasswordSource") && params!= null && signature != null && params.length == signature.length &&
				params.length == 0) 
		{
			// make sure this is a local call
			if (ThreadContext.get(OPERATION_CONTEXT_PROPERTY_NAME) == null) {
				refreshFromPasswordSource();
			} else {
				logcat.error("Attempt to refresh from password source from remote location, blocked");
			}
		}
		else if (operationName.equals("checkPassword") && params!= null && signature != null && params.length == signature.length &&
				params.length == 2) 
		{
			// make sure this is a local call
			if (ThreadContext.get(OPERATION_CONTEXT_PROPERTY_NAME) == null) {
				// Password checks are also restricted to local callers, so a remote client cannot
				// use them to probe passwords.
				return new Boolean(checkPassword((String)params[0],(String)params[1]));
			} else {
				logcat.error("Attempt to check password from remote location, blocked");
			}
		}
		else if (operationName.equals("createLoopBackSession"))
		{
			// make sure this is a local call
			if (ThreadContext.get(OPERATION_CONTEXT_PROPERTY_NAME) == null) {
				return createLoopBackSession();
			} else {
				logcat.error("Attempt to create loopback session from remote location, blocked");
			}
		}
		else
		{
			return super.invoke(operationName,params,signature);
		}
		// Handled void operations and all blocked calls return null.
		return null;	
	}


	/**
	 * Called before this MBean is registered.
	 */
	@Override
	public ObjectName preRegister(MBeanServer server,ObjectName name) throws Exception
	{
		return super.preRegister(server,name);
	}


	
	/**
	 * Called after all MBeans were registered.
	 * Registers the bypass operations, the session purge task and the HTML
	 * adapter authentication, and restores the saved sessions.
	 */
	@Override
	public void postAllRegister()
	{
		super.postAllRegister();
		// State is loaded before the delegate and scheduler calls. At present loadState does
		// nothing.
		loadState();
		try {

			/*
			 * Add the login, logout and keep alive operations to the bypass
			 * operations in the agent delegate.
			 */
			getMBeanServer().invoke(delegateObjectName,"addBypassOperationHidden", 
									new Object[] {new BypassOperationDescriptor(
											getObjectName(), 
											"login", 
											new String[] {java.util.Properties.class.getName(),"java.lang.String","java.lang.String", "com.sun.jdmk.comm.RmiConnectorAddress"}
									)}, 
									new String[] {"com.lorsaza.management.framework.authorization.BypassOperationDescriptor"});

			getMBeanServer().invoke(delegateObjectName,"addBypassOperationHidden", 
									new Object[] {new BypassOperationDescriptor(
											getObjectName(), 
											"login", 
											new String[] {java.util.Properties.class.getName(),"java.lang.String","java.lang.String"}
									)}, 
									new String[] {"com.lorsaza.management.framework.authorization.BypassOperationDescriptor"});
			
			getMBeanServer().invoke(delegateObjectName,"addBypassOperationHidden", 
									new Object[] {new BypassOperationDescriptor(
											getObjectName(), 
											"loginHttp", 
											new String[] {java.util.Properties.class.getName(),"java.lang.String","java.lang.String", "com.sun.jdmk.comm.HttpConnectorAddress"}
									)}, 
									new String[] {"com.lorsaza.management.framework.authorization.BypassOperationDescriptor"});

			getMBeanServer().invoke(delegateObjectName,"addBypassOperationHidden", 
									new Object[] {new BypassOperationDescriptor(
											getObjectName(), 
											"logoutHidden", 
											new String[] {"java.lang.Object"} 
									)}, 
									new String[] {"com.lorsaza.management.framework.authorization.BypassOperationDescriptor"});
									
			getMBeanServer().invoke(delegateObjectName,"addBypassOperationHidden", 
									new Object[] {new BypassOperationDescriptor(
											getObjectName(), 
											"keepAliveHidden", 
											new String[] {"java.lang.Object"} 
									)}, 
									new String[] {"com.lorsaza.management.framework.authorization.BypassOperationDescriptor"});
			/*
			 * Add scheduler task
			 */
			try {
				// The purge task runs purgeOldSessions every PURGE_OLD_USERS_TASK_INTERVAL
				// minutes. If the task cannot be scheduled, the error is logged and stale sessions
				// are then never purged automatically.
				getMBeanServer().invoke(
					MBeanNames.SCHEDULER,
					"addSimpleRecurringTask",
					new Object[] {
						PURGE_OLD_USERS_TASK_NAME,
						MBeanNames.USER_MANAGER,
						"purgeOldSessions",
						new Long(PURGE_OLD_USERS_TASK_INTERVAL),
						new Integer (2),
						new Boolean(true)
					},
					new String[] {
						"java.lang.String",
						"javax.management.ObjectName",
						"java.lang.String",
						"long",
						"int",
						"boolean"
					}
				);
			} catch (Throwable t) {
				logcat.error("could not add scheduler task",t);
			} 

			/*
			 * Create an auth info for HTML adapter
			 */
			if (!disableHtml && authInfo == null) {
				authInfo = new AuthInfo(UserManagerMBean.DEFAULT_SUPER_USER_NAME,passwordSource.getPassword(UserManagerMBean.DEFAULT_SUPER_USER_NAME));
				addAuthInfoToHtmlAdaptor();
			}			

			/*
			 * Restore the current users to previous run status
			 */
			restoreCurrentUsers();
		}
		catch (Exception e)
		{
			logcat.error("Unexpected error",e);
			throw new InvocationException(e,"Unexpected error "+e.getMessage());
		}
		finally
		{
			// The flag is set even when registration failed.
			postAllRegisterFinished = true;
		}
	}

	/**
	 * Add the authentication info to the HTML adapter
	 */
	private void addAuthInfoToHtmlAdaptor()
	{
		try {
			// Failures are logged and not thrown. The adaptor can then be left without credentials
			// while authInfo still holds them.
			getMBeanServer().invoke(htmlAdaptorObjectName,"addUserAuthenticationInfo",new Object[]{authInfo},new String[]{"com.sun.jdmk.comm.AuthInfo"});
		} catch (Exception e) {
			logcat.error("Failed to add authentication info", e);
		}
	}

	/**
	 * Remove the authentication info from the HTML adapter
	 */
	private void removeAuthInfoFromHtmlAdaptor()
	{
		try {
			getMBeanServer().invoke(htmlAdaptorObjectName,"removeUserAuthenticationInfo",new Object[]{authInfo},new String[]{"com.sun.jdmk.comm.AuthInfo"});
		} catch (Exception e) {
			logcat.error("Failed to add authentication info ", e);
		}
	}

	/**
	 * For each client that issues a login a new user context should be
	 * created
	 */
	private UserContext createNewContext()
	{
		UserContext ctx;
		// The loop retries until the new context is not already a key, so two sessions never share
		// a context.
		for (;;) {
			ctx = new UserContext();
			if (!currentUsers.containsKey(ctx)) {
				return ctx;
			}
		}
	}
		

	/**
	 * Get all the current users.
	 * This is an attribute of this MBean.
	 *
	 * @return a <code>String[]</code> that describe all the current users
	 * that issued a login operation
	 */
	public synchronized String[] getCurrentUsers()
	{
		int size = currentUsers.size();

		Enumeration enumeration = currentUsers.elements();
		String[] users = new String[size];

		// fill each table entry with the String value of the session data
		for(int i=0;i<size&&enumeration.hasMoreElements();i++)
		{
			users[i] = enumeration.nextElement().toString();
		}
		return users;
	}
	
	public synchronized int numberOfCurrentUsers()
	{
		// This returns 0 rather than failing when the table has not been set up.
		return currentUsers==null?0:currentUsers.size();
	}
	
	protected String[] getLiveUsers() 
	{
		ArrayList usersList = new ArrayList();
		UserSessionData data;

		// This is the same int-based window as in purgeOldSessions. A session still counts as live
		// here only within the expiration time, even if the purge has not removed it yet.
		long delta = sessionExpirationTimeInMinutes * 60 * 1000;
		long currentTime = System.currentTimeMillis();
	
		
		Enumeration enumeration = currentUsers.elements();

		while (enumeration.hasMoreElements()){
			data = (UserSessionData)enumeration.nextElement();
			if (data.isAlive(currentTime, delta)) {
				usersList.add(data+"");
			} 
		}		

		// The strings come from each session's toString.
		return (String[]) usersList.toArray(new String[usersList.size()]);
	}

	/**
	 * The buildDynamicMBeanInfo is used by the ExtendedMBeanSupport to build all
	 * the necessed info about this MBean.(Attribute, Operations, Notification and so on...)
	 */
	@Override
	protected void buildDynamicMBeanInfo()
	{
		mBeanNotifications = new MBeanNotificationInfo[] 
		{
			UserManagerNotification.getNotificationInfo()
		};

		// The attribute name "sessionExpirationTime" maps to the ...InMinutes accessors in
		// getAttribute and setAttribute.
		mBeanAttributes = new MBeanAttributeInfo[] 
		{
			new MBeanAttributeInfo("currentUsers","java.lang.String[]","The current users in this user manager",true,false,false),
			new MBeanAttributeInfo("liveUsers","java.lang.String[]","Users who send heartbeat in the last 'sessionExpirationTime' minutes",true,false,false),
			new MBeanAttributeInfo("keepAliveInterval","int","The interval by which session objects send keep alive on their connections in minutes",true,false,false),
			new MBeanAttributeInfo("numberOfCurrentUsers","int","The interval by which session objects send keep alive on their connections in minutes",true,false,false),
			new MBeanAttributeInfo("sessionExpirationTime","int","The time limit on sessions that did not send keep alive (in minutes)",true,true,false),
			new MBeanAttributeInfo("htmlAdaptorProtection","boolean","Is the html adaptor protected by the superuser password",true,true,false),
			new MBeanAttributeInfo("agentSessionWatchdog.period","int","keep-a-live watchdog period in milliseconds (0=disabled)",true,false,false),
			new MBeanAttributeInfo("agentSessionWatchdog.operation","java.lang.String","keep-a-live watchdog operation",true,false,false)			
		};

		mBeanOperations = new MBeanOperationInfo[] 
		{
			new MBeanOperationInfo("purgeOldSessions", "Purges sessions that have not been touched for a long period", null, "void", MBeanOperationInfo.ACTION),
			new MBeanOperationInfo("clearCurrentUsersStorage", "Clears the current users storage", null, "booean", MBeanOperationInfo.ACTION),
			new MBeanOperationInfo("saveCurrentUsers", "Saves the current user database to file", null, "void", MBeanOperationInfo.ACTION),
			new MBeanOperationInfo("restoreCurrentUsers", "Restores the current user database from file", null, "void", MBeanOperationInfo.ACTION),
			new MBeanOperationInfo("login", "Login to this network entity ",
				new MBeanParameterInfo[]
				{
					new MBeanParameterInfo("clientInfo",java.util.Properties.class.getName(),"Client misc info"),
					new MBeanParameterInfo("username","java.lang.String","The user name"),
					new MBeanParameterInfo("password","java.lang.String","The password"),
				}
				,"com.lorsaza.management.framework.client.SessionObject",MBeanOperationInfo.ACTION),

								
			new MBeanOperationInfo("login", "Login to this network entity ",
				new MBeanParameterInfo[]
				{
					new MBeanParameterInfo("clientInfo",java.util.Properties.class.getName(),"Client misc info"),
					new MBeanParameterInfo("username","java.lang.String","The user name"),
					new MBeanParameterInfo("password","java.lang.String","The password"),
					new MBeanParameterInfo("address","com.sun.jdmk.comm.RmiConnectorAddress","The address used by the client to perform the login")
				}
				,"com.lorsaza.management.framework.client.SessionObject",MBeanOperationInfo.ACTION),

			new MBeanOperationInfo("loginHttp", "Login to this network entity ",
				new MBeanParameterInfo[]
				{
					new MBeanParameterInfo("clientInfo",java.util.Properties.class.getName(),"Client misc info"),
					new MBeanParameterInfo("username","java.lang.String","The user name"),
					new MBeanParameterInfo("password","java.lang.String","The password"),
					new MBeanParameterInfo("address","com.sun.jdmk.comm.HttpConnectorAddress","The address used by the client to perform the login")
				}
				,"com.lorsaza.management.framework.client.SessionObject",MBeanOperationInfo.ACTION),
			
			new MBeanOperationInfo("changeSuperuserPassword","Change the superuser password",
				new MBeanParameterInfo[]
				{
					new MBeanParameterInfo("currentPassword","java.lang.String","Current Password"),
					new MBeanParameterInfo("password","java.lang.String","The new password")
				},
				"void",MBeanOperationInfo.ACTION),
			new MBeanOperationInfo("isContextValid","Checks if the given object is a valid user context",
				new MBeanParameterInfo[]
				{
					new MBeanParameterInfo("context", "java.lang.Object","The user context")
				},
				"boolean",MBeanOperationInfo.ACTION),
			new MBeanOperationInfo("setAgentSessionWatchdog","Setup/update agent watchdog (no-keep-alive watchdog)",
				new MBeanParameterInfo[]
				{
					new MBeanParameterInfo("objectName", javax.management.ObjectName.class.getName(),""),
					new MBeanParameterInfo("operation", String.class.getName(),""),
					new MBeanParameterInfo("args", "java.lang.Object[]",""),
					new MBeanParameterInfo("types", "java.lang.String[]",""),
					new MBeanParameterInfo("noKeepAlivePersiodMS","int","")
				},
				"void",MBeanOperationInfo.ACTION),
			new MBeanOperationInfo("getSMConnectionsNum","return the number of sm connections to the SCE",null,"int",MBeanOperationInfo.ACTION),
			new MBeanOperationInfo("sendTestNotification", "Sends a test notification",
				new MBeanParameterInfo[]
				{
					new MBeanParameterInfo("notificationType",String.class.getName(),""),
					new MBeanParameterInfo("message",String.class.getName(),"")
				},
				"void",MBeanOperationInfo.ACTION)
		};	
		super.buildDynamicMBeanInfo();
	}
				
	/**
	 * Get an attribute of this MBean.
	 * @param attributeName the name of the attribute
	 */
	@Override
	public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		if(attributeName.equals("currentUsers"))
		{
			return getCurrentUsers();		
		}
		if(attributeName.equals("liveUsers"))
		{
			return getLiveUsers();		
		}
		
		if(attributeName.equals("keepAliveInterval"))
		{
			return new Integer(getKeepAliveInterval());		
		}
		if(attributeName.equals("numberOfCurrentUsers"))
		{
			return new Integer(numberOfCurrentUsers());
		}
		if(attributeName.equals("sessionExpirationTime"))
		{
			return new Integer(getSessionExpirationTimeInMinutes());
		}
		if(attributeName.equals("htmlAdaptorProtection"))
		{
			return new Boolean(!disableHtml);
		}
		
		return super.getAttribute(attributeName);
	}

	/**
	 * Set Attribute of this MBean.
	 * @param attribute the attribute to set
	 */
	@Override
	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
	{
		if(attribute.getName().equals("sessionExpirationTime"))
		{
			// A non-Integer value throws ClassCastException. The minutes are not range-checked.
			setSessionExpirationTimeInMinutes(((Integer)attribute.getValue()).intValue());
		}
		else if (attribute.getName().equals("htmlAdaptorProtection"))
		{
			boolean disable = !((Boolean)attribute.getValue()).booleanValue();
			// Setting the attribute to its current value changes nothing, so credentials are never
			// added twice.
			if (disable == disableHtml) {
				return;
			}
			
			if (!disable) {
				// Credentials are rebuilt from the current password source rather than reusing a
				// possibly stale authInfo.
				authInfo = new AuthInfo(UserManagerMBean.DEFAULT_SUPER_USER_NAME,passwordSource.getPassword(UserManagerMBean.DEFAULT_SUPER_USER_NAME));
				addAuthInfoToHtmlAdaptor();
			} else {
				removeAuthInfoFromHtmlAdaptor();
			}
			// The flag is updated only after the adaptor change was attempted.
			disableHtml = disable;
		}
		else
		{
			super.setAttribute(attribute);
		}
	}

	/**
	 * Return the MBean name.
	 */
	@Override
	protected String getMBeanName()
	{
		return "UserManager";
	}

	/**
	 * Return the MBean description.
	 */
	@Override
	protected String getMBeanDescription()
	{
		return "User Manager MBean";
	}

	/*
	 * Load saved state.
	 */
	public void loadState()
	{
	}
	
	
	@Override
	protected Object loadState(InputStream in, int internalStateVer) throws IOException
	{
		// No state is restored from the stream; the result is always null.
		return null;	
	}

	/**
	 * Save current state.
	 */
	public void saveState()
	{
	}
	

	/*
	 * Write internal state to stream.
	 */
	@Override
	public void saveState (OutputStream out) throws IOException
	{
	}
	
	/**
	 * File layout: an int count, followed by that many key and value object pairs.
	 * restoreCurrentUsers reads in exactly this order.
	 */
	public synchronized void saveCurrentUsers()
	{
		FileOutputStream out = null;
		ObjectOutputStream obOut = null;
		try {
			out = new FileOutputStream(currentUsersFilename);
			obOut = new ObjectOutputStream(new BufferedOutputStream(out));

			int size = currentUsers.size();
			obOut.writeInt(size);
			Iterator keys = currentUsers.keySet().iterator();
			// The loop runs exactly the count written above. The method is synchronized, so the
			// table cannot change in between.
			for (int i=0 ; i<size ; i++) {
				Object key = keys.next();
				Object value = currentUsers.get(key);
				obOut.writeObject(key);
				obOut.writeObject(value);
			}
		} catch (Throwable t) {
			logcat.error(t,t);
		} finally {
			if (out != null) {
				try {
					if (obOut != null) {
						// The flush is needed because output goes through a BufferedOutputStream.
						// Closing only the file stream would drop buffered bytes unless they are
						// flushed first.
						obOut.flush();
					}
					out.close();
				} catch (Throwable t) {
					logcat.error(t,t);
				}
			}
		}
	}

	public synchronized void restoreCurrentUsers()
	{
		FileInputStream in = null;
		try {
			File f = new File(currentUsersFilename);
			// A missing file means there is nothing to restore, and the table is left as is.
			if (!f.exists()) {
				return;
			}
			in = new FileInputStream(currentUsersFilename);
			ObjectInputStream obIn = new ObjectInputStream(new BufferedInputStream(in));

			Hashtable users = new Hashtable();
			int num = obIn.readInt();
			for (int i=0 ; i<num ; i++) {
				// only add valid session
				Object key = obIn.readObject();
				// Every pair is read even when it is dropped, so the stream stays aligned for the
				// next pair.
				UserSessionData data = (UserSessionData)obIn.readObject();
				// Saved sessions pass the same version rule as logins. Sessions with a missing or
				// mismatched version are dropped.
				if (!data.hasProperty("clientUMCore")) {
					logcat.info("User "+data.getUsername()+" not restored: version info is missing");
				} else {
					String ver = data.getProperty("clientUMCore");
					if(!checkVersionCompatibility(ver))
					{
						logcat.info("User "+data.getUsername()+" not restored: EM is incompatible with "+ver+" (expecting "+UMVersion.getVersion()+")");
					} else {
						users.put(key, data);
					}
				}
			}
			// The table is replaced only after the whole file was read. Any read error keeps the
			// previous table and skips this assignment.
			currentUsers = users;
		} catch (Throwable t) {
			logcat.error(t,t);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Throwable t) {
					logcat.error(t,t);
				}
			}
		}

		// now set the active contexts in the delegate
		Enumeration enumeration = currentUsers.keys();
		while (enumeration.hasMoreElements()){
			Object context = enumeration.nextElement();
			UserSessionData data = (UserSessionData)currentUsers.get(context);
			try {
				assignContextToAgentDelegate(context,data.getSecurityManager());
			} catch (Exception e) {
				logcat.error(e,e);
			}
		}
	}
	
	private boolean checkPassword(String username, String password)
	{
		return passwordSource.checkPassword(username,password);
	}

	public boolean clearCurrentUsersStorage() throws IOException
	{
		File f = new File(currentUsersFilename);
		if (f.exists()) {
			// This returns false both when the file is absent and when the delete fails.
			return f.delete();
		} else {
			return false;
		}
	}	

	/**
	 * The agent delegate
	 */
	private ObjectName delegateObjectName;

	// The HTTP authentication info
	private ObjectName htmlAdaptorObjectName;
	private AuthInfo authInfo=null;

	private boolean disableHtml = false;

	// A table holding the loged users
	private Hashtable currentUsers;

	/**
	 * The password source used to authenticate users
	 */
	private PasswordSource  passwordSource;

	// set once postAllRegister is done
	private boolean postAllRegisterFinished = false;

	private String userManagerDirectoryName;

	private String currentUsersFilename;

	// data mambers for session purging
	private int sessionExpirationTimeInMinutes = 10;

	private static Logger logcat = Logger.getLogger(UserManagerMBean.class);

	/**
	 * Internal state to persist
	 */
	protected static final int INTERNAL_STATE_FILE_VER = 2;
	protected static final String INTERNAL_STATE_FILE_ID = "UserManagerMBeanState";
	protected static final String INTERNAL_STATE_FILENAME = "states/usermngr.dat";
	
	protected static final String CURRENT_USERS_FILENAME = "cur_usr.dat";

	/*
	 * logout delay in milliseconds
	 */
	private static final long LOGOUT_DELAY_IN_MILLIS = 1000;
	
}
