package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.UserAgentFlavorItem;

/**
 * The UserAgentFlavorItem of the model; its features are kept by the EMF runtime.
 */
public class UserAgentFlavorItemImpl extends FlavorItemImpl implements UserAgentFlavorItem {

	protected UserAgentFlavorItemImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getUserAgentFlavorItem());
	}

	/**
	 * The user agent is kept as a plain string and is not parsed here.
	 */
	public String getUserAgent() {
		return (String) eGet(ClassificationPackage.eINSTANCE.getUserAgentFlavorItem_UserAgent(), true);
	}

	public void setUserAgent(String value) {
		eSet(ClassificationPackage.eINSTANCE.getUserAgentFlavorItem_UserAgent(), value);
	}
}
