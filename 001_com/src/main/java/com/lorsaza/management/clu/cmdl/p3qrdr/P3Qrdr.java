package com.lorsaza.management.clu.cmdl.p3qrdr;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

/**
 * Entry point of the p3qrdr command line utility; P3QrdrParser defines its options.
 */
public class P3Qrdr extends CommonMain {
	
    /** Default constructor. */
    public P3Qrdr() {
        super(new P3QrdrParser());
    }

    /**
     * Get the default properties file name for the utility.
     * @return The default properties file name.
     */
    public String getDefaultConfFileResourceName() {
        return "p3qrdr.properties";
    }
    
    /**
     * Get the default configuration file name for the utility.
     * @return The default configuration file name.
     */
    public String getDefaultConfFileName() {
    	// Same name as the resource name, so the bundled defaults and an external file share one
    	// name.
    	return "p3qrdr.properties";
    }    
    
}
