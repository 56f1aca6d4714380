package com.lanravo.vlink.device.cmts;

import com.lorsaza.management.framework.snmp.cable.CmtsCmRegStatusQueryBrowser;
import com.lorsaza.management.framework.snmp.cable.SNMPQueryBrowserContainer;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.device.DeviceChannelData;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceQueryObserver;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queries a CMTS through the interfaces table (IF-MIB): each DOCSIS upstream and downstream
 * channel becomes a virtual link of its direction; the wideband downstream interfaces become
 * wideband channels (channel sets) of the device.
 */
public class CmtsUBR7200QueryObserver extends DeviceQueryObserver
{
	/** IF-MIB ifDescr, ifType, ifSpeed */
	private static final String[] IF_COLUMNS = { "1.3.6.1.2.1.2.2.1.2", "1.3.6.1.2.1.2.2.1.3", "1.3.6.1.2.1.2.2.1.5" };
	/** IANAifType docsCableDownstream */
	private static final int IF_TYPE_DOWNSTREAM = 128;
	/** IANAifType docsCableUpstream */
	private static final int IF_TYPE_UPSTREAM = 129;
	/** IANAifType docsCableUpstreamChannel */
	private static final int IF_TYPE_UPSTREAM_CHANNEL = 205;
	private static final String WIDEBAND_PREFIX = "Wideband";

	/** wideband interface index to its channel set */
	private final Map<String, String> channelSets = new HashMap<String, String>();

	public CmtsUBR7200QueryObserver(DeviceData deviceData) throws IOException
	{
		super(deviceData);
	}

	public VLinkData queryDevice() throws IOException
	{
		List<String[]> rows = walk(IF_COLUMNS);
		VLinkData vlinkData = new VLinkData();
		vlinkData.setDeviceName(deviceData.getName());
		vlinkData.setUpBwFactor(deviceData.getUpBwFactor());
		vlinkData.setDownBwFactor(deviceData.getDownBwFactor());
		Map<String, String> sets = new HashMap<String, String>();
		VLinkData.DeviceVLinks downstreamForWideband = null;
		Map<String, DeviceChannel> wideband = new HashMap<String, DeviceChannel>();
		for (String[] row : rows)
		{
			String ifIndex = row[0];
			String descr = row[1];
			int type;
			long speed;
			// A row whose type or speed is not a number is skipped, so one odd interface does not
			// stop the device query.
			try
			{
				type = Integer.parseInt(row[2]);
				// A missing ifSpeed counts as 0.
				speed = row[3] == null ? 0 : Long.parseLong(row[3]);
			}
			catch (NumberFormatException e)
			{
				continue;
			}
			short direction;
			// Both upstream interface types go upstream. Any other type is not a channel and is
			// skipped.
			if (type == IF_TYPE_UPSTREAM || type == IF_TYPE_UPSTREAM_CHANNEL)
				direction = VLinkData.UPSTREAM_DIRECTION;
			else if (type == IF_TYPE_DOWNSTREAM)
				direction = VLinkData.DOWNSTREAM_DIRECTION;
			else
				continue;
			// The name is the device name plus ifDescr, or plus ifIndex when ifDescr is missing:
			// device "cmts1" with ifIndex 7 gives "cmts1_7".
			String name = deviceData.getName() + "_" + (descr == null ? ifIndex : descr);
			// Wideband interfaces become channels, not vlinks. Each one's channel set is its own
			// ifIndex.
			if (direction == VLinkData.DOWNSTREAM_DIRECTION && descr != null && descr.startsWith(WIDEBAND_PREFIX))
			{
				wideband.put(name, new DeviceChannel(name, DeviceChannelData.WIDEBAND_CHANNEL, ifIndex, speed, 0));
				sets.put(ifIndex, ifIndex);
				continue;
			}
			// The ifIndex becomes the vlink's number. Unlike the parses above, a failure here is
			// not caught.
			VLinkData.DeviceVLinks vlink = new VLinkData.DeviceVLinks(name, direction, speed,
					Integer.parseInt(ifIndex), 0, -1, -1);
			vlink.addLegacyChannel(new DeviceChannel(name, DeviceChannelData.LEGACY_CHANNEL, null, speed, 0));
			vlinkData.insertVlink(vlink, VLinkData.STATUS_ADDED);
			// Only the first downstream vlink in walk order gets the wideband channels.
			if (direction == VLinkData.DOWNSTREAM_DIRECTION && downstreamForWideband == null)
				downstreamForWideband = vlink;
		}
		// the wideband channels ride on the device's first downstream vlink
		if (downstreamForWideband != null)
		{
			for (DeviceChannel channel : wideband.values())
				downstreamForWideband.addWideBandChannel(channel);
		}
		// The map is swapped under one lock, so getChannelSet never sees it half filled.
		synchronized (channelSets)
		{
			channelSets.clear();
			channelSets.putAll(sets);
		}
		// Runs on every query, after channelSets is filled.
		SNMPQueryBrowserContainer.getInstance().addDevice(deviceData.getDeviceIp(), target, this);
		new CmtsCmRegStatusQueryBrowser(deviceData, deviceData.getSnmpData(), this);
		return vlinkData;
	}

	/**
	 * The channel set of the given wideband interface, null if the last query did not find it.
	 */
	public String getChannelSet(String wbIndex)
	{
		synchronized (channelSets)
		{
			return channelSets.get(wbIndex);
		}
	}
}
