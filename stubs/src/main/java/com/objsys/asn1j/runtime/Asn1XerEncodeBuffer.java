// Stand-in (com.objsys.asn1j.runtime): XER (XML) encode buffer; one element a line, indented by
// nesting level.
package com.objsys.asn1j.runtime;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Asn1XerEncodeBuffer implements Asn1XerEncoder {
    private final StringBuilder mData = new StringBuilder();
    private int mLevel;

    public void reset() {
        mData.setLength(0);
        mLevel = 0;
    }

    public void encodeStartDocument() {
        mData.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    public void encodeEndDocument() {
        mData.append('\n');
    }

    private void newLine() {
        mData.append('\n');
        for (int i = 0; i < mLevel; i++)
            mData.append("  ");
    }

    public void encodeStartElement(String elemName) {
        newLine();
        mData.append('<').append(elemName).append('>');
    }

    public void encodeEndElement(String elemName) {
        newLine();
        mData.append("</").append(elemName).append('>');
    }

    public void encodeEmptyElement(String elemName) {
        newLine();
        mData.append('<').append(elemName).append("/>");
    }

    public void encodeNamedValue(String value, String elemName) {
        newLine();
        mData.append('<').append(elemName).append("><").append(value).append("/></").append(elemName).append('>');
    }

    public void encodeValue(String text, String elemName) {
        newLine();
        mData.append('<').append(elemName).append('>');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': mData.append("&lt;"); break;
                case '>': mData.append("&gt;"); break;
                case '&': mData.append("&amp;"); break;
                case '"': mData.append("&quot;"); break;
                case '\'': mData.append("&apos;"); break;
                default: mData.append(c);
            }
        }
        mData.append("</").append(elemName).append('>');
    }

    public void incrLevel() {
        mLevel++;
    }

    public void decrLevel() {
        mLevel--;
    }

    public byte[] getMsgCopy() {
        return mData.toString().getBytes(StandardCharsets.UTF_8);
    }

    public void write(OutputStream out) throws IOException {
        out.write(getMsgCopy());
    }

    public String toString() {
        return mData.toString();
    }
}
