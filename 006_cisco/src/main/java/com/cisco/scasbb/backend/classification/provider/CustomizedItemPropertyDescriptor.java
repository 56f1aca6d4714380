package com.cisco.scasbb.backend.classification.provider;

import com.lorsaza.apps.framework.commons.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;

/**
 * A property descriptor whose choice of values can be narrowed by a filter, e.g. to the flavors
 * of one type.
 */
public class CustomizedItemPropertyDescriptor extends ItemPropertyDescriptor {

	/**
	 * When null, the choice is passed through without filtering.
	 */
	private Filter choiceOfValuesFilter;

	public CustomizedItemPropertyDescriptor(AdapterFactory adapterFactory, ResourceLocator resourceLocator,
			String displayName, String description, EStructuralFeature feature, boolean isSettable) {
		super(adapterFactory, resourceLocator, displayName, description, feature, isSettable);
	}

	public CustomizedItemPropertyDescriptor(AdapterFactory adapterFactory, ResourceLocator resourceLocator,
			String displayName, String description, EStructuralFeature feature, boolean isSettable,
			Object staticImage) {
		super(adapterFactory, resourceLocator, displayName, description, feature, isSettable, staticImage);
	}

	public CustomizedItemPropertyDescriptor(AdapterFactory adapterFactory, ResourceLocator resourceLocator,
			String displayName, String description, EStructuralFeature feature, boolean isSettable,
			Object staticImage, String category, String[] filterFlags) {
		super(adapterFactory, resourceLocator, displayName, description, feature, isSettable, staticImage,
				category, filterFlags);
	}

	public Filter getChoiceOfValuesFilter() {
		return choiceOfValuesFilter;
	}

	public void setChoiceOfValuesFilter(Filter choiceOfValuesFilter) {
		this.choiceOfValuesFilter = choiceOfValuesFilter;
	}

	/** The values the feature may take, less those the filter rejects; a null choice stays. */
	public Collection getChoiceOfValues(Object object) {
		// The superclass may return null; that null is passed back unchanged.
		Collection values = super.getChoiceOfValues(object);
		if (choiceOfValuesFilter == null || values == null) {
			return values;
		}
		// A new list, so the collection from the superclass is never changed.
		Collection result = new ArrayList();
		for (Iterator iter = values.iterator(); iter.hasNext();) {
			Object value = iter.next();
			// The filter is never called with null.
			if (value == null || choiceOfValuesFilter.accept(value)) {
				result.add(value);
			}
		}
		return result;
	}
}
