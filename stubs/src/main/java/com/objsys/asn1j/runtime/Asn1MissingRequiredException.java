// Stand-in (com.objsys.asn1j.runtime): a required SEQUENCE component was not found while decoding.
package com.objsys.asn1j.runtime;

public class Asn1MissingRequiredException extends Asn1Exception {
    private static final long serialVersionUID = 1L;

    public Asn1MissingRequiredException(Asn1BerDecodeBuffer buffer) {
        super("missing required element at offset " + buffer.getByteCount());
    }
}
