// Stand-in (com.objsys.asn1j.runtime): a BER tag (class, form, number).
package com.objsys.asn1j.runtime;

import java.io.Serializable;

public class Asn1Tag implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final short UNIV = 0;
    public static final short APPL = 0x40;
    public static final short CTXT = 0x80;
    public static final short PRIV = 0xC0;
    public static final short PRIM = 0;
    public static final short CONS = 0x20;

    public static final Asn1Tag EOC = new Asn1Tag(UNIV, PRIM, 0);
    public static final Asn1Tag BOOLEAN = new Asn1Tag(UNIV, PRIM, 1);
    public static final Asn1Tag INTEGER = new Asn1Tag(UNIV, PRIM, 2);
    public static final Asn1Tag OCTET_STRING = new Asn1Tag(UNIV, PRIM, 4);
    public static final Asn1Tag NULL = new Asn1Tag(UNIV, PRIM, 5);
    public static final Asn1Tag REAL = new Asn1Tag(UNIV, PRIM, 9);
    public static final Asn1Tag ENUMERATED = new Asn1Tag(UNIV, PRIM, 10);
    public static final Asn1Tag UTF8_STRING = new Asn1Tag(UNIV, PRIM, 12);
    public static final Asn1Tag SEQUENCE = new Asn1Tag(UNIV, CONS, 16);
    public static final Asn1Tag SET = new Asn1Tag(UNIV, CONS, 17);

    public short mClass;
    public short mForm;
    public int mIDCode;

    public Asn1Tag() {
    }

    public Asn1Tag(short tagClass, short form, int idCode) {
        mClass = tagClass;
        mForm = form;
        mIDCode = idCode;
    }

    public boolean equals(short tagClass, short form, int idCode) {
        return mClass == tagClass && mForm == form && mIDCode == idCode;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Asn1Tag))
            return false;
        Asn1Tag t = (Asn1Tag) o;
        return equals(t.mClass, t.mForm, t.mIDCode);
    }

    public int hashCode() {
        return (mClass | mForm) * 31 + mIDCode;
    }

    public boolean isEOC() {
        return equals(UNIV, PRIM, 0);
    }

    public String toString() {
        String cls = mClass == UNIV ? "UNIV" : mClass == APPL ? "APPL" : mClass == CTXT ? "CTXT" : "PRIV";
        return "[" + cls + (mForm == CONS ? " CONS " : " PRIM ") + mIDCode + "]";
    }
}
