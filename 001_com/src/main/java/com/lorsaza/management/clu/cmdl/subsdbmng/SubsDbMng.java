/*
 * Entry point for the subsdbmng command: it hands a SubsDbMngParser to CommonMain and uses
 * subsdbmng.properties as both the default configuration resource and the default file name.
 */
package com.lorsaza.management.clu.cmdl.subsdbmng;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

public class SubsDbMng extends CommonMain
{
    public SubsDbMng() {
        super(new SubsDbMngParser());
    }
    @Override
    public String getDefaultConfFileResourceName() {
        return "subsdbmng.properties";
    }
    @Override
    public String getDefaultConfFileName() {
        return "subsdbmng.properties";
    }
}
