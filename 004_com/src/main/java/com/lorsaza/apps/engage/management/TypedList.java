/*
 * An ArrayList whose add, indexed add and set each consult checkType and throw
 * IllegalArgumentException when it refuses an element. The constructor stores the element class so
 * that subclasses and callers can read it.
 */
package com.lorsaza.apps.engage.management;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class TypedList  extends ArrayList implements Serializable
{

	private Class elementClass;

	public TypedList(Class elementType)
	{
		super(1);
		elementClass = elementType;
	}
	public Class getElementClass()
	{
		return elementClass;
	}
	public boolean add(Object list)
	{
		if (checkType(list))
		return super.add(list);
		else
		throw new IllegalArgumentException();
	}

	public Object set(int index, Object element)
	{
		if (checkType(element))
		return super.set(index, element);
		else
		throw new IllegalArgumentException();
	}

	public void add(int index, Object element)
	{
		if (checkType(element))
		super.add(index, element);
		else
		throw new IllegalArgumentException();
	}

	/**
	 * Returning false makes the three overridden insertion methods throw before the list changes.
	 */
	public abstract boolean checkType(Object list);

}
