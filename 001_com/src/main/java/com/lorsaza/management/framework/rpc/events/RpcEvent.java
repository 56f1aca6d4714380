package com.lorsaza.management.framework.rpc.events;

import com.lorsaza.management.common.events.MBeanEvent;

import java.net.InetAddress;

/**
 * Event describing a change in the state of an RPC connection or server.
 */
public class RpcEvent extends MBeanEvent
{

	/**
	 * The event id to represent the event when there is an successful connection between client
	 * and server.
	 */
	public final static int CONNECTION_ESTABLISHED_SUCCESSFULY = 0;

	/** The event to represent the event when the connection establishment fails. */
	public final static int CONNECTION_ESTABLISHMENT_FAILED = 1;

	/** The event to represent the event when the connection is closed normally. */
	public final static int CONNECTION_CLOSED_NORMAL = 2;

	/** The event to represent when there is an error while the connection is established. */
	public final static int CONNECTION_CLOSED_ERROR = 3;

	/** Event to indicate that the server has been started */
	public final static int SERVER_STARTED = 4;

	/** Event to indicate that the server has been stopped */
	public final static int SERVER_STOPPED = 5;

	public String clientName;

	public InetAddress ipAddress;

	public String sessionName;

	/**
	 * Leaves clientName, ipAddress and sessionName null.
	 */
	public RpcEvent(int eventCode)
	{
		super(eventCode);
	}

	/**
	 * eventCode is expected to be one of the constants above; the listener method called for an
	 * event matches its code.
	 */
	public RpcEvent(int eventCode, String clientName, InetAddress ipAddress,
			String sessionName)
	{
		super(eventCode);
		this.clientName = clientName;
		this.ipAddress = ipAddress;
		this.sessionName = sessionName;
	}

	/**
	 * Null fields print as "null".
	 */
	public String toString()
	{
		return "RpcEvent: code-" + eventCode + " client-" + clientName
				+ " client ip-" + ipAddress + " session-name-" + sessionName;
	}
}
