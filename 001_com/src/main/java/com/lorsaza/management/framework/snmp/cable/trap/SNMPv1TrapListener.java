package com.lorsaza.management.framework.snmp.cable.trap;

/**
 * Told of an SNMPv1 trap.
 */
public interface SNMPv1TrapListener {
    /**
     * Called once per v1 trap, with the community string it carried.
     */
    void processv1Trap(SNMPv1TrapPDU pdu, String communityName);
}
