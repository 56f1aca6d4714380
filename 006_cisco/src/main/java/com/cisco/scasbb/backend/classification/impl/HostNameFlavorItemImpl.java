package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.HostNameFlavorItem;

/**
 * The HostNameFlavorItem of the model; its features are kept by the EMF runtime.
 */
public class HostNameFlavorItemImpl extends FlavorItemImpl implements HostNameFlavorItem {

	protected HostNameFlavorItemImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getHostNameFlavorItem());
	}

	public String getHostSuffix() {
		// This is a feature of HostNameFlavorItem, separate from the host suffix feature of
		// HTTPRefererFlavorItem.
		return (String) eGet(ClassificationPackage.eINSTANCE.getHostNameFlavorItem_HostSuffix(), true);
	}

	public void setHostSuffix(String value) {
		eSet(ClassificationPackage.eINSTANCE.getHostNameFlavorItem_HostSuffix(), value);
	}
}
