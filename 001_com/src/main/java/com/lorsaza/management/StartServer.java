/*
 * Starts the agent in its server form: it sets file manager path defaults, reads um.ini, sets up
 * logging and the user log, sets the version and element type, then runs NetworkEntityAgent.main.
 */
package com.lorsaza.management;

import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.AgentStarterBase;
import com.lorsaza.management.framework.agent.Configuration;
import com.lorsaza.management.framework.agent.NetworkEntityAgent;

public class StartServer extends AgentStarterBase {


    public StartServer() {
        
    }

    public String toString() {
        return super.toString();
    }
    
    /**
     * Constant version string prefix
     */
    final static String VERSION_STRING_PREFIX = "SM ";

    public static void main(String[] args) {
        Configuration.setEntryDefaultValue("filemanager.defaultPath", "H:\\work\\Mng\\dev\\install\\ems\\agentroot");
        // The code path default is read back from defaultPath right after that default is set.
        Configuration.setEntryDefaultValue("filemanager.codePath", Configuration.getValue("filemanager.defaultPath"));
        readSystemPropertiesIniFile("um.ini");

        SystemProperties.setSystemPropertyIfNotSet("com.lorsaza.isSM", "true");


        setupLogger("com/lorsaza/management/framework/log4j/log4j-ems.properties");

        // The user log configuration key is set before initCategory here, the reverse of the order
        // in StartSEImpl.setupUserLog.
        SystemProperties.setSystemPropertyIfNotSet("com.lorsaza.userlog.configuration", "com/lorsaza/logger/userlog/UserLogSM-log4j.properties");
        UserLogMessages.initCategory("SM");

        NetworkEntityAgent.setVersionString(VERSION_STRING_PREFIX + getVersion());
        NetworkEntityAgent.setNetworkElementType("SM", "Cisco Systems SCMS-SM");

        NetworkEntityAgent.main(args);
    }

}
