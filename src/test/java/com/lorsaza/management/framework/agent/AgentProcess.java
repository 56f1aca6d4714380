package com.lorsaza.management.framework.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: an agent started from its main class as a child process, on a copy of a shipped agent root
 * (target/classes/agentroot/NAME) in a directory of its own, and the commands run against it.
 */
public class AgentProcess {

    public final File dir;
    public Process process;

    public AgentProcess() throws Exception {
        dir = Files.createTempDirectory("agent").toFile();
    }

    /** Copies the agent root NAME into the directory and returns the copy. */
    public File root(String name) throws Exception {
        File root = new File(dir, name);
        // The agent root is read through a file URI, so it must be a directory on disk, not an
        // entry in a jar.
        copy(new File(AgentProcess.class.getResource("/agentroot/" + name).toURI()).toPath(), root.toPath());
        return root;
    }

    /** Replaces text in a file of the copied agent root. */
    public static void edit(File f, String from, String to) throws Exception {
        String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
        // Fails when the text is absent, so a changed shipped file cannot leave the edit silently
        // undone.
        assertTrue(f + " has no " + from, text.contains(from));
        Files.write(f.toPath(), text.replace(from, to).getBytes("UTF-8"));
    }

    /** Starts the main class with the JVM options and waits until the agent accepts connections on the port. */
    public void start(int port, String... optionsAndMain) throws Exception {
        // Output goes to agent.out rather than a pipe, so the agent never blocks on an unread pipe
        // and output() can read it at any time.
        process = new ProcessBuilder(java(optionsAndMain)).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "agent.out")).start();
        long end = System.currentTimeMillis() + 90000;
        while (true) {
            // Checked every round, so an agent that dies fails at once and shows what it printed.
            assertTrue("agent exited: " + output(), process.isAlive());
            try {
                // A connection that succeeds is the sign of readiness. It is closed straight away.
                new Socket("localhost", port).close();
                return;
            } catch (Exception notYet) {
                assertTrue("agent did not open port " + port, System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
        }
    }

    /** What the agent printed so far. */
    public String output() throws Exception {
        return read(new File(dir, "agent.out"));
    }

    /** Runs a command (main class and arguments) in the directory, checks its exit code, returns its output. */
    public String run(int exitCode, String... mainAndArgs) throws Exception {
        Process p = new ProcessBuilder(java(mainAndArgs)).directory(dir).redirectErrorStream(true).start();
        // Closing stdin makes a command that reads input see end of stream instead of waiting.
        p.getOutputStream().close();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads to end of stream before waitFor, so the child never blocks writing into a full
        // pipe.
        for (int n; (n = in.read(buf)) > 0;) {
            b.write(buf, 0, n);
        }
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        // The output is the failure message, so a wrong exit code shows what the command printed.
        assertEquals(b.toString(), exitCode, p.exitValue());
        return b.toString();
    }

    /** Kills the agent if it still runs and removes the directory. */
    public void cleanUp() throws Exception {
        if (process != null) {
            // Waits after the kill, so the process has ended before its directory is deleted.
            process.destroyForcibly().waitFor(30, TimeUnit.SECONDS);
        }
        delete(dir);
    }

    /**
     * The port is free when checked, but the socket is closed before returning.
     */
    public static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    public static String read(File f) throws Exception {
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    private static List<String> java(String... args) {
        // Same JVM and classpath as the test. The export opens com.sun.jmx.mbeanserver to
        // classpath code.
        List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java")
                .getPath(), "--add-exports", "java.management/com.sun.jmx.mbeanserver=ALL-UNNAMED", "-cp",
                System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(args));
        return cmd;
    }

    /**
     * Files.copy fails when the target exists, so root(name) works once per name on each instance.
     */
    private static void copy(Path from, Path to) throws Exception {
        if (Files.isDirectory(from)) {
            Files.createDirectories(to);
            for (File f : from.toFile().listFiles()) {
                copy(f.toPath(), to.resolve(f.getName()));
            }
        } else {
            Files.copy(from, to);
        }
    }

    private static void delete(File f) {
        // listFiles gives null for a plain file, which ends the recursion.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
