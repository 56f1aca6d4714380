// Stand-in (com.objsys.asn1j.runtime): ENUMERATED; subclasses name the values.
package com.objsys.asn1j.runtime;

import java.io.IOException;

public class Asn1Enumerated extends Asn1Type {
    private static final long serialVersionUID = 1L;
    public static final Asn1Tag TAG = Asn1Tag.ENUMERATED;
    /** what parseValue returns for a name it does not know */
    public static final int UNDEFINED = -999;

    public int value;

    public Asn1Enumerated() {
    }

    public Asn1Enumerated(int value) {
        this.value = value;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
            throws Asn1Exception, IOException {
        value = (int) integerValue(readContents(buffer, explicit, implicitLength, TAG));
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        return writeContents(buffer, explicit, integerContents(value), TAG);
    }

    public void encode(Asn1XerEncoder buffer, String elemName) throws Asn1Exception, IOException {
        buffer.encodeValue(Integer.toString(value), elemName == null ? "ENUMERATED" : elemName);
    }

    /** The value of a name; subclasses know their names. */
    public int parseValue(String name) {
        return UNDEFINED;
    }

    /** XER gives an enumerated value as the name of an empty element, or as its number. */
    public void decodeXER(String text, String attributes) throws Asn1Exception {
        int v = parseValue(text.trim());
        if (v == UNDEFINED) {
            try {
                v = Integer.parseInt(text.trim());
            } catch (NumberFormatException e) {
                throw new Asn1Exception("invalid ENUMERATED value: " + text);
            }
        }
        value = v;
    }

    public boolean equals(Object o) {
        return o instanceof Asn1Enumerated && ((Asn1Enumerated) o).value == value;
    }

    public int hashCode() {
        return value;
    }

    public String toString() {
        return Integer.toString(value);
    }
}
