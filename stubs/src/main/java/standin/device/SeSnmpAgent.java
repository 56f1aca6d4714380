/*
 * Stand-in for the SE device's SNMP agent (the device is a host that is not rebuilt): a plain SNMPv1/v2c agent
 * on the served SNMP library (snmp4j) that answers GET and GET-NEXT for the requests of the device's communities
 * (SeSystem: while SNMP is enabled) from the device's state: the system group (description, uptime, name), the
 * interfaces' descriptions (the management port and the traffic ports), the device's private MIB tables of the
 * console's SCE data provider (enterprise 1.3.6.1.4.1.32473.1.1: octets per interface, then per traffic
 * processor CPU and memory use, service loss, active flows and new connections per second) and the SNMP
 * engine's boots and time. No traffic passes the stand-in device: its traffic ports count no octets and its
 * traffic processors carry no flows; the management port counts the SNMP octets the agent takes and sends.
 */
package standin.device;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Counter64;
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

class SeSnmpAgent implements CommandResponder {

    private static final Logger logcat = Logger.getLogger(SeSnmpAgent.class);

    private static final String SYSTEM = "1.3.6.1.2.1.1";
    private static final String IF_DESCR = "1.3.6.1.2.1.2.2.1.2";
    private static final String PRIVATE = "1.3.6.1.4.1.32473.1.1";
    private static final String SNMP_ENGINE = "1.3.6.1.6.3.10.2.1";
    private static final byte[] ENGINE_ID = new OctetString("standin-se").getValue();

    private final SeSystem device;
    private Snmp snmp;
    /** Octets the management port took and sent (the SNMP requests and responses). */
    private long managementOctets;

    SeSnmpAgent(SeSystem device) {
        this.device = device;
    }

    synchronized void listen(int port) throws IOException {
        if (snmp != null) {
            return;
        }
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("0.0.0.0/" + port));
        Snmp agent = new Snmp(transport);
        agent.addCommandResponder(this);
        transport.listen();
        snmp = agent;
        logcat.info("SNMP agent listening on UDP port " + port);
    }

    synchronized void close() {
        if (snmp == null) {
            return;
        }
        try {
            snmp.close();
        } catch (IOException e) {
            logcat.warn("closing the SNMP agent", e);
        }
        snmp = null;
        logcat.info("SNMP agent stopped");
    }

    public void processPdu(CommandResponderEvent request) {
        PDU pdu = request.getPDU();
        if (pdu == null || !device.readable(new String(request.getSecurityName()))) {
            return; // an unknown community gets no answer
        }
        request.setProcessed(true);
        synchronized (this) {
            managementOctets += pdu.getBERLength();
        }
        TreeMap mib = mib();
        PDU response = (PDU) pdu.clone();
        response.setType(PDU.RESPONSE);
        response.setErrorStatus(PDU.noError);
        response.setErrorIndex(0);
        for (int i = 0; i < response.size(); i++) {
            VariableBinding vb = response.get(i);
            if (pdu.getType() == PDU.GET) {
                // A missing OID always gets noSuchObject in this stub, whereas a standard SNMPv2c
                // agent gives noSuchInstance when the object exists but that instance does not.
                Variable value = (Variable) mib.get(vb.getOid());
                vb.setVariable(value == null ? Null.noSuchObject : value);
            } else if (pdu.getType() == PDU.GETNEXT) {
                Map.Entry next = mib.higherEntry(vb.getOid());
                if (next == null) {
                    vb.setVariable(Null.endOfMibView);
                } else {
                    vb.setOid((OID) next.getKey());
                    vb.setVariable((Variable) next.getValue());
                }
            } else {
                // GETBULK lands here and gets noAccess in this stub, unlike a standard SNMPv2c
                // agent, which answers it as repeated GET-NEXT.
                response.setErrorStatus(PDU.noAccess);
                response.setErrorIndex(i + 1);
                break;
            }
        }
        synchronized (this) {
            managementOctets += response.getBERLength();
        }
        try {
            request.getMessageDispatcher().returnResponsePdu(request.getMessageProcessingModel(),
                    request.getSecurityModel(), request.getSecurityName(), request.getSecurityLevel(), response,
                    request.getMaxSizeResponsePDU(), request.getStateReference(), new StatusInformation());
        } catch (Exception e) {
            logcat.warn("cannot answer an SNMP request", e);
        }
    }

    /** The device's objects now, by OID. */
    private TreeMap mib() {
        TreeMap mib = new TreeMap();
        long upTime = device.upTimeMillis();
        mib.put(new OID(SYSTEM + ".1.0"), new OctetString(device.description()));
        mib.put(new OID(SYSTEM + ".3.0"), new TimeTicks(upTime / 10));
        mib.put(new OID(SYSTEM + ".5.0"), new OctetString(device.hostname()));
        long octets;
        synchronized (this) {
            octets = managementOctets;
        }
        // interface 1: the management port; 2..: the traffic ports
        for (int i = 1; i <= SePlatform.GBE_PORTS + 1; i++) {
            mib.put(new OID(IF_DESCR + "." + i), new OctetString(i == 1 ? "Mng 0/1" : "GigabitEthernet 0/" + (i - 1)));
            mib.put(new OID(PRIVATE + ".1." + i), new Counter64(i == 1 ? octets : 0));
        }
        long cpu = SeSystem.cpuPercent();
        long memory = SeSystem.memoryPercent();
        for (int tp = 1; tp <= SePlatform.TRAFFIC_PROCESSORS; tp++) {
            mib.put(new OID(PRIVATE + ".2." + tp), new Gauge32(cpu));
            mib.put(new OID(PRIVATE + ".3." + tp), new Gauge32(memory));
            mib.put(new OID(PRIVATE + ".4." + tp), new Gauge32(0));
            mib.put(new OID(PRIVATE + ".5." + tp), new Gauge32(0));
            mib.put(new OID(PRIVATE + ".6." + tp), new Gauge32(0));
        }
        mib.put(new OID(SNMP_ENGINE + ".1.0"), new OctetString(ENGINE_ID));
        mib.put(new OID(SNMP_ENGINE + ".2.0"), new Integer32(device.boots()));
        mib.put(new OID(SNMP_ENGINE + ".3.0"), new Integer32((int) (upTime / 1000)));
        return mib;
    }
}
