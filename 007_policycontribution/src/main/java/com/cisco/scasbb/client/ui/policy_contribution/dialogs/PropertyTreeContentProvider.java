/*
 * Supplies the tree's structure: roots are the elements of the input list, handled by
 * ArrayContentProvider, while children and parent come from each Property itself.
 */
package com.cisco.scasbb.client.ui.policy_contribution.dialogs;

import com.cisco.scasbb.property_model.Property;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class PropertyTreeContentProvider extends ArrayContentProvider
		implements ITreeContentProvider {

	@SuppressWarnings("unchecked")
	@Override
	public Object[] getChildren(Object parentElement) {
		Property property = (Property) parentElement;
		return property.getChildren().toArray();
	}

	@Override
	public Object getParent(Object element) {
		Property property = (Property) element;
		return property.getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		Property property = (Property) element;
		// A Property with an empty child list is a leaf.
		if (property.getChildren().size() > 0)
			return true;
		return false;
	}
}
