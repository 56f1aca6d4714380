package com.lanravo.vlink;

import com.lorsaza.management.common.IPUtilities;
import com.lanravo.vlink.device.DeviceChannelData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The virtual links of one device and the changes to hand to the data repository: the vlinks
 * (each with its legacy and wideband channels and a status), and the giaddr aliases added to and
 * removed from the device.
 */
public class VLinkData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Status of a vlink or channel: as stored, nothing to do. */
	public static final short STATUS_UNCHANGED = 0;
	/** Status of a vlink or channel: new, to insert. */
	public static final short STATUS_ADDED = 1;
	/** Status of a vlink or channel: removed from the device. */
	public static final short STATUS_DELETED = 2;
	/** Status of a vlink or channel: stored, with new values. */
	public static final short STATUS_MODIFIED = 3;
	/** Status of a free vlink index of an SCE: not in use by any device. */
	public static final short STATUS_FREE = 4;

	public static final short UPSTREAM_DIRECTION = 0;
	public static final short DOWNSTREAM_DIRECTION = 1;

	/**
	 * STATUS_FREE counts as deleted too, so free indexes are treated as leaving the device.
	 */
	public static boolean isDeletedStatus(short status)
	{
		return status == STATUS_DELETED || status == STATUS_FREE;
	}

	private String deviceName;
	private int deviceIndex = -1;
	/**
	 * Both factors stay 0 until set.
	 */
	private short upBwFactor;
	private short downBwFactor;
	/**
	 * Insertion-ordered sets that drop duplicates. Nothing stops one giaddr from being in both the
	 * added and the removed set.
	 */
	private final Set<String> giaddrs = new LinkedHashSet<String>();
	private final Set<String> addedGiaddrs = new LinkedHashSet<String>();
	private final Set<String> removedGiaddrs = new LinkedHashSet<String>();
	/**
	 * Keyed by vlink name. Inserting a vlink under a name already present replaces the old one and
	 * keeps its original position in the order.
	 */
	private final LinkedHashMap<String, DeviceVLinks> vlinks = new LinkedHashMap<String, DeviceVLinks>();

	public VLinkData()
	{
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	public void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}

	public int getDeviceIndex()
	{
		return deviceIndex;
	}

	public void setDeviceIndex(int deviceIndex)
	{
		this.deviceIndex = deviceIndex;
	}

	public short getUpBwFactor()
	{
		return upBwFactor;
	}

	public void setUpBwFactor(short upBwFactor)
	{
		this.upBwFactor = upBwFactor;
	}

	public short getDownBwFactor()
	{
		return downBwFactor;
	}

	public void setDownBwFactor(short downBwFactor)
	{
		this.downBwFactor = downBwFactor;
	}

	public void addGiaddr(String giaddr)
	{
		giaddrs.add(giaddr);
	}

	public String[] getGiaddrs()
	{
		// Returns a fresh array in the order the giaddrs were first added.
		return giaddrs.toArray(new String[giaddrs.size()]);
	}

	public void addAddGiaddrChange(String giaddr)
	{
		addedGiaddrs.add(giaddr);
	}

	public void addRemovedGiaddrChange(String giaddr)
	{
		removedGiaddrs.add(giaddr);
	}

	public String[] getAddedGiaddrs()
	{
		return addedGiaddrs.toArray(new String[addedGiaddrs.size()]);
	}

	public String[] getRemovedGiaddrs()
	{
		return removedGiaddrs.toArray(new String[removedGiaddrs.size()]);
	}

	/**
	 * Adds the vlink under its name with the given status, which its channels take too.
	 */
	public void insertVlink(DeviceVLinks vlink, short status)
	{
		// The status goes to the channels present now. Channels added to the vlink afterwards keep
		// their own status.
		vlink.setStatus(status);
		vlinks.put(vlink.getName(), vlink);
	}

	public DeviceVLinks getVlinkByName(String name)
	{
		return vlinks.get(name);
	}

	public DeviceVLinks[] getAllVlinks()
	{
		// The array is new, but the vlinks in it are the stored objects.
		return vlinks.values().toArray(new DeviceVLinks[vlinks.size()]);
	}

	/**
	 * The vlinks with the given status.
	 */
	public DeviceVLinks[] getVlinks(short status)
	{
		// Matches the status exactly: getVlinks(STATUS_DELETED) leaves out STATUS_FREE vlinks,
		// although isDeleted counts both.
		List<DeviceVLinks> list = new ArrayList<DeviceVLinks>();
		for (DeviceVLinks vlink : vlinks.values())
		{
			if (vlink.getStatus() == status)
				list.add(vlink);
		}
		return list.toArray(new DeviceVLinks[list.size()]);
	}

	public String toString()
	{
		return "device " + deviceName + "(" + deviceIndex + ") giaddrs=" + giaddrs + " added=" + addedGiaddrs
				+ " removed=" + removedGiaddrs + " vlinks=" + vlinks.values();
	}

	/**
	 * A device as kept in the VLM tables: its SCE, name, system name, giaddr aliases (separated
	 * by ';'), bandwidth factors, IP and whether it was configured or created from a new giaddr.
	 */
	public static class DeviceIndices implements Serializable
	{
		private static final long serialVersionUID = 1L;

		/** Device type: configured. */
		public static final short STATIC_DEVICE = 0;
		/** Device type: created when a new giaddr was seen. */
		public static final short DYNAMIC_DEVICE = 1;

		/**
		 * Fixed at construction except logAll.
		 */
		private final String sceName;
		private final String name;
		private final String sysName;
		private final String giaddr;
		private final short upBwFactor;
		private final short downBwFactor;
		private final String deviceIP;
		private final short type;
		private boolean logAll;

		public DeviceIndices(String sceName, String name, String sysName, String giaddr, short upBwFactor,
				short downBwFactor, String deviceIP, short type)
		{
			this.sceName = sceName;
			this.name = name;
			this.sysName = sysName;
			this.giaddr = giaddr;
			this.upBwFactor = upBwFactor;
			this.downBwFactor = downBwFactor;
			this.deviceIP = deviceIP;
			this.type = type;
		}

		public String getSceName()
		{
			return sceName;
		}

		public String getName()
		{
			return name;
		}

		public String getSysName()
		{
			return sysName;
		}

		/**
		 * The giaddr aliases as stored, separated by ';'.
		 */
		public String getGiaddr()
		{
			return giaddr;
		}

		public String[] getGiaddrArray()
		{
			List<String> list = new ArrayList<String>();
			if (giaddr != null)
			{
				StringTokenizer tokens = new StringTokenizer(giaddr, ";");
				while (tokens.hasMoreTokens())
					list.add(tokens.nextToken());
			}
			return list.toArray(new String[list.size()]);
		}

		public short getUpBwFactor()
		{
			return upBwFactor;
		}

		public short getDownBwFactor()
		{
			return downBwFactor;
		}

		public String getDeviceIP()
		{
			return deviceIP;
		}

		public long getDeviceIPAsLong()
		{
			return IPUtilities.parseDottedIpToLong(deviceIP);
		}

		public short getType()
		{
			return type;
		}

		public boolean isLogAll()
		{
			return logAll;
		}

		public void setLogAll(boolean logAll)
		{
			this.logAll = logAll;
		}

		public String toString()
		{
			return name + "(" + sysName + ") sce=" + sceName + " ip=" + deviceIP + " giaddr=" + giaddr + " up="
					+ upBwFactor + " down=" + downBwFactor + " type=" + type;
		}
	}

	/**
	 * One virtual link of a device in one direction: its legacy channels (the first is the
	 * primary, whose index is the vlink's), and its wideband channels by name.
	 */
	public static class DeviceVLinks implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final String name;
		private final short direction;
		private long ifSpeed;
		private int ifIndex;
		private int parentId;
		/**
		 * Stays -1 unless the full constructor gives a repository index.
		 */
		private int deviceIndex = -1;
		private int vlinkIndex;
		/**
		 * A new vlink is to be inserted until setStatus changes it.
		 */
		private short status = STATUS_ADDED;
		private final List<DeviceChannel> legacyChannels = new ArrayList<DeviceChannel>();
		/**
		 * Keyed by channel name: a second wideband channel with the same name replaces the first,
		 * and iteration order is unspecified.
		 */
		private final HashMap<String, DeviceChannel> wideBandChannels = new HashMap<String, DeviceChannel>();

		public DeviceVLinks(String name, short direction, int vlinkIndex)
		{
			this.name = name;
			this.direction = direction;
			this.vlinkIndex = vlinkIndex;
		}

		public DeviceVLinks(String name, short direction, long ifSpeed, int ifIndex, int parentId, int deviceIndex,
				int vlinkIndex)
		{
			this(name, direction, vlinkIndex);
			this.ifSpeed = ifSpeed;
			this.ifIndex = ifIndex;
			this.parentId = parentId;
			this.deviceIndex = deviceIndex;
		}

		public String getName()
		{
			return name;
		}

		public short getDirection()
		{
			return direction;
		}

		/**
		 * Any direction other than 0 counts as downstream.
		 */
		public boolean isUpstreamDirection()
		{
			return direction == UPSTREAM_DIRECTION;
		}

		public String getDirectionAsString()
		{
			return isUpstreamDirection() ? "upstream" : "downstream";
		}

		public long getIfSpeed()
		{
			return ifSpeed;
		}

		public void setIfSpeed(long ifSpeed)
		{
			this.ifSpeed = ifSpeed;
		}

		public int getIfIndex()
		{
			return ifIndex;
		}

		public int getParentId()
		{
			return parentId;
		}

		public int getDeviceIndex()
		{
			return deviceIndex;
		}

		public int getVlinkIndex()
		{
			return vlinkIndex;
		}

		/**
		 * The index given to the primary (first legacy) channel is the vlink's index.
		 */
		public void setPrimaryChannelId(int channelId)
		{
			// Only the vlink's index changes. The first legacy channel's own index is not touched
			// here.
			this.vlinkIndex = channelId;
		}

		public short getStatus()
		{
			return status;
		}

		/**
		 * Sets the status of the vlink and of all its channels.
		 */
		public void setStatus(short status)
		{
			// Covers only the channels held now.
			this.status = status;
			for (DeviceChannel channel : legacyChannels)
				channel.setStatus(status);
			for (DeviceChannel channel : wideBandChannels.values())
				channel.setStatus(status);
		}

		public boolean isAdded()
		{
			return status == STATUS_ADDED;
		}

		public boolean isModified()
		{
			return status == STATUS_MODIFIED;
		}

		public boolean isDeleted()
		{
			return isDeletedStatus(status);
		}

		public void addLegacyChannel(DeviceChannel channel)
		{
			legacyChannels.add(channel);
		}

		public void addWideBandChannel(DeviceChannel channel)
		{
			wideBandChannels.put(channel.getName(), channel);
		}

		/**
		 * Adds the channel to the legacy or the wideband channels, by its type.
		 */
		public void addChannel(DeviceChannel channel)
		{
			// The channel type alone decides the list, whatever the vlink holds already.
			if (DeviceChannelData.isLegacyChannel(channel.getType()))
				addLegacyChannel(channel);
			else
				addWideBandChannel(channel);
		}

		public DeviceChannel[] getLegacyChannels()
		{
			return legacyChannels.toArray(new DeviceChannel[legacyChannels.size()]);
		}

		/**
		 * Returns the live map, so changes by the caller alter this vlink.
		 */
		public HashMap<String, DeviceChannel> getWideBandChannel()
		{
			return wideBandChannels;
		}

		/**
		 * The indexes of the channels that leave the device: all of them when the vlink is
		 * deleted, else those marked deleted.
		 */
		public Integer[] getRemovedChannelIndexes()
		{
			List<Integer> removed = new ArrayList<Integer>();
			// Legacy channels first, then the wideband ones, in map order.
			List<DeviceChannel> all = new ArrayList<DeviceChannel>(legacyChannels);
			all.addAll(wideBandChannels.values());
			for (DeviceChannel channel : all)
			{
				// A deleted vlink removes all its channels, whatever their own status. A channel
				// with no index yet contributes -1.
				if (isDeleted() || channel.isDeleted())
					removed.add(Integer.valueOf(channel.getChannelIndex()));
			}
			// Sorted ascending, with duplicates kept. For a deleted vlink with legacy channel 7
			// and wideband 3 and 5, the result is [3, 5, 7].
			Collections.sort(removed);
			return removed.toArray(new Integer[removed.size()]);
		}

		public String toString()
		{
			return "vlink " + name + " index=" + vlinkIndex + " " + getDirectionAsString() + " speed=" + ifSpeed
					+ " ifIndex=" + ifIndex + " status=" + status + " legacy=" + legacyChannels + " wideband="
					+ wideBandChannels.values();
		}
	}
}
