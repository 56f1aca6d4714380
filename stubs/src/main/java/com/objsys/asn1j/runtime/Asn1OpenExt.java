// Stand-in (com.objsys.asn1j.runtime): the unknown components after a SEQUENCE's extension marker.
package com.objsys.asn1j.runtime;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class Asn1OpenExt extends Asn1Type {
    private static final long serialVersionUID = 1L;

    public List<Asn1OpenType> value = new ArrayList<Asn1OpenType>();

    public void decodeComponent(Asn1BerDecodeBuffer buffer) throws Asn1Exception, IOException {
        Asn1OpenType t = new Asn1OpenType();
        t.decode(buffer, true, 0);
        value.add(t);
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
            throws Asn1Exception, IOException {
        decodeComponent(buffer);
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        int len = 0;
        for (int i = value.size() - 1; i >= 0; i--)
            len += value.get(i).encode(buffer, false);
        return len;
    }

    public void encode(Asn1XerEncoder buffer, String elemName) {
    }

    public void print(PrintStream out, String varName, int level) {
        for (int i = 0; i < value.size(); i++)
            value.get(i).print(out, varName + "[" + i + "]", level);
    }
}
