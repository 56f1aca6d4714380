/*
 * Splits the argument at the given delimiter and loads each piece as properties-file text into one
 * Properties object, so a later piece overwrites an earlier key. With ';' as delimiter, "a=1;b:2"
 * yields a=1 and b=2.
 */
package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * A Option that read parameters as corresponding to properties files.
 * 
 */
public class PropertiesOption extends SeparatedValuesOption {
    public PropertiesOption(String shortForm, String longForm, char delim) {
        super(shortForm, longForm, delim);
    }

    public PropertiesOption(char shortForm, String longForm, char delim) {
        // Turns the char into a one-character string for the string constructor.
        this("" + shortForm, longForm, delim);
    }

    protected Object parseValue(String arg, Locale locale) throws CmdLineParser.IllegalOptionValueException {
        Properties result = new Properties();
        List list = (List) super.parseValue(arg, locale);
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            String item = (String) iter.next();
            try {
                // getBytes uses the platform charset while Properties.load reads ISO-8859-1, so
                // non-ASCII text may not survive.
                result.load(new ByteArrayInputStream(item.getBytes()));
            } catch (IOException ioe) {
                throw new RuntimeException(ioe.toString());
            }
        }
        return result;
    }
}
