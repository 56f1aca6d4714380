// Stand-in (com.objsys.asn1j.runtime): UTF8String.
package com.objsys.asn1j.runtime;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Asn1UTF8String extends Asn1Type {
    private static final long serialVersionUID = 1L;
    public static final Asn1Tag TAG = Asn1Tag.UTF8_STRING;

    public String value;

    public Asn1UTF8String() {
    }

    public Asn1UTF8String(String value) {
        this.value = value;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
            throws Asn1Exception, IOException {
        value = new String(readContents(buffer, explicit, implicitLength, TAG), StandardCharsets.UTF_8);
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        return writeContents(buffer, explicit, value.getBytes(StandardCharsets.UTF_8), TAG);
    }

    public void encode(Asn1XerEncoder buffer, String elemName) throws Asn1Exception, IOException {
        buffer.encodeValue(value, elemName == null ? "UTF8String" : elemName);
    }

    public void decodeXER(String text, String attributes) throws Asn1Exception {
        value = text;
    }

    public boolean equals(Object o) {
        return o instanceof Asn1UTF8String && String.valueOf(value).equals(String.valueOf(((Asn1UTF8String) o).value));
    }

    public int hashCode() {
        return String.valueOf(value).hashCode();
    }

    public String toString() {
        return value;
    }
}
