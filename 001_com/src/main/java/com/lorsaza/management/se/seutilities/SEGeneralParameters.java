/*
 * Collects general settings: the default slot in several forms, SNMP community and authorization
 * limits, file system paths built on StartSEImpl.SE_ROOT_DIR, formatter and DNS limits, and
 * configuration kind codes. The two check methods accept only the constants defined here.
 */
package com.lorsaza.management.se.seutilities;

import com.lorsaza.management.StartSEImpl;

public class SEGeneralParameters 
{
    private static final int DEFAULT_SLOT = 0;
    /**
     * Boxed copies of slot 0 for calls that take a Long or an Integer.
     */
    public static final Long DEFAULT_SLOT_LONG = new Long(DEFAULT_SLOT);
    public static final Integer DEFAULT_SLOT_INTEGER = new Integer(DEFAULT_SLOT);

    public static final int MAX_COMMUNITY_STRINGS = 20;
    public static final int MAX_COMMUNITY_SNMP_MANAGERS = 10;    
    public static final int NUM_OF_SNMP_AUTHORIZATION_LEVELS = 2;
    
    public static final int READ_AUTHORIZATION_LEVEL = 0;
    public static final int READ_WRITE_AUTHORIZATION_LEVEL = 1;
    
    public static final int SNMP_V1 = 0;
    public static final int SNMP_V2 = 1;
    
    public static boolean checkSNMPVersion(int version)
    {
        // Only 0 and 1 are accepted; for example, 2 returns false.
        return (version == SNMP_V1 || version == SNMP_V2);
    }
    
    public static boolean checkAuthorizationLevel(int authorization)
    {
        return (authorization == READ_AUTHORIZATION_LEVEL || authorization == READ_WRITE_AUTHORIZATION_LEVEL);
    }
    
	public static final int AUTHENTICATION_TRAP_INDEX = 4;

    /**
     * The paths below are plain concatenations, so SE_ROOT_DIR must end with a separator for app/
     * and images/ to be subdirectories.
     */
    public static final String FILE_SYSTEM_ROOT = StartSEImpl.SE_ROOT_DIR;
    /**
     * Has no leading dot, unlike APP_FILE_EXTENSION.
     */
    public static final String APPLICATION_EXTENSION = "sli";
    public static final String APPLICATIONS_DIR = FILE_SYSTEM_ROOT + "app/";
    public static final String FIRMWARE_DIR = FILE_SYSTEM_ROOT + "images/";
    public static final String APP_FILE_EXTENSION = ".sli";
    public static final String PKG_FILE_EXTENSION = ".pkg";

    
    public static final String FLOW_FILTER_PARTITIONS_DIRECTORY_NAME = "states/";
    
    
    public static int  DEFAULT_PUMP_PORT = 33000;
    
    public static int MAX_FORMATTER_DESTINATION_PRIORITY = 100;
    public static int MAX_FORMATTER_DESTINATIONS = 3;
    public static int MAX_DNS = 3;
    
    public static int DEFAULT_MANAGEMENT_PORT_INDEX = 0;
    
    
    public static int GENERAL_CONFIGURATION = 0;
    public static int APPLICATION_CONFIGURATION = 1;
    public static int ALL_CONFIGURATION = 2;
    
}
