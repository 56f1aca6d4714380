package com.lorsaza.management.framework.snmp.cable.trap;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Receives SNMPv2c traps and informs on a UDP port and hands each to the registered v2 listeners
 * (informs are acknowledged). Problems are written to the error writer given.
 */
public class SNMPTrapReceiverInterface implements CommandResponder {

    private final PrintWriter errorWriter;
    private final DefaultUdpTransportMapping transport;
    private final Snmp snmp;
    /**
     * Copy-on-write so listeners can be added while traps are dispatched, without the loop seeing
     * a change mid-iteration.
     */
    private final List<SNMPv2TrapListener> v2Listeners = new CopyOnWriteArrayList<SNMPv2TrapListener>();

    public SNMPTrapReceiverInterface(PrintWriter errorWriter, int port) throws SocketException {
        this.errorWriter = errorWriter;
        try {
            // The UDP socket is opened here; an IOException is rethrown as SocketException to fit
            // the signature.
            transport = new DefaultUdpTransportMapping(new UdpAddress(port));
        } catch (IOException e) {
            throw new SocketException("cannot open trap port " + port + ": " + e.getMessage());
        }
        snmp = new Snmp(transport);
        // Registered before listen so no PDU arrives without this responder.
        snmp.addCommandResponder(this);
    }

    public void addv2TrapListener(SNMPv2TrapListener listener) {
        v2Listeners.add(listener);
    }

    public void startReceiving() {
        try {
            // A failure is only written to the error writer; the caller is not told.
            snmp.listen();
        } catch (IOException e) {
            reportError("cannot listen for traps: " + e.getMessage());
        }
    }

    public void stopReceiving() throws SocketException {
        try {
            snmp.close();
        } catch (IOException e) {
            throw new SocketException(e.getMessage());
        }
    }

    public void processPdu(CommandResponderEvent event) {
        PDU pdu = event.getPDU();
        // Only v2c TRAP and INFORM reach listeners; v1 traps and requests are left unprocessed for
        // other responders.
        if (pdu == null || (pdu.getType() != PDU.TRAP && pdu.getType() != PDU.INFORM))
            return;
        // The community bytes are decoded with the platform charset; empty when absent.
        String community = event.getSecurityName() == null ? "" : new String(event.getSecurityName());
        // Null when the peer is not a UDP address.
        InetAddress agent = event.getPeerAddress() instanceof UdpAddress
                ? ((UdpAddress) event.getPeerAddress()).getInetAddress() : null;
        // Acknowledged before the listeners run, so the sender gets its response even if a
        // listener throws.
        if (pdu.getType() == PDU.INFORM)
            acknowledge(event);
        SNMPv2TrapPDU trap = new SNMPv2TrapPDU(pdu);
        for (SNMPv2TrapListener l : v2Listeners)
            l.processv2Trap(trap, community, agent);
        // Not reached if a listener throws.
        event.setProcessed(true);
    }

    private void acknowledge(CommandResponderEvent event) {
        // The response reuses the inform's request id and bindings, with the type changed to
        // RESPONSE.
        PDU response = (PDU) event.getPDU().clone();
        response.setType(PDU.RESPONSE);
        response.setErrorStatus(PDU.noError);
        response.setErrorIndex(0);
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
        } catch (MessageException e) {
            reportError("cannot acknowledge inform: " + e.getMessage());
        }
    }

    private void reportError(String message) {
        // Flushed so each message shows at once.
        errorWriter.println(message);
        errorWriter.flush();
    }
}
