// Stand-in (com.objsys.asn1j.runtime): BER decode buffer over a stream, counting the bytes read so
// that nested contexts know where their contents end.
package com.objsys.asn1j.runtime;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class Asn1BerDecodeBuffer {
    private final InputStream mIn;
    private int mByteCount;
    private int mMarkedByteCount;

    public Asn1BerDecodeBuffer(InputStream in) {
        mIn = in.markSupported() ? in : new BufferedInputStream(in);
    }

    public Asn1BerDecodeBuffer(byte[] data) {
        this(new ByteArrayInputStream(data));
    }

    public int getByteCount() {
        return mByteCount;
    }

    public void mark(int readLimit) {
        mIn.mark(readLimit);
        mMarkedByteCount = mByteCount;
    }

    public void reset() throws IOException {
        mIn.reset();
        mByteCount = mMarkedByteCount;
    }

    public int readByte() throws IOException {
        int b = mIn.read();
        if (b < 0)
            throw new EOFException("end of stream at offset " + mByteCount);
        mByteCount++;
        return b;
    }

    public byte[] readBytes(int len) throws IOException {
        byte[] b = new byte[len];
        int off = 0;
        while (off < len) {
            int n = mIn.read(b, off, len - off);
            if (n < 0)
                throw new EOFException("end of stream at offset " + mByteCount);
            off += n;
            mByteCount += n;
        }
        return b;
    }

    public void decodeTag(Asn1Tag tag) throws IOException {
        int first = readByte();
        tag.mClass = (short) (first & 0xC0);
        tag.mForm = (short) (first & 0x20);
        int id = first & 0x1F;
        if (id == 0x1F) {
            id = 0;
            int b;
            do {
                b = readByte();
                id = (id << 7) | (b & 0x7F);
            } while ((b & 0x80) != 0);
        }
        tag.mIDCode = id;
    }

    /** Returns the length, or Asn1Type.INDEFINITE_LENGTH. */
    public int decodeLength() throws IOException, Asn1Exception {
        int first = readByte();
        if (first < 0x80)
            return first;
        int n = first & 0x7F;
        if (n == 0)
            return Asn1Type.INDEFINITE_LENGTH;
        if (n > 4)
            throw new Asn1Exception("invalid length at offset " + mByteCount);
        int len = 0;
        for (int i = 0; i < n; i++)
            len = (len << 8) | readByte();
        if (len < 0)
            throw new Asn1Exception("invalid length at offset " + mByteCount);
        return len;
    }

    public int decodeTagAndLength(Asn1Tag tag) throws IOException, Asn1Exception {
        decodeTag(tag);
        return decodeLength();
    }

    /**
     * Reads the next tag and, when it is the one given, its length into len; otherwise the buffer
     * is left where it was.
     */
    public boolean matchTag(short tagClass, short form, int idCode, IntHolder len)
            throws IOException, Asn1Exception {
        mark(16);
        Asn1Tag tag = new Asn1Tag();
        decodeTag(tag);
        if (!tag.equals(tagClass, form, idCode)) {
            reset();
            return false;
        }
        int l = decodeLength();
        if (len != null)
            len.value = l;
        return true;
    }

    /** True when the next two bytes are an end-of-contents marker (they are not consumed). */
    public boolean atEOC() throws IOException {
        mIn.mark(2);
        int a = mIn.read();
        int b = mIn.read();
        mIn.reset();
        return a == 0 && b == 0;
    }
}
