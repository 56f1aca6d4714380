package com.lorsaza.management.leg.ipdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.clu.RunningSm;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.SubscriberMappings;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

/**
 * The IPDR LEG (LEG:name=IPDRLeg) in the running SM, started from the shipped agent root with the settings of
 * config/ipdr.cfg and vlink.cfg: its collector connects to a CMTS's IPDR exporter, played here over IPDR/SP on
 * this machine, and logs in the CPEs of the cable modems the exporter's records tell.
 */
public class IPDRLegTest {

	private static final String[] FIELDS = { "CmtsIpv4Addr", "CmMacAddr", "CpeMacAddr", "CpeIpv4Addr", "RecType" };
	private static final int[] TYPES = { 0x322, 0x723, 0x723, 0x322, 0x22 };

	private RunningSm sm;
	private ServerSocket exporter;

	@After
	public void stop() throws Exception {
		if (sm != null)
			sm.stop();
		if (exporter != null)
			exporter.close();
	}

	/**
	 * Login records of two cable modems log their CPEs in with the CPE addresses; a record of another type is
	 * counted invalid; p3ipdr shows the LEG and its statistics.
	 */
	@Test
	public void cpesOfTheExportersRecordsAreLoggedIn() throws Exception {
		DataOutputStream out = startSession("", 1);
		record(out, 1, "00:11:22:33:44:01", "10.20.0.1", 3);
		record(out, 2, "00:11:22:33:44:02", "10.20.0.2", 3);
		record(out, 3, "00:11:22:33:44:03", "10.20.0.3", 9);

		SubscriberManagerApi api = sm.subscribers();
		// the LEG logs the records in from its own threads
		for (long end = System.currentTimeMillis() + 30000; !sm.clu("p3subsdb", "--show-num")[1].contains("subscribers: 2")
				&& System.currentTimeMillis() < end;)
			Thread.sleep(500);
		assertEquals("00:11:22:33:44:02", api.getSubscriberNameByMapping("10.20.0.2", SubscriberMappings.TYPE_IP, "subscribers"));
		assertEquals("00:11:22:33:44:01", api.getSubscriberNameByMapping("10.20.0.1", SubscriberMappings.TYPE_IP, "subscribers"));
		String[] r = sm.clu("p3ipdr", "--show-statistics");
		assertEquals(r[1], "0", r[0]);
		assertTrue(r[1], r[1].contains("Total Received IPDR Messages  :  3") && r[1].contains("Invalid IPDR Messages         :  1")
				&& r[1].contains("IPDR Login Messages           :  2"));
		r = sm.clu("p3ipdr", "--show");
		assertEquals(r[1], "0", r[0]);
		assertTrue(r[1], r[1].contains("Active                                                 : TRUE")
				&& r[1].contains("Templates                                              : CPE-TYPE_3.5.1-A.1"));
		out.close();
	}

	/** A session id above 127 (IPDR/SP's session id is an unsigned byte) starts the collector on that session. */
	@Test
	public void sessionIdAbove127IsCollected() throws Exception {
		DataOutputStream out = startSession("", 200);
		record(out, 200, 1, "00:11:22:33:44:01", "10.20.0.1", 3);
		for (long end = System.currentTimeMillis() + 30000; !sm.clu("p3subsdb", "--show-num")[1].contains("subscribers: 1")
				&& System.currentTimeMillis() < end;)
			Thread.sleep(500);
		assertEquals("00:11:22:33:44:01", sm.subscribers().getSubscriberNameByMapping("10.20.0.1", SubscriberMappings.TYPE_IP, "subscribers"));
	}

	/** With IPv6 on, a CPE record that carries no IPv6 address logs the CPE in by IPv4 without an error. */
	@Test
	public void recordWithoutIpv6IsHandledWithIpv6On() throws Exception {
		DataOutputStream out = startSession("enable_ipv6 = true\n", 1);
		record(out, 1, 1, "00:11:22:33:44:01", "10.20.0.1", 3);
		record(out, 1, 2, "00:11:22:33:44:02", "10.20.0.2", 9);
		// the LEG handles the records in order: the invalid one is counted after the login
		for (long end = System.currentTimeMillis() + 30000; !sm.clu("p3ipdr", "--show-statistics")[1].contains("Invalid IPDR Messages         :  1")
				&& System.currentTimeMillis() < end;)
			Thread.sleep(500);
		assertEquals("00:11:22:33:44:01", sm.subscribers().getSubscriberNameByMapping("10.20.0.1", SubscriberMappings.TYPE_IP, "subscribers"));
		assertFalse(sm.read("sm.out"), sm.read("sm.out").contains("Error while processing login data"));
	}

	/**
	 * Starts the SM with the IPDR LEG on (extra: more [IPDR LEG] settings) and one active exporter of the session, which
	 * answers the collector up to the session's start: the output to the collector.
	 */
	private DataOutputStream startSession(String extra, int session) throws Exception {
		exporter = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		exporter.setSoTimeout(60000);
		sm = new RunningSm("");
		sm.write("config/ipdr.cfg", sm.read("config/ipdr.cfg").replace("start = false", "start = true\n" + extra)
				.replace("template_types = CMTS-CM-REG-STATUS-TYPE_3.5.1-A.1", "template_types = CPE-TYPE_3.5.1-A.1")
				+ "\n[IPDR.Subscriber ID]\nfields = CmMacAddr\n\n[IPDR.Field.CmMacAddr]\nipdr_key = CmMacAddr\nipdr_key_type = string\n"
				+ "\n[IPDR.Exporter.cmts1]\nexporter_connection_type = active\nport = " + exporter.getLocalPort()
				+ "\nsession_id = " + session + "\nretry_interval = 1\n");
		sm.write("config/vlink.cfg", sm.read("config/vlink.cfg") + "\n[Device.cmts1]\nip = 127.0.0.1\nsce_name = subscribers\n");
		sm.start();
		Socket s = exporter.accept();
		s.setSoTimeout(30000);
		DataInputStream in = new DataInputStream(s.getInputStream());
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		assertEquals(0x05, read(in)); // CONNECT
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeInt(0);
		d.writeInt(0);
		string(d, "CMTS");
		send(out, 0x06, 0, b); // CONNECT_RESPONSE
		in.readUnsignedByte();
		assertEquals(0x01, in.readUnsignedByte()); // FLOW_START
		assertEquals(session, in.readUnsignedByte());
		in.readByte();
		in.skipBytes(in.readInt() - 8);
		b = new ByteArrayOutputStream();
		d = new DataOutputStream(b);
		d.writeShort(1);
		d.writeByte(0);
		d.writeInt(1);
		d.writeShort(10);
		string(d, "DOCSIS");
		string(d, "CPE-TYPE_3.5.1-A.1");
		d.writeInt(FIELDS.length);
		for (int i = 0; i < FIELDS.length; i++) {
			d.writeInt(TYPES[i]);
			d.writeInt(i + 1);
			string(d, FIELDS[i]);
			d.writeByte(1);
		}
		send(out, 0x10, session, b); // TEMPLATE_DATA
		assertEquals(0x13, read(in)); // FINAL_TEMPLATE_DATA_ACK
		b = new ByteArrayOutputStream();
		d = new DataOutputStream(b);
		d.writeInt(0);
		d.writeLong(0);
		d.writeLong(0);
		d.writeByte(1);
		d.writeInt(60);
		d.writeInt(100);
		send(out, 0x08, session, b); // SESSION_START
		return out;
	}

	private static void record(DataOutputStream out, long seq, String mac, String cpe, int recType) throws Exception {
		record(out, 1, seq, mac, cpe, recType);
	}

	private static void record(DataOutputStream out, int session, long seq, String mac, String cpe, int recType) throws Exception {
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(r);
		d.write(new byte[] { 127, 0, 0, 1 });
		d.writeLong(Long.parseLong(mac.replace(":", ""), 16));
		d.writeLong(Long.parseLong(mac.replace(":", ""), 16) + 0x100);
		d.write(InetAddress.getByName(cpe).getAddress());
		d.writeInt(recType);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		d = new DataOutputStream(b);
		d.writeShort(10);
		d.writeShort(1);
		d.writeByte(0);
		d.writeLong(seq);
		d.writeInt(r.size());
		d.write(r.toByteArray());
		send(out, 0x20, session, b); // DATA
	}

	/** The id of the next message from the collector, its body skipped. */
	private static int read(DataInputStream in) throws Exception {
		in.readUnsignedByte();
		int id = in.readUnsignedByte();
		in.readShort();
		in.skipBytes(in.readInt() - 8);
		return id;
	}

	private static void send(DataOutputStream out, int id, int session, ByteArrayOutputStream body) throws Exception {
		out.writeByte(2);
		out.writeByte(id);
		out.writeByte(session);
		out.writeByte(0);
		out.writeInt(8 + body.size());
		body.writeTo(out);
		out.flush();
	}

	private static void string(DataOutputStream d, String s) throws Exception {
		byte[] b = s.getBytes("UTF-8");
		d.writeInt(b.length);
		d.write(b);
	}
}
