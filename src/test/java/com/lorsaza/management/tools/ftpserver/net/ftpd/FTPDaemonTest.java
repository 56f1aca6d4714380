package com.lorsaza.management.tools.ftpserver.net.ftpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.lorsaza.management.common.FTPUtils;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPClient;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPConnectMode;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPException;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPTransferType;
import com.lorsaza.management.tools.ftpserver.util.match.FileMatchingFilter;

public class FTPDaemonTest {

    private File home;
    private File outside;
    private File local;
    private FTPDaemon daemon;

    @Before
    public void startDaemon() throws Exception {
        home = Files.createTempDirectory("ftphome").toFile();
        outside = File.createTempFile("ftpoutside", ".txt");
        local = File.createTempFile("ftplocal", ".txt");
        write(new File(home, "report.txt"), "line one\nline two\n");
        write(outside, "secret");
        daemon = new FTPDaemon(0);
        daemon.addUser(new FTPDUser("tester", "pw", home.getAbsolutePath(), true));
        daemon.start();
    }

    @After
    public void stopDaemon() throws Exception {
        daemon.stopDaemon();
        for (File f : home.listFiles())
            f.delete();
        home.delete();
        outside.delete();
        local.delete();
    }

    private static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    private FTPClient login(FTPConnectMode mode) throws Exception {
        FTPClient client = new FTPClient("localhost", daemon.getPort());
        client.login("tester", "pw");
        client.setConnectMode(mode);
        client.setType(FTPTransferType.BINARY);
        return client;
    }

    /** The daemon serves a file of the user's home to an FTP client, in passive and active mode. */
    @Test
    public void servesAFileToAClient() throws Exception {
        FTPClient client = login(FTPConnectMode.PASV);
        client.get(local.getAbsolutePath(), "report.txt");
        client.quit();
        assertEquals("line one\nline two\n", new String(Files.readAllBytes(local.toPath())));

        client = login(FTPConnectMode.ACTIVE);
        client.put(local.getAbsolutePath(), "copy.txt");
        client.quit();
        assertEquals("line one\nline two\n", new String(Files.readAllBytes(new File(home, "copy.txt").toPath())));
    }

    /** A wrong password is refused with 530, and a home-only user cannot read outside the home. */
    @Test
    public void refusesBadPasswordAndPathsOutsideTheHome() throws Exception {
        FTPClient client = new FTPClient("localhost", daemon.getPort());
        try {
            client.login("tester", "wrong");
            fail("logged in with a wrong password");
        } catch (FTPException e) {
            assertEquals(530, e.getReplyCode());
        }
        client.quit();

        client = login(FTPConnectMode.PASV);
        try {
            client.get(local.getAbsolutePath(), outside.getAbsolutePath());
            fail("read a file outside the home");
        } catch (FTPException e) {
            assertEquals(550, e.getReplyCode());
        }
        try {
            client.chdir("..");
            client.get(local.getAbsolutePath(), outside.getName());
            fail("read a file above the home");
        } catch (FTPException e) {
            assertEquals(550, e.getReplyCode());
        }
        client.quit();
        assertTrue(outside.exists());
    }

    /** An ftp URL is checked by logging in to it; its user and password are kept out of logs. */
    @Test
    public void ftpUrlIsTestedAndItsPasswordHidden() throws Exception {
        String url = "ftp://tester:pw@localhost:" + daemon.getPort() + "/support.zip";
        FTPUtils.testFtpUrl(url);
        try {
            FTPUtils.testFtpUrl("ftp://tester:bad@localhost:" + daemon.getPort() + "/support.zip");
            fail("bad password accepted");
        } catch (FTPException e) {
            assertEquals(530, e.getReplyCode());
        }
        assertEquals("ftp://localhost:" + daemon.getPort() + "/support.zip", FTPUtils.extractFTPSecurityData(url));
        assertEquals("subs.csv", FTPUtils.extractFTPSecurityData("subs.csv"));
    }

    /** In ASCII mode a line feed at the start of the file gets its carriage return too. */
    @Test
    public void asciiDownloadEndsEveryLineWithCrLf() throws Exception {
        File f = new File(home, "blank.txt");
        write(f, "\nline\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new VirtualFile(f.getAbsolutePath(), null, true, daemon).read(out, FTPDConnection.MODE_ASCII, 0);
        assertEquals("\r\nline\r\n", out.toString());
    }

    /** A one-member set followed by more pattern text matches a fitting name. */
    @Test
    public void namePatternWithASingleMemberSetMatches() {
        assertTrue(new FileMatchingFilter("[r]eport.txt").accept(home, "report.txt"));
    }
}
