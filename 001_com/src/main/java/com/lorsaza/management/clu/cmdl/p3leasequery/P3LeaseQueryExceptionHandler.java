/*
 * Records a failure of a P3LeaseQueryOperation as that operation's result: after the base handling
 * it takes the root cause and stores code 3001 with the prefix and the cause message.
 */
package com.lorsaza.management.clu.cmdl.p3leasequery;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;

public class P3LeaseQueryExceptionHandler extends OperationExceptionHandler {
	
	private P3LeaseQueryOperation op = null;
	
	String prefix = "";
	
	public P3LeaseQueryExceptionHandler(P3LeaseQueryOperation operation) {
		op = operation;
	}
	
	public P3LeaseQueryExceptionHandler() {
		this(null);
	}
	
	public void setOperation(P3LeaseQueryOperation oper) {
		op = oper;
	}
	
	public void setPrefix(String msg) {
		prefix = msg + '\n';
	}
	
	/**
	 * op must be set first; the no-argument constructor passes null.
	 */
	public void handle(Throwable t) {
		super.handle(t);
		
		Throwable t1 = Exceptions.getRoot(t);
		
		op.setResult(3001, prefix
				+ t1.getMessage());
	}
}
