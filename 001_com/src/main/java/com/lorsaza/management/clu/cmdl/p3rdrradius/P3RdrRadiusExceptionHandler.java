package com.lorsaza.management.clu.cmdl.p3rdrradius;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;

/**
 * The <b>P3RdrRadiusExceptionHandler</b> handles
 * the exceptions that may occur during the p3rdrradius command line used operations
 * @see OperationExceptionHandler
 */
public class P3RdrRadiusExceptionHandler extends OperationExceptionHandler {

  /**
   * Null until setOperation is called; handle dereferences it, so an operation must be set before
   * any exception is handled.
   */
  private P3RdrRadiusOperation op = null;
  String prefix = "";
  /**
   * Complete <b>P3RdrRadiusExceptionHandler</b> constructor
   * @param operation the p3rdrradius command line utility operation that uses this
   *        exceptions handler
   */
  public P3RdrRadiusExceptionHandler(P3RdrRadiusOperation operation) {
    op = operation;
  }

  /**
   * Plain <b>P3RdrRadiusExceptionHandler</b> constructor
   */
  public P3RdrRadiusExceptionHandler() {
    this(null);
  }

  /**
   * Sets the p3rdrradius command line utility operation that uses this exceptions handler
   * @param oper the used p3rdrradius command line utility operation
   */
  public void setOperation(P3RdrRadiusOperation oper) {
    op = oper;
  }

  public void setPrefix(String msg) {
    // The newline puts the root cause message on its own line under the prefix; an empty prefix
    // stays empty until set.
    prefix = msg + '\n';
  }

  /**
   * Handles the declared exception that can be thrown by the p3rdrradius command
   *                      line utility operation
   * @param t the declared exception that can be thrown by the p3rdrradius command
   *                      line utility operation
   */
  @Override
  public void handle(Throwable t) {
    // first call the super class handler in order to resolve the general
    // exceptions
    super.handle(t);

    // resolve the p3rdrradius command line utility specific needs
    Throwable t1 = Exceptions.getRoot(t);

    // The message is taken from the root cause, so wrapping exceptions do not hide the underlying
    // error text; result 3001 marks failure.
    op.setResult(3001, prefix + t1.getMessage());
  }
}
