/*
 * Command-line entry for p3soap: passes a new P3SoapParser to CommonMain and names
 * p3soap.properties as both the default configuration resource and the default configuration file.
 */
package com.lorsaza.management.clu.cmdl.p3soap;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

public class P3Soap extends CommonMain
{
    public P3Soap()
    {
        super(new P3SoapParser());
    }

    public String getDefaultConfFileResourceName()
    {
        return("p3soap.properties");
    }

    public String getDefaultConfFileName()
    {
        return("p3soap.properties");
    }


}
