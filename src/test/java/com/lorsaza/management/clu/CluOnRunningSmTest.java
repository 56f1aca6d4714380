/*
 * Runs clu commands as separate invocations against one SM agent, checking their exit codes and
 * output text. RunningSm starts the agent once for the whole class and stops it afterwards. The
 * helpers ok and assertContains carry most checks: ok requires exit code "0" and returns the
 * output so a test can search it. All tests share the one agent, so subscribers, VPNs and files
 * made in one test remain for the others. Some setup goes through the agent's MBean operation or
 * through files written under sm.root instead of through clu.
 */
package com.lorsaza.management.clu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.SubscriberName;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The clu commands in their normal use, run as a user runs them (the clu program, from the agent
 * root's directory) against the running SM agent, on subscribers, VPNs and files made here.
 */
public class CluOnRunningSmTest {

	/**
	 * The one agent every test uses. It stays null if the constructor or start throws, and stopSm
	 * checks for that.
	 */
	private static RunningSm sm;

	@BeforeClass
	public static void startSm() throws Exception {
		// The value start returns becomes the shared agent, so sm is only assigned once start has
		// succeeded.
		sm = new RunningSm("").start();
	}

	@AfterClass
	public static void stopSm() throws Exception {
		// When startup failed, sm was never assigned. The check keeps teardown from adding a
		// NullPointerException on top of the startup error.
		if (sm != null)
			sm.stop();
	}

	/**
	 * sm.clu returns the exit code as text in element 0 and the output in element 1. A code other
	 * than "0" fails the test, with the command line and its output as the message; otherwise the
	 * output is returned for searching.
	 */
	private static String ok(String... args) throws Exception {
		String[] r = sm.clu(args);
		assertEquals(String.join(" ", args) + ": " + r[1], "0", r[0]);
		return r[1];
	}

	/**
	 * Every part must appear in the text, and the whole text is the failure message so a mismatch
	 * shows what was printed.
	 */
	private static void assertContains(String text, String... parts) {
		for (String part : parts)
			assertTrue(text, text.contains(part));
	}

	/** p3subs --show-attributes shows the named attributes of a subscriber. */
	@Test
	public void showAttributes() throws Exception {
		// Ivy is created through the SMM MBean's introduce operation rather than clu, with one IP
		// mapping and the attribute color=blue, so that clu only has to read the attribute. The
		// last array gives the parameter type names that invoke needs to pick the operation.
		sm.invoke("SMM:name=SMM", "introduce", new Object[] { Subscriber.createSubscriber(new SubscriberName("ivy"),
				new SubscriberMappings(new String[] { "10.1.5.1" }, new short[] { SubscriberMappings.TYPE_IP }), null, null, null,
				null, new String[] { "color" }, new String[] { "blue" }), "subscribers" },
				new String[] { Subscriber.class.getName(), "java.lang.String" });
		assertContains(ok("p3subs", "--show-attributes", "-s", "ivy", "--attribute", "color"), "color=blue");
	}

	/** p3subs --show-attributes of a subscriber who has no attributes says that the attribute does not exist. */
	@Test
	public void showAttributesOfASubscriberWithoutAttributes() throws Exception {
		// Jay is added with no attributes, so asking for color has nothing to find.
		ok("p3subs", "--add", "-s", "jay", "-d", "subscribers");
		String[] r = sm.clu("p3subs", "--show-attributes", "-s", "jay", "--attribute", "color");
		// Exit code 1 is expected here, so the test calls sm.clu directly instead of ok.
		assertEquals(r[1], "1", r[0]);
		assertContains(r[1], "property color does not exist");
	}

	/** p3subs, p3subsdb, p3domains and p3vpn change and show the SM's subscribers, domains and VPNs. */
	@Test
	public void subscribersDomainsAndVpns() throws Exception {
		ok("p3subs", "--add", "-s", "alice", "-d", "subscribers");
		ok("p3subs", "--set", "-s", "alice", "--ip", "10.1.1.1", "-d", "subscribers");
		ok("p3subs", "--set", "-s", "alice", "-p", "packageId=3");
		assertContains(ok("p3subs", "--show", "--ip", "10.1.1.1", "-d", "subscribers"), "Name:\t\talice",
				"Domain:\t\tsubscribers", "IP: 10.1.1.1/32");
		assertContains(ok("p3subs", "--show-property", "-s", "alice", "-p", "packageId"), "packageId=3");
		// A missing subscriber gives exit code 1 and a message naming her.
		String[] r = sm.clu("p3subs", "--show", "-s", "nobody");
		assertEquals("1", r[0]);
		assertContains(r[1], "Subscriber 'nobody' does not exist");

		// The import file is written under the agent root and named without a path, so clu
		// resolves it from the directory it runs in. The file's one line yields one imported
		// subscriber, bob.
		sm.write("import.csv", "bob,10.2.0.1\n");
		assertContains(ok("p3subsdb", "--import", "-f", "import.csv"), "Imported 1 Subscriber(s).");
		assertContains(ok("p3subsdb", "--show-num"), "Total number of subscribers: 2");
		assertContains(ok("p3subsdb", "--show-all"), "alice", "bob");
		// The export target is given as an absolute path under sm.root and read back by its bare
		// name. Each row holds the name and the address with /32 appended.
		assertContains(ok("p3subsdb", "--export", "-o", new File(sm.root.toFile(), "export.csv").getPath()),
				"Exported 2 Subscriber(s).");
		assertContains(sm.read("export.csv"), "alice,10.1.1.1/32", "bob,10.2.0.1/32");

		assertContains(ok("p3domains", "--show-all"), "subscribers");
		assertContains(ok("p3domains", "--show", "-d", "subscribers"), "Domain 'subscribers' information", "Type: Subscriber");

		// The VPN corp is added to the subscribers domain and then found both in the full list and
		// by name.
		ok("p3vpn", "--add", "--vpn", "corp", "-d", "subscribers");
		assertContains(ok("p3vpn", "--show-all"), "corp");
		assertContains(ok("p3vpn", "--show", "--vpn", "corp"), "Name:\t\tcorp");
	}

	/** p3cable imports cable modems from a file into the SM. */
	@Test
	public void cableModemImport() throws Exception {
		// Each line of the cable modem file holds the modem's name, its domain and its address.
		// The import writes cm-import-results.txt in the agent root, and the modem then shows as a
		// subscriber named by its first field.
		sm.write("cm.csv", "00-11-22-33-44-55,subscribers,10.5.0.1\n");
		assertContains(ok("p3cable", "--import-cm", "-f", new File(sm.root.toFile(), "cm.csv").getPath()), "Imported 1 CM(s).");
		assertContains(sm.read("cm-import-results.txt"), "1 cable modem(s); 0 error(s).");
		assertContains(ok("p3subs", "--show", "-s", "00-11-22-33-44-55"), "Domain:\t\tsubscribers");
	}

	/** p3batch runs each line of its file as a clu command on one connection to the SM. */
	@Test
	public void batchFile() throws Exception {
		// The batch file mixes "\r\n" and "\n" line ends and has one blank line. Only the three
		// non-blank lines count as commands, and the output of the last one includes carl's
		// address.
		sm.write("batch.txt", "p3subs --add -s carl -d subscribers\r\n\r\np3subs --set -s carl --ip 10.3.0.1 -d subscribers\n"
				+ "p3subs --show -s carl\n");
		assertContains(ok("p3batch", "-f", "batch.txt"), "IP: 10.3.0.1/32", "batch file batch.txt: 3 commands performed");

		// The first line of bad.txt fails. The batch exits with code 1, and carl's details are
		// absent from the output because the second line's show output never appears.
		sm.write("bad.txt", "p3subs --show -s nobody-here\np3subs --show -s carl\n");
		String[] r = sm.clu("p3batch", "-f", "bad.txt");
		assertEquals(r[1], "1", r[0]);
		assertTrue(r[1], !r[1].contains("Name:\t\tcarl"));
	}

	/** The commands that show the state of the SM's parts, each on the running SM. */
	@Test
	public void agentPartsShowTheirState() throws Exception {
		// In each row, element 0 is a command line and the remaining elements are texts its output
		// must contain. The p3rpc row expects the port that sm.rpcPort reports.
		String[][] commands = {
				{ "p3agent --show", "Technician interface Information:", "Status:                  active" },
				{ "p3cable --show-dynamic-mode", "Dynamic (not imported) cable modems are DENIED" },
				{ "p3cluster --show", "topology : standalone", "state    : Active" },
				{ "p3ftp --show", "FTP server Information:", "Status:                  Not Active" },
				{ "p3inst --show-last", "package name:" },
				{ "p3ipdr --show", "IPDR LEG", "Active                                                 : FALSE" },
				{ "p3leasequery --show", "DHCP Lease-Query LEG:", "Property packageId: 60" },
				{ "p3net --show-all", "There are no network elements configured" },
				{ "p3qm --show-config", "Quota Manager is not active" },
				{ "p3qrdr --show", "Quota RDR Server:", "Max-limit: 8 connections" },
				{ "p3radius --show", "RADIUS Listener information", "running            : false" },
				{ "p3rdr --show", "RDR Server:", "Max-limit: 10 connections" },
				{ "p3rdrdhcp --show", "SCE-Sniffer DHCP LEG:" },
				{ "p3rdrdhcpv6 --show", "SCE-Sniffer DHCPV6 LEG:" },
				{ "p3rdrradius --show", "SCE-Sniffer RADIUS LEG:" },
				{ "p3redirect --show", "Redirect RDR Server:" },
				{ "p3rpc --show", "state: ONLINE", "port: " + sm.rpcPort() },
				{ "p3sm --sm-status", "SM is running.", "SM operational state is Active" },
				{ "p3soap --show", "SOAP LEG :", "Active:   false" },
				{ "p3v6leasequery --show", "DHCPV6 Lease-Query LEG:", "IA_NA Supported: true" },
		};
		for (String[] c : commands) {
			// Splitting on single spaces rebuilds the arguments, because no argument in the table
			// contains a space.
			String out = ok(c[0].split(" "));
			for (int i = 1; i < c.length; i++)
				assertTrue(c[0] + ": " + out, out.contains(c[i]));
		}
	}

	/** p3log extracts the SM's user log into a file on this machine. */
	@Test
	public void userLogExtract() throws Exception {
		// The log is extracted to an absolute path under the agent root and then read back by its
		// bare name.
		File out = new File(sm.root.toFile(), "userlog.csv");
		ok("p3log", "--extract", "-o", out.getPath());
		assertContains(sm.read("userlog.csv"), "SM: Agent started");
	}
}
