package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolContainer;
import com.cisco.scasbb.backend.classification.ProtocolList;
import org.eclipse.emf.common.util.EList;

/**
 * The ProtocolList of the model; its features are kept by the EMF runtime.
 */
public class ProtocolListImpl extends BaseCollectionImpl implements ProtocolList {

	protected ProtocolListImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getProtocolList());
	}

	public EList getProtocols() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getProtocolList_Protocols(), true);
	}

	/**
	 * The additions and deletions containers are separate features and are not part of
	 * getContents.
	 */
	public ProtocolContainer getAdditions() {
		return (ProtocolContainer) eGet(ClassificationPackage.eINSTANCE.getProtocolList_Additions(), true);
	}

	public void setAdditions(ProtocolContainer value) {
		eSet(ClassificationPackage.eINSTANCE.getProtocolList_Additions(), value);
	}

	public ProtocolContainer getDeletions() {
		return (ProtocolContainer) eGet(ClassificationPackage.eINSTANCE.getProtocolList_Deletions(), true);
	}

	public void setDeletions(ProtocolContainer value) {
		eSet(ClassificationPackage.eINSTANCE.getProtocolList_Deletions(), value);
	}

	/**
	 * Only the protocols count as contents; the additions and deletions containers do not.
	 */
	public EList getContents() {
		return getProtocols();
	}

	/**
	 * This narrows the base lookup's result to Protocol. The cast holds only while the contents
	 * hold protocols alone.
	 */
	public Protocol findByName(String name) {
		return (Protocol) super.findByName(name);
	}
}
