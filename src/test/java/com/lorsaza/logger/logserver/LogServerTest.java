package com.lorsaza.logger.logserver;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.apache.log4j.net.SocketAppender;
import org.junit.Test;

public class LogServerTest {

    /** The main starts the server on the configured port; an event sent by a client lands in its log file. */
    @Test
    public void mainReceivesAnEventFromAClient() throws Exception {
        File dir = Files.createTempDirectory("logserver").toFile();
        File log = new File(dir, "userlog.log");
        File conf = new File(dir, "server-log4j.properties");
        FileWriter w = new FileWriter(conf);
        // Backslash is the escape character in properties files, so Windows paths are written with
        // '/'.
        w.write("log4j.rootLogger=INFO, files\n"
                + "log4j.appender.files=org.apache.log4j.FileAppender\n"
                + "log4j.appender.files.File=" + log.getAbsolutePath().replace('\\', '/') + "\n"
                + "log4j.appender.files.layout=org.apache.log4j.PatternLayout\n"
                + "log4j.appender.files.layout.ConversionPattern=%p %c: %m%n\n");
        w.close();
        // Binding port 0 picks a free port. It is closed again so that the server can bind it,
        // which leaves a short window in which another process could take it.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        // main reads both properties, so they must be set before it runs.
        System.setProperty(LogServer.PORT_KEY, Integer.toString(port));
        System.setProperty(LogServer.LOG_CONF_KEY, conf.getAbsolutePath());

        LogServer.main(new String[0]);
        SocketAppender appender = new SocketAppender("localhost", port);
        Logger client = Logger.getLogger("test.client");
        client.addAppender(appender);
        try {
            assertTrue(LogServer.isActive(port));
            client.info("disk almost full");
            String text = "";
            // The event arrives over the socket and is written later. This polls for up to 100 ×
            // 50 ms = 5 s, and the file may not exist at first.
            for (int i = 0; i < 100 && !text.contains("disk almost full"); i++) {
                Thread.sleep(50);
                text = log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
            }
            // The layout "%p %c: %m%n" gives "INFO test.client: disk almost full".
            assertTrue(text, text.contains("INFO test.client: disk almost full"));
        } finally {
            client.removeAppender(appender);
            appender.close();
            LogServer.getLogServer(port).stop();
            System.clearProperty(LogServer.PORT_KEY);
            System.clearProperty(LogServer.LOG_CONF_KEY);
            log.delete();
            conf.delete();
            dir.delete();
        }
    }
}
