package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

import java.util.Locale;

/**
 * Very similar to jargs.gnu.CmdLineParser.StringOption, but only accepts values
 * from a fixed set, as defined when the object is created.
 * Values are compared ignoring case.
 * 
 */
public class FixedValuesOption extends CmdLineParser.Option {
    /**
     * Set once by a constructor; if a null array is passed, any non-null value throws a
     * NullPointerException when parsed.
     */
    String[] myFixedValues = null;

    /**
	 * Create an option that accepts one of a set of String values 
	 * @param longForm
	 * @param fixedValues - anything BUT this set will generate an IllegalOptionValueException
	 */
    public FixedValuesOption(String longForm, String[] fixedValues) {
        super(null, longForm, true);
        this.myFixedValues = fixedValues;
    }

    /**
	 * Create an option that accepts one of a set of String values 
	 * @param shortForm
	 * @param longForm
	 * @param fixedValues - anything BUT this set will generate an IllegalOptionValueException
	 */
    public FixedValuesOption(char shortForm, String longForm, String[] fixedValues) {
        super(shortForm, longForm, true);
        this.myFixedValues = fixedValues;
    }

    /* (non-Javadoc)
	 * @see jargs.gnu.CmdLineParser.Option#parseValue(java.lang.String, java.util.Locale)
	 */
    protected Object parseValue(String arg, Locale locale) throws CmdLineParser.IllegalOptionValueException {
        if (arg != null) {
            // The match ignores case, but the value returned is the user's own spelling, not the
            // stored one; callers must compare ignoring case too.
            for (int i = 0; i < myFixedValues.length; i++) if (myFixedValues[i].compareToIgnoreCase(arg) == 0) return arg;
            throw new CmdLineParser.IllegalOptionValueException(this, arg);
        } else return null;
    }
}
