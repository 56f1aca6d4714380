package com.lorsaza.management.radiusproxy.LorsaZaApi;

import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.radiusproxy.ProxyLog;
import com.lorsaza.management.radiusproxy.database.SubscriberRecord;
import com.sun.jdmk.ProxyHandler;

import org.apache.log4j.Logger;

/**
 * LogonApi implementation whose login and named logout each block the calling thread for five
 * seconds and always report success, logging start and end times around the wait.
 */
class SameSubscriberTestApi implements LogonApi
{

	private static Logger logcat = Logger.getLogger(SameSubscriberTestApi.class);
	ProxyLog log = null;

	/* ************* remove a subscriber *************
	 * not supported by this implementation
	 */
	public boolean remove(String subscriberName)
	{
		throw new UnsupportedOperationException("remove()");
	}

	/* ************* logout *************
	* returns true if able to perform logout, false otherwise
	*/
	public boolean logout(SubscriberRecord subscriber, String domain)
	{
		// A named subscriber goes to the name-based logout; one without a name falls to the
		// IP-only logout, which always throws.
		if (subscriber.getName() != null) {
			IpRange[] ips = subscriber.getIps();
			return logout(subscriber.getName(), ips, domain);
		} else {
			return logout(subscriber.getIps(), domain);
		}
	}

	/* ************* logout *************
	* returns true if able to perform logout, false otherwise
	*/
	public boolean logout(String subscriberName, IpRange[] ips, String domain)
	{
		logcat.info("logout " + subscriberName + " time=" + System.currentTimeMillis());
		try {
			// The wait is the whole effect of this call; an interrupt ends it with a
			// RuntimeException instead of a false return.
			Thread.sleep(5000);
		} catch (Exception e) {
			throw new RuntimeException("login - sleep failed " + e.getMessage());
		}
		logcat.info("logout " + subscriberName + " end time=" + System.currentTimeMillis());
		return true;
	}

	/* ************* logout *************
	 * not supported by this implementation
	 */
	public boolean logout(IpRange[] ips, String domain)
	{
		// Requires setLog to have been called first, otherwise log is null and this line throws
		// NullPointerException before the intended UnsupportedOperationException.
		log.exception("logout with IP", new Exception());
		throw new UnsupportedOperationException("logout(IpRange ip, String domain)");
	}

	/* ************* login *************
	 * returns true if able to perform login, false otherwise
	 */
	public boolean login(String hostName, String userName, String password)
	{
		return true;
	}

	public boolean logout()
	{
		return true;
	}

	/* ************* login *************
	 * returns true if able to perform login, false otherwise
	 */
	public boolean login(SubscriberRecord subscriber, String domain, boolean isMappingAdditive)
	{
		logcat.info("login " + subscriber.getName() + " time=" + System.currentTimeMillis());
		try {
			// Same five second wait as logout; isMappingAdditive and domain do not change the
			// outcome.
			Thread.sleep(5000);
		} catch (Exception e) {
			throw new RuntimeException("login - sleep failed " + e.getMessage());
		}
		logcat.info("login " + subscriber.getName() + " end time=" + System.currentTimeMillis());
		return true;
	}

	public void setConnectionObject(ProxyHandler ph)
	{
	}

	public void setLog(ProxyLog log) {
		this.log = log;
	}
}
