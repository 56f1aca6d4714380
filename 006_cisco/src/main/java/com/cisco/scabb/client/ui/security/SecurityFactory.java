package com.cisco.scabb.client.ui.security;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the objects of the security model.
 */
public interface SecurityFactory extends EFactory {

	/**
	 * Set once, when this interface is initialized, from SecurityFactoryImpl.init().
	 */
	SecurityFactory eINSTANCE = com.cisco.scabb.client.ui.security.impl.SecurityFactoryImpl.init();

	DetectorRepository createDetectorRepository();

	Detector createDetector();

	DetectorItem createDetectorItem();

	SecurityPackage getSecurityPackage();
}
