// Stand-in (com.objsys.asn1j.runtime): an open-type value kept as its complete BER encoding
// (tag, length and contents), as an unknown extension is kept.
package com.objsys.asn1j.runtime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Asn1XerOpenType extends Asn1Type {
    private static final long serialVersionUID = 1L;

    public byte[] value = new byte[0];

    /** Reads one complete value (its own tag included) and keeps its bytes. */
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
            throws Asn1Exception, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyValue(buffer, out);
        value = out.toByteArray();
    }

    private static void copyValue(Asn1BerDecodeBuffer buffer, ByteArrayOutputStream out)
            throws Asn1Exception, IOException {
        Asn1Tag tag = new Asn1Tag();
        buffer.decodeTag(tag);
        int len = buffer.decodeLength();
        Asn1BerEncodeBuffer header = new Asn1BerEncodeBuffer(16);
        if (len == Asn1Type.INDEFINITE_LENGTH) {
            header.copy((byte) 0x80);
            header.encodeTag(tag);
            out.write(header.getMsgCopy());
            while (!buffer.atEOC())
                copyValue(buffer, out);
            out.write(buffer.readBytes(2));
        } else {
            header.encodeTagAndLength(tag, len);
            out.write(header.getMsgCopy());
            out.write(buffer.readBytes(len));
        }
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        buffer.copy(value);
        return value.length;
    }

    /** An unknown value has no XML form; nothing is written. */
    public void encode(Asn1XerEncoder buffer, String elemName) throws Asn1Exception, IOException {
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length; i++)
            sb.append(Integer.toHexString((value[i] & 0xFF) | 0x100).substring(1));
        return sb.toString();
    }
}
