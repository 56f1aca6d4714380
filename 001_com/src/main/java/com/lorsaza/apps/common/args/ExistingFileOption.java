/*
 * Option that accepts only a path naming an existing regular file and returns it as a File;
 * anything else becomes a FreeTextOptionException naming the option.
 */
package com.lorsaza.apps.common.args;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.util.Locale;

public class ExistingFileOption extends CmdLineParser.Option{

    public ExistingFileOption(char shortForm, String longForm) {
        super(shortForm, longForm, true);
    }
    
    protected Object parseValue(String arg, Locale locale) throws CmdLineParser.IllegalOptionValueException {
        return parseExistingFileValue(this, arg);
    }
    
    public static File parseExistingFileValue(CmdLineParser.Option opt, String arg) throws CmdLineParser.IllegalOptionValueException{
        File f = new File(arg);
        if(!f.exists())
            throw new FreeTextOptionException(opt, "file not found (" + arg + ")");
        else if (f.isFile())
            return f;
        else
            throw new FreeTextOptionException(opt, "not a file (" + arg + ")");
    }

}
