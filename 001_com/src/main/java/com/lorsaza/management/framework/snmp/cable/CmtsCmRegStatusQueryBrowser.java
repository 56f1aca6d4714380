/*
 * Looks up cable-modem registration data on a CMTS over SNMP v1 by walking table columns with
 * GETBULK requests, moving one row per round. A modem is first found by walking the CM_REF_MIB_ID
 * column for the row whose address, converted to dotted form, equals the modem IP. That row's last
 * sub-identifier then keys lookups in other columns: either registration fields gathered into an
 * EncodedIPDRData, or a WB index that the observer maps to a channel set. getSNMPConnection must
 * run before any walk, because it sets the shared target field that the walks send to. Instances
 * built with device data register themselves in a static map keyed by CMTS IP, which
 * getWBindexForCM reads.
 */
package com.lorsaza.management.framework.snmp.cable;

import com.lorsaza.management.framework.ipdr.data.EncodedIPDRData;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.cmts.CmtsUBR7200QueryObserver;
import com.lanravo.vlink.device.cmts.SNMPData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TimeoutModel;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class CmtsCmRegStatusQueryBrowser extends Observable
{
	/**
	 * Set on each getSNMPConnection call and read by each walk, so a walk addresses whichever CMTS
	 * this instance last connected to.
	 */
	private CommunityTarget target;
	private byte[] community = "public".getBytes();
	/**
	 * Milliseconds, used for every request timeout, every retry timeout and the target timeout;
	 * 30000 is 30 seconds.
	 */
	protected long timeOut = 30000;
	private String protocol = "udp";
	private int port = DEFAULT_PORT;
	private static final String DEFAULT_COMMUNITY_STRING = "public";
	private static final int DEFAULT_PORT = 161;
	/**
	 * Same column as CmIpv4Add; getReference matches a modem IP against the addresses in its rows.
	 */
	private static final String CM_REF_MIB_ID = "1.3.6.1.4.1.4491.2.1.20.1.3.1.5";
	/**
	 * Column walked by getWBIndex, whose row reference sits in the second-to-last sub-identifier
	 * rather than the last.
	 */
	private static final String WB_REF_MIB_ID = "1.3.6.1.4.1.9.9.479.1.7.1.2";
	private static final String CmtsRcsId = "1.3.6.1.4.1.4491.2.1.20.1.3.1.11";
	private static final String CmtsTcsId = "1.3.6.1.4.1.4491.2.1.20.1.3.1.12";
	private static final String CmtsMdiFiId = "1.3.6.1.4.1.4491.2.1.20.1.3.1.7";
	private static final String CmMacId = "1.3.6.1.4.1.4491.2.1.20.1.3.1.2";
	private static final String CmIpv4Add = "1.3.6.1.4.1.4491.2.1.20.1.3.1.5";
	private static final String CmIpv6Add = "1.3.6.1.4.1.4491.2.1.20.1.3.1.3";
	private static final String CmtsRgStValue = "1.3.6.1.4.1.4491.2.1.20.1.3.1.6";
	private static final String CmQosVersion = "1.3.6.1.4.1.4491.2.1.20.1.3.1.13";
	private static final String CmLastRegTime = "1.3.6.1.4.1.4491.2.1.20.1.3.1.14";
	private static final String CmIpv6LinkLocalAddr = "1.3.6.1.4.1.4491.2.1.20.1.3.1.4";
	private static final String CmtsRccStatusId = "1.3.6.1.4.1.4491.2.1.20.1.3.1.10";
	protected static Logger logCat = Logger.getLogger(CmtsCmRegStatusQueryBrowser.class);
	/**
	 * One browser per CMTS IP, filled by the device constructor; a later instance for the same IP
	 * replaces the earlier one, and clearQueryBrowser empties the map.
	 */
	private static Map<String, CmtsCmRegStatusQueryBrowser> deviceWBQueryBrowser = new HashMap<String, CmtsCmRegStatusQueryBrowser>();
	private CmtsUBR7200QueryObserver queryObserver = null;
	private DeviceData deviceData = null;

	/**
	 * Keeps the default community and port 161 and does not register in the static map; the trap
	 * receiver builds its browsers this way.
	 */
	public CmtsCmRegStatusQueryBrowser()
	{
	}

	public static String getWBindexForCM(String cmtsIp, String cmIp,
			String macIndex)
	{
		try
		{
			if (deviceWBQueryBrowser.get(cmtsIp) != null)
			{
				logCat.debug("Retriving the get value from the cmts:"
						+ deviceWBQueryBrowser.get(cmtsIp));
				String wbIndex = deviceWBQueryBrowser.get(cmtsIp).getWBIforCM(
						cmtsIp, cmIp);
				logCat.debug("wbIndex for the query is:" + wbIndex);
				StringBuilder mapping = new StringBuilder();
				if (deviceWBQueryBrowser.get(cmtsIp).queryObserver
						.getChannelSet(wbIndex) != null)
				{
					mapping.append(cmtsIp).append("_").append(macIndex)
							.append("_").append(
									deviceWBQueryBrowser.get(cmtsIp).queryObserver
											.getChannelSet(wbIndex));
					return mapping.toString();
				} else
				{
					logCat.warn("No ServiceFlowChannelSet found for WBG Id : "
							+ wbIndex);
				}
			} else
			{
				logCat
						.warn("Unable to find CmtsCmRegStatusQueryBrowser for cmts : "
								+ cmtsIp + " for CM :" + cmIp);
				logCat
						.warn("Device query might not have been completed for the device ip : "
								+ cmtsIp);
			}
		} catch (Exception e)
		{
			logCat.warn(e.getMessage());
		}
		return null;
	}

	public static void clearQueryBrowser()
	{
		deviceWBQueryBrowser.clear();
	}

	/**
	 * The SNMP port from snmpData is stored and used by getSNMPConnection to build its address.
	 */
	public CmtsCmRegStatusQueryBrowser(DeviceData device_Data,
			SNMPData snmpData, CmtsUBR7200QueryObserver queryObserver)
	{
		this.deviceData = device_Data;
		community = snmpData.getCommunity().getBytes();
		port = snmpData.getSnmpPort();
		this.queryObserver = queryObserver;
		synchronized (deviceWBQueryBrowser)
		{
			// Registering under the device IP lets getWBindexForCM find this browser later.
			deviceWBQueryBrowser.put(deviceData.getDeviceIp(), this);
		}
		logCat.info("Adding a device to CMRegStatusBrowser " + deviceData
				+ "SNMP: " + community + " Port :" + port);

	}

	/**
	 * Opens its own connection, which also resets target, and returns the row reference of the
	 * modem whose IPv4 address matches cmIp, or null when the walk leaves the column without a
	 * match.
	 */
	public String getCMReferenceId(String cmtsIp, String cmIp) throws Exception
	{
		Snmp connection = getSNMPConnection(cmtsIp);
		try
		{
			return getReference(connection, CM_REF_MIB_ID, cmIp);
		} finally
		{
			if (connection != null)
				connection.close();
		}
	}

	public String getWBIforCM(String cmtsIp, String cmIp) throws Exception
	{
		Snmp connection = getSNMPConnection(cmtsIp);
		try
		{
			// getCMReferenceId opens and closes a second connection while this one stays open;
			// both point target at the same cmtsIp.
			String cmReference = getCMReferenceId(cmtsIp, cmIp);
			String wbIndex = getWBIndex(connection, cmReference, cmtsIp,
					WB_REF_MIB_ID);
			if (logCat.isDebugEnabled())
			{
				logCat.debug("Got WB id : " + wbIndex + " for CM : " + cmIp
						+ " from CMTS : " + cmtsIp);
			}
			return wbIndex;
		} finally
		{
			if (connection != null)
				connection.close();
		}
	}

	/**
	 * Each field is a separate walk of its column, keyed by the modem's row reference, and all
	 * walks share the connection opened here; the results go into the field map of a new
	 * EncodedIPDRData.
	 */
	public EncodedIPDRData getCMTSCMRegInfo(String cmtsIp, String cmIp,
			String cmOnOff) throws Exception
	{
		Snmp connection = getSNMPConnection(cmtsIp);
		EncodedIPDRData data = new EncodedIPDRData();
		HashMap<String, String> map = new HashMap<String, String>();
		try
		{
			String cmReference = getCMReferenceId(cmtsIp, cmIp);

			map.put("CmtsRcsId", getRegInfo(connection, cmReference, cmtsIp,
					CmtsRcsId));
			map.put("CmtsTcsId", getRegInfo(connection, cmReference, cmtsIp,
					CmtsTcsId));
			map.put("CmtsMdIfIndex", getRegInfo(connection, cmReference, cmtsIp,
					CmtsMdiFiId));
			String CmMacAddr = getRegInfo(connection, cmReference, cmtsIp, CmMacId);
			// Colons are stripped, e.g. 00:11:22:33:44:55 becomes 001122334455.
			map.put("CmMacAddr", CmMacAddr.replaceAll(":", ""));
			map.put("CmIpv4Addr", cmIp);
			map.put("CmLastRegTime", getRegInfo(connection, cmReference, cmtsIp,
					CmLastRegTime));
		} finally
		{
			if (connection != null)
				connection.close();
		}

		map.put("CmtsIpv4Addr", cmtsIp);
		// Maps the on/off value to RecType: 1 becomes 2, 12 becomes 3, and any other value is
		// stored unchanged.
		if (cmOnOff.equals("1"))
		{
			cmOnOff = "2";
		} else if (cmOnOff.equals("12"))
		{
			cmOnOff = "3";
		}
		map.put("RecType", cmOnOff);
		data.setFieldMap(map);

		return data;

	}

	/**
	 * Walks column oidName until a row's last sub-identifier equals refId and returns that row's
	 * value. Returns null when the walk leaves the column or an IOException occurs, and throws
	 * when a request times out.
	 */
	private String getRegInfo(Snmp snmpAgent, String refId, String cmtsIp,
			String oidName) throws Exception
	{
		Map<String, String> snmpValues = new HashMap<String, String>();
		PDU pdu = new PDU();
		String oid = oidName;
		CommunityTarget targetCommunity = target;
		OID currentOid = new OID(oidName);
		String reference = "";
		// Each round uses only the first binding of the response and restarts from its OID, so the
		// walk advances one row per request.
		while (true)
		{
			try
			{
				// A fresh request is built each round from the last OID returned.
				pdu.add(new VariableBinding(currentOid));
				pdu.setType(PDU.GETBULK);
				ResponseEvent response = null;
				response = snmpAgent.send(pdu, targetCommunity);

				if (response.getResponse() != null)
				{
					pdu = new PDU();
					String responseOid = response.getResponse().get(0).getOid()
							.toString();
					reference = getReference(responseOid);
					currentOid = new OID(responseOid);
					// Leaving the column's prefix ends the walk with null, meaning no row matched
					// refId.
					if (response.getResponse().get(0).getOid().startsWith(new OID(oid)))
					{

						String value = response.getResponse().get(0)
								.getVariable().toString();
						// A row is checked against refId only the first time its OID is seen; a
						// repeated OID only refreshes the stored value.
						if (snmpValues.get(responseOid) == null)
						{

							if (reference.equals(refId))
							{
								return value;
							} else
							{
								snmpValues.put(responseOid, value);
							}
						} else
						{
							String savedValue = snmpValues.get(responseOid);
							if (!savedValue.equals(value))
							{
								snmpValues.put(responseOid, value);
							}
						}
					} else
					{
						return null;
					}
				}

				else
				{
					// SNMP4J gives a null response on timeout, after the retries set on the
					// target.
					throw (new Exception(
							"Timeout while retrieving SNMP object: " + oidName
									+ " , OID: " + currentOid));
				}
			} catch (IOException e)
			{
				// Transport errors end the walk with null instead of propagating.
				logCat.error(e.getMessage());
				return null;
			}
		}

	}

	public Snmp getSNMPConnection(String cmtsAddress)
	{
		Snmp snmp = null;
		Address targetAddress = GenericAddress.parse(protocol + ':'
				+ cmtsAddress + '/' + port);

		try
		{
			TransportMapping transport = new DefaultUdpTransportMapping();
			snmp = new Snmp(transport);
			// Every request and retry waits timeOut milliseconds, whatever the retry count.
			snmp.setTimeoutModel(new TimeoutModel()
			{
				public long getRequestTimeout(int retryCount, long lastTimeout)
				{
					return timeOut;
				}

				public long getRetryTimeout(int retryCount, int totalRetries,
						long lastTimeout)
				{
					return timeOut;
				}
			});

			// UDP Listener

			transport.listen();
			target = new CommunityTarget();

			target.setCommunity(new OctetString(community));
			target.setAddress(targetAddress);
			// Requests go out as SNMP v1 with three retries.
			target.setVersion(SnmpConstants.version1);
			target.setRetries(3);
			target.setTimeout(timeOut);
		} catch (IOException e)
		{
			logCat.error(e.getMessage());
		}
		logCat
				.debug("Returing the SNMP connection object for the cmtsAddtress:"
						+ cmtsAddress);

		return snmp;
	}

	/**
	 * Walks like getRegInfo, but takes the row reference from the second-to-last sub-identifier
	 * and advances currentOid only after a row is handled. A non-I/O exception while handling a
	 * response is logged, and the same OID is requested again.
	 */
	private String getWBIndex(Snmp snmpAgent, String refId, String cmtsIp,
			String oidName) throws Exception
	{
		Map<String, String> snmpValues = new HashMap<String, String>();
		PDU pdu = new PDU();
		String oid = oidName;
		CommunityTarget targetCommunity = target;
		OID currentOid = new OID(oidName);
		String reference = "";
		while (true)
		{
			try
			{
				pdu.add(new VariableBinding(currentOid));
				pdu.setType(PDU.GETBULK);
				ResponseEvent response = null;
				response = snmpAgent.send(pdu, targetCommunity);
				if (response.getResponse() != null)
				{
					
					try
					{
						pdu = new PDU();
						String responseOid = response.getResponse().get(0)
								.getOid().toString();
						reference = parseResponse(responseOid);

						if (response.getResponse().get(0).getOid().startsWith(new OID(oid)))
						{
							String value = response.getResponse().get(0)
									.getVariable().toString();
							if (snmpValues.get(responseOid) == null)
							{

								if (reference.equals(refId))
								{
									return value;
								} else
								{
									snmpValues.put(responseOid, value);
								}
							} else
							{
								String savedValue = snmpValues.get(responseOid);
								if (!savedValue.equals(value))
								{
									snmpValues.put(responseOid, value);
								}
							}
						} else
						{
							return null;
						}

						currentOid = new OID(responseOid);
					} catch (Exception e)
					{
						logCat.error(e.getMessage());
					}

				} else
				{
					throw (new Exception(
							"Timeout while retrieving SNMP object: " + oidName
									+ " , OID: " + currentOid));
				}

			} catch (IOException e)
			{
				logCat.error(e.getMessage());
				return null;
			}
		}

	}

	/**
	 * Walks column oidName until a row's address equals cmIp, then returns that row's last
	 * sub-identifier as the modem's reference.
	 */
	private String getReference(Snmp snmpAget, String oidName, String cmIp)
			throws Exception
	{
		Map<String, String> snmpValues = new HashMap<String, String>();
		PDU pdu = new PDU();
		String oid = oidName;
		CommunityTarget targetCommunity = target;
		OID currentOid = new OID(oidName);
		String reference = "";
		while (true)
		{
			try
			{
				pdu.add(new VariableBinding(currentOid));
				pdu.setType(PDU.GETBULK);
				ResponseEvent response = null;
				response = snmpAget.send(pdu, targetCommunity);
				if (response.getResponse() != null)
				{
					pdu = new PDU();
					String responseOid = response.getResponse().get(0).getOid()
							.toString();
					reference = getReference(responseOid);
					currentOid = new OID(responseOid);

					if (response.getResponse().get(0).getOid().startsWith(new OID(oid)))
					{

						Variable variable = response.getResponse().get(0)
								.getVariable();
						String value = (variable instanceof OctetString) ? ((OctetString) variable)
								.toHexString() : variable.toString();
						if (snmpValues.get(responseOid) == null)
						{

							if (convertToLongIp(value).equals(cmIp))
							{
								return reference;
							} else
							{
								snmpValues.put(responseOid, value);
							}
						} else
						{
							String savedValue = snmpValues.get(responseOid);
							if (!savedValue.equals(value))
							{
								snmpValues.put(responseOid, value);
							}
						}
					} else
					{
						return null;
					}
				} else
				{
					throw (new Exception(
							"Timeout while retrieving SNMP object: " + oidName
									+ " , OID: " + currentOid));
				}
			} catch (IOException e)
			{
				logCat.error(e.getMessage());
				return null;
			}
		}

	}

	/**
	 * Last sub-identifier, e.g. 1.2.3.45.6 gives 6.
	 */
	private String getReference(String responseOid)
	{
		return responseOid.substring(responseOid.lastIndexOf('.') + 1);
	}

	/**
	 * Second-to-last sub-identifier, e.g. 1.2.3.45.6 gives 45.
	 */
	private String parseResponse(String responseOid)
	{
		String interim = responseOid.substring(0, responseOid.lastIndexOf('.'));

		return interim.substring(interim.lastIndexOf('.') + 1);
	}

	/**
	 * Uses only the first four colon-separated parts, so the input needs at least four; any extra
	 * parts are ignored.
	 */
	private String convertToLongIp(String next)
	{
		String ip = "";
		String[] atom = next.split(":");
		for (int i = 0; i < 4; i++)
		{
			ip += (hex2decimal(atom[i]));
			if (i != 3)
				ip += ('.');
		}

		return ip;
	}

	/**
	 * Parses hexadecimal without regard to case, e.g. ff gives 15*16+15 = 255.
	 */
	private static int hex2decimal(String s)

	{

		String digits = "0123456789ABCDEF";

		s = s.toUpperCase();

		int val = 0;

		for (int i = 0; i < s.length(); i++)

		{

			char c = s.charAt(i);

			int d = digits.indexOf(c);

			val = 16 * val + d;

		}

		return val;

	}

	/**
	 * Takes effect at the next getSNMPConnection, which copies it into a new target.
	 */
	public void setCommunity(byte[] community)
	{
		this.community = community;
	}

}
