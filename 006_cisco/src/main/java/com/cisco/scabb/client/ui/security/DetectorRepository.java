package com.cisco.scabb.client.ui.security;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The anomaly detectors of a policy; the first is the default detector, which holds the settings the
 * others fall back to.
 */
public interface DetectorRepository extends EObject {

	/** The {@link Detector}s, the default detector first. */
	EList getDetectors();
}
