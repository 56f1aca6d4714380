/*
 * Exposes the management component's version numbers as constants and static getters, plus a
 * combined display string; UMVersion supplies every value once, when the class loads.
 */
package com.lanravo.api.sce;

import com.lorsaza.management.UMVersion;

public final class ApiVersion  {

	/**
	 * Only static members are used, so the private constructor keeps instances from being made.
	 */
	private ApiVersion() { }

	public String toString() {
        return super.toString();
    }

	public static final int MAJOR_VERSION = UMVersion.getMajorVersion();

	public static final double MINOR_VERSION = UMVersion.getMinorVersion();

	public static final int BUILD_VERSION = UMVersion.getBuildVersion();

    private static final String RELEASE_ADD_STR = UMVersion.getReleaseAdditionalString();

	/**
	 * Built once at class load; with major 3, minor 5.0, an empty additional string and build 12
	 * it reads "SCE Subscriber API 3.5.0 Build 12".
	 */
	public static final String VERSION_STRING = "SCE Subscriber API " + MAJOR_VERSION + '.' + MINOR_VERSION + RELEASE_ADD_STR + " Build " + BUILD_VERSION;

	public static String getVersion() {
	    return VERSION_STRING;
	}

    public static String getReleaseAdditionalString() {
        return RELEASE_ADD_STR;
    }

	public static int getMajorVersion() {
	    return MAJOR_VERSION;
	}

	public static double getMinorVersion() {
	    return MINOR_VERSION;
	}

	public static int getBuildVersion() {
	    return BUILD_VERSION;
	}
}
