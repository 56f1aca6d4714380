package com.lorsaza.management.clu.cmdl.subs;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

/**
 * Implements the subs command-line.
 *
 */
public class Subs
    extends CommonMain
{

    public Subs()
    {
        // The parser supplies every option this command line accepts, and the operation it selects
        // through getOperation.
        super(new SubsParser());
    }
    
    /**
     * @return resource name of northbound interface / subscriber management command-line's default properties file
     */
    public String getDefaultConfFileResourceName()
    {
        // Both the resource name and the file-system name are the same bare file name.
        return "subs.properties";
    }
    
    /**
     * @return relative file system path of northbound interface / subscriber management command-line's default properties file
     */
    public String getDefaultConfFileName()
    {
        return "subs.properties";
    }
    
}
