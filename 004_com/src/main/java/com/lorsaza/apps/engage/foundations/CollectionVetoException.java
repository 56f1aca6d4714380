/*
 * Checked exception that a listener throws to refuse a change to a collection.
 */
package com.lorsaza.apps.engage.foundations;

public class CollectionVetoException extends Exception
{
	public CollectionVetoException(String msg)
	{
		super(msg);
	}

}
