/*
 * Feeds the tree viewer from ITreeElement nodes and keeps it in step with model changes. When the
 * input changes it unhooks from the old model subtree, hooks itself on every Model in the new
 * subtree, and fills in parent links. The model then calls add, remove and propertyChanged, which
 * refresh the viewer and forward the same event to listeners registered through
 * addDeltaEventListsner.
 */
package com.lorsaza.apps.dsstool.treeviewer;

import com.lorsaza.apps.dsstool.model.DeltaEvent;
import com.lorsaza.apps.dsstool.model.IDeltaListener;
import com.lorsaza.apps.dsstool.model.ITreeElement;
import com.lorsaza.apps.dsstool.model.Model;

import java.beans.PropertyChangeEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class DynaSigTreeContentProvider 
	implements ITreeContentProvider, IDeltaListener {
	
	/**
	 * Type codes used only to pick the callback in dispatchEvent.
	 */
	private static final int DELTA_EVENT_TYPE_ADD = 0;
	private static final int DELTA_EVENT_TYPE_REMOVE = 1;
	private static final int DELTA_EVENT_TYPE_CHANGE = 2;
	
	protected TreeViewer viewer;
	protected List deltaListeners = new LinkedList();
	
	public DynaSigTreeContentProvider() {
		super();
	}
	
	public void dispose() {}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Kept for the refresh calls in the delta callbacks, so inputChanged must run before any
		// of them.
		this.viewer = (TreeViewer) viewer;
		
		ITreeElement oldRoot = (ITreeElement) oldInput;
		ITreeElement newRoot = (ITreeElement)newInput;

		// The input is a wrapper whose first child is the Model; an input with no children would
		// throw here.
		if (oldInput != null) 
			removeListenerFrom((Model)oldRoot.getChildren()[0]);
		if (newInput != null) {
			addListenerTo((Model)newRoot.getChildren()[0]);
			introduceParent(newRoot);
		}
	}
	/*
	 * Initializes the object hierarchy,
	 * assigning each child its parent.
	 */
	private void introduceParent(ITreeElement element) {
		ITreeElement[] children = element.getChildren();
			// Identity check against the shared empty marker; any other empty array just skips the
			// loop.
			if (children == ITreeElement.NO_CHILDREN)
				return;
			for (int i=0; i<children.length; i++) {
				children[i].setParent(element);
				introduceParent(children[i]);
			}
	}
	
	protected void removeListenerFrom(Model model) {
		model.setListener(this);
		ITreeElement element = (ITreeElement)model;
		Object[] children = element.getChildren();
		for (int i=0; i<children.length; i++) 
			removeListenerFrom((Model)children[i]);
	}
	
	protected void addListenerTo(Model model) {
		model.setListener(this);
		ITreeElement element = (ITreeElement) model;
		Object[] children = element.getChildren();
		for (int i=0; i<children.length; i++) 
			addListenerTo((Model)children[i]);
	}
		
	public Object[] getChildren(Object parentElement) {
		ITreeElement treeElement = (ITreeElement) parentElement;
		return treeElement.getChildren();
	}
	
	public Object getParent(Object element) {
		ITreeElement treeElement = (ITreeElement)element;
		return treeElement.getParent();
	}

	public boolean hasChildren(Object element) {
		if (getChildren(element).length > 0) return true;
		return false;
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}
	
	public void add(DeltaEvent event) {
		// The new subtree gets the listener before its parent is refreshed; refresh(element,false)
		// rebuilds the parent's children without updating existing labels.
		addListenerTo((Model)event.receiver());
		Object element = (Object)
			((ITreeElement)event.receiver()).getParent();
		viewer.refresh(element,false);
		dispatchEvent(event,DELTA_EVENT_TYPE_ADD);
	}

	public void remove(DeltaEvent event) {
		removeListenerFrom((Model)event.receiver());
		// Refreshes the whole tree rather than only the parent.
		viewer.refresh();
		dispatchEvent(event,DELTA_EVENT_TYPE_REMOVE);
	}
	
	/**
	 * Forwards to each registered listener in registration order; the type picks the callback and
	 * the cast that matches it.
	 */
	private void dispatchEvent(Object event,int type) {
		for (Iterator iter=deltaListeners.iterator(); iter.hasNext();) {
					IDeltaListener listener = (IDeltaListener)iter.next();
					switch (type) {
						case DELTA_EVENT_TYPE_ADD:
							listener.add((DeltaEvent)event);
						break;
						case DELTA_EVENT_TYPE_REMOVE:
							listener.remove((DeltaEvent)event);
						break;
						case DELTA_EVENT_TYPE_CHANGE:
							listener.propertyChanged((PropertyChangeEvent)event);
						break;
						default:
							throw new RuntimeException("Invalid delta event type = "+type);
					}
		}
	}
	
	public void propertyChanged(PropertyChangeEvent event) {
		// Only a name change alters label text, so only then is the source refreshed with labels;
		// every change is still forwarded.
		if (event.getPropertyName().equals("name"))
			viewer.refresh(event.getSource(), true);
		dispatchEvent(event,DELTA_EVENT_TYPE_CHANGE);
	}
	
	/**
	 * Duplicates are kept, so a listener added twice is called twice, and remove drops one
	 * occurrence.
	 */
	public void addDeltaEventListsner(IDeltaListener listener) {
		deltaListeners.add(listener);
	}
	
	public void removeDeltaEventListsner(IDeltaListener listener) {
		deltaListeners.remove(listener);
	}
}
