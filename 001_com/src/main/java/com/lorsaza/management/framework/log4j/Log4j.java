package com.lorsaza.management.framework.log4j;

import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.framework.agent.Configuration;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * General log4j utilities
 *
 */

public class Log4j {

  /**
   * If property log4j.iniFile is defined and is a readable file name, it intializes the common log4j utility.
   * In case of a name starting with '$', file path is relative to the filemanager root.
   */
  public static void initAgent() {

    // keep default root
    String root = Configuration.getEntry("filemanager.defaultPath").get();
    System.getProperties().put("com.lorsaza.filemanager.defaultPath", root);
    // initialize log4j
    String iniFile = Configuration.getEntry("log4j.iniFile").get();
    File file;

    // A missing or empty log4j.iniFile entry leaves log4j unconfigured and is not an error.
    if (iniFile == null || iniFile.equals("")) return;

    // A leading '$' is replaced by the root path as a plain string, so "$/log4j.ini" becomes root
    // + "/log4j.ini"; no separator is added.
    if (iniFile.startsWith("$")) iniFile = root + iniFile.substring(1);

    file = new File(iniFile);
    // A missing or unreadable file returns silently and leaves log4j unconfigured.
    if (!file.isFile() || !file.canRead()) return;

    PropertyConfigurator.configure(iniFile);
    return;
  }

  public static void initClient(File root) {

    String iniFile = SystemProperties.get("com.lorsaza.log4j.iniFile", "$log4j.ini");
    File file;

    if (iniFile == null || iniFile.equals(""))
      return;

    // Unlike initAgent, the '$' prefix is resolved with File(root, name), which supplies the
    // separator: "$log4j.ini" becomes root/log4j.ini.
    if (iniFile.startsWith("$"))
      file = new File(root, iniFile.substring(1));
    else
      file = new File(iniFile);

    if (!file.isFile() || !file.canRead())
      return;

    iniFile = file + "";
    PropertyConfigurator.configure(iniFile);

    return;
  }

  /**
   * Loads a log4j configuration from a java resource file
   * @param resource the full file name of the resource file
   */
  public static boolean loadConfigFromResource(String resource) {
    try {
      // Only the system class loader is searched, so the resource name must be a full path on the
      // system classpath.
      InputStream in = ClassLoader.getSystemResourceAsStream(resource);

      if(in==null) {
        String s = "could perform default init from " + resource;
        System.out.println(s);

        logcat.fatal(s);
        return false;
      }
      Properties props = new Properties();
      props.load(in);
      in.close();
      PropertyConfigurator.configure(props);
    } catch(Exception e) {
      String s = "could perform default init from " + resource;
      System.out.println(s + " : " + e);
      e.printStackTrace();
      logcat.fatal(s, e);
      return false;
    }
    return true;
  }

  private static Logger logcat = Logger.getLogger(Log4j.class);

}
