package com.lorsaza.management;

/**
 * Version information of the management agent.
 */
public class UMVersion {

    /** major part version */
    private static final int MAJOR_VERSION = 5;        

    /** minor part */
    private static final double MINOR_VERSION = 1;

    /** internal build version */
    private static final int BUILD_VERSION = 56;

    /**
     * Additional string, if we need to distinguish between the current
     * version branch
     */
    private static final String RELEASE_ADD_STR = "";

    /** the constructed version string */


    private static final String VERSION_STRING = (MAJOR_VERSION + ".") +
                          MINOR_VERSION + " Build " +
                          BUILD_VERSION +
                          (
                              RELEASE_ADD_STR == "" ? "" : ( " " + RELEASE_ADD_STR )
                          );


    /**
     * Protected constructor
     */
    protected UMVersion() {
        // black hole
    }

    /**
     *  Returns a string description of the version
     *
     * @return "version string"
     */
    public String toString() {
        return getVersion();
    }

    /**
     * @return  the complete version string designation
     */
    public static String getVersion() {
        return VERSION_STRING;
    }

        /**
         * @return       the string representing the version value
         */
        public static String getReleaseAdditionalString() {
                return RELEASE_ADD_STR;
        }


    /**
     * @return  the major version
     */
    public static int getMajorVersion() {
        return MAJOR_VERSION;
    }

    /**
     * @return  the minor version
     */
    public static double getMinorVersion() {
        return MINOR_VERSION;
    }

    /**
     * @return  the internal version
     */
    public static int getBuildVersion() {
        return BUILD_VERSION;
    }

}
