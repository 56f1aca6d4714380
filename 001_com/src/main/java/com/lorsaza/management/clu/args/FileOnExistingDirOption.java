package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.util.Locale;

/**
 * Extends CMDLineParser.Option
 * Used to define and parse an string option describing a local file
 * in an existing directory.
 * 
 */
public class FileOnExistingDirOption extends CmdLineParser.Option {
    /**
	 * Constructor
	 * @param shortForm the name of the option specified in command 
	 * 			line with a single dash
	 * @param longForm the name of the option specified in command
	 * 			line with a double dash.
	 */
    public FileOnExistingDirOption(char shortForm, String longForm) {
        super(shortForm, longForm, true);
    }

    /**
     * Parses the value of the option as string and returns 
     * a <code>File</code> object pointing to the file. If
     * the file does not exits, then it checks if it points to
     * a file in an existing directory.
     * @return a File object if the option is an existing file
     * or a file in an existing directory; throws otherwise.
     */
    protected Object parseValue(String arg, Locale locale) throws CmdLineParser.IllegalOptionValueException {
        return parseFileOnExistingDirValue(this, arg);
    }

    /**
     * A path that does not exist is accepted if its parent directory exists, so a new output file
     * can be named.
     */
    public static File parseFileOnExistingDirValue(CmdLineParser.Option opt, String arg) throws CmdLineParser.IllegalOptionValueException {
        File f = new File(arg);
        if (f.exists()) {
            if (f.isFile()) {
                return f;
            } else {
                throw new FreeTextOptionException(opt, "not a file (" + arg + ")");
            }
        } else {
            File dir = f.getParentFile();
            // A bare name such as "out.txt" has no parent and is taken as relative to the working
            // directory without a check.
            if (dir == null) {
                return f;
            }
            if (dir.exists()) {
                if (dir.isDirectory()) {
                    return f;
                } else {
                    throw new FreeTextOptionException(opt, "not a directory (" + dir + ")");
                }
            } else {
                throw new FreeTextOptionException(opt, "directory not found (" + dir + ")");
            }
        }
    }
}
