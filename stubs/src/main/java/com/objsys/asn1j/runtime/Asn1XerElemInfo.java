// Stand-in (com.objsys.asn1j.runtime): name of a SEQUENCE or CHOICE component in XER, and whether
// it may be left out.
package com.objsys.asn1j.runtime;

public class Asn1XerElemInfo {
    private final String mName;
    private final boolean mOptional;

    public Asn1XerElemInfo(String name, boolean optional) {
        mName = name;
        mOptional = optional;
    }

    public boolean equals(String localName) {
        return mName.equals(localName);
    }

    public boolean isOptional() {
        return mOptional;
    }

    public String toString() {
        return mName;
    }
}
