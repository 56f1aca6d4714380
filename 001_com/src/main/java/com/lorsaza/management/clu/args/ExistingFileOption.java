package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.util.Locale;

/**
 * Extends CMDLineParser.Option
 * Used to define and parse an string option describing a local existing file.
 * 
 */
public class ExistingFileOption extends CmdLineParser.Option {
    /**
	 * Constructor
	 * @param shortForm the name of the option specified in command 
	 * 			line with a single dash
	 * @param longForm the name of the option specified in command
	 * 			line with a double dash.
	 */
    public ExistingFileOption(char shortForm, String longForm) {
        // The true flag marks the option as taking a value after its name.
        super(shortForm, longForm, true);
    }

    /**
     * Parses the value of the option as string and returns 
     * a <code>File</code> object pointing to the file.
     * @return a File object if the options exists 
     * and is a file; throws otherwise.
     */
    protected Object parseValue(String arg, Locale locale) throws CmdLineParser.IllegalOptionValueException {
        return parseExistingFileValue(this, arg);
    }

    /**
     * Shared with other parsers; the file is checked once, at parse time, so it may be gone by the
     * time it is used.
     */
    public static File parseExistingFileValue(CmdLineParser.Option opt, String arg) throws CmdLineParser.IllegalOptionValueException {
        File f = new File(arg);
        if (f.exists()) {
            if (f.isFile()) {
                return f;
            } else {
                throw new FreeTextOptionException(opt, "not a file (" + arg + ")");
            }
        } else {
            // A path that exists but is not a regular file (for example a directory) gets the "not
            // a file" message instead of this one.
            throw new FreeTextOptionException(opt, "file not found (" + arg + ")");
        }
    }
}
