/*
 * Listens for SNMP traps on a given port and turns cable-modem switch traps from known CMTS agents
 * into IPDR data. Error text from the trap interface flows through a pipe to a reader thread,
 * which prints it. For a v2 trap with CM_SWITCH_TRAP_OID, the handler reads the on/off and modem
 * IP varbinds, queries the CMTS through a CmtsCmRegStatusQueryBrowser using the trap's community,
 * and hands the result to the MessageNotifier. startReceiving and stopReceiving control both the
 * interface and the reader thread.
 */
package com.lorsaza.management.framework.snmp.cable;

import com.lorsaza.management.framework.ipdr.api.MessageNotifier;
import com.lorsaza.management.framework.ipdr.data.EncodedIPDRData;
import com.lorsaza.management.framework.snmp.cable.trap.SNMPTrapReceiverInterface;
import com.lorsaza.management.framework.snmp.cable.trap.SNMPv1TrapListener;
import com.lorsaza.management.framework.snmp.cable.trap.SNMPv1TrapPDU;
import com.lorsaza.management.framework.snmp.cable.trap.SNMPv2TrapListener;
import com.lorsaza.management.framework.snmp.cable.trap.SNMPv2TrapPDU;

import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;

public class SNMPTrapReceiver implements SNMPv1TrapListener,
		SNMPv2TrapListener, Runnable
{
	private PipedReader errorReader;
	private PipedWriter errorWriter;
	private Thread readerThread;
	private SNMPTrapReceiverInterface trapReceiverInterface;
	private static final String CM_SWITCH_TRAP_OID = "1.3.6.1.4.1.9.9.116.2.0.1";
	private static final String CM_ON_OFF_OID = "1.3.6.1.4.1.9.9.116.1.3.2.1.1";
	private static final String CM_IP_OID = "1.3.6.1.2.1.10.127.1.3.3.1.3";
	MessageNotifier messageNotifier = null;
	ArrayList<String> cmtsList = null;

	public SNMPTrapReceiver(MessageNotifier messageNotifier,
			ArrayList<String> cmtsList, int snmpTrapPort)
	{
		this.messageNotifier = messageNotifier;
		this.cmtsList = cmtsList;
		try
		{
			errorReader = new PipedReader();
			errorWriter = new PipedWriter(errorReader);
			// The reader thread starts only after the trap interface exists, so a failed
			// construction leaves no thread waiting on the pipe.
			trapReceiverInterface = new SNMPTrapReceiverInterface(
					new PrintWriter(errorWriter), snmpTrapPort);
			// Only the v2 listener is registered here.
			trapReceiverInterface.addv2TrapListener(this);
			readerThread = new Thread(this);
			readerThread.start();

		} catch (Exception e)
		{
			e.printStackTrace();
			// Any failure is rethrown, so no partly built receiver is returned.
			throw new IllegalStateException("Cannot create SNMP trap receiver", e);
		}
	}

	public void startReceiving()
	{
		// A thread cannot be started twice, so the reader thread is recreated if it has ended, for
		// example after stopReceiving.
		if (!readerThread.isAlive())
		{
			readerThread = new Thread(this);
			readerThread.start();
		}
		trapReceiverInterface.startReceiving();

	}

	public void stopReceiving()
	{
		try
		{
			trapReceiverInterface.stopReceiving();
		} catch (SocketException e)
		{
			e.printStackTrace();
		}
		readerThread.interrupt();
		try
		{
			readerThread.join();
		} catch (InterruptedException e)
		{
			// Restores the interrupt flag that join cleared when it threw.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Prints each chunk of error text, up to 256 characters, until the reader thread is
	 * interrupted or the pipe reports end of stream.
	 */
	@Override
	public void run()
	{
		char[] charArray = new char[256];

		try
		{
			int numChars;

			while (!readerThread.isInterrupted()
					&& (numChars = errorReader.read(charArray, 0, charArray.length)) != -1)
			{

				System.out.println("Problem receiving trap or inform:\n");
				System.out.println(new String(charArray, 0, numChars));
				System.out.println("\n\n");
			}
		} catch (IOException e)
		{
			System.out.println("Problem receiving errors; error reporter exiting!");
			e.printStackTrace();
		}
	}

	/**
	 * Prints the trap's fields; the CM IP is taken from the fourth varbind, at index 3.
	 */
	public void processv1Trap(SNMPv1TrapPDU pdu, String communityName)
	{

		System.out.println("Got v1 trap:\n");
		System.out.println("  community name:     " + communityName + "\n");
		System.out.println("  enterprise OID:     "
				+ pdu.getEnterpriseOID().toString() + "\n");
		System.out.println("  agent address:      "
				+ pdu.getAgentAddress().toString() + "\n");
		System.out.println("  generic trap:       " + pdu.getGenericTrap()
				+ "\n");
		System.out.println("  specific trap:      " + pdu.getSpecificTrap()
				+ "\n");
		System.out.println("  timestamp:          " + pdu.getTimestamp() + "\n");
		System.out.println("  supplementary vars: "
				+ pdu.getVarBindList().toString() + "\n");
		System.out.println("  CM IP:              "
				+ pdu.getVarBindList().getSNMPObjectAt(3).getValue().toString());
		System.out.println("\n");
	}

	/**
	 * Other trap OIDs are ignored.
	 */
	public void processv2Trap(SNMPv2TrapPDU pdu, String communityName,
			InetAddress agentIPAddress)
	{

		if (pdu.getSNMPTrapOID().toString().equals(CM_SWITCH_TRAP_OID))
		{
			try
			{
				String cmtsIp = agentIPAddress.getHostAddress();
				// Traps from agents missing from cmtsList are dropped.
				if (cmtsList.contains(cmtsIp))
				{
					String cmOnOff = pdu.getVarBindList()
							.getSNMPObject(CM_ON_OFF_OID);
					String cmIp = pdu.getVarBindList().getSNMPObject(
							CM_IP_OID);

					// The browser is not registered in the static map, so it uses port 161 with
					// the trap's community name.
					CmtsCmRegStatusQueryBrowser browser = new CmtsCmRegStatusQueryBrowser();
					browser.setCommunity(communityName.getBytes());
					long queryStartTime = System.currentTimeMillis();
					EncodedIPDRData data = browser.getCMTSCMRegInfo(cmtsIp,
							cmIp, cmOnOff);
					long queryEndTime = System.currentTimeMillis();
					// Integer division gives whole seconds, e.g. 2500 ms prints 2.
					System.out
							.println("Time taken to complete the query is :"
									+ (queryEndTime - queryStartTime) / 1000);
					messageNotifier.handleMessage(data);
				}
			} catch (Exception e)
			{
				// Any failure in the query or notification is printed, and that trap is dropped.
				e.printStackTrace();
			}
		}

	}

}
