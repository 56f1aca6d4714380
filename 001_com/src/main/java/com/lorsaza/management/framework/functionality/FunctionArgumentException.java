/*
 * Unchecked exception that Function.invoke throws when an input argument has neither a value nor a
 * default.
 */
package com.lorsaza.management.framework.functionality;

public class FunctionArgumentException extends RuntimeException {

	private static final long serialVersionUID = 5172792989272775034L;

	public FunctionArgumentException(String message){
        super(message);
    }
}
