/*
 * Reports failures of an operation. Every throwable is logged, and a stack trace is also printed
 * when the system property com.lorsaza.apps.common.debug is true. Runtime, wrapper,
 * class-not-found and apply exceptions are also shown to the user as an internal error and mark
 * the handler consumed, which callers can check with isConsumed.
 */
package com.lorsaza.apps.common.operation;

import com.lorsaza.apps.common.util.TextUtils;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.management.common.WrapperException;

import org.apache.log4j.Category;

public class OperationExceptionHandler
{
  private static Category logcat = Category.getInstance(OperationExceptionHandler.class);

  /**
   * handle only ever sets this to true and never resets it, so it stays true across later calls
   * until setConsumed(false).
   */
  private boolean consumed = false;

  public OperationExceptionHandler()
  {
    setConsumed(false);
  } // OperationExceptionHandler

  public void handle(Throwable t)
  {
    if (Boolean.getBoolean("com.lorsaza.apps.common.debug"))
    {
      t.printStackTrace();
    }
    logcat.error(t.getMessage(), t);
    if (t instanceof RuntimeException)
    {
      setConsumed(true);
      String msg = t.getMessage();
      // A missing or empty message falls back to text derived from the exception's class name.
      if (msg == null || "".equals(msg))
      {
        msg = TextUtils.javaIdentifierToText(t.getClass().toString(), true);
      }
      String errMsg = "internal error ('" + msg + "'), see log file for more details";
      printError(errMsg);
    }
    if (t instanceof WrapperException)
    {
      setConsumed(true);
      String msg = t.getMessage();
      if (msg == null || "".equals(msg))
      {
        msg = TextUtils.javaIdentifierToText(t.getClass().toString(), true);
      }
      String errMsg = "internal error ('" + msg + "'), see log file for more details";
      printError(errMsg);
    }
    if (t instanceof ClassNotFoundException)
    {
      setConsumed(true);
      String msg = t.getMessage();
      if (msg == null || "".equals(msg))
      {
        msg = TextUtils.javaIdentifierToText(t.getClass().toString(), true);
      }
      String errMsg = "internal error ('" + msg + "'), see log file for more details";
      printError(errMsg);
    }
    if (t instanceof ApplyException)
    {
      setConsumed(true);
      String msg = t.getMessage();
      if (msg == null || "".equals(msg))
      {
        msg = TextUtils.javaIdentifierToText(t.getClass().toString(), true);
      }
      String errMsg = "internal error ('" + msg + "'), see log file for more details";
      printError(errMsg);
    }
  } // handle

  public boolean isConsumed()
  {
    return consumed;
  } // isConsumed

  public void setConsumed(boolean consumed)
  {
    this.consumed = consumed;
  } // setConsumed

  protected void printError(String msg)
  {
    // Output is a blank line followed by, for example: ERROR: internal error ('timeout'), see log
    // file for more details.
    System.err.println();
    System.err.println("ERROR: " + msg);
  } // printError

} // OperationExceptionHandler
