/*
 * Starts the agent on the device. main fills in system properties, the library path, root
 * directories and configuration defaults, then sets up the framework logger and the user log, sets
 * the agent's identity, deletes obsolete files and finally hands control to
 * NetworkEntityAgent.main. The order matters: everything the logger and the agent read is in place
 * before they start. UserLog reads LOG_CONF_KEY only when it first builds its hierarchy, so
 * setupUserLog must run before the first user log message is written.
 */
package com.lorsaza.management;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.AgentStarterBase;
import com.lorsaza.management.framework.agent.Configuration;
import com.lorsaza.management.framework.agent.NetworkEntityAgent;

import java.io.File;

public class StartSEImpl extends AgentStarterBase {


    public StartSEImpl() {
        
    }

    public String toString() {
        return super.toString();
    }
    
    /**
     * Constant version string prefix
     */
    private static final String VERSION_STRING_PREFIX = "SCE Agent ";

    /**
     * Public and reassignable: main may switch it after the OS check, and each value derived from
     * it takes whatever it holds at that moment.
     */
    public static String SE_ROOT_DIR = System.getProperty("se.root", "H:/tffs0/");

    public static void main(String[] args) {

        System.out.println("");
        System.out.println("*************** loading EM-AGENT="+UMVersion.getVersion()+"*************");
        String osname =System.getProperty("os.name");
        // Defaults chain together: with no properties set, scosCodePath is "H:/tffs0/pkgout/" and
        // codePath is "H:/tffs0/pkgout/um-agent/". Both are computed before the OS check reassigns
        // SE_ROOT_DIR, so they keep the earlier prefix.
        String scosCodePath= System.getProperty("scos.code.root",
                SE_ROOT_DIR + "pkgout/");
        String codePath= System.getProperty("mng_agent.code.root",
                scosCodePath + "um-agent/");

        System.out.println("-- SE_ROOT_DIR="+SE_ROOT_DIR);

        //
        // Work around for an OS where java.library.path is not
        // configured properly
        String javaLibPath =System.getProperty("java.library.path");
        System.out.println("-- java.library.path="+javaLibPath);
        // Only an unset or empty path is replaced, with two entries joined by ':': scosCodePath
        // and scosCodePath followed by "/um/".
        if (javaLibPath==null ||
                javaLibPath.length()==0) {
            System.setProperty("java.library.path",
                               scosCodePath +
                               ':' +
                               scosCodePath + "/um/");
            javaLibPath =System.getProperty("java.library.path");
            System.out.println("updated java.library.path="+javaLibPath);
        }


        boolean isVxworks = true;
        // On this exact os.name, the property is rewritten to a shorter name and SE_ROOT_DIR
        // changes. Only the uses of SE_ROOT_DIR from here on see the new root.
        if (osname.equals("WindRiver Systems VxWorks")) {
            isVxworks = true;
            System.out.println("-- Identified VxWorks OS");

            System.getProperties().put("os.name","VxWorks");
 
            SE_ROOT_DIR="/tffs0/";
        }
        
        String javaHome = System.getProperty("java.home");
        // java.home is filled in only when it is missing or empty.
        if ( javaHome==null|| javaHome.length()==0 ) {
            System.getProperties().put("java.home", scosCodePath + "/um/jre/"); 
        }
        javaHome = null;
        scosCodePath = null;


        // Both properties take SE_ROOT_DIR as it stands after the OS check, overwriting any
        // existing values.
        System.getProperties().put("user.dir", SE_ROOT_DIR);
        System.getProperties().put("user.home", SE_ROOT_DIR);
        
        
        // This is a plain put, so unlike setSysProperty it replaces any value already given for
        // the agent configuration file.
        System.getProperties().put("com.lorsaza.agent.cfg.file", "p3se.cfg");
        Configuration.setEntryDefaultValue("mbeancfg", "SE100x.CFG");
        Configuration.setEntryDefaultValue("filemanager.defaultPath", SE_ROOT_DIR +"system/p3hidden/um/");
        Configuration.setEntryDefaultValue("filemanager.codePath", codePath);

        Configuration.setEntryDefaultValue("log4j.iniFile", "$log4j.ini");



        File f = getRootFile("");
        String root =f+"";
        if (!root.endsWith(File.separator) &&  !root.equals("")) {
            root=root+File.separator;
        }
        // mkdirs reports failure by returning false, which is ignored here; only a thrown
        // exception is printed.
        try{
            f.mkdirs();
        }catch(Exception ex){
            System.out.println("Exception: "+ex.getMessage());
            ex.printStackTrace();
            // Failed to create the directory
        }

        // Set only when absent, so a value supplied at launch is kept.
        if (System.getProperty("content.types.user.table") == null)  {
            System.getProperties().put("content.types.user.table",  SE_ROOT_DIR+"system/p3hidden/um/cntnttyp.prp");
        }

        System.out.println("-- main start OS="+osname);

        // setSysProperty keeps any key that already exists, so a value present after this call
        // outranks the "false" default that follows.
        readSystemPropertiesIniFile("um.ini");
        //
        // Disable RMI socket mapping unless it was already configured
        setSysProperty("com.lorsaza.rmi.mapsockets", "false");


        System.out.println("-- about to setup the logger");

        setupLogger("com/lorsaza/management/framework/log4j/log4j-se.properties",
                    ! isVxworks);

        // Setup the User Log
        setupUserLog();

        // The agent's identity is set before NetworkEntityAgent.main runs, so it is available when
        // the MBeans load.
        NetworkEntityAgent.setSCEAgent(true);
        NetworkEntityAgent.setVersionString(VERSION_STRING_PREFIX + getVersion());
        NetworkEntityAgent.setNetworkElementType("SE", "Cisco Systems SCE");


        System.out.println("- Cleaning obsolete files");
        // Obsolete files are removed before the MBeans load.
        cleanLegFiles(codePath);


        System.out.println("- about to load MBeans");
        NetworkEntityAgent.main(args);

    }



    /**
     * Obsolete files left over from earlier versions, deleted during startup.
     */
    private static final String[] LEG_FILES_TO_DELETE = {"leaseq.txt",
                                                         "rdrdhcp.txt"};

    /**
     * Jar names deleted from loader/lib under the code path, as opposed to the mbeancfg names
     * above.
     */
    private static final String[] LEG_JAR_FILES_TO_DELETE = {"leaseq.jar",
                                                             "rdrdhcp.jar"};


        /**
         * Deletes the obsolete configuration and jar files under the code path.
         *
         * @param codePath
         */
    private static void cleanLegFiles(String codePath) {
            // codePath already ends in "/" by default, so the result looks like
            // "H:/tffs0/pkgout/um-agent//mbeancfg/" where the separator is "/".
            String absolutePath = codePath +
                   File.separator +
                   "mbeancfg" +
                   File.separator;
            String  jarsAbsolutePath = codePath +File.separator + "loader" + File.separator+"lib" + File.separator;
            File f = null;
            for(int i =0;i<LEG_FILES_TO_DELETE.length;i++){
                try {
                    f = new File(absolutePath + LEG_FILES_TO_DELETE[i]);
                    // delete returns false for a missing file, and nothing is printed then.
                    // Exceptions are caught per file, so the remaining names are still tried.
                    boolean success = f.delete();
                    if (success) {
                        System.out.println("- Deleted " +
                                absolutePath+ LEG_FILES_TO_DELETE[i]);
                    }
                } catch(Exception ex) {
                    System.out.println("- Failed to delete " +
                                   absolutePath+ LEG_FILES_TO_DELETE[i] + ": "
                                       +ex.getMessage());
                }
            }


            for(int i =0;i<LEG_JAR_FILES_TO_DELETE.length;i++){
                try {
                    f = new File(jarsAbsolutePath + LEG_JAR_FILES_TO_DELETE[i]);
                    boolean success = f.delete();
                    if (success) {
                        System.out.println("- Deleted " +
                                jarsAbsolutePath+ LEG_JAR_FILES_TO_DELETE[i]);
                    }
                } catch(Exception ex) {
                    System.out.println("- Failed to delete " +
                                   jarsAbsolutePath+ LEG_JAR_FILES_TO_DELETE[i] + ": "
                                       +ex.getMessage());
                }
            }




    }






    /**
     * Adds the key only when absent, so values supplied earlier win over the default passed in.
     */
    private static void setSysProperty(String key, String value) {
        if (!System.getProperties().containsKey(key))
            System.getProperties().put(key,value);
    }

    /**
     * Names the user log category, then points LOG_CONF_KEY at the device configuration with a
     * plain put, replacing any earlier value.
     */
    private static void setupUserLog() {
        UserLogMessages.initCategory("EM Agent");

        System.getProperties().put(UserLog.LOG_CONF_KEY, "com/lorsaza/logger/userlog/UserLogSE-log4j.properties");
    }
}
