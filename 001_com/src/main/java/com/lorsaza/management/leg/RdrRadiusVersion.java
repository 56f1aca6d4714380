package com.lorsaza.management.leg;

import com.lorsaza.management.UMVersion;

/**
 * This class has the version of the current release of the Radius soft leg
 *  
 */

public class RdrRadiusVersion {

    /** Major Version of the form x in the X.Y */
    public final static int MAJOR_VERSION    = UMVersion.getMajorVersion();

    /** Minor Version of the form Y in the X.Y */
    public final static double MINOR_VERSION    = UMVersion.getMinorVersion();
    
    /** Release Version  of the release */
    private final static String RELEASE_ADD_STR = UMVersion.getReleaseAdditionalString();

    /** Build version */
    public final static int BUILD_VERSION = UMVersion.getBuildVersion();
    
    /**
     * @return String returns the current version of the soft leg
     */
    public String getVersionString() {
        // The minor version is a double, so it prints with a decimal point; for example major 3
        // and minor 1.0 give "3.1.0".
        return ( "SCE-Sniffer RADIUS LEG "  + MAJOR_VERSION + "." + MINOR_VERSION + RELEASE_ADD_STR + " build " + BUILD_VERSION );
    }

}
