package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Protocol;
import org.eclipse.emf.common.util.EList;

/**
 * The Protocol of the model; its features are kept by the EMF runtime.
 */
public class ProtocolImpl extends BaseClassificationObjectImpl implements Protocol {

	protected ProtocolImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getProtocol());
	}

	/**
	 * This is the live list of the protocol's elements; adding to it adds to the model.
	 */
	public EList getProtocolElements() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getProtocol_ProtocolElements(), true);
	}
}
