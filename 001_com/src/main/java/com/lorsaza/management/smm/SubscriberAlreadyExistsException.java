/*
 * Checked exception that carries only a caller-supplied message; it adds no fields.
 */
package com.lorsaza.management.smm;

public class SubscriberAlreadyExistsException extends Exception{

	private static final long serialVersionUID = -6787433475439750901L;
	
	public SubscriberAlreadyExistsException(String msg){
		super(msg);
	}
}
