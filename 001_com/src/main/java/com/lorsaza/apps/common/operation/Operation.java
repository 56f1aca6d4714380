/*
 * Base for a command line operation run as a Runnable. Subclasses report their outcome through
 * setResult, and CommonMain reads it after run to choose the exit status.
 */
package com.lorsaza.apps.common.operation;

public abstract class Operation implements Runnable
{
  // operation represents command line operation
  public static final int RESULT_UNDEF   =    0;
  public static final int RESULT_SUCCESS = 3000;
  public static final int RESULT_FAILURE = 3001;

  private OperationExceptionHandler exceptionHandler;
  private int result;

  public Operation()
  {
    this(new OperationExceptionHandler());
  } // Operation

  public Operation(OperationExceptionHandler exceptionHandler)
  {
    this.exceptionHandler = exceptionHandler;
    // Only an explicit setResult(RESULT_FAILURE) makes CommonMain exit with status 1; RESULT_UNDEF
    // is never set here.
    setResult(RESULT_SUCCESS); // assume success by default
  } // Operation

  public OperationExceptionHandler getExceptionHandler()
  {
    return exceptionHandler;
  } // getExceptionHandler

  public int getResult()
  {
    return result;
  } // getResult

  public abstract void run();

  public void setResult(int result)
  {
    this.result = result;
  } // setResult

  protected void printDone()
  {
    System.err.println("done");
  } // printDone

} // Operation
