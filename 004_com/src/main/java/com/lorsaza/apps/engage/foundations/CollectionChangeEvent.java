/*
 * Event whose source is a collection and which carries the single element that the change
 * concerns.
 */
package com.lorsaza.apps.engage.foundations;

import java.util.EventObject;

public class CollectionChangeEvent  extends EventObject
{
	final Object element;

	public CollectionChangeEvent(Object collection, Object element)
	{
		super(collection);
		this.element = element;
	}

	public Object getElement()
	{
		return element;
	}
	
}
