package com.lorsaza.management.clu.cmdl.demo;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

/**
 * An implementation for demo executable.
 *
 */
public class Demo extends CommonMain {
  /**
   * The parser passed here decides which operations this executable can run.
   */
  public Demo() {
    super(new DemoParser());
  }

  /**
   * This method must be overriden. It returns the name of the resource that
   * contains the default configuration of this application.
   * @return the resource name as mentioned above
   */
  public String getDefaultConfFileResourceName() {
    // Used both as the resource name and as the default file name.
    return "demo.properties";
  }

  /**
   * This method must be overriden. It returns the name of the default
   * configuration file of this application
   * @return the name as mentioned above
   */
  public String getDefaultConfFileName() {
    return "demo.properties"; // just use the resource name
  }
}
