/*
 * Entry point of the service-configuration command-line tool. main sets the static CSV flag when
 * the last argument contains ".csv", runs the common flow with a ServConfArgParser and exits with
 * status 0 once run returns. Before parsing, preParsingOperation starts notification collection
 * and checks the Java version.
 */
package com.lorsaza.apps.servconf;

import com.lorsaza.apps.common.cmdlineutils.CommonMain;

import org.apache.log4j.Category;

public class ServConfMain extends CommonMain
{
    private static final Category logcat =
        Category.getInstance(ServConfMain.class);
    
    // set when the last argument names a .csv file
    public static boolean isFlavorCsv = false;
    
    /***************************************************************************
     * main
     */ 
        
    public static void main(String[] args)
    {
        ServConfMain ct = new ServConfMain();
        // Set before run so that DevicePolicyOperation sees it; because contains is used, a name
        // such as "x.csv.bak" also matches.
        if (args.length != 0 && (args[args.length-1]).contains(".csv")) {
        	isFlavorCsv = true;
        }
        ct.run(args);    
        System.exit(0);    
    }
    
/*****************************************************************************/
/*****************************************************************************/
/*****************************************************************************/

    public ServConfMain()
    {
        super(new ServConfArgParser());
    }
    
/*****************************************************************************/
/*****************************************************************************/
/*****************************************************************************/
    
    public String getDefaultConfFileResourceName()
    {
        return "/com/lorsaza/apps/console/resources/engage.properties";
    }

    // from CommonMain
    protected void preParsingOperation()
    {
        super.preParsingOperation();
        
        // Registered before parsing, so notifications from the whole run are collected and the
        // shutdown summary is in place.
        new NotificationAccumulator().accumulate();

        logcat.debug("checking java version");
        JavaVersionChecker.checkJavaVersion();
    }
}
