/*
 * Holds an inclusive range of addresses stored as long values, with bounds that can be compared,
 * intersected and subtracted. diff builds on intersection and equals to decide which pieces of
 * this range remain. toString prints both bounds in text form through IPUtilities.
 */
package com.lorsaza.management.common;

public class GenericIpRange {
    protected long lowIP = 0;
    protected long highIP = 0;

    public GenericIpRange() {
    }

    public GenericIpRange(long lowIP, long highIP) {
        this.lowIP = lowIP;
        this.highIP = highIP;
    }

    public long getMinIpAddr() {
        return lowIP;
    }

    public long getMaxIpAddr() {
        return highIP;
    }

    public boolean equals(Object other) {
        if ( (other == null) || !(other instanceof GenericIpRange) ) {
            return false;
        }
        return ((GenericIpRange)other).getMinIpAddr() == lowIP && ((GenericIpRange)other).getMaxIpAddr() == highIP;
    }

    /**
     * Returns null when the ranges do not overlap. For example, [10,20] and [15,30] give [15,20].
     */
    public GenericIpRange intersection(GenericIpRange other) {
        if (getMinIpAddr() > other.getMaxIpAddr()) {
            return null;
        }
        if (getMaxIpAddr() < other.getMinIpAddr()) {
            return null;
        }
        return new GenericIpRange(Math.max(getMinIpAddr(), other.getMinIpAddr()),
            Math.min(getMaxIpAddr(), other.getMaxIpAddr()));
    }

    /**
     * Returns the parts of this range that are not in other. It returns this range alone when they
     * are disjoint, and null when other covers all of this range.
     */
    public GenericIpRange[] diff(GenericIpRange other) {
        if (intersection(other) == null) {
            return new GenericIpRange[]{this};
        }
        if (equals(intersection(other))) {
            return null;
        }
        // Here other lies entirely inside this range, so one or two pieces remain. For example,
        // [10,20] minus [12,15] leaves [10,11] and [16,20].
        if (other.equals(intersection(other))) {
            if (getMinIpAddr() == other.getMinIpAddr()) {
                return new GenericIpRange[]{new GenericIpRange(other.getMaxIpAddr()+1, this.getMaxIpAddr())};
            } else if (this.getMaxIpAddr() == other.getMaxIpAddr()) {
                return new GenericIpRange[]{new GenericIpRange(this.getMinIpAddr(), other.getMinIpAddr()-1)};
            } else {
                return new GenericIpRange[]{
                    new GenericIpRange(this.getMinIpAddr(), other.getMinIpAddr()-1),
                    new GenericIpRange(other.getMaxIpAddr()+1, this.getMaxIpAddr())};
            }
        }
        // Partial overlap: other covers just one end of this range, so only the other end is kept.
        if ( (this.getMinIpAddr() < other.getMinIpAddr()) ) {
            return new GenericIpRange[]{new GenericIpRange(this.getMinIpAddr(), other.getMinIpAddr()-1)};
        } else if ( (this.getMaxIpAddr() > other.getMaxIpAddr()) ) {
            return new GenericIpRange[]{new GenericIpRange(other.getMaxIpAddr()+1, this.getMaxIpAddr())};
        }
        throw new AssertionError("diff calculation is inconsistent");
    }

    public String toString() {
        return IPUtilities.ipLongToString(lowIP) + "-" + IPUtilities.ipLongToString(highIP);
    }
}
