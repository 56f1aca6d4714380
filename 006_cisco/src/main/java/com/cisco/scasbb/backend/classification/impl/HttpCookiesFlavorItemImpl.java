package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.HttpCookiesFlavorItem;

/**
 * The HttpCookiesFlavorItem of the model; its features are kept by the EMF runtime.
 */
public class HttpCookiesFlavorItemImpl extends FlavorItemImpl implements HttpCookiesFlavorItem {

	protected HttpCookiesFlavorItemImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getHttpCookiesFlavorItem());
	}

	/**
	 * Prefix and suffix are separate features, and setting either one leaves the other unchanged.
	 */
	public String getPrefix() {
		return (String) eGet(ClassificationPackage.eINSTANCE.getHttpCookiesFlavorItem_Prefix(), true);
	}

	public void setPrefix(String value) {
		eSet(ClassificationPackage.eINSTANCE.getHttpCookiesFlavorItem_Prefix(), value);
	}

	public String getSuffix() {
		return (String) eGet(ClassificationPackage.eINSTANCE.getHttpCookiesFlavorItem_Suffix(), true);
	}

	public void setSuffix(String value) {
		eSet(ClassificationPackage.eINSTANCE.getHttpCookiesFlavorItem_Suffix(), value);
	}
}
