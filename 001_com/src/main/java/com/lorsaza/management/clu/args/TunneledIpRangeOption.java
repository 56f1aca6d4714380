/*
 * Parses a comma-separated list of IPv4 address specifications into a list of three-element Object
 * arrays. Each specification is an address with an optional "/bits" prefix length and an optional
 * "@name" suffix. parseValue splits the argument through SeparatedValuesOption and hands each
 * token to the static parseAddressValue, which other options can also call, passing themselves as
 * the option named in errors.
 */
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

public class TunneledIpRangeOption extends SeparatedValuesOption {

    public TunneledIpRangeOption(String longForm) {
        super(null, longForm, ',');
    }

    public TunneledIpRangeOption(char shortForm, String longForm) {
        super(shortForm, longForm, ',');
    }

    /**
     * returns List of Object arrays. element [0] of the array is the InetAddress.
     * element [1] of the array is an Integer - ip address bits, element [2] is the
     * text after '@' or null. Elements may correspond to specifications of:
     *   10.0.0.1                   - element[1] == Integer(32)
     *   10.0.0.0/24                - element[1] == Integer(24)
     *   10.0.0.1@manageable1       - element[1] == Integer(32), element[2] == 'manageable1'
     *   10.0.0.0/24@manageable2    - element[1] == Integer(24), element[2] == 'manageable2'
     */
    protected Object parseValue(String arg, Locale locale) throws CmdLineParser.IllegalOptionValueException {
        List list = (List)super.parseValue(arg, locale);
        Iterator iter = list.iterator();
        ArrayList result = new ArrayList();
        while (iter.hasNext()) {
            result.add(parseAddressValue((String)iter.next(), this));
        }

        // An argument that yields no tokens is rejected as a whole instead of returning an empty
        // list.
        if (result.size() == 0) {
            throw new CmdLineParser.IllegalOptionValueException(this, arg);
        }

        return result;
    }

    public static Object[] parseAddressValue(String arg, CmdLineParser.Option opt) throws CmdLineParser.IllegalOptionValueException {
        String ip = null,
               range = null,
               vpn = null;
        try {
            int separatorIndex,
                vpnSeparatorIndex = arg.indexOf("@");

            if (vpnSeparatorIndex >= 0) {
               vpn = arg.substring(vpnSeparatorIndex + 1);
               arg = arg.substring(0, vpnSeparatorIndex);
            }

            separatorIndex = arg.indexOf("/");

            if (separatorIndex >= 0) {
               ip = arg.substring(0, separatorIndex);
               range = arg.substring(separatorIndex + 1);
            }
            else {
               ip = arg;
               range = "32";
            }

            // Prefix lengths must lie in 0..32; text that is not a number in byte range, such as
            // "300", already fails inside Byte.parseByte.
            byte rangeVal = Byte.parseByte(range);
            if (rangeVal < 0 || rangeVal > 32) {
                throw new FreeTextOptionException(opt, "range out of bounds (" + range + ")");
            }
            IpRange rng = new IpRange(IpAddress.parseIp(ip), rangeVal);
            // The address goes through IpRange and back to dotted text before InetAddress resolves
            // it, so the returned InetAddress is built from rng.getIpAddr() and not from the raw
            // input.
            InetAddress ipVal = InetAddress.getByName(IPUtilities.ipLongToString(rng.getIpAddr()));

            return new Object[] {ipVal, new Integer(rangeVal), vpn};
        } catch (UnknownHostException e) {
            throw new FreeTextOptionException(opt, "unknown host (" + ip + ")");
        } catch (Exception ex) {
            throw new FreeTextOptionException(opt, "malformed address (" + arg + ")");
        }
    }
}
