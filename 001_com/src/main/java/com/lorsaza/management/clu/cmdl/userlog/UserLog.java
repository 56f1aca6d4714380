package com.lorsaza.management.clu.cmdl.userlog;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

/**
 * This is the main entry into the userlog P3lib command line utility
 * 
 */
public class UserLog extends CommonMain
{
    /**
     * Creates the utility with a new UserLogParser.
     */
    public UserLog()
    {
        super( new UserLogParser());
    }
    /**
     * The classpath resource name and the local file name are the same, so the bundled defaults
     * and a local override share one name.
     */
    public String getDefaultConfFileResourceName() { return "userlog.properties";}
    public String getDefaultConfFileName() { return "userlog.properties";}
}
