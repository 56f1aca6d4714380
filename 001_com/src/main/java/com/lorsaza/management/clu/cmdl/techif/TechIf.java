/*
 * Entry point for the techif command: it hands a TechIfParser to CommonMain and uses
 * techif.properties as both the default configuration resource and the default file name.
 */
package com.lorsaza.management.clu.cmdl.techif;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

public class TechIf extends CommonMain
{
    public TechIf() {
        super(new TechIfParser());
    }
    @Override
    public String getDefaultConfFileResourceName() {
        return "techif.properties";
    }
    @Override
    public String getDefaultConfFileName() {
        return "techif.properties";
    }
}
