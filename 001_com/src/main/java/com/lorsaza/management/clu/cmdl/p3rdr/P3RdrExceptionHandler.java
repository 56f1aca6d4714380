/*
 * Exception handler for RDR operations that, after the parent's handling, records the root cause's
 * message, preceded by a prefix line, as a 3001 result on the bound operation.
 */
package com.lorsaza.management.clu.cmdl.p3rdr;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;

public class P3RdrExceptionHandler extends OperationExceptionHandler
{
	private P3RdrOperation op = null;
	String prefix = "";

	public P3RdrExceptionHandler(P3RdrOperation operation)
	{ op = operation; }

	public P3RdrExceptionHandler() { this(null); }

	public void setOperation(P3RdrOperation oper) { op = oper; }
	
	public void setPrefix(String msg) { prefix = msg + '\n'; }

	public void handle(Throwable t)
	{
		super.handle(t);
		Throwable root = Exceptions.getRoot(t);

		// op must be bound before this runs; P3RdrOperation.run binds it as its first step.
		op.setResult(3001, prefix + root.getMessage());
	}
}
