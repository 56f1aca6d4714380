package com.lorsaza.management.framework.ipdr.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.framework.ipdr.api.MessageNotifier;
import com.lorsaza.management.framework.ipdr.data.EncodedIPDRData;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The IPDR collector as the IPDR LEG sets it up through CollectorAPI, against an exporter played by the test
 * over IPDR/SP on this machine.
 */
public class CollectorAPITest {

    /**
     * The collector connects, starts the configured session, takes the exporter's template, and hands each DATA
     * record to the notifier as field name to value text (acknowledging it); stopping the collector ends the
     * flow and disconnects.
     */
    @Test
    public void collectorHandsTheExportersRecordsToTheNotifier() throws Exception {
        // The test plays the exporter, and the collector connects out to this loopback socket.
        ServerSocket exporter = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final BlockingQueue<Map<String, String>> records = new ArrayBlockingQueue<Map<String, String>>(10);
        CollectorAPI api = new CollectorAPI();
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("collectorAddress", "127.0.0.1");
        settings.put("collectorStartInterval", "0");
        settings.put("acceptTimeout", "5");
        settings.put("collectorProtocolVersion", "2");
        settings.put("vendorId", "SM");
        settings.put("localPort", "0");
        settings.put("backLogSize", "1");
        settings.put("udpDiscoveryPort", "0");
        settings.put("udpDiscoveryTimeout", "0");
        api.initConfig(settings);
        // Template 5 with field ids 1 to 3. Ids, type codes and names must equal those the test
        // sends in TEMPLATE_DATA below.
        api.buildTemplateConfig(5, 5);
        api.addFieldConfig(5, 1, 0x322, "CmtsIpv4Addr", true);
        api.addFieldConfig(5, 2, 0x723, "CmMacAddr", true);
        api.addFieldConfig(5, 3, 0x28, "RecType", true);
        api.addTemplateConfig();
        ExporterConfig e = api.buildExporterConfig((Inet4Address) InetAddress.getByName("127.0.0.1"));
        // Connects to the port the test's exporter socket actually got.
        ConnectionConfig con = api.addConnectionToExporter(e, exporter.getLocalPort(), 5, 0, 0, 0, 1, "active", "test");
        api.addExporterConfig();
        // Session 3: FLOW_START and every message after it carry this id.
        api.addTemplateToSession(api.addSessionToConnection(con, (byte) 3, "flows", "test session"), 5);

        api.startCollector(new MessageNotifier() {
            public void handleMessage(EncodedIPDRData data) {
                records.add(data.getFieldMap());
            }
        }).run();
        try {
            Socket s = exporter.accept();
            // A 10 s read timeout, so a missing message fails the test instead of hanging it.
            s.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            assertEquals(0x05, read(in)[0]); // CONNECT
            send(out, 0x06, 0, body(0, 0, "exporter")); // CONNECT_RESPONSE
            int[] flowStart = read(in);
            assertEquals(0x01, flowStart[0]); // FLOW_START
            assertEquals(3, flowStart[1]); // of session 3, as configured
            ByteArrayOutputStream t = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(t);
            // Template 5 is sent with the same three fields, ids and names as configured above.
            d.writeShort(1); // config id
            d.writeByte(0);
            d.writeInt(1);
            d.writeShort(5);
            string(d, "schema");
            string(d, "type");
            // Field count; it must equal the number of field() calls that follow.
            d.writeInt(3);
            field(d, 0x322, 1, "CmtsIpv4Addr");
            field(d, 0x723, 2, "CmMacAddr");
            field(d, 0x28, 3, "RecType");
            send(out, 0x10, 3, t.toByteArray()); // TEMPLATE_DATA
            assertEquals(0x13, read(in)[0]); // FINAL_TEMPLATE_DATA_ACK
            ByteArrayOutputStream ss = new ByteArrayOutputStream();
            d = new DataOutputStream(ss);
            d.writeInt(0);
            d.writeLong(0);
            d.writeLong(0);
            d.writeByte(1);
            d.writeInt(60); // ack time interval
            d.writeInt(1); // ack every record
            d.write(new byte[16]);
            send(out, 0x08, 3, ss.toByteArray()); // SESSION_START
            ByteArrayOutputStream r = new ByteArrayOutputStream();
            d = new DataOutputStream(r);
            // Values in template field order: a 4-byte IPv4 address, the MAC as an 8-byte long
            // whose low six bytes are expected as 00:11:22:33:44:55, and a length-prefixed string.
            d.write(new byte[] { 10, 0, 0, 1 });
            d.writeLong(0x001122334455L);
            string(d, "Interim");
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            d = new DataOutputStream(data);
            // Template 5 and config id 1 match the TEMPLATE_DATA. Sequence number 77 must come
            // back in the DATA_ACK.
            d.writeShort(5);
            d.writeShort(1);
            d.writeByte(0);
            d.writeLong(77);
            // Record length: 4 + 8 + (4 + 7 for "Interim") = 23 bytes.
            d.writeInt(r.size());
            d.write(r.toByteArray());
            send(out, 0x20, 3, data.toByteArray()); // DATA
            int[] ack = read(in);
            assertEquals(0x21, ack[0]); // DATA_ACK
            assertEquals(77, ack[2]); // of sequence number 77

            // Waits up to 10 s. A null here fails at the first get.
            Map<String, String> record = records.poll(10, TimeUnit.SECONDS);
            assertEquals("10.0.0.1", record.get("CmtsIpv4Addr"));
            assertEquals("00:11:22:33:44:55", record.get("CmMacAddr"));
            assertEquals("Interim", record.get("RecType"));

            // Stopping sends FLOW_STOP and then DISCONNECT, in that order.
            api.stopCollector();
            assertEquals(0x03, read(in)[0]); // FLOW_STOP
            assertEquals(0x07, read(in)[0]); // DISCONNECT
            s.close();
        } finally {
            // Also called in finally, so a failed assertion still stops the collector. On success
            // it is reached twice.
            api.stopCollector();
            exporter.close();
        }
        // Exactly one record reached the notifier.
        assertTrue(records.isEmpty());
    }

    /** Message id, session id and, for a DATA_ACK, the sequence number acknowledged. */
    private static int[] read(DataInputStream in) throws Exception {
        // Header: version 2, message id, session id, one skipped byte, then a 32-bit length that
        // counts the 8 header bytes too.
        assertEquals(2, in.readUnsignedByte());
        int id = in.readUnsignedByte();
        int session = in.readUnsignedByte();
        in.readByte();
        byte[] body = new byte[in.readInt() - 8];
        in.readFully(body);
        // In a DATA_ACK, the sequence number is the 8 bytes after the first 2 of the body.
        long seq = id == 0x21 ? new DataInputStream(new java.io.ByteArrayInputStream(body, 2, 8)).readLong() : 0;
        return new int[] { id, session, (int) seq };
    }

    private static void send(DataOutputStream out, int id, int session, byte[] body) throws Exception {
        out.writeByte(2);
        out.writeByte(id);
        out.writeByte(session);
        out.writeByte(0);
        // The length includes the 8 header bytes: a 15-byte body gives 23.
        out.writeInt(8 + body.length);
        out.write(body);
        out.flush();
    }

    private static byte[] body(int capabilities, int keepAlive, String vendor) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(capabilities);
        d.writeInt(keepAlive);
        string(d, vendor);
        return b.toByteArray();
    }

    private static void field(DataOutputStream d, int type, int id, String name) throws Exception {
        d.writeInt(type);
        d.writeInt(id);
        string(d, name);
        d.writeByte(1);
    }

    /**
     * Strings are a 4-byte byte count and then UTF-8 bytes: "schema" is 6 and then 6 bytes.
     */
    private static void string(DataOutputStream d, String s) throws Exception {
        byte[] b = s.getBytes("UTF-8");
        d.writeInt(b.length);
        d.write(b);
    }
}
