package com.lorsaza.apps.console.quota.ui;

import com.lorsaza.apps.console.quota.data.QuotaProfileData;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the buckets table: the buckets of the QuotaProfileData given as input.
 */
public class QuotaProfileTableContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		// No input gives an empty table. Any other input must be a QuotaProfileData.
		if (inputElement == null)
			return new Object[0];
		return ((QuotaProfileData) inputElement).getAllBuckets();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
