package com.lorsaza.management.clu.cmdl.domainconf;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

/**
 * An implementation for domain-config executable.
 * 
 *  
 */
public class DomainConf extends CommonMain {
  public DomainConf() {
    super(new DomainConfParser());
  }

  /**
   * This method must be overriden. It returns the name of the resource that
   * contains the default configuration of this application.
   * 
   * @return the resource name as mentioned above
   */
  public String getDefaultConfFileResourceName() {
    return "domainconf.properties";
  }

  /**
   * This method must be overriden. It returns the name of the default
   * configuration file of this application
   * 
   * @return the name as mentioned above
   */
  public String getDefaultConfFileName() {
    return "domainconf.properties"; // just use the resource name
  }
}
