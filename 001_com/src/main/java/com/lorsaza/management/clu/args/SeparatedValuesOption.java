/*
 * Base for options that take one argument holding several values separated by a delimiter
 * character; the parsed value is the list of String tokens that QuoteTokenizer returns.
 */
package com.lorsaza.management.clu.args;

import com.lorsaza.management.clu.util.QuoteTokenizer;

import jargs.gnu.CmdLineParser;

import java.util.Locale;

public class SeparatedValuesOption extends CmdLineParser.Option {
	private char delim;
	public SeparatedValuesOption(char shortForm, String longForm, char delim) {
		// Turns the char short form into a one-character string.
		this("" + shortForm, longForm, delim);
	}
	public SeparatedValuesOption(String shortForm, String longForm, char delim) {
		super( shortForm, longForm, true);
		this.delim = delim;
	}
	protected Object parseValue(String arg, Locale locale)
	throws CmdLineParser.IllegalOptionValueException {
		QuoteTokenizer tokenizer = new QuoteTokenizer( arg, delim);
		return tokenizer.getRemainingAsList();
	}
}
