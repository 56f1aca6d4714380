/*
 * Runs the configured login and logout modes against a LogonApi implementation chosen by class
 * name at runtime, and counts the outcomes. init reads the database settings, instantiates the API
 * class and gives it the log. It then connects the API, either by the API's own login in
 * standalone mode or with the supplied proxy handler, and parses the configured operation names
 * into mode codes. login and logout switch on those codes, delegate to the API and bump one of
 * four statistics counters per call. init has to run before setLogonApiClass, which reads the
 * database factory that init stores.
 */
package com.lorsaza.management.radiusproxy.LorsaZaApi;

import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.radiusproxy.database.Database;
import com.lorsaza.management.radiusproxy.database.DatabaseFactory;
import com.lorsaza.management.radiusproxy.database.SubscriberRecord;
import com.sun.jdmk.ProxyHandler;

import org.apache.log4j.Logger;

public class LogonEngine {
    public String toString() { return super.toString(); }
	
	private static Logger logcat = Logger.getLogger(LogonEngine.class);

	/**
	 * Login modes are the indices 0 to 2 of LOGIN_OPERATION_VALS, and logout modes follow them at
	 * 3 to 5, so the two ranges never overlap. INVALID marks a mode that has not been parsed.
	 */
	public static final int INVALID = -1;
	public static final int OVERWRITING_LOGIN = 0;
	public static final int INCREMENTAL_SUBSCRIBER_LOGIN = 1;
	public static final int INCREMENTAL_IP_LOGIN = 2;
	public static final int LAST_LOGIN_INDEX = 2;
	
	public static final int REMOVE_LOGOUT = 3;
	public static final int UNINTRODUCE_LOGOUT = 4;
	public static final int REMOVE_IP_LOGOUT = 5;
	
	/**
	 * Configuration names, listed in the same order as the mode codes they map to.
	 */
	public static final String[] LOGIN_OPERATION_VALS = {"overwriting", "incremental", "incremental-ip"};
	public static final String[] LOGOUT_OPERATION_VALS = {"remove", "unintroduce", "remove-ip"};
	
	private static final String CLASS_NAME = "Logon Engine";
	
	private DatabaseFactory dbFactory = null;
	private ProxyHandler ph = null;

	/**
	 * Both stay INVALID until setLogonOperations succeeds. Until then, login and logout fall to
	 * the default branch and count a failure.
	 */
	private int loginOperations = INVALID;
	private int logoutOperations= INVALID;

	LogonApi logonApi = null;

	/**
	 * Named counters that getStatistics reads and stop closes.
	 */
	private StatsVar totalSuccessfulLogins = new StatsVar("RADIUS.proxy.LogonEngine.totalSuccessfulLogins");
	private StatsVar totalFailedLogins = new StatsVar("RADIUS.proxy.LogonEngine.totalFailedLogins");
	private StatsVar totalSuccessfulLogouts = new StatsVar("RADIUS.proxy.LogonEngine.totalSuccessfulLogouts");
	private StatsVar totalFailedLogouts = new StatsVar("RADIUS.proxy.LogonEngine.totalFailedLogouts");


	/**
	 * Returns true only when the API class loads and both operation names parse. A failed login or
	 * a missing handler is logged but does not make init return false.
	 */
	public boolean init(DatabaseFactory _dbFactory, ProxyHandler _ph) {
		dbFactory = _dbFactory;
		Database db = dbFactory.getDatabase();
		ph = _ph;
		logonApi = createLogonApi(db.apiClass);
		if (logonApi == null)
			return false;
		logonApi.setLog(db.log);
		// Standalone mode logs the API in with the stored credentials. Otherwise the API needs the
		// handler passed in.
		if (db.standalone)
		{ // tries to login to the cisco server.
			if(!logonApi.login(db.umIp, db.umUser, db.umPassword))
				logcat.error("cannot login to the UM server (" + db.umUser + ',' + db.umIp + ')');
			else
				logcat.info("RasdiusProxy logged-in successfully to Cisco Service Control's system");
		}
		else if (ph != null)
		{
			logonApi.setConnectionObject(ph);
		}
		else {
			logcat.error("cannot connect the API to the Cisco Service Control system");
		}
			
		// Reached even when the connection step failed.
		if(!setLogonOperations(db.loginOp, db.logoutOp))
			logcat.error("cannot connect the API to the Cisco Service Control system");
		else
			return true;
		return false;
	}
	
	
	public boolean stop() {
        totalSuccessfulLogins.close();
		totalFailedLogins.close();
		totalSuccessfulLogouts.close();
		totalFailedLogouts.close();
		return true;
	}


	/**
	 * Both names are parsed before anything changes, so an unknown name leaves the previous modes
	 * in place. For example, "incremental" and "remove-ip" give login mode 1 and logout mode 2 + 1
	 * + 2 = 5, which is REMOVE_IP_LOGOUT. Matching uses equals, so it is case-sensitive and a null
	 * name matches nothing.
	 */
	public boolean setLogonOperations(String loginOps, String logoutOps) {
		// Parsing the logon operations
		
		int loginOpers = INVALID;
		for(int i = 0; i < LOGIN_OPERATION_VALS.length; i++)
			if(LOGIN_OPERATION_VALS[i].equals(loginOps))
				loginOpers = i;
		if(loginOpers == INVALID) {
			logcat.error("invalid login operation configured: " + loginOps );
			return false;
		}
		// Parsing the Logout operations
		int logoutOpers = INVALID;
		for(int i = 0; i < LOGOUT_OPERATION_VALS.length; i++)
			if(LOGOUT_OPERATION_VALS[i].equals(logoutOps))
				logoutOpers = LAST_LOGIN_INDEX + 1 + i;
		if(logoutOpers == INVALID) {
			logcat.error("invalid logout operation configured: " + logoutOps );
			return false;
		}
		logoutOperations = logoutOpers;
		loginOperations = loginOpers;
		return true;
	}

	/**
	 * Swaps in a new API class at runtime and connects it the same way init does. It returns true
	 * whenever the class loads, even if the connection step fails.
	 */
	public boolean setLogonApiClass(String logonApiClassName) {
		LogonApi api = createLogonApi(logonApiClassName);
		if (api == null)
			return false;
		logonApi = api;
		Database db = dbFactory.getDatabase();
		logonApi.setLog(db.log);
		if (db.standalone)
		{ // tries to login to the cisco server.
			if(!logonApi.login(db.umIp, db.umUser, db.umPassword))
				logcat.error("cannot login to the UM server (" + db.umUser + ',' + db.umIp + ')');
			else
				logcat.info("RasdiusProxy logged-in successfully to Cisco Service Control's system");
		}
		else if (ph != null)
		{
			logonApi.setConnectionObject(ph);
		}
		else
		{
			logcat.error("cannot connect the API to the Cisco Service Control system");
		}
		return true;
	}
	
     	
	public void dump() {
		
	}


	/**
	 * Uses Class.forName and the no-argument constructor. Each of the three load failures is
	 * logged and yields null.
	 */
	protected LogonApi createLogonApi(String className) {

		try {
			return (LogonApi) Class.forName(className).newInstance();
		}
		catch (ClassNotFoundException cnfe) {
			logcat.error("Class " + className + " not found: " + cnfe);
			return null;
		}
		catch (InstantiationException ie) {
			logcat.error("Class " + className + " not instantiated: " + ie);
			return null;
		}
		catch (IllegalAccessException iae) {
			logcat.error("Class " + className + " accessed illegally: " + iae);
			return null;
		}
	}


	public final LogonApi getLogonApi() {
		return logonApi;
	}

	/**
	 * The array holds, in order, successful logins, failed logins, successful logouts and failed
	 * logouts.
	 */
	public long[] getStatistics() {
		long[] sts = new long[4];
		sts[0] = totalSuccessfulLogins.getCounter();
		sts[1] = totalFailedLogins.getCounter();		
		sts[2] = totalSuccessfulLogouts.getCounter();
		sts[3] = totalFailedLogouts.getCounter();		
		return sts;
	}
	
	public void resetStatistics() {
		totalSuccessfulLogins.reset();
		totalFailedLogins.reset();		
		totalSuccessfulLogouts.reset();
		totalFailedLogouts.reset();		
	}
	
	/**
	 * Every call increments exactly one login counter, including when no API is set or the mode is
	 * invalid. Any Throwable from the API, errors included, is caught and counted as a failure.
	 */
	public boolean login(SubscriberRecord subscriber, String domain) {
		boolean success = false;
		
		if (logonApi == null){
			totalFailedLogins.increaseCount();
			logcat.error("login: no API");
			return false;
		}
		
		logcat.debug("login: " + subscriber + " , " + domain);
		try {
			// "incremental" and "incremental-ip" both log in additively, while "overwriting"
			// passes false.
			switch(loginOperations) {
				case(OVERWRITING_LOGIN):
					success = overWritingLogin(subscriber, domain);
					break;
				case(INCREMENTAL_SUBSCRIBER_LOGIN):
					success = incrementalSubscriberLogin(subscriber, domain);
					break;
				case(INCREMENTAL_IP_LOGIN):
					success = incrementalIpLogin(subscriber, domain);
					break;
				default:
					logcat.error("invalid login operation set");
			}
		}
		catch (Throwable t) {
			logcat.error("an exception occured while login: " + t.getMessage());
			success = false;
		}
		if (success)
			totalSuccessfulLogins.increaseCount();
		else
			totalFailedLogins.increaseCount();
		
		logcat.debug("login " + success);
		return success;
	}
	
	
	/**
	 * Follows the same counting rule as login. The record is read for its name before the switch,
	 * so a null record reaches the Throwable handler and counts as a failure.
	 */
	public boolean logout(SubscriberRecord subscriber, String domain) {
		boolean success = false;
		logcat.debug("logout: " + subscriber + " , " + domain);
		
		if (logonApi == null){
			totalFailedLogouts.increaseCount();
			return false;
		}
		
		try {
			String subscriberName = subscriber.getName();
			switch(logoutOperations) {
				case(REMOVE_LOGOUT) :
					success = removeLogout(subscriberName);
					break;
				case(UNINTRODUCE_LOGOUT) :
					success = unintroduceLogout(subscriberName, subscriber, domain);
					break;
				case(REMOVE_IP_LOGOUT) : 
					success = removeIpLogout(subscriberName, subscriber, domain);
					break;
				default:
					logcat.error("invalid login operation set");
			}
		} catch (Throwable t) {
			logcat.error("an exception occured while logout: " + t.getMessage());
			success = false;
		}

		if (success) 
			totalSuccessfulLogouts.increaseCount();
		else
			totalFailedLogouts.increaseCount();
		logcat.debug("logout " + success);
		return success;
	}
	
	
	private boolean overWritingLogin(SubscriberRecord subscriber, String domain) {
		return logonApi.login(subscriber, domain, false);
	}
	
	
	private boolean incrementalSubscriberLogin(SubscriberRecord subscriber, String domain) {
		return logonApi.login(subscriber, domain, true);
	}
	
	
	private boolean incrementalIpLogin(SubscriberRecord subscriber, String domain) {
		return logonApi.login(subscriber, domain, true);
	}
	
	
	/**
	 * "remove-ip" takes the same path as "unintroduce".
	 */
	private boolean removeIpLogout(String subscriberName, SubscriberRecord subscriber, String domain) {
		return unintroduceLogout(subscriberName, subscriber, domain);
	}

	/**
	 * Returns true only when the API's record logout succeeds. The API itself chooses between
	 * name-based and mapping-based logout.
	 */
	private boolean unintroduceLogout(String subscriberName, SubscriberRecord s, String domain) {
		logcat.debug("unintroduceLogout: " + subscriberName);
		// Nothing to log out when there is neither a name, IPs nor a VPN
		if(((subscriberName == null) && ((s.getIps() == null) || (s.getIps().length <= 0)) && ((s.getVpn() == null) || (s.getVpn().length() <= 0) )))
			return false;
		else
		{
			if ( !logonApi.logout(s, domain) )
			{
				// After the name, the debug line shows the first IP range, or N/A if there is
				// none.
				logcat.debug("failed to logout " + subscriberName + ((s.getIps() == null || s.getIps().length <= 0) ? "N/A" : s.getIps()[0].toString()) + " from " + domain );
				return false;
			}
		}
		return true;
	}


	/**
	 * An exception from the API's remove is logged with its stack trace and turned into false.
	 */
	private boolean removeLogout(String subscriberName) {
		try {
			if (logonApi.remove(subscriberName))
				return true;
			else
				logcat.debug("failed to remove subscriber " + subscriberName);
		} catch (Exception e) {
			logcat.error("remove failed", e);
		}
		return false;
	}
	
}
