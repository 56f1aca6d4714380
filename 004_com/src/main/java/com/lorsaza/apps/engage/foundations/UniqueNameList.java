/*
 * Keeps a list whose elements all have distinct names, on top of the name checks of its parent
 * collection wrapper. Insertions at an index check the name with findByName before inserting, then
 * attach the shared vetoable name listener so that a later rename to a taken name is refused.
 * Operations that would replace or expose elements without that check, namely set, subList and
 * indexed addAll, throw UnsupportedOperationException.
 */
package com.lorsaza.apps.engage.foundations;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/************************************************************************
 * This class decorates a List to create a uniqueness guarantee.
 * The objects that need such a guarantee need to be named objects.
 * When a name conflict occurs on add, an IllegalArgumentException
 * is thrown.
 */
public class UniqueNameList extends UniqueNameCollection implements List, Serializable
{
	/**
	 * Refers to the same list the parent wraps, so changes made through either field reach one
	 * list.
	 */
	List list;
	public UniqueNameList(List list)
	{
		super(list);
		this.list = list;
	}
	
	public void add(int idx, Object obj)
	{
		if(!(obj instanceof NamedObject))
			throw new IllegalArgumentException("Object must be an instance of NamedObject");
		try
		{
			add(idx, (NamedObject)obj);
		}
		catch(UniquenessViolationException e)
		{
			throw new IllegalArgumentException("Duplicate name");
		}
	} 
	
	public void add(int idx, NamedObject obj) throws UniquenessViolationException
	{
		String name = obj.getName();
		if(findByName(name) != null)
			throw new UniquenessViolationException("name", name);
		list.add(idx,obj);
		obj.addVetoableChangeListener("name", vetoChangeListenerName);
	}
	
	public boolean addAll(int index, Collection objs)
	{
		throw new UnsupportedOperationException();
	}

	
	public boolean addAll(Collection objs)
	{
		int initSize = size();
		Iterator iter = objs.iterator();
		try
		{
			while(iter.hasNext())
			{
				// Each element goes through the parent's checked add; a duplicate stops the loop,
				// keeps the elements added before it, and is wrapped in a RuntimeException.
				add( (NamedObject)iter.next());
			}
		}
		catch(UniquenessViolationException e)
		{
			throw new RuntimeException(e);
		}
		if(initSize < size())
			return true;
		else
			return false;
	}
	
	public Object get(int index)
	{
		return list.get(index);
	}
	
	
	public int indexOf(Object obj)
	{
		return list.indexOf(obj);
	}
	
	public int lastIndexOf(Object obj)
	{
		return list.lastIndexOf(obj);
	}
	
	public ListIterator listIterator()
	{
		return list.listIterator();
	}
	
	public ListIterator listIterator(int index)
	{
		return list.listIterator(index);
	}
	
	
	public Object remove(int index)
	{
		Object obj = get(index);
		// Removal goes through remove(Object), which detaches the name listener before taking the
		// element out of the list.
		if(obj != null) remove(obj);
		return obj;
	}
	
	public Object set(int index, Object obj)
	{
		throw new UnsupportedOperationException();
	}
	
	public List subList(int fromIndex, int toIndex)
	{
		throw new UnsupportedOperationException();
	}	

	/*********************************************************************
	 * Finds an object by its name.
	 * @param objName Name which to search for
	 */
	public NamedObject findByName(String objName)
	{
		Iterator iter = iterator();
		while(iter.hasNext())
		{
			NamedObject obj = (NamedObject)iter.next();
			if(obj.getName().equals(objName))
				return obj;
		}
		return null;
	}
	
	/*****************************************************************
	 * @param o object to compare to. 
	 * @return the return value of the list's equals method.
	 */
	public boolean equals(Object o)
	{
		// Agrees with the parent's hashCode, which delegates to the same list.
		return list.equals(o);
	}
	
	
	public void sortByName()
	{
		Comparator c = new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				return 
					((NamedObject)o1).getName().
					compareTo(((NamedObject)o2).getName());
			}
			
			public boolean equals(Object o)
			{
				if(o == this)
					return true;
				else
					return false;
			}
			
		};
		// Names are unique, so this order has no ties between distinct elements.
		Collections.sort(list,c);
	}

}
