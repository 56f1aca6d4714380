package com.lorsaza.management.clu.cmdl.p3rpc;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

/**
 * Command line for p3rpc.
 */
public class P3Rpc extends CommonMain {

  /**
   * Create the p3rpc clu application.
   */
  public P3Rpc() {
    // The parser both defines the accepted options and builds the operation to run.
    super(new P3RpcParser());
  }

  /**
   * Returns the configuration file for the application.
   */
  public String getDefaultConfFileResourceName() {
    return "p3rpc.properties";
  }
  
  /**
   * This uses the same name as the resource default.
   */
  public String getDefaultConfFileName() {
      return "p3rpc.properties";
  }
}
