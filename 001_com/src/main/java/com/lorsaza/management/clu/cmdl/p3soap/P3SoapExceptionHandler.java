/*
 * Turns a failure of a P3SoapOperation into result 3001 after the superclass handling has run. The
 * message is the current prefix plus the root cause's message, and setPrefix adds a newline so the
 * cause starts on its own line. handle needs an operation, given through the constructor or
 * setOperation.
 */
package com.lorsaza.management.clu.cmdl.p3soap;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;

public class P3SoapExceptionHandler extends OperationExceptionHandler
{

  private P3SoapOperation op = null;
  String prefix = "";
  public P3SoapExceptionHandler( P3SoapOperation operation )
  {
    op = operation;
  }

  public P3SoapExceptionHandler()
  {
    this(null);
  }

  public void setOperation( P3SoapOperation oper )
  {
    op = oper;
  }

  public void setPrefix( String msg )
  {
    prefix = msg + '\n';
  }

  public void handle( Throwable t )
  {
    super.handle(t);

    Throwable t1 = Exceptions.getRoot(t);
    op.setResult(3001, prefix + t1.getMessage());
  }
}
