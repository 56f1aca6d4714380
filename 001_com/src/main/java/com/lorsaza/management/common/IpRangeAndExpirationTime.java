package com.lorsaza.management.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * <p>Wraps the IpRange class with an expiration time parameter, for easy
 * handling of temporarily added ip addresses. Also takes care of serialization</p>
 */
public class IpRangeAndExpirationTime implements Cloneable, Serializable {

    /**
     * Pairs an IpRange with an absolute expiry time in milliseconds; NO_EXPIRATION (-1) marks a
     * permanent entry.
     */
    private static final long serialVersionUID = -3541668332208440818L;

    public static final long NO_EXPIRATION = -1;
    
    protected IpRange ipRange;
    protected long expirationTime; // the time when the ip range expires, in milli-seconds
    
    /**
     * Creates a new IpRangeAndExpirationTime with the supplied IP range and
     * without an expiration time (=no expiration.).
     *
     * @param ipRange
     */
    public IpRangeAndExpirationTime(IpRange ipRange) {
        this(ipRange, NO_EXPIRATION);
    }

    /**
     * Creates a new IpRangeAndExpirationTime with the supplied IP range and
     * expiration time
     *
     * @param ipRange
     * @param expirationTime
     */
    public IpRangeAndExpirationTime(IpRange ipRange, long expirationTime) {
        this.ipRange = ipRange;
        this.expirationTime = expirationTime;
        // The range is stored before the null check, but the object is unusable after the
        // exception anyway.
        if (this.ipRange == null)
            throw new IllegalArgumentException("IP range must not be null!");
    }

    protected void writeObject(ObjectOutputStream s) throws IOException {
        // Writes the range fields inline rather than as an object, so readObject must read them in
        // the same order.
        ipRange.writeObject(s);
        s.writeLong(expirationTime);
    }

    protected void readObject(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
        // Reads into the existing ipRange, so it only works when ipRange has already been created.
        ipRange.readObject(s);
        expirationTime = s.readLong();
    }

    protected Object clone() throws CloneNotSupportedException {
        // IpRange.clone keeps only IPv4 data, so an IPv6 range loses its prefix and its second
        // half here.
        return new IpRangeAndExpirationTime((IpRange) ipRange.clone(),
            expirationTime);
    }

    /**
     * Expiry time is ignored, and a plain IpRange can compare equal. This equality is not
     * symmetric, because IpRange.equals rejects this type.
     */
    public boolean equals(Object obj) {
        if (obj instanceof IpRangeAndExpirationTime)
            return ipRange.equals(((IpRangeAndExpirationTime) obj).ipRange);
        else if (obj instanceof IpRange)
            return ipRange.equals((IpRange) obj);
        else
            return false;
    }

    /**
     * Returns the wrapped IP range.
     *
     * @return IP range
     */
    public IpRange getIpRange() {
        return ipRange;
    }

    /**
     * Returns the wrapped expiration time.
     *
     * @return expiration time
     */
    public long getExpirationTime() {
        return expirationTime;
    }

    /**
     * Sets the wrapped expiration time.
     *
     * @param expirationTime expiration time
     */
    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public String toString() {
        // NO_EXPIRATION prints as the instant one millisecond before the epoch.
        return ipRange.toString() + " (" + new Date(expirationTime) + ")";
    }
}
