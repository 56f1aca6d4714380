package com.lorsaza.apps.servconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class ASFetchMainTest {
	private static final String AS_PATH_COLUMN = "1.3.6.1.4.1.9.9.187.1.1.1.1.8";
	/** the nine index parts before the prefix address and length */
	private static final String INDEX = ".1.1.1.1.1.1.1.1.1.";

	private Snmp router;
	private File dir;

	/** A router on this machine answering GETNEXT over a BGP AS-path table, for the community "public" only. */
	@Before
	public void startRouter() throws Exception {
		// The table is sorted by OID, so higherEntry gives the GETNEXT answer.
		final TreeMap<OID, Variable> table = new TreeMap<OID, Variable>();
		table.put(new OID(AS_PATH_COLUMN + INDEX + "10.1.0.0.16"), new OctetString(new byte[] { 2, 1, (byte) 0xFD, (byte) 0xE8 }));
		table.put(new OID(AS_PATH_COLUMN + INDEX + "10.2.0.0.16"), new OctetString(new byte[] { 2, 1, 0, 100 }));
		table.put(new OID(AS_PATH_COLUMN + INDEX + "10.3.0.0.24"), new OctetString(new byte[] { 2, 1, 0, 0 }));
		table.put(new OID(AS_PATH_COLUMN + INDEX + "10.4.0.0.20"), new OctetString(new byte[] { 2, 1, (byte) 0xFD, (byte) 0xE8 }));
		// This row lies just past the AS-path column, so a walk beyond the column's last row gets
		// an OID outside it rather than the end of the table.
		table.put(new OID("1.3.6.1.4.1.9.9.187.1.1.1.1.9.1"), new OctetString("next column"));
		// routerInfo.properties gives only an address, so the router listens on the standard SNMP
		// port 161.
		router = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/161")));
		router.addCommandResponder(new CommandResponder() {
			public void processPdu(CommandResponderEvent e) {
				PDU request = e.getPDU();
				// Other PDU types and other communities get no answer at all. The community
				// arrives as the security name.
				if (request == null || request.getType() != PDU.GETNEXT
						|| !"public".equals(new String(e.getSecurityName())))
					return;
				// The clone keeps the request's PDU class, and clear removes its bindings.
				PDU response = (PDU) request.clone();
				response.clear();
				response.setType(PDU.RESPONSE);
				// The request ID lets the client match this response to its request.
				response.setRequestID(request.getRequestID());
				for (VariableBinding vb : request.getVariableBindings()) {
					Map.Entry<OID, Variable> next = table.higherEntry(vb.getOid());
					// Past the last row, the requested OID comes back with a Null value.
					response.add(next == null ? new VariableBinding(vb.getOid(), Null.instance)
							: new VariableBinding(next.getKey(), next.getValue()));
				}
				try {
					e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(),
							e.getSecurityName(), e.getSecurityLevel(), response, e.getMaxSizeResponsePDU(),
							e.getStateReference(), new StatusInformation());
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
				// Marks the request as handled.
				e.setProcessed(true);
			}
		});
		router.listen();
		dir = Files.createTempDirectory("asfetch").toFile();
	}

	@After
	public void stopRouter() throws Exception {
		router.close();
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	/**
	 * Runs ASFetchMain in a directory with routerInfo.properties naming this machine without a community, so
	 * "public" is used; an old BGPRouter CSV is deleted first, AS 0 rows are dropped and the prefixes are grouped
	 * under their AS numbers, sorted by the AS text.
	 */
	@Test
	public void mainWritesTheRoutersAsNumbersAndPrefixes() throws Exception {
		write("routerInfo.properties", "IPAddress=127.0.0.1\nCommunityString=\n");
		write("BGPRouter7.csv", "old");
		// A separate JVM is used, since ASFetchMain reads and writes in its working directory.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ASFetchMain.class.getName()).directory(dir)
				.redirectErrorStream(true).start();
		String printed = read(p.getInputStream());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertTrue(printed, printed.contains("AS Numbers retrieved successfully from 127.0.0.1"));
		assertFalse(new File(dir, "BGPRouter7.csv").exists());
		String csv = new String(Files.readAllBytes(new File(dir, "BGPRouter1.csv").toPath()), "US-ASCII");
		// Each AS group starts with a blank line. AS100 comes before AS65000 because the groups
		// sort as text.
		assertEquals("\nAS100\n10.2.0.0/16\n\nAS65000\n10.1.0.0/16\n10.4.0.0/20\n",
				csv.replace("\r\n", "\n"));
	}

	private void write(String name, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(text.getBytes("US-ASCII"));
		out.close();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at the end of the stream, and ISO-8859-1 turns any byte into a
		// character.
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toString("ISO-8859-1");
	}
}
