// Stand-in for the ASN.1 runtime's exception type (com.objsys.asn1j.runtime), written from the
// callers in framework.rpc: the ASN.1 runtime library is not served.
package com.objsys.asn1j.runtime;

public class Asn1Exception extends Exception {
    private static final long serialVersionUID = 1L;

    public Asn1Exception() {
    }

    public Asn1Exception(String message) {
        super(message);
    }
}
