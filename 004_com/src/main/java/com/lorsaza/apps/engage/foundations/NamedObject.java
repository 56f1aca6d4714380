/*
 * Extends the commons named-object type with vetoable and ordinary property change listeners, each
 * registered under a property name so that it hears only changes to that property.
 */
package com.lorsaza.apps.engage.foundations;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;

public interface NamedObject extends com.lorsaza.apps.framework.commons.NamedObject
{

	public void addVetoableChangeListener(String propName, 
											VetoableChangeListener listener);

	public void removeVetoableChangeListener(String propName, 
												VetoableChangeListener listener);
	
	
	public void addPropertyChangedListener(String propName, 
											PropertyChangeListener listener);
	
	public void removePropertyChangedListener(String propName, 
												PropertyChangeListener listener);
	
	
}
