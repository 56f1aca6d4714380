package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ProtocolContainer;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * The ProtocolContainer of the model; its features are kept by the EMF runtime.
 */
public class ProtocolContainerImpl extends DynamicEObjectImpl implements ProtocolContainer {

	protected ProtocolContainerImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getProtocolContainer());
	}

	/**
	 * This is the live list of protocols. A ProtocolList holds one such container for additions
	 * and one for deletions.
	 */
	public EList getProtocols() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getProtocolContainer_Protocols(), true);
	}
}
