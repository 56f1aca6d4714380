package com.lorsaza.management.framework.snmp.cable.trap;

import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

/**
 * An SNMPv2c trap or inform as received.
 */
public class SNMPv2TrapPDU {

    private final PDU pdu;

    public SNMPv2TrapPDU(PDU pdu) {
        this.pdu = pdu;
    }

    /** The trap's identity, the value of its snmpTrapOID.0 binding (null when it has none). */
    public OID getSNMPTrapOID() {
        // Looked up by OID among all bindings; a value that is not an OID counts as absent.
        Variable v = pdu.getVariable(SnmpConstants.snmpTrapOID);
        return v instanceof OID ? (OID) v : null;
    }

    /**
     * Includes the sysUpTime.0 and snmpTrapOID.0 bindings themselves.
     */
    public SNMPVarBindList getVarBindList() {
        return new SNMPVarBindList(pdu.getVariableBindings());
    }

    public String toString() {
        return pdu.toString();
    }
}
