package com.lanravo.vlink.device;

/**
 * Channel types of the VLM tables: the legacy (single) upstream/downstream channel of a DOCSIS 2
 * device, and the wideband channel set (bonding group) of a DOCSIS 3 device.
 */
public class DeviceChannelData
{
	public static final short LEGACY_CHANNEL = 0;
	public static final short WIDEBAND_CHANNEL = 1;

	/**
	 * Holds constants only and is never instantiated.
	 */
	private DeviceChannelData()
	{
	}

	public static boolean isLegacyChannel(short type)
	{
		// Any value other than 0 counts as not legacy, including values other than
		// WIDEBAND_CHANNEL.
		return type == LEGACY_CHANNEL;
	}
}
