package com.lanravo.vlink;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;

/**
 * A device and its giaddr values, handed to the LEGs when the VLM starts and ends syncing the
 * device's vlinks.
 */
public class DeviceGiaddInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String deviceName;
	private final HashSet<String> giaddrSet;

	public DeviceGiaddInfo(String deviceName, String[] giaddrs)
	{
		this.deviceName = deviceName;
		// Duplicate giaddrs collapse into one and their order is lost. A null array throws
		// NullPointerException.
		this.giaddrSet = new HashSet<String>(Arrays.asList(giaddrs));
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	/**
	 * A copy of the giaddr values, which the caller may change.
	 */
	public HashSet<String> getGiaddrSet()
	{
		return new HashSet<String>(giaddrSet);
	}

	public String toString()
	{
		return deviceName + " " + giaddrSet;
	}
}
