package com.lorsaza.management.clu.args;

import com.lorsaza.management.common.BgpLabel;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Parses a comma-separated list into BgpLabel objects; the list must not be empty.
 */
public class MplsVpnOption extends SeparatedValuesOption {
    public MplsVpnOption(String longForm) {
        super(null, longForm, ',');
    }

    protected Object parseValue(String arg, Locale locale) throws CmdLineParser.IllegalOptionValueException {
        List list = (List) super.parseValue(arg, locale);
        Iterator iter = list.iterator();
        ArrayList result = new ArrayList();
        while (iter.hasNext()) {
            result.add(this.parseMplsVpnValue((String) iter.next(), this));
        }
        if (result.size() == 0) throw new CmdLineParser.IllegalOptionValueException(this, arg);
        return result;
    }

    /**
     * Parses an individual MPLS/VPN 
     * value string and returns a BgpLabel
     * @param arg the string to parse
     * @param opt the option whose values we are parsing - used if a 
     * RuntineException occurs
     * @return a BgpLabel representing the label/vpn
     * @throws FreeTextOptionException if the value was in fact malformed
     */
    public static BgpLabel parseMplsVpnValue(String arg, CmdLineParser.Option opt) throws CmdLineParser.IllegalOptionValueException {
        // A null element has no text to show, so it gets the plain exception.
        if (arg == null) throw new CmdLineParser.IllegalOptionValueException(opt, arg);
        try {
            return new BgpLabel(arg);
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is translated; other runtime errors from BgpLabel
            // escape as they are.
            throw new FreeTextOptionException(opt, "invalid mpls/vpn mapping (" + arg + "): " + e.getMessage());
        }
    }
}
