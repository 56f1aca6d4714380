package com.cisco.scabb.servconf.mgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cisco.scasbb.agents.mbean.sce.SeAgent;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.ProtocolPackUpgradeHelper;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.common.IpAddress;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.client.SessionObject;

/**
 * The service configuration API against an SE agent started here (StartSE on the stand-in device, whose admin
 * password is a setting): the login's password is checked on the device, a wrong one is refused; the
 * configuration last applied on the device is retrieved; an apply updates the collection manager (the CM stand-in).
 */
public class ServiceConfigSeTest {

	private static final String SE = "name=RmiConnectorServer:SE";
	/** The application file's header: its size, and where it gives the size of the tunables section that follows it. */
	private static final int HEADER_SIZE = 105;
	private static final int TEXT_SIZE_FIELD = 52;

	private AgentProcess agent;
	private File root;
	private int port;
	private String savedClientFolder;

	@Before
	public void startSeAgent() throws Exception {
		agent = new AgentProcess();
		// the client's own folder (a protocol pack upgrade found in the user's folder would upgrade the default
		// configuration)
		savedClientFolder = Engage.getUserHomeLorsazaFolderName();
		File clientFolder = new File(agent.dir, "client");
		clientFolder.mkdir();
		System.setProperty("user.home.lorsaza", clientFolder.getPath());
		root = agent.root("se");
		port = AgentProcess.freePort();
		AgentProcess.edit(new File(root, "system/p3hidden/um/config/p3se.cfg"), "port=14374", "port=" + port);
		AgentProcess.edit(new File(root, "system/p3hidden/um/config/p3se.cfg"), "port=33001",
				"port=" + AgentProcess.freePort());
		agent.start(port, "-Dse.root=" + root + File.separator, "-Dstandin.device.password.10=Adm1n-pw",
				"-Dstandin.device.application=" + new File(root, "applications/engage.sli"), "StartSE");
	}

	@After
	public void stopSeAgent() throws Exception {
		System.setProperty("user.home.lorsaza", savedClientFolder);
		agent.cleanUp();
	}

	private ConnectionApi login() throws Exception {
		// the RPC client keeps its statistics under the file manager root (else the working directory)
		System.setProperty("com.lorsaza.filemanager.defaultPath", agent.dir.getPath());
		return SCABB.login(LoginApiFactory.createLoginApi().loginRpc("engage", "localhost", port));
	}

	@Test
	public void loginChecksThePasswordOnTheDevice() throws Exception {
		ConnectionApi connection = login();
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

	/**
	 * Retrieving from a device where nothing was applied is refused; the configuration the device holds as last
	 * applied (in its engage directory, where an apply leaves it) comes back over the agent.
	 */
	@Test
	public void retrieveReadsTheLastAppliedConfiguration() throws Exception {
		ConnectionApi connection = login();
		try {
			try {
				ServiceConfigApi.retrieveServiceConfiguration(connection);
				fail("retrieved from a device where nothing was applied");
			} catch (ApplyException expected) {
				assertTrue(expected.getMessage(), expected.getMessage().contains("a PQB file was never applied"));
			}
			ServiceConfig applied = ServiceConfigApi.importDefaultServConf();
			Service browsing = new Service(applied.policy);
			browsing.setName("Browsing");
			applied.getServiceList().add(browsing);
			ServiceConfigApi.exportServConf(applied, new File(root, "engage/myengage.pqb"));

			ServiceConfig retrieved = ServiceConfigApi.retrieveServiceConfiguration(connection);
			assertEquals("Browsing", retrieved.getServiceList().getService("Browsing").getName());
		} finally {
			SCABB.logout(connection);
		}
	}

	/**
	 * A configuration made here is applied to the device (the apply's script runs there) and retrieved back: what
	 * comes back is what was applied.
	 */
	@Test
	public void applyThenRetrieveGivesTheAppliedConfiguration() throws Exception {
		ConnectionApi connection = login();
		try {
			ServiceConfig applied = ServiceConfigApi.importDefaultServConf();
			Service browsing = new Service(applied.policy);
			browsing.setName("Browsing");
			applied.getServiceList().add(browsing);
			ServiceConfigApi.applyServiceConfiguration(connection, applied);

			ServiceConfig retrieved = ServiceConfigApi.retrieveServiceConfiguration(connection);
			assertEquals("Browsing", retrieved.getServiceList().getService("Browsing").getName());
		} finally {
			SCABB.logout(connection);
		}
	}

	/**
	 * The device holds the newest protocol pack the configuration lists (PP100, after PP99): the apply goes through.
	 */
	@Test
	public void applyToADeviceWithTheNewestListedProtocolPackGoesThrough() throws Exception {
		ConnectionApi connection = login();
		try {
			ProtocolPackUpgradeHelper.setPpVersion(connection.getSessionObject(), "5.1.0PP100");
			ServiceConfig applied = ServiceConfigApi.importDefaultServConf();
			applied.policy.setUpgradeVersion(applied.policy.getUpgradeVersion() + ";5.1.0PP99;5.1.0PP100");
			ServiceConfigApi.applyServiceConfiguration(connection, applied);
		} finally {
			SCABB.logout(connection);
		}
	}

	/**
	 * The apply writes only tunables the device's application file declares: a device whose application lacks one
	 * (another version of the application) refuses the configuration before anything is sent.
	 */
	@Test
	public void applyToAnApplicationWithoutATunableIsRefused() throws Exception {
		File sli = new File(root, "applications/engage.sli");
		ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(sli.toPath()));
		int textSize = file.getInt(TEXT_SIZE_FIELD);
		String text = new String(file.array(), HEADER_SIZE, textSize, "UTF-8");
		String declaration = text.substring(text.indexOf("<tunable name=\"GT_GLB_currentMonth\""));
		declaration = declaration.substring(0, declaration.indexOf("</tunable>") + "</tunable>".length());
		byte[] shorter = text.replace(declaration, "").getBytes("UTF-8");
		ByteBuffer changed = ByteBuffer.allocate(file.capacity() - textSize + shorter.length);
		changed.put(file.array(), 0, HEADER_SIZE).put(shorter).put(file.array(), HEADER_SIZE + textSize,
				file.capacity() - HEADER_SIZE - textSize);
		changed.putInt(TEXT_SIZE_FIELD, shorter.length);
		Files.write(sli.toPath(), changed.array());

		ConnectionApi connection = login();
		try {
			ServiceConfigApi.applyServiceConfiguration(connection, ServiceConfigApi.importDefaultServConf());
			fail("applied to an application without GT_GLB_currentMonth");
		} catch (IllegalArgumentException refused) {
			assertEquals("incorrect SLI version ('GT_GLB_currentMonth' not found)", refused.getMessage());
		} finally {
			SCABB.logout(connection);
		}
		assertFalse(new File(root, "engage/myengage.pqb").exists());
	}

	/**
	 * An apply that updates the collection manager: the CM (the stand-in, an RDR destination of the device) takes the
	 * policy's values tables over RPC and holds them for the SE.
	 */
	@Test
	public void applyUpdatesTheCollectionManager() throws Exception {
		AgentProcess cm = new AgentProcess();
		try {
			int cmPort = AgentProcess.freePort();
			File cmRoot = cm.root("pc");
			AgentProcess.edit(new File(cmRoot, "config/p3sm.cfg"), "port=14374", "port=" + cmPort);
			AgentProcess.edit(new File(cmRoot, "mbeancfg.txt"), "MBean2.regName=Interfaces:name=RPC",
					"MBean2.regName=Interfaces:name=RPC\nMBean3.class=standin.cm.Collector\nMBean3.regName=CM:name=Collector");
			cm.start(cmPort, "-Dcom.lorsaza.filemanager.defaultPath=" + cmRoot + File.separator,
					"-Dcom.lorsaza.filemanager.codePath=" + cmRoot + File.separator, "standin.cm.StartCM");
			ConnectionApi connection = login();
			SessionObject se = LoginApiFactory.createLoginApi().loginRpc("test", "localhost", port);
			try {
				// the CM at an address of this machine that is not the SE's
				SeAgent.function(se, "RDR_setDestinationCategoryCfg", new String[] { "argHostName", "argPort",
						"argCategories", "argPriorities" }, new Object[] { "127.0.0.2", new Long(33000),
						new String[] { "0" }, new String[] { "100" } });
				ServiceConfig applied = ServiceConfigApi.importDefaultServConf();
				ServiceConfigApi.applyServiceConfiguration(connection, applied, true, new Properties(), 20, cmPort,
						false);
			} finally {
				se.logout();
				SCABB.logout(connection);
			}
			SessionObject session = LoginApiFactory.createLoginApi().loginRpc("test", "127.0.0.1", cmPort);
			try {
				assertEquals(cm.output(), "Default Package", session.invoke(MBeanNames.DC_COLLECTOR, "getValue",
						new Object[] { "127.0.0.1", new Integer(2), new Integer(0) },
						new String[] { String.class.getName(), "int", "int" }));
				// the SE's name (its host name) and address
				assertEquals("SE/127.0.0.1", session.invoke(MBeanNames.DC_COLLECTOR, "getValue",
						new Object[] { "127.0.0.1", new Integer(5), new Integer(new IpAddress("127.0.0.1").intValue()) },
						new String[] { String.class.getName(), "int", "int" }));
			} finally {
				session.logout();
			}
		} finally {
			cm.cleanUp();
		}
	}
}
