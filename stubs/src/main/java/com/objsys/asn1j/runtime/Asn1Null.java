// Stand-in (com.objsys.asn1j.runtime): NULL.
package com.objsys.asn1j.runtime;

import java.io.IOException;

public class Asn1Null extends Asn1Type {
    private static final long serialVersionUID = 1L;
    public static final Asn1Tag TAG = Asn1Tag.NULL;
    public static final Asn1Null NULL_VALUE = new Asn1Null();

    public Asn1Null() {
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
            throws Asn1Exception, IOException {
        if (readContents(buffer, explicit, implicitLength, TAG).length != 0)
            throw new Asn1Exception("NULL with contents");
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        return writeContents(buffer, explicit, new byte[0], TAG);
    }

    public void encode(Asn1XerEncoder buffer, String elemName) throws Asn1Exception, IOException {
        buffer.encodeEmptyElement(elemName == null ? "NULL" : elemName);
    }

    public void decodeXER(String text, String attributes) throws Asn1Exception {
    }

    public String toString() {
        return "NULL";
    }
}
