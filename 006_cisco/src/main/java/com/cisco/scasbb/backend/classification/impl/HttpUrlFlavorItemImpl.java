package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;

/**
 * The HttpUrlFlavorItem of the model; its features are kept by the EMF runtime.
 */
public class HttpUrlFlavorItemImpl extends FlavorItemImpl implements HttpUrlFlavorItem {

	/**
	 * The constructor fixes this object's EClass, so every eGet and eSet below resolves against
	 * the HttpUrlFlavorItem features.
	 */
	protected HttpUrlFlavorItemImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getHttpUrlFlavorItem());
	}

	/**
	 * Each getter passes true so that a proxy value is resolved before it is returned.
	 */
	public String getHostSuffix() {
		return (String) eGet(ClassificationPackage.eINSTANCE.getHttpUrlFlavorItem_HostSuffix(), true);
	}

	public void setHostSuffix(String value) {
		eSet(ClassificationPackage.eINSTANCE.getHttpUrlFlavorItem_HostSuffix(), value);
	}

	public String getUriPrefix() {
		return (String) eGet(ClassificationPackage.eINSTANCE.getHttpUrlFlavorItem_UriPrefix(), true);
	}

	public void setUriPrefix(String value) {
		eSet(ClassificationPackage.eINSTANCE.getHttpUrlFlavorItem_UriPrefix(), value);
	}

	public String getUriSuffix() {
		return (String) eGet(ClassificationPackage.eINSTANCE.getHttpUrlFlavorItem_UriSuffix(), true);
	}

	public void setUriSuffix(String value) {
		eSet(ClassificationPackage.eINSTANCE.getHttpUrlFlavorItem_UriSuffix(), value);
	}

	public String getParamsPrefix() {
		return (String) eGet(ClassificationPackage.eINSTANCE.getHttpUrlFlavorItem_ParamsPrefix(), true);
	}

	public void setParamsPrefix(String value) {
		eSet(ClassificationPackage.eINSTANCE.getHttpUrlFlavorItem_ParamsPrefix(), value);
	}
}
