package com.lorsaza.apps.servconf;

import static org.junit.Assert.assertTrue;

import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.management.RedirectSetParametersModel;
import com.lorsaza.apps.engage.policy.IgnoreFilterRule;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicySettings;
import com.lorsaza.apps.engage.policy.PortListItem;
import com.lorsaza.apps.engage.policy.adv.AdvancedOptionDescriptor;
import com.lorsaza.management.framework.agent.AgentProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The servconf tool from its start command (against the SE agent on the device stand-in where it needs an SE). */
public class ServConfMainTest {
	private AgentProcess dir;
	/** the SE agent's root and RPC port, once started */
	private File root;
	private int port;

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
		startSeAgent();
		String main = ServConfMain.class.getName();
		String[] status = {main, "--se=localhost", "--port=" + port, "--password=Adm1n-pw", "--status"};

		String out = dir.run(0, status);
		assertTrue(out, out.contains("No service configuration status is available."));

		File applied = new File(root, "engage/myengage.pqb");
		Files.write(applied.toPath(), "pqb".getBytes("UTF-8"));
		out = dir.run(0, status);
		assertTrue(out, out.contains("Last service configuration file (" + root + File.separator + "/engage/myengage.pqb) was applied at "));
	}

	/**
	 * --set-default-dynamic-signature and --signature-info with a .spqi archive that holds no .dss: the tool says so
	 * and leaves the files of the working directory's "tmp" folder alone.
	 */
	@Test
	public void setDefaultSignatureKeepsTheWorkingDirectorysTmpFolder() throws Exception {
		File kept = new File(dir.dir, "tmp/notes.txt");
		assertTrue(kept.getParentFile().mkdir());
		Files.write(kept.toPath(), "mine".getBytes("UTF-8"));
		File spqi = new File(dir.dir, "sig.spqi");
		JarOutputStream zip = new JarOutputStream(new FileOutputStream(spqi));
		zip.putNextEntry(new JarEntry("readme.txt"));
		zip.write("no script".getBytes("UTF-8"));
		zip.close();
		File home = new File(dir.dir, "home");
		assertTrue(home.mkdir());

		String out = dir.run(1, "-Duser.home=" + home, ServConfMain.class.getName(), "--set-default-dynamic-signature",
				"-f", spqi.getPath());
		assertTrue(out, out.contains("does not contain a file with the suffix \".dss\""));
		assertTrue(kept.isFile());
		out = dir.run(1, "-Duser.home=" + home, ServConfMain.class.getName(), "--signature-info", "-f", spqi.getPath());
		assertTrue(out, out.contains("does not contain a file with the suffix \".dss\""));
		assertTrue(kept.isFile());
	}

	/** --signature-info with a file that is neither .dss nor .spqi: the tool says so and ends with status 1. */
	@Test
	public void signatureInfoFailsOnAnUnsupportedFile() throws Exception {
		File txt = new File(dir.dir, "sig.txt");
		Files.write(txt.toPath(), "no script".getBytes("UTF-8"));
		String out = dir.run(1, ServConfMain.class.getName(), "--signature-info", "-f", txt.getPath());
		assertTrue(out, out.contains("failed to load signature: unsupported file type"));
	}

	/**
	 * --update-signature with a protocol pack (a jar of the DPI upgrade classes, version 5.1.0): the SE's policy is
	 * retrieved, upgraded by the pack and applied again; the pack is kept in the user's folder.
	 */
	@Test
	public void updateSignatureAppliesTheSePolicyUpgradedByAProtocolPack() throws Exception {
		startSeAgent();
		File pack = new File(dir.dir, "pp.jar");
		File classes = new File(ServConfMain.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(pack));
		for (File f : new File(classes, "com/lorsaza/dpi").listFiles()) {
			jar.putNextEntry(new JarEntry("com/lorsaza/dpi/" + f.getName()));
			Files.copy(f.toPath(), jar);
		}
		jar.close();
		File home = new File(dir.dir, "home");
		assertTrue(home.mkdir());
		String main = ServConfMain.class.getName();
		String pqb = new File(ServConfMain.class.getResource("/com/lorsaza/apps/engage/resources/default.pqb").toURI()).getPath();

		String out = dir.run(0, "-Duser.home=" + home, main, "--se=localhost", "--port=" + port, "--password=Adm1n-pw",
				"--apply", "-f", pqb);
		assertTrue(out, out.contains("applying service configuration to SCE ... done"));
		out = dir.run(0, "-Duser.home=" + home, main, "--se=localhost", "--port=" + port, "--password=Adm1n-pw",
				"--update-signature", "-f", pack.getPath());
		assertTrue(out, out.contains("retrieving service configuration from SCE ..."));
		assertTrue(out, out.contains("applying service configuration to SCE ... done."));
		assertTrue(new File(home, ".p-cube/dpi-5.1.jar").isFile());
	}

	/**
	 * --apply to an SE playing an SCE8000: the policy's OS fingerprinting settings, its filtered-traffic rule and its
	 * IPv6 UDP ports opened to software reach the device, with a redirect set passing the subscriber ID encrypted;
	 * more IPv6 ports than the port-based filters stop the apply.
	 */
	@Test
	public void applyReachesAnSce8000() throws Exception {
		startSeAgent("-Dstandin.device.platform=SCE8000");
		Policy policy = PolicyAPI.loadDefaultPolicy();
		PolicySettings settings = policy.getPolicySettings();
		settings.setOSFPEnableDisable(true);
		settings.setOSFPSamplePeriod(30);
		settings.setEnableNat(true);
		settings.setScanPort(8080);
		IgnoreFilterRule rule = new IgnoreFilterRule("dns", "");
		rule.setIsActive(true);
		rule.setIpBasedTransportType(17);
		rule.setSourcePortTo(new PortListItem(65535, 17));
		rule.setSourcePortFrom(new PortListItem(0, 17));
		rule.setDestinationPortTo(new PortListItem(53, 17));
		rule.setDestinationPortFrom(new PortListItem(53, 17));
		settings.getIgnoreFilterRuleList().add(rule);
		AdvancedOptionDescriptor v6 = (AdvancedOptionDescriptor) settings.getAdvancedOptions().getDescriptors()
				.get("udpPortsToOpenBySwIpv6");
		v6.setValue("3001,3002,3003,3004,3005,3006,3007,3008,3009,3010,3011,3012,3013,3014,3015,3016,3017,3018,3019,3020");
		RedirectSetParametersModel redirect = policy.getProtocolRedirectParams(0);
		redirect.setSubscriberIDParam(true);
		redirect.setEncryptSubsIdParam(true);
		redirect.setRedirectSetEncryptKeyString("00112233445566778899AABBCCDDEEFF");
		File pqb = new File(dir.dir, "sce8000.pqb");
		PolicyAPI.savePolicy(policy, pqb);
		String[] apply = {ServConfMain.class.getName(), "--se=localhost", "--port=" + port, "--password=Adm1n-pw",
				"--apply", "-f", pqb.getPath()};

		String out = dir.run(1, apply);
		assertTrue(out, out.contains("There are more active Port-Based IgnoreFilters than are allocated in the SCE box"));

		v6.setValue("5060,10000");
		PolicyAPI.savePolicy(policy, pqb);
		out = dir.run(0, apply);
		assertTrue(out, out.contains("applying service configuration to SCE ... "));
		File log = new File(root, "system/p3hidden/um/logs/se-agent.log");
		String applied = AgentProcess.read(log);
		assertTrue(applied, applied.contains("OS fingerprinting settings: {GXReport=0, OFP=1, flush_interval=0, "
				+ "nat_detect_window=10, sample_interval=10, sample_period=30, scan_port=8080}"));
		assertTrue(applied, applied.contains("type 1/0 protocol 17 ports 0-65535 5060-5060;"));
		assertTrue(applied, applied.contains("type 0/1 protocol 17 ports 0-65535 10000-10000;"));
		assertTrue(applied, applied.contains("protocol 17 ports 0-65535 53-53;"));
	}

	/** The SE agent on the device stand-in, on free ports, with a level-10 password and the application assigned. */
	private void startSeAgent(String... settings) throws Exception {
		root = dir.root("se");
		port = AgentProcess.freePort();
		File cfg = new File(root, "system/p3hidden/um/config/p3se.cfg");
		AgentProcess.edit(cfg, "port=14374", "port=" + port);
		AgentProcess.edit(cfg, "port=33001", "port=" + AgentProcess.freePort());
		String[] options = {"-Dse.root=" + root + File.separator, "-Dstandin.device.password.10=Adm1n-pw",
				"-Dstandin.device.application=" + new File(root, "applications/engage.sli"), "StartSE"};
		String[] all = new String[settings.length + options.length];
		System.arraycopy(settings, 0, all, 0, settings.length);
		System.arraycopy(options, 0, all, settings.length, options.length);
		dir.start(port, all);
		for (long end = System.currentTimeMillis() + 60000; !dir.output().contains("-- startup agent complete");) {
			assertTrue("agent did not start: " + dir.output(), System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
	}
}
