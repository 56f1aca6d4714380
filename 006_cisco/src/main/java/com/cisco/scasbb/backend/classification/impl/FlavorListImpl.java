package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.FlavorList;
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
}
