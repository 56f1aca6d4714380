package com.lorsaza.management.clu.args;

import java.io.File;

/**
 * Filter for checking if the parameter is an existing file
 * or not.
 *
 */
public class ExistingFileFilter implements Filter {
    /**
     * The accept method as implemented for the Filter interface.
     * @param obj the object to check
     * @return boolean true if the parameter obj is an
     * existing file and false otherwise.
     */
    public boolean accept(Object obj) {
        if (obj instanceof File) {
            File f = (File) obj;
            // Anything that is not a File, null included, is rejected. A directory is rejected
            // even though it exists.
            return (f.exists() && f.isFile());
        }
        return false;
    }

    /**
     * Returns "an existing file", used in filter exception.
     */
    public String getDescription() {
        return "an existing file";
    }
}
