package com.cisco.scasbb.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

/**
 * The upgrade of an SCE as the console's upgrade wizard runs it: the SCE (the SE agent on the stand-in device, on
 * its fixed RPC port 14374, which the job always uses) fetches the firmware image from this workstation's FTP
 * daemon, its startup configuration is erased, it reboots, and the job waits for its management to come back
 * (30 s before it looks); then the SCE gets the application software (PQI) from the FTP server, installs it and
 * the job waits for the application (a minute before it looks). Runs only when port 14374 is free within a minute.
 */
public class UpgradeJobTest {

	private AgentProcess agent;

	@Before
	public void startSeAgentOnItsPort() throws Exception {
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
		agent = new AgentProcess();
		File root = agent.root("se");
		AgentProcess.edit(new File(root, "system/p3hidden/um/config/p3se.cfg"), "port=33001",
				"port=" + AgentProcess.freePort());
		agent.start(14374, "-Dse.root=" + root + File.separator, "-Dstandin.device.password.10=Adm1n-pw",
				"-Dstandin.device.snmp.port=" + AgentProcess.freePort(), "StartSE");
	}

	@After
	public void stopSeAgent() throws Exception {
		UpgradeJob.stopLocalFtp();
		if (agent != null) {
			agent.cleanUp();
		}
	}

	@Test
	public void installsTheFirmwareFetchedOverFtpAndRebootsTheSce() throws Exception {
		File workstation = new File(agent.dir, "workstation");
		workstation.mkdir();
		File image = new File(workstation, "new-image.pkg");
		Files.write(image.toPath(), new byte[] { 'P', 'K', 'G', 1, 2, 3 });
		SessionObject session = ActionUtilities.getSessionObject("test", "127.0.0.1", "admin", "Adm1n-pw");
		try {
			session.invoke(MBeanNames.FUNCTIONALITY, "BOX_setHostNameCfg", new Object[] { "lab-se" },
					new String[] { String.class.getName() });
		} finally {
			session.logout();
		}

		final List<String> steps = new ArrayList<String>();
		UpgradeJob job = new UpgradeJob(InetAddress.getByName("127.0.0.1"), "admin", "Adm1n-pw", null);
		job.isEraseStartupConfigRequested = true;
		job.usePrpcPkgUpload = false;
		job.setSCOSPkgLocalFileLocation(image.getPath());
		// the application software (PQI) on this workstation's FTP server
		File pqi = new File(workstation, "eng20310.pqi");
		Files.write(pqi.toPath(), com.lorsaza.install.engage.se.EngageModulePerformerMBeanTest.devicePackage("SE"));
		UpgradeJob.startLocalFtp(workstation);
		job.setAppPqiRemoteFileLocation("ftp://se:se@127.0.0.1:" + UpgradeJob.getFTPD().getPort() + pqi.getPath());
		job.setListener(new UpgradeProgressListener() {
			public void updateProgress(int currStep, int totalSteps, int completePercent, String operationName) {
				steps.add(operationName);
			}
		});
		// this workstation's clock and time zone are copied to the SCE
		job.synchSCEAndCMTimezones = true;
		job.copyLocalTimeToSce = true;
		java.util.TimeZone workstationZone = java.util.TimeZone.getDefault();
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			job.runBlocking();
		} finally {
			java.util.TimeZone.setDefault(workstationZone);
		}
		assertNull(String.valueOf(job.getLastException()), job.getLastException());
		assertTrue(steps.toString(), steps.contains("Rebooting the SCE") && steps.contains("The SCE firmware is installed")
				&& steps.contains("The PQI file is installed"));

		// the SCE runs the image it fetched (into its root), with the default configuration
		File fetched = new File(new File(agent.dir, "se"), image.getName());
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(image.toPath()), Files.readAllBytes(fetched.toPath())));
		session = ActionUtilities.getSessionObject("test", "127.0.0.1", "admin", "Adm1n-pw");
		try {
			String description = new Arguments((Object[]) session.invoke(MBeanNames.FUNCTIONALITY, "BOX_getDescription",
					new Object[0], new String[0])).getAsString("description");
			assertTrue(description, description.endsWith(", image " + fetched.getPath()));
			// the application of the PQI runs on it
			assertEquals(new File(agent.dir, "se/app/eng20310.sli").getPath(), new Arguments((Object[]) session.invoke(
					MBeanNames.FUNCTIONALITY, "TASKS_getSlotAppCfg", new Object[] { 0 },
					new String[] { Integer.class.getName() })).getAsString("appName"));
			assertEquals("SE", new Arguments((Object[]) session.invoke(MBeanNames.FUNCTIONALITY, "BOX_getHostName",
					new Object[0], new String[0])).getAsString("hostName"));
			Arguments clock = new Arguments((Object[]) session.invoke(MBeanNames.FUNCTIONALITY, "CLK_readCalendar",
					new Object[0], new String[0]));
			java.util.Calendar tokyo = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
			assertEquals("Asia/Tokyo", clock.getAsString("zone"));
			assertEquals(tokyo.get(java.util.Calendar.DAY_OF_MONTH) * 24 + tokyo.get(java.util.Calendar.HOUR_OF_DAY),
					clock.getAsInteger("monthday").intValue() * 24 + clock.getAsInteger("hour").intValue(), 1);
		} finally {
			session.logout();
		}
	}

	/** The application software (PQI) in a workstation folder whose name holds a space is fetched over FTP and runs. */
	@Test
	public void installsThePqiOfAFolderWithASpace() throws Exception {
		File folder = new File(agent.dir, "new packages");
		folder.mkdir();
		File pqi = new File(folder, "eng20310.pqi");
		Files.write(pqi.toPath(), com.lorsaza.install.engage.se.EngageModulePerformerMBeanTest.devicePackage("SE"));
		UpgradeJob job = new UpgradeJob(InetAddress.getByName("127.0.0.1"), "admin", "Adm1n-pw", null);
		job.usePrpcPqiUpload = false;
		job.setAppPqiLocalFileLocation(pqi.getPath());
		job.runBlocking();
		assertNull(String.valueOf(job.getLastException()), job.getLastException());
		SessionObject session = ActionUtilities.getSessionObject("test", "127.0.0.1", "admin", "Adm1n-pw");
		try {
			assertEquals(new File(agent.dir, "se/app/eng20310.sli").getPath(), new Arguments((Object[]) session.invoke(
					MBeanNames.FUNCTIONALITY, "TASKS_getSlotAppCfg", new Object[] { 0 },
					new String[] { Integer.class.getName() })).getAsString("appName"));
		} finally {
			session.logout();
		}
	}

	/** The workstation's FTP daemon serves the folder of the file the SCE fetches, and no other folder. */
	@Test
	public void servesOnlyTheFolderOfTheFetchedFile() throws Exception {
		File served = new File(agent.dir, "packages");
		File other = new File(agent.dir, "documents");
		served.mkdir();
		other.mkdir();
		Files.write(new File(served, "eng20310.pqi").toPath(), "PQI".getBytes("UTF-8"));
		Files.write(new File(other, "notes.txt").toPath(), "notes".getBytes("UTF-8"));
		UpgradeJob.startLocalFtp(served);
		String daemon = "ftp://se:se@127.0.0.1:" + UpgradeJob.getFTPD().getPort();
		assertEquals("PQI", new String(new java.net.URL(daemon + served + "/eng20310.pqi").openStream().readAllBytes(), "UTF-8"));
		try {
			new java.net.URL(daemon + other + "/notes.txt").openStream().close();
			org.junit.Assert.fail("a file outside the served folder was served");
		} catch (java.io.IOException refused) {
		}
	}
}
