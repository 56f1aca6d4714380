// Stand-in (com.objsys.asn1j.runtime): base of every ASN.1 value, with its BER and XER coding.
package com.objsys.asn1j.runtime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public abstract class Asn1Type implements Asn1TypeIF, Serializable {
    private static final long serialVersionUID = 1L;
    /** length value that stands for an indefinite length */
    public static final int INDEFINITE_LENGTH = -9999;

    public void decode(Asn1BerDecodeBuffer buffer) throws Asn1Exception, IOException {
        decode(buffer, true, 0);
    }

    public abstract void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
            throws Asn1Exception, IOException;

    public int encode(Asn1BerEncodeBuffer buffer) throws Asn1Exception {
        return encode(buffer, true);
    }

    public abstract int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception;

    public void encode(Asn1XerEncoder buffer) throws Asn1Exception, IOException {
        encode(buffer, null);
    }

    public abstract void encode(Asn1XerEncoder buffer, String elemName) throws Asn1Exception, IOException;

    /** Decodes a whole XML document with the SAX reader given. */
    public void decode(Object reader, String xmlURI) throws Asn1Exception, IOException {
        parse((XMLReader) reader, new InputSource(xmlURI));
    }

    public void decode(Object reader, InputStream in) throws Asn1Exception, IOException {
        parse((XMLReader) reader, new InputSource(in));
    }

    private void parse(XMLReader reader, InputSource source) throws Asn1Exception, IOException {
        Asn1XerSaxHandler handler = getSaxHandler();
        if (handler == null)
            throw new Asn1Exception(getClass().getName() + " has no XML decoder");
        reader.setContentHandler(handler);
        reader.setErrorHandler(handler);
        try {
            reader.parse(source);
        } catch (SAXException x) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            x.printStackTrace(new PrintStream(baos));
            throw new Asn1Exception(baos.toString());
        }
    }

    /** The SAX handler that fills this value; null for the simple types. */
    public Asn1XerSaxHandler getSaxHandler() {
        return null;
    }

    /** Sets a simple value from the text (or the name of the empty element) that XER gives it. */
    public void decodeXER(String text, String attributes) throws Asn1Exception {
        throw new Asn1Exception(getClass().getName() + " has no XML text form");
    }

    /** Reads a tag and length and checks the tag; returns the length. */
    public int matchTag(Asn1BerDecodeBuffer buffer, Asn1Tag tag) throws Asn1Exception, IOException {
        Asn1Tag read = new Asn1Tag();
        int len = buffer.decodeTagAndLength(read);
        if (!read.equals(tag))
            throw new Asn1Exception("tag " + read + " found where " + tag + " was expected, offset "
                    + buffer.getByteCount());
        return len;
    }

    public void indent(PrintStream out, int level) {
        for (int i = 0; i < level; i++)
            out.print("   ");
    }

    public void print(PrintStream out, String varName, int level) {
        indent(out, level);
        out.println(varName + " = " + toString());
    }

    /** Reads the contents of a primitive value: implicitLength bytes, or its own tag first. */
    byte[] readContents(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength, Asn1Tag tag)
            throws Asn1Exception, IOException {
        int len = explicit ? matchTag(buffer, tag) : implicitLength;
        if (len < 0)
            throw new Asn1Exception("indefinite length on a primitive value");
        return buffer.readBytes(len);
    }

    /** Writes the contents of a primitive value and, when explicit, its tag; returns the count. */
    int writeContents(Asn1BerEncodeBuffer buffer, boolean explicit, byte[] contents, Asn1Tag tag) {
        buffer.copy(contents);
        int len = contents.length;
        if (explicit)
            len += buffer.encodeTagAndLength(tag, len);
        return len;
    }

    static byte[] integerContents(long value) {
        int n = 1;
        while (n < 8 && (value >> (8 * n - 1)) != 0 && (value >> (8 * n - 1)) != -1)
            n++;
        byte[] b = new byte[n];
        for (int i = n - 1; i >= 0; i--) {
            b[i] = (byte) value;
            value >>= 8;
        }
        return b;
    }

    static long integerValue(byte[] b) throws Asn1Exception {
        if (b.length == 0 || b.length > 8)
            throw new Asn1Exception("invalid integer length " + b.length);
        long v = b[0];
        for (int i = 1; i < b.length; i++)
            v = (v << 8) | (b[i] & 0xFF);
        return v;
    }
}
