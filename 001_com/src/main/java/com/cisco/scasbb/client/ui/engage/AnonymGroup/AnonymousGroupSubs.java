/*
 * Holds the fields of one anonymous group subscriber: name, address list, monitor flag text,
 * package and uplink/downlink ids as strings, plus two separate long ids. It has no logic; each
 * setter stores its argument and each getter returns it.
 */
package com.cisco.scasbb.client.ui.engage.AnonymGroup;

public class AnonymousGroupSubs
{
	private String              name;
	private String              ipAddresses;
	private String              monitor;
	private String              packageId;
	private String              upVlinkId;
	private String              downVlinkId;
	/**
	 * Kept apart from pidLong; each of the two is read and written only through its own accessor
	 * pair.
	 */
	private long                 pid;
	private long                 pidLong;

	public void setName(String name)
	{
		this.name = name;
	}
	public String getName()
	{
		return name;
	}
	
	public void setMonitor(String monitor)
	{
		this.monitor = monitor;
	}
	public String getMonitor()
	{
		return monitor;
	}
	
	public void setPackageId(String packageId)
	{
		this.packageId = packageId;
	}
	
	public String getPackageId()
	{
		return packageId;
	}

	public void setUpVlinkId(String upVlinkId)
	{
		this.upVlinkId = upVlinkId;
	}
	
	public String getUpVlinkId()
	{
		return upVlinkId;
	}
	
	public void setDownVlinkId(String downVlinkId)
	{
		this.downVlinkId = downVlinkId;
	}
	
	public String getDownVlinkId()
	{
		return downVlinkId;
	}
	
	public void setIpAddresses(String ipAddresses)
	{
		this.ipAddresses = ipAddresses;
	}
	public String getIpAddresses()
	{
		return ipAddresses;
	}
	
	public void setPid(long pid)
	{
		this.pid = pid;
	}
	public long getPid()
	{
		return pid;
	}
	
	/**
	 * Writes pidLong, not pid, even though the parameter is named pid.
	 */
	public void setPidLong(long pid)
	{
		this.pidLong = pid;
	}
	public long getPidLong()
	{
		return pidLong;
	}
}
