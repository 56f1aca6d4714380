/*
 * Entry point for the p3cluster command: it hands a new P3ClusterParser to CommonMain and names
 * p3cluster.properties as both the default configuration resource and the default configuration
 * file. It logs the start arguments and a success message at debug level.
 */
package com.lorsaza.management.clu.cmdl.p3cluster;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

import java.util.Arrays;

/**
 * P3Cluster command
 */
public class P3Cluster extends CommonMain {
    
    /**
     * Constructor
     */
    public P3Cluster() {
        super(new P3ClusterParser());
    }

    /*
     * (non-Javadoc)
     * @see com.lorsaza.management.clu.cmdlineutils.CommonMain#getDefaultConfFileResourceName()
     */
    public String getDefaultConfFileResourceName() {
        return "p3cluster.properties";
    }

    /*
     * (non-Javadoc)
     * @see com.lorsaza.management.clu.cmdlineutils.CommonMain#getDefaultConfFileName()
     */
    public String getDefaultConfFileName() {
        return "p3cluster.properties";
    }

    /*
     * (non-Javadoc)
     * @see com.lorsaza.management.clu.cmdlineutils.CommonMain#logStarted(java.lang.String[])
     */
    public void logStarted(String[] args) {
        // Arrays.asList wraps the array so the logged text lists each argument rather than the
        // array reference.
        logcat.debug("clu start: args=" + Arrays.asList(args));        
    }

    /*
     * (non-Javadoc)
     * @see com.lorsaza.management.clu.cmdlineutils.CommonMain#logSuccess()
     */
    public void logSuccess() {
        logcat.debug("clu success: Command terminated successfully");         
    }
    
 
}
