package com.lorsaza.apps.servconf;

import static org.junit.Assert.assertTrue;

import com.lorsaza.management.framework.agent.AgentProcess;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The servconf tool from its start command. */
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
}
