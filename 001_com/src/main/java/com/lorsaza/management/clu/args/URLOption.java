/*
 * Option whose single argument must be a well-formed URL, returned as a java.net.URL.
 */
package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class URLOption extends CmdLineParser.Option {
	public URLOption(char shortForm, String longForm) {
        super( shortForm, longForm, true);
    }
	protected Object parseValue(String arg, Locale locale)
	throws CmdLineParser.IllegalOptionValueException {
		return parseURLValue( this, arg);
	}
	
	/**
	 * Static so that other options can reuse it; a MalformedURLException becomes an option error
	 * that names the passed option and carries the bad text.
	 */
	public static URL parseURLValue( CmdLineParser.Option opt, String arg)
		throws CmdLineParser.IllegalOptionValueException {
		try {
		    return new URL(arg);
		}catch(MalformedURLException mue) {
			throw new FreeTextOptionException( opt, "malformed URL (" + arg + ")");
		}		
	
	}	
}
