package com.lorsaza.management.framework.agent;

import com.lorsaza.management.UMVersion;
import com.lorsaza.management.common.SystemProperties;

import java.io.File;

abstract public class AgentStarterBase {

    // to prevent instantiation
    protected AgentStarterBase () {
    }

    public String toString() {
        return super.toString();
    }

    /**
     * Both slash kinds are turned into the local separator, so a configured root written for
     * another OS still resolves; an empty root leaves the file relative to the working directory.
     */
    protected static File getRootFile(String filename) {
        String root = Configuration.getEntry("filemanager.defaultPath").get();
        root = root.replace('\\', File.separatorChar);
        root = root.replace('/', File.separatorChar);
        // A separator is appended only to a non-empty root, so an empty path does not become the
        // filesystem root.
        if (!root.endsWith(File.separator) && !root.equals("")) {
            root += File.separator;
        }
        return new File(root, filename);
    }

    protected static void readSystemPropertiesIniFile(String name) {
        SystemProperties.setDefaultIniFile(getRootFile(name));
    }

    public static void setupLogger() {
        setupLogger(null);
    }

    public static void setupLogger(String log4jConfiguration) {
        setupLogger(log4jConfiguration, false);
    }

    /**
     * Must run before the logger initialises, since the logger resolves relative paths against the
     * root published here.
     */
    public static void setupLogger(String log4jConfiguration, boolean isSavanna) {
        // we set system property file manager root - so that the logger will have a known base and logging can be configured with relative path!!
        File f = getRootFile("");  // this make sure we don't "double insert" file seperator to the end
        // Converting through File drops any trailing separator, so it is added back exactly once
        // below.
        String root = f + "";  // convert the root file to its path string
        if (!root.endsWith(File.separator) && !root.equals("")) {
            root += File.separator;
        }
        // tell the file manager where he needs to stand
        System.getProperties().put("com.lorsaza.filemanager.defaultPath", root);

        // log4j init
        // only set log4j.configuration if it was not already specified on the command line
        if (log4jConfiguration != null && System.getProperty("log4j.configuration") == null) {
            // not specified in command line
            System.getProperties().put("log4j.configuration", log4jConfiguration);   // put it into system properties
        }
    }

    protected static String getVersion() {
        return UMVersion.getVersion();
    }


}
