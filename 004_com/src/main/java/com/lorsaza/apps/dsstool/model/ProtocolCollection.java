/*
 * The model-tree container of protocols. It keeps them in insertion order, fires add and remove
 * events on each change, and hands them out as an iterator, a read-only list view or an array
 * copy.
 */
package com.lorsaza.apps.dsstool.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ProtocolCollection extends Model implements ITreeElement {
	
	ITreeElement parent = null;
	private ArrayList protocols;
    
	public ProtocolCollection(Name name, Id id) {
		super (id, name);
		protocols = new ArrayList();
	}
	
    /**
     * Does not set the protocol's parent; addChild does that after calling this.
     */
    public void add (Protocol p){
        protocols.add(p);
        fireAdd(p);
    }
    
    public void remove (Protocol p){
        protocols.remove(p);
        fireRemove(p);
    }
    
    public Iterator iterator(){
    	return protocols.iterator();
    }
    
	public List getProtocols() {
		return Collections.unmodifiableList(protocols);
	}
	
	public Protocol[] toArray(){
	    return (Protocol[])protocols.toArray(new Protocol[protocols.size()]);      
	}

	public ITreeElement[] getChildren() {
		return toArray();
	}

	public ITreeElement getParent() {
		return parent;
	}

	public void setParent(ITreeElement parent) {
		this.parent = parent;
	}

	public void addChild(ITreeElement element) {
		if (!(element instanceof Protocol)) {
			throw new IllegalArgumentException("Input element is not a Protocol");
		}
		add((Protocol)element);
		element.setParent(this);		
	}

	public void removeChild(ITreeElement element) {
		if (!(element instanceof Protocol)) {
			throw new IllegalArgumentException("Input element is not a Protocol");
		}
		// Unlike Protocol.removeChild, the parent link is cleared before the removal event fires,
		// and only when it points to this collection.
		if (element.getParent() == this) element.setParent(null);
		remove((Protocol)element);
		
	}
	
}
