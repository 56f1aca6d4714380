/*
 * Declares the management operations for a RADIUS proxy. These include version and runtime
 * diagnostics, start and stop, adding, removing and renaming NAS entries and RADIUS servers by
 * domain, and setting ports, user-management, logon and aging parameters. Lookups return Arguments
 * records, one for a single item or an array for all entries.
 */
package com.lorsaza.management.radiusproxy;

import com.lorsaza.management.framework.functionality.Arguments;

public interface RadiusProxyApi
{
	public String getVersion();
	/* runtime control apis */

	public void flushToDefaults() throws Exception;
	public void performAging();
	/**
	 * Statistics come back as one Arguments record, while the list getters below return one record
	 * per entry.
	 */
	public Arguments getStatistics();
	public void resetStatistics();
	public String getDebugDbState();
	public String getDebugDynamicData();
	public void enableProxyEngineInternalDebug(boolean enable);
	public void enableProxyEngineLogSuccess(boolean enable);

	/* control apis. */
	public boolean isRunning();
	/**
	 * The listenOnly flag passed here can also be read and changed through isListenOnly and
	 * setListenOnly.
	 */
	public boolean start(boolean listenOnly);
	public boolean stop();
	public boolean removeNAS(String domain);
	public boolean removeRadius(String domain);
	public boolean changeDomainName(String oldName,String newName);
	public boolean addNAS(String name,String ipAddress,String shared,String domains,String type,boolean disabled,int disabledTill);
	/**
	 * A RADIUS server is identified by address and port, and its priority can be changed later
	 * with updateRadiusPriority.
	 */
	public boolean addRadius(String name,String ipAddress,String secret,int port,int priority);

	public boolean updateRadiusPriority(String domain,String ipAddress,int port,int priority);
	public boolean setProxyPorts(int authenticatePort,int accountPort);
	public boolean setUMParams(String url, String name, String password);
	public boolean setLogonOperations(String operation, String logon);
	public boolean setLogonApiClass(String logonClass);
	public boolean setAgingParams(int maxAge, int sessionPeriod, int accountingPeriod);
	public void setLoggingLevel(int level);

	/* get apis. */
	public Arguments[] getAllNases();
	public Arguments[] getAllRadiuses();
	public Arguments[] getAllProperties();
	public Arguments getNas(String name);
	public Arguments getRadius(String ipAddress);
	public Arguments getProperty(String name);
	public boolean clearAllRadiusesAndNases();
	public boolean renameDomain(String oldName,String newName);
	public boolean setDomainName(String olddomain,String newdomain);

	/**
	 * This and the lookups and reload that follow may throw checked exceptions, unlike the earlier
	 * methods.
	 */
	public Object[] getFormattedInfo() throws Exception;

	public boolean nasExists(String domName) throws Exception;
	public boolean radiusExists(String name) throws Exception;
	public boolean reloadConfig() throws Exception;

	public boolean isListenOnly() throws Exception;
	public void setListenOnly(boolean val) throws Exception;
}
