/*
 * Builds the SOAP LEG version label from the version numbers read from UMVersion once, when the
 * class is initialized.
 */
package com.lanravo.soap.leg;

import com.lorsaza.management.UMVersion;

/**
 * The SCMS SOAP LEG version.
 */
public class SoapLegVersion {
    public static final int MAJOR_VERSION = UMVersion.getMajorVersion();
    public static final double MINOR_VERSION = UMVersion.getMinorVersion();
    private static final String RELEASE_ADD_STR = UMVersion.getReleaseAdditionalString();
    public static final int BUILD_VERSION = UMVersion.getBuildVersion();

    public String getVersionString() {
        // For example major 4, minor 1.0, release string "B" and build 12 give "SOAP LEG 4.1.0B
        // Build 12".
        return "SOAP LEG " + MAJOR_VERSION + "." + MINOR_VERSION + RELEASE_ADD_STR + " Build " + BUILD_VERSION;
    }

}
