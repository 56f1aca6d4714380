package com.lorsaza.management.common;

/**
 * This is general exception generated when while invoking lorsaza management operation 
 * is invoked and it is nor propagated from the target.
 * Use <code>getWrappedThrowable()</code> method to do furthur analiz of the exception.
 */
public class InvocationException extends RuntimeException implements ExceptionWrapper {

	private static final long serialVersionUID = -5791929755697319192L;
	private Throwable wrappedThrowable = null;
	
    public InvocationException() {
        super();
    }
    
    public InvocationException(String msg) {
        super(msg);
    }

     /**
      * The message is copied from t. The cause is kept only as the wrapped throwable, so getCause
      * returns null.
      */
     public InvocationException(Throwable t) {
        super(t.getMessage());
        this.wrappedThrowable = t;
    }
    
    public InvocationException(Throwable t, String msg) {
        super(msg);
        this.wrappedThrowable = t;
    }

    /**
     * Always appends " ### " and then the wrapped throwable's class and text. Without one, "null"
     * is printed after the separator.
     */
    public String getMessage() {
        return super.getMessage() + " ### " + ( wrappedThrowable != null ? wrappedThrowable.getClass().getName() : "" ) + " " + wrappedThrowable;
    }

	/**
	* {@inheritDoc}
	*/
	public Throwable getWrappedThrowable() {
		return this.wrappedThrowable;
	}
}
