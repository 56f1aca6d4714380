package com.cisco.scasbb.client.ui.engage.provider;

import com.lorsaza.apps.engage.policy.PackageArray;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of a package viewer: the packages held in the PackageArray given as input.
 */
public class PackageArrayContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		if (inputElement == null)
			return new Object[0];
		return ((PackageArray) inputElement).getInternalList().toArray();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
