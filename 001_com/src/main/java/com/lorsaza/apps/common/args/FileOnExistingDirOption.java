/*
 * Option for a file path that either exists as a regular file or does not exist yet but sits in an
 * existing directory. It mirrors ExistingDirectoryOption but demands a file instead of a
 * directory.
 */
package com.lorsaza.apps.common.args;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.util.Locale;

public class FileOnExistingDirOption extends CmdLineParser.Option{

    public FileOnExistingDirOption(char shortForm, String longForm) {
        super(shortForm, longForm, true);
    }
    
    protected Object parseValue(String arg, Locale locale) throws CmdLineParser.IllegalOptionValueException {
        return parseFileOnExistingDirValue(this, arg);
    }
    
    public static File parseFileOnExistingDirValue(CmdLineParser.Option opt, String arg) throws CmdLineParser.IllegalOptionValueException{
        File f = new File(arg);
        if(!f.exists()){
            File dir = f.getParentFile();
            // A name with no parent part, such as "out.txt", is accepted as is.
            if(dir == null)
                return f;
            if (dir.exists()) {
                if (dir.isDirectory())
                    return f;
                else
                    throw new FreeTextOptionException(opt, "not a directory (" + dir + ")");
            } else
                throw new FreeTextOptionException(opt, "directory not found (" + dir + ")");
        }
        else if(f.isFile()) 
            return f;
        else
            throw new FreeTextOptionException(opt, "not a file (" + arg + ")");    
    }

}
