package com.lorsaza.management.clu.cmdl.p3v6leasequery;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

/** DHCP LEASE-QUERY LEG Command-line Main Class
 * 
 * 
 * 
 */
public class P3v6LeaseQuery extends CommonMain {

    /** 
     * Constructs the object
     * 
     */
    public P3v6LeaseQuery()
    {
        // The parser supplies the options that each operation reads later, such as verbose mode
        // and the import file name.
        super(new P3v6LeaseQueryParser());
    } // P3v6LeaseQuery


    /** 
     * Returns the resource name of the default configuration file
     * @return the default config file resource name
     */
    public String getDefaultConfFileResourceName() { 
        // The resource name and the file name are the same string, so both lookups resolve to one
        // properties file.
        return "p3v6leasequery.properties"; 
    } // getDefaultConfFileResourceName

    /** 
     * Returns the name of the default configuration file
     * @return the default config file name
     */
    public String getDefaultConfFileName() { 
        return "p3v6leasequery.properties"; 
    } // getDefaultConfFileName

} // P3v6LeaseQuery
