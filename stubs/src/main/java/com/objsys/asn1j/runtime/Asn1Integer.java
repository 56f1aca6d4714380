// Stand-in (com.objsys.asn1j.runtime): INTEGER held as a long.
package com.objsys.asn1j.runtime;

import java.io.IOException;

public class Asn1Integer extends Asn1Type {
    private static final long serialVersionUID = 1L;
    public static final Asn1Tag TAG = Asn1Tag.INTEGER;

    public long value;

    public Asn1Integer() {
    }

    public Asn1Integer(long value) {
        this.value = value;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
            throws Asn1Exception, IOException {
        value = integerValue(readContents(buffer, explicit, implicitLength, TAG));
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        return writeContents(buffer, explicit, integerContents(value), TAG);
    }

    public void encode(Asn1XerEncoder buffer, String elemName) throws Asn1Exception, IOException {
        buffer.encodeValue(Long.toString(value), elemName == null ? "INTEGER" : elemName);
    }

    public void decodeXER(String text, String attributes) throws Asn1Exception {
        try {
            value = Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw new Asn1Exception("invalid INTEGER text: " + text);
        }
    }

    public boolean equals(Object o) {
        return o instanceof Asn1Integer && ((Asn1Integer) o).value == value;
    }

    public int hashCode() {
        return (int) (value ^ (value >>> 32));
    }

    public String toString() {
        return Long.toString(value);
    }
}
