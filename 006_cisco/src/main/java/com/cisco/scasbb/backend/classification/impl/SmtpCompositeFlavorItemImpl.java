package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.SmtpCompositeFlavorItem;

/**
 * The SmtpCompositeFlavorItem of the model; its features are kept by the EMF runtime.
 */
public class SmtpCompositeFlavorItemImpl extends FlavorItemImpl implements SmtpCompositeFlavorItem {

	protected SmtpCompositeFlavorItemImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getSmtpCompositeFlavorItem());
	}

	/**
	 * The host name refers to another Flavor, not to a string.
	 */
	public Flavor getSmtpHostName() {
		return (Flavor) eGet(ClassificationPackage.eINSTANCE.getSmtpCompositeFlavorItem_SmtpHostName(), true);
	}

	public void setSmtpHostName(Flavor value) {
		eSet(ClassificationPackage.eINSTANCE.getSmtpCompositeFlavorItem_SmtpHostName(), value);
	}
}
