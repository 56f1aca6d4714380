/*
 * Option whose value must name an existing directory, or a path not yet present whose parent is an
 * existing directory. parseValue delegates to a public static helper that takes the option to name
 * in its errors.
 */
package com.lorsaza.apps.common.args;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.util.Locale;

public class ExistingDirectoryOption extends CmdLineParser.Option{

    public ExistingDirectoryOption(char shortForm, String longForm) {
        super(shortForm, longForm, true);
    }
    
    protected Object parseValue(String arg, Locale locale) throws CmdLineParser.IllegalOptionValueException {
        return parseFileOnExistingDirValue(this, arg);
    }
    
    public static File parseFileOnExistingDirValue(CmdLineParser.Option opt, String arg) throws CmdLineParser.IllegalOptionValueException{
        File f = new File(arg);
        if(!f.exists()){
            File dir = f.getParentFile();
            // A bare relative name like "backup" has no parent and is accepted without any check.
            if(dir == null)
                return f;
            if (dir.exists()) {
                if (!dir.isDirectory())
                    throw new FreeTextOptionException(opt, "not a directory (" + dir + ")");
            } else
                throw new FreeTextOptionException(opt, "directory not found (" + dir + ")");
            return f;
        }
        else if(f.isDirectory()) 
            return f;
        else
            throw new FreeTextOptionException(opt, "not a directory (" + arg + ")");
    }

}
