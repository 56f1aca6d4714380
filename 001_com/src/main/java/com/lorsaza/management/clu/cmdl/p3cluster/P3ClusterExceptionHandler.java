/*
 * Turns a failure of a P3ClusterOperation into result 3001 on that operation, with a message built
 * from the configured prefix and the root cause. setOperation, or the one-argument constructor,
 * must supply the operation before handle runs, because handle writes the result there.
 */
package com.lorsaza.management.clu.cmdl.p3cluster;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.umserver.networkmodel.NoSuchDomainException;

/**
 * Default exception handler for P3ClusterOperation
 */
public class P3ClusterExceptionHandler extends OperationExceptionHandler {
	private P3ClusterOperation op = null;
	String prefix = "";
	
	public P3ClusterExceptionHandler(P3ClusterOperation op) {
		this.op = op;
	}
	
	public P3ClusterExceptionHandler() {
		op = null;
	}
	
	public void setOperation(P3ClusterOperation op) {
		this.op = op;
	}
	
	public void setPrefix(String prefix) {
		// A newline is appended so the cause starts on its own line; without a setPrefix call the
		// message has no prefix.
		this.prefix = prefix + "\n";
	}
	
	public void handle(Throwable e) {
        super.handle(e);
        // The domain check and the message both use the innermost cause.
        e = Exceptions.getRoot(e);
        if (e instanceof NoSuchDomainException) {
            op.setResult(3001, prefix + "there is no domain called '" +
                    ((NoSuchDomainException)e).getDomainName() + "'");
        } else
        op.setResult(3001, prefix + e.getMessage());
    }
}
