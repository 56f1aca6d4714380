package com.lanravo.vlink.device;

import com.lanravo.vlink.VLinkData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * Queries one device over SNMP for its channels; each device type says how its channels become
 * virtual links.
 */
public abstract class DeviceQueryObserver
{
	protected static final Logger logcat = Logger.getLogger(DeviceQueryObserver.class);

	/** SNMPv2-MIB sysUpTime.0 */
	protected static final OID SYS_UP_TIME = new OID("1.3.6.1.2.1.1.3.0");

	protected final DeviceData deviceData;
	protected Snmp snmp;
	protected CommunityTarget target;
	/**
	 * -1 until the first answered read, so that first read can never count as a restart.
	 */
	private long lastUpTime = -1;

	protected DeviceQueryObserver(DeviceData deviceData) throws IOException
	{
		this.deviceData = deviceData;
		// listen() must run before any send: without it the UDP transport takes in no responses
		// and every request times out.
		snmp = new Snmp(new DefaultUdpTransportMapping());
		snmp.listen();
		target = new CommunityTarget();
		target.setCommunity(new OctetString(deviceData.getSnmpData().getCommunity()));
		target.setAddress(GenericAddress.parse("udp:" + deviceData.getDeviceIp() + "/"
				+ deviceData.getSnmpData().getSnmpPort()));
		target.setVersion(SnmpConstants.version2c);
		// One retry with a 3000 ms timeout: an unreachable device holds a call for about 6 s (two
		// tries of 3 s each).
		target.setRetries(1);
		target.setTimeout(3000);
	}

	public DeviceData getDeviceData()
	{
		return deviceData;
	}

	public Snmp getSnmp()
	{
		return snmp;
	}

	public CommunityTarget getTarget()
	{
		return target;
	}

	/**
	 * The device's channels as virtual links, each with status added.
	 */
	public abstract VLinkData queryDevice() throws IOException;

	/**
	 * True when the device's up time went back since the last call: the device restarted. The
	 * first call only records the up time.
	 */
	public synchronized boolean isDeviceJustUp(CommunityTarget target)
	{
		try
		{
			PDU pdu = new PDU();
			pdu.setType(PDU.GET);
			pdu.add(new VariableBinding(SYS_UP_TIME));
			ResponseEvent event = snmp.send(pdu, target);
			// A timeout gives a null response; it counts as not restarted and leaves lastUpTime as
			// it was.
			if (event == null || event.getResponse() == null || event.getResponse().size() == 0)
				return false;
			long upTime = event.getResponse().get(0).getVariable().toLong();
			// sysUpTime is in hundredths of a second and only grows while the device runs.
			// Example: 50000 and then 1200 gives true.
			boolean justUp = lastUpTime >= 0 && upTime < lastUpTime;
			lastUpTime = upTime;
			return justUp;
		}
		catch (Exception e)
		{
			logcat.warn(deviceData.getName() + ": failed to read the up time", e);
			return false;
		}
	}

	/**
	 * Walks the given columns of a table; each row holds the index followed by the column values.
	 */
	protected List<String[]> walk(String[] columns) throws IOException
	{
		OID[] oids = new OID[columns.length];
		for (int i = 0; i < columns.length; i++)
			oids[i] = new OID(columns[i]);
		// The walk uses GETNEXT requests; null lower and upper bounds take the whole table.
		TableUtils tableUtils = new TableUtils(snmp, new DefaultPDUFactory(PDU.GETNEXT));
		List<TableEvent> events = tableUtils.getTable(target, oids, null, null);
		List<String[]> rows = new ArrayList<String[]>();
		for (TableEvent event : events)
		{
			// One failed event fails the whole walk, so no partial table is returned.
			if (event.isError())
				throw new IOException(deviceData.getName() + ": SNMP walk failed: " + event.getErrorMessage());
			VariableBinding[] columnsValues = event.getColumns();
			// The index comes first, so a row is columns.length + 1 long. A column the agent left
			// out stays null.
			String[] row = new String[columns.length + 1];
			row[0] = event.getIndex().toString();
			for (int i = 0; i < columnsValues.length; i++)
				row[i + 1] = columnsValues[i] == null ? null : columnsValues[i].getVariable().toString();
			rows.add(row);
		}
		return rows;
	}

	public void close()
	{
		try
		{
			snmp.close();
		}
		catch (IOException e)
		{
			logcat.warn(deviceData.getName() + ": failed to close SNMP", e);
		}
	}

	/**
	 * True when the value is already written as hex octets ("00:1a:2b" or "001a2b").
	 */
	public static boolean isHexDigit(String value)
	{
		// Accepts either colon-separated pairs or an unbroken even run of digits: "001a2b" and
		// "00:1a" pass, "0:1a" and "abc" fail.
		return value != null && value.length() > 0 && value.matches("([0-9a-fA-F]{2}:)*[0-9a-fA-F]{2}|([0-9a-fA-F]{2})+");
	}

	/**
	 * Writes each character of a raw octet string as two hex digits.
	 */
	public static String stringToHex(String value)
	{
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < value.length(); i++)
		{
			// & 0xFF keeps the low byte of each char. A single digit gets a leading 0, so char
			// 0x0A gives "0a".
			String digits = Integer.toHexString(value.charAt(i) & 0xFF);
			if (digits.length() == 1)
				hex.append('0');
			hex.append(digits);
		}
		return hex.toString();
	}
}
