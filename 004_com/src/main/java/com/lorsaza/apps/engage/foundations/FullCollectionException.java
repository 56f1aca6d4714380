/*
 * Checked exception signalling that a collection is full; the no-argument constructor supplies a
 * default message.
 */
package com.lorsaza.apps.engage.foundations;

public class FullCollectionException extends Exception
{

	public FullCollectionException(String msg) {
		super(msg);
	}

	public FullCollectionException() {
		super("Cannot add new elements; collection is full.");
	}
	
}
