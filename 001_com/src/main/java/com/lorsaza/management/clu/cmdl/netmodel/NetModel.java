/*
 * Entry point for the network model tool: gives CommonMain a NetModelParser and uses
 * netmodel.properties as both default resource and file name.
 */
package com.lorsaza.management.clu.cmdl.netmodel;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

public class NetModel extends CommonMain {
    public NetModel() {
        super(new NetModelParser());
    }

    public String getDefaultConfFileResourceName() {
        return "netmodel.properties";
    }

    public String getDefaultConfFileName() {
        return "netmodel.properties";
    }
}
