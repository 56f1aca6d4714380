package com.lorsaza.management.framework.snmp.cable.trap;

import java.net.InetAddress;

/**
 * Told of each SNMPv2c trap or inform that a {@link SNMPTrapReceiverInterface} receives.
 */
public interface SNMPv2TrapListener {
    /**
     * communityName is empty when none was sent; agentIPAddress is null when the peer was not UDP.
     */
    void processv2Trap(SNMPv2TrapPDU pdu, String communityName, InetAddress agentIPAddress);
}
