/*
 * Command-line entry point that hands a new VpnsParser to CommonMain and names vpns.properties as
 * both its default configuration resource and its default configuration file name.
 */
package com.lorsaza.management.clu.cmdl.p3vpn;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

public class Vpns extends CommonMain
{
    private static final String PROPERTIES_FILE = "vpns.properties";

    public String toString()
    {
    	return super.toString();
    }

    public Vpns()
    {
        super(new VpnsParser());
    }

    public String getDefaultConfFileResourceName()
    {
        return PROPERTIES_FILE;
    }

    public String getDefaultConfFileName()
    {
        return PROPERTIES_FILE;
    }
}
