package com.lorsaza.apps.console.quota.ui;

import com.lorsaza.apps.console.quota.data.QuotaProfileList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the quota profiles list: the profiles of the QuotaProfileList given as input.
 */
public class QuotaProfileListContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		// No input gives an empty list. Any other input must be a QuotaProfileList.
		if (inputElement == null)
			return new Object[0];
		return ((QuotaProfileList) inputElement).getAllProfiles();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
