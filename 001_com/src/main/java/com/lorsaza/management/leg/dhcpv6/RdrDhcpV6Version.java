package com.lorsaza.management.leg.dhcpv6;

import com.lorsaza.management.UMVersion;

/**
 * This class stores the version number of this module
 */
public 		class 		RdrDhcpV6Version {
  /** Major version of product. */
  public static final int MAJOR_VERSION = UMVersion.getMajorVersion() ;

  /** Minor version number of product. */
  public static final double MINOR_VERSION = UMVersion.getMinorVersion() ;

  /** Denotes string after the digits of "release" value. */
  private static final String RELEASE_ADD_STR = UMVersion.getReleaseAdditionalString() ;

  /** Build version number. */
  public static final int BUILD_VERSION = UMVersion.getBuildVersion() ;

  /**
   * For example major 3, minor 6.5, no additional string and build 12 give "SCE-Sniffer DHCPV6 LEG
   * 3.6.5 Build 12".
   */
  public String getVersionString() {
      return "SCE-Sniffer DHCPV6 LEG " + MAJOR_VERSION + "." 
      + MINOR_VERSION + RELEASE_ADD_STR + " Build " + BUILD_VERSION  ;

  }

}
