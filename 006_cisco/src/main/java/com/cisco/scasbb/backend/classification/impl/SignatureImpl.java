package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Signature;

/**
 * The Signature of the model; its features are kept by the EMF runtime.
 */
public class SignatureImpl extends BaseClassificationObjectImpl implements Signature {

	protected SignatureImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getSignature());
	}

	public boolean isRedirectable() {
		// This unboxes the stored Boolean, so a null value throws NullPointerException.
		return ((Boolean) eGet(ClassificationPackage.eINSTANCE.getSignature_Redirectable(), true)).booleanValue();
	}

	public void setRedirectable(boolean value) {
		eSet(ClassificationPackage.eINSTANCE.getSignature_Redirectable(), Boolean.valueOf(value));
	}


}
