package com.lanravo.qm;

/**
 * This is version manager. It is public so that other modules can use it. Note
 * that these methods are static so no instance of this class is needed. For
 * Instance: QMVersion.getVersion()
 *
 */
public class QMVersion {
	/**
	 * VERSION_STRING is built from these at class init; e.g. 5, 0.0 and 54 give "5.0.0 Build 54",
	 * since the double prints as 0.0.
	 */
	private static final int MAJOR_VERSION = 5;
	private static final double MINOR_VERSION = 0.0;
	private static final int BUILD_VERSION = 54;

	/**
	 * Release Addition string that wouldnt have to be changed every build
	 */
	private static final String RELEASE_ADD_STR = "";
	// final string to return for getVersion querrys
	private static final String VERSION_STRING = MAJOR_VERSION + "." + MINOR_VERSION + " Build " + BUILD_VERSION;

	/**
	 * This is a protected constructor - No outside instances of this class are
	 * necessary.
	 */

	protected QMVersion() {
		// nothing to do
	}

	/**
	 * Instance text is the same as getVersion, regardless of the instance.
	 */
	public String toString() {
		return getVersion();
	}

	/**
	 * @return Method getVersion.String
	 */

	public static String getVersion() {
		return (VERSION_STRING);
	}

	/**
	 * @return the Release Addition string
	 */
	public static String getReleaseAdditionalString() {
		return (RELEASE_ADD_STR);
	}

	/**
	 * @return Method getVersion.MAJOR_VERSION
	 */

	public static int getMajorVersion() {
		return (MAJOR_VERSION);
	}

	/**
	 * @return Method getVersion.MINOR_VERSION.
	 */

	public static double getMinorVersion() {
		return (MINOR_VERSION);
	}

	/**
	 * @return Method getVersion.BUILD_VERSION
	 */

	public static int getBuildVersion() {
		return (BUILD_VERSION);
	}

} /*QMVersion*/
