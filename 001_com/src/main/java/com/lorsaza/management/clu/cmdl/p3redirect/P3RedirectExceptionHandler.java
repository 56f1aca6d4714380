package com.lorsaza.management.clu.cmdl.p3redirect;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;

/**
 * Exception Handler specific for p3Redirect operations.
 */
public class P3RedirectExceptionHandler extends OperationExceptionHandler {
	
	@Override
	public String toString() {
		return super.toString();
	}

	/*
	 * The operation reference is used to set error code and message.
	 */
	private P3RedirectOperation op = null;
	String prefix = "";
	
	/**
	 * Constructor for exception handler.
	 * @param operation - operation for setting result code and message.
	 */
	public P3RedirectExceptionHandler(P3RedirectOperation operation) {
		// The operation may be null here; it has to be set through setOperation before handle is
		// called, or handle will fail when it reports the result.
		op = operation;
	}
	
	/**
	 * Constructor for exception handler.
	 */
	public P3RedirectExceptionHandler() {
		this(null);
	}
	
	public final void setOperation(P3RedirectOperation oper) {
		op = oper;
	}
	
	public void setPrefix(String msg) {
		// A newline is appended, so the message taken from the root cause starts on a line of its
		// own below the prefix.
		prefix = msg + '\n';
	}

	/**
	 * Handle an exception/Throwable. <BR>
	 * Set result code and message (prefixed, taken from the root cause)
	 * to the operation that keeps a reference to this ExceptionHandler. <BR>
	 * 
	 * @param t      the exception to handle.
	 */
	@Override
	public void handle(Throwable t) {
		super.handle(t);
		Throwable t1 = Exceptions.getRoot(t);
		// The result comes from the root cause's message rather than from the outer exception;
		// 3001 is the failure code that the operations also use.
		op.setResult(3001,prefix + t1.getMessage());
	}
	
}
