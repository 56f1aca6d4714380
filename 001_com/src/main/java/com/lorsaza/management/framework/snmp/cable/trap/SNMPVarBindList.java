package com.lorsaza.management.framework.snmp.cable.trap;

import java.util.List;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * The variable bindings of a trap, in the order they were received.
 */
public class SNMPVarBindList {

    private final List<? extends VariableBinding> bindings;

    /**
     * Wraps the PDU's list without copying it.
     */
    SNMPVarBindList(List<? extends VariableBinding> bindings) {
        this.bindings = bindings;
    }

    public int size() {
        return bindings.size();
    }

    public SNMPVariablePair getSNMPObjectAt(int index) {
        // A new wrapper on each call; an index out of range throws from the list.
        return new SNMPVariablePair(bindings.get(index));
    }

    /**
     * The value text of the first binding whose identifier is the given one or lies under it (a
     * table column is given without its row index); null when there is none.
     */
    public String getSNMPObject(String oid) {
        // Compares whole sub-identifiers: "1.3.6.1.2" matches "1.3.6.1.2.5" and itself, but not
        // "1.3.6.1.20".
        OID prefix = new OID(oid);
        for (VariableBinding vb : bindings) {
            if (vb.getOid().startsWith(prefix))
                return vb.getVariable().toString();
        }
        return null;
    }

    public String toString() {
        return bindings.toString();
    }
}
