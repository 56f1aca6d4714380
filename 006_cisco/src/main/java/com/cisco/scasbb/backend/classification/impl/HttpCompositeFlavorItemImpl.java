package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem;

/**
 * The HttpCompositeFlavorItem of the model; its features are kept by the EMF runtime.
 */
public class HttpCompositeFlavorItemImpl extends FlavorItemImpl implements HttpCompositeFlavorItem {

	protected HttpCompositeFlavorItemImpl() {
		// Binds the EClass whose four references name whole flavors rather than single items.
		eSetClass(ClassificationPackage.eINSTANCE.getHttpCompositeFlavorItem());
	}

	/**
	 * Refers to a Flavor rather than an item. Passing true resolves a proxied flavor when it is
	 * read.
	 */
	public Flavor getHttpUserAgent() {
		return (Flavor) eGet(ClassificationPackage.eINSTANCE.getHttpCompositeFlavorItem_HttpUserAgent(), true);
	}

	public void setHttpUserAgent(Flavor value) {
		// Each of the four parts is set independently, so replacing one leaves the other
		// references in place.
		eSet(ClassificationPackage.eINSTANCE.getHttpCompositeFlavorItem_HttpUserAgent(), value);
	}

	public Flavor getHttpUrl() {
		return (Flavor) eGet(ClassificationPackage.eINSTANCE.getHttpCompositeFlavorItem_HttpUrl(), true);
	}

	public void setHttpUrl(Flavor value) {
		eSet(ClassificationPackage.eINSTANCE.getHttpCompositeFlavorItem_HttpUrl(), value);
	}

	public Flavor getHttpCookie() {
		return (Flavor) eGet(ClassificationPackage.eINSTANCE.getHttpCompositeFlavorItem_HttpCookie(), true);
	}

	public void setHttpCookie(Flavor value) {
		eSet(ClassificationPackage.eINSTANCE.getHttpCompositeFlavorItem_HttpCookie(), value);
	}

	public Flavor getHttpReferer() {
		return (Flavor) eGet(ClassificationPackage.eINSTANCE.getHttpCompositeFlavorItem_HttpReferer(), true);
	}

	public void setHttpReferer(Flavor value) {
		eSet(ClassificationPackage.eINSTANCE.getHttpCompositeFlavorItem_HttpReferer(), value);
	}
}
