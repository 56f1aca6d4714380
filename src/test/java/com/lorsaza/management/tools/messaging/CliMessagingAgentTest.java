package com.lorsaza.management.tools.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.lorsaza.management.common.NameValuePair;

import standin.device.SceCliDevice;

public class CliMessagingAgentTest {

    private SceCliDevice device;
    private PrintStream oldOut;

    @Before
    public void startDevice() throws Exception {
        oldOut = System.out;
        System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
        device = new SceCliDevice(0, "secret", true);
        Thread t = new Thread(device);
        t.setDaemon(true);
        t.start();
    }

    @After
    public void stopDevice() throws Exception {
        device.close();
        System.setOut(oldOut);
    }

    /** The agent logs in to the device, sets a tunable of a slot and reads it back. */
    @Test
    public void setsAndReadsTunablesOnTheDevice() throws Exception {
        CliMessagingAgent agent = new CliMessagingAgent();
        int h = agent.connectToSanityBox("localhost", device.getPort());
        agent.setAuthorizationLevel(h, 15, "secret");
        agent.setTunableValue(h, "max_flows", 1, "500");
        assertEquals("500", agent.getTunableValue(h, "max_flows", 1));
        Vector changed = agent.getAllTunablesThatAreNotDefault(h, 1);
        assertEquals(1, changed.size());
        NameValuePair p = (NameValuePair) changed.get(0);
        assertEquals("max_flows", p.getName());
        assertEquals("500", p.getValue());
        agent.disconnectFromSanityBox(h);
    }

    /** After a reconnect, a tunable is set again in the slot's interface mode of the new session. */
    @Test
    public void reconnectStartsTheNewSessionAtTheRoot() throws Exception {
        CliMessagingAgent agent = new CliMessagingAgent();
        int h = agent.connectToSanityBox("localhost", device.getPort());
        agent.setAuthorizationLevel(h, 15, "secret");
        agent.setTunableValue(h, "max_flows", 1, "500");
        agent.reconnect(h, 0, 0);
        agent.setTunableValue(h, "max_flows", 1, "600");
        assertEquals("600", agent.getTunableValue(h, "max_flows", 1));
        agent.disconnectFromSanityBox(h);
    }

    /** A refused password and an unknown tunable come back as messaging errors. */
    @Test
    public void deviceErrorsBecomeMessagingExceptions() throws Exception {
        CliMessagingAgent agent = new CliMessagingAgent();
        int h = agent.connectToSanityBox("localhost", device.getPort());
        try {
            agent.setAuthorizationLevel(h, 15, "wrong");
            fail("wrong password accepted");
        } catch (MessagingException e) {
            assertEquals("Wrong password", e.getMessage());
        }
        agent.setAuthorizationLevel(h, 15, "secret");
        try {
            agent.getTunableValue(h, "no_such", 1);
            fail("unknown tunable read");
        } catch (MessagingException e) {
            assertEquals("Tunable not found", e.getMessage());
        }
        agent.disconnectFromSanityBox(h);
    }

    /** The generic agent's main logs in, runs its commands and answers the device's question. */
    @Test
    public void genericAgentMainTalksToTheDevice() throws Exception {
        SceCliDevice plain = new SceCliDevice(0, "<password>", false);
        Thread t = new Thread(plain);
        t.setDaemon(true);
        t.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        System.setProperty("com.lorsaza.cli.host", "localhost");
        System.setProperty("com.lorsaza.cli.port", Integer.toString(plain.getPort()));
        try {
            GenericCliMessagingAgent.main(new String[0]);
        } finally {
            System.clearProperty("com.lorsaza.cli.host");
            System.clearProperty("com.lorsaza.cli.port");
            plain.close();
        }
        String text = out.toString();
        assertTrue(text, text.contains("connected to the cli"));
        assertTrue(text, text.contains("final result:configure enable exit interface set show tunable"));
        assertTrue(text, text.contains("sending command:y"));
    }

    /** Waiting for a prompt on a connection that the device closes ends in an error, not in endless polling. */
    @Test(timeout = 30000)
    public void waitOnAClosedConnectionFails() throws Exception {
        try (java.net.ServerSocket server = new java.net.ServerSocket(0)) {
            CliConnection connection = new CliConnection("localhost", server.getLocalPort());
            server.accept().close();
            try {
                connection.wait("login:");
                fail("waited on a closed connection without an error");
            } catch (java.io.IOException e) {
                assertEquals("Connection closed.", e.getMessage());
            }
        }
    }

    /** An afternoon time is sent to the box in 24-hour form. */
    @Test
    public void setTimeCommandUsesTheTwentyFourHourClock() {
        Calendar c = new GregorianCalendar(2026, Calendar.JANUARY, 15, 14, 30, 0);
        String cmd = CliMessagingAgent.formatSetTimeCliCommand(c.getTime());
        assertTrue(cmd, cmd.startsWith("clock set 14:30:00 15 "));
    }

    /** The free space is read from a "dir" listing whose free-space line begins with the number. */
    @Test
    public void freeSpaceIsReadFromTheLineThatBeginsWithTheNumber() throws Exception {
        java.lang.reflect.Method m = CliMessagingAgent.class.getDeclaredMethod("extractFreeSpaceFromDirOutput", String.class);
        m.setAccessible(true);
        assertEquals(65081344L, m.invoke(new CliMessagingAgent(), "File list for /tffs0/\n65081344 total bytes free"));
    }

    /** The hour offset the box reports becomes the zone's offset. */
    @Test
    public void timeZoneOffsetIsReadInHours() {
        assertEquals(2 * 60 * 60 * 1000,
                CliMessagingAgent.extractTimeZoneFromOutput("Time zone: IST hours: 2").getRawOffset());
    }
}
