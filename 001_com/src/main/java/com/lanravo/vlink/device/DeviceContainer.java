package com.lanravo.vlink.device;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The devices the VLM holds, by name. A single instance serves the VLM and the LEGs.
 */
public class DeviceContainer
{
	private static final DeviceContainer INSTANCE = new DeviceContainer();

	/**
	 * Insertion order is kept, so the lookups by IP or giaddr return the earliest added device
	 * that matches.
	 */
	private final Map<String, DeviceData> devices = new LinkedHashMap<String, DeviceData>();

	private DeviceContainer()
	{
	}

	public static DeviceContainer getInstance()
	{
		return INSTANCE;
	}

	public synchronized void addDevice(DeviceData device)
	{
		// A device with the same name replaces the one held before.
		devices.put(device.getName(), device);
	}

	public synchronized DeviceData removeDevice(String deviceName)
	{
		return devices.remove(deviceName);
	}

	public synchronized void clear()
	{
		devices.clear();
	}

	public synchronized DeviceData getDevice(String deviceName)
	{
		if (deviceName == null)
			return null;
		return devices.get(deviceName);
	}

	public synchronized DeviceData[] getAllDevices()
	{
		return devices.values().toArray(new DeviceData[devices.size()]);
	}

	/**
	 * The name of the device with the given IP, or, failing that, with the IP among its giaddr
	 * aliases; null if none.
	 */
	public synchronized String getDeviceName(String ip)
	{
		// A match on the device's own IP wins over a match on an alias.
		for (DeviceData device : devices.values())
		{
			if (device.getDeviceIp() != null && device.getDeviceIp().equals(ip))
				return device.getName();
		}
		// This call is safe while holding the lock, because Java monitors are reentrant.
		DeviceData device = getDeviceByGiaddr(ip);
		return device == null ? null : device.getName();
	}

	public synchronized DeviceData getDeviceByGiaddr(String giaddr)
	{
		for (DeviceData device : devices.values())
		{
			if (device.hasAlias(giaddr))
				return device;
		}
		return null;
	}

	public synchronized DeviceData[] getDevicesOfSce(String sceName)
	{
		List<DeviceData> list = new ArrayList<DeviceData>();
		for (DeviceData device : devices.values())
		{
			// sceName must not be null; a device without an SCE never matches.
			if (sceName.equals(device.getSceName()))
				list.add(device);
		}
		return list.toArray(new DeviceData[list.size()]);
	}
}
