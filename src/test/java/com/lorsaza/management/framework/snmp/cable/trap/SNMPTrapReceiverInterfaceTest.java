package com.lorsaza.management.framework.snmp.cable.trap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.smi.Integer32;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SNMPTrapReceiverInterfaceTest {

    /**
     * A CM on/off trap sent to the receiver's port reaches the v2 listener with its community,
     * sender and bindings; a table column is found by its column identifier.
     */
    @Test
    public void v2TrapReachesListener() throws Exception {
        int port;
        // Binding to port 0 makes the OS choose a free port. The probe socket is closed so the
        // receiver can bind that port.
        DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        port = probe.getLocalPort();
        probe.close();

        // The queue has room for one trap only. A second trap would make add throw in the listener
        // thread.
        final BlockingQueue<Object[]> got = new ArrayBlockingQueue<Object[]>(1);
        SNMPTrapReceiverInterface receiver = new SNMPTrapReceiverInterface(new PrintWriter(new StringWriter()), port);
        receiver.addv2TrapListener(new SNMPv2TrapListener() {
            public void processv2Trap(SNMPv2TrapPDU pdu, String community, InetAddress agent) {
                got.add(new Object[] {pdu, community, agent});
            }
        });
        // The listener is added before receiving starts, so the trap cannot arrive while no
        // listener is registered.
        receiver.startReceiving();
        Snmp sender = new Snmp(new DefaultUdpTransportMapping());
        try {
            PDU trap = new PDU();
            trap.setType(PDU.TRAP);
            // The snmpTrapOID binding is what getSNMPTrapOID reads back.
            trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.4.1.9.9.116.2.0.1")));
            // Instance OIDs are the column OID plus the index 7. The lookups below give only the
            // column.
            trap.add(new VariableBinding(new OID("1.3.6.1.4.1.9.9.116.1.3.2.1.1.7"), new Integer32(12)));
            trap.add(new VariableBinding(new OID("1.3.6.1.2.1.10.127.1.3.3.1.3.7"), new IpAddress("127.0.0.5")));
            CommunityTarget target = new CommunityTarget(new UdpAddress(InetAddress.getLoopbackAddress(), port),
                    new OctetString("cable"));
            // The trap is sent as v2c so the receiver hands it to the v2 listener.
            target.setVersion(SnmpConstants.version2c);
            sender.send(trap, target);

            // The poll has a time limit, so a lost datagram fails the test instead of hanging it.
            Object[] r = got.poll(10, TimeUnit.SECONDS);
            assertNotNull("no trap received", r);
            SNMPv2TrapPDU pdu = (SNMPv2TrapPDU) r[0];
            assertEquals("1.3.6.1.4.1.9.9.116.2.0.1", pdu.getSNMPTrapOID().toString());
            assertEquals("cable", r[1]);
            assertEquals(InetAddress.getLoopbackAddress(), r[2]);
            assertEquals("12", pdu.getVarBindList().getSNMPObject("1.3.6.1.4.1.9.9.116.1.3.2.1.1"));
            assertEquals("127.0.0.5", pdu.getVarBindList().getSNMPObject("1.3.6.1.2.1.10.127.1.3.3.1.3"));
            // "1.3.6.1.2.1.1" is a text prefix of the 1.3.6.1.2.1.10.127 binding, yet the lookup
            // must return null. Columns are therefore matched whole, not by string prefix.
            assertEquals(null, pdu.getVarBindList().getSNMPObject("1.3.6.1.2.1.1"));
        } finally {
            // Both ends are closed even on failure, which frees the port.
            sender.close();
            receiver.stopReceiving();
        }
    }
}
