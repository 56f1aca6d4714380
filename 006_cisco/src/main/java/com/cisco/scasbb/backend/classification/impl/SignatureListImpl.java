package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.SignatureList;
import org.eclipse.emf.common.util.EList;

/**
 * The SignatureList of the model; its features are kept by the EMF runtime.
 */
public class SignatureListImpl extends BaseCollectionImpl implements SignatureList {

	protected SignatureListImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getSignatureList());
	}

	public EList getSignatures() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getSignatureList_Signatures(), true);
	}

	/**
	 * The base collection operations see the signatures as this list's contents.
	 */
	public EList getContents() {
		return getSignatures();
	}
}
