package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.RtspCompositeFlavorItem;

/**
 * The RtspCompositeFlavorItem of the model; its features are kept by the EMF runtime.
 */
public class RtspCompositeFlavorItemImpl extends FlavorItemImpl implements RtspCompositeFlavorItem {

	protected RtspCompositeFlavorItemImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getRtspCompositeFlavorItem());
	}

	/**
	 * Both features refer to other Flavors rather than holding strings, so this item combines two
	 * existing flavors.
	 */
	public Flavor getRtspUserAgent() {
		return (Flavor) eGet(ClassificationPackage.eINSTANCE.getRtspCompositeFlavorItem_RtspUserAgent(), true);
	}

	public void setRtspUserAgent(Flavor value) {
		eSet(ClassificationPackage.eINSTANCE.getRtspCompositeFlavorItem_RtspUserAgent(), value);
	}

	/**
	 * The getter and the setter both use the package feature named RstpHostName; keep the three
	 * names in step.
	 */
	public Flavor getRstpHostName() {
		return (Flavor) eGet(ClassificationPackage.eINSTANCE.getRtspCompositeFlavorItem_RstpHostName(), true);
	}

	public void setRstpHostName(Flavor value) {
		eSet(ClassificationPackage.eINSTANCE.getRtspCompositeFlavorItem_RstpHostName(), value);
	}
}
