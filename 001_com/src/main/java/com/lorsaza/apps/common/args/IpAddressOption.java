/*
 * Option for one IP address, parsed by IPRange.valueOf and returned as an IPRange; ranges and
 * unparsable text become FreeTextOptionException carrying the cause's message.
 */
package com.lorsaza.apps.common.args;

import com.lorsaza.apps.framework.commons.IPRange;

import jargs.gnu.CmdLineParser;

import java.util.Locale;

public class IpAddressOption  extends CmdLineParser.Option{
    
    public IpAddressOption(char shortForm, String longForm){
        super(shortForm, longForm, true);
    }

    protected Object parseValue(String arg, Locale locale) throws CmdLineParser.IllegalOptionValueException {
        IPRange ipAddress;
        try{                
            ipAddress = IPRange.valueOf(arg);
            // A value whose range holds more than one address is rejected; parse errors from
            // IPRange keep their own message.
            if (ipAddress.getRangeSize() > 1)
                throw new FreeTextOptionException(this, "Expecting a single IP address." );
        }
        catch (NumberFormatException nfe){
            throw new FreeTextOptionException(this, nfe.getMessage());
        }
        catch(IllegalArgumentException iae){
            throw new FreeTextOptionException(this, iae.getMessage());
        }
        return ipAddress;
    }

}
