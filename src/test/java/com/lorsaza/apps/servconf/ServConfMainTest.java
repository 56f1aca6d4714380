package com.lorsaza.apps.servconf;

import static org.junit.Assert.assertTrue;

import com.lorsaza.management.framework.agent.AgentProcess;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The servconf tool from its start command (against the SE agent on the device stand-in where it needs an SE). */
public class ServConfMainTest {
	private AgentProcess dir;

	@Before
	public void makeDirectory() throws Exception {
		dir = new AgentProcess();
	}

	@After
	public void cleanUp() throws Exception {
		dir.cleanUp();
	}

	/** Arguments the tool rejects end it with status 1 and the reason, before any SE is contacted. */
	@Test
	public void rejectsArgumentsThatBreakItsRules() throws Exception {
		File pqb = new File(dir.dir, "a.pqb");
		assertTrue(pqb.createNewFile());
		String main = ServConfMain.class.getName();
		String out = dir.run(1, main, "--se=127.0.0.1", "--password=pw", "--apply", "--retrieve", "-f", pqb.getPath());
		assertTrue(out, out.contains("options cannot be used together: [--apply, --retrieve]"));
		out = dir.run(1, main, "--se=127.0.0.1", "--password=pw", "--apply");
		assertTrue(out, out.contains("--apply option requires --file option"));
		out = dir.run(1, main, "--se=127.0.0.1", "--password=pw", "--apply", "-f", new File(dir.dir, "b.pqb").getPath());
		assertTrue(out, out.contains("is an existing file"));
		out = dir.run(1, main, "--se=127.0.0.1", "--password=pw", "--bogus");
		assertTrue(out, out.contains("unknown option '--bogus'"));
	}

	/**
	 * --status reads the SE's assigned application (its info section) and the engage MBean's last applied policy:
	 * none yet, then the policy file the SE holds once one is applied.
	 */
	@Test
	public void statusTellsTheLastAppliedServiceConfiguration() throws Exception {
		File root = dir.root("se");
		int port = AgentProcess.freePort();
		File cfg = new File(root, "system/p3hidden/um/config/p3se.cfg");
		AgentProcess.edit(cfg, "port=14374", "port=" + port);
		AgentProcess.edit(cfg, "port=33001", "port=" + AgentProcess.freePort());
		dir.start(port, "-Dse.root=" + root + File.separator, "-Dstandin.device.password.10=Adm1n-pw",
				"-Dstandin.device.application=" + new File(root, "applications/engage.sli"), "StartSE");
		for (long end = System.currentTimeMillis() + 60000; !dir.output().contains("-- startup agent complete");) {
			assertTrue("agent did not start: " + dir.output(), System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
		String main = ServConfMain.class.getName();
		String[] status = {main, "--se=localhost", "--port=" + port, "--password=Adm1n-pw", "--status"};

		String out = dir.run(0, status);
		assertTrue(out, out.contains("No service configuration status is available."));

		File applied = new File(root, "engage/myengage.pqb");
		Files.write(applied.toPath(), "pqb".getBytes("UTF-8"));
		out = dir.run(0, status);
		assertTrue(out, out.contains("Last service configuration file (" + root + File.separator + "/engage/myengage.pqb) was applied at "));
	}
}
