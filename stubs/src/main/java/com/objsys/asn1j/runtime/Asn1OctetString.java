// Stand-in (com.objsys.asn1j.runtime): OCTET STRING; XER writes it in hex.
package com.objsys.asn1j.runtime;

import java.io.IOException;

public class Asn1OctetString extends Asn1Type {
    private static final long serialVersionUID = 1L;
    public static final Asn1Tag TAG = Asn1Tag.OCTET_STRING;

    public byte[] value;

    public Asn1OctetString() {
        value = new byte[0];
    }

    public Asn1OctetString(byte[] value) {
        this.value = value;
    }

    /** The bytes of the string's characters. */
    public Asn1OctetString(String value) {
        this.value = value.getBytes();
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
            throws Asn1Exception, IOException {
        value = readContents(buffer, explicit, implicitLength, TAG);
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        return writeContents(buffer, explicit, value, TAG);
    }

    public void encode(Asn1XerEncoder buffer, String elemName) throws Asn1Exception, IOException {
        buffer.encodeValue(toHexString(), elemName == null ? "OCTET_STRING" : elemName);
    }

    public void decodeXER(String text, String attributes) throws Asn1Exception {
        String t = text.replaceAll("\\s", "");
        if (t.length() % 2 != 0)
            throw new Asn1Exception("odd number of hex digits in OCTET STRING");
        byte[] b = new byte[t.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(t.charAt(2 * i), 16);
            int lo = Character.digit(t.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
                throw new Asn1Exception("invalid hex digit in OCTET STRING");
            b[i] = (byte) (hi << 4 | lo);
        }
        value = b;
    }

    String toHexString() {
        StringBuffer sb = new StringBuffer(value.length * 2);
        for (int i = 0; i < value.length; i++)
            sb.append(Integer.toHexString((value[i] & 0xFF) | 0x100).substring(1).toUpperCase());
        return sb.toString();
    }

    public boolean equals(Object o) {
        return o instanceof Asn1OctetString && java.util.Arrays.equals(value, ((Asn1OctetString) o).value);
    }

    public int hashCode() {
        return java.util.Arrays.hashCode(value);
    }

    public String toString() {
        return toHexString();
    }
}
