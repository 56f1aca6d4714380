package com.lanravo.vlink.device.cmts;

import java.io.Serializable;

/**
 * How the VLM reaches a device over SNMP: the read community and the agent port.
 */
public class SNMPData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The usual SNMP read community and the standard agent UDP port.
	 */
	public static final String DEFAULT_COMMUNITY = "public";
	public static final int DEFAULT_PORT = 161;

	/**
	 * The fields are final, so an instance never changes after construction.
	 */
	private final String community;
	private final int snmpPort;

	/**
	 * The no-argument form uses those defaults.
	 */
	public SNMPData()
	{
		this(DEFAULT_COMMUNITY, DEFAULT_PORT);
	}

	public SNMPData(String community, int snmpPort)
	{
		this.community = community;
		this.snmpPort = snmpPort;
	}

	public String getCommunity()
	{
		return community;
	}

	public int getSnmpPort()
	{
		return snmpPort;
	}

	public String toString()
	{
		return "community=" + community + " port=" + snmpPort;
	}
}
