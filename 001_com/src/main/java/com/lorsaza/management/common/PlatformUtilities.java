package com.lorsaza.management.common;

/**
 * This class identify the OS by calling getProperty("os.name")
 * @see java.lang.System#getProperty
 */
public class PlatformUtilities
{

    //===============================================================
    // Mem defs
    //===============================================================
    public static final String OS_PROPERTY = "os.name";

    /**
     * Returned for any os.name not listed below, including a null property.
     */
    public static final int UNSUPPORTED = -1;

    /**
     * SCE and SE share the value 0, so callers cannot tell them apart.
     */
    public static final int SCE = 0;

    public static final int SE = 0;

    public static final int SOLARIS = 1;
    
    public static final int WINDOWS = 2;
    
    public static final int LINUX = 3;

    public static final String VXWORKS_NAME = "VxWorks";

    public static final String SUN_NAME = "SunOS";
    
    /**
     * Matching is exact and case-sensitive. Windows versions other than these two names, and Linux
     * variants reporting another name, return UNSUPPORTED.
     */
    public static final String WINDOWS_NT_NAME = "Windows NT";
    
    public static final String WINDOWS_2000_NAME = "Windows 2000";

    public static final String REDHAT_NAME = "Linux";
    
    
    //===============================================================
    // Public Methods
    //===============================================================
    
    /**
     * get the current platform type
     * @return the current platform type: SE, SOLARIS, WINDOWS, LINUX or UNSUPPORTED
     * @see #UNSUPPORTED
     */
    public static int getPlatformType()
    {
        String name = getOSName();
        if (VXWORKS_NAME.equals(name))
        {
            return SE;
        }
        else if (SUN_NAME.equals(name))
        {
            return SOLARIS;
        }
        else if (WINDOWS_NT_NAME.equals(name))
        {
            return WINDOWS;            
        }          
        else if (WINDOWS_2000_NAME.equals(name))
        {
            return WINDOWS;
        }
        else if (REDHAT_NAME.equals(name))
        {
            return LINUX;
        }                
        else
        {
            return UNSUPPORTED;
        }

    }
    /**
     * get the current platform name
     * @return the current platform 
     */
    public static String getOSName()
    {
        return System.getProperty(OS_PROPERTY);
    }

}
