package com.lorsaza.management.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;

/**
* contains an ip address and subnet mask (IPv4), or an ip address
* and prefix (IPv6).
* 
* <p>for IPv6, the prefix is the number of maximum valid ip bits,
* also known as the "ipv6 range"
* </p>
*/
public class IpRange extends GenericIpRange implements Cloneable, Serializable {

    /**
	 * Generated Serial UID
	 */
	private static final long serialVersionUID = 8964912500444004810L;
	
/**
 * IPv4 values are kept unsigned in the low 32 bits of the long.
 */
protected long ipAddress;  //in case of IPV6 -> first 64 bits
    protected long ipAddrp2; // second 64 bits, used only in IPV6 case
    protected long ipMask;
    /**
     * The IPv6 constructors do not set ipMask, lowIP or highIP, so the mask-based methods only
     * apply to IPv4 ranges.
     */
    protected short prefix = -1;  // if prefix = -1 then its ipv4

/**
* creates a default ip range. 0.0.0.0/0
*/
    public IpRange() {
        super(0, 0);
        ipAddress = 0;
        ipMask = 0;
    }

/**
* create an IpRange instance by supplying a base ip address and number 
* of bits that are significant, starting from the most significant bit.
* @param baseIpAddress base ip address
* @param ipRange number of significant bits, should be between 0 and 32
*/
    public IpRange(long baseIpAddress, byte ipRange) {
        this(baseIpAddress, rangeToMask(ipRange));
    }

    
    public IpRange(long baseIpAddress, short prefix) {
        // Only prefixes from 32 to 64 are accepted, because only the first 64 bits are stored
        // here.
        if (prefix > 64 || prefix < 32)
            throw new IllegalArgumentException(
                    prefix + " is not a valid value for prefix ip bits");
        this.prefix = prefix;
        this.ipAddress = baseIpAddress;
    }

    public IpRange(long baseIpAddress, long baseIpAddrp2, short prefix) {
        // The second 64 bits are stored, so 128 is also accepted for a full host address. Prefixes
        // from 65 to 127 are rejected.
        if ((prefix > 64 && prefix != 128) || prefix < 32)
            throw new IllegalArgumentException(
                    prefix + " is not a valid value for prefix ip bits");
        this.prefix = prefix;
        this.ipAddress = baseIpAddress;
        this.ipAddrp2 = baseIpAddrp2; // store second part of ipv6
    }

/**
* create an IpRange instance by supplying a base ip address and 
* bit mask. Any bit that is set in ipMask will be part of the 
* range other bits are not.
* @param baseIpAddress base ip address
* @param mask mask for specifying base ip address fixed bits.
*/
    public IpRange(long baseIpAddress, long mask) throws IllegalArgumentException {
       super(
             getMinIpAddr(baseIpAddress, mask),
             getMaxIpAddr(baseIpAddress, mask)
       );
       checkMask(mask);
       this.ipAddress = (baseIpAddress & mask);
       ipMask = mask;
    }

	/**
	 * The mask is valid only when its one bits are contiguous from bit 31, with nothing set above
	 * bit 31. The inverted mask must be of the form 2^k-1, and x&(x+1)==0 tests exactly that. For
	 * example 0xFFFFFF00 inverts to 0xFF, and 0xFF & 0x100 is 0, so it is accepted.
	 */
	private static void checkMask(long mask) throws IllegalArgumentException {
		long j=mask^0xffffffffL;
		
		if( (j & (j+1)) != 0 ){
		      throw new IllegalArgumentException(
		            mask+" (0x"+Long.toHexString(mask)+ ") is not a valid value for ip mask");
		}
	}
    

    public static IpRange createFromMask(long baseIpAddress, long mask) throws IllegalArgumentException {
        return new IpRange(baseIpAddress, mask);
    }

    /**
    * create an ip range based on a base ipAddress and an int number of
    * significant bits from the high bit (value between 32 and 0)
    * @param baseIpAddress base ip address
    * @param numOfSignificantBits number of fixed bits before range
    */
    public static IpRange createFromSignificantBits(long baseIpAddress, byte numOfSignificantBits) {
        if (numOfSignificantBits > 32 || numOfSignificantBits < 0)
            throw new IllegalArgumentException(numOfSignificantBits +
                         " is not a valid value for significant ip bits");
                         
        return new IpRange(baseIpAddress, rangeToMask(numOfSignificantBits));
    }
    
    /**
    * create an ip range based on low and high ip addresses.
    * @param lowIP base ip address
    * @param highIP high ip address
    * @throws IllegalArgumentException if the provide parameters don't represent a valid ip range.
    */
    public static IpRange createFromLowHigh(long lowIP, long highIP) throws IllegalArgumentException {
        long mask = (~(lowIP ^ highIP)) & 0xffffffffL;
        long hostBits = ~mask & 0xffffffffL;
        if ((lowIP & hostBits) != 0 || (~highIP & hostBits) != 0)
            throw new IllegalArgumentException(
                    lowIP + "-" + highIP + " is not a valid ip range");
        return createFromMask(lowIP, mask);
    }

    /**
    * clones the object
    */
    public Object clone() {
        // The copy is rebuilt from the prefix length, so it is IPv4 only and loses any IPv6
        // fields.
        return new IpRange(ipAddress, getIpRange());
    }

    /**
     * clones the object, can determine ipversion (ipv6 or not ipv6)
     */
    public Object clone(boolean ipv6) {
        if (ipv6)
            return new IpRange(ipAddress, ipAddrp2, prefix);
        else
            return clone();
    }

    /** returns the base ip address. */
    public long getIpAddr() {
        return ipAddress;
    }

    /**
     * returns the base ip address of second 64 bits in the case of ipv6
     */
    public long getIpAddrP2() {
        return ipAddrp2;
    }

    /**
     * Retrieves the ipv6 prefix value, -1 for ipv4
     */
    public short getIPV6Prefix() {
        return prefix;
    }

    /**
    * calculates the minimal ip address of a range, based on the base ip
    * address and mask.
    * @param ipAddress
    * @param ipMask
    */
    public static long getMinIpAddr(long ipAddress, long ipMask) {
        return ipAddress & ipMask;
    }

    /** the minimal ip address of this range. */
    public long getMinIpAddr() {
        return getMinIpAddr(ipAddress, getIpMask());
    }

    /** the maximal ip address of this range. */
    public long getMaxIpAddr() {
        return getMaxIpAddr(ipAddress, getIpMask());
    }

    /**
    * <p>calculate the maximal ip address for a range, based on base ip 
    * address and mask.</p>
    * @param ipAddress
    * @param ipMask
    */
    public static long getMaxIpAddr(long ipAddress, long ipMask) {
        // The long complement sets the high 32 bits too, so the result is truncated back to 32
        // bits.
        return (ipAddress | ~ipMask) & 0xffffffffL;
    }

    /**
    * returns an int value which is the number of most significant bits
    * that are defined that define a range. If the mask bits are not
    * contiguous from the most significant bit, 0 is returned.
    */
    public byte getIpRange() {
        return getNumOfSignificantBits();
    }

    /**
    * returns an int value which is the number of most significant bits
    * that are defined that define a range. If the mask bits are not
    * contiguous from the most significant bit, 0 is returned.
    */
    public byte getNumOfSignificantBits() {
        return maskToRange(ipMask);
    }

    /** returns the size of the range (number of possible ip addresses
        in the range. The size may be 2^32, thus a long is returned.
    */
    public long getRangeSize() {
        // Example: /24 gives 0xFF+1=256, and /0 gives 2^32.
        return (~ipMask & 0xffffffffL) + 1;
    }
    
    /**
    * converts a mask to a num of significant bits range. the assumption
    * is that the mask bits are "aligned" to the higher bits so that
    * we can express them as a bit range (contiguous bit values)
    */
    public static byte maskToRange(long mask) {
        long tmpMask = 0xffffffffL;
        int i;
        for (i = 0; i < 32; i++) {
            // Tries the shifted all-ones masks from /32 down to /1. A non-contiguous mask or a
            // zero mask leaves i at 32, so both return 0.
            if ((0xffffffffL & (tmpMask << i)) == (0xffffffffL & mask))
                break;
        }
        return (byte) (32 - i);
    }

    /**
     * returns the mask
     */
    public long getIpMask() {
        return ipMask;
    }

    /**
     * Only the mask and the base are compared, so IPv6 ranges, which have mask 0, compare equal
     * whenever their first 64 bits match.
     */
    public boolean equals(Object obj) {
        if (obj != null && (obj instanceof IpRange)) {
            return (((IpRange) obj).getIpMask() == ipMask
                    && ((IpRange) obj).getIpAddr() == ipAddress);
        } else
            return false;
    }

    /**
    * returns true if "this" range contains the other range. For ipv4,
    * the other address masked with this mask must equal this address,
    * and this mask must be equal or smaller than the other mask.
    * For ipv6, both address parts must be equal.
    */
    public boolean contains(IpRange other) {
        long ipAddrP1 = other.getIpAddr();
        // if this is an ipv4 mask
        if (other.getIPV6Prefix() == -1) {
            // A smaller unsigned mask value means fewer fixed bits. The mask is contiguous, so
            // this means this range is at least as wide as the other.
            return (((0xffffffffL & ipAddrP1) & ipMask) == this.getIpAddr())
                    && (ipMask <= other.ipMask);
        } else {
            long ipAddrP2 = other.getIpAddrP2();
            return ((ipAddrP1 == this.getIpAddr()) && (ipAddrP2 == this
                    .getIpAddrP2()));
        }
    }

    public String toString() {
        String slash = "/";
        if (prefix < 0)
            return IPUtilities.ipLongToString(ipAddress) + slash
                    + getIpRange();
        else {
            BigInteger ipv6Addr = IPV6Utilities.getBigIntIPV6(ipAddress,
                    ipAddrp2);
            return IPV6Utilities.getIPv6As64BitsString(ipv6Addr) + slash
                    + prefix;
        }
    }

    /**
     * returns a 32 bit mask that covers a range of ip addresses. the
     * range is based on the number of high level bits that are set in
     * the mask. Note, that this does not cover the case of arbitrary
     * ranges, but covers the common case of "more significant bits
     * means smaller range, less significant bits mean bigger range"
     *
     * @param range the number of high level bits in the range
     * @return a mask to express Ipv4 range
     */
    public static long rangeToMask(byte range) {
        long tmpMask = 0xffffffffL;

        // 1 << range is an int shift; it is safe because range is below 32, and the result is
        // widened before the long shift. For example 24 gives 0xFFFFFF00. 32 and any out-of-range
        // value, including a negative one, return the full mask.
        if (range > 0 && range < 32) {
            tmpMask = (1 << range) - 1;
            tmpMask = (tmpMask << (32 - range));
        } else if (range == 0)
            tmpMask = 0x00000000L;

        return tmpMask;
    }

    public String getMinAsString() {
        return IPUtilities.ipLongToString(getIpAddr());
    }

    public String getMaskAsString() {
        return IPUtilities.ipLongToString(ipMask);
    }

    /**
     * returns the number of ip addresses in the ip range
     */
    public long getSize() {
        return this.getRangeSize();
    }
    
    /**
     * Only the address and mask are written, so a stream never carries IPv6 data. The bounds in
     * the superclass are rebuilt on read from these two values.
     */
    protected void writeObject(ObjectOutputStream s) throws IOException {
        s.writeLong(ipAddress);
        s.writeLong(ipMask);
    }

    protected void readObject(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
        this.ipAddress = s.readLong();
        this.ipMask = s.readLong();
        super.lowIP = getMinIpAddr(ipAddress, ipMask);
        super.highIP = getMaxIpAddr(ipAddress, ipMask);
    }
}
