/*
 * Feeds a viewer its SubscriberStatus rows by treating the viewer input itself as the row list;
 * dispose and inputChanged do nothing.
 */
package com.lorsaza.apps.console.action;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SubscriberStatusContentProvider implements IStructuredContentProvider
{

	List<SubscriberStatus> subs;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose()
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement)
	{
		// Input that is not a List fails here with ClassCastException; the field is overwritten on
		// every call.
		subs = (List)inputElement;
		return subs.toArray();
	}
}
