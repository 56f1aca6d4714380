package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * Extends CMDLineParser.Option
 * Used to define and parse an string option describing a remote host; address
 * followed by an optional port (separated by ':').
 * 
 */
public class IpAndPortOption extends CmdLineParser.Option {
    /**
	 * Constructor
	 * @param longForm the double dash name of the option.
	 * Does not set a short form.
	 */
    public IpAndPortOption(String longForm) {
        super(null, longForm, true);
    }

    /**
	 * Constructor
	 * @param shortForm the name of the option specified in command 
	 * 			line with a single dash
	 * @param longForm the name of the option specified in command
	 * 			line with a double dash.
	 */
    public IpAndPortOption(char shortForm, String longForm) {
        super(shortForm, longForm, true);
    }

    /**
     * Parses the value of a an IP option. Returns an array of
     * two <code>Object</code>s or just one if the port number is
     * not set.
     * 
     * @return a two <code>Object</code>s array or an single
     *  <code>Object</code>
     * @throws IllegalOptionValueException if the user
     * totaly screwed up the command line.
     */
    protected Object parseValue(String arg, Locale locale) throws CmdLineParser.IllegalOptionValueException {
        return parseAddressValue(arg, this);
    }

    /**
     * Parses an individual IP address:port value 
     * string and returns an array containing InetAddress and Integer object
     * holding the address IP and port.
     * @param arg the string to parse
     * @param opt the option whose values we are parsing - used if a 
     * RuntineException occurs
     * @return the address definition value as an Object array containing an 
     * InetAddress instance and optional Integer object.
     * @throws FreeTextOptionException if the value was in fact malformed
     */
    public static Object[] parseAddressValue(String arg, CmdLineParser.Option opt) throws CmdLineParser.IllegalOptionValueException {
        Object[] result = null;
        try {
            // The split is on the first ':', so an IPv6 literal such as "::1" is cut in the wrong
            // place and is not accepted as an address.
            int separatorIndex = arg.indexOf(":");
            String ip, port;
            if (separatorIndex >= 0) {
                ip = arg.substring(0, separatorIndex);
                port = arg.substring(separatorIndex + 1);
            } else {
                ip = arg;
                port = null;
            }
            InetAddress ipVal;
            try {
                // getByName accepts host names too and may do a DNS lookup, so parsing can block.
                ipVal = InetAddress.getByName(ip);
            } catch (UnknownHostException e) {
                throw new FreeTextOptionException(opt, "unknown host (" + ip + ")");
            }
            if (port == null) {
                // Without a port the array has one element; callers must check the length before
                // reading index 1.
                result = new Object[] { ipVal };
            } else {
                try {
                    int portVal = Integer.parseInt(port);
                    // Port 0 is accepted; the range is 0 to 65535 inclusive.
                    if ((portVal < 0) || (portVal > 65535)) {
                        throw new FreeTextOptionException(opt, "port out of bounds (" + port + ")");
                    }
                    result = new Object[] { ipVal, new Integer(portVal) };
                } catch (NumberFormatException e) {
                    throw new FreeTextOptionException(opt, "invalid port (" + port + ")");
                }
            }
        } catch (Exception ex) {
            // This also catches the specific FreeTextOptionExceptions thrown above, so every
            // failure reports as "malformed address".
            throw new FreeTextOptionException(opt, "malformed address (" + arg + ")");
        }
        return result;
    }
}
