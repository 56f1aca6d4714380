package com.lorsaza.management.umserver;

import java.io.File;

/**
 * This interface contains the default path names of the server configuration tree.
 *
 */
public interface DefaultNames  {
    /**
     * Every path below is built on this one and ends with the platform separator, so a further
     * segment can be appended directly.
     */
    public static final String SERVER_CONFIGURATION_ROOT_PATH_NAME  = "server"+File.separator; 
    
    public static final String SERVER_SE_ROOT_PATH  = SERVER_CONFIGURATION_ROOT_PATH_NAME+"se"+File.separator;
    
    public static final String SERVER_SE_APPLICATIONS_PATH  = SERVER_SE_ROOT_PATH+"app"+File.separator;
    
    public static final String SERVER_SE_FIRMWARE_PATH  = SERVER_SE_ROOT_PATH+"firmware"+File.separator;

   
   
}
