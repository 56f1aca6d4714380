/*
 * Sets up the DHCPv6 command-line tool on top of CommonMain by handing it a new P3RdrDhcpV6Parser.
 * It also names one properties file as both the default configuration resource and the default
 * configuration file.
 */
package com.lorsaza.management.clu.cmdl.p3rdrdhcpv6;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

public class P3RdrDhcpV6 extends CommonMain {

    //---------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------
    public P3RdrDhcpV6() {
        // Each instance builds its own parser, so parsed option state is not shared between two
        // P3RdrDhcpV6 objects.
        super(new P3RdrDhcpV6Parser());
    }

    //---------------------------------------------------------------------
    // toString
    //---------------------------------------------------------------------

    public String toString() {
        return super.toString();
    }

    //---------------------------------------------------------------------
    // getDefaultConfFileResourceName
    //---------------------------------------------------------------------
    /*
     * (non-Javadoc)
     * 
     * @see com.lorsaza.management.clu.cmdlineutils.CommonMain#getDefaultConfFileResourceName()
     */
    public String getDefaultConfFileResourceName() {
        // Returns the same name as getDefaultConfFileName. Changing only one of them makes the
        // resource name and the file name differ.
        return "p3rdrdhcpv6.properties";
    }

    //---------------------------------------------------------------------
    // getDefaultConfFileName
    //---------------------------------------------------------------------

    /*
     * (non-Javadoc)
     * 
     * @see com.lorsaza.management.clu.cmdlineutils.CommonMain#getDefaultConfFileName()
     */
    public String getDefaultConfFileName() {
        // Kept equal to the resource name above. The name has no directory part.
        return "p3rdrdhcpv6.properties";
    }
}
