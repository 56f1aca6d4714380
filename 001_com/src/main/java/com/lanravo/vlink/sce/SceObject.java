package com.lanravo.vlink.sce;

import com.lanravo.vlink.device.DeviceContainer;
import com.lanravo.vlink.device.DeviceData;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * An SCE as the VLM sees it: the range of vlink indexes it accepts, the indexes to leave unused
 * in each direction, and the devices behind it.
 */
public class SceObject
{
	private final String name;
	private int minValidVlinkIndexInSce;
	private int maxValidVlinkIndexInSce;
	/**
	 * The vlink ids of each direction to leave unused; they are read out only as copies.
	 */
	private final Set<Integer> ignoreUpVlinkIds = new HashSet<Integer>();
	private final Set<Integer> ignoreDownVlinkIds = new HashSet<Integer>();

	public SceObject(String name, int minValidVlinkIndexInSce, int maxValidVlinkIndexInSce)
	{
		this.name = name;
		this.minValidVlinkIndexInSce = minValidVlinkIndexInSce;
		this.maxValidVlinkIndexInSce = maxValidVlinkIndexInSce;
	}

	public String getName()
	{
		return name;
	}

	public int getMinValidVlinkIndexInSce()
	{
		return minValidVlinkIndexInSce;
	}

	public int getMaxValidVlinkIndexInSce()
	{
		return maxValidVlinkIndexInSce;
	}

	/**
	 * Both bounds are set together.
	 */
	public void setValidVlinkIndexRange(int min, int max)
	{
		minValidVlinkIndexInSce = min;
		maxValidVlinkIndexInSce = max;
	}

	/**
	 * Returns a read-only copy: later changes to the SCE do not show in it.
	 */
	public synchronized Set<Integer> getIgnoreUpVlinkIds()
	{
		return Collections.unmodifiableSet(new HashSet<Integer>(ignoreUpVlinkIds));
	}

	public synchronized Set<Integer> getIgnoreDownVlinkIds()
	{
		return Collections.unmodifiableSet(new HashSet<Integer>(ignoreDownVlinkIds));
	}

	/**
	 * Both sets are replaced under one lock, and the caller's sets are copied, not kept.
	 */
	public synchronized void setIgnoreVlinkIds(Set<Integer> up, Set<Integer> down)
	{
		ignoreUpVlinkIds.clear();
		ignoreUpVlinkIds.addAll(up);
		ignoreDownVlinkIds.clear();
		ignoreDownVlinkIds.addAll(down);
	}

	/**
	 * Devices are looked up by this SCE's name in DeviceContainer on each call, not held here.
	 */
	public DeviceData[] getAllDevices()
	{
		return DeviceContainer.getInstance().getDevicesOfSce(name);
	}

	public String toString()
	{
		return "SCE " + name + " vlinks " + minValidVlinkIndexInSce + ".." + maxValidVlinkIndexInSce;
	}
}
