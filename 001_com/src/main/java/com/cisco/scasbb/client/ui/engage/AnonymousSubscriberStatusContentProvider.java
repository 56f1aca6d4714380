/*
 * Table content provider that treats the viewer input as a list of AnonymousSubscriberStatus rows
 * and returns them as an array. Input that is not a List fails the cast in getElements.
 */
package com.cisco.scasbb.client.ui.engage;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class AnonymousSubscriberStatusContentProvider  implements
IStructuredContentProvider {

List<AnonymousSubscriberStatus> subs;
	
	
	
	
	public Object[] getElements(Object inputElement) {
		subs = (List<AnonymousSubscriberStatus>)inputElement;
		return subs.toArray();
    	

	}

	public void dispose() {

	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

}
