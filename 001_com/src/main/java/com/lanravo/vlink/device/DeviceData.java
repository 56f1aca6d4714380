package com.lanravo.vlink.device;

import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.device.cmts.SNMPData;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A device (CMTS) managed by the VLM: its name, IP, SCE, giaddr aliases, bandwidth factors and how
 * to query it over SNMP.
 */
public class DeviceData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String sysName;
	private final String deviceIp;
	private final String sceName;
	private String[] aliases;
	private final short upBwFactor;
	private final short downBwFactor;
	private final short type;
	private SNMPData snmpData = new SNMPData();
	private boolean enableDynamicBG;

	public DeviceData(String name, String sysName, String deviceIp, String sceName, String[] aliases,
			short upBwFactor, short downBwFactor, short type)
	{
		this.name = name;
		this.sysName = sysName;
		this.deviceIp = deviceIp;
		this.sceName = sceName;
		// A null alias array becomes empty, so hasAlias and toDeviceIndices never meet null.
		this.aliases = aliases == null ? new String[0] : aliases;
		this.upBwFactor = upBwFactor;
		this.downBwFactor = downBwFactor;
		this.type = type;
	}

	/**
	 * The device as read from the VLM tables.
	 */
	public DeviceData(VLinkData.DeviceIndices indices)
	{
		this(indices.getName(), indices.getSysName(), indices.getDeviceIP(), indices.getSceName(),
				indices.getGiaddrArray(), indices.getUpBwFactor(), indices.getDownBwFactor(), indices.getType());
	}

	public String getName()
	{
		return name;
	}

	public String getSysName()
	{
		return sysName;
	}

	public String getDeviceIp()
	{
		return deviceIp;
	}

	public String getSceName()
	{
		return sceName;
	}

	public String[] GetDeviceAliases()
	{
		// Returns a copy, so callers cannot change the device's aliases.
		return aliases.clone();
	}

	public void setDeviceAliases(String[] aliases)
	{
		// The argument must not be null; the copy keeps later changes by the caller out of the
		// device.
		this.aliases = aliases.clone();
	}

	public boolean hasAlias(String giaddr)
	{
		return Arrays.asList(aliases).contains(giaddr);
	}

	public short getUpBwFactor()
	{
		return upBwFactor;
	}

	public short getDownBwFactor()
	{
		return downBwFactor;
	}

	public short getType()
	{
		return type;
	}

	public SNMPData getSnmpData()
	{
		return snmpData;
	}

	public void setSnmpData(SNMPData snmpData)
	{
		this.snmpData = snmpData;
	}

	public boolean isEnableDynamicBG()
	{
		return enableDynamicBG;
	}

	public void setEnableDynamicBG(boolean enableDynamicBG)
	{
		this.enableDynamicBG = enableDynamicBG;
	}

	/**
	 * The device in the form the VLM tables keep; the aliases are joined with ';'.
	 */
	public VLinkData.DeviceIndices toDeviceIndices()
	{
		StringBuilder giaddr = new StringBuilder();
		for (int i = 0; i < aliases.length; i++)
			giaddr.append(aliases[i]).append(';');
		return new VLinkData.DeviceIndices(sceName, name, sysName, giaddr.toString(), upBwFactor, downBwFactor,
				deviceIp, type);
	}

	public String toString()
	{
		return name + "(" + deviceIp + ") sce=" + sceName + " aliases=" + Arrays.toString(aliases) + " " + snmpData;
	}
}
