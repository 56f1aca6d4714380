/*
 * Starts one SM agent process for the whole class from a copy of the bundled agent root. Each port
 * line in the copied p3sm.cfg is given a free port, and the data repository is pointed at a new
 * in-memory store. All tests share one PRPC session and SubscriberManagerApi on the RPC server
 * port, so each test uses its own names and addresses and removes what it added for the other
 * tests' lookups. Teardown logs out, stops the process, deletes the copied root, and deletes
 * stats/ only if this run created it.
 */
package com.lorsaza.management.smm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorsaza.management.api.QuotaManagerApi;
import com.lorsaza.management.common.KeyValuesMapper;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.smm.ssu.SSUApi;
import com.lorsaza.management.smm.ssu.SSUApiFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import javax.management.Attribute;
import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SM's subscriber jobs, each through the running SM agent (StartServer in its own process, on
 * an agent root made here whose subscriber database is an in-memory data store), as its clients
 * call it over PRPC: subscribers, domains, login and logout, VPNs, quota, import and export.
 */
public class SmJobsTest {

    private static final short IP = SubscriberMappings.TYPE_IP;

    private static Path root;
    /**
     * The agent's JVM, started in startSm and stopped in stopSm.
     */
    private static Process sm;
    /**
     * RPC server port, taken from the rewritten port line of the [RPC.Server] section; stays 0
     * until startSm sets it.
     */
    private static int port;
    private static RpcSessionObjectImpl session;
    private static SubscriberManagerApi api;
    /** the RPC client keeps its statistics under stats/ in the working directory */
    private static final File STATS = new File("stats");
    /**
     * Recorded before anything runs, so stopSm deletes stats/ only when this run created it.
     */
    private static boolean statsExisted;

    @BeforeClass
    public static void startSm() throws Exception {
        statsExisted = STATS.exists();
        root = Files.createTempDirectory("smroot");
        // The bundled root is turned into a file path, so the classpath must hold it as a
        // directory, not inside a jar.
        Path agentRoot = new File(SmJobsTest.class.getResource("/agentroot/sm").toURI()).toPath();
        try (Stream<Path> files = Files.walk(agentRoot)) {
            // Files.walk gives a directory before its contents, so each directory exists before
            // files are copied into it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = root.resolve(agentRoot.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(to);
                else
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // free ports for the agent's servers, and a data store of this run only
        Path cfg = root.resolve("config/p3sm.cfg");
        String text = new String(Files.readAllBytes(cfg), "UTF-8");
        StringBuilder out = new StringBuilder();
        // Starts empty, so a port line before any header still gets a free port but is never taken
        // as the RPC port.
        String section = "";
        for (String line : text.split("\n")) {
            // Keeps the most recent header, so each port line is judged by the section it sits in.
            if (line.trim().startsWith("["))
                section = line.trim();
            // Matches a trimmed line that is one key ending in "port" with a decimal value, such
            // as "rmi_port=1099"; lines with other characters in the key are left as they are.
            if (line.trim().matches("[A-Za-z_]*port\\s*=\\s*\\d+")) {
                int free = freePort();
                // Only this port is kept, since the readiness check and every client session
                // connect to it.
                if (section.equals("[RPC.Server]"))
                    port = free;
                // Keeps the key and the "=", and replaces the rest, so "port = 1099" becomes "port
                // =" followed by the new number.
                line = line.substring(0, line.indexOf('=') + 1) + free;
            }
            out.append(line).append('\n');
        }
        // nanoTime makes the store name different on each run, so the tests start from an empty
        // store.
        String dsn = "mem:smjobs" + System.nanoTime();
        // The local store takes the main name with "_local" appended.
        out.append("\n[Data Repository]\nmain_dsn=").append(dsn).append("\nlocal_dsn=").append(dsn).append("_local\n");
        Files.write(cfg, out.toString().getBytes("UTF-8"));

        // Runs the agent in a separate JVM on this test's classpath, exports the
        // com.sun.jmx.mbeanserver package to classpath code, and passes the copied root, ending in
        // a separator, as the file manager's default path.
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-exports", "java.management/com.sun.jmx.mbeanserver=ALL-UNNAMED",
                "-Dcom.lorsaza.filemanager.defaultPath=" + root + File.separator,
                "-cp", System.getProperty("java.class.path"), "com.lorsaza.management.StartServer");
        // Relative paths the agent writes, such as the stats/log/statslog file read by
        // statisticsDumpToFile, land under the copied root.
        pb.directory(root.toFile());
        pb.redirectErrorStream(true);
        // Captured so the startup failure message below can show the agent's output.
        pb.redirectOutput(root.resolve("sm.out").toFile());
        sm = pb.start();
        long end = System.currentTimeMillis() + 120000;
        // Polls every 500 ms until the RPC port accepts a TCP connection. It gives up when the
        // process has exited or 120 s have passed.
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (!sm.isAlive() || System.currentTimeMillis() > end)
                    throw new IllegalStateException("the SM did not start:\n"
                            + new String(Files.readAllBytes(root.resolve("sm.out")), "UTF-8"));
                Thread.sleep(500);
            }
        }
        // The one session shared by every test and by the api below; stopSm logs it out.
        session = new RpcSessionObjectImpl("SmJobsTest", "127.0.0.1", port, 60000L, false, true);
        api = SmmApiFactory.createSubscriberManagerApi(session);
    }

    /**
     * The OS picks an unused port and the socket closes at once, so the port is only likely to
     * stay free until the agent binds it.
     */
    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @AfterClass
    public static void stopSm() throws Exception {
        // Logs out while the agent is still running, before the process is destroyed.
        if (session != null)
            session.logout();
        if (sm != null) {
            sm.destroy();
            // destroy asks for a normal exit; after 60 s without one, the process is killed and
            // waited for.
            if (!sm.waitFor(60, java.util.concurrent.TimeUnit.SECONDS))
                sm.destroyForcibly().waitFor();
        }
        delete(root);
        if (!statsExisted)
            delete(STATS.toPath());
    }

    /**
     * Reverse path order puts children ahead of their parent, so each directory is empty when it
     * is deleted. A null or missing path does nothing, and failed deletes are ignored.
     */
    private static void delete(Path dir) throws IOException {
        if (dir != null && Files.exists(dir))
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
    }

    @Test
    public void subscriberAddUpdateQueryRemove() throws Exception {
        api.addSubscriber("alice", new String[] {"10.1.1.1"}, new short[] {IP}, null, null,
                new String[] {"zone"}, new String[] {"11"}, "subscribers");
        assertTrue(api.subscriberExists("alice"));
        assertEquals("alice", api.getSubscriberNameByMapping("10.1.1.1", IP, "subscribers"));
        assertEquals("11", api.getCustomProperty("alice", "zone"));

        api.setCustomProperty("alice", "zone", "12");
        api.login("alice", new String[] {"10.1.1.2"}, new short[] {IP}, null, null, "subscribers", true, -1);
        assertEquals("12", api.getCustomProperty("alice", "zone"));
        assertEquals("alice", api.getSubscriberNameByMapping("10.1.1.2", IP, "subscribers"));
        assertEquals("alice", api.getSubscriberNameByMapping("10.1.1.1", IP, "subscribers"));

        assertTrue(api.removeSubscriber("alice"));
        assertFalse(api.subscriberExists("alice"));
        assertNoSubscriberOf("10.1.1.1");
        // fail throws an AssertionError, which the Exception catch does not take, so a second
        // remove that succeeds still fails the test.
        try {
            api.removeSubscriber("alice");
            fail("removed a subscriber that does not exist");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("does not exist"));
        }
    }

    /** A subscriber's attributes go to the SM and come back with him (the API passes the Subscriber serialized). */
    @Test
    public void subscriberAttributesTravelWithTheSubscriber() throws Exception {
        // Uses SmmApi rather than SubscriberManagerApi, so a whole Subscriber with the attribute
        // color=blue is sent to the SM and read back.
        SmmApi smm = SmmApiFactory.createSmmApi(session);
        smm.introduce(Subscriber.createSubscriber(new SubscriberName("fern"),
                new SubscriberMappings(new String[] {"10.1.2.1"}, new short[] {IP}), null, null, null, null,
                new String[] {"color"}, new String[] {"blue"}), "subscribers");
        try {
            assertEquals("blue", smm.getSubscriber(new SubscriberName("fern")).getAttributValue("color"));
        } finally {
            // In finally, so fern never stays behind for later tests.
            api.removeSubscriber("fern");
        }
    }

    /**
     * Passes only when the lookup throws the SM's not-found message for this exact address; any
     * other error fails the assertion.
     */
    private static void assertNoSubscriberOf(String ip) {
        try {
            api.getSubscriberNameByMapping(ip, IP, "subscribers");
            fail("a subscriber still holds " + ip);
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("does not exist in the subscriber database for the mapping " + ip));
        }
    }

    @Test
    public void domains() throws Exception {
        // Expects the copied configuration to define exactly one domain, subscribers.
        assertArrayEquals(new String[] {"subscribers"}, SmmApiFactory.createSmmApi(session).getAllSubscriberDomains());
        api.addSubscriber("bob", new String[] {"10.2.0.1"}, new short[] {IP}, null, null, null, null, "subscribers");
        assertEquals("subscribers", api.getSubscriberDomain("bob"));
        try {
            // A refused add into an unknown domain must name that domain in its message and leave
            // no subscriber behind, as checked next.
            api.addSubscriber("carl", new String[] {"10.2.0.2"}, new short[] {IP}, null, null, null, null, "nosuch");
            fail("added a subscriber to a domain that does not exist");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("nosuch"));
        }
        assertFalse(api.subscriberExists("carl"));
        api.removeSubscriber("bob");
    }

    @Test
    public void loginAndLogout() throws Exception {
        // Login with no earlier add creates dora. Logout clears her mapping and login state but
        // keeps the record, so removeSubscriber is still needed.
        api.login("dora", new String[] {"10.3.0.1"}, new short[] {IP}, null, null, "subscribers", true, -1);
        assertTrue(api.subscriberLoggedIn("dora"));
        assertTrue(api.logout("dora", new String[] {"10.3.0.1"}, new short[] {IP}));
        assertFalse(api.subscriberLoggedIn("dora"));
        assertTrue(api.subscriberExists("dora"));
        assertNoSubscriberOf("10.3.0.1");
        api.removeSubscriber("dora");
    }

    @Test
    public void vpns() throws Exception {
        api.vpnLogin("vpnA", new String[] {"5"}, new short[] {VpnMappings.TYPE_VLAN}, "subscribers");
        assertTrue(api.vpnExists("vpnA"));
        // Expects vpnA to be the only VPN, so no other test may leave a VPN behind.
        assertEquals(Arrays.asList("vpnA"), Arrays.asList(api.getVpnNames(null, 10, null)));
        assertTrue(api.vpnLogout("vpnA", new String[] {"5"}, new short[] {VpnMappings.TYPE_VLAN}));
        api.removeVpn("vpnA");
        assertFalse(api.vpnExists("vpnA"));
    }

    @Test
    public void quota() throws Exception {
        api.addSubscriber("erin", new String[] {"10.4.0.1"}, new short[] {IP}, null, null, null, null, "subscribers");
        // Opens its own connection to the agent's RPC port rather than using the shared session,
        // and disconnects in finally.
        QuotaManagerApi quota = new QuotaManagerApi("SmJobsTest");
        quota.connect("127.0.0.1", port);
        try {
            assertEquals(0, quota.getBreachedSubscriberNames(null, 10).length);
            try {
                // erin was added with no quota, so a quota change must be refused with the
                // no-quota message.
                quota.addSubscriberQuota("erin", 1, 1000);
                fail("changed the quota of a subscriber that has none");
            } catch (Exception e) {
                assertTrue(e.getMessage(), e.getMessage().contains("No quota information exists for subscriber erin"));
            }
            try {
                quota.replenishSubscriberQuota("nobody");
                fail("replenished the quota of a subscriber that does not exist");
            } catch (Exception e) {
                assertTrue(e.getMessage(), e.getMessage().contains("does not exist"));
            }
        } finally {
            quota.disconnect();
            api.removeSubscriber("erin");
        }
    }

    /** With the statistics file on and a new frequency, a direct dump answers and writes the counters under stats/. */
    @Test(timeout = 60000)
    public void statisticsDumpToFile() throws Exception {
        ObjectName stats = new ObjectName("Framework:name=Statistics");
        session.setAttribute(stats, new Attribute("isStatsFileEnabled", Boolean.TRUE));
        // After the frequency is changed, four direct dumps must fill the statistics file. Growth
        // during the 5 s wait that follows, with no further calls, comes from dumps the agent
        // schedules itself.
        session.setAttribute(stats, new Attribute("statsFileFrequency", 2));
        for (int i = 0; i < 4; i++)
            session.invoke(stats, "dumpToFile", new Object[0], new String[0]);
        File file = root.resolve("stats/log/statslog").toFile();
        assertTrue(file + " holds no counters", file.length() > 0);
        long written = file.length();
        Thread.sleep(5000);
        assertTrue("the scheduled dumps stopped", file.length() > written);
    }

    @Test
    public void importAndExport() throws Exception {
        // Kept under the copied root, so stopSm deletes them.
        File in = root.resolve("in.csv").toFile();
        File out = root.resolve("out.csv").toFile();
        try (FileWriter w = new FileWriter(in)) {
            // A comment line, one mapping with an explicit /32 and one without.
            w.write("# name, mappings\nfred,10.5.0.1/32\ngina,10.5.0.2\n");
        }
        SSUApi ssu = SSUApiFactory.createSSUApi(session);
        ssu.importFromFile(in.getPath(), false, null, root.resolve("import-results.txt").toString(), null, false);
        assertTrue(api.subscriberExists("fred"));
        assertEquals("gina", api.getSubscriberNameByMapping("10.5.0.2", IP, "subscribers"));

        ssu.exportToFile(out.getPath(), null, null, null, root.resolve("export-results.txt").toString(), null, false, null);
        List<String> lines = Files.readAllLines(out.toPath());
        assertTrue(lines.toString(), lines.contains("fred,10.5.0.1/32"));
        // The export writes gina's address with /32 even though it was imported without one.
        assertTrue(lines.toString(), lines.contains("gina,10.5.0.2/32"));
        api.removeSubscriber("fred");
        api.removeSubscriber("gina");
    }

    /** A LEG that reconnects while its domains are being cleared does not hang the failure handler. */
    @Test(timeout = 60000)
    public void legReconnectDuringClearDoesNotHang() throws Exception {
        // Runs without the agent: a stub SmmMbean maps leg1 to domain d, asks for mappings to be
        // cleared with no timeout, and its clearDomain releases the latch and then holds the clear
        // for one second.
        final CountDownLatch clearing = new CountDownLatch(1);
        final KeyValuesMapper legs = new KeyValuesMapper();
        legs.addValuesString("leg1", "d");
        LEGLinkFailureHandler handler = new LEGLinkFailureHandler(new SmmMbean() {
            KeyValuesMapper getLEGDomainsMappings() { return legs; }
            public int getLEGLinkFailTimeout() { return 0; }
            public boolean getClearMappingOnLEGLinkFail() { return true; }
            public String[] getSubscriberDomainNames() { return new String[] {"d"}; }
            public void clearDomain(String domain, int operation) {
                clearing.countDown();
                try { Thread.sleep(1000); } catch (InterruptedException e) { }
            }
        });
        handler.onLEGFail("leg1");
        // Waits until the clear of d is underway, so the stop request below arrives in the middle
        // of it.
        clearing.await();
        // The stop runs on its own daemon thread, so a hang shows as a thread still alive after 10
        // s and does not keep the JVM from exiting.
        Thread reconnect = new Thread(() -> handler.requestLEGOperationStop("leg1"));
        reconnect.setDaemon(true);
        reconnect.start();
        reconnect.join(10000);
        assertFalse("the reconnect hangs", reconnect.isAlive());
    }
}
