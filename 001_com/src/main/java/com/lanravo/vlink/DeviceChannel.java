package com.lanravo.vlink;

import com.lanravo.vlink.device.DeviceChannelData;

import java.io.Serializable;

/**
 * One channel of a device's virtual link, as kept in the VLM tables: a legacy (DOCSIS 2) channel
 * or a wideband channel set. The status tells the data repository what to do with it on the next
 * device update (see the VLinkData status values).
 */
public class DeviceChannel implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 until the channel is read from the data repository.
	 */
	private int deviceIndex = -1;
	private int channelIndex;
	private int parentIndex;
	private String name;
	private short type = DeviceChannelData.LEGACY_CHANNEL;
	private String channelSetIndex;
	private long pir;
	private long cir;
	/**
	 * A new channel is to be inserted, unless the repository constructor gives another status.
	 */
	private short status = VLinkData.STATUS_ADDED;

	/**
	 * A legacy channel named after its vlink.
	 */
	public DeviceChannel(String name, int channelIndex, int parentIndex)
	{
		this.name = name;
		this.channelIndex = channelIndex;
		this.parentIndex = parentIndex;
	}

	/**
	 * A channel as read from the data repository.
	 */
	public DeviceChannel(int deviceIndex, int channelIndex, int parentIndex, String name, short type,
			String channelSetIndex, long pir, long cir, short status)
	{
		this(name, channelIndex, parentIndex);
		this.deviceIndex = deviceIndex;
		this.type = type;
		this.channelSetIndex = channelSetIndex;
		this.pir = pir;
		this.cir = cir;
		this.status = status;
	}

	/**
	 * A channel found on the device, with its rates.
	 */
	public DeviceChannel(String name, short type, String channelSetIndex, long pir, long cir)
	{
		// A channel found on the device has no indexes (-1) until setChanelIndex assigns them.
		this(name, -1, -1);
		this.type = type;
		this.channelSetIndex = channelSetIndex;
		this.pir = pir;
		this.cir = cir;
	}

	public void setChanelIndex(int channelIndex, int parentIndex)
	{
		this.channelIndex = channelIndex;
		this.parentIndex = parentIndex;
	}

	public int getChannelIndex()
	{
		return channelIndex;
	}

	public int getParentIndex()
	{
		return parentIndex;
	}

	public int getDeviceIndex()
	{
		return deviceIndex;
	}

	public String getName()
	{
		return name;
	}

	public short getType()
	{
		return type;
	}

	public boolean isLegacy()
	{
		return DeviceChannelData.isLegacyChannel(type);
	}

	public String getChannelSetIndex()
	{
		return channelSetIndex;
	}

	public long getPir()
	{
		return pir;
	}

	public long getCir()
	{
		return cir;
	}

	public short getStatus()
	{
		return status;
	}

	public void setStatus(short status)
	{
		this.status = status;
	}

	public boolean isAdded()
	{
		return status == VLinkData.STATUS_ADDED;
	}

	public boolean isModified()
	{
		return status == VLinkData.STATUS_MODIFIED;
	}

	/**
	 * Counts STATUS_FREE as deleted, as well as STATUS_DELETED.
	 */
	public boolean isDeleted()
	{
		return VLinkData.isDeletedStatus(status);
	}

	/**
	 * True when the rates or the channel set differ from the given channel's.
	 */
	public boolean isDifferent(DeviceChannel other)
	{
		// Name, type, indexes and status are not compared. other must not be null. A null channel
		// set equals only a null one.
		return pir != other.pir || cir != other.cir
				|| (channelSetIndex == null ? other.channelSetIndex != null : !channelSetIndex.equals(other.channelSetIndex));
	}

	/**
	 * Copies exactly the values isDifferent compares. The status is left as is, so marking the
	 * change falls to the caller.
	 */
	public void update(DeviceChannel other)
	{
		pir = other.pir;
		cir = other.cir;
		channelSetIndex = other.channelSetIndex;
	}

	public String toString()
	{
		return "channel " + name + " index=" + channelIndex + " parent=" + parentIndex + " type=" + type
				+ " set=" + channelSetIndex + " pir=" + pir + " cir=" + cir + " status=" + status;
	}
}
