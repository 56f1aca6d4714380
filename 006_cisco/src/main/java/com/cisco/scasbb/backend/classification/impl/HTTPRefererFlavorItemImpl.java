package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem;

/**
 * The HTTPRefererFlavorItem of the model; its features are kept by the EMF runtime.
 */
public class HTTPRefererFlavorItemImpl extends FlavorItemImpl implements HTTPRefererFlavorItem {

	protected HTTPRefererFlavorItemImpl() {
		// Binds this EClass; the four parts below are separate string features of it.
		eSetClass(ClassificationPackage.eINSTANCE.getHTTPRefererFlavorItem());
	}

	/**
	 * Each part is its own feature. Setting one leaves the other three as they were, so an item
	 * can carry any mix of the four.
	 */
	public String getHostSuffix() {
		return (String) eGet(ClassificationPackage.eINSTANCE.getHttpRefererFlavorItem_HostSuffix(), true);
	}

	public void setHostSuffix(String value) {
		eSet(ClassificationPackage.eINSTANCE.getHttpRefererFlavorItem_HostSuffix(), value);
	}

	public String getUriPrefix() {
		return (String) eGet(ClassificationPackage.eINSTANCE.getHttpRefererFlavorItem_UriPrefix(), true);
	}

	public void setUriPrefix(String value) {
		eSet(ClassificationPackage.eINSTANCE.getHttpRefererFlavorItem_UriPrefix(), value);
	}

	public String getUriSuffix() {
		return (String) eGet(ClassificationPackage.eINSTANCE.getHttpRefererFlavorItem_UriSuffix(), true);
	}

	public void setUriSuffix(String value) {
		eSet(ClassificationPackage.eINSTANCE.getHttpRefererFlavorItem_UriSuffix(), value);
	}

	public String getParamsPrefix() {
		return (String) eGet(ClassificationPackage.eINSTANCE.getHttpRefererFlavorItem_ParamsPrefix(), true);
	}

	public void setParamsPrefix(String value) {
		eSet(ClassificationPackage.eINSTANCE.getHttpRefererFlavorItem_ParamsPrefix(), value);
	}
}
