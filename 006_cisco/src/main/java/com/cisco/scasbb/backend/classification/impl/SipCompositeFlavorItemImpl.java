package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.SipCompositeFlavorItem;

/**
 * The SipCompositeFlavorItem of the model; its features are kept by the EMF runtime.
 */
public class SipCompositeFlavorItemImpl extends FlavorItemImpl implements SipCompositeFlavorItem {

	protected SipCompositeFlavorItemImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getSipCompositeFlavorItem());
	}

	/**
	 * Both domains refer to other Flavors, so this item combines a source-domain flavor and a
	 * destination-domain flavor.
	 */
	public Flavor getSipSourceDomain() {
		return (Flavor) eGet(ClassificationPackage.eINSTANCE.getSipCompositeFlavorItem_SipSourceDomain(), true);
	}

	public void setSipSourceDomain(Flavor value) {
		eSet(ClassificationPackage.eINSTANCE.getSipCompositeFlavorItem_SipSourceDomain(), value);
	}

	public Flavor getSipDestinationDomain() {
		return (Flavor) eGet(ClassificationPackage.eINSTANCE.getSipCompositeFlavorItem_SipDestinationDomain(), true);
	}

	public void setSipDestinationDomain(Flavor value) {
		eSet(ClassificationPackage.eINSTANCE.getSipCompositeFlavorItem_SipDestinationDomain(), value);
	}
}
