package com.lorsaza.management.framework.log4j;

import java.io.PrintStream;

import org.apache.log4j.Logger;

/**
 * Extends java.io.PrintStream, making PrintStream also write to Log4j
 */

public class ExtendedPrintStream extends java.io.PrintStream {

  public ExtendedPrintStream(PrintStream out, String category) {
    // Output still goes to the wrapped stream first; only the two println overloads are also
    // copied to the category logger at DEBUG level.
    super(out);
    logcat = Logger.getLogger(category);
  }

  /**
   * @see java.io.PrintStream#println(String x)
   */
  public void println(String x) {
    super.println(x);
    logcat.debug(x);
  }

  /**
   * @see java.io.PrintStream#println(Object x)
   */
  public void println(Object x) {
    super.println(x);
    logcat.debug(x + "");
  }
  private Logger logcat;
}
