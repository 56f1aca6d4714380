/*
 * Builds the version labels shown for the DHCPv4 and DHCPv6 lease query components. The numbers
 * are read once from UMVersion when the class loads. MINOR_VERSION is a double, so a minor value
 * of 2.0 prints as "2.0".
 */
package com.lorsaza.management.leg;

import com.lorsaza.management.UMVersion;

public class DhcpLeaseQueryVersion {
   public static final int MAJOR_VERSION = UMVersion.getMajorVersion();
   public static final double MINOR_VERSION = UMVersion.getMinorVersion();
   private static final String RELEASE_ADD_STR = UMVersion.getReleaseAdditionalString();
   public static final int BUILD_VERSION = UMVersion.getBuildVersion();
   public String getVersionString() {
      return "DHCP LEASE QUERY LEG " + MAJOR_VERSION + "." + MINOR_VERSION + RELEASE_ADD_STR + " Build " + BUILD_VERSION;
   }
   
   public String getDhcpv6VersionString() {
      return "DHCPv6 LEASE QUERY LEG " + MAJOR_VERSION + "." + MINOR_VERSION + RELEASE_ADD_STR + " Build " + BUILD_VERSION;
   }
}
