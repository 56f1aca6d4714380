package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.IPProtocolList;
import org.eclipse.emf.common.util.EList;

/**
 * The IPProtocolList of the model; its features are kept by the EMF runtime.
 */
public class IPProtocolListImpl extends BaseCollectionImpl implements IPProtocolList {

	protected IPProtocolListImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getIPProtocolList());
	}

	public EList getProtocols() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getIPProtocolList_Protocols(), true);
	}

	/**
	 * The base collection works on getContents, so this list's items are its protocols, and
	 * changes to the list change the model.
	 */
	public EList getContents() {
		return getProtocols();
	}
}
