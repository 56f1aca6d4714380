package com.cisco.scasbb.client.ui.engage.provider;

import com.lorsaza.apps.engage.policy.PackageArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of a package viewer: the packages held in the PackageArray given as input (its used slots).
 */
public class PackageArrayContentProvider implements IStructuredContentProvider {

	/**
	 * A null input gives no elements; any other input must be a PackageArray. The elements are
	 * copied in the iterator's order.
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement == null)
			return new Object[0];
		List packages = new ArrayList();
		for (Iterator iter = ((PackageArray) inputElement).iterator(); iter.hasNext();)
			packages.add(iter.next());
		return packages.toArray();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
