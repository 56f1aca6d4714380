/*
 * Stand-in for a CMTS (a cable headend router: a device, not rebuilt): its SNMP agent, answering
 * what the virtual link manager reads of it - the system up time (SNMPv2-MIB sysUpTime.0) and the
 * interfaces table (IF-MIB ifIndex, ifDescr, ifType, ifSpeed) - for GET, GETNEXT and GETBULK
 * requests of its read community (SNMP v1/v2c through the served snmp4j). Its interfaces come from
 * a file: one per line, "ifIndex<TAB>ifDescr<TAB>ifType<TAB>ifSpeed" (ifType as IANAifType:
 * 128 docsCableDownstream, 129 docsCableUpstream, 205 docsCableUpstreamChannel).
 *
 * Start: java standin.cmts.CmtsSnmpAgent <interfaces-file> [address [port [community]]]
 * (defaults 127.0.0.1, 161 - the SNMP port the code reaches a CMTS on - and public).
 */
package standin.cmts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class CmtsSnmpAgent implements CommandResponder {

    public static final int DEFAULT_PORT = 161;
    public static final String DEFAULT_COMMUNITY = "public";

    private static final OID SYS_DESCR = new OID("1.3.6.1.2.1.1.1.0");
    private static final OID SYS_UP_TIME = new OID("1.3.6.1.2.1.1.3.0");
    private static final OID IF_NUMBER = new OID("1.3.6.1.2.1.2.1.0");
    private static final OID IF_ENTRY = new OID("1.3.6.1.2.1.2.2.1");
    private static final int IF_INDEX = 1;
    private static final int IF_DESCR = 2;
    private static final int IF_TYPE = 3;
    private static final int IF_SPEED = 5;

    /** The MIB it serves, in OID order; sysUpTime is counted at each request. */
    private final TreeMap mib = new TreeMap();
    private final String community;
    private final long started = System.currentTimeMillis();
    private final Snmp snmp;

    /** Serves the interfaces of the file on the address and UDP port (0: any free one). */
    public CmtsSnmpAgent(File interfaces, String address, int port, String community) throws IOException {
        this.community = community;
        int count = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(interfaces), "UTF-8"));
        try {
            for (String line; (line = in.readLine()) != null;) {
                if (line.trim().length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t");
                int index = Integer.parseInt(f[0].trim());
                put(IF_INDEX, index, new Integer32(index));
                put(IF_DESCR, index, new OctetString(f[1]));
                put(IF_TYPE, index, new Integer32(Integer.parseInt(f[2].trim())));
                put(IF_SPEED, index, new Gauge32(Long.parseLong(f[3].trim())));
                count++;
            }
        } finally {
            in.close();
        }
        mib.put(SYS_DESCR, new OctetString("CMTS stand-in"));
        mib.put(SYS_UP_TIME, new TimeTicks(0));
        mib.put(IF_NUMBER, new Integer32(count));
        snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(address), port)));
        snmp.addCommandResponder(this);
        snmp.listen();
    }

    private void put(int column, int index, Variable value) {
        OID oid = new OID(IF_ENTRY);
        oid.append(column);
        oid.append(index);
        mib.put(oid, value);
    }

    /** The UDP port it answers on. */
    public int getPort() {
        Iterator it = snmp.getMessageDispatcher().getTransportMappings().iterator();
        return ((DefaultUdpTransportMapping) it.next()).getListenAddress().getPort();
    }

    public void processPdu(CommandResponderEvent event) {
        PDU request = event.getPDU();
        if (request == null || !community.equals(new String(event.getSecurityName()))) {
            return;
        }
        PDU response = new PDU();
        response.setType(PDU.RESPONSE);
        response.setRequestID(request.getRequestID());
        VariableBinding[] asked = request.toArray();
        if (request.getType() == PDU.GET) {
            for (int i = 0; i < asked.length; i++) {
                Variable value = value(asked[i].getOid());
                // A missing OID gets noSuchObject whatever the SNMP version, whereas a standard
                // SNMPv1 agent answers with a noSuchName error instead.
                response.add(new VariableBinding(asked[i].getOid(), value == null ? Null.noSuchObject : value));
            }
        } else if (request.getType() == PDU.GETNEXT) {
            for (int i = 0; i < asked.length; i++) {
                response.add(next(asked[i].getOid()));
            }
        } else if (request.getType() == PDU.GETBULK) {
            int nonRepeaters = Math.min(Math.max(request.getNonRepeaters(), 0), asked.length);
            for (int i = 0; i < nonRepeaters; i++) {
                response.add(next(asked[i].getOid()));
            }
            OID[] last = new OID[asked.length - nonRepeaters];
            for (int i = 0; i < last.length; i++) {
                last[i] = asked[nonRepeaters + i].getOid();
            }
            // At least one repetition is made even for max-repetitions 0, whereas a standard agent
            // returns no repeating bindings then.
            for (int r = 0; r < Math.max(request.getMaxRepetitions(), 1) && last.length > 0; r++) {
                for (int i = 0; i < last.length; i++) {
                    VariableBinding vb = next(last[i]);
                    response.add(vb);
                    last[i] = vb.getOid();
                }
            }
        } else {
            response.setErrorStatus(PDU.readOnly);
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
        } catch (MessageException e) {
            System.err.println("CMTS stand-in: cannot answer: " + e.getMessage());
        }
        event.setProcessed(true);
    }

    private Variable value(OID oid) {
        if (oid.equals(SYS_UP_TIME)) {
            return new TimeTicks((System.currentTimeMillis() - started) / 10);
        }
        return (Variable) mib.get(oid);
    }

    private VariableBinding next(OID oid) {
        Map.Entry e = mib.higherEntry(oid);
        if (e == null) {
            // Past the last OID this answers endOfMibView to v1 requests too, where SNMPv1 gives a
            // noSuchName error.
            return new VariableBinding(oid, Null.endOfMibView);
        }
        OID found = (OID) e.getKey();
        return new VariableBinding(found, value(found));
    }

    public void close() throws IOException {
        snmp.close();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: CmtsSnmpAgent <interfaces-file> [address [port [community]]]");
            System.exit(2);
        }
        CmtsSnmpAgent agent = new CmtsSnmpAgent(new File(args[0]), args.length > 1 ? args[1] : "127.0.0.1",
                args.length > 2 ? Integer.parseInt(args[2]) : DEFAULT_PORT,
                args.length > 3 ? args[3] : DEFAULT_COMMUNITY);
        System.out.println("CMTS stand-in answering SNMP on udp port " + agent.getPort());
        Thread.currentThread().join();
    }
}
