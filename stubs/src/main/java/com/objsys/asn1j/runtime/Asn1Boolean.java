// Stand-in (com.objsys.asn1j.runtime): BOOLEAN.
package com.objsys.asn1j.runtime;

import java.io.IOException;

public class Asn1Boolean extends Asn1Type {
    private static final long serialVersionUID = 1L;
    public static final Asn1Tag TAG = Asn1Tag.BOOLEAN;

    public boolean value;

    public Asn1Boolean() {
    }

    public Asn1Boolean(boolean value) {
        this.value = value;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
            throws Asn1Exception, IOException {
        byte[] b = readContents(buffer, explicit, implicitLength, TAG);
        if (b.length != 1)
            throw new Asn1Exception("invalid BOOLEAN length " + b.length);
        value = b[0] != 0;
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        return writeContents(buffer, explicit, new byte[] {(byte) (value ? 0xFF : 0)}, TAG);
    }

    /** XER writes a boolean as an empty element named true or false. */
    public void encode(Asn1XerEncoder buffer, String elemName) throws Asn1Exception, IOException {
        buffer.encodeNamedValue(value ? "true" : "false", elemName == null ? "BOOLEAN" : elemName);
    }

    public void decodeXER(String text, String attributes) throws Asn1Exception {
        String t = text.trim();
        if (t.equals("true") || t.equals("1"))
            value = true;
        else if (t.equals("false") || t.equals("0"))
            value = false;
        else
            throw new Asn1Exception("invalid BOOLEAN value: " + text);
    }

    public boolean equals(boolean b) {
        return value == b;
    }

    public boolean equals(Object o) {
        return o instanceof Asn1Boolean && ((Asn1Boolean) o).value == value;
    }

    public int hashCode() {
        return value ? 1 : 0;
    }

    public String toString() {
        return Boolean.toString(value);
    }
}
