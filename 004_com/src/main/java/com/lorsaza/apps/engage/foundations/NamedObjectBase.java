/*
 * Gives an object a name that listeners can watch and veto, using the standard bean change-support
 * helpers with this object as the event source. Renaming runs in a fixed order: the vetoable
 * listeners for "name" are asked first, and the field is assigned and the ordinary listeners told
 * only if none of them objects. The protected fire methods let subclasses run the same two-step
 * protocol for their own properties.
 */
package com.lorsaza.apps.engage.foundations;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

public class NamedObjectBase implements NamedObject
{
	/**
	 * Both helpers are built with this object as source, so events they build from a property name
	 * and values report this object as their source.
	 */
	private VetoableChangeSupport vetoableChangeSupport = 
		new VetoableChangeSupport(this);
	
	private PropertyChangeSupport propChangedSupport = 
		new PropertyChangeSupport(this);
	
	/**
	 * The name of the object.
	 */
	private String name;

	
	/**
	 * Creates a NamedObject
	 */
	public NamedObjectBase()
	{
		super();
	}

	/**
	 * Constructs a NamedObject with a given name
	 * @param name name for this object
	 */
	public NamedObjectBase(String name)
	{
		this();
		if(name == null || name.length() == 0)
			throw new IllegalArgumentException("Name must not be empty");
		// Assigned directly without firing events, since no listener can be registered yet; the
		// no-argument constructor leaves the name null.
		this.name = name;
	}
	
	/**
	 * Returns the name of this object.
	 * @return the name of the object
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the name of this object
	 * @param name new name for this object
	 */
	public void setName(String name)
	{
		if(name == null || name.length() == 0)
			throw new IllegalArgumentException("Name must not be empty");
		String oldValue = this.name;
		try
		{
			// A veto here leaves the name unchanged. The bean helper skips notification when the
			// old and new names are equal and non-null, so setting the current name again reaches
			// no listener.
			fireVetoableChange("name", oldValue, name);
		}
		catch(PropertyVetoException e)
		{
			// The veto is rethrown unchecked, so callers of setName need not declare
			// PropertyVetoException.
			throw new RuntimeException(e);
		}
		this.name = name;
		// Fired only after the assignment, so property listeners see the new name already in
		// place.
		propChangedSupport.firePropertyChange("name",oldValue,name);
			
	}
	
	public void addVetoableChangeListener(String propName, 
		VetoableChangeListener listener)
	{
		vetoableChangeSupport.addVetoableChangeListener(propName, listener);
	}

	public void removeVetoableChangeListener(String propName, 
		VetoableChangeListener listener)
	{
		vetoableChangeSupport.removeVetoableChangeListener(propName, listener);
	}
	
	public void addPropertyChangedListener(String propName, 
		PropertyChangeListener listener)
	{
		propChangedSupport.addPropertyChangeListener(propName, listener);
	}

	public void removePropertyChangedListener(String propName, 
		PropertyChangeListener listener)
	{
		propChangedSupport.removePropertyChangeListener(propName, listener);
	}
	

	protected void firePropertyChange(PropertyChangeEvent event)
	{
		propChangedSupport.firePropertyChange(event);
	}

	protected void firePropertyChange(String propName, boolean oldVal, 
		boolean newVal)
	{
		propChangedSupport.firePropertyChange(propName, oldVal, newVal);
	}
	
	
	protected void firePropertyChange(String propName, int oldVal, 
		int newVal)
	{
		propChangedSupport.firePropertyChange(propName, oldVal, newVal);
	}

	protected void firePropertyChange(String propName, Object oldVal, 
		Object newVal)
	{
		propChangedSupport.firePropertyChange(propName, oldVal, newVal);
	}



	protected void fireVetoableChange(PropertyChangeEvent event)
		throws PropertyVetoException
	{
		vetoableChangeSupport.fireVetoableChange(event);
	}

	protected void fireVetoableChange(String propName, boolean oldVal, 
		boolean newVal)
		throws PropertyVetoException
	{
		vetoableChangeSupport.fireVetoableChange(propName, oldVal, newVal);
	}
	
	
	protected void fireVetoableChange(String propName, int oldVal, 
		int newVal)
		throws PropertyVetoException
	{
		vetoableChangeSupport.fireVetoableChange(propName, oldVal, newVal);
	}

	protected void fireVetoableChange(String propName, Object oldVal, 
		Object newVal)
		throws PropertyVetoException
	{
		vetoableChangeSupport.fireVetoableChange(propName, oldVal, newVal);
	}

	
	
	

}
