package com.lorsaza.apps.engage.foundations;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/************************************************************************
 * This class wraps a collection of NamedObjects and attaches a vetoable
 * change listener to each element, so that no element can take a name
 * equal to the name of another element in the collection.
 * 
 * The class provides a finder which allows one to select objects
 * based on their name.
 * 
 * Many operations are not supported since the collection
 * essentially acts as an active container that guarantees
 * all names are unique.
 * 
 * @invariant All names are unique.
 */
public class UniqueNameCollection implements Collection, Serializable
{
	/**
	 * Transient: after deserialization this is null, and listeners are not re-attached.
	 */
	protected transient VetoableChangeListener vetoChangeListenerName;
	Collection collection;
	/*********************************************************************
	 * constructor
	 * @param collection Collection to be wrapped. All names must be unique.
	 */
	public UniqueNameCollection(Collection collection)
	{
		// Every element must be a NamedObject, otherwise IllegalArgumentException is thrown.
		// Duplicate names are rejected before anything is wrapped.
		if(!validateAllNamesUnique(collection))
			throw new IllegalArgumentException("Not all names are unique");
		this.collection = collection;
		vetoChangeListenerName = createVetoChangeListenerName();
		// Attach currently installed objects.
		Iterator iter = collection.iterator();
		// Each element gets the listener, so renaming it to a name already in the collection is
		// vetoed.
		while(iter.hasNext())
		{
			((NamedObject)iter.next()).addVetoableChangeListener("name", vetoChangeListenerName);
		}
	}

	public boolean addAll(Collection objs)
	{
		throw new UnsupportedOperationException();
	}

	public void clear()
	{
		// The elements keep their veto listeners after clear.
		collection.clear();
	}

	public boolean contains(Object obj)
	{
		return collection.contains(obj);
	}

	public boolean containsAll(Collection objs)
	{
		return collection.containsAll(objs);
	}
	
	public boolean equals(Object o)
	{ 
		// Equality and hash delegate to the wrapped collection.
		return collection.equals(o);
	}
	
	public int hashCode()
	{ 
		return collection.hashCode(); 
	} 
	
	public boolean isEmpty()
	{
		return collection.isEmpty();
	}

	public Iterator iterator()
	{
		// Removing through this iterator bypasses listener detachment.
		return collection.iterator();
	}

	public boolean removeAll(Collection objs)
	{
		throw new UnsupportedOperationException();
	}

	public boolean retainAll(Collection objs)
	{
		throw new UnsupportedOperationException();
	}

	public int size()
	{
		return collection.size();
	}

	public Object[] toArray()
	{
		return collection.toArray();
	}

	public Object[] toArray(Object[] array)
	{
		return collection.toArray(array);
	}
	
	
	public String toString()
	{
		return collection.toString();
	}
	
	private VetoableChangeListener createVetoChangeListenerName()
	{
		return new VetoableChangeListener(){
				public void vetoableChange(PropertyChangeEvent evt)
					throws PropertyVetoException
				{
					// Renaming an object to its current name also finds that object and is vetoed.
					if(findByName((String)evt.getNewValue()) != null)
						throw new PropertyVetoException("Duplicate Name", evt);
				}
		};
	}

	public NamedObject findByName(String name)
	{
		Iterator iter = iterator();
		while(iter.hasNext())
		{
			NamedObject obj = (NamedObject)iter.next();
			if(obj.getName().equals(name))
				return obj;
		}
		return null;
	}
	
	
	public void add(NamedObject obj) throws UniquenessViolationException
	{
		// Throw exception if name is not unique.
		if(findByName(obj.getName()) != null)
			throw new UniquenessViolationException("name", obj.getName());
		collection.add(obj);
		obj.addVetoableChangeListener("name", vetoChangeListenerName);
	}
	
	
	public boolean remove(Object obj)
	{
		if(!(obj instanceof NamedObject))
			return false;
		((NamedObject)obj).removeVetoableChangeListener("name", vetoChangeListenerName);
		return collection.remove(obj);
	}

	
	
	/***************************************************************************
	 * The object being added must be a NamedObject whose name is not yet
	 * used in this collection; otherwise an IllegalArgumentException is thrown.
	 */
	public boolean add(Object obj)
	{
		if(!(obj instanceof NamedObject))
			throw new IllegalArgumentException("Object must be an instance of NamedObject");
		try
		{
			add((NamedObject)obj);
			return true;
		}
		catch(UniquenessViolationException e)
		{
			// The checked exception becomes IllegalArgumentException to fit the Collection.add
			// signature.
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	private boolean validateAllNamesUnique(Collection c)
	{
		HashSet nameSet = new HashSet();
		Iterator iter = c.iterator();
		while(iter.hasNext())
		{
			Object obj = iter.next();
			if(!(obj instanceof NamedObject))
				throw new IllegalArgumentException("All object must be instances of com.lorsaza.apps.engage.foundations.NamedObject");
			String name = ((NamedObject)obj).getName();
			// Names are compared with equals, and a null name is treated like any other name.
			if(nameSet.contains(name))
				return false;
			else
				nameSet.add(name);
		}
		return true;
	}
}
