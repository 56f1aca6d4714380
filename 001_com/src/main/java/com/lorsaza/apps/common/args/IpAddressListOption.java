/*
 * Option taking ';'-separated IP addresses: the inherited parseValue splits the argument, then
 * each piece is parsed with IPRange.valueOf and must cover exactly one address. The result is a
 * list of IPRange objects in input order; the first bad piece stops parsing with a message that
 * quotes it.
 */
package com.lorsaza.apps.common.args;

import com.lorsaza.apps.framework.commons.IPRange;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IpAddressListOption extends SeparatedValuesOption {
    
    public IpAddressListOption(char shortForm, String longForm){
        this(shortForm + "", longForm);
    }

    public IpAddressListOption(String shortForm, String longForm){
        super(shortForm, longForm, ';');
    }

	protected Object parseValue(String arg, Locale locale) throws CmdLineParser.IllegalOptionValueException {
        List values = (List)super.parseValue(arg, locale);
        ArrayList ranges = new ArrayList(values.size());  
        for(int i = 0; i < values.size(); i++){
            String value = (String)values.get(i);                     
            try{                
                IPRange ipAddress = IPRange.valueOf(value);
                // A range covering more than one address is refused; this checked exception passes
                // through the handlers below.
                if (ipAddress.getRangeSize() > 1)
                    throw new FreeTextOptionException(this, getErrorMsgPrefix(value) +
                            " expecting a single IP address." );
                ranges.add(ipAddress);
            }
            catch (NumberFormatException nfe){
                throw new FreeTextOptionException(this, getErrorMsgPrefix(value)  +
                        " " + nfe.getMessage());
            }   
            catch (IllegalArgumentException iae){
                throw new FreeTextOptionException(this, getErrorMsgPrefix(value)  +
                        " " + iae.getMessage());
            }
        }
        return ranges;
	}
    
    private String getErrorMsgPrefix(String value){
        return "Illegal value " + value + ":";
    }
}
