package com.lanravo.vlink.device;

import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkConfiguration;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.sce.SceContainer;
import com.lanravo.vlink.sce.SceObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Runs the device queries of the VLM: queries a device's channels, stores the changed vlinks in
 * the subscriber database and tells the listener when done. Also keeps the devices waiting for a
 * dynamic bandwidth-group query.
 */
public class DeviceQueryMngr
{
	/**
	 * Told when a device query ends.
	 */
	public interface DeviceSyncListener
	{
		public void deviceSyncDone(DeviceData device, VLinkData changes, boolean isSyncAll, boolean isCompleted);
	}

	private static final Logger logcat = Logger.getLogger(DeviceQueryMngr.class);

	/**
	 * The query observer of the devices (CMTS), created by name with a DeviceData argument.
	 */
	private static final String CMTS_QUERY_OBSERVER = "com.lanravo.vlink.device.cmts.CmtsUBR7200QueryObserver";
	private static final DeviceQueryMngr INSTANCE = new DeviceQueryMngr();

	private final Map<String, DeviceQueryObserver> observers = new HashMap<String, DeviceQueryObserver>();
	private final Set<String> dynamicBGDevices = new HashSet<String>();
	/**
	 * Volatile, so query threads see a listener set after they started.
	 */
	private volatile DeviceSyncListener listener;
	private volatile boolean logAll;

	private DeviceQueryMngr()
	{
	}

	public static DeviceQueryMngr getInstance()
	{
		return INSTANCE;
	}

	public void setListener(DeviceSyncListener listener, boolean logAll)
	{
		this.listener = listener;
		this.logAll = logAll;
	}

	/**
	 * Queries the device on a thread of its own.
	 */
	public void startQuery(final String deviceName, final boolean isSyncAll)
	{
		// Example thread name: "DeviceQuery_cmts1". As a daemon thread, a running query does not
		// keep the JVM alive.
		Thread thread = new Thread("DeviceQuery_" + deviceName)
		{
			public void run()
			{
				queryDevice(deviceName, isSyncAll);
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Queries the device and stores its vlink changes; false if the device is unknown or the
	 * query or the update failed.
	 */
	public boolean queryDevice(String deviceName, boolean isSyncAll)
	{
		DeviceData device = DeviceContainer.getInstance().getDevice(deviceName);
		if (device == null)
		{
			logcat.warn("Query of unknown device " + deviceName);
			return false;
		}
		VLinkData changes = null;
		boolean completed = false;
		try
		{
			VLinkData found = getObserver(device).queryDevice();
			changes = updateDevice(device, found, DBFactory.getDataRepository());
			// A query counts as complete only when the database update succeeded. An exception
			// leaves changes null.
			completed = changes != null;
		}
		catch (Exception e)
		{
			logcat.error("Failed to query device " + deviceName, e);
		}
		// The listener is read once, so a concurrent setListener cannot swap it between the check
		// and the call.
		DeviceSyncListener lclListener = listener;
		// The listener is told about failures too, with completed set to false.
		if (lclListener != null)
			lclListener.deviceSyncDone(device, changes, isSyncAll, completed);
		return completed;
	}

	/**
	 * Compares the vlinks found on the device with those stored, stores the difference and clears
	 * the vlinks that left the device from its subscribers. Returns the changes, null if the
	 * update failed.
	 */
	public VLinkData updateDevice(DeviceData device, VLinkData found, DataRepository repository)
			throws ReducedNumberOfVlinksInSceException
	{
		VLinkData changes = new VLinkData();
		changes.setDeviceName(device.getName());
		// changes starts as the stored vlinks. Each one is then marked deleted or modified below,
		// and a vlink that is unchanged keeps the status it was read with.
		repository.getAllVlinksRelateToDevice(device.getName(), changes);
		VLinkData.DeviceVLinks[] stored = changes.getAllVlinks();
		for (int i = 0; i < stored.length; i++)
		{
			VLinkData.DeviceVLinks now = found.getVlinkByName(stored[i].getName());
			if (now == null)
				stored[i].setStatus(VLinkData.STATUS_DELETED);
			else if (mergeChannels(stored[i], now) || stored[i].getIfSpeed() != now.getIfSpeed())
			{
				stored[i].setIfSpeed(now.getIfSpeed());
				stored[i].setStatus(VLinkData.STATUS_MODIFIED);
				// This also adds the newly found channels to the stored vlink.
				markChannels(stored[i], now);
			}
		}
		VLinkData.DeviceVLinks[] all = found.getAllVlinks();
		for (int i = 0; i < all.length; i++)
		{
			// The lookup covers the stored vlinks too, so only the found vlinks that are not
			// stored yet are added.
			if (changes.getVlinkByName(all[i].getName()) == null)
				changes.insertVlink(all[i], VLinkData.STATUS_ADDED);
		}
		SceObject sce = SceContainer.getInstance().addSce(device.getSceName(),
				VLinkConfiguration.DEFAULT_MIN_VALID_VLINK_INDEX, VLinkConfiguration.DEFAULT_MAX_VALID_VLINK_INDEX);
		VLinkData.DeviceIndices indices = device.toDeviceIndices();
		indices.setLogAll(logAll);
		// On a negative result, null is returned and the subscribers are left untouched.
		if (repository.updateDeviceAndVlinks(indices, changes, sce.getMinValidVlinkIndexInSce(),
				sce.getMaxValidVlinkIndexInSce()) < 0)
			return null;
		VLinkData.DeviceVLinks[] removed = changes.getVlinks(VLinkData.STATUS_DELETED);
		List<VLinkData.DeviceVLinks> modified = new ArrayList<VLinkData.DeviceVLinks>();
		// Only deleted vlinks and modified vlinks that lost channels are cleared from subscribers.
		// Vlinks that only gained or changed channels stay.
		for (int i = 0; i < removed.length; i++)
			modified.add(removed[i]);
		for (VLinkData.DeviceVLinks vlink : changes.getVlinks(VLinkData.STATUS_MODIFIED))
		{
			if (vlink.getRemovedChannelIndexes().length > 0)
				modified.add(vlink);
		}
		if (!modified.isEmpty())
		{
			String[] aliases = device.GetDeviceAliases();
			// The removal runs once per alias, each alias parsed from dotted form to a long.
			for (int i = 0; i < aliases.length; i++)
				repository.removeVlinksFromSubs(modified.toArray(new VLinkData.DeviceVLinks[modified.size()]),
						IPUtilities.parseDottedIpToLong(aliases[i]));
		}
		return changes;
	}

	/**
	 * True when the channels of the stored vlink differ from those found.
	 */
	private boolean mergeChannels(VLinkData.DeviceVLinks stored, VLinkData.DeviceVLinks found)
	{
		Map<String, DeviceChannel> storedChannels = channelsByName(stored);
		Map<String, DeviceChannel> foundChannels = channelsByName(found);
		// Any added or missing channel counts as a difference, before any values are compared.
		if (!storedChannels.keySet().equals(foundChannels.keySet()))
			return true;
		for (Map.Entry<String, DeviceChannel> entry : storedChannels.entrySet())
		{
			if (entry.getValue().isDifferent(foundChannels.get(entry.getKey())))
				return true;
		}
		return false;
	}

	/**
	 * Marks the channels of a modified vlink: gone ones deleted, changed ones modified, new ones
	 * added to it.
	 */
	private void markChannels(VLinkData.DeviceVLinks stored, VLinkData.DeviceVLinks found)
	{
		Map<String, DeviceChannel> storedChannels = channelsByName(stored);
		Map<String, DeviceChannel> foundChannels = channelsByName(found);
		for (Map.Entry<String, DeviceChannel> entry : storedChannels.entrySet())
		{
			DeviceChannel now = foundChannels.get(entry.getKey());
			if (now == null)
				entry.getValue().setStatus(VLinkData.STATUS_DELETED);
			else if (entry.getValue().isDifferent(now))
			{
				entry.getValue().update(now);
				entry.getValue().setStatus(VLinkData.STATUS_MODIFIED);
			}
			else
				entry.getValue().setStatus(VLinkData.STATUS_UNCHANGED);
		}
		for (Map.Entry<String, DeviceChannel> entry : foundChannels.entrySet())
		{
			if (!storedChannels.containsKey(entry.getKey()))
			{
				entry.getValue().setStatus(VLinkData.STATUS_ADDED);
				stored.addChannel(entry.getValue());
			}
		}
	}

	private static Map<String, DeviceChannel> channelsByName(VLinkData.DeviceVLinks vlink)
	{
		Map<String, DeviceChannel> channels = new HashMap<String, DeviceChannel>();
		DeviceChannel[] legacy = vlink.getLegacyChannels();
		for (int i = 0; i < legacy.length; i++)
			channels.put(legacy[i].getName(), legacy[i]);
		// Wideband channels go in after the legacy ones, so a wideband channel replaces a legacy
		// channel of the same name.
		channels.putAll(vlink.getWideBandChannel());
		return channels;
	}

	/**
	 * One observer per device name, made by reflection on the first query and reused after that.
	 * It is synchronized so that concurrent queries cannot create two. The class needs a public
	 * DeviceData constructor.
	 */
	private synchronized DeviceQueryObserver getObserver(DeviceData device) throws Exception
	{
		DeviceQueryObserver observer = observers.get(device.getName());
		if (observer == null)
		{
			observer = (DeviceQueryObserver) Class.forName(CMTS_QUERY_OBSERVER).getConstructor(DeviceData.class)
					.newInstance(device);
			observers.put(device.getName(), observer);
		}
		return observer;
	}

	/**
	 * Closes and forgets the device's observer only. The device itself stays in DeviceContainer.
	 */
	public synchronized void removeDevice(String deviceName)
	{
		DeviceQueryObserver observer = observers.remove(deviceName);
		if (observer != null)
			observer.close();
	}

	/**
	 * Keyed by device IP; adding an IP that is already there changes nothing.
	 */
	public synchronized void addDeviceForDynamicBG(String deviceIp)
	{
		dynamicBGDevices.add(deviceIp);
	}

	public synchronized boolean dynamicBGListContains(String deviceIp)
	{
		return dynamicBGDevices.contains(deviceIp);
	}

	public synchronized void removeDeviceFromDynamicBG(String deviceIp)
	{
		dynamicBGDevices.remove(deviceIp);
	}
}
