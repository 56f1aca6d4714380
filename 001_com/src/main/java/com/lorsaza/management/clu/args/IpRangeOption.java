package com.lorsaza.management.clu.args;

import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpAddress;
import com.lorsaza.management.common.IpRange;

import jargs.gnu.CmdLineParser;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Extends CMDLineParser.Option
 * Used to define and parse an array of string options describing 
 * IPs used in a list. It inherits the class <code>SeparatedValuesOption</code> 
 * with the delimeter ','. 
 * The input format is like: 1.1.1.1/8, 2.2.2.2/8, 3.3.3.3/24 
 * 
 * 
 */
public class IpRangeOption extends SeparatedValuesOption {
    /**
	 * Constructor : the contructor of the parent class with delimeter ','.
	 * @see SeparatedValuesOption
	 * @param longForm the name of the option specified in command
	 * 			line with a double dash.
	 */
    public IpRangeOption(String longForm) {
        super(null, longForm, ',');
    }

    /**
	 * Constructor : the contructor of the parent class with delimeter ','.
	 * @see SeparatedValuesOption
	 * @param shortForm the name of the option specified in command 
	 * 			line with a single dash
	 * @param longForm the name of the option specified in command
	 * 			line with a double dash.
	 */
    public IpRangeOption(char shortForm, String longForm) {
        super(shortForm, longForm, ',');
    }

    /**
     * Parses the value of the option as a List of Object arrays,
     * each of which contains parsed individual ip address, subnet mask.
     * @return a List of Object[] array instances.
     * @throws IllegalOptionValueException if the user
     * totaly screwed up the command line or no values were given.
     */
    protected Object parseValue(String arg, Locale locale) throws CmdLineParser.IllegalOptionValueException {
        List list = (List) super.parseValue(arg, locale);
        Iterator iter = list.iterator();
        ArrayList result = new ArrayList();
        while (iter.hasNext()) {
            result.add(this.parseAddressValue((String) iter.next(), this));
        }
        if (result.size() == 0) throw new CmdLineParser.IllegalOptionValueException(this, arg);
        return result;
    }

    /**
     * Parses an individual IP address prefix
     * value string and returns an Object array containing 
     * an <code>InetAddress</code> and an <code>Integer</code> for 
     * the prefix length
     * The format of IP address is: xxx.xxx.xxx.xxx/24
     * @param arg the string to parse
     * @param opt the option whose values we are parsing - used if a 
     * RuntineException occurs
     * @return the prefix as an Object array containing an 
     * <code>InetAddress</code> instance and an associated <code>Integer</code> 
     * object for prefix length
     * @throws FreeTextOptionException if the value was in fact malformed
     */
    public static Object[] parseAddressValue(String arg, CmdLineParser.Option opt) throws CmdLineParser.IllegalOptionValueException {
        String ip = null, range = null;
        try {
            int separatorIndex = arg.indexOf("/");
            if (separatorIndex >= 0) {
                ip = arg.substring(0, separatorIndex);
                range = arg.substring(separatorIndex + 1);
            } else {
                ip = arg;
                // With no "/" the value is a single host, /32.
                range = "32";
            }
            // Byte.parseByte rejects values above 127 and text that is not a number; both end up
            // as "malformed address".
            byte rangeVal = Byte.parseByte(range);
            // A range outside 0 to 32 throws here, but the general catch below replaces its
            // message with "malformed address".
            if ((rangeVal < 0) || (rangeVal > 32)) throw new FreeTextOptionException(opt, "range out of bounds (" + range + ")");
            IpRange rng = new IpRange(IpAddress.parseIp(ip), rangeVal);
            InetAddress ipVal = InetAddress.getByName(IPUtilities.ipLongToString(rng.getIpAddr()));
            return new Object[] { ipVal, new Integer(rangeVal) };
        } catch (UnknownHostException e) {
            throw new FreeTextOptionException(opt, "unknown host (" + ip + ")");
        } catch (Exception ex) {
            throw new FreeTextOptionException(opt, "malformed address (" + arg + ")");
        }
    }
}
