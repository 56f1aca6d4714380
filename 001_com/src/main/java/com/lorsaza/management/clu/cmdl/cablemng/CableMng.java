/*
 * Command-line entry for cable-modem management: it hands CommonMain a CableMngParser and names
 * "cablemng.properties" as both the default configuration resource and the default configuration
 * file.
 */
package com.lorsaza.management.clu.cmdl.cablemng;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

public class CableMng extends CommonMain {

    public CableMng(){
        super(new CableMngParser());
    }

    public String getDefaultConfFileResourceName(){
         return "cablemng.properties";
    }

    public String getDefaultConfFileName() {
         return "cablemng.properties";
    }

 }
