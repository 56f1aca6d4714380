package com.lorsaza.management.clu.cmdl.p3qm;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

/**
 * Entry-point of p3qm command line utility.
 */

public class P3Qm extends CommonMain {
    
    /** Default Constructor */
    public P3Qm() {
        // The parser passed here decides which options the utility accepts and which operation it
        // runs.
        super(new P3QmParser());
    }

    /**
     * Get name of the default properties file for the utility.
     * @return The default properties file name.
     */
    public String getDefaultConfFileResourceName() {
        return "p3qm.properties";
    }

    /**
     * Get name of the default configuration file for the utility.
     * @return The default configuration file name.
     */
     public String getDefaultConfFileName() {
     	// Same name as the resource name, so the bundled defaults and an external configuration
     	// file share one name.
     	return "p3qm.properties";
     }   
}
