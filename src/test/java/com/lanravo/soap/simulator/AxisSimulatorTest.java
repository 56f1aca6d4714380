package com.lanravo.soap.simulator;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.axis.server.AxisServer;
import org.junit.Test;

public class AxisSimulatorTest {

    /**
     * main deploys the Bell and Cisco services on its own Axis server and queries them through the
     * Bell and Cisco query performers: the Bell adapter's current region gives the tier, the
     * Cisco subscriber gives its package.
     */
    @Test
    public void mainQueriesBothServicesThroughThePerformers() throws Exception {
        int port;
        // Port 0 lets the system choose a free port. Once the socket is closed, another process
        // could take that port before main binds it.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        File dir = Files.createTempDirectory("axis").toFile();
        File serverConfig = new File(dir, "server-config.wsdd");
        // the server keeps its deployed services in this file, starting from Axis' default one
        InputStream defaults = AxisServer.class.getResourceAsStream("server-config.wsdd");
        Files.copy(defaults, serverConfig.toPath());
        defaults.close();
        // Set before main runs, so its server starts from the copy in the temporary directory.
        System.setProperty("axis.ServerConfigFile", serverConfig.getPath());
        File stats = new File("stats");
        // A stats directory in the working directory is removed afterwards only if it was not
        // there before the run.
        boolean statsExisted = stats.exists();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main reports on System.out. Autoflush keeps the captured text complete even if main
        // throws.
        System.setOut(new PrintStream(printed, true));
        try {
            AxisSimulator.main(new String[] {
                    new File(AxisSimulator.class.getResource("bell-deploy.wsdd").toURI()).getParent(),
                    String.valueOf(port) });
        } finally {
            System.setOut(out);
            System.clearProperty("axis.ServerConfigFile");
            serverConfig.delete();
            dir.delete();
            if (!statsExisted)
                deleteTree(stats);
        }
        String text = printed.toString();
        // The whole printed output is the failure message, so a mismatch shows what main printed.
        assertTrue(text, text.contains("***** NICE_TIER"));
        assertTrue(text, text.contains("***** packageId 33"));
        assertTrue(text, !text.contains("Error occured"));
    }

    private static void deleteTree(File f) {
        // listFiles gives null for a plain file or a missing path; such a path is then just
        // deleted.
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                deleteTree(c);
        f.delete();
    }
}
