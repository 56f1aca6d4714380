package com.cisco.scasbb.snmp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TimeoutModel;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * 
 * This class implements an SNMPv2c session
 * 
 * 
 */
public class SnmpSession
{
	/** Indicates the target Host IP address */
	private String host;

	/**
	 * Indicates the communication protocol that will be used. The value can be
	 * "tcp" or "udp". If not set, UDP will be used by default
	 */
	private String protocol = "udp";

	/** Indicates the target SNMP agent port */
	private int port;

	/** Indicates the target SNMP agent Community String */
	private String community;

	/** Indicates the default timeout for synchronous GETs, in milliseconds */
	private long timeOut;

	/**
	 * Contains the MIB-2 objects information
	 */
	private MIB_OidTable oidTable;

	/** SNMP4J Snmp class */
	private Snmp snmp;

	/** The default port to establish SNMPv2 session with */
	private static final int DEFAULT_PORT = 161;

	/** The default timeout, in milliseconds */
	private static final long DEFAULT_TIMEOUT = 10000;



	/** SNMP4J CommunityTarget class */
	private CommunityTarget target;

	/**
	 * Creates a new {@link SnmpSession} instance, using the passed-in host and
	 * community string. It will use the default timeout and default port that
	 * are set in this class.
	 * 
	 * @param host
	 *            The target host IP address
	 * @param community
	 *            The target SNMP entity Community String
	 */
	public SnmpSession(String host, String community)
	{
		this.timeOut = DEFAULT_TIMEOUT;
		this.port = DEFAULT_PORT;
		this.host = host;
		this.community = community;


		// The address is built once, here, from the protocol, host and port as they stand at
		// construction; later calls to setHost, setPort or setProtocol change the fields but never
		// this target address or the transport.
		Address targetAddress = GenericAddress.parse(this.protocol + ":"
				+ this.host + "/" + this.port);

		try
		{
			/* This variable will be used to listen to SNMP responses */
			TransportMapping transport = null;

			/*
			 * Create the correct Transport Mapping interface, according to the
			 * protocol selected
			 */
			if (this.protocol.equals("udp"))
				transport = new DefaultUdpTransportMapping();
			else
				transport = new DefaultTcpTransportMapping();

			/**
			 * Instantiate the SNMP4J Snmp class - this class is used for
			 * communication with Managed Object/SNMP agents
			 */
			this.snmp = new Snmp(transport);

			// Both timeouts return the current timeOut field rather than the value SNMP4J passes
			// in, so a later setTimeOut takes effect on every request and every retry without
			// rebuilding the session.
			this.snmp.setTimeoutModel(new TimeoutModel()
			{
				public long getRequestTimeout(int requestSize,
						long defaultRequestTimeout)
				{
					return SnmpSession.this.timeOut;
				}

				public long getRetryTimeout(int maxRetries, int numRetry,
						long defaultRetryTimeout)
				{
					return SnmpSession.this.timeOut;
				}
			});

			/*
			 * start the thread in the background. Until this method will be
			 * invoked, this+snmp objects wouldn't listen to SNMP responses
			 */
			transport.listen();

			// Set the basic target detailes
			this.target = new CommunityTarget();

			this.target.setCommunity(new OctetString(community));
			this.target.setAddress(targetAddress);
			this.target.setVersion(SnmpConstants.version2c);
			// With 3 retries and the default 10000 ms per attempt, a synchronous call can block
			// for about 40 seconds before it reports a timeout.
			this.target.setRetries(3);
			this.target.setTimeout(this.timeOut);

		}
		catch (IOException e)
		{
			// On an I/O failure the exception is only printed, so snmp or target may be left null
			// and later calls fail with a NullPointerException.
			e.printStackTrace();

		}

	}

	/**
	 * Returns the default timeout
	 * 
	 * @return the timeOut
	 */
	public long getTimeOut()
	{
		return timeOut;
	}

	/**
	 * Set the timeout, in milliseconds
	 * 
	 * @param timeOut
	 *            the timeOut to set
	 */
	public void setTimeOut(long timeOut)
	{
		this.timeOut = timeOut;
		// The field is updated first because the timeout model reads it; the target copy is kept
		// in step as well.
		this.target.setTimeout(this.timeOut);
	}

	/**
	 * Get the Community String currently used
	 * 
	 * @return the community
	 */
	public String getCommunity()
	{
		return this.community;
	}

	/**
	 * Set a new community
	 * 
	 * @param newCommunity
	 *            the community to set
	 */
	public void setCommunity(String newCommunity)
	{
		this.community = newCommunity;
		this.target.setCommunity(new OctetString(newCommunity));
	}

	/**
	 * Get the current host IP address
	 * 
	 * @return the host
	 */
	public String getHost()
	{
		return this.host;
	}

	/**
	 * Set the host IP address
	 * 
	 * @param newHost
	 *            the host to set
	 */
	public void setHost(String newHost)
	{
		this.host = newHost;
	}

	/**
	 * Get the current remote port
	 * 
	 * @return the port
	 */
	public int getPort()
	{
		return this.port;
	}

	/**
	 * Set the remote port
	 * 
	 * @param newPort
	 *            the port to set
	 */
	public void setPort(int newPort)
	{
		this.port = newPort;
	}

	public String getProtocol()
	{
		return this.protocol;
	}

	public void setProtocol(String newProtocol)
	{
		this.protocol = newProtocol;
	}

	/**
	 * Get the current OID table
	 * 
	 * @return the OID table
	 */
	public MIB_OidTable getOidTable()
	{
		return this.oidTable;
	}

	/**
	 * Set the OID table
	 * 
	 * @param newOidTable
	 *            the hash table that contains the name and the OID
	 */
	public void setOidTable(MIB_OidTable newOidTable)
	{
		this.oidTable = newOidTable;
	}

	/**
	 * sends a GET-NEXT request (synchronously)
	 * 
	 * @param oidName
	 *            The OID name or numeric OID
	 * @param isOID
	 *            If set to true, the passed OID is raw one. If set to false,
	 *            the method will try to find the OID in the OID table
	 * @return The value of the requested OID, as string
	 * @throws SnmpTimeoutException
	 *             If a timeout occured while waiting for the SNMP request
	 */
	public String getSynchronous(String oidName, boolean isOID)
			throws SnmpTimeoutException
	{
		// Initiate a PDU object
		PDU pdu = new PDU();

		// This variable will pointer out to the read SNMP object/OID
		OID Oid;

		// Check what kind of OID was passed in
		if (isOID)
			Oid = new OID(oidName);
		else
		{
			// Read the OID value from the OID table
			String oid = this.oidTable.getOidFromName(oidName);
			Oid = new OID(oid);
		}

		// Add the property to the PDU
		pdu.add(new VariableBinding(Oid));
		// This sends GET-NEXT, so the value returned belongs to the OID that follows the one
		// requested; a scalar such as sysDescr must be passed without its trailing ".0".
		pdu.setType(PDU.GETNEXT);

		try
		{
			// Send the PDU and return the response
			ResponseEvent response = this.snmp.send(pdu, this.target);

			// A null response is how SNMP4J reports that every retry timed out.
			if (response.getResponse() == null)
			{
				throw new SnmpTimeoutException(
						"Timeout while retrieving SNMP object: " + oidName
								+ " , OID: " + Oid);
			}

			String returnValue = response.getResponse().get(0).getVariable()
					.toString();
			return returnValue;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// An I/O error gives null instead of an exception, so callers must check for null.
			return null;
		}

	}

	/**
	 * sends a GET request (asynchronously)
	 * 
	 * @param oidName
	 *            The OID name or numeric OID
	 * @param listener
	 *            A listener to handle with the SNMP response
	 * @param isOID
	 *            If set to true, the passed OID is raw one. If set to false,
	 *            the method will try to find the OID in the OID table
	 */
	public void getAsynchronous(String oidName, ResponseListener listener,
			boolean isOID)
	{
		// Initiate a PDU object
		PDU pdu = new PDU();

		OID Oid;

		// Check what kind of OID was passed in
		if (isOID)
			Oid = new OID(oidName);
		else
		{
			// Read the OID value from the OID table
			String oid = this.oidTable.getOidFromName(oidName);
			Oid = new OID(oid);
		}

		// Add the property to the PDU
		pdu.add(new VariableBinding(Oid));
		pdu.setType(PDU.GET);

		try
		{
			// The response, or a timeout, goes to the listener on the SNMP4J thread; null is the
			// user handle passed back with the event.
			this.snmp.send(pdu, this.target, null, listener);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sends a get table request
	 * 
	 * @param oidName
	 *            The table OID name or numeric OID
	 * @param isOID
	 *            If set to true, the passed OID is raw one. If set to false,
	 *            the method will try to find the OID in the OID table
	 * @return The table content, or null on an I/O error
	 */
	public ArrayList<String> getTable(String oidName, boolean isOID)
			throws SnmpTimeoutException
	{
		ArrayList<String> result = new ArrayList<String>();

		// The HashMap will hold the SNMP keys and values
		Map<String, String> snmpValues = new HashMap<String, String>();

		boolean flag = true;
		// Initiate a PDU object
		PDU pdu = new PDU();

		// Initiate a ResponseEvent object
		ResponseEvent response = null;

		// oid keeps the table's root prefix for the whole walk, while Oid is set to the last
		// returned OID at the end of each round.
		String oid = oidName;

		// This variable will pointer out to the read SNMP object/OID
		OID Oid;

		// Save the Snmp object
		Snmp snmpAget = this.snmp;

		// Save the target object
		CommunityTarget targetCommunity = this.target;

		// Check what kind of OID was passed in
		if (isOID)
			Oid = new OID(oidName);
		else
		{
			// Read the OID value from the OID table
			oid = this.oidTable.getOidFromName(oidName);
			Oid = new OID(oid);
		}

		try
		{
			do
			{
				// Add the property to the PDU
				pdu.add(new VariableBinding(Oid));
				pdu.setType(PDU.GETNEXT);

				// Send the PDU and store the response
				response = snmpAget.send(pdu, targetCommunity);

				if (response.getResponse() == null)
				{
					throw new SnmpTimeoutException(
							"Timeout while retrieving SNMP object: " + oidName
									+ " , OID: " + Oid);
				}

				// A fresh request is built for each round; the walk continues
				// from the last returned OID
				pdu = new PDU();

				// Get the SNMP key value
				String responseOid = response.getResponse().get(0).getOid()
						.toString();

				// Check if the returned OID is one of the table
				if (response.getResponse().get(0).getOid().startsWith(new OID(oid)))
				{
					String value = response.getResponse().get(0).getVariable()
							.toString();

					// Check if we already have a the OID stored inside the
					// snmpValues map
					if (snmpValues.get(responseOid) == null)
					{
						result.add(value);
						snmpValues.put(responseOid, value);
					}
					else
					{
						String savedValue = snmpValues.get(responseOid);

						// If the value is different then the value we have
						// stored, overwrite it's value
						if (!savedValue.equals(value))
						{
							snmpValues.put(responseOid, value);
						}
					}


				}
				else
				{
					// Nothing more in the table
					break;
				}

				// Prepare the next round
				Oid = new OID(responseOid);

			} while (flag);

		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}

		// The list holds values only, in the order the agent returned them; the OIDs are not
		// included.
		return result;
	}

	/**
	 * Closes the session: its socket and the thread that listens on it
	 */
	public void close()
	{
		try
		{
			this.snmp.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Override the toString method
	 * 
	 * @returns {String} String that includes the host ip and port
	 */
	@Override
	public String toString()
	{
		return "SnmpSession: host=" + getHost() + " port=" + getPort();
	}

}
