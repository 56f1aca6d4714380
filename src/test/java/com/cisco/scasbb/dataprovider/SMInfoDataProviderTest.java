package com.cisco.scasbb.dataprovider;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cisco.scasbb.property_model.Property;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.client.SessionObject;

public class SMInfoDataProviderTest {

	private AgentProcess agent;

	@Before
	public void makeAgent() throws Exception {
		agent = new AgentProcess();
	}

	@After
	public void cleanUp() throws Exception {
		agent.cleanUp();
	}

	/** The SM data provider reads the state, errors and counters of the SM agent running here. */
	@Test
	public void readsTheStateAndCountersOfTheRunningSm() throws Exception {
		int port = AgentProcess.freePort();
		File root = agent.root("sm");
		// Every fixed port in the agent's configuration is replaced by a free one, so a port
		// already taken on this host cannot stop the agent.
		AgentProcess.edit(new File(root, "config/p3sm.cfg"), "port=14374", "port=" + port);
		AgentProcess.edit(new File(root, "config/p3sm.cfg"), "port=1099", "port=" + AgentProcess.freePort());
		AgentProcess.edit(new File(root, "config/p3sm.cfg"), "port=8082", "port=" + AgentProcess.freePort());
		AgentProcess.edit(new File(root, "um.ini"), "port=7787", "port=" + AgentProcess.freePort());
		// The agent needs the JDK's internal JMX MBean server package opened to unnamed modules.
		agent.start(port, "--add-exports", "java.management/com.sun.jmx.mbeanserver=ALL-UNNAMED",
				"-Dcom.lorsaza.filemanager.defaultPath=" + root + File.separator, "com.lorsaza.management.StartServer");

		String old = System.getProperty("com.lorsaza.filemanager.defaultPath");
		// Points this JVM's file manager path at the agent's directory while the provider reads;
		// it is put back in finally.
		System.setProperty("com.lorsaza.filemanager.defaultPath", agent.dir.getPath());
		try {
			// the agent serves RPC before its start-up ends: read until it reports its state as active
			String shown = "";
			// Polls for up to 60 s. If the state never turns active, the assertions below fail
			// with the last reading as their message.
			long end = System.currentTimeMillis() + 60000;
			while (!shown.startsWith("Operational State=Active") && System.currentTimeMillis() < end) {
				Thread.sleep(500);
				// Each attempt logs in anew, since an earlier attempt may have run before the
				// agent took RPC calls.
				SessionObject session = LoginApiFactory.createLoginApi().loginRpc("test", "127.0.0.1", port);
				SMInfoDataProvider provider = new SMInfoDataProvider("127.0.0.1", session, "admin", "admin");
				provider.fillData();
				StringBuilder b = new StringBuilder();
				for (Iterator it = com.cisco.scasbb.property_model.Category.getAllChildren(provider.getDataModel()).iterator(); it.hasNext();) {
					Property p = (Property) it.next();
					b.append(p.getName()).append('=').append(p.getValue()).append('\n');
				}
				shown = b.toString();
			}
			assertTrue(shown, shown.startsWith("Operational State=Active\nDatabase Errors=\n"));
			assertTrue(shown, shown.contains("\nNumber of Logins=0\nLogin Rate=0.0\n"));
			assertTrue(shown, shown.contains("\nNumber of Pull Requests=0\nPull Requests Rate=0.0\n"));
		} finally {
			// clearProperty because System.setProperty rejects a null value.
			if (old == null)
				System.clearProperty("com.lorsaza.filemanager.defaultPath");
			else
				System.setProperty("com.lorsaza.filemanager.defaultPath", old);
		}
	}
}
