package com.lorsaza.management.clu.args;

import com.lorsaza.management.common.IPV6Utilities;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Extends CMDLineParser.Option
 * Used to define and parse an array of string options describing 
 * used for list of IPv6 address. It inherits the class <code>SeparatedValuesOption</code> 
 * with the given delimeter. 
 * The input format is like: a1b1:c1c2:d1d2:e1e2:f1:f2:g1g2:h1h2
 * 
 * 
 */
public class IPV6Option extends SeparatedValuesOption {
    /**
	 * Constructor : the contructor of the parent class with the given delimeter.
	 * @see SeparatedValuesOption
	 * @param shortForm the name of the option specified in command 
	 * 			line with a single dash
	 * @param longForm the name of the option specified in command
	 * 			line with a double dash.
	 * @param delim the delimeter between the values
	 */
    public IPV6Option(String shortForm, String longForm, char delim) {
        super(shortForm, longForm, delim);
    }

    /**
     * Parses the value of the option as a List of Object arrays,
     * each of which contains parsed individual IPV6 address, prefix.
     * @return a List of Object[] array instances.
     * @throws IllegalOptionValueException if the user
     * totaly screwed up the command line or no values were given.
     */
    protected Object parseValue(String arg, Locale locale) throws CmdLineParser.IllegalOptionValueException {
        // Each comma-free element is parsed on its own; any bad element fails the whole option.
        List<Object> list = (List<Object>) super.parseValue(arg, locale);
        Iterator<Object> iter = list.iterator();
        ArrayList<Object> result = new ArrayList<Object>();
        while (iter.hasNext()) {
            result.add(this.parseAddressValue((String) iter.next(), this));
        }
        if (result.size() == 0) throw new CmdLineParser.IllegalOptionValueException(this, arg);
        return result;
    }

    /**
     * Parses an individual  prefix
     * value string and returns an Object array containing IPv6Address 
     * and prefixlength 
     * The format of IPV6 address is: a1b1:c1c2:d1d2:e1e2:f1:f2:g1g2:h1h2/24
     * @param arg the string to parse
     * @param opt the option whose values we are parsing - used if a 
     * RuntineException occurs
     * @return the prefix as an Object array. 
     * @throws FreeTextOptionException if the value was in fact malformed
     */
    public static Object[] parseAddressValue(String arg, CmdLineParser.Option opt) throws CmdLineParser.IllegalOptionValueException {
        String ipValue = null;
        try {
            // The utility both validates and parses; its NumberFormatException message is passed
            // on unchanged.
            long[][] ipv6AddressAsLong = IPV6Utilities.getIPv6StringAsLong(arg);
            int separatorIndex = arg.indexOf("/");
            // The returned address is the original text without the "/prefix" part, not a
            // normalised form.
            ipValue = separatorIndex >= 0 ? arg.substring(0, separatorIndex) : arg;
            // The prefix length sits at [0][2] of the utility's result; it is cast to short and
            // then boxed as Integer.
            short rangeVal = (short) ipv6AddressAsLong[0][2];
            Object[] objectArray = { ipValue, (int) rangeVal };
            return objectArray;
        } catch (NumberFormatException ex) {
            throw new FreeTextOptionException(opt, ex.getMessage());
        } catch (Exception ex) {
            throw new FreeTextOptionException(opt, "malformed address (" + arg + ")");
        }
    }
}
