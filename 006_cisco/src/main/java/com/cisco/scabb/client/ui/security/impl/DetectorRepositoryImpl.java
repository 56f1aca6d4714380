package com.cisco.scabb.client.ui.security.impl;

import com.cisco.scabb.client.ui.security.DetectorRepository;
import com.cisco.scabb.client.ui.security.SecurityPackage;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * The DetectorRepository of the model; its features are kept by the EMF runtime.
 */
public class DetectorRepositoryImpl extends DynamicEObjectImpl implements DetectorRepository {

	protected DetectorRepositoryImpl() {
		eSetClass(SecurityPackage.eINSTANCE.getDetectorRepository());
	}

	/**
	 * The list's order matters: the item providers treat the first detector as the default one.
	 */
	public EList getDetectors() {
		return (EList) eGet(SecurityPackage.eINSTANCE.getDetectorRepository_Detectors(), true);
	}
}
