/*
 * Parses a comma-separated list of VLAN IDs into a list of Integer objects. Each token is checked
 * by the static parseVlanValue, which other options can also call, passing themselves as the
 * option named in errors.
 */
package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class VlanOption extends SeparatedValuesOption {
	public String toString() {
		return super.toString();
	}
	public VlanOption(String longForm) {
		this(null, longForm);
	}
	public VlanOption(char shortForm, String longForm) {
		this( shortForm + "", longForm);
	}
	public VlanOption(String shortForm, String longForm) {
		super(shortForm, longForm, ',');
	}
	protected Object parseValue(String arg, Locale locale)
	throws CmdLineParser.IllegalOptionValueException {
		List list = (List)super.parseValue( arg, locale);
		Iterator iter = list.iterator();
		ArrayList result = new ArrayList();
		while( iter.hasNext() ) {
			result.add( parseVlanValue( (String)iter.next(), this));
		}
		// An argument with no tokens is rejected instead of yielding an empty list.
		if ( result.size() == 0) {
			throw new CmdLineParser.IllegalOptionValueException( this, arg);
		}
		return result;
	}
	
	public static Integer parseVlanValue( String arg, CmdLineParser.Option opt) 
	    throws CmdLineParser.IllegalOptionValueException {
			
		if( arg == null ){
			throw new CmdLineParser.IllegalOptionValueException( opt, arg);
		}

		try {
			int vlan = Integer.parseInt( arg);
			// Valid IDs are 0..4095 inclusive, so "4095" passes and "4096" fails; non-numeric text
			// such as "ten" falls through to the NumberFormatException branch.
			if ( vlan < 0 || vlan > 4095 ) {
				throw new FreeTextOptionException( opt, "vlan out of bounds (" + arg + ')');
			}
			return new Integer( vlan);
		}catch( NumberFormatException e) {
			throw new FreeTextOptionException( opt, "invalid vlan (" + arg + ')');
		}
			

	}
}
