package com.cisco.scabb.servconf.mgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.BindException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import com.lorsaza.apps.engage.ConnectionFailedException;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.management.framework.agent.AgentProcess;

/**
 * SCABB.login(host, user, password, SE) reaches the SE agent on its fixed RPC port 14374 (the login takes no
 * port) and reads the device's platform data there (the SE agent on the stand-in device): traffic processors,
 * ports, links, access lists, hostname, the tunables section of the assigned application. Runs only when port 14374 is free within a minute.
 */
public class SeLoginPlatformDataTest {

	private AgentProcess agent;

	@Before
	public void startSeAgentOnItsPort() throws Exception {
		// Polls once a second for up to 60 seconds. If the port is still taken, the assumption
		// skips the test instead of failing it.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				// Binding and closing at once only probes; another program can still take the port
				// before the agent binds it.
				new ServerSocket(14374).close();
				break;
			} catch (BindException busy) {
				Assume.assumeTrue("port 14374 is taken by another program", System.currentTimeMillis() < end);
				Thread.sleep(1000);
			}
		}
		agent = new AgentProcess();
		File root = agent.root("se");
		// Only the RPC port stays fixed; the other listening port in p3se.cfg moves to a free one.
		AgentProcess.edit(new File(root, "system/p3hidden/um/config/p3se.cfg"), "port=33001",
				"port=" + AgentProcess.freePort());
		agent.start(14374, "-Dse.root=" + root + File.separator, "-Dstandin.device.password.10=Adm1n-pw",
				"-Dstandin.device.application=" + new File(root, "applications/engage.sli"), "StartSE");
	}

	@After
	public void stopSeAgent() throws Exception {
		if (agent != null) {
			agent.cleanUp();
		}
	}

	@Test
	public void loginReadsThePlatformDataOfTheSe() throws Exception {
		// Must be set before login, since the client keeps its statistics under this root.
		System.setProperty("com.lorsaza.filemanager.defaultPath", agent.dir.getPath());
		ConnectionApi connection = SCABB.login("localhost", "admin", "Adm1n-pw", Connection.SE_DEVICE);
		try {
			assertTrue(connection.isConnected());
			SePlatformData platform = SePlatformData.createFromSessionObject(connection.getSessionObject());
			assertEquals("SE2000", platform.getPlatformType());
			assertEquals(2, platform.getNumOfTrafficProcessors());
			assertEquals(4, platform.getNumOfPorts());
			assertEquals(2, platform.getNumOfLinks());
			assertEquals("SE", platform.getHostname());
		} finally {
			// Logout runs even when an assertion fails, so the session is never left open.
			SCABB.logout(connection);
		}
		try {
			// A second login with a wrong password must be refused with ConnectionFailedException.
			SCABB.login("localhost", "admin", "wrong-pw", Connection.SE_DEVICE);
			fail("wrong password accepted");
		} catch (ConnectionFailedException refused) {
			// refused on the device
		}
	}
}
