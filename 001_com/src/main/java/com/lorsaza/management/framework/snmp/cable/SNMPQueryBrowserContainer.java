package com.lorsaza.management.framework.snmp.cable;

import com.lanravo.vlink.device.DeviceQueryObserver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.snmp4j.CommunityTarget;

/**
 * Singleton holding one SnmpQueryBrowser per device IP. None of the operations on the static map
 * are synchronized.
 */
public class SNMPQueryBrowserContainer
{
	private static SNMPQueryBrowserContainer queryBrowserContainer = new SNMPQueryBrowserContainer();
	private static Map<String, SnmpQueryBrowser> snmpBrowserContainer = new HashMap<String, SnmpQueryBrowser>();

	private SNMPQueryBrowserContainer()
	{
	}

	/**
	 * 
	 * @return singleton instance
	 */
	public static SNMPQueryBrowserContainer getInstance()
	{
		return queryBrowserContainer;
	}

	/**
	 * Adds a query browser for the device unless one is already present
	 * 
	 * @return SnmpQueryBrowser
	 */
	public SnmpQueryBrowser addDevice(String deviceIp, CommunityTarget target,
			DeviceQueryObserver queryObserver)
	{
		// Only creates a browser if none exists for the IP, so a later call with a different
		// target or observer leaves the existing browser unchanged.
		if (snmpBrowserContainer.get(deviceIp) == null)
		{
			SnmpQueryBrowser queryBrowser = new SnmpQueryBrowser(deviceIp,
					target, queryObserver);
			snmpBrowserContainer.put(deviceIp, queryBrowser);
		}
		return snmpBrowserContainer.get(deviceIp);
	}

	/**
	 * Starts the Threads for all QueryBrowsers
	 */
	public static void startSnmpQueryOnAllDevices()
	{

		Iterator<String> keys = snmpBrowserContainer.keySet().iterator();
		while (keys.hasNext())
		{
			SnmpQueryBrowser queryBrowser = snmpBrowserContainer.get(keys
					.next());
			// Starts a new thread on every call, so calling this twice runs the same browser on
			// two threads.
			new Thread(queryBrowser).start();

		}
	}

	/**
	 * Starts the Thread for the QueryBrowser of the device specified by the
	 * deviceIP
	 * 
	 * @param deviceIp
	 */
	public static void startSnmpQueryOnDevice(String deviceIp)
	{

		SnmpQueryBrowser queryBrowser = snmpBrowserContainer.get(deviceIp);
		if (queryBrowser != null)
		{
			new Thread(queryBrowser).start();
		}
	}

	public SnmpQueryBrowser getSnmpQueryBrowser(String deviceIp)
	{
		return snmpBrowserContainer.get(deviceIp);
	}

	/**
	 * Removes all the devices from the container
	 */
	public void removeAllDevices()
	{
		Iterator<String> keys = snmpBrowserContainer.keySet().iterator();
		while (keys.hasNext())
		{
			SnmpQueryBrowser queryBrowser = snmpBrowserContainer.get(keys
					.next());
			queryBrowser.stop();

		}
		// The map is replaced rather than cleared, so a map obtained earlier from getAllDevices
		// still holds the stopped browsers.
		snmpBrowserContainer = new HashMap<String, SnmpQueryBrowser>();
	}

	/**
	 * Removes the device specified by the deviceIp
	 * 
	 * @param deviceIp
	 */
	public void removeDevice(String deviceIp)
	{
		SnmpQueryBrowser queryBrowser = snmpBrowserContainer.get(deviceIp);
		if (queryBrowser != null)
		{
			queryBrowser.stop();
			snmpBrowserContainer.remove(deviceIp);
		}
	}

	/**
	 * 
	 * @return a map contains all the devices (SnmpQueryBrowsers)
	 */
	public Map<String, SnmpQueryBrowser> getAllDevices()
	{
		// Returns the live internal map; changes made through it affect the container.
		return snmpBrowserContainer;
	}

}
