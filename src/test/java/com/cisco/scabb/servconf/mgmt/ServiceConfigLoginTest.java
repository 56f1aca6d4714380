package com.cisco.scabb.servconf.mgmt;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.agent.AgentProcess;

/**
 * The service configuration API's login to an SE agent started here (StartSE on the stand-in device, whose admin
 * password is a setting): the password is checked on the device, a wrong one is refused.
 */
public class ServiceConfigLoginTest {

	private static final String SE = "name=RmiConnectorServer:SE";

	private AgentProcess agent;
	private int port;

	@Before
	public void startSeAgent() throws Exception {
		agent = new AgentProcess();
		File root = agent.root("se");
		port = AgentProcess.freePort();
		AgentProcess.edit(new File(root, "system/p3hidden/um/config/p3se.cfg"), "port=14374", "port=" + port);
		AgentProcess.edit(new File(root, "system/p3hidden/um/config/p3se.cfg"), "port=33001",
				"port=" + AgentProcess.freePort());
		agent.start(port, "-Dse.root=" + root + File.separator, "-Dstandin.device.password.10=Adm1n-pw", "StartSE");
	}

	@After
	public void stopSeAgent() throws Exception {
		agent.cleanUp();
	}

	@Test
	public void loginChecksThePasswordOnTheDevice() throws Exception {
		// the RPC client keeps its statistics under the file manager root (else the working directory)
		System.setProperty("com.lorsaza.filemanager.defaultPath", agent.dir.getPath());
		ConnectionApi connection = SCABB.login(LoginApiFactory.createLoginApi().loginRpc("engage", "localhost", port));
		try {
			assertTrue(connection.isConnected());
			connection.authenticate("localhost", SE, "admin", "Adm1n-pw");
			try {
				connection.authenticate("localhost", SE, "admin", "wrong-pw");
				fail("wrong password accepted");
			} catch (WrapperException refused) {
				assertTrue(refused.getMessage(), String.valueOf(refused.getMessage()).contains("invalid password"));
			}
		} finally {
			SCABB.logout(connection);
		}
	}
}
