package com.cisco.scabb.rtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.management.framework.agent.AgentProcess;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The RTM templates processor from its start command, on templates, a configuration and a policy file made here. */
public class RtmTemplatesProcessorMainTest {
	/**
	 * Provides the working directory dir.dir and runs the main class through run; cleaned up after
	 * each test.
	 */
	private AgentProcess dir;

	@Before
	public void makeDirectory() throws Exception {
		dir = new AgentProcess();
	}

	@After
	public void cleanUp() throws Exception {
		dir.cleanUp();
	}

	/**
	 * Each template under the source directory becomes a report in the destination (the .ftl dropped), made from
	 * the service configuration (with the protocol families' value maps), the SCE addresses and the user configuration;
	 * CGI scripts come out executable.
	 */
	@Test
	public void turnsTemplatesIntoReports() throws Exception {
		File src = new File(dir.dir, "templates");
		File sub = new File(src, "cgi-bin");
		assertTrue(sub.mkdirs());
		write(new File(src, "report.html.ftl"), "<title>${userCfg[\"title\"]}</title>"
				+ "<p><#list sceIpAddresses as ip>${ip} </#list></p>"
				+ "<p><#list policy.timeFrameNames as t>${t} </#list></p><p>${colorList?size}</p>"
				+ "<p><#list valuesIni?keys?sort as k><#if k?ends_with(\"_PROTOCOL\")>${k} </#if></#list></p>");
		// The template uses CRLF but the expected script has LF only. sceIpAddress resolves to the
		// last SCE address given.
		write(new File(sub, "show.cgi.ftl"), "#!/bin/sh\r\necho ${sceIpAddress}\r\n");
		File out = new File(dir.dir, "reports");
		assertTrue(out.mkdir());
		File cfg = new File(dir.dir, "rtmcmd.cfg");
		write(cfg, "title=Usage\n");
		File pqb = new File(dir.dir, "a.pqb");
		// A saved default policy supplies the time frames T1 to T4 and the protocol keys expected
		// in the report.
		PolicyAPI.savePolicy(PolicyAPI.loadDefaultPolicy(), pqb);

		String printed = dir.run(0, RtmTemplatesProcessorMain.class.getName(), "--source-dir=" + src,
				"--dest-dir=" + out, "--sce=10.1.1.1;10.1.1.2", "--config-file=" + cfg, "--file=" + pqb);
		assertTrue(printed, printed.contains("processing templates from"));
		// The color count comes from the same list the processor uses, so the expected text does
		// not fix that number.
		assertEquals("<title>Usage</title><p>10.1.1.1 10.1.1.2 </p><p>T1 T2 T3 T4 </p><p>"
				+ ChartColorListCreator.createWebSafeColorList().size() + "</p><p>P2P_PROTOCOL SPAM Detected_PROTOCOL </p>", read(new File(out, "report.html")));
		File cgi = new File(out, "cgi-bin/show.cgi");
		assertEquals("#!/bin/sh\necho 10.1.1.2\n", read(cgi));
		assertTrue(cgi.canExecute());
	}

	/** Without a service configuration (neither --file nor --pqb-sce) it stops at the arguments. */
	@Test
	public void needsAServiceConfiguration() throws Exception {
		File cfg = new File(dir.dir, "rtmcmd.cfg");
		write(cfg, "title=Usage\n");
		String printed = dir.run(1, RtmTemplatesProcessorMain.class.getName(), "--source-dir=" + dir.dir,
				"--dest-dir=" + dir.dir, "--sce=10.1.1.1", "--config-file=" + cfg);
		assertTrue(printed, printed.contains("--source-dir option requires"));
	}

	private static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
