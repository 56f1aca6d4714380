// Stand-in (com.objsys.asn1j.runtime): an int passed back from a call.
package com.objsys.asn1j.runtime;

public class IntHolder {
    public int value;

    public IntHolder() {
    }

    public IntHolder(int value) {
        this.value = value;
    }
}
