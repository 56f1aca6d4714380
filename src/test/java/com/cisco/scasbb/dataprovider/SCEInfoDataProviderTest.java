package com.cisco.scasbb.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Iterator;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import com.cisco.scasbb.property_model.Property;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.client.SessionObject;

/**
 * The SCE data provider as the console's Get Info runs it (setSNMP, init, fillData) against the SE agent on the
 * stand-in device, whose SNMP agent answers on UDP port 161 (the provider's SNMP session always uses 161). Runs
 * only when that port is free (and may be bound: as root).
 */
public class SCEInfoDataProviderTest {

	private AgentProcess agent;

	@Before
	public void makeAgent() throws Exception {
		try {
			new DatagramSocket(161).close();
		} catch (SocketException busy) {
			Assume.assumeNoException("UDP port 161 cannot be bound here", busy);
		}
		agent = new AgentProcess();
	}

	@After
	public void cleanUp() throws Exception {
		if (agent != null) {
			agent.cleanUp();
		}
	}

	@Test
	public void readsTheSystemConfigurationAndStatusOfTheSce() throws Exception {
		SessionObject session = startSe();
		SCEInfoDataProvider provider = new SCEInfoDataProvider("127.0.0.1", session, "admin", "admin", "public");
		provider.deviceName = "SE";
		assertTrue(provider.setSNMP());
		provider.init();
		provider.fillData();
		StringBuilder b = new StringBuilder();
		for (Iterator it = com.cisco.scasbb.property_model.Category.getAllChildren(provider.getDataModel()).iterator(); it.hasNext();) {
			Property p = (Property) it.next();
			b.append(p.getName()).append('=').append(p.getValue()).append('\n');
		}
		String shown = b.toString();
		assertTrue(shown, shown.startsWith("System=SE2000, 4 GBE traffic ports, 2 traffic processors, "));
		assertTrue(shown, shown.contains("\nApplication Version=No application\nLast PQI Installed=\n"));
		assertTrue(shown, shown.contains("\nHost Name=SE\nTraffic Processing=Started\nSplit Flow Mode=Disabled\n"));
		assertTrue(shown, shown.contains("\nConnection Mode=Inline\n"));
		assertTrue(shown, shown.contains("\nOperational State=Operational\n"));
		assertTrue(shown, shown.contains("\nLogger Counters=Fatals: 0; Errors: 0; Warnings: 0\n"
				+ "RDR Counters=Queued: 0;  Sent: 0;  Thrown: 0\nSubscribers=Active: 0;  Anonymous: 0;  Introduced: 0\n"));
		// by SNMP: the four traffic ports (the management port left out), the two traffic processors
		assertTrue(shown, shown.contains("\nBandwidth=0\nGigabitEthernet 0/1=0\nGigabitEthernet 0/2=0\n"
				+ "GigabitEthernet 0/3=0\nGigabitEthernet 0/4=0\nCPU Utilization="));
		assertTrue(shown, shown.endsWith("\nConnections per Second=0\nTraffic Processor1=0\nTraffic Processor2=0\n"));
		provider.closeSession();
	}

	/** Given no session, the provider logs in to the SCE itself (its fixed RPC port 14374) and reads the platform there. */
	@Test
	public void withoutASessionLogsInAndReadsThePlatform() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				new ServerSocket(14374).close();
				break;
			} catch (BindException busy) {
				Assume.assumeTrue("port 14374 is taken by another program", System.currentTimeMillis() < end);
				Thread.sleep(1000);
			}
		}
		File root = agent.root("se");
		AgentProcess.edit(new File(root, "system/p3hidden/um/config/p3se.cfg"), "port=33001",
				"port=" + AgentProcess.freePort());
		agent.start(14374, "-Dse.root=" + root + File.separator, "-Dstandin.device.password.10=Adm1n-pw",
				"-Dstandin.device.snmp.port=" + AgentProcess.freePort(), "StartSE");

		SCEInfoDataProvider provider = new SCEInfoDataProvider("127.0.0.1", null, "admin", "Adm1n-pw", "public");
		assertEquals("SE2000", provider.getPlatformName());
		provider.closeSession();
	}

	/** Closing the provider, as its view does when it closes, closes its SNMP session: the socket's listening thread ends. */
	@Test
	public void closingTheProviderClosesItsSnmpSession() throws Exception {
		SessionObject session = startSe();
		int listening = snmpListeners();
		SCEInfoDataProvider provider = new SCEInfoDataProvider("127.0.0.1", session, "admin", "admin", "public");
		assertEquals(listening + 1, snmpListeners());
		provider.closeSession();
		for (int i = 0; i < 50 && snmpListeners() > listening; i++) {
			Thread.sleep(100);
		}
		assertEquals(listening, snmpListeners());
	}

	private static int snmpListeners() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getName().startsWith("DefaultUDPTransportMapping")) {
				n++;
			}
		}
		return n;
	}

	/** The SE agent on a free RPC port: a session logged in to it. */
	private SessionObject startSe() throws Exception {
		int port = AgentProcess.freePort();
		File root = agent.root("se");
		AgentProcess.edit(new File(root, "system/p3hidden/um/config/p3se.cfg"), "port=14374", "port=" + port);
		AgentProcess.edit(new File(root, "system/p3hidden/um/config/p3se.cfg"), "port=33001",
				"port=" + AgentProcess.freePort());
		agent.start(port, "-Dse.root=" + root + File.separator, "StartSE");

		SessionObject session = LoginApiFactory.createLoginApi().loginRpc("test", "127.0.0.1", port);
		return session;
	}
}
