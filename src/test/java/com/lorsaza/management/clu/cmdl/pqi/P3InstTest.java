package com.lorsaza.management.clu.cmdl.pqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.agents.mbean.sce.SeAgent;
import com.lorsaza.install.engage.se.EngageModulePerformerMBeanTest;
import com.lorsaza.management.clu.RunningSm;
import com.lorsaza.management.framework.agent.AgentProcess;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * p3inst installing a device package into the agent it runs beside: the SE agent on the device stand-in, with the SE
 * application's module package (its performer EngageModulePerformerMBean copies the module's files into the SE root).
 */
public class P3InstTest {

	private SeAgent agent;

	@After
	public void stop() throws Exception {
		if (agent != null)
			agent.stop();
	}

	@Test
	public void installsTheSeApplicationPackage() throws Exception {
		agent = new SeAgent("");
		File dir = agent.process.dir;
		// Run from the agent's directory, clu defaults to this SE agent over RPC on its port.
		Files.write(new File(dir, "clucommon.properties").toPath(), ("lorsaza.cmdlineutils.defaultagent=SE\n"
				+ "lorsaza.cmdlineutils.SE.defaultprotocol=rpc\nlorsaza.cmdlineutils.SE.rpc.port=" + agent.rpcPort + "\n")
				.getBytes("UTF-8"));
		File pqi = new File(dir, "eng20310.pqi");
		Files.write(pqi.toPath(), EngageModulePerformerMBeanTest.devicePackage("SE"));

		// Exit code 0 alone is not enough; the files the performer copies into the SE root are
		// checked below.
		String[] r = RunningSm.run(dir, "clu", "p3inst", "--se=127.0.0.1", "--install", "-f", pqi.getPath());
		assertEquals(r[1], "0", r[0]);
		assertTrue(r[1], r[1].contains("installing ... done"));
		File um = new File(agent.root, "system/p3hidden/um");
		assertTrue(new File(um, "loader/lib/eng20310.jar").exists());
		assertTrue(AgentProcess.read(new File(um, "mbeancfg/engage.txt")).contains("jar=eng20310.jar"));
		assertTrue(new File(agent.root, "app/eng20310.sli").exists());
		// --show-last must list the package just installed.
		r = RunningSm.run(dir, "clu", "p3inst", "--se=127.0.0.1", "--show-last");
		assertTrue(r[1], r[1].contains("eng20310"));
	}
}
