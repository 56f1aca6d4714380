package com.lorsaza.management.framework.snmp.cable.trap;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * One variable binding of a trap: an object identifier and its value.
 */
public class SNMPVariablePair {

    private final VariableBinding binding;

    /**
     * Holds the binding itself, not a copy.
     */
    SNMPVariablePair(VariableBinding binding) {
        this.binding = binding;
    }

    public OID getOID() {
        return binding.getOid();
    }

    public Variable getValue() {
        return binding.getVariable();
    }

    public String toString() {
        return binding.toString();
    }
}
