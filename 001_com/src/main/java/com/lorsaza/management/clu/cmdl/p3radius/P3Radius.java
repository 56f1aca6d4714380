/*
 * Starts the RADIUS admin command-line tool: it gives CommonMain a P3RadiusParser and names
 * p3radius.properties as its default configuration.
 */
package com.lorsaza.management.clu.cmdl.p3radius;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

/**
 * Radius admin CLU.
 */
public class P3Radius extends CommonMain {
    public P3Radius() {
        super(new P3RadiusParser());
    }

    public String getDefaultConfFileResourceName() {
        return "p3radius.properties";
    }

    public String getDefaultConfFileName()  {
        return "p3radius.properties";
    }
}
