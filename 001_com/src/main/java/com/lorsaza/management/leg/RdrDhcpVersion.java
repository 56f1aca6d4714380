package com.lorsaza.management.leg;

import com.lorsaza.management.UMVersion;

/**
 * This class has the version of the current release of the DHCP soft leg
 *  
 */

public class RdrDhcpVersion {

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
        // This string spells "Build" with a capital B, while the RADIUS version string uses
        // "build".
        return ( "SCE-Sniffer DHCP LEG "  + MAJOR_VERSION + "." + MINOR_VERSION + RELEASE_ADD_STR + " Build " + BUILD_VERSION );
    }

}
