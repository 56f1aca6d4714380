package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Service;
import org.eclipse.emf.common.util.EList;

/**
 * The Service of the model; its features are kept by the EMF runtime.
 */
public class ServiceImpl extends BaseClassificationObjectImpl implements Service {

	protected ServiceImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getService());
	}

	/**
	 * This is the live list of the service's elements.
	 */
	public EList getServiceElements() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getService_ServiceElements(), true);
	}
}
