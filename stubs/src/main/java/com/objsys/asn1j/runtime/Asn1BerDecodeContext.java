// Stand-in (com.objsys.asn1j.runtime): the contents of one constructed value being decoded.
package com.objsys.asn1j.runtime;

import java.io.IOException;

public class Asn1BerDecodeContext {
    private final Asn1BerDecodeBuffer mBuffer;
    private final int mLength;
    private final int mStart;

    public Asn1BerDecodeContext(Asn1BerDecodeBuffer buffer, int length) {
        mBuffer = buffer;
        mLength = length;
        mStart = buffer.getByteCount();
    }

    /** True when every byte of the contents has been read (or the end-of-contents is next). */
    public boolean expired() throws IOException {
        if (mLength == Asn1Type.INDEFINITE_LENGTH)
            return mBuffer.atEOC();
        return mBuffer.getByteCount() - mStart >= mLength;
    }

    /**
     * When the next component carries the given tag, reads its tag and length (into elemLen) and
     * returns true; otherwise leaves it unread. With advance false the tag is only looked at.
     */
    public boolean matchElemTag(short tagClass, short form, int idCode, IntHolder elemLen, boolean advance)
            throws IOException, Asn1Exception {
        if (expired())
            return false;
        if (!advance)
            mBuffer.mark(16);
        boolean match = mBuffer.matchTag(tagClass, form, idCode, elemLen);
        if (match && !advance)
            mBuffer.reset();
        return match;
    }
}
