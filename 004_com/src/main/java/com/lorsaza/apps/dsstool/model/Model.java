package com.lorsaza.apps.dsstool.model;

import java.beans.PropertyChangeEvent;

/**
 * A basic model that the model mechanism is done on
 *
 */
public abstract class Model {
	
	/**
	 * An IDeltalistener to be used by the model clients 	
	 */
	protected IDeltaListener listener = NullDeltaListener.getSoleInstance();
	
	private Name name;
	private String description = "";
	private Id id;

	/**
	 * @param aId
	 * @param aname
	 */
	protected Model(Id aId, Name aname) {
		this.id = aId;
		this.name = aname;
	}
	
	public final String getDescription() {
		return description;
	}

	public final Id getId() {
		return id;
	}

	public final Name getName() {
		return name;
	}

	/**
	 * @return true if the object is a stub object
	 */
	public boolean isStub(){
		// A description that contains the marker "[stub]" anywhere marks this object as a stub.
		if(getDescription() != null && getDescription().indexOf("[stub]") >= 0){
			return true;
		} else {
			return false;
		}
	}
	
/**
 * Resets the listener if it is the given one
 * @param aListener
 */
public void removeListener(IDeltaListener aListener) {
	// The listener is reset only when the given one is the current one, so a stale remove does not
	// detach a newer listener.
	if(listener.equals(aListener)){
		this.listener = NullDeltaListener.getSoleInstance();
	}
}

public final void setDescription(String anDescription) {
	this.description = anDescription;
}

public final void setId(Id anId) {
	this.id = anId;
}

public final void setListener(IDeltaListener aListener) {
	this.listener = aListener;
}

/**
 * Changes the name of the object
 * @param newName
 */
public void setName(Name newName) {
	Name oldValue = this.name;
	this.name = newName;
	// The event fires even when the name has not changed.
	firePropertyChanged("name", oldValue, newName);
}

	public String toString(){
		return getName().toString() + " ["
				+ getClass().getName() + " ID: " + getId().toString() + ']';
	}

	protected void fireAdd(Object added) {
		listener.add(new DeltaEvent(added));
	}
	
	protected void firePropertyChanged(String propName, Object oldValue, Object newValue){
		PropertyChangeEvent evt = new PropertyChangeEvent(this, propName, oldValue, newValue);
		listener.propertyChanged(evt);
	}

	protected void fireRemove(Object removed) {
		listener.remove(new DeltaEvent(removed));
	}
}
