package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.TosFlavorItem;

/**
 * The TosFlavorItem of the model; its features are kept by the EMF runtime.
 */
public class TosFlavorItemImpl extends FlavorItemImpl implements TosFlavorItem {

	protected TosFlavorItemImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getTosFlavorItem());
	}

	public int getTosValue() {
		// This unboxes the stored Integer, so a null value throws NullPointerException.
		return ((Integer) eGet(ClassificationPackage.eINSTANCE.getTosFlavorItem_TosValue(), true)).intValue();
	}

	public void setTosValue(int value) {
		// Any int is stored unchanged; no range is checked here.
		eSet(ClassificationPackage.eINSTANCE.getTosFlavorItem_TosValue(), new Integer(value));
	}
}
