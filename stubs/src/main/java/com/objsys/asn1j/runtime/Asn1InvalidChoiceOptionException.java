// Stand-in (com.objsys.asn1j.runtime): a CHOICE holds no alternative that can be encoded.
package com.objsys.asn1j.runtime;

public class Asn1InvalidChoiceOptionException extends Asn1Exception {
    private static final long serialVersionUID = 1L;

    public Asn1InvalidChoiceOptionException() {
        super("invalid choice option");
    }
}
