/*
 * Holds one IPv4 address range as an unsigned 32-bit address stored in a long, plus a prefix
 * length, and requires the address to have no bits set below the prefix. Constructors and setters
 * first run isIpRangeLegal, then check that the address lies in 0 to 0xFFFFFFFF and the mask in 1
 * to 32, and throw IllegalArgumentException otherwise. fromStream and toStream convert the address
 * to and from its string form through Utilities and read and write the fields in the same order,
 * ip then mask. Items sort by mask and then by address.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ListItem;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.Utilities;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

import org.apache.log4j.Category;

public class IPListItem extends ListItem implements Serializable, Formattable
{
    private static Category logcat = Category.getInstance(IPListItem.class);
    /**
     * Paired with the full 32-bit mask by the no-argument constructor; a /32 range accepts any
     * address.
     */
    final static long DEFAULT_IP = 4278190081L;
    final static byte IP_MASK = 32;
    private long ip;
    private byte mask;
// checks that all ip bits below the mask are 0; the range 0.0.0.0/0 is rejected
    public static boolean isIpRangeLegal(long ip, byte mask) throws IllegalArgumentException
    {
        boolean result = true;
        // The low 32 - mask bits form the host part. For mask 24, aux is 8 and longRemain is 255,
        // so an address with any of its last 8 bits set returns false. For mask 32, longRemain is
        // 0 and every address passes.
        int aux = 32 - mask;
        double remain = java.lang.Math.pow(2, aux) - 1;
        long longRemain = (long)remain;
        if ((ip & longRemain) != 0)
        {
            result = false;
        }
        // Address 0 with mask 0 passes the bit test, because 0 AND anything is 0, so this case has
        // to be thrown here rather than returned as false; any non-zero address with mask 0
        // already fails the bit test.
        if ((ip == 0) && (mask == 0))
        {
            throw new IllegalArgumentException("Illegal ip " + "0.0.0.0/0");
        }
        return result;
    }



    public IPListItem()
    {
        ip = DEFAULT_IP;
        mask = IP_MASK;
    }



    public IPListItem(long newIp, byte newMask)
    {
        // The bit test runs before the range checks, so with an out-of-range mask either it or the
        // mask check fires first; both paths end in IllegalArgumentException.
        if (!isIpRangeLegal(newIp, newMask))
        {
            int aux = 32 - newMask;
            throw new IllegalArgumentException("The ip range is illegal - the " + aux + " least significant bits must be 0 for the chosen mask of " +
                                               newMask +
                                               " bits. " + "The ip " + newIp + " does not apply this");
        }

        if ((newIp >= 0) && (newIp <= 0xFFFFFFFFL))
        {
            if ((newMask >= 1) && (newMask <= 32))
            {
                ip = newIp;
                mask = newMask;
            }
            else
            {
                throw new IllegalArgumentException("The mask " + newMask + " is illegal");
            }
        }
        else
        {
            throw new IllegalArgumentException("The ip " + newIp + " is illegal");
        }
    }

    public IPListItem(String newStringIp, byte newMask) throws NumberFormatException
    {
        long newIp = Utilities.convertIPStringToLong(newStringIp);

        // After parsing, the string form goes through the same three checks as the long
        // constructor.
        if (!isIpRangeLegal(newIp, newMask))
        {
            int aux = 32 - newMask;
            throw new IllegalArgumentException("The ip range is illegal - the " + aux + " least significant bits must be 0 for the chosen mask of " +
                                               newMask +
                                               " bits. " + "The ip " + newIp + " does not apply this");
        }
        if ((newIp >= 0) && (newIp <= 0xFFFFFFFFL))
        {
            if ((newMask >= 1) && (newMask <= 32))
            {
                ip = newIp;
                mask = newMask;
            }
            else
            {
                throw new IllegalArgumentException("The mask " + newMask + " is illegal");
            }
        }
        else
        {
            throw new IllegalArgumentException("The ip " + newIp + " is illegal");
        }

    }

    public Object clone()
    {
        // Rebuilds the item through the checking constructor instead of copying fields, so the
        // current values are validated again.
        return new IPListItem(ip, mask);
    }

    // Comparison is made by masks higher masks mean finer granularity
    public int compareTo(Object o)
    {
        IPListItem other = (IPListItem)o;

        // Masks are compared first, so every /16 sorts before every /24 whatever the address; only
        // equal masks fall back to comparing the unsigned address values held in the longs.
        Byte thisMask = new Byte(mask);
        Byte otherMask = new Byte(other.mask);

        int compareMasks = thisMask.compareTo(otherMask);

        if (compareMasks == 0)
        {
            Long thisIp = new Long(ip);
            Long otherIp = new Long(other.ip);

            return thisIp.compareTo(otherIp);
        }
        else
        {
            return compareMasks;
        }
    }

    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException
    {
        long ipLong;
        // Consumes the separator that toStream writes with writeChildSeparator, before the named
        // values are read.
        f.readChildSeparator(in);
        String aux = " ";
        aux = BasicObject.parseStringValue(in, f, "ip");
        ipLong = -1;
        try
        {
            ipLong = Utilities.convertIPStringToLong(aux);
            // The ip field is assigned before the mask is read, so a failure in parseByteValue
            // leaves the new address paired with the old mask.
            ip = ipLong;
        }
        catch (Exception e)
        {
            // Any conversion failure, not only a number format error, is rethrown as an
            // ImportExportException carrying its text.
            throw new ImportExportException("Importing the ip string failed :" + e.toString());
        }

        mask = BasicObject.parseByteValue(in, f, "mask");
    }

    public long getIp()
    {
        return ip;
    }

    public String getIpAsString()
    {
        String ipString = Utilities.convertLongToIPString(ip);

        return ipString;
    }

    public byte getMask()
    {
        return mask;
    }

    public void set(ListItem other)
    {
        // Copies both fields directly, without the range checks; a ListItem of another class
        // throws ClassCastException.
        IPListItem that = (IPListItem)other;

        this.ip = that.ip;
        this.mask = that.mask;
    }

    public void toStream(PrintStream out, Formatter f)
    {
        f.writeChildSeparator(out);

        String stringIp = Utilities.convertLongToIPString(ip);
        String aux = stringIp;

        BasicObject.formatValue(out, aux, "ip");
        BasicObject.formatValue(out, mask, "mask");
    }

    public String toString()
    {
        // Prints the address as its raw long value, not in the string form that toStream writes.
        return new StringBuilder().append("ip = ").append(getIp()).append(" ; ").append("mask = ").append(getMask()).toString();
    }

    protected void setIp(long newIp) throws DuplicateItemException
    {
        byte currentMask = mask;

        // Checked against the current mask, so an address with more low bits set needs the mask
        // raised first. For example, under mask 16 only the top 16 bits may be non-zero.
        if (!isIpRangeLegal(newIp, currentMask))
        {
            int aux = 32 - currentMask;
            throw new IllegalArgumentException
            ("The ip range is illegal - the " + aux + " least significant bits must be 0 for the range mask of " + currentMask +
             " bits. " + "The ip " + newIp + " does not apply this");
        }
        if (newIp >= 0 && newIp <= 0xFFFFFFFFL)
        {

                ip = newIp;
                logcat.debug("IpListItem set ip - " + newIp + " is set as " + getIp());
        }
        else
        {
            throw new IllegalArgumentException("The ip " + newIp + " is illegal");
        }

    }


    protected void setIp(String newIp) throws NumberFormatException, DuplicateItemException
    {
	long l=Utilities.convertIPStringToLong(newIp);
	logcat.debug("setIp for string \"" + newIp + "\" convertIPStringToLong returned " + l);
        setIp(l);
    }

    protected void setIp(String newStringIp, byte newMask) throws DuplicateItemException
    {
        // Checks the new address and mask as a pair and assigns both, so the caller need not order
        // separate setIp and setMask calls to keep each step legal.
        long newIp = Utilities.convertIPStringToLong(newStringIp);

        if (!isIpRangeLegal(newIp, newMask))
        {
            int aux = 32 - newMask;
            throw new IllegalArgumentException("The ip range is illegal - the " + aux + " least significant bits must be 0 for the range mask of " +
                                               newMask +
                                               " bits. " + "The ip " + newIp + " does not apply this");
        }

        if ((newIp >= 0) && (newIp <= 0xFFFFFFFFL))
        {
            if ((newMask >= 1) && (newMask <= 32))
            {
                mask = newMask;
                ip = newIp;
            }
            else
            {
                throw new IllegalArgumentException("The mask " + newMask + " is illegal");
            }
        }
        else
        {
            throw new IllegalArgumentException("The ip " + newIp + " is illegal");
        }
    }

    protected void setMask(byte newMask) throws DuplicateItemException
    {
        long currentIp = ip;

        // The current address is tested with the new mask, so lowering the mask fails when the
        // address has bits in the freed positions. For example, going from mask 24 to 16 requires
        // the third octet to be zero.
        if (!isIpRangeLegal(currentIp, newMask))
        {
            int aux = 32 - newMask;
            throw new IllegalArgumentException("The ip range is illegal - the " + aux + " least significant bits must be 0 for the range mask of " +
                                               newMask +
                                               " bits. " + "The ip " + currentIp + " does not apply this");
        }

        if ((newMask >= 1) && (newMask <= 32))
        {
            mask = newMask;
        }
        else
        {
            throw new IllegalArgumentException("The mask " + newMask + " is illegal");
        }
    }


}
