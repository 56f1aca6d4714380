/*
 * Checked exception, with or without a message, that only classes in this package can construct.
 */
package com.lorsaza.management.framework.rpc;

public class OperationTimeoutException extends Exception {

	private static final long serialVersionUID = -6844242411436260456L;

	OperationTimeoutException(){
		super();
	}
	OperationTimeoutException(String mes){
		super(mes);
	}
	
}
