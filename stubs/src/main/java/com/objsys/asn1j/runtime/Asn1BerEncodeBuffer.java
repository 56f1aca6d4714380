// Stand-in (com.objsys.asn1j.runtime): BER encode buffer. Values are written from the back of the
// buffer towards the front, so a component's tag and length are written after its contents.
package com.objsys.asn1j.runtime;

import java.io.IOException;
import java.io.OutputStream;

public class Asn1BerEncodeBuffer {
    private byte[] mData;
    /** index of the first used byte; the message is mData[mByteIndex..end) */
    private int mByteIndex;

    public Asn1BerEncodeBuffer() {
        this(1024);
    }

    public Asn1BerEncodeBuffer(int size) {
        mData = new byte[size];
        mByteIndex = size;
    }

    public void reset() {
        mByteIndex = mData.length;
    }

    private void ensure(int n) {
        if (mByteIndex >= n)
            return;
        int used = mData.length - mByteIndex;
        int size = Math.max(mData.length * 2, used + n + 64);
        byte[] d = new byte[size];
        System.arraycopy(mData, mByteIndex, d, size - used, used);
        mData = d;
        mByteIndex = size - used;
    }

    public void copy(byte b) {
        ensure(1);
        mData[--mByteIndex] = b;
    }

    public void copy(byte[] bytes) {
        copy(bytes, 0, bytes.length);
    }

    public void copy(byte[] bytes, int off, int len) {
        ensure(len);
        mByteIndex -= len;
        System.arraycopy(bytes, off, mData, mByteIndex, len);
    }

    /** Writes the length octets; returns their count. */
    public int encodeLength(int len) {
        if (len < 0x80) {
            copy((byte) len);
            return 1;
        }
        int n = 0;
        while (len != 0) {
            copy((byte) len);
            len >>>= 8;
            n++;
        }
        copy((byte) (0x80 | n));
        return n + 1;
    }

    /** Writes the identifier octets; returns their count. */
    public int encodeTag(short tagClass, short form, int idCode) {
        int first = (tagClass | form) & 0xE0;
        if (idCode < 31) {
            copy((byte) (first | idCode));
            return 1;
        }
        int n = 0;
        boolean last = true;
        do {
            copy((byte) ((idCode & 0x7F) | (last ? 0 : 0x80)));
            idCode >>>= 7;
            last = false;
            n++;
        } while (idCode != 0);
        copy((byte) (first | 0x1F));
        return n + 1;
    }

    public int encodeTag(Asn1Tag tag) {
        return encodeTag(tag.mClass, tag.mForm, tag.mIDCode);
    }

    public int encodeTagAndLength(Asn1Tag tag, int len) {
        return encodeTagAndLength(tag.mClass, tag.mForm, tag.mIDCode, len);
    }

    public int encodeTagAndLength(short tagClass, short form, int idCode, int len) {
        int n = encodeLength(len);
        return n + encodeTag(tagClass, form, idCode);
    }

    public int getMsgLength() {
        return mData.length - mByteIndex;
    }

    public byte[] getMsgCopy() {
        byte[] b = new byte[getMsgLength()];
        System.arraycopy(mData, mByteIndex, b, 0, b.length);
        return b;
    }

    public void write(OutputStream out) throws IOException {
        out.write(mData, mByteIndex, getMsgLength());
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = mByteIndex; i < mData.length; i++) {
            sb.append(Integer.toHexString((mData[i] & 0xFF) | 0x100).substring(1));
            sb.append(i + 1 < mData.length ? " " : "");
        }
        return sb.toString();
    }
}
