package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.FlavorType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.EList;

/**
 * The FlavorList of the model; its features are kept by the EMF runtime.
 */
public class FlavorListImpl extends BaseCollectionImpl implements FlavorList {

	protected FlavorListImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getFlavorList());
	}

	public EList getFlavors() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getFlavorList_Flavors(), true);
	}

	public EList getContents() {
		return getFlavors();
	}

	/**
	 * Returns an iterator over a copy made at call time. Later changes to the flavors list do not
	 * show in it, and removing through it leaves the model unchanged.
	 */
	public Iterator iteratorByType(FlavorType flavorType) {
		List flavors = new ArrayList();
		for (Iterator iter = getFlavors().iterator(); iter.hasNext();) {
			Flavor flavor = (Flavor) iter.next();
			// Compares by reference, so this relies on each FlavorType being one shared instance.
			// A null type matches flavors that have no type.
			if (flavor.getFlavorType() == flavorType) {
				flavors.add(flavor);
			}
		}
		return flavors.iterator();
	}
}
