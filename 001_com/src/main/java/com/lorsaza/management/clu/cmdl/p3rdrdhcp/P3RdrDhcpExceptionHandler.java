package com.lorsaza.management.clu.cmdl.p3rdrdhcp;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;

/**
 * Turns any failure of a P3RdrDhcpOperation into result code 3001 with the message set by
 * setPrefix placed before the root cause's message.
 */
public class P3RdrDhcpExceptionHandler extends OperationExceptionHandler {

	private P3RdrDhcpOperation op = null;
	/**
	 * Starts empty, so a failure before setPrefix is called reports only the root cause message.
	 */
	String prefix = "";

	/**
	 * Constructs a new <CODE>P3RdrDhcpExceptionHandler</CODE> object associated
	 * with the specified <CODE>P3RdrDhcpOperation</CODE> object.
	 */
	public P3RdrDhcpExceptionHandler(P3RdrDhcpOperation operation) {
		op = operation;
	}

	/**
	 * Default constructor, create a <CODE>P3RdrDhcpExceptionHandler</CODE> object
	 * that is not associated with any operation object.
	 */
	public P3RdrDhcpExceptionHandler() {
		// An operation must be attached through setOperation before handle is called, since handle
		// dereferences op.
		this(null);
	}

	/**
	 * Set operation object, which is associate with the
	 * <CODE>P3RdrDhcpExceptionHandler</CODE>.
	 */
	public final void setOperation(P3RdrDhcpOperation oper) {
		op = oper;
	}

	public void setPrefix(String msg) {
		String line_separator = System.getProperty("line.separator");
		// The line separator is appended here, so the root cause message always starts on its own
		// line after the prefix.
		prefix = msg + line_separator;
	}

	/**
	 * Handles the specified <CODE>Throwable</CODE> object, by setting the
	 * operation result with a proper error message.
	 */
	public void handle(Throwable t) {
		super.handle(t);
		// The root cause's message is reported rather than the wrapper's, so a chain of wrapped
		// exceptions yields the innermost text.
		Throwable t1 = Exceptions.getRoot(t);
		op.setResult(3001, prefix
				+ t1.getMessage());
	}

	/**
	 * A representation of the <CODE>P3RdrDhcpExceptionHandler</CODE> object as a string.
	 * @return A representation of the <CODE>P3RdrDhcpExceptionHandler</CODE> object as a string.
	 */
	public String toString() {
		return super.toString();
	}
}
