package com.lanravo.vlink;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.cable.LoginHandler;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;
import com.lanravo.vlink.device.DeviceContainer;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceQueryMngr;
import com.lanravo.vlink.sce.SceContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * The virtual link manager (SMM:name=VLinkMngr): holds the devices behind the SCEs and their
 * virtual links (kept in the subscriber database), answers the LEGs registered with it about the
 * giaddr values they see, and resolves vlink names and indexes for clients.
 */
public class VLinkMngrMBean extends ExtendedMBean implements ConfigurationParticipant, MappingPolicyInterface,
		DeviceQueryMngr.DeviceSyncListener
{
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private static final String USERLOG_CATEGORY = "VLinkManager";
	/** The VLM's configuration file in the agent's config directory, and its device sections. */
	private static final String CONFIG_FILE = "vlink.cfg";
	private static final String DEVICE_SECTION_PREFIX = "Device.";
	private static final Logger logcat = Logger.getLogger(VLinkMngrMBean.class);

	private final List<VLMLEGInterface> legs = new ArrayList<VLMLEGInterface>();
	private boolean logAll = false;
	/** The VLM runs (the LEGs ask before they take its login handler). */
	private volatile boolean started = false;
	/** Hands the subscribers queued for the SNMP bandwidth-group query on to the IPDR LEG. */
	private LoginHandler loginHandler;

	/**
	 * The user log category of the VLM messages.
	 */
	public static String getCategory()
	{
		return USERLOG_CATEGORY;
	}

	public void startMBean()
	{
		super.startMBean();
		loginHandler = new LoginHandler(getMBeanServer());
		loginHandler.start();
		// Set only after the login handler has started, so a LEG that reads startValue as true
		// finds a running handler under "Login Handler Object".
		started = true;
	}

	public void stopMBean()
	{
		// Cleared before the handler stops, so LEGs that check startValue stop taking the handler
		// first.
		started = false;
		if (loginHandler != null)
			loginHandler.stop();
		super.stopMBean();
	}

	/**
	 * startValue: whether the VLM runs; Login Handler Object: its login handler.
	 */
	public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException,
			ReflectionException
	{
		if (attributeName.equals("startValue"))
			return Boolean.valueOf(started);
		if (attributeName.equals("Login Handler Object"))
			return loginHandler;
		return super.getAttribute(attributeName);
	}

	public void postAllRegister()
	{
		super.postAllRegister();
		// The listener is set before the stored devices load, so every later query of them reports
		// back to this MBean.
		DeviceQueryMngr.getInstance().setListener(this, logAll);
		loadDevices(DBFactory.getDataRepository());
	}

	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		return new ValidationResult();
	}

	/**
	 * Takes the devices of vlink.cfg: a [Device.<name>] section with the device's ip and the
	 * sce_name of its SCE (the IPDR LEG's exporters are such devices).
	 */
	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		CompleteConfiguration vlinkCfg;
		try
		{
			// A missing or unreadable vlink.cfg comes back as IllegalArgumentException; no devices
			// are added and earlier ones stay as they are.
			vlinkCfg = LegUtils.loadConfigFile(CONFIG_FILE, true);
		}
		catch (IllegalArgumentException e)
		{
			logcat.info("no devices configured: " + e.getMessage());
			return;
		}
		CompleteConfFile.Section[] sections = vlinkCfg.getSections();
		// A file without sections gives null, which is treated as empty.
		for (int i = 0; sections != null && i < sections.length; i++)
		{
			String section = sections[i].getName();
			if (!section.startsWith(DEVICE_SECTION_PREFIX))
				continue;
			// Example: section "Device.cmts1" gives the device name "cmts1".
			String name = section.substring(DEVICE_SECTION_PREFIX.length());
			String ip = vlinkCfg.getStringParam(section, "ip", null);
			String sceName = vlinkCfg.getStringParam(section, "sce_name", null);
			// Both ip and sce_name are required; an incomplete section is skipped and the
			// remaining sections are still read.
			if (ip == null || sceName == null)
			{
				logcat.warn("device " + name + " of " + CONFIG_FILE + " lacks ip or sce_name");
				continue;
			}
			// The name doubles as sysName and the ip is the only giaddr alias, with both bandwidth
			// factors at 100. A device already held under this name is replaced.
			DeviceContainer.getInstance().addDevice(new DeviceData(name, name, ip, sceName, new String[] { ip },
					(short) 100, (short) 100, VLinkData.DeviceIndices.STATIC_DEVICE));
		}
	}

	/**
	 * Takes the SCEs and devices kept in the subscriber database.
	 */
	void loadDevices(DataRepository repository)
	{
		// Each stored SCE gets the default minimum vlink index and the maximum kept for it in the
		// database.
		Map<String, SceData> sces = repository.getAllDeviceSces();
		for (SceData sce : sces.values())
			SceContainer.getInstance().addSce(sce.getSceName(), VLinkConfiguration.DEFAULT_MIN_VALID_VLINK_INDEX,
					sce.getMaxVlinkIndex());
		HashMap devices = repository.getAllDevices();
		// With no devices, the SCEs above stay added and the summary line is not logged.
		if (devices == null)
			return;
		for (Iterator it = devices.values().iterator(); it.hasNext();)
			DeviceContainer.getInstance().addDevice(new DeviceData((VLinkData.DeviceIndices) it.next()));
		logcat.info("VLM holds " + sces.size() + " SCEs and " + devices.size() + " devices");
	}

	/**
	 * A LEG registers: the VLM answers its mapping questions from now on.
	 */
	public void registerToVLM(VLMLEGInterface leg)
	{
		synchronized (legs)
		{
			// A LEG that registers again is not listed twice, but it is still handed this policy
			// again.
			if (!legs.contains(leg))
				legs.add(leg);
		}
		// This runs outside the lock, so a slow LEG does not block registration or
		// getRegisteredLegs.
		invokeLeg(leg, "registerMappingTemplateInterface", new Object[] { this },
				new String[] { MappingPolicyInterface.class.getName() });
	}

	public VLMLEGInterface[] getRegisteredLegs()
	{
		synchronized (legs)
		{
			// Returns a copy made under the lock, so callers can iterate it without holding the
			// lock.
			return legs.toArray(new VLMLEGInterface[legs.size()]);
		}
	}

	/**
	 * The index of each named vlink, -1 for a name that is unknown or null.
	 */
	public int[] getVlinkIDs(String[] vlinkNames)
	{
		DataRepository repository = DBFactory.getDataRepository();
		int[] ids = new int[vlinkNames.length];
		for (int i = 0; i < vlinkNames.length; i++)
		{
			// Example: {"v1", null, "gone"} gives {index of v1, -1, -1}.
			ids[i] = -1;
			if (vlinkNames[i] == null)
				continue;
			Object[] data = repository.getVlinkData(vlinkNames[i]);
			if (data != null && data.length > 0)
				ids[i] = ((Integer) ((Object[]) data[0])[0]).intValue();
		}
		return ids;
	}

	/**
	 * The name of the channel with the given index and direction behind the giaddr, null if none.
	 */
	public String getChannelName(int channelIndex, short direction, String giaddr)
	{
		return DBFactory.getDataRepository().getChannelName(channelIndex, direction, giaddr);
	}

	// MappingPolicyInterface

	public boolean setMappingsForIp(String giaddr, String sceIp)
	{
		// A giaddr that a device already has is accepted without checking its SCE.
		if (DeviceContainer.getInstance().getDeviceByGiaddr(giaddr) != null)
			return true;
		if (!isSCEExistsForVLM(sceIp))
		{
			logcat.info("giaddr " + giaddr + " from SCE " + sceIp + " which is not in the VLM");
			return false;
		}
		// The new dynamic device uses the giaddr as its name, sysName, IP and only alias.
		DeviceData device = new DeviceData(giaddr, giaddr, giaddr, sceIp, new String[] { giaddr }, (short) 100,
				(short) 100, VLinkData.DeviceIndices.DYNAMIC_DEVICE);
		DeviceContainer.getInstance().addDevice(device);
		if (logAll)
			UserLog.info(getCategory(), "Add dynamic device " + giaddr + " of SCE " + sceIp, false);
		return true;
	}

	public boolean setMappingsForIPDRIp(String deviceIp)
	{
		// True when a device has this IP, either as its own address or as a giaddr alias.
		return DeviceContainer.getInstance().getDeviceName(deviceIp) != null;
	}

	public Map<String, String> getDeviceGiaddr(String giaddr)
	{
		DeviceData device = DeviceContainer.getInstance().getDeviceByGiaddr(giaddr);
		if (device == null)
			return null;
		Map<String, String> map = new HashMap<String, String>();
		String[] aliases = device.GetDeviceAliases();
		// Each alias maps to the device's IP. Example: aliases {a, b} and IP x give {a=x, b=x}.
		for (int i = 0; i < aliases.length; i++)
			map.put(aliases[i], device.getDeviceIp());
		return map;
	}

	public DeviceGiaddInfo missingVlinkAssicoation(String giaddr)
	{
		DeviceData device = DeviceContainer.getInstance().getDeviceByGiaddr(giaddr);
		if (device == null)
			return null;
		// The query runs on its own thread, so this returns before the query ends; its result
		// reaches the LEGs through deviceSyncDone.
		DeviceQueryMngr.getInstance().startQuery(device.getName(), false);
		return new DeviceGiaddInfo(device.getName(), device.GetDeviceAliases());
	}

	/**
	 * Queries the named devices (each on a thread of its own); an unknown name is skipped.
	 */
	public void startQueryOnDevice(String[] deviceNames)
	{
		for (int i = 0; i < deviceNames.length; i++)
		{
			if (DeviceContainer.getInstance().getDevice(deviceNames[i]) == null)
				logcat.warn("no device " + deviceNames[i] + " to query");
			else
				DeviceQueryMngr.getInstance().startQuery(deviceNames[i], false);
		}
	}

	/**
	 * Queries the device with the given IP address and waits for the query; says how it went.
	 */
	public String startQueryOnDeviceIp(String deviceIp)
	{
		String name = DeviceContainer.getInstance().getDeviceName(deviceIp);
		if (name == null)
			return "no device with IP " + deviceIp;
		// Unlike startQueryOnDevice, this blocks the caller until the query and the database
		// update are done.
		return DeviceQueryMngr.getInstance().queryDevice(name, false) ? "device " + name + " synced"
				: "query of device " + name + " failed";
	}

	public boolean isSCEExistsForVLM(String sceIp)
	{
		// The VLM's own SCE container is checked first, then the SMM one.
		return SceContainer.getInstance().getSceObject(sceIp) != null
				|| com.lorsaza.management.smm.SceContainer.getInstance().isSCEExistsForVLM(sceIp);
	}

	// DeviceQueryMngr.DeviceSyncListener

	public void deviceSyncDone(DeviceData device, VLinkData changes, boolean isSyncAll, boolean isCompleted)
	{
		// changes is null when the query or the update failed.
		if (changes != null && (logAll || logcat.isDebugEnabled()))
			logcat.info("device " + device.getName() + " synced: " + changes);
		DeviceGiaddInfo info = new DeviceGiaddInfo(device.getName(), device.GetDeviceAliases());
		// Works on a copy, so LEGs that register during the notification do not disturb the loop.
		VLMLEGInterface[] registered = getRegisteredLegs();
		for (int i = 0; i < registered.length; i++)
			invokeLeg(registered[i], "deviceSyncIsDone",
					new Object[] { info, Boolean.valueOf(isSyncAll), Boolean.valueOf(isCompleted) },
					new String[] { DeviceGiaddInfo.class.getName(), "boolean", "boolean" });
	}

	/**
	 * Calls an operation of the LEG through its MBean; a LEG without that operation is skipped.
	 */
	private void invokeLeg(VLMLEGInterface leg, String operation, Object[] params, String[] signature)
	{
		ObjectName name = leg.getMbeanObjectName();
		try
		{
			// Any failure is logged at debug level only, so one LEG cannot stop the others from
			// being told.
			getMBeanServer().invoke(name, operation, params, signature);
		}
		catch (Exception e)
		{
			logcat.debug("LEG " + name + " does not take " + operation + ": " + e);
		}
	}
}
