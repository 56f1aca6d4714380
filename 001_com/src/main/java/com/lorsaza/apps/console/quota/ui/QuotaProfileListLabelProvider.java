package com.lorsaza.apps.console.quota.ui;

import com.lorsaza.apps.console.quota.data.QuotaProfileData;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows each quota profile of the profiles list by its name.
 */
public class QuotaProfileListLabelProvider extends LabelProvider {

	public String getText(Object element) {
		// Any element that is not QuotaProfileData throws ClassCastException.
		return ((QuotaProfileData) element).getMyName();
	}
}
