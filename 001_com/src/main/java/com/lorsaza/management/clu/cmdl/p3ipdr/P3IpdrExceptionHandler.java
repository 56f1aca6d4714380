/*
 * Turns a failure of a P3IpdrOperation into that operation's result. After the base handling it
 * takes the root cause and stores code 3001 with the prefix and a message, naming the domain when
 * the root is a NoSuchDomainException.
 */
package com.lorsaza.management.clu.cmdl.p3ipdr;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.umserver.networkmodel.NoSuchDomainException;

public class P3IpdrExceptionHandler extends OperationExceptionHandler {

	private P3IpdrOperation op = null;

	String prefix = "";

	public P3IpdrExceptionHandler(P3IpdrOperation operation) {
		op = operation;
	}

	public P3IpdrExceptionHandler() {
		op = null;
	}

	public void setOperation(P3IpdrOperation oper) {
		op = oper;
	}

	/**
	 * The newline puts the prefix on its own line above the cause message; with no prefix set, the
	 * message stands alone.
	 */
	public void setPrefix(String msg) {
		prefix = msg + '\n';
	}

	/**
	 * op must be set first, through the constructor or setOperation; the no-argument constructor
	 * leaves it null.
	 */
	public void handle(Throwable t) {
		super.handle(t);

		Throwable t1 = Exceptions.getRoot(t);

		if (t1 instanceof NoSuchDomainException) {
			op.setResult(3001, prefix
					+ "there is no domain called '"
					+ ((NoSuchDomainException) t1).getDomainName()
					+ "'");
		} else {
			op.setResult(3001, prefix
					+ t1.getMessage());
		}
	}
}
