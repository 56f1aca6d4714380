package com.lorsaza.management.clu.cmdl.p3rdrdhcp;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

/**
 * The <CODE>P3RdrDhcp</CODE> class extends the
 * <CODE>CommonMain</CODE> class, and handle the common functionality of
 * the <i>P3RdrDhcp</i> utility.
 */
public class P3RdrDhcp extends CommonMain {

  /**
   * Default constructor that will create the specific parser.
   */
  public P3RdrDhcp() {
    // The parser built here is the one passed up to CommonMain; the operation later reads every
    // option value from this parser instance.
    super(new P3RdrDhcpParser());
  }

  /**
   * A representation of the P3RdrDhcp object as a string.
   */
  public String toString() {
    return super.toString();
  }

  /**
   * Returns the default configuration resource name.
   * @return the default configuration resource name.
   */
  public String getDefaultConfFileResourceName() {
    // The resource name and the file name are the same string, so both lookups use one properties
    // file name.
    return "p3rdrdhcp.properties";
  }

  /**
   * Returns the default configuration file name.
   * @return the default configuration file name.
   */
  public String getDefaultConfFileName() {
    return "p3rdrdhcp.properties";
  }
}
