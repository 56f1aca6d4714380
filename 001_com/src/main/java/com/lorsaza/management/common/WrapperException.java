/*
 * Checked exception that carries another throwable, returned by getWrappedThrowable, and by
 * default reuses that throwable's message as its own.
 */
package com.lorsaza.management.common;

public class WrapperException extends Exception implements ExceptionWrapper {
  
	private static final long serialVersionUID = 58674857435311459L;
	
  private Throwable wrappedThrowable=null;

  public WrapperException(Throwable t) {
    // A null throwable gives the literal message "null" instead of failing.
    super(t!=null ? t.getMessage() : "null");
    wrappedThrowable=t;
  }

  public WrapperException(Throwable t,String msg) {
    super(msg);
    wrappedThrowable=t;
  }

  public Throwable getWrappedThrowable() {
    return wrappedThrowable;
  }
}
