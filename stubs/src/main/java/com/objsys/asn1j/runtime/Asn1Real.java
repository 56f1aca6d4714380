// Stand-in (com.objsys.asn1j.runtime): REAL held as a double. BER: binary form (base 2) on
// encode; binary, decimal and special values on decode.
package com.objsys.asn1j.runtime;

import java.io.IOException;
import java.math.BigInteger;

public class Asn1Real extends Asn1Type {
    private static final long serialVersionUID = 1L;
    public static final Asn1Tag TAG = Asn1Tag.REAL;

    public double value;

    public Asn1Real() {
    }

    public Asn1Real(double value) {
        this.value = value;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
            throws Asn1Exception, IOException {
        value = decodeContents(readContents(buffer, explicit, implicitLength, TAG));
    }

    static double decodeContents(byte[] c) throws Asn1Exception {
        if (c.length == 0)
            return 0.0;
        int first = c[0] & 0xFF;
        if ((first & 0x80) != 0) {
            int base = (first >> 4) & 3;
            int scale = (first >> 2) & 3;
            int expLen = (first & 3) + 1;
            int pos = 1;
            if ((first & 3) == 3) {
                if (c.length < 2)
                    throw new Asn1Exception("invalid REAL");
                expLen = c[1] & 0xFF;
                pos = 2;
            }
            if (expLen == 0 || expLen > 4 || pos + expLen > c.length)
                throw new Asn1Exception("invalid REAL exponent");
            int exp = c[pos];
            for (int i = 1; i < expLen; i++)
                exp = (exp << 8) | (c[pos + i] & 0xFF);
            pos += expLen;
            byte[] m = new byte[c.length - pos + 1];
            System.arraycopy(c, pos, m, 1, c.length - pos);
            double mantissa = new BigInteger(m).doubleValue();
            int bits = base == 0 ? 1 : base == 1 ? 3 : base == 2 ? 4 : -1;
            if (bits < 0)
                throw new Asn1Exception("invalid REAL base");
            double v = Math.scalb(mantissa, scale + bits * exp);
            return (first & 0x40) != 0 ? -v : v;
        }
        if ((first & 0x40) != 0) {
            switch (first) {
                case 0x40: return Double.POSITIVE_INFINITY;
                case 0x41: return Double.NEGATIVE_INFINITY;
                case 0x42: return Double.NaN;
                case 0x43: return -0.0;
                default: throw new Asn1Exception("invalid REAL special value");
            }
        }
        try {
            return Double.parseDouble(new String(c, 1, c.length - 1, "US-ASCII").trim().replace(',', '.'));
        } catch (Exception e) {
            throw new Asn1Exception("invalid decimal REAL");
        }
    }

    static byte[] encodeContents(double v) {
        if (Double.isNaN(v))
            return new byte[] {0x42};
        if (Double.isInfinite(v))
            return new byte[] {(byte) (v > 0 ? 0x40 : 0x41)};
        if (v == 0.0)
            return 1 / v < 0 ? new byte[] {0x43} : new byte[0];
        long bits = Double.doubleToLongBits(v);
        int e = (int) ((bits >> 52) & 0x7FF);
        long m = bits & ((1L << 52) - 1);
        if (e == 0)
            e = 1;
        else
            m |= 1L << 52;
        int exp = e - 1075;
        while ((m & 1) == 0) {
            m >>= 1;
            exp++;
        }
        byte[] expBytes = integerContents(exp);
        byte[] mBytes = new BigInteger(1, BigInteger.valueOf(m).toByteArray()).toByteArray();
        int mOff = mBytes[0] == 0 ? 1 : 0;
        byte[] c = new byte[1 + expBytes.length + mBytes.length - mOff];
        c[0] = (byte) (0x80 | (v < 0 ? 0x40 : 0) | (expBytes.length - 1));
        System.arraycopy(expBytes, 0, c, 1, expBytes.length);
        System.arraycopy(mBytes, mOff, c, 1 + expBytes.length, mBytes.length - mOff);
        return c;
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        return writeContents(buffer, explicit, encodeContents(value), TAG);
    }

    public void encode(Asn1XerEncoder buffer, String elemName) throws Asn1Exception, IOException {
        buffer.encodeValue(Double.toString(value), elemName == null ? "REAL" : elemName);
    }

    public void decodeXER(String text, String attributes) throws Asn1Exception {
        try {
            value = Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            throw new Asn1Exception("invalid REAL text: " + text);
        }
    }

    public boolean equals(Object o) {
        return o instanceof Asn1Real && Double.compare(((Asn1Real) o).value, value) == 0;
    }

    public int hashCode() {
        return Double.valueOf(value).hashCode();
    }

    public String toString() {
        return Double.toString(value);
    }
}
