package com.lorsaza.management.framework.snmp.cable.trap;

import org.snmp4j.PDUv1;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;

/**
 * An SNMPv1 trap as received.
 */
public class SNMPv1TrapPDU {

    private final PDUv1 pdu;

    public SNMPv1TrapPDU(PDUv1 pdu) {
        this.pdu = pdu;
    }

    public OID getEnterpriseOID() {
        return pdu.getEnterprise();
    }

    public IpAddress getAgentAddress() {
        return pdu.getAgentAddress();
    }

    /**
     * Generic code 6 (enterpriseSpecific) means the enterprise OID and specific code identify the
     * trap.
     */
    public int getGenericTrap() {
        return pdu.getGenericTrap();
    }

    public int getSpecificTrap() {
        return pdu.getSpecificTrap();
    }

    /**
     * The agent's sysUpTime at the trap, in hundredths of a second.
     */
    public long getTimestamp() {
        return pdu.getTimestamp();
    }

    /**
     * A new wrapper on each call over the PDU's own bindings.
     */
    public SNMPVarBindList getVarBindList() {
        return new SNMPVarBindList(pdu.getVariableBindings());
    }
}
