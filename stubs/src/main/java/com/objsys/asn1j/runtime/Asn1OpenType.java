// Stand-in (com.objsys.asn1j.runtime): an open type (an unknown CHOICE alternative), kept as its
// encoded bytes.
package com.objsys.asn1j.runtime;

public class Asn1OpenType extends Asn1XerOpenType {
    private static final long serialVersionUID = 1L;

    public Asn1OpenType() {
    }

    public Asn1OpenType(byte[] encoded) {
        value = encoded;
    }
}
